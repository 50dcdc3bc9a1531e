package com.zallador.is.dynamicvariables;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves each ${NAME} to the system property NAME, else the environment variable NAME; a
 * reference to neither stays as written.
 */
public class DynamicVariablesManager implements IDynamicVariablesManager {

    private static final Pattern REFERENCE = Pattern.compile("\\$\\{([^}]+)\\}");

    @Override
    public boolean containsDynamicVariable(String value) {
        // Null holds no reference.
        return value != null && REFERENCE.matcher(value).find();
    }

    @Override
    public String replaceDynamicVariable(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = REFERENCE.matcher(value);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            // A system property wins over an environment variable of the same name. With -DHOST=a
            // and HOST=b in the environment, ${HOST} becomes a.
            String resolved = System.getProperty(m.group(1), System.getenv(m.group(1)));
            // quoteReplacement keeps "$" and "\" in resolved values literal.
            m.appendReplacement(out, Matcher.quoteReplacement(resolved == null ? m.group() : resolved));
        }
        return m.appendTail(out).toString();
    }
}
