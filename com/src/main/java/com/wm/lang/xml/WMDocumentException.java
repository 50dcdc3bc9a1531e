package com.wm.lang.xml;

/**
 * A document that cannot be read as asked.
 */
public class WMDocumentException extends Exception {

    public WMDocumentException(String message) {
        // The message is the whole report, and no cause is kept.
        super(message);
    }
}
