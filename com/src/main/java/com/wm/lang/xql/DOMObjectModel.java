/*
 * Reads the text of DOM nodes and attributes. A target of another type fails with
 * ClassCastException.
 */
package com.wm.lang.xql;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * Reads W3C DOM nodes and attributes.
 */
class DOMObjectModel implements ObjectModel, CachedObjectModel {

    @Override
    public String getNodeRawText(Object target) {
        return ((Node) target).getTextContent();
    }

    @Override
    public String getAttributeRawText(Object target) {
        return ((Attr) target).getValue();
    }
}
