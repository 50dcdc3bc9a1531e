/*
 * Tests the PrometheusStatsManager singleton, a registry of PrometheusStatsProvider objects keyed
 * by product name. Metrics can be collected from it for one product, for a list of products or for
 * all of them. Each test registers Provider instances, each of which reports one fixed counter
 * named after its product. Because the singleton outlives every test, the after-each hook removes
 * the tests' product names from the manager's key set. Failures surface as RuntimeException, and
 * the tests compare the messages exactly.
 */
package com.wm.stats.prometheus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PrometheusStatsManagerTest {

    /**
     * A minimal provider: the product and package names come from the constructor, and
     * getPrometheusStats returns one counter named after the lowercased product with value 42; the
     * one-argument constructor reuses the product name as the package name.
     */
    static class Provider extends PrometheusStatsProvider {
        final String name;
        final String packageName;

        Provider(String name) {
            this(name, name);
        }

        Provider(String name, String packageName) {
            this.name = name;
            this.packageName = packageName;
        }

        @Override
        public String getProductName() {
            return name;
        }

        @Override
        public String getPackageName() {
            return packageName;
        }

        @Override
        public List<PrometheusStats> getPrometheusStats() {
            return List.of(new PrometheusStats(name.toLowerCase() + "_requests_total", "counter", "Requests served", 42));
        }
    }

    /**
     * Shared by all tests, so a provider left registered would make a later registration of the
     * same product fail as a duplicate.
     */
    static final PrometheusStatsManager MANAGER = PrometheusStatsManager.getInstance();

    @AfterEach
    void unregister() {
        // Removing names through the key set also takes out the protected provider, which
        // unregisterProvider leaves in place.
        for (String name : new String[] { "Demo", "Other", "Empty", PrometheusStatsManager.PRODUCT_NAME_IS_PROVIDER }) {
            MANAGER.getProviderKeySet().remove(name);
        }
    }

    /**
     * Runs the call, expects a RuntimeException and returns its message for exact comparison.
     */
    static String message(Runnable call) {
        return assertThrows(RuntimeException.class, call::run).getMessage();
    }

    @Test
    void registersAndLabelsTheHost() {
        assertTrue(new Provider("Demo").registerProvider());
        // Each metric is labelled with the host from getHostForLabel and its value is printed as a
        // double, 42 as 42.0; the second identical fetch checks that a repeated call still gives
        // the same single line, with the label not added twice.
        String line = "demo_requests_total{host=\"" + PrometheusStatsProvider.getHostForLabel() + "\"} 42.0";
        assertEquals(List.of(line), MANAGER.getPrometheusMetrics("Demo").stream().map(Object::toString).collect(Collectors.toList()));
        assertEquals(List.of(line), MANAGER.getPrometheusMetrics("Demo").stream().map(Object::toString).collect(Collectors.toList()));
    }

    @Test
    void refusesDuplicateEmptyAndNullProviders() {
        new Provider("Demo").registerProvider();
        // A second provider for the same product is refused rather than replacing the first; an
        // empty product name and a null provider each have their own message.
        assertEquals("Unable to register prometheus metrics provider. Provider of product {Demo} already registered.",
                message(() -> new Provider("Demo").registerProvider()));
        assertEquals("Unable to register prometheus metrics provider. Field {productName} is empty or null.",
                message(() -> new Provider("").registerProvider()));
        assertEquals("Unable to register prometheus metrics provider {null}.", message(() -> MANAGER.registerProvider(null)));
    }

    @Test
    void unregistersByProviderAndByName() {
        Provider demo = new Provider("Demo");
        demo.registerProvider();
        // Unregistering by the provider object returns true, after which lookups for the product
        // throw; unregistering again, by object or by name, throws the does-not-exist message.
        assertTrue(demo.unregisterProvider());
        assertEquals("Unable to find prometheus metrics provider from product: {Demo}.", message(() -> MANAGER.getPrometheusMetrics("Demo")));
        String missing = "Unable to unregister prometheus metrics provider. Provider of product {Demo} does not exist.";
        assertEquals(missing, message(demo::unregisterProvider));
        assertEquals(missing, message(() -> MANAGER.unregisterProvider("Demo")));
        assertEquals("Unable to unregister prometheus metrics provider {null}.", message(() -> MANAGER.unregisterProvider((PrometheusStatsProvider) null)));
        demo.registerProvider();
        // Unregistering by name returns the provider that was removed.
        assertSame(demo, MANAGER.unregisterProvider("Demo"));
    }

    @Test
    void keepsTheProtectedProvider() {
        // The provider under PRODUCT_NAME_IS_PROVIDER can be registered but not removed: by object
        // the call returns false, by name it returns null, and the provider stays registered.
        String name = PrometheusStatsManager.PRODUCT_NAME_IS_PROVIDER;
        Provider protectedOne = new Provider(name);
        assertTrue(protectedOne.registerProvider());
        assertFalse(protectedOne.unregisterProvider());
        assertNotNull(MANAGER.getProvider(name));
        assertNull(MANAGER.unregisterProvider(name));
    }

    @Test
    void collectsMetricsOfSeveralProducts() {
        new Provider("Demo").registerProvider();
        new Provider("Other").registerProvider();
        // With no argument, every registered provider's metrics are gathered; containsAll keeps
        // the check independent of whatever else is registered.
        List<String> all = MANAGER.getPrometheusMetrics().stream().map(PrometheusStats::getName).collect(Collectors.toList());
        assertTrue(all.containsAll(List.of("demo_requests_total", "other_requests_total")), all.toString());
        assertEquals(List.of("other_requests_total"),
                MANAGER.getPrometheusMetrics(new String[] { "Other" }).stream().map(PrometheusStats::getName).collect(Collectors.toList()));
        // Collections come back in the order of the names asked for, one per product, each holding
        // that product's stats; an unknown name throws.
        List<PrometheusStatsCollection> collections = MANAGER.getPrometheusMetricsAsCollection(new String[] { "Demo", "Other" });
        assertEquals(List.of("Demo", "Other"), collections.stream().map(PrometheusStatsCollection::getProductName).collect(Collectors.toList()));
        assertEquals("other_requests_total", collections.get(1).getStats().get(0).getName());
        assertThrows(RuntimeException.class, () -> MANAGER.getPrometheusMetricsAsCollection(new String[] { "Nobody" }));

        // A provider with an empty package name is accepted at registration, but fetching its
        // metrics throws; the message has a space before the product name.
        new Provider("Empty", "").registerProvider();
        assertEquals("Prometheus metrics provider for product { Empty} exists but a packagename for it has not been set.",
                message(() -> MANAGER.getPrometheusMetrics("Empty")));
    }
}
