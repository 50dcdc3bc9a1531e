package com.wm.lang.flow;

import com.wm.lang.ns.WmPathItem;

/**
 * A path into a pipeline: segments separated by "/", each "name" or "name;type;dim" (type 1
 * String, 2 document, 3 object; dim 0-2; defaults 1 and 0). Only the last segment's type and
 * dimension count; the segments before it are single documents.
 */
public class MapWmPathInfo {

    /** The path as given. */
    String path;

    private final WmPathItem[] items;
    private final int dataType;
    private final int dataDim;
    private boolean bestEffort;

    private MapWmPathInfo(String path, WmPathItem[] items, int dataType, int dataDim) {
        this.path = path;
        this.items = items;
        this.dataType = dataType;
        this.dataDim = dataDim;
    }

    public static MapWmPathInfo create(String path) {
        // A leading slash is dropped, so "/a/b" and "a/b" give the same segments. Trailing empty
        // segments vanish through split, and "" gives one segment named "".
        String[] segments = (path.startsWith("/") ? path.substring(1) : path).split("/");
        WmPathItem[] items = new WmPathItem[segments.length];
        int type = 1;
        int dim = 0;
        for (int i = 0; i < segments.length; i++) {
            String[] parts = segments[i].split(";");
            boolean last = i == segments.length - 1;
            // Segments before the last are always type 2 and dimension 0, whatever they state. A
            // non-numeric type or dimension throws NumberFormatException.
            type = last && parts.length > 1 ? Integer.parseInt(parts[1]) : last ? 1 : 2;
            dim = last && parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
            items[i] = new WmPathItem(parts[0], null, -1, -1, -1, type, dim);
        }
        // After the loop, type and dim hold the last segment's values, e.g. "a/b;2;1" gives type 2
        // and dimension 1.
        return new MapWmPathInfo(path, items, type, dim);
    }

    public String getDataName() {
        return getDataProcessor().getName();
    }

    public int getDataType() {
        return dataType;
    }

    public int getDataDimension() {
        return dataDim;
    }

    /**
     * @return 1 for a top-level path, 0 for a path into documents
     */
    public int getPathCharacter() {
        // For example, "a" gives 1 and "a/b" gives 0.
        return items.length == 1 ? 1 : 0;
    }

    /**
     * @return the number of document levels that hold the data
     */
    public int getPathDepth() {
        // For example, "a/b/c" gives 2.
        return items.length - 1;
    }

    public WmPathItem[] getPathItems() {
        return items;
    }

    public WmPathItem getDataProcessor() {
        // The last item is the data; the earlier items are the documents that hold it.
        return items[items.length - 1];
    }

    public Object convertData(Object data) {
        return data;
    }

    public void setBestEffort(boolean bestEffort) {
        this.bestEffort = bestEffort;
    }
}
