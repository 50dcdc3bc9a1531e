package com.wm.lang.ns;

/**
 * A service and the package it belongs to.
 */
public class NSService {

    private final NSName name;
    private final NSPackage pkg;

    /**
     * Namespace.putNode reads name.toString(), so a service with a null name cannot be stored
     * there.
     */
    public NSService(NSName name, NSPackage pkg) {
        this.name = name;
        this.pkg = pkg;
    }

    public NSName getNSName() {
        return name;
    }

    public NSPackage getPackage() {
        return pkg;
    }
}
