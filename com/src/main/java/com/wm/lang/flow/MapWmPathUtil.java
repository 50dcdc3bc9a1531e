package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.WmPathItem;

/**
 * Puts mapped values into documents.
 */
public class MapWmPathUtil {

    private MapWmPathUtil() {
    }

    /**
     * Puts the value under dp's name; without overwrite an existing non-null value is kept.
     */
    public static void setData(IData target, Object value, int valueDim, WmPathItem dp, boolean overwrite, MapError err, IData source)
            throws Exception {
        // Without overwrite, a key that is present with a null value counts as unset and is
        // replaced.
        if (!overwrite) {
            IDataCursor cursor = target.getCursor();
            // Only the first entry with that name is checked.
            boolean kept = cursor.first(dp.getName()) && cursor.getValue() != null;
            cursor.destroy();
            if (kept) {
                return;
            }
        }
        IDataWmPathProcessor.put(target, value, dp, target);
    }

    /**
     * The same for each targets[i] and values[i].
     */
    public static void setData(IData[] targets, WmPathItem dp, Object[] values, boolean overwrite, MapError err, IData source)
            throws Exception {
        // values must have at least targets.length entries, or ArrayIndexOutOfBoundsException is
        // thrown. Each value is put as dimension 0.
        for (int i = 0; i < targets.length; i++) {
            setData(targets[i], values[i], 0, dp, overwrite, err, source);
        }
    }
}
