package com.wm.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

/**
 * An HTTP connection of the JDK.
 */
public class HttpURLConnection extends NetURLConnection {

    /**
     * Every call goes straight to this JDK connection, so JDK rules still apply:
     * setRequestProperty after connecting throws IllegalStateException.
     */
    private final java.net.HttpURLConnection connection;

    public HttpURLConnection(java.net.HttpURLConnection connection) {
        // The parent gets the wrapped connection's URL, so getURL gives the same URL on both
        // objects.
        super(connection.getURL());
        this.connection = connection;
    }

    @Override
    public void connect() throws IOException {
        connection.connect();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        connection.setRequestProperty(key, value);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return connection.getOutputStream();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    @Override
    public String getHeaderField(String name) {
        return connection.getHeaderField(name);
    }

    @Override
    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    /**
     * Not declared by NetURLConnection, so callers need this type to disconnect.
     */
    public void disconnect() {
        connection.disconnect();
    }

    /**
     * @return whether the call may be tried again: a socket failure, such as a reset connection
     */
    public boolean shouldRetry(IOException e) {
        // SocketTimeoutException is not a SocketException, so a timed-out call is not retried.
        return e instanceof SocketException;
    }

    /**
     * Nothing to flush: the JDK keeps its own keep-alive pool.
     */
    public void flushPool() {
    }
}
