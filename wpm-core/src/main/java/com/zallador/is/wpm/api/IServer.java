package com.zallador.is.wpm.api;

/**
 * IServer is a single source of configuration required to connect to ISReg, HTTP/S url's
 */
public interface IServer {

    /**
     * Host of the registry server.
     */
    String getHostname();

    /**
     * Port of the registry server. Its type is Integer, so it may be null.
     */
    Integer getPort();

}
