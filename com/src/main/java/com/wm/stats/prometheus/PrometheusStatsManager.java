package com.wm.stats.prometheus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registry of stats providers keyed by product name, with at most one provider per name. The IS
 * entry cannot be removed once registered. No method synchronizes, so callers must serialize
 * access.
 */
public class PrometheusStatsManager {

	private static PrometheusStatsManager instance;
	private final Map<String, PrometheusStatsProvider> providerMap;
	public static final String PRODUCT_NAME_IS_PROVIDER = "IS";

	private PrometheusStatsManager() {
		this.providerMap = new HashMap<>();
	}

	private static void init() {
		instance = new PrometheusStatsManager();
	}

	/**
	 * Lazy creation with no synchronization, so two threads racing here can each build a manager,
	 * and providers registered on the losing one are lost.
	 */
	public static PrometheusStatsManager getInstance() {
		if (instance == null) {
			instance = new PrometheusStatsManager();
		}

		return instance;
	}

	/**
	 * Registers a provider such that the manager can grab data from it.
	 * 
	 * @param provider
	 */
	public PrometheusStatsProvider registerProvider(PrometheusStatsProvider provider) {

		// Provider is null. Throw exception and do NOT add it to the map.
		if (provider == null) {
			throw new RuntimeException(
				"Unable to register prometheus metrics provider {null}.");
		}
		String productName = provider.getProductName();

		// Product Name is empty or null. Throw it because we cant register it, we
		// dont know the name.
		if (productName == null || productName.isEmpty()) {
			throw new RuntimeException(
				"Unable to register prometheus metrics provider. Field {productName} is empty or null.");
		}

		// Check if there is a provider for such key. Dont allow insertion.
		PrometheusStatsProvider providerToAdd = this.providerMap.get(productName);
		if (providerToAdd != null) {
			throw new RuntimeException(
				"Unable to register prometheus metrics provider. Provider of product {" +
					productName + "} already registered.");
		}

		this.providerMap.put(provider.getProductName(), provider);

		return provider;
	}

	/**
	 * Unregisters an existing provider from our registry.
	 * 
	 * @param provider
	 * @throws RuntimeException if the provider does not exist in the registry
	 */
	public PrometheusStatsProvider unregisterProvider(PrometheusStatsProvider provider) {

		// Provider is null. Throw exception.
		if (provider == null) {
			throw new RuntimeException(
				"Unable to unregister prometheus metrics provider {null}.");
		}
		String productName = provider.getProductName();

		// Product Name is empty or null. Throw it because we cant unregister it, we
		// dont know the name.
		if (productName == null || productName.isEmpty()) {
			throw new RuntimeException(
				"Unable to unregister prometheus metrics provider. Field {productName} is empty or null.");
		}

		// Check if there is a provider for such key. Nothing to remove otherwise.
		PrometheusStatsProvider providerToDelete = this.providerMap.get(productName);
		if (providerToDelete == null) {
			throw new RuntimeException(
				"Unable to unregister prometheus metrics provider. Provider of product {" +
					productName + "} does not exist.");
		}
		// The IS entry is checked only after the existence check, so a missing IS provider still
		// throws, while a present one returns null and stays registered.
		if (productName.equals(PRODUCT_NAME_IS_PROVIDER)) {

			// We cannot delete the provider for the IS.
			// If the user is trying we just return null.
			return null;
		}

		this.providerMap.remove(productName);

		return provider;
	}

	/**
	 * Unregisters an existing provider from our registry.
	 * 
	 * @param productName
	 * @throws RuntimeException if the provider does not exist in the registry
	 */
	public PrometheusStatsProvider unregisterProvider(String productName) {

		PrometheusStatsProvider providerToDelete = this.providerMap.get(productName);
		if (providerToDelete == null) {
			throw new RuntimeException(
				"Unable to unregister prometheus metrics provider. Provider of product {" +
					productName + "} does not exist.");
		}
		// The existence check runs first, so a null productName gets the "does not exist"
		// exception from the HashMap lookup (null key) instead of a NullPointerException from
		// equals.
		if (productName.equals(PRODUCT_NAME_IS_PROVIDER)) {

			// We cannot delete the provider for the IS.
			// If the user is trying we just return null.
			return null;
		}
		this.providerMap.remove(productName);

		return providerToDelete;
	}

