/*
 * Marks the minExclusive facet; ValueFacet holds its single value.
 */
package com.wm.lang.schema.datatypev2.facet;

/**
 * The minExclusive facet.
 */
public class FMinExclusive extends ValueFacet {

    public FMinExclusive() {
    }
}
