package com.wm.net;

import com.wm.util.Config;
import com.wm.util.ISProxyManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chooses the enabled proxy aliases of ISProxyManager for a URI by its scheme (http, https, ftp,
 * socket), the default alias first; hosts on the bypass list go direct.
 */
public class ISProxySelector extends ProxySelector {

    private static final ISProxySelector INSTANCE = new ISProxySelector();
    /**
     * Keys are lower-case URI schemes. Values are compared, ignoring case, with each alias's
     * protocol, and "socket" maps to SOCKS.
     */
    private static final Map<String, String> SCHEMES = Map.of("http", "HTTP", "https", "HTTPS", "ftp", "FTP", "socket", "SOCKS");

    private volatile Map<String, List<Proxy>> proxies = new HashMap<>();

    public static ISProxySelector getDefault() {
        return INSTANCE;
    }

    /**
     * Rebuilds the proxies of each scheme from the aliases.
     */
    public void loadProxies() {
        Map<String, List<Proxy>> loaded = new HashMap<>();
        for (Map.Entry<String, String> scheme : SCHEMES.entrySet()) {
            List<Proxy> list = new ArrayList<>();
            for (String alias : ISProxyManager.getServerAliases()) {
                if (scheme.getValue().equalsIgnoreCase(ISProxyManager.getProxyProtocol(alias)) && ISProxyManager.isProxyEnabled(alias)) {
                    // Only the SOCKS scheme gets SOCKS proxies; HTTP, HTTPS and FTP aliases all
                    // become HTTP-type proxies. The address stays unresolved. A non-numeric port
                    // throws NumberFormatException, which leaves the previous map in place.
                    Proxy proxy = new Proxy("SOCKS".equals(scheme.getValue()) ? Proxy.Type.SOCKS : Proxy.Type.HTTP,
                            InetSocketAddress.createUnresolved(ISProxyManager.getProxyHost(alias), Integer.parseInt(ISProxyManager.getProxyPort(alias))));
                    // A default alias goes in at index 0, so with several defaults the last one
                    // found comes first.
                    list.add(ISProxyManager.isDefaultProxy(alias) ? 0 : list.size(), proxy);
                }
            }
            loaded.put(scheme.getKey(), list);
        }
        // The whole map replaces the old one in a single volatile write, so select never sees a
        // half-built map.
        proxies = loaded;
    }

    @Override
    public List<Proxy> select(URI uri) {
        // A null scheme becomes "null", which has no entry, so such URIs go direct.
        List<Proxy> list = proxies.get(String.valueOf(uri.getScheme()).toLowerCase(Locale.ROOT));
        if (bypassProxy(uri.getHost()) || list == null || list.isEmpty()) {
            return List.of(Proxy.NO_PROXY);
        }
        return list;
    }

    /**
     * @return whether the host is on the watt.net.proxySkipList setting (comma-separated, any
     *         case; an entry starting with * matches by suffix)
     */
    public static boolean bypassProxy(String host) {
        String skipList = Config.getProperty("watt.net.proxySkipList");
        if (host == null || skipList == null) {
            return false;
        }
        String lower = host.toLowerCase(Locale.ROOT);
        for (String entry : skipList.split(",")) {
            String pattern = entry.trim().toLowerCase(Locale.ROOT);
            // A bare * leaves an empty suffix and so matches every host.
            if (pattern.startsWith("*") ? lower.endsWith(pattern.substring(1)) : lower.equals(pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Failures are not recorded, so the next select returns the same proxies.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress address, IOException e) {
    }
}
