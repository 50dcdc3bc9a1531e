/*
 * Pairs a record's value with its Properties. Both are stored as given, and getProperties returns
 * the same object, so changes to it are visible to every holder.
 */
package com.zallador.is.dynamicvariables;

import java.util.Properties;

/**
 * The dynamic properties of one configuration record (alias).
 */
public class DynamicVariablesRecord {

    private final String recordValue;
    private final Properties properties;

    public DynamicVariablesRecord(String recordValue, Properties properties) {
        this.recordValue = recordValue;
        this.properties = properties;
    }

    public String getRecordValue() {
        return recordValue;
    }

    public Properties getProperties() {
        return properties;
    }
}
