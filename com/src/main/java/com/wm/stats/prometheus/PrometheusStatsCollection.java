/*
 * Groups the metric samples of one product under its name. The list is stored as given and
 * getStats returns that same list object, so any change made through either reference is seen by
 * both.
 */
package com.wm.stats.prometheus;

import java.util.List;

/**
 * The metrics of one product.
 */
public class PrometheusStatsCollection {

    private final String productName;
    private final List<PrometheusStats> stats;

    public PrometheusStatsCollection(String productName, List<PrometheusStats> stats) {
        this.productName = productName;
        this.stats = stats;
    }

    public String getProductName() {
        return productName;
    }

    public List<PrometheusStats> getStats() {
        return stats;
    }
}
