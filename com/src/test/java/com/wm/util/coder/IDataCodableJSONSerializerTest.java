/*
 * Checks the serializer registered with Jackson for IDataCodable, which writes a codable as the
 * JSON object of the document it returns. It is tested at top level, inside a map and inside
 * another document, and a document that holds itself must make writing fail.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.wm.data.IData;
import com.wm.util.Values;

import java.util.HashSet;
import java.util.Map;

import org.junit.jupiter.api.Test;

class IDataCodableJSONSerializerTest {

    /**
     * IDataCodable has a single abstract method, so a lambda returning the given document is
     * enough.
     */
    static IDataCodable codable(IData data) {
        return () -> data;
    }

    @Test
    void writesCodablesAsTheirDocuments() throws Exception {
        ObjectMapper om = new ObjectMapper();
        SimpleModule module = new SimpleModule();
        module.addSerializer(IDataCodable.class, new IDataCodableJSONSerializer(new IDataJSONCoder(), new HashSet<>()));
        om.registerModule(module);

        IDataCodable order = codable(new Values(new Object[][] { { "id", "A-1" }, { "qty", 3 } }));
        // Keys come out in the order they were added to the Values.
        assertEquals("{\"id\":\"A-1\",\"qty\":3}", om.writeValueAsString(order));
        assertEquals("{\"order\":{\"id\":\"A-1\",\"qty\":3}}", om.writeValueAsString(Map.of("order", order)));
        IDataCodable mixed = codable(new Values(new Object[][] { { "label", "b" }, { "order", order }, { "tags", new String[] { "x", "y" } },
                { "none", null }, { "ok", true } }));
        // A string array becomes a JSON array, a null value stays as a null member, and the nested
        // codable is written through the same serializer.
        assertEquals("{\"label\":\"b\",\"order\":{\"id\":\"A-1\",\"qty\":3},\"tags\":[\"x\",\"y\"],\"none\":null,\"ok\":true}",
                om.writeValueAsString(mixed));

        Values loop = new Values();
        IDataCodable self = codable(loop);
        loop.put("me", self);
        // loop holds a codable that returns loop itself, so the nesting never ends; the test
        // expects a JsonProcessingException.
        assertThrows(JsonProcessingException.class, () -> om.writeValueAsString(self));
    }
}
