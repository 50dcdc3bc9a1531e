package com.wm.lang.schema.datatypev2.facet;

/**
 * The enumeration facet.
 */
public class FEnumeration extends ValueFacet {

    public FEnumeration() {
    }
}
