/*
 * Shared helpers for the processors. getMessage formats bundle texts by numeric code for logs and
 * exceptions. isKeyMasked flags keys whose values must not be logged. checkDynamicVariablesType
 * converts replacement text back to the type of the value it replaces. substituteRequiredValues
 * walks an IData tree, replacing placeholders in place and collecting every missing name, then
 * throws once, so one run reports every gap.
 */
package com.zallador.is.dynamicvariables;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.zallador.is.dynamicvariables.resources.DynamicVariablesMsgBundle;

import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages, masking and value rules of the processors.
 */
public class DynamicVariablesHelper {

    /**
     * Group 1 is the name between the braces. It must be non-empty and cannot contain '}', so
     * "${}" is never matched and stays as written.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");
    /**
     * Matched as substrings of the lowercased key, so "dbPasswordHandle" and "clientSecretKey" are
     * both masked.
     */
    private static final String[] MASKED = { "password", "passphrase", "secret", "credentials" };

    private DynamicVariablesHelper() {
    }

    public static String getMessage(int code, Object... args) {
        // The numeric code is turned into its decimal text to form the bundle key, so code 12
        // reads key "12". The bundle is loaded for the default locale, and an absent key throws
        // MissingResourceException.
        return MessageFormat.format(ResourceBundle.getBundle(DynamicVariablesMsgBundle.class.getName()).getString(Integer.toString(code)), args);
    }

    /**
     * @return whether the key names a secret, whose values are not logged
     */
    public static boolean isKeyMasked(String key) {
        // Locale.ROOT keeps the lowercasing independent of the default locale. A null key throws
        // NullPointerException.
        String lower = key.toLowerCase(Locale.ROOT);
        for (String word : MASKED) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return newValue as a Boolean, Integer or Long when orgValue is one and it parses, else newValue
     */
    public static Object checkDynamicVariablesType(Object newValue, Object orgValue) {
        if (newValue == null) {
            return null;
        }
        // Parsing uses the trimmed text, so " 42 " against an Integer gives 42. Every fallback
        // below returns the untrimmed newValue.
        String text = newValue.toString().trim();
        try {
            // Only "true" or "false" in any case converts. "yes" against a Boolean returns
            // newValue as given, rather than the false that Boolean.valueOf would give.
            if (orgValue instanceof Boolean && (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))) {
                return Boolean.valueOf(text);
            }
            if (orgValue instanceof Integer) {
                return Integer.valueOf(text);
            }
            if (orgValue instanceof Long) {
                return Long.valueOf(text);
            }
        } catch (NumberFormatException e) {
            return newValue;
        }
        return newValue;
    }

    /**
     * Replaces each ${key} in the template's strings, through records and record arrays, with
     * props' value, in place.
     *
     * @return the template itself
     * @throws DynamicVariablesException naming the keys that props does not hold
     */
    public static IData substituteRequiredValues(IData template, Properties props) throws DynamicVariablesException {
        // Insertion order without duplicates, so a name missing in several strings is reported
        // once, in the order it was first found.
        Set<String> missing = new LinkedHashSet<>();
        substitute(template, props, missing);
        if (!missing.isEmpty()) {
            // The report looks like "[DB_HOST, DB_PORT]". The template has already been rewritten
            // for every name that was found, even when this throws.
            throw new DynamicVariablesException(getMessage(DynamicVariablesMsgBundle.REQUIRED_VALUES_MISSING, missing.toString()));
        }
        return template;
    }

    private static void substitute(IData data, Properties props, Set<String> missing) {
        IDataCursor cursor = data.getCursor();
        while (cursor.next()) {
            Object value = cursor.getValue();
            if (value instanceof String) {
                Matcher m = PLACEHOLDER.matcher((String) value);
                StringBuilder out = new StringBuilder();
                while (m.find()) {
                    // getProperty also consults the Properties' defaults, and only a String value
                    // counts.
                    String replacement = props.getProperty(m.group(1));
                    if (replacement == null) {
                        missing.add(m.group(1));
                        // The unresolved placeholder is kept as written so the rest of the string
                        // is still processed. With only A=x, "${A}-${B}" becomes "x-${B}" and
                        // records B.
                        replacement = m.group();
                    }
                    // quoteReplacement makes '$' and '\' in the value literal instead of group
                    // references.
                    m.appendReplacement(out, Matcher.quoteReplacement(replacement));
                }
                // Every String entry is written back, including those with no placeholder, whose
                // text stays the same.
                cursor.setValue(m.appendTail(out).toString());
            } else if (value instanceof IData) {
                // Nested records share the same missing set, so names from every depth go into one
                // report.
                substitute((IData) value, props, missing);
            } else if (value instanceof IData[]) {
                // Null array items are skipped. Other value types, String[] included, are left
                // untouched.
                for (IData item : (IData[]) value) {
                    if (item != null) {
                        substitute(item, props, missing);
                    }
                }
            }
        }
        cursor.destroy();
    }
}
