package com.wm.util.coder;

import com.wm.util.Values;

/**
 * An object that travels as a Values record.
 */
public interface ValuesCodable {

    /**
     * The record form of this object; setValues takes that form back.
     */
    Values getValues();

    void setValues(Values values);
}
