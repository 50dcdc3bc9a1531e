package com.wm.data;

/**
 * Lookups in {@link IData} documents through a cursor.
 */
public class IDataUtil {

    private IDataUtil() {
    }

    /**
     * @return the value of the first entry named key, or null; the cursor is left on that entry
     */
    public static Object get(IDataCursor cursor, String key) {
        // The search starts after the cursor's current entry, so only a fresh cursor sees every
        // entry. A miss leaves the cursor on the last entry.
        while (cursor.next()) {
            if (key.equals(cursor.getKey())) {
                return cursor.getValue();
            }
        }
        return null;
    }

    /**
     * @return the value of the first entry named key as a String, or null
     */
    public static String getString(IDataCursor cursor, String key) {
        Object value = get(cursor, key);
        return value == null ? null : value.toString();
    }
}
