/*
 * Applies dynamic variables to Java properties files. processProperties loads the file, resolves
 * each configured value through the inherited processVariable, and puts every resolved value that
 * differs from the file's value. Each change is logged, with both values shown as asterisks for
 * masked keys. The file is rewritten in sorted order only when at least one value changed.
 * createEmptyConfig overrides the base no-op, so checkAndRecreateFile writes an empty properties
 * file here.
 */
package com.zallador.is.dynamicvariables.processors;

import com.zallador.is.dynamicvariables.DynamicVariable;
import com.zallador.is.dynamicvariables.DynamicVariablesException;
import com.zallador.is.dynamicvariables.DynamicVariablesHelper;
import com.zallador.is.dynamicvariables.DynamicVariablesLogger;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;
import com.wm.util.SortedPropertiesWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Set;

public abstract class PropertiesDynamicVariablesProcessor extends AbstractDynamicVariablesProcessor {

    /**
     * The stream is closed whether or not store succeeds.
     */
    protected void save(Properties p, File f) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(f)) {
            SortedPropertiesWriter spw = new SortedPropertiesWriter(p);
            spw.store(fos, "");
        }
    }

    /**
     * Throws FileNotFoundException, an IOException, when the file is absent; checkAndRecreateFile
     * can be called first to make sure it exists.
     */
    protected Properties getProperties(File f) throws IOException {
        Properties p = new Properties();
        try (FileInputStream fin = new FileInputStream(f)) {
            p.load(fin);
        }
        return p;
    }

    protected void processProperties(File f, Properties dynamicProperties) throws DynamicVariablesException {
        try {
            Properties p = getProperties(f);
            Set<String> keys = dynamicProperties.stringPropertyNames();
            boolean modified = false;
            for (String key : keys) {
                String value = dynamicProperties.getProperty(key, "");
                // A key missing from the file is compared as "", so a dynamic value that resolves
                // to "" for a missing key is not added.
                String orgValue = p.getProperty(key, "");
                DynamicVariable variable = processVariable(value);
                Object newValue = variable.getValue();
                // For example, if the value resolves to "abc" and the file holds "abd", the key is
                // updated and the file is marked for saving. A null resolved value never changes
                // the file.
                if ((newValue != null) && (!newValue.equals(orgValue))) {
                    p.put(key, variable.getValue());
                    modified = true;

                    // Logging
                    if (DynamicVariablesHelper.isKeyMasked(key)) {
                        DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_CHANGED,
                                f.getAbsolutePath(), "******", "******", key);
                    } else {
                        DynamicVariablesLogger.logInfo(DynamicVariablesMsgBundle.PROPERTY_CHANGED,
                                f.getAbsolutePath(), orgValue, newValue, key);
                    }
                }
            }
            // if file was modified write it
            if (modified) {
                // When nothing changed, the file is not written, so its contents and modification
                // time stay as they were.
                save(p, f);
            }
        } catch (IOException ex) {
            // Failures to read or write are wrapped, so callers deal only with
            // DynamicVariablesException.
            throw new DynamicVariablesException(ex);
        }
    }

    @Override
    protected void createEmptyConfig(File cfgFile) throws DynamicVariablesException {
        try {
            // create an empty properties file
            Properties p = new Properties();
            try (FileOutputStream fos = new FileOutputStream(cfgFile)) {
                SortedPropertiesWriter spw = new SortedPropertiesWriter(p);
                spw.store(fos, "");
            }
        } catch (IOException e) {
            throw new DynamicVariablesException(e);
        }
    }
}
