/*
 * Copies the properties into a Properties whose entrySet is sorted by key text, so store writes
 * the same entries in key order.
 */
package com.wm.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Writes properties in the Properties.store format, keys sorted.
 */
public class SortedPropertiesWriter {

    private final Properties properties;

    public SortedPropertiesWriter(Properties properties) {
        this.properties = properties;
    }

    public void store(OutputStream out, String comments) throws IOException {
        Properties sorted = new Properties() {
            @Override
            public Set<Map.Entry<Object, Object>> entrySet() {
                // Keys compare by their toString text, so two keys with the same text count as one
                // entry and only one of them stays in the set.
                Set<Map.Entry<Object, Object>> entries = new TreeSet<>((a, b) -> a.getKey().toString().compareTo(b.getKey().toString()));
                entries.addAll(super.entrySet());
                return Collections.unmodifiableSet(entries);
            }
        };
        sorted.putAll(properties);
        sorted.store(out, comments);
    }
}
