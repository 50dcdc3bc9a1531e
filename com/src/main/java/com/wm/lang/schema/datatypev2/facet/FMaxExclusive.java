/*
 * Marks the maxExclusive facet; ValueFacet holds its single value.
 */
package com.wm.lang.schema.datatypev2.facet;

/**
 * The maxExclusive facet.
 */
public class FMaxExclusive extends ValueFacet {

    public FMaxExclusive() {
    }
}
