package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesConfig;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.DynamicVariablesRecord;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Processor for IData-based XML config files, either as a flat record or as an array of alias
 * records.
 */
public abstract class XMLDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {

    /** Whether the last processVariables call stopped at a password that could not be updated. */
    private boolean passwordFailed;

    /**
     * Applies the dynamic properties to the given data. Password fields are updated in passman
     * through their password handle instead of being written into the data.
     *
     * @param data
     *            data which should be updated
     * @param dynamicProperties
     *            properties which should be applied
     * @param fileName
     *            name of the config file, used for logging
     * @return true if a value was changed, false if nothing changed or a password could not be updated
     * @throws DynamicVariablesException
     *             if error occurs
     */
    protected boolean processVariables(IData data, Properties dynamicProperties, String fileName)
            throws DynamicVariablesException {

        IDataCursor cursor = data.getCursor();
        Set<String> keys = dynamicProperties.stringPropertyNames();
        boolean modified = false;

        Properties passwordFields = getPasswordFields();
        passwordFailed = false;

        for (String key : keys) {
            String value = dynamicProperties.getProperty(key, "");
            // Keys listed as password fields are never written into the data; the value goes to
            // passman through the handle stored in the data.
            if (passwordFields.containsKey(key)) {
                if (!handlePassword(passwordFields, key, value, cursor)) {
                    // A failed password update aborts the whole record at once. Keys not yet
                    // processed are skipped, and earlier changes to the data are not undone.
                    passwordFailed = true;
                    cursor.destroy();
                    return false;
                }
            } else {
                if (cursor.first(key)) {
                    Object orgValue = cursor.getValue();
                    DynamicVariable variable = processVariable(value);
                    // The resolved value is converted to match the type of the existing value
                    // before comparing, so an equal value of another type is not taken as a
                    // change.
                    Object newValue = DynamicVariablesHelper.checkDynamicVariablesType(variable.getValue(), orgValue);
                    if ((newValue != null) && (!newValue.equals(orgValue))) {
                        cursor.setValue(newValue);
                        modified = true;
                        // Logging
                        if (DynamicVariablesHelper.isKeyMasked(key)) {
                            DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_CHANGED,
                                    fileName, "******", "******", key);
                        } else {
                            DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_CHANGED,
                                    fileName, orgValue, newValue, key);
                        }
                    }

                } else {
                    // Keys absent from the data are logged as errors and never added.
                    DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.XML_KEY_NOT_FOUND, key, fileName);
                }
            }
        }
        cursor.destroy();
        return modified;
    }

    protected boolean processIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        if (config.isArray()) {
            return processArrayIDataXML(data, config);
        } else {
            return processNonArrayIDataXML(data, config);
        }

    }

    /**
     * Hook to transform the configuration keys into the values that are expected within the XML.
     *
     * @param passedKey
     *            the key as defined within the configuration
     * @return same value if no transformation is necessary or the transformed key
     */
    protected String transformKey(String passedKey) {
        return passedKey;
    }

    /**
     * Scans the top-level entries for a child IData whose search key equals the record value.
     * Non-IData entries are skipped, the first match wins, and null is returned when nothing
     * matches.
     */
    private Values searchIData(DynamicVariablesConfig config, Values values, DynamicVariablesRecord record) {
        IData data = values.getIData();
        String searchKey = config.getSearchKey();
        Values searchValues = null;
        IDataCursor cursor = data.getCursor();
        while (cursor.next()) {
            Object value = cursor.getValue();
            if (!(value instanceof IData)) {
                continue;
            }
            IData d = (IData) value;
            IDataCursor c = d.getCursor();
            if (c.first(searchKey)) {
                // Assumes the search key holds a String; any other type fails the cast.
                String alias = (String) c.getValue();
                if (alias.equals(record.getRecordValue())) {
                    searchValues = Values.use(d);
                    c.destroy();
                    break;
                }
            }
            c.destroy();
        }
        cursor.destroy();
        return searchValues;
    }

    /**
     * Finds config (value) inside of a list (array) of configs ({@link IData}).
     *
     * @param arraysConfig
     *            list of configs in which search is made.
     * @param recordKey
     *            key of config.
     * @param key
     *            value of config key.
     * @return config saved in {@link IData} or null when not found.
     */
    private IData getExistingConfig(IData[] arraysConfig, String recordKey, String key) {
        // An entry matches when its record key, after transformKey, equals the configured alias.
        // Entries without the record key never match.
        return Arrays.stream(arraysConfig).filter(item -> {
            IDataCursor cursor = item.getCursor();
            boolean matches = cursor.first(recordKey) && transformKey(cursor.getValue().toString()).equals(key);
            cursor.destroy();
            return matches;
        }).findFirst().orElse(null);
    }

    private boolean processArrayIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        boolean modified = false;
        IDataCursor cursor = data.getCursor();

        IData[] arraysConfig;
        // A missing array key is added as an empty array so the cursor points at it when the final
        // setValue writes back the result.
        if (!cursor.first(config.getArrayKey())) {
            arraysConfig = new IData[0];
            cursor.insertAfter(config.getArrayKey(), arraysConfig);
        } else {
            arraysConfig = (IData[]) cursor.getValue();
            if (arraysConfig == null) {
                arraysConfig = new IData[0];
            }
        }

        // Works on a mutable copy so new entries can be appended; existing entries are changed in
        // place through getExistingConfig.
        List<IData> resultConfigs = Arrays.stream(arraysConfig).collect(Collectors.toList());

        // for each alias
        String recordKey = config.getRecordKey();
        if (config.getDynamicVariablesRecords() != null) {
            for (String key : config.getDynamicVariablesRecords().keySet()) {
                DynamicVariablesRecord record = config.getDynamicVariablesRecord(key);
                Properties dynamicProperties = record.getProperties();
                if (dynamicProperties == null) {
                    continue;
                }

                // The lookup searches the original array, not resultConfigs, so two aliases that
                // differ but transform to the same key could both be added as new.
                IData existingConfig = getExistingConfig(arraysConfig, recordKey, key);
                if (existingConfig != null) {
                    if (processVariables(existingConfig, dynamicProperties, config.getConfigFile().getName())) {
                        modified = true;
                    }
                } else {
                    // Create the new config
                    if (config.getTemplateFileName() != null) {
                        IData templateData = this.getTemplateRecordData(config);

                        // add recordKey to properties so we can replace it in the template if needed
                        dynamicProperties.putIfAbsent(config.getRecordKey(), key);

                        // if passwordHandleKey is set use it for replacing password-handles from passman
                        if (config.getPasswordHandleKey() != null) {
                            setPasswordHandle(templateData, key, config.getPasswordHandleKey(), dynamicProperties);
                        }

                        // if passPhrase is set use it for replacing passphrase-handles from passman
                        if (config.getPassPhrase() != null) {
                            setPassPhraseHandle(templateData, key, config.getPassPhrase(), dynamicProperties);
                        }

                        // Replace the values in the template
                        IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, dynamicProperties);
                        // process the values of the new config, abort if a password could not be updated;
                        // the new config is a change even when its values already stand in the template
                        processVariables(resultData, dynamicProperties, config.getConfigFile().getName());
                        if (!passwordFailed) {
                            resultConfigs.add(resultData);
                            modified = true;
                        } else {
                            config.setDynamicVariablesRecords(null);
                            return false;
                        }
                    }
                }
            }
        }

        cursor.setValue(resultConfigs.toArray(new IData[0]));
        cursor.destroy();
        return modified;
    }

    private boolean processNonArrayIDataXML(IData data, DynamicVariablesConfig config) throws DynamicVariablesException {
        boolean modified = false;

        // If the IDataBranche is false, use the whole IData
        Values values = Values.use(data);
        // With isIData, processing works only inside the sub-record named by the record key. If
        // that sub-record is missing, nothing is changed.
        if (config.isIData()) {
            values = values.getValues(config.getRecordKey());
            if (values == null) {
                // abort if incorrect input value
                return false;
            }
        }

        Map<String, DynamicVariablesRecord> records = config.getDynamicVariablesRecords();
        // Assumes the records map is non-null, unlike the array path, which checks for null.
        Set<String> keys = records.keySet();
        // for each alias
        for (String key : keys) {
            DynamicVariablesRecord record = records.get(key);
            // search the key
            Values aliasValue;
            if (config.isSearchIData()) {
                aliasValue = searchIData(config, values, record);
            } else {
                aliasValue = values.getValues(key);
            }
            if ((aliasValue == null) && (record == null)) {
                continue;
            }
            // A null record with no match was skipped above. A record with no match is added from
            // the template.
            if (aliasValue == null) {
                // alias not found. This is a new alias, we have to add it.
                if (processNewNonArrayEntry(config, record, key, values)) {
                    modified = true;
                }
            } else {
                // replace the values
                Properties dynamicProperties = record.getProperties();
                // Assumes the record has properties; a null Properties here would fail inside
                // processVariables.
                if (processVariables(aliasValue, dynamicProperties, config.getConfigFile().getName())) {
                    modified = true;
                }
            }
        }
        return modified;
    }

    private boolean processNewNonArrayEntry(DynamicVariablesConfig config, DynamicVariablesRecord record, String key, Values dataValues)
            throws DynamicVariablesException {
        boolean modified = false;
        // Create the new config
        if (config.getTemplateFileName() != null) {
            // The template's first top-level entry is taken as the record to insert.
            IData templateData = getXMLDataTemplate(config.getTemplateFileName());
            IDataCursor dc = templateData.getCursor();
            dc.first();

            Properties properties = record.getProperties();
            // add recordKey to properties so we can replace it in the template if needed
            properties.putIfAbsent(config.getRecordKey(), key);

            // if passwordHandleKey is set use it for replacing password-handles from passman
            if (config.getPasswordHandleKey() != null) {
                setPasswordHandle((IData) dc.getValue(), key, config.getPasswordHandleKey(), properties);
            }
            // if passPhrase is set use it for replacing passphrase-handles from passman
            if (config.getPassPhrase() != null) {
                setPassPhraseHandle((IData) dc.getValue(), key, config.getPassPhrase(), properties);
            }

            // Replace the values in the template
            IData resultData = DynamicVariablesHelper.substituteRequiredValues(templateData, properties);
            IDataCursor resultDc = resultData.getCursor();
            resultDc.first();
            // The result of processing is ignored; a new entry counts as a modification even if a
            // password update fails.
            processVariables((Values) resultDc.getValue(), properties, config.getConfigFile().getName());

            // Set the new config
            modified = true;
            IData valData = dataValues.getIData();
            IDataCursor valCursor = valData.getCursor();
            // What is inserted under the alias is the template entry, dc.getValue(), not
            // resultData. Substituted values reach the saved config only if
            // substituteRequiredValues changes the template in place.
            valCursor.insertAfter(key, dc.getValue());
            valCursor.destroy();

            dc.destroy();
            resultDc.destroy();
        }

        return modified;
    }

    private boolean handlePassword(Properties passwordFields, String key, String value, IDataCursor cursor) throws DynamicVariablesException {
        String handleField = passwordFields.getProperty(key);
        // If the handle field is absent from the data, the password is not stored anywhere, but
        // the call still reports success.
        if (cursor.first(handleField)) {
            try {
                this.dynamicVariablesEncryptor.updatePasswordInPassMan((String) cursor.getValue(), value);
            } catch (Exception e) {
                // Logs both the short message and the full error text, then reports failure so the
                // caller aborts the record.
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, new Object[] { e.getMessage() });
                DynamicVariablesLogger.logError(DynamicVariablesMsgBundle.DEBUG_MSG, new Object[] { Strings.getErrorText(e, false) });
                return false;
            }
        }
        return true;
    }
}
