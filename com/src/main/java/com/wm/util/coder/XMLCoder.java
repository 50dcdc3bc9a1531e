/*
 * Converts Values records to and from an XML text form: decode parses with the JDK DOM parser and
 * walks the elements through readRecord and readEntry, while writeToFile builds the text in a
 * StringBuilder through writeEntries and writeRecord, which recurse for nested records. Reading
 * keeps only element children and skips unknown entry tags. Scalars are written as their toString
 * text, so numbers and other objects read back as Strings, not their original types.
 */
package com.wm.util.coder;

import com.wm.data.IData;
import com.wm.util.Values;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the Values XML form: a {@code <Values>} document of {@code <value name="..">} texts,
 * {@code <record name="..">} nested records, {@code <array name=".." type="value">} string arrays
 * ({@code type="record"}: IData[] of records) and {@code <null name=".."/>} entries.
 */
public class XMLCoder extends Coder {

    /**
     * @param useDefaults the callers' form; this reader reads every document the same way
     */
    public XMLCoder(boolean useDefaults) {
    }

    public XMLCoder() {
    }

    @Override
    public Values readFromFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return (Values) decode(in);
        } catch (IOException e) {
            // Wraps the failure with the file in the message and keeps the original as cause;
            // parse errors arrive here already wrapped by decode.
            throw new IOException("Cannot read " + file + ": " + e.getMessage(), e);
        }
    }

    public IData decode(InputStream in) throws IOException {
        try {
            // The root element is read as a record whatever its tag, so its named entries become
            // the top-level keys.
            return readRecord(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Writes the record in the form readFromFile reads; scalars are written as their text.
     */
    public void writeToFile(File file, Values values) throws IOException {
        // The header declares UTF-8 to match the charset that Files.writeString uses below.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Values version=\"2.0\">\n");
        writeEntries(xml, values, "  ");
        // The whole document is built in memory and written in one call, replacing any earlier
        // content of the file.
        Files.writeString(file.toPath(), xml.append("</Values>\n"), StandardCharsets.UTF_8);
    }

    private static void writeEntries(StringBuilder xml, Values values, String indent) {
        for (String key : values.getValueKeys()) {
            Object value = values.get(key);
            // Keys are escaped too, so a key containing a quote still gives a well-formed
            // attribute.
            String name = " name=\"" + escape(key) + "\"";
            if (value == null) {
                xml.append(indent).append("<null").append(name).append("/>\n");
            } else if (value instanceof Values) {
                writeRecord(xml, name, (Values) value, indent);
            } else if (value instanceof IData[]) {
                xml.append(indent).append("<array").append(name).append(" type=\"record\" depth=\"1\">\n");
                for (IData item : (IData[]) value) {
                    if (item == null) {
                        xml.append(indent).append("  <null/>\n");
                    } else {
                        // Each item goes through Values.use, which is a cast, so the items of an
                        // IData[] must be Values records.
                        writeRecord(xml, "", Values.use(item), indent + "  ");
                    }
                }
                xml.append(indent).append("</array>\n");
            } else if (value instanceof String[]) {
                // String arrays are written on a single line, with their items as unnamed value or
                // null elements.
                xml.append(indent).append("<array").append(name).append(" type=\"value\" depth=\"1\">");
                for (String item : (String[]) value) {
                    xml.append(item == null ? "<null/>" : "<value>" + escape(item) + "</value>");
                }
                xml.append("</array>\n");
            } else {
                xml.append(indent).append("<value").append(name).append(">").append(escape(value.toString())).append("</value>\n");
            }
        }
    }

    private static void writeRecord(StringBuilder xml, String name, Values values, String indent) {
        xml.append(indent).append("<record").append(name).append(" javaclass=\"com.wm.util.Values\">\n");
        writeEntries(xml, values, indent + "  ");
        xml.append(indent).append("</record>\n");
    }

    private static String escape(String text) {
        // The ampersand is replaced first so the entities added for the other characters are not
        // escaped a second time; apostrophes stay as they are because attributes use double
        // quotes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Values readRecord(Element record) {
        Values values = new Values();
        for (Element child : children(record)) {
            // Only the four entry tags are kept; a repeated name replaces the earlier value in
            // place through put, so the last one wins.
            switch (child.getTagName()) {
                case "value":
                case "record":
                case "null":
                case "array":
                    values.put(child.getAttribute("name"), readEntry(child));
                    break;
                default:
                    // other kinds of entry are not read
                    break;
            }
        }
        return values;
    }

    private Object readEntry(Element entry) {
        switch (entry.getTagName()) {
            case "value":
                // getTextContent joins all descendant text, so a value element holding markup
                // still reads as plain text.
                return entry.getTextContent();
            case "record":
                return readRecord(entry);
            case "array":
                // Any type other than record, a missing one included, reads as a String array.
                if ("record".equals(entry.getAttribute("type"))) {
                    List<IData> records = new ArrayList<>();
                    for (Element item : children(entry)) {
                        // Items are read as records by position whatever their tag, except null
                        // elements, which become null slots.
                        records.add("null".equals(item.getTagName()) ? null : readRecord(item));
                    }
                    return records.toArray(new IData[0]);
                }
                List<String> items = new ArrayList<>();
                for (Element item : children(entry)) {
                    // A null element gives a null slot; any other child tag gives its text.
                    items.add("null".equals(item.getTagName()) ? null : item.getTextContent());
                }
                return items.toArray(new String[0]);
            default:
                // Reached only for unknown tags, which readRecord never passes here.
                return null;
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        // Only element children count, so whitespace text and comments between entries are
        // skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
