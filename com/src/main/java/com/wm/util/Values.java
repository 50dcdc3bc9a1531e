package com.wm.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * An ordered record of key to value entries.
 */
public class Values implements IData {

    /**
     * These are parallel lists: the value at index i belongs to the key at index i. Every change
     * must add, remove or set at the same index in both.
     */
    private final ArrayList<String> keys = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public Values() {
    }

    /**
     * @param rows {key, value} pairs, in order
     */
    public Values(Object[][] rows) {
        for (Object[] row : rows) {
            // Each row needs a String at index 0 and a value at index 1. A repeated key keeps its
            // first position and takes the later value.
            put((String) row[0], row[1]);
        }
    }

    /**
     * @return the record itself, as a live view
     */
    public static Values use(IData data) {
        // Any other IData implementation fails here with ClassCastException.
        return (Values) data;
    }

    public IData getIData() {
        return this;
    }

    public Object get(String key) {
        // Lookup is a linear scan using equals, so a null key can be stored and found.
        int i = keys.indexOf(key);
        return i < 0 ? null : values.get(i);
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    /**
     * @return the nested record under key, or null when there is none
     */
    public Values getValues(String key) {
        Object value = get(key);
        return value instanceof Values ? (Values) value : null;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * @return the value as a string, or null when it is absent or empty
     */
    public String getNonEmptyString(String key) {
        String value = getString(key);
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * @return an Integer or numeric String value, or 0
     */
    public int getInt(String key) {
        Object value = get(key);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        try {
            // Values are trimmed first: " 42 " gives 42, while "4.2", "abc" or a number beyond int
            // range gives 0.
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the keys, in order
     */
    public String[] getValueKeys() {
        return keys.toArray(new String[0]);
    }

    /**
     * Puts every entry of other.
     */
    public void copyFrom(Values other) {
        for (int i = 0; i < other.keys.size(); i++) {
            // Keys already present keep their position and take the other record's value.
            put(other.keys.get(i), other.values.get(i));
        }
    }

    /**
     * @return the removed value, or null
     */
    public Object remove(String key) {
        int i = keys.indexOf(key);
        if (i < 0) {
            return null;
        }
        keys.remove(i);
        return values.remove(i);
    }

    /**
     * @return the String[] under key, or null
     */
    public String[] getStringArray(String key) {
        Object value = get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    /**
     * Replaces the value of an existing key, or appends a new entry.
     */
    public void put(String key, Object value) {
        int i = keys.indexOf(key);
        if (i < 0) {
            keys.add(key);
            values.add(value);
        } else {
            values.set(i, value);
        }
    }

    /**
     * @return the keys in order, as they were when called
     */
    public Enumeration keys() {
        // A copy is enumerated, so later puts and removes do not affect it.
        return Collections.enumeration(new ArrayList<>(keys));
    }

    @Override
    public IDataCursor getCursor() {
        // The cursor starts before the first entry and works on the live lists. Removals made
        // through the record shift what its index points at.
        return new IDataCursor() {
            private int index = -1;

            @Override
            public boolean first() {
                if (keys.isEmpty()) {
                    return false;
                }
                index = 0;
                return true;
            }

            @Override
            public boolean first(String key) {
                int i = keys.indexOf(key);
                if (i < 0) {
                    return false;
                }
                index = i;
                return true;
            }

            @Override
            public boolean next() {
                // From the start position next() moves to the first entry, so a fresh cursor can
                // be walked with next() alone.
                if (index + 1 >= keys.size()) {
                    return false;
                }
                index++;
                return true;
            }

            @Override
            public String getKey() {
                // Before the cursor is positioned, index is -1 and this throws
                // IndexOutOfBoundsException.
                return keys.get(index);
            }

            @Override
            public Object getValue() {
                return values.get(index);
            }

            @Override
            public void setValue(Object value) {
                values.set(index, value);
            }

            @Override
            public void insertAfter(String key, Object value) {
                // The key is not checked against existing ones, so this can add a duplicate, and
                // get() then finds the earlier one. From the start position it inserts at the
                // front.
                index++;
                keys.add(index, key);
                values.add(index, value);
            }

            @Override
            public void destroy() {
                index = -1;
            }
        };
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keys.size(); i++) {
            Object value = values.get(i);
            sb.append(i == 0 ? "" : ", ").append(keys.get(i)).append('=')
              .append(value instanceof Object[] ? java.util.Arrays.deepToString((Object[]) value) : value);
        }
        return sb.append('}').toString();
    }
}
