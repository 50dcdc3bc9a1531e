/*
 * Checks FPattern, a facet of alternative patterns where validate passes a value matching any one
 * of them in full. The patterns also survive a copy through getIData and setIData or through
 * getValues and setValues.
 */
package com.wm.lang.schema.datatypev2.facet;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.util.Values;

import org.junit.jupiter.api.Test;

class FPatternTest {

    @Test
    void validatesWholeValuesAndTravelsAsIDataAndValues() {
        FPattern f = new FPattern();
        // "12a", "x123" and "1234" fail because a pattern must cover the whole value.
        f.setFacetValue(new String[] { "[0-9]{3}", "[A-Z]+" }, 2);
        assertTrue(f.validate("123", null));
        assertTrue(f.validate("ABC", null));
        assertFalse(f.validate("12a", null));
        assertFalse(f.validate("x123", null));
        assertFalse(f.validate("1234", null));

        FPattern g = new FPattern();
        g.setIData(f.getIData());
        assertTrue(g.validate("ABC", null));
        assertArrayEquals(new String[] { "[0-9]{3}", "[A-Z]+" }, g.getStringPatterns());
        FPattern h = new FPattern();
        h.setValues(f.getValues());
        assertFalse(h.validate("1234", null));
        assertTrue(h.validate("123", null));

        // An empty Values clears the patterns, after which any value passes and no pattern key is
        // written.
        h.setValues(new Values());
        assertTrue(h.validate("anything", null));
        assertNull(h.getValues().get("pattern"));
    }
}
