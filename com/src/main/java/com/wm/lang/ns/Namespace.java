package com.wm.lang.ns;

import java.util.HashMap;
import java.util.Map;

/**
 * The services known by name.
 */
public class Namespace {

    private final Map<String, NSService> nodes = new HashMap<>();

    public void putNode(NSService service) {
        // A second service with the same name text replaces the first.
        nodes.put(service.getNSName().toString(), service);
    }

    /**
     * @return the service of that name, or null
     */
    public NSService getNode(NSName name) {
        // The lookup uses the full text, so "a:b" and "b" are different keys.
        return nodes.get(name.toString());
    }
}
