package com.wm.net;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * A connection that has a reply status.
 */
public abstract class NetURLConnection extends URLConnection {

    /**
     * Subclasses add only the reason phrase to what URLConnection already offers.
     */
    protected NetURLConnection(URL url) {
        super(url);
    }

    /**
     * @return the reason phrase of the reply's status line
     */
    public abstract String getResponseMessage() throws IOException;
}
