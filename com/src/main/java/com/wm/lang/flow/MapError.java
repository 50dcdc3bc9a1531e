package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Collects the errors of a mapping; this one keeps none.
 */
public class MapError {

    public static MapError create(IData pipeline) {
        // The pipeline is not read, and every call returns a new collector.
        return new MapError();
    }
}
