package com.wm.soap.coder;

import com.wm.util.QName;

/**
 * Names used by the SOAP coders.
 */
public class SoapConstants {

    /**
     * anyType in the XML Schema namespace, the most general schema type.
     */
    public static final QName ANY_TYPE = QName.create("http://www.w3.org/2001/XMLSchema", "anyType");

    private SoapConstants() {
    }
}
