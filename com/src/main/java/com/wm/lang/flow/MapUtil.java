/*
 * Deep-copies mapping data so that the copy can be changed without touching the source.
 */
package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.Values;

/**
 * Helpers of the mapping steps.
 */
public class MapUtil {

    private MapUtil() {
    }

    /**
     * @return a deep copy of String[], String[][], IData and IData[] data; anything else as is
     */
    public static Object cloneData(Object data) {
        if (data instanceof String[]) {
            // Strings are immutable, so a shallow array copy is already a full copy.
            return ((String[]) data).clone();
        }
        if (data instanceof String[][]) {
            String[][] table = ((String[][]) data).clone();
            for (int i = 0; i < table.length; i++) {
                // Null rows stay null; for example {{"a"}, null} gives a new outer array, a new
                // first row and a null second row.
                table[i] = table[i] == null ? null : table[i].clone();
            }
            return table;
        }
        if (data instanceof IData) {
            Values copy = new Values();
            IDataCursor cursor = ((IData) data).getCursor();
            while (cursor.next()) {
                // Nested values go through cloneData again, so documents inside documents are
                // copied too.
                copy.put(cursor.getKey(), cloneData(cursor.getValue()));
            }
            cursor.destroy();
            return copy;
        }
        if (data instanceof IData[]) {
            IData[] docs = ((IData[]) data).clone();
            for (int i = 0; i < docs.length; i++) {
                // A null element stays null, since cloneData returns null unchanged.
                docs[i] = (IData) cloneData(docs[i]);
            }
            return docs;
        }
        // Other objects, such as an Object[] or an Integer, are shared with the source.
        return data;
    }
}
