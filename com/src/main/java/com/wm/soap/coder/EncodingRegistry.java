package com.wm.soap.coder;

import com.wm.util.QName;

import java.util.HashMap;
import java.util.Map;

/**
 * The schema type of each Java class.
 */
public class EncodingRegistry {

    /**
     * A class registered again keeps only its latest schema type; the HashMap also accepts null
     * keys and values.
     */
    private final Map<Class<?>, QName> types = new HashMap<>();

    public void register(Class<?> clazz, QName schemaType) {
        types.put(clazz, schemaType);
    }

    /**
     * @return the class's schema type, or null when unknown
     */
    public QName getSchemaType(Class<?> clazz) {
        return types.get(clazz);
    }
}
