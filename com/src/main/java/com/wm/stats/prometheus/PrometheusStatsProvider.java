/*
 * Abstract base for metric sources keyed by product name. Its register and unregister methods
 * delegate to the shared manager and report success as a non-null return; getHostForLabel supplies
 * the host label value.
 */
package com.wm.stats.prometheus;

import java.net.InetAddress;
import java.util.List;

public abstract class PrometheusStatsProvider {

	public static final String HOST_LABEL = "host";

	public abstract String getProductName();

	public abstract List<PrometheusStats> getPrometheusStats();

	public boolean registerProvider() {
		return PrometheusStatsManager.getInstance().registerProvider(this) != null;
	}

	public boolean unregisterProvider() {
		// The manager returns null for the "IS" product, giving false here; other failures throw
		// instead.
		return PrometheusStatsManager.getInstance().unregisterProvider(this) != null;
	}

	public String getPackageName() {
		return this.getProductName();
	}

	public static String getHostForLabel() {
		String host;
		try {
			InetAddress add = InetAddress.getLocalHost();
			host = add.getHostName();
		} catch (Throwable e) {
			// Any failure to resolve the local host name falls back to this literal.
			host = "localhost";
		}

		return host;
	}

}
