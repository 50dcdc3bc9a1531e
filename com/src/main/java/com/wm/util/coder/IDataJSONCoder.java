package com.wm.util.coder;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes an {@link IData} as a JSON object and reads one back: nested objects are IData, arrays
 * of objects IData[], other arrays Object[], and scalars String, Number, Boolean or null.
 */
public class IDataJSONCoder {

    /**
     * The encodings of JSON text; toString() gives the Java charset name.
     */
    public enum JSON_ENCODING {
        UTF_8("UTF-8"), UTF_16("UTF-16"), UTF_16BE("UTF-16BE"), UTF_16LE("UTF-16LE"), UTF_32("UTF-32");

        private final String charset;

        JSON_ENCODING(String charset) {
            this.charset = charset;
        }

        @Override
        public String toString() {
            return charset;
        }

        /**
         * @return the encoding of the charset name, ignoring case, or null
         */
        public static JSON_ENCODING fromString(String name) {
            for (JSON_ENCODING encoding : values()) {
                // equalsIgnoreCase(null) is false, so a null name gives null. "utf-8" gives UTF_8.
                if (encoding.charset.equalsIgnoreCase(name)) {
                    return encoding;
                }
            }
            return null;
        }
    }

    private final ObjectMapper mapper = new ObjectMapper();

    public void encode(OutputStream out, IData data) throws IOException {
        // Under Jackson's default settings, closing the generator here also closes out.
        try (JsonGenerator gen = mapper.getFactory().createGenerator(out)) {
            encodeIData(data, gen, null);
        }
    }

    public IData decode(InputStream in) throws IOException {
        // A top-level JSON value that is not an object fails this cast with ClassCastException.
        return (IData) toIData(mapper.readValue(in, Object.class));
    }

    /**
     * Writes the document as one JSON object; values other than documents and arrays go through
     * the generator's own serializers.
     *
     * @param visited the documents being written; meeting one again is a cycle
     */
    public void encodeIData(IData data, JsonGenerator gen, Set<Object> visited) throws IOException {
        // The set compares by identity, so two equal but separate documents are not taken for a
        // cycle.
        Set<Object> seen = visited == null ? Collections.newSetFromMap(new IdentityHashMap<>()) : visited;
        if (seen.stream().anyMatch(item -> item == data)) {
            throw new IOException("The document contains itself");
        }
        seen.add(data);
        try {
            gen.writeStartObject();
            IDataCursor cursor = data.getCursor();
            while (cursor.next()) {
                gen.writeFieldName(cursor.getKey());
                writeValue(cursor.getValue(), gen, seen);
            }
            cursor.destroy();
            gen.writeEndObject();
        } finally {
            // The document leaves the set once written, so the same document may appear twice side
            // by side. Only a document nested inside itself counts as a cycle.
            seen.removeIf(item -> item == data);
        }
    }

    private void writeValue(Object value, JsonGenerator gen, Set<Object> visited) throws IOException {
        if (value instanceof IData) {
            encodeIData((IData) value, gen, visited);
        } else if (value instanceof Object[]) {
            gen.writeStartArray();
            for (Object item : (Object[]) value) {
                writeValue(item, gen, visited);
            }
            gen.writeEndArray();
        } else {
            gen.writeObject(value);
        }
    }

    private static Object toIData(Object json) {
        if (json instanceof Map) {
            Values values = new Values();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) json).entrySet()) {
                values.put((String) entry.getKey(), toIData(entry.getValue()));
            }
            return values;
        }
        // List here is java.util.List, the type Jackson uses for JSON arrays, not
        // com.wm.util.List.
        if (json instanceof List) {
            List<Object> items = new ArrayList<>();
            boolean records = true;
            for (Object item : (List<?>) json) {
                items.add(toIData(item));
                records &= item instanceof Map;
            }
            // An empty array also becomes IData[0], since no item breaks the all-objects check. A
            // mix of objects and scalars gives Object[].
            return records ? items.toArray(new IData[0]) : items.toArray();
        }
        return json;
    }
}
