/*
 * Marks the maxInclusive facet; ValueFacet holds its single value.
 */
package com.wm.lang.schema.datatypev2.facet;

/**
 * The maxInclusive facet.
 */
public class FMaxInclusive extends ValueFacet {

    public FMaxInclusive() {
    }
}
