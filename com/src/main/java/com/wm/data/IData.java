package com.wm.data;

/**
 * A keyed, ordered document: named values, nested documents and arrays.
 */
public interface IData {

    /**
     * @return a cursor placed before the first entry
     */
    IDataCursor getCursor();
}
