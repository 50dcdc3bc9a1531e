package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.lang.ns.WmPathItem;
import com.wm.util.Values;

/**
 * Makes the processor of a path.
 */
public class MapPathProcessorFactory {

    private MapPathProcessorFactory() {
    }

    /**
     * @return a processor that walks the path's document segments from the pipeline, making a
     *         document where a name is absent or holds something else, and gives the innermost one
     */
    public static MapPathProcessorIf create(MapWmPathInfo info) {
        return (pipeline, sizes, source) -> {
            WmPathItem[] items = info.getPathItems();
            IData container = pipeline;
            // The last item names the value itself, so it is skipped; a one-item path yields the
            // pipeline.
            for (int i = 0; i < items.length - 1; i++) {
                Object node = IDataWmPathProcessor.getNode(container, new WmPathItem[] { items[i] });
                if (!(node instanceof IData)) {
                    // An existing non-document value is replaced. sizes and source are not used.
                    node = new Values();
                    IDataWmPathProcessor.put(container, node, items[i], pipeline);
                }
                container = (IData) node;
            }
            return new MapFlatData(new IData[] { container });
        };
    }
}
