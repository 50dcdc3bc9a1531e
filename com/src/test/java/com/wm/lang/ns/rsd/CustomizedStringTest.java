/*
 * Checks CustomizedString, which reads the length, pattern, enumeration and numeric-bound facets
 * of a schema content type into one constraint object, turns it into an IData and back, and maps
 * content types to RESTParamType values. Facets are given as Values documents built by doc, value
 * and length and passed to getContentType. The result is read through getIData, whose toString
 * fixes both the keys present and their order.
 */
package com.wm.lang.ns.rsd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.data.IData;
import com.wm.lang.schema.ContentType;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.DatatypeRef;
import com.wm.lang.schema.datatypev2.WmDecimal;
import com.wm.lang.schema.datatypev2.WmDouble;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.Test;

class CustomizedStringTest {

    /**
     * Namespace for the built-in schema type names that xsd builds.
     */
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    static Values doc(Object... pairs) {
        Values v = new Values();
        for (int i = 0; i < pairs.length; i += 2) {
            v.put((String) pairs[i], pairs[i + 1]);
        }
        return v;
    }

    static Values value(String v) {
        return doc("value", v);
    }

    /**
     * Length facets nest their number under a type-specific key and then cDecimalValue, e.g.
     * length("FMinLenCValue", "1") yields minLength 1.
     */
    static Values length(String key, String n) {
        return doc(key, doc("cDecimalValue", n));
    }

    static QName xsd(String name) {
        return QName.create(XSD, name);
    }

    static String constraints(ContentType type) {
        return CustomizedString.getContentType(type).getIData().toString();
    }

    /**
     * The baseType document adds an inherited maxInclusive of 1000, which applies because the type
     * sets no maximum of its own.
     */
    static Values decimalFacets() {
        return doc("name", "decimal", "minLength", length("FMinLenCValue", "1"), "maxLength", length("FMaxLenCValue", "8"),
                "pattern", doc("pattern", new String[] { "[0-9.]+", "x" }), "enumeration", new Values[] { value("1.5"), value("2") },
                "minExclusive", value("0"), "baseType", doc("maxInclusive", value("1000")));
    }

    @Test
    void readsConstraintsFromFacets() {
        IData result = CustomizedString.getContentType(new WmDecimal(xsd("decimal"), decimalFacets())).getIData();
        String text = result.toString();
        // Only the first pattern entry is kept, and minExclusive 0 becomes minimum 0 with
        // exclusiveMinimum true. The enumeration order is not fixed, so it is compared as a set
        // below.
        assertTrue(text.startsWith("{minLength=1, maxLength=8, pattern=[0-9.]+, enumeration=["), text);
        assertTrue(text.endsWith("], maximum=1000, exclusiveMaximum=false, minimum=0, exclusiveMinimum=true}"), text);
        assertEquals(Set.of("1.5", "2"), Set.of((String[]) ((Values) result).get("enumeration")));
    }

    @Test
    void readsLengthFacetsInPrecedence() {
        // The DatatypeRef is followed to its string type; length 5 sets both minLength and
        // maxLength, and minInclusive gives no bound on a string.
        Datatype string = new Datatype(xsd("string"), doc("name", "string", "length", length("FLenCValue", "5"), "minInclusive", value("3")));
        assertEquals("{minLength=5, maxLength=5}", constraints(new DatatypeRef("ref", string)));
        // When minLength is present, length is ignored, so no maxLength appears.
        assertEquals("{minLength=2}", constraints(new Datatype(xsd("string"),
                doc("minLength", length("FMinLenCValue", "2"), "length", length("FLenCValue", "5")))));
        // System.err is swapped for a buffer and restored in finally, so the single line written
        // for an unresolved reference can be counted.
        PrintStream err = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        System.setErr(new PrintStream(journal, true));
        try {
            assertNull(CustomizedString.getContentType(new DatatypeRef("dangling", null)));
        } finally {
            System.setErr(err);
        }
        assertEquals(1, journal.toString().lines().count());
    }

    @Test
    void readsBoundsInPrecedence() {
        // minInclusive 1 wins over minExclusive 2, and maxExclusive 9.5 gives an exclusive
        // maximum.
        assertEquals("{maximum=9.5, exclusiveMaximum=true, minimum=1, exclusiveMinimum=false}", constraints(new WmDouble(xsd("double"),
                doc("minInclusive", value("1"), "minExclusive", value("2"), "maxExclusive", value("9.5")))));
        // The type's own maxInclusive 10 replaces the inherited 1000, while minimum -5 comes only
        // from baseType.
        assertEquals("{maximum=10, exclusiveMaximum=false, minimum=-5, exclusiveMinimum=false}", constraints(new WmDecimal(xsd("decimal"),
                doc("maxInclusive", value("10"), "baseType", doc("maxInclusive", value("1000"), "minInclusive", value("-5"))))));
        // A plain Datatype named int yields no bound from minInclusive.
        assertEquals("{}", constraints(new Datatype(xsd("int"), doc("minInclusive", value("1")))));
    }

