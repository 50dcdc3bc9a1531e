package com.wm.util;

import java.util.Objects;

/**
 * A qualified XML name: namespace and local name.
 */
public class QName {

    private final String namespace;
    private final String ncName;

    private QName(String namespace, String ncName) {
        this.namespace = namespace;
        this.ncName = ncName;
    }

    public static QName create(String namespace, String localName) {
        return new QName(namespace, localName);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getNCName() {
        return ncName;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof QName && Objects.equals(namespace, ((QName) other).namespace) && Objects.equals(ncName, ((QName) other).ncName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, ncName);
    }
}
