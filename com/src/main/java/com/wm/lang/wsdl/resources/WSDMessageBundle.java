/*
 * Holds the arrayType messages of the WSDL reader under their constant names.
 */
package com.wm.lang.wsdl.resources;

import java.util.ListResourceBundle;

/**
 * WSDL reader messages.
 */
public class WSDMessageBundle extends ListResourceBundle {

    public static final String ARRAY_TYPE_NO_BRACKET = "ARRAY_TYPE_NO_BRACKET";
    public static final String ARRAY_TYPE_INVALID_QNAME = "ARRAY_TYPE_INVALID_QNAME";
    public static final String ARRAY_TYPE_INVALID_RANK_SIZE = "ARRAY_TYPE_INVALID_RANK_SIZE";

    /**
     * Each constant doubles as its lookup key. {0} and {1} are filled from the arguments given to
     * WSDException, for example the arrayType text first and then the bad part.
     */
    static final Object[][] contents = {
            { ARRAY_TYPE_NO_BRACKET, "arrayType {0} has no rank" },
            { ARRAY_TYPE_INVALID_QNAME, "arrayType {0} has an invalid type name {1}" },
            { ARRAY_TYPE_INVALID_RANK_SIZE, "arrayType {0} has an invalid rank or size {1}" },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
