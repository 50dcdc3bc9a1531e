package com.wm.lang.flow;

/**
 * Data gathered for a mapping step.
 */
public class MapFlatData {

    private final Object data;

    /**
     * The processors from MapPathProcessorFactory store an IData[] holding one container here.
     */
    public MapFlatData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
