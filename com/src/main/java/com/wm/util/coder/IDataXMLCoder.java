package com.wm.util.coder;

/**
 * Reads IData documents in the Values XML form.
 */
public class IDataXMLCoder extends XMLCoder {

    /**
     * All reading behaviour comes from XMLCoder, and this class adds none.
     */
    public IDataXMLCoder() {
    }
}
