package com.wm.lang.flow;

import com.wm.data.IData;

/**
 * Finds or makes the documents that hold a path's data.
 */
public interface MapPathProcessorIf {

    /**
     * sizes may be null, since the processor from MapPathProcessorFactory ignores it.
     */
    MapFlatData createPathContainer(IData pipeline, int[] sizes, IData source) throws Exception;
}
