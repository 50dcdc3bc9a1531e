/*
 * Builds TLS client and server sockets from one lazily created SSLContext, or from a per-call
 * context for sockets layered over a tunnel. context() chooses the key and trust sources once and
 * caches the result, so later changes to props or system settings no longer affect it. Every
 * client socket passes through ready(), which starts the handshake at once unless
 * setAutoHandshake(false) was called first.
 */
package com.wm.ext.jsse;

import com.wm.net.socket.ISocketFactory;
import com.wm.util.Config;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS sockets from the JDK's JSSE. With non-empty props keystoreAlias, keyAlias and truststoreAlias
 * the key and trust come from those stores; otherwise trust comes from javax.net.ssl.trustStore or the
 * JDK default.
 */
public class JSSESecureSocketFactory implements ISocketFactory {

    private final Values props;
    /**
     * Read at each socket creation, so a change affects only sockets created afterwards.
     */
    private boolean autoHandshake = true;
    private SSLContext context;

    public JSSESecureSocketFactory(Values props) {
        this.props = props;
    }

    @Override
    public void setAutoHandshake(boolean autoHandshake) {
        this.autoHandshake = autoHandshake;
    }

    /**
     * Synchronized so that concurrent first calls build only one context instead of racing on the
     * field.
     */
    private synchronized SSLContext context() throws IOException {
        if (context == null) {
            String keyStore = (String) props.get("keystoreAlias");
            String keyAlias = (String) props.get("keyAlias");
            String trustStore = (String) props.get("truststoreAlias");
            // All three aliases must be non-empty; with any one missing, no client key is used and
            // only the system trust store setting applies.
            if (!Strings.isEmpty(keyStore) && !Strings.isEmpty(keyAlias) && !Strings.isEmpty(trustStore)) {
                context = context(keyStore, keyAlias, trustStore);
            } else {
                // When that property is unset the trust store is null, and ctx.init then falls
                // back to the JDK's default trust.
                context = context(null, null, Config.getProperty("javax.net.ssl.trustStore"));
            }
        }
        return context;
    }

    /**
     * @param keyStore a PKCS12 file with the client key entry alias, or null for no client key
     * @param trustStore a trust store file, or null for the JDK's default trust
     */
    private static SSLContext context(String keyStore, String alias, String trustStore) throws IOException {
        try {
            KeyManager[] keyManagers = null;
            if (keyStore != null) {
                char[] password = Config.getProperty("", "javax.net.ssl.keyStorePassword").toCharArray();
                KeyStore all = load(keyStore, "PKCS12", password);
                KeyStore one = KeyStore.getInstance("PKCS12");
                // A KeyStore must be loaded before entries can be set; loading from null creates
                // an empty store in memory.
                one.load(null, null);
                // Copying just this entry into a fresh store leaves the key manager only one key
                // to present, whatever else the file holds.
                one.setKeyEntry(alias, all.getKey(alias, password), password, all.getCertificateChain(alias));
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(one, password);
                keyManagers = kmf.getKeyManagers();
            }
            TrustManager[] trustManagers = null;
            if (trustStore != null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // The trust store's type comes from javax.net.ssl.trustStoreType and its password
                // from javax.net.ssl.trustStorePassword.
                tmf.init(load(trustStore, Config.getProperty("PKCS12", "javax.net.ssl.trustStoreType"),
                        Config.getProperty("", "javax.net.ssl.trustStorePassword").toCharArray()));
                trustManagers = tmf.getTrustManagers();
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(keyManagers, trustManagers, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            // Keystore, algorithm and key errors reach callers as IOException, with the original
            // kept as cause.
            throw new IOException(e.getMessage(), e);
        }
    }

    private static KeyStore load(String file, String type, char[] password) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance(type);
        // try-with-resources closes the file even when load fails on a wrong password or type.
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password);
        }
        return store;
    }

    private Socket ready(Socket socket) throws IOException {
        // Without this call SSLSocket handshakes on the first read or write, so certificate
        // failures would surface there instead.
        if (autoHandshake) {
            ((SSLSocket) socket).startHandshake();
        }
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = context().getSocketFactory().createSocket(host, port);
        Object timeout = props.get("timeout");
        // Only a positive Integer is applied; a String such as "5000", or a zero, leaves the
        // socket's default.
        if (timeout instanceof Integer && (Integer) timeout > 0) {
            socket.setSoTimeout((Integer) timeout);
        }
        return ready(socket);
    }

    /**
     * @param timeout SO_TIMEOUT to set, or -1 to keep the plain socket's
     */
    public Socket newSocket(Socket plain, String host, int port, int timeout) throws IOException {
        return layer(context(), plain, host, port, timeout);
    }

    /**
     * A TLS socket over ctx's tunnelSocket, with the key of entry alias in the PKCS12 file keyStore
     * and trust from the file trustStore.
     */
    public Socket createSocket(String host, int port, Values ctx) throws IOException {
        // A new context is built on every call and not cached, so each tunnelled socket reads its
        // stores from disk again.
        SSLContext named = context((String) ctx.get("keyStore"), (String) ctx.get("alias"), (String) ctx.get("trustStore"));
        return layer(named, (Socket) ctx.get("tunnelSocket"), host, port, -1);
    }

    private Socket layer(SSLContext ctx, Socket plain, String host, int port, int timeout) throws IOException {
        // autoClose true makes closing the TLS socket also close the underlying plain socket.
        Socket socket = ctx.getSocketFactory().createSocket(plain, host, port, true);
        // Zero is applied too and means no read timeout; only negative values such as -1 skip the
        // call.
        if (timeout >= 0) {
            socket.setSoTimeout(timeout);
        }
        return ready(socket);
    }

    @Override
    public ServerSocket createServerSocket(int port, int backlog, Values props) throws IOException {
        // A backlog of zero or less becomes 50.
        return context().getServerSocketFactory().createServerSocket(port, backlog <= 0 ? 50 : backlog);
    }
}
