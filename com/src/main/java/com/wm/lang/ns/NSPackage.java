/*
 * Holds a package's name, set at construction and returned by getName.
 */
package com.wm.lang.ns;

/**
 * A package of services.
 */
public class NSPackage {

    private final String name;

    public NSPackage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
