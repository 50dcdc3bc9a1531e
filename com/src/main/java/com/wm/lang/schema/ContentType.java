package com.wm.lang.schema;

import com.wm.data.IData;

/**
 * A schema type, with its facets as a document.
 */
public abstract class ContentType {

    /**
     * All fields are final and are set once by the constructor.
     */
    private final String name;
    private final int type;
    private final IData idata;

    /**
     * @param type 1 for a simple type
     */
    protected ContentType(String name, int type, IData idata) {
        this.name = name;
        this.type = type;
        this.idata = idata;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public IData getIData() {
        // The stored document itself is returned, not a copy, so changes made by the caller show
        // up in this type.
        return idata;
    }
}
