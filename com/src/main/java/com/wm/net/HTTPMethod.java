/*
 * Lists the request methods GET and POST; getName returns the wire name that each constant
 * carries.
 */
package com.wm.net;

/**
 * HTTP request methods.
 */
public enum HTTPMethod {
    GET("GET"),
    POST("POST");

    private final String name;

    HTTPMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
