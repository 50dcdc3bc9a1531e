/*
 * Holds the SOAP coder's error texts as a ListResourceBundle. Each public constant is both the
 * name of a key and the key string itself, so passing the constant as the lookup key selects its
 * row.
 */
package com.wm.soap.coder.resources;

import java.util.ListResourceBundle;

/**
 * SOAP coder error messages.
 */
public class SoapCoderRuntimeExceptionBundle extends ListResourceBundle {

    public static final String INVALID_ARRAY_TYPE = "INVALID_ARRAY_TYPE";
    public static final String RUNTIME_EXCEPTION = "RUNTIME_EXCEPTION";
    public static final String NUMBER_FORMAT_EXCEPTION = "NUMBER_FORMAT_EXCEPTION";

    /**
     * {0} marks where the first format argument goes, such as the arrayType text or size that
     * could not be read.
     */
    static final Object[][] contents = {
            { INVALID_ARRAY_TYPE, "Invalid arrayType {0}" },
            { RUNTIME_EXCEPTION, "Cannot resolve arrayType name {0}" },
            { NUMBER_FORMAT_EXCEPTION, "Invalid array size {0}" },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
