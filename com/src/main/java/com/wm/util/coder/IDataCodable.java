package com.wm.util.coder;

import com.wm.data.IData;

/**
 * An object that travels as an IData document.
 */
public interface IDataCodable {

    /**
     * Returns the document form that stands for this object when it travels.
     */
    IData getIData();
}
