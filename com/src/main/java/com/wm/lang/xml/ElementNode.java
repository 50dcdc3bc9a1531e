package com.wm.lang.xml;

import org.w3c.dom.Element;

/**
 * An element of a namespace-aware DOM.
 */
public class ElementNode {

    private final Element element;

    public ElementNode(Element element) {
        // Keeps the given element as is, without checking it.
        this.element = element;
    }

    public Element getElement() {
        return element;
    }
}
