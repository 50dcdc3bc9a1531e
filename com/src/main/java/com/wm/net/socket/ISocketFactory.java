/*
 * Declares how callers obtain client sockets by host and port, and listening server sockets with a
 * backlog and extra properties, after choosing whether handshakes start automatically.
 */
package com.wm.net.socket;

import com.wm.util.Values;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Makes client and server sockets.
 */
public interface ISocketFactory {

    void setAutoHandshake(boolean autoHandshake);

    Socket createSocket(String host, int port) throws IOException;

    ServerSocket createServerSocket(int port, int backlog, Values props) throws IOException;
}
