/*
 * Marks the minInclusive facet; ValueFacet holds its single value.
 */
package com.wm.lang.schema.datatypev2.facet;

/**
 * The minInclusive facet.
 */
public class FMinInclusive extends ValueFacet {

    public FMinInclusive() {
    }
}
