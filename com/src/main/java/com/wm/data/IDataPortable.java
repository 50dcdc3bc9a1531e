package com.wm.data;

/**
 * An object that can be written to and read from an IData document.
 */
public interface IDataPortable {

    IData getAsData();

    /**
     * Reads the document shape that getAsData writes, so both must agree on keys.
     */
    void setFromData(IData data);
}
