package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.net.NetURLConnection;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A client's session with one server ("host:port"): its credentials, cookie and CSRF token.
 */
public class Context {

    /** The CSRF token the server issued last. */
    static String csrfToken;

    /**
     * Installed on the calling thread for each attempt in JSONClient.invoke, then replaced by what
     * the thread held before.
     */
    ISKeyAndCert gSSLCredentials;

    String server;

    private String user;
    private String password;
    private String cookie;

    public Context(int kind) {
    }

    /**
     * Starts a new session with the server; nothing is sent until a call.
     *
     * @param server "host:port"
     */
    public void connect(String server, String user, String password) {
        this.server = server;
        this.user = user;
        this.password = password;
        this.cookie = null;
        // The token is static, so connecting any Context clears it for every client in the JVM.
        csrfToken = null;
    }

    public void disconnect() {
        server = null;
        user = null;
        password = null;
        cookie = null;
        // Clears the shared static token as well, not just this session's state.
        csrfToken = null;
    }

    /**
     * Only server is checked; with a null user no Authorization header is sent.
     */
    void checkConnection() {
        if (server == null) {
            throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_CONNECTED, "");
        }
    }

    /**
     * @return a POST connection to the service's URL
     */
    URLConnection getURLConnection(String ifc, String svc) throws IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL("http://" + server + "/invoke/" + ifc + "/" + svc).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Wrapped so that cleanupInvoke and JSONClient can recognise the com.wm.net type.
        return new com.wm.net.HttpURLConnection(connection);
    }

    void setCommonRequestHeaders(URLConnection uc, String contentType) {
        uc.setRequestProperty("Content-Type", contentType);
        uc.setRequestProperty("Accept", contentType);
        // For example, user "a" and password "b" are sent as the Base64 of "a:b".
        if (user != null) {
            uc.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        }
        if (cookie != null) {
            uc.setRequestProperty("Cookie", cookie);
        }
    }

    /**
     * Keeps the name=value of the reply's Set-Cookie.
     */
    void saveResponseCookies(NetURLConnection uc) {
        String setCookie = uc.getHeaderField("Set-Cookie");
        if (setCookie != null) {
            // Keeps only the text before the first ';', dropping attributes such as Path.
            cookie = setCookie.split(";", 2)[0].trim();
        }
    }

    boolean isClusteredEnv() {
        return false;
    }

    boolean isPipeBroken(String ifc, String svc) {
        return false;
    }

    void handleAccessErrors(IOException e) {
    }

    void setNeedPing(boolean needPing) {
    }

    ServiceException newServiceException(int key, String dflt, Throwable cause) {
        ServiceException e = new ServiceException(ServiceExceptionBundle.class, key, dflt);
        e.initCause(cause);
        return e;
    }

    /**
     * Restores the credentials of the thread and, unless it is to be released, closes the connection.
     */
    void cleanupInvoke(URLConnection uc, ISKeyAndCert saved, boolean release) {
        // Runs on every exit from an attempt, so the thread's key and chain return to what they
        // were before the call.
        TrustManager.setKeyAndChain(saved);
        // When release is true the connection stays open; when it is false it is closed.
        if (!release && uc instanceof com.wm.net.HttpURLConnection) {
            ((com.wm.net.HttpURLConnection) uc).disconnect();
        }
    }

    /**
     * @throws ServiceException "&lt;$errorType&gt;: &lt;$error&gt;" when the reply holds $error
     */
    void throwIfError(IData reply) {
        IDataCursor cursor = reply.getCursor();
        String error = IDataUtil.getString(cursor, "$error");
        cursor.destroy();
        if (error != null) {
            cursor = reply.getCursor();
            String type = IDataUtil.getString(cursor, "$errorType");
            cursor.destroy();
            // With no $errorType the message is just the $error text.
            throw new ServiceException(type == null ? error : type + ": " + error);
        }
    }
}
