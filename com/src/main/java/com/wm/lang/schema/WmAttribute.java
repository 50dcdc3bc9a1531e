package com.wm.lang.schema;

import org.w3c.dom.Attr;

/**
 * An attribute of a namespace-aware DOM.
 */
public class WmAttribute {

    private final Attr attr;

    public WmAttribute(Attr attr) {
        // The attribute is kept as given, and null is accepted.
        this.attr = attr;
    }

    public Attr getAttr() {
        return attr;
    }
}
