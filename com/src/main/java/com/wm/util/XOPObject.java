package com.wm.util;

/**
 * Binary content sent as an XOP attachment.
 */
public class XOPObject {

    /**
     * The class has no fields, so every instance is alike.
     */
    public XOPObject() {
    }
}
