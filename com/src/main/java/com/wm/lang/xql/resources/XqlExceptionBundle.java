package com.wm.lang.xql.resources;

import java.util.ListResourceBundle;

/**
 * Query language error messages.
 */
public class XqlExceptionBundle extends ListResourceBundle {

    /** regex() needs a quoted string parameter. */
    public static final int METHOD_REGEX_QUOTED_STRING = 1;

    /** regexmatch() needs a quoted string parameter. */
    public static final int REGEXMATCH_QUOTED_STRING = 2;

    /** regexinsensitive() needs a quoted string parameter. */
    public static final int REGEXINSENSITIVE_QUOTED_STRING = 3;

    /** regexinsensitivematch() needs a quoted string parameter. */
    public static final int REGEXINSENSITIVEMATCH_QUOTED_STRING = 4;

    /**
     * Bundle keys are the decimal strings of the int codes, so code 2 is looked up as "2".
     */
    static final Object[][] contents = {
            { Integer.toString(METHOD_REGEX_QUOTED_STRING), "regex() requires a quoted string parameter" },
            { Integer.toString(REGEXMATCH_QUOTED_STRING), "regexmatch() requires a quoted string parameter" },
            { Integer.toString(REGEXINSENSITIVE_QUOTED_STRING), "regexinsensitive() requires a quoted string parameter" },
            { Integer.toString(REGEXINSENSITIVEMATCH_QUOTED_STRING), "regexinsensitivematch() requires a quoted string parameter" },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
