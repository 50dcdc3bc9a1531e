package com.wm.data;

import com.wm.util.Values;

/**
 * Creates {@link IData} documents.
 */
public class IDataFactory {

    private IDataFactory() {
    }

    public static IData create() {
        return new Values();
    }

    /**
     * @param rows {key, value} pairs, in order
     */
    public static IData create(Object[][] rows) {
        // Each row is a {key, value} pair and becomes one entry, in row order.
        return new Values(rows);
    }
}
