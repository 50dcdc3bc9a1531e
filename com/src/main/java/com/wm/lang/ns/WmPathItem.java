package com.wm.lang.ns;

/**
 * One step of a path into a document: a name, its position among the entries, type and
 * dimension.
 */
public class WmPathItem {

    private final String name;
    private final int position;
    private final int type;
    private final int dim;
    /**
     * pathType stays 0 until setPathType is called.
     */
    private int pathType;

    /**
     * @param type 1 String, 2 document, 3 object
     * @param dim 0 a value, 1 an array, 2 a table
     */
    public WmPathItem(String name, String unused, int position, int index, int index2, int type, int dim) {
        this.name = name;
        this.position = position;
        this.type = type;
        this.dim = dim;
    }

    public void setPathType(int pathType) {
        this.pathType = pathType;
    }

    public String getName() {
        return name;
    }

    public int getPosition() {
        return position;
    }
}
