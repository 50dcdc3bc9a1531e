package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.WmPathItem;

/**
 * Reads and writes values at paths of documents.
 */
public class IDataWmPathProcessor {

    private IDataWmPathProcessor() {
    }

    /**
     * @return the value at the path, or null when a step is missing or not a document
     */
    public static Object getNode(IData data, WmPathItem[] path) {
        // An empty path returns data itself.
        Object node = data;
        for (WmPathItem item : path) {
            if (!(node instanceof IData)) {
                return null;
            }
            IDataCursor cursor = ((IData) node).getCursor();
            // Only the first entry of each name is followed; the item's position is not used here.
            node = cursor.first(item.getName()) ? cursor.getValue() : null;
            cursor.destroy();
        }
        return node;
    }

    /**
     * Replaces the entry at the item's position when it has the item's name, else the first
     * entry of that name; appends one when there is none.
     */
    public static void put(IData parent, Object value, WmPathItem item, IData pipeline) {
        IDataCursor cursor = parent.getCursor();
        for (int index = 0; cursor.next(); index++) {
            // Position counts every entry from 0. If that entry has another key, the first entry
            // of the name is used instead.
            if (index == item.getPosition() && item.getName().equals(cursor.getKey())) {
                cursor.setValue(value);
                cursor.destroy();
                return;
            }
        }
        cursor.destroy();
        cursor = parent.getCursor();
        if (cursor.first(item.getName())) {
            cursor.setValue(value);
        } else {
            // Moving to the end makes the new entry the last one. On an empty document,
            // insertAfter places it at the start.
            while (cursor.next()) {
                // to the last entry
            }
            cursor.insertAfter(item.getName(), value);
        }
        cursor.destroy();
    }
}