    static ContentType enumerated(String typeName, String value) {
        return new Datatype(xsd(typeName), doc("name", typeName, "enumeration", new Values[] { value(value) }));
    }

    @Test
    void checksEnumerationValuesByTypeName() {
        // Enumeration values are checked by type name, so non-numeric values for long, integer and
        // float throw.
        for (String[] bad : new String[][] { { "long", "abc" }, { "integer", "abc" }, { "float", "x" } }) {
            assertEquals("Value '" + bad[1] + "' not supported for data type '" + bad[0] + "'",
                    assertThrows(InvalidDatatypeException.class, () -> CustomizedString.getContentType(enumerated(bad[0], bad[1]))).getMessage());
        }
        // An exponent passes for double, int values are not checked, and unsignedLong accepts its
        // largest value, beyond the range of long.
        assertEquals(List.of("1e3"), CustomizedString.getContentType(enumerated("double", "1e3")).getEnumeration());
        assertEquals(List.of("abc"), CustomizedString.getContentType(enumerated("string", "abc")).getEnumeration());
        assertEquals(List.of("abc"), CustomizedString.getContentType(enumerated("int", "abc")).getEnumeration());
        assertEquals(List.of("18446744073709551615"), CustomizedString.getContentType(enumerated("unsignedLong", "18446744073709551615")).getEnumeration());
    }

    @Test
    void refusesABadPattern() {
        // Every pattern entry is compiled, so a bad second entry throws even though only the first
        // is kept.
        assertThrows(PatternSyntaxException.class, () -> CustomizedString.getContentType(
                new Datatype(xsd("string"), doc("pattern", doc("pattern", new String[] { "ok", "[" })))));
    }

    @Test
    void mapsTypeNamesToParameterTypes() {
        // Mapping goes by name: int gives INTEGER while integer and unsignedShort give INT, and
        // string gives no parameter type.
        Object[][] table = { { "unsignedShort", RESTParamType.INT }, { "int", RESTParamType.INTEGER }, { "integer", RESTParamType.INT },
                { "long", RESTParamType.LONG }, { "dateTime", RESTParamType.DATE_TIME }, { "base64Binary", RESTParamType.BYTE },
                { "hexBinary", RESTParamType.BINARY }, { "decimal_customized", RESTParamType.DECIMAL }, { "string", null } };
        for (Object[] row : table) {
            assertEquals(row[1], CustomizedString.getTypeBasedOnContentType(new Datatype(xsd((String) row[0]), new Values())), (String) row[0]);
        }
        assertEquals(RESTParamType.LONG, CustomizedString.getTypeBasedOnContentType(
                new com.wm.lang.schema.datatype.Datatype(xsd("long"), new Values())));
        // Other content types give null, and so does a DatatypeRef, which here is not followed as
        // it is in getContentType.
        assertNull(CustomizedString.getTypeBasedOnContentType(new ContentType("complex", 2, new Values()) {
        }));
        assertNull(CustomizedString.getTypeBasedOnContentType(new DatatypeRef("ref", new Datatype(xsd("long"), new Values()))));
    }

    @Test
    void travelsAsIData() {
        CustomizedString back = CustomizedString.getFromIData(CustomizedString.getContentType(new WmDecimal(xsd("decimal"), decimalFacets())).getIData());
        assertEquals(1, back.getMinLength());
        assertEquals(8, back.getMaxLength());
        assertEquals("[0-9.]+", back.getPattern());
        assertEquals(Set.of("2", "1.5"), Set.copyOf(back.getEnumeration()));
        assertEquals(new BigDecimal("0"), back.getMinimum());
        assertTrue(back.isExclusiveMinimum());
        assertEquals(new BigDecimal("1000"), back.getMaximum());
        assertFalse(back.isExclusiveMaximum());

        assertNull(CustomizedString.getFromIData(null));
        // Absent lengths read back as -1, and absent enumeration and bounds read back as null.
        CustomizedString pattern = CustomizedString.getFromIData(doc("pattern", "p"));
        assertEquals(-1, pattern.getMinLength());
        assertEquals(-1, pattern.getMaxLength());
        assertEquals("p", pattern.getPattern());
        assertNull(pattern.getEnumeration());
        assertNull(pattern.getMinimum());
        // Lengths are parsed as numbers, so text throws NumberFormatException.
        assertThrows(NumberFormatException.class, () -> CustomizedString.getFromIData(doc("minLength", "x")));

        // getIData leaves out a length of -1, an empty pattern and an empty enumeration; the
        // maximum brings exclusiveMaximum false with it.
        CustomizedString built = new CustomizedString(-1, 3, "");
        built.setMaximum(new BigDecimal(7));
        built.setEnumeration(List.of());
        assertEquals("{maxLength=3, maximum=7, exclusiveMaximum=false}", built.getIData().toString());
    }
}
