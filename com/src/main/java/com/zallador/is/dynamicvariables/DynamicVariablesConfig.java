/*
 * Holds the settings for updating one configuration file: the file, a template file name, several
 * key names describing its layout, a pass phrase, three flags, and the records to update keyed by
 * string. Every field is a plain mutable property with no checks, so callers must fill it in
 * before use. The record map starts as an empty LinkedHashMap, so records come back in the order
 * they were put.
 */
package com.zallador.is.dynamicvariables;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a processor updates: the file, its layout and the dynamic properties of each record, in
 * processing order.
 */
public class DynamicVariablesConfig {

    private File configFile;
    private String templateFileName;
    private String arrayKey;
    private String recordKey;
    private String searchKey;
    private String passwordHandleKey;
    private String passPhrase;
    private boolean array;
    private boolean iData;
    private boolean searchIData;
    /**
     * Starting non-null lets getDynamicVariablesRecord and iteration work on a fresh config.
     * LinkedHashMap keeps insertion order, so records added as "a", "b" iterate as "a", "b".
     */
    private Map<String, DynamicVariablesRecord> dynamicVariablesRecords = new LinkedHashMap<>();

    public File getConfigFile() {
        return configFile;
    }

    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    public String getTemplateFileName() {
        return templateFileName;
    }

    public void setTemplateFileName(String templateFileName) {
        this.templateFileName = templateFileName;
    }

    public String getArrayKey() {
        return arrayKey;
    }

    public void setArrayKey(String arrayKey) {
        this.arrayKey = arrayKey;
    }

    public String getRecordKey() {
        return recordKey;
    }

    public void setRecordKey(String recordKey) {
        this.recordKey = recordKey;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public String getPasswordHandleKey() {
        return passwordHandleKey;
    }

    public void setPasswordHandleKey(String passwordHandleKey) {
        this.passwordHandleKey = passwordHandleKey;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhrase = passPhrase;
    }

    public boolean isArray() {
        return array;
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    public boolean isIData() {
        return iData;
    }

    public void setIData(boolean iData) {
        this.iData = iData;
    }

    public boolean isSearchIData() {
        return searchIData;
    }

    public void setSearchIData(boolean searchIData) {
        this.searchIData = searchIData;
    }

    /**
     * Returns the live map, not a copy, so puts or removes through it change this config.
     */
    public Map<String, DynamicVariablesRecord> getDynamicVariablesRecords() {
        return dynamicVariablesRecords;
    }

    /**
     * Accepts any map, including null. The new map's own iteration order then applies, so a
     * HashMap passed here drops the insertion order.
     */
    public void setDynamicVariablesRecords(Map<String, DynamicVariablesRecord> dynamicVariablesRecords) {
        this.dynamicVariablesRecords = dynamicVariablesRecords;
    }

    public DynamicVariablesRecord getDynamicVariablesRecord(String key) {
        // Returns null both when the key is absent and when the map was set to null, so a null
        // result does not tell these cases apart.
        return dynamicVariablesRecords == null ? null : dynamicVariablesRecords.get(key);
    }
}
