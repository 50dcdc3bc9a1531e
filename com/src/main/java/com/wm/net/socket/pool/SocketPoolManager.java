package com.wm.net.socket.pool;

import com.wm.util.Config;

import java.net.Socket;

/**
 * Limits and debugging of the socket pool, from the watt.net.socketPool.* settings, read on each
 * call.
 */
public class SocketPoolManager {

    private static final SocketPoolManager CURRENT = new SocketPoolManager();

    private SocketPoolManager() {
    }

    public static SocketPoolManager getCurrent() {
        return CURRENT;
    }

    /**
     * @return the milliseconds a pooled socket may live, unlimited when unset
     */
    public long getAgingLimit() {
        // Without the setting the limit is Integer.MAX_VALUE ms, about 24.8 days.
        return Config.getPositiveIntProperty(Integer.MAX_VALUE, "watt.net.socketPool.agingLimit");
    }

    /**
     * @return the number of uses of a pooled socket, unlimited when unset
     */
    public int getUsageLimit() {
        return Config.getPositiveIntProperty(Integer.MAX_VALUE, "watt.net.socketPool.usageLimit");
    }

    /**
     * Both overloads ignore their argument; one setting turns debugging on for every socket and
     * host.
     */
    public static boolean isDebug(Socket socket) {
        return Config.getBooleanProperty(false, "watt.net.socketPool.debug");
    }

    public static boolean isDebug(String host) {
        return Config.getBooleanProperty(false, "watt.net.socketPool.debug");
    }

    public static void log(String message) {
        // Debug lines go to standard error.
        System.err.println(message);
    }
}
