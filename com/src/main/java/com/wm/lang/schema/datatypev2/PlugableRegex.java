/*
 * Factory and contract for the pattern matchers used by schema validation. Callers pass a flavour
 * code and one or more patterns to create and get back a concrete matcher, or null. Afterwards
 * they call match on lexical values and getStrPatterns to read the patterns back.
 */
package com.wm.lang.schema.datatypev2;

import com.wm.util.Config;
import com.wm.util.regex.RegexFactory;

/**
 * 
 * This class defines the initialization and validation for regular expressions.
 */
public abstract class PlugableRegex implements Datatype2Keys {

    /**
     * For PERL_REGEX the server property is read on every call, with "false" as the default. Any
     * case of "true" switches to JavaRegex, and anything else picks PerlRegex. XML_REGEX and any
     * unknown code return null, so callers such as FPattern.validate must handle a null matcher.
     */
    public static PlugableRegex create(int type, String[] ptrn) {
        if (type == PERL_REGEX) {
            String s = Config.getProperty("false", RegexFactory.WATT_SERVER_USEJAVAREGEX);
            if (s.equalsIgnoreCase("true"))
                return JavaRegex.create(ptrn);
            else
                return PerlRegex.create(ptrn);
        }
        else if (type == XML_REGEX) {
            return null;
        }
        else if (type == Datatype2Keys.JAVA_REGEX) {
            return JavaRegex.create(ptrn);
        }

        return null;
    }


    /**
     * Single-pattern counterpart of the array overload, with the same flavour and property logic.
     */
    public static PlugableRegex create(int type, String ptrn) {
        if (type == PERL_REGEX) {
            String s = Config.getProperty("false", RegexFactory.WATT_SERVER_USEJAVAREGEX);
            if (s.equalsIgnoreCase("true"))
                return JavaRegex.create( ptrn );
            else
                return PerlRegex.create( ptrn );
        }
        else if (type == XML_REGEX) {
            return null;
        }
        else if (type == Datatype2Keys.JAVA_REGEX) {
            return JavaRegex.create( ptrn );
        }

        return null;
    }


    public abstract void setPatterns(String[] pattern);


    /**
     * return the regular expression
     * 
     * 
     */
    public abstract String[] getStrPatterns();


    /**
     * validates the lexical value against the regular expression
     * 
     * @param value
     *            lexical value
     * 
     */
    public abstract boolean match(String value);

}
