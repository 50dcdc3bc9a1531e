/*
 * Checks how RESTParamType.getRestParamType picks a constant from a type name and a format, and
 * the type and format each constant reports back. Unknown formats fall back to a per-type default,
 * while an unsupported type throws InvalidDatatypeException.
 */
package com.wm.lang.ns.rsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.util.coder.InvalidDatatypeException;

import org.junit.jupiter.api.Test;

class RESTParamTypeTest {

    @Test
    void mapsEveryTypeAndFormat() {
        // Each row holds type, format and expected constant. An unknown or empty format falls back
        // to STRING, INT or DECIMAL, and a null type gives OBJECT whatever the format.
        Object[][] table = {
                { "string", "byte", RESTParamType.BYTE }, { "string", "binary", RESTParamType.BINARY }, { "string", "uri", RESTParamType.URI },
                { "string", "url", RESTParamType.URL }, { "string", "date", RESTParamType.DATE }, { "string", "date-time", RESTParamType.DATE_TIME },
                { "string", "email", RESTParamType.EMAIL }, { "string", "password", RESTParamType.PASSWORD },
                { "string", null, RESTParamType.STRING }, { "string", "", RESTParamType.STRING }, { "string", "uuid", RESTParamType.STRING },
                { "integer", "int32", RESTParamType.INTEGER }, { "integer", "int64", RESTParamType.LONG },
                { "integer", null, RESTParamType.INT }, { "integer", "int16", RESTParamType.INT },
                { "number", "float", RESTParamType.FLOAT }, { "number", "double", RESTParamType.DOUBLE },
                { "number", null, RESTParamType.DECIMAL }, { "number", "x", RESTParamType.DECIMAL },
                { "boolean", "any", RESTParamType.BOOLEAN }, { "object", null, RESTParamType.OBJECT }, { "ref", null, RESTParamType.REFERENCE },
                { "file", null, RESTParamType.FILE }, { null, "int32", RESTParamType.OBJECT } };
        for (Object[] row : table) {
            assertEquals(row[2], RESTParamType.getRestParamType((String) row[0], (String) row[1]), row[0] + "/" + row[1]);
        }
        // With the third flag true, integer gives LONG instead of INT unless the format is int32,
        // which still gives INTEGER.
        assertEquals(RESTParamType.LONG, RESTParamType.getRestParamType("integer", "", true, false));
        assertEquals(RESTParamType.LONG, RESTParamType.getRestParamType("integer", "int16", true, false));
        assertEquals(RESTParamType.INTEGER, RESTParamType.getRestParamType("integer", "int32", true, false));
        // With the fourth flag true, number gives DOUBLE instead of DECIMAL unless the format is
        // float.
        assertEquals(RESTParamType.DOUBLE, RESTParamType.getRestParamType("number", "x", false, true));
        assertEquals(RESTParamType.DOUBLE, RESTParamType.getRestParamType("number", null, false, true));
        assertEquals(RESTParamType.FLOAT, RESTParamType.getRestParamType("number", "float", false, true));
        // A constant carries the type and format it stands for; INT has no format.
        assertEquals("string", RESTParamType.DATE_TIME.getType());
        assertEquals("date-time", RESTParamType.DATE_TIME.getFormat());
        assertNull(RESTParamType.INT.getFormat());
    }

    @Test
    void refusesAnUnsupportedType() {
        // array is refused whatever the format, and a null format appears as 'null' in the
        // message.
        assertEquals("Format 'csv' not supported for data type 'array'",
                assertThrows(InvalidDatatypeException.class, () -> RESTParamType.getRestParamType("array", "csv")).getMessage());
        assertEquals("Format 'null' not supported for data type 'array'",
                assertThrows(InvalidDatatypeException.class, () -> RESTParamType.getRestParamType("array", null)).getMessage());
    }
}
