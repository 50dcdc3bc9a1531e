package com.zallador.is.wpm.api;

import com.zallador.is.wpm.CoreManager;

/**
 * Publicly accessible API facade
 */
public class API {

    /**
     * Holds only static access, so no instances are made.
     */
    private API() {}

    /**
     * Return the singleton interface to access core wpm library operations
     * 
     * @return reference to ICoreAPI
     */
    public static ICoreAPI get() {
        // Every call returns whatever CoreManager.instance() yields, typed as ICoreAPI.
        return CoreManager.instance();
    }

}