	/**
	 * Returns all the metrics for all providers.
	 */
	public List<PrometheusStats> getPrometheusMetrics() {
		List<PrometheusStats> listOfStats = new ArrayList<>();
		// Iterates the live key set. If registering or unregistering from inside a provider's
		// getPrometheusStats changes the map, the HashMap iterator fails with
		// ConcurrentModificationException.
		for (String key : this.providerMap.keySet()) {
			listOfStats.addAll(this.getPrometheusMetrics(key));
		}

		return listOfStats;
	}

	/**
	 * Returns all metric points for a given product that has been already
	 * registered.
	 * 
	 * @param productName
	 */
	public List<PrometheusStats> getPrometheusMetrics(String productName) {

		// Check if there exists a provider for such product.
		PrometheusStatsProvider provider = this.providerMap.get(productName);
		if (provider == null) {

			// Provider does not exist.
			throw new RuntimeException("Unable to find prometheus metrics provider from product: {" + productName + "}.");
		}

		// Check that the package name exists for the provider.
		String packageName = provider.getPackageName();
		// The package name is checked here, at collection time, not at registration, so a provider
		// with a blank package name registers fine and fails only when its stats are requested.
		if (packageName == null || packageName.isEmpty()) {
			throw new RuntimeException(
				"Prometheus metrics provider for product { " +
					productName + "} exists but a packagename for it has not been set.");
		}

		// Labels are added to the stat objects the provider returned, so calling this twice adds
		// the host label to the same objects twice unless addLabels replaces an existing label.
		List<PrometheusStats> stats = provider.getPrometheusStats();
		String host = PrometheusStatsProvider.getHostForLabel();
		for (PrometheusStats stat : stats) {
			stat.addLabels(PrometheusStatsProvider.HOST_LABEL, host);
		}

		// The caller gets a new list, so adding to or removing from it does not change the
		// provider's list, although the stat objects inside are shared.
		return new ArrayList<>(stats);
	}

	/**
	 * Returns all metric points for the given products that have been already
	 * registered.
	 * 
	 * @param productNames
	 */
	public List<PrometheusStats> getPrometheusMetrics(String[] productNames) {
		List<PrometheusStats> listOfStats = new ArrayList<>();
		for (String productName : productNames) {
			listOfStats.addAll(this.getPrometheusMetrics(productName));
		}
		return listOfStats;
	}

	/**
	 * Returns all metric groups for the given products that have been already
	 * registered.
	 * This operation will work similar the
	 * {@link #getPrometheusMetrics(String[])} with the difference that it
	 * groups the metrics by the product name to which they belong.
	 * 
	 * @param productNames
	 */
	public List<PrometheusStatsCollection> getPrometheusMetricsAsCollection(String[] productNames) {
		List<PrometheusStatsCollection> listOfStatsCollections = new ArrayList<>();
		// One collection per requested name, in array order. A name given twice gives two
		// collections, and any unknown name throws before a result is returned.
		for (String productName : productNames) {
			listOfStatsCollections.add(new PrometheusStatsCollection(productName, this.getPrometheusMetrics(productName)));
		}
		return listOfStatsCollections;
	}

	/**
	 * Returns all the providers that have been registered.
	 */
	public List<PrometheusStatsProvider> getAllProviders() {
		return new ArrayList<PrometheusStatsProvider>(this.providerMap.values());
	}

	/**
	 * Returns a set of all the keys.
	 */
	public Set<String> getProviderKeySet() {
		// This is the live view of the map, not a copy, so removing a key through it unregisters
		// that provider and bypasses the IS guard.
		return this.providerMap.keySet();
	}

	/**
	 * Get a provider given a key for the provider.
	 * 
	 * @param key
	 */
	public PrometheusStatsProvider getProvider(String key) {
		return this.providerMap.get(key);
	}

}
