/*
 * Tests ArrayTypeParser, which turns SOAP-encoding arrayType strings such as "xsd:int[2,3]" into
 * an ArrayType holding a schema type QName and one size per dimension. It can also derive an
 * ArrayType from a Java array through an EncodingRegistry. Prefixes are resolved against the
 * namespace declarations of ctx; in the four-argument parseDeclaration they are resolved against
 * the attribute's own element first and then ctx. parse handles runtime values and reports bad
 * input as SoapCoderRuntimeException, while parseDeclaration handles schema declarations, accepts
 * forms that parse rejects, and reports WSDException.
 */
package com.wm.soap.coder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.wm.lang.schema.WmAttribute;
import com.wm.lang.wsdl.WSDException;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.QName;
import com.wm.util.XOPObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ArrayTypeParserTest {

    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /**
     * Rebuilt for each test: a root element declaring the default namespace urn:dflt and the
     * prefix xsd, used to resolve arrayType prefixes.
     */
    ElementNode ctx;
    /**
     * An arrayType attribute on a separate element that declares prefix a but not xsd, so the
     * tests can check resolution in its scope before falling back to ctx.
     */
    WmAttribute attr;

    @BeforeEach
    void context() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        Element root = doc.createElementNS("urn:dflt", "root");
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:dflt");
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsd", XSD);
        doc.appendChild(root);
        ctx = new ElementNode(root);
        Element other = doc.createElementNS("urn:x", "other");
        other.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:a", "urn:a");
        other.setAttribute("arrayType", "a:T[]");
        attr = new WmAttribute(other.getAttributeNode("arrayType"));
    }

    /**
     * Compares the type by QName and the dimensions element by element; -1 stands for a dimension
     * with no size given.
     */
    static void assertType(String namespace, String name, int[] dims, ArrayType type) {
        assertEquals(QName.create(namespace, name), type.getSchemaType());
        assertArrayEquals(dims, type.getDimensions());
    }

    @Test
    void parsesRuntimeArrayTypes() {
        // Comma-separated sizes give one dimension each, and empty brackets give one unsized
        // dimension (-1). In "[,][4]" only the last group's sizes are kept, giving {4}, and the
        // type is reported as xsd:anyType. Unprefixed names resolve to urn:dflt, and non-ASCII
        // letters count as name characters.
        assertType(XSD, "int", new int[] { 2, 3 }, ArrayTypeParser.parse(null, "xsd:int[2,3]", ctx));
        assertType(XSD, "int", new int[] { -1 }, ArrayTypeParser.parse(null, "xsd:int[]", ctx));
        assertType(XSD, "anyType", new int[] { 4 }, ArrayTypeParser.parse(null, "xsd:string[,][4]", ctx));
        assertType("urn:dflt", "int", new int[] { 3 }, ArrayTypeParser.parse(null, "int[3]", ctx));
        assertType("urn:dflt", "Größe", new int[] { 2 }, ArrayTypeParser.parse(null, "Größe[2]", ctx));
        // The runtime form rejects two sized groups, bare commas without sizes, a missing bracket,
        // a non-numeric size and a name starting with a digit, each with the same message shape.
        for (String bad : new String[] { "xsd:int[2][3]", "xsd:int[,]", "xsd:int", "xsd:int[x]", "1bad[2]" }) {
            assertEquals("Invalid arrayType " + bad, assertThrows(SoapCoderRuntimeException.class, () -> ArrayTypeParser.parse(null, bad, ctx)).getMessage());
        }
        // A size beyond int range gets its own message, which quotes the raw digits.
        assertEquals("Invalid array size 99999999999",
                assertThrows(SoapCoderRuntimeException.class, () -> ArrayTypeParser.parse(null, "xsd:int[99999999999]", ctx)).getMessage());
        // An undeclared prefix surfaces as a WMDocumentException carried as the cause.
        assertInstanceOf(WMDocumentException.class,
                assertThrows(SoapCoderRuntimeException.class, () -> ArrayTypeParser.parse(null, "foo:int[2]", ctx)).getCause());
    }

    @Test
    void parsesDeclarations() throws Exception {
        // In a declaration, sizes do not matter: "[,]", "[][]" and "[2][3]" all give two unsized
        // dimensions, whereas parse rejects "[,]" and "[2][3]".
        for (String v : new String[] { "xsd:int[,]", "xsd:int[][]", "xsd:int[2][3]" }) {
            assertType(XSD, "int", new int[] { -1, -1 }, ArrayTypeParser.parseDeclaration(null, v, ctx));
        }
        // Three ranks in one group give xsd:anyType with three unsized dimensions, unlike two
        // ranks, which keep xsd:int.
        assertType(XSD, "anyType", new int[] { -1, -1, -1 }, ArrayTypeParser.parseDeclaration(null, "xsd:int[,,]", ctx));
        // Declaration errors name the whole value together with the part that failed, such as the
        // type name or the bracket text.
        assertEquals("arrayType int has no rank", assertThrows(WSDException.class, () -> ArrayTypeParser.parseDeclaration(null, "int", ctx)).getMessage());
        assertEquals("arrayType 1bad[] has an invalid type name 1bad",
                assertThrows(WSDException.class, () -> ArrayTypeParser.parseDeclaration(null, "1bad[]", ctx)).getMessage());
        assertEquals("arrayType xsd:int[x] has an invalid rank or size [x]",
                assertThrows(WSDException.class, () -> ArrayTypeParser.parseDeclaration(null, "xsd:int[x]", ctx)).getMessage());
        assertInstanceOf(WMDocumentException.class,
                assertThrows(WSDException.class, () -> ArrayTypeParser.parseDeclaration(null, "foo:int[]", ctx)).getCause());

        // With the attribute passed in, prefix a resolves on the attribute's element, xsd, which
        // is not declared there, is still found through ctx, and a prefix known to neither fails
        // with a WMDocumentException cause.
        assertType("urn:a", "T", new int[] { -1 }, ArrayTypeParser.parseDeclaration(null, "a:T[]", attr, ctx));
        assertType(XSD, "int", new int[] { -1 }, ArrayTypeParser.parseDeclaration(null, "xsd:int[]", attr, ctx));
        assertInstanceOf(WMDocumentException.class,
                assertThrows(WSDException.class, () -> ArrayTypeParser.parseDeclaration(null, "zz:int[]", attr, ctx)).getCause());
    }

    @Test
    void readsTheTypeAndSizesOfJavaArrays() {
        // The registry maps Java classes to schema types; Integer has no entry in it.
        EncodingRegistry reg = new EncodingRegistry();
        reg.register(String.class, QName.create(XSD, "string"));
        reg.register(XOPObject.class, QName.create(XSD, "base64Binary"));
        // Each nesting level adds a dimension, read from the outer array and then from its first
        // element: String[2][3] gives {2, 3}.
        assertType(XSD, "string", new int[] { 2, 3 }, ArrayTypeParser.parse(new String[2][3], reg, null, "k"));
        PrintStream err = System.err;
        ByteArrayOutputStream journal = new ByteArrayOutputStream();
        System.setErr(new PrintStream(journal, true));
        try {
            // An Integer array, whose class is not registered, is typed xsd:string, and one line
            // is written to standard error, which is captured here so the lines can be counted and
            // then restored in finally.
            assertType(XSD, "string", new int[] { 4 }, ArrayTypeParser.parse(new Integer[4], reg, null, "k"));
        } finally {
            System.setErr(err);
        }
        assertEquals(1, journal.toString().lines().count());
        // When a QName is given, its namespace is paired with the last argument as the local name:
        // urn:t and myChar.
        assertType("urn:t", "myChar", new int[] { 1 }, ArrayTypeParser.parse(new Character[1], reg, QName.create("urn:t", "x"), "myChar"));
        // An Object[] holding an XOPObject and a String is typed base64Binary.
        assertType(XSD, "base64Binary", new int[] { 2 }, ArrayTypeParser.parse(new Object[] { new XOPObject(), "s" }, reg, null, "k"));
        // Passing TypeInformation built with null leaves the schema type null, while the sizes are
        // still read.
        ArrayType untyped = ArrayTypeParser.parse(new Integer[4], new TypeInformation(null), reg, null, "k");
        assertNull(untyped.getSchemaType());
        assertArrayEquals(new int[] { 4 }, untyped.getDimensions());
        // Inner sizes are read from element 0, so an empty outer array throws an index error and a
        // null inner row throws a NullPointerException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ArrayTypeParser.parse(new String[0][], reg, null, "k"));
        assertThrows(NullPointerException.class, () -> ArrayTypeParser.parse(new String[2][], reg, null, "k"));

        // parseArrayPoint reads a bracketed, comma-separated position: "[]" gives an empty array,
        // and a non-number is reported with the offending text.
        assertArrayEquals(new int[] { 1, 2 }, ArrayTypeParser.parseArrayPoint("[1,2]"));
        assertArrayEquals(new int[0], ArrayTypeParser.parseArrayPoint("[]"));
        assertEquals("Invalid array size x", assertThrows(SoapCoderRuntimeException.class, () -> ArrayTypeParser.parseArrayPoint("[1,x]")).getMessage());
    }
}
