package com.zallador.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.math.BigDecimal;

/**
 * Map-like access to the entries of an {@link IData}.
 */
public class IDataMap {

    private final IData data;

    public IDataMap() {
        this(new Values());
    }

    /**
     * @param data the document, or null for an empty one
     */
    public IDataMap(IData data) {
        // A null document becomes an empty Values, so no method below has to check data for null.
        this.data = data == null ? new Values() : data;
    }

    public IData getIData() {
        return data;
    }

    /**
     * Replaces the value of an existing key, or appends a new entry.
     */
    public void put(String key, Object value) {
        IDataCursor cursor = data.getCursor();
        // This is a linear scan that stops at the first entry named key. Later entries with the
        // same name are left as they are.
        while (cursor.next()) {
            // The key must not be null, because key.equals would throw a NullPointerException.
            if (key.equals(cursor.getKey())) {
                cursor.setValue(value);
                cursor.destroy();
                return;
            }
        }
        // This line runs only when no entry is named key.
        cursor.insertAfter(key, value);
        cursor.destroy();
    }

    /**
     * @return the value of the first entry named key, or null
     */
    public Object get(String key) {
        IDataCursor cursor = data.getCursor();
        try {
            return IDataUtil.get(cursor, key);
        } finally {
            cursor.destroy();
        }
    }

    public String getAsString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * @return the value as a string, or null when it is absent or empty
     */
    public String getAsNonEmptyString(String key) {
        String value = getAsString(key);
        // An empty string counts as absent, the same as a missing key.
        return value == null || value.isEmpty() ? null : value;
    }

    /**
     * @return the stored IData, or null
     */
    public IData getAsIData(String key) {
        Object value = get(key);
        return value instanceof IData ? (IData) value : null;
    }

    /**
     * @return the stored String[], or null
     */
    public String[] getAsStringArray(String key) {
        Object value = get(key);
        return value instanceof String[] ? (String[]) value : null;
    }

    public boolean containsKey(String key) {
        IDataCursor cursor = data.getCursor();
        boolean found = cursor.first(key);
        cursor.destroy();
        return found;
    }

    /**
     * @return the value of a BigDecimal, Number or String, or null when absent
     */
    public BigDecimal getAsBigDecimal(String key) {
        Object value = get(key);
        if (value == null || value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // A value such as Integer 5 becomes "5" and then 5. The string "1.50" keeps its scale of
        // 2. Text that is not a number throws NumberFormatException.
        return new BigDecimal(value.toString());
    }

    /**
     * @return the value of a Boolean or a parsed String; false when absent
     */
    public boolean getAsBoolean(String key) {
        Object value = get(key);
        // Only the text "true", in any case, parses to true. So "yes" or "1" gives false.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    /**
     * @return the stored IData[], or null
     */
    public IData[] getAsIDataArray(String key) {
        Object value = get(key);
        return value instanceof IData[] ? (IData[]) value : null;
    }
}
