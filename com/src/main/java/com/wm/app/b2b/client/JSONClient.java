package com.wm.app.b2b.client;

import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.lang.ns.NSName;
import com.wm.net.HttpURLConnection;
import com.wm.net.NetURLConnection;
import com.wm.security.ISKeyAndCert;
import com.wm.security.TrustManager;
import com.wm.util.Streams;
import com.wm.util.Strings;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.InvalidDatatypeException;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.URLConnection;
import java.net.UnknownHostException;

/** A client Context with JSON encoding.
 * JSONClient is a Context that sends service input to the server and
 * receives service output from it as JSON strings.
 *
 * <pre>
 * <code>
 *  JSONClient jc = new JSONClient();
 *
 *  // invoke a service that returns a JSON result
 *  String jsonOutput = jc.invoke("pub.string", "length", jsonInput);
 * </code>
 * </pre>
 *
 * Every request carries a "User-Agent" header. The default is
 * "webMethods", but it can be changed with {@link #setUserAgent(String)}.
 */
public class JSONClient extends Context {

    /** Encoding JSON uses. */
    private String encoding = "UTF-8";

    /** User-Agent header * */
    private String userAgent = "webMethods";

    public JSONClient() {
        super(3);
    }

    /**
     * Set the encoding to use when converting the JSON string to/from a
     * byte stream (i.e. over the wire).
     *
     * @param encoding
     */
    public void setEncoding(IDataJSONCoder.JSON_ENCODING encoding) {
        this.encoding = encoding.toString();
    }

    /**
     * Return the encoding currently in use.
     *
     * @return Current encoding setting
     */
    public IDataJSONCoder.JSON_ENCODING getEncoding() {
        return IDataJSONCoder.JSON_ENCODING.fromString(this.encoding);
    }

    /**
     * Set the User-Agent
     *
     * This agent will be specified such that it is passed back to the server
     * via the User-Agent header.
     *
     * @param userAgent User-Agent string to use for connections. If "" or
     *   <code>null</code>, "webMethods" is sent instead.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Return the User-Agent
     *
     * @return User-Agent
     */
    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Invoke a service. Input/Return are specified using JSON.
     *
     * @param ifc Interface name
     * @param svc Service name
     * @param jsonData Input pipeline as JSON
     * @return JSON result
     * @throws ServiceException If a problem occurs when talking to the server
     */
    public String invoke(String ifc, String svc, String jsonData) throws ServiceException {
        String result = null;

        checkConnection();

        // We'll send this as JSON
        if(jsonData == null) {
          jsonData = "{}";
        }

        // CSRF token
        if (null != Context.csrfToken) {
            jsonData = insertJsonNVPair(jsonData, "secureCSRFToken",
                    Context.csrfToken);
        }

        // The connection is fetched anew on each attempt
        URLConnection uc = null;

        /* Remember the current credentials so they can be restored */
        ISKeyAndCert savedCredentials = TrustManager.getKeyAndChain();

        boolean retry = false;
        int bindFailures = 0;
        InputStream ipStream = null;
        OutputStream opStream = null;
        boolean releaseConn = true ;

        boolean retriedSockFailure = false;

        // Each pass re-fetches the connection and re-applies credentials; the loop ends once a
        // pass finishes without setting retry, or once three bind failures have accumulated.
        do {
            retry = false;
            releaseConn = true;

            try {
                /* Swap in the credentials we have */
                TrustManager.setKeyAndChain(gSSLCredentials);

                uc = getURLConnection(ifc, svc);
                setCommonRequestHeaders(uc, "application/json");

                // Add User-Agent
                String agent = Strings.isEmpty(userAgent) ? "webMethods" : userAgent;
                uc.setRequestProperty("User-Agent", agent);

                opStream = uc.getOutputStream();
                // The body is encoded with the configured encoding, and the reply is decoded with
                // the same one further down.
                opStream.write(jsonData.getBytes(this.encoding));

                // flush out the buffer
                opStream.flush();

                ipStream = uc.getInputStream();

                // Take over the authority of the connection if the port differs
                if (server.indexOf(Integer.toString(uc.getURL().getPort())) == -1) {
                    server = uc.getURL().getAuthority();
                }

                String respMessage = ((NetURLConnection) uc).getResponseMessage();

                // A reply carrying "Unsupported RPC" becomes an AccessException, and the
                // connection is not released back.
                if (respMessage.indexOf("Unsupported RPC") >= 0) {
                    releaseConn = false;
                    throw new AccessException(respMessage);
                }

                byte[] resultBytes = Streams.readFully(ipStream);

                if (resultBytes.length > 0) {
                    result = new String(resultBytes, this.encoding);
                }

                // Check for result
                if (result == null && isClusteredEnv()) {
                    // an empty response in a cluster is treated as the
                    // server being unreachable
                    releaseConn = false;
                    throw new ServiceException(ServiceExceptionBundle.class,
                            ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
                }

                saveResponseCookies((NetURLConnection)uc);

            } catch (FileNotFoundException e) {
                throw newServiceException(ServiceExceptionBundle.SVC_SESSION_EXPIRED, "", e);
            } catch (BindException be) {
                // BindExceptions are retried; this clause comes before the
                // IOException clause so that they are caught first.
                releaseConn = false;
                retry = true;
                bindFailures++;

                // give up after the third bind failure
                if (bindFailures >= 3) {
                    throw new ServiceException(be);
                }
            } catch (ConnectException ce) {
                // Don't try again if the connection is refused.
                releaseConn = false; // it's no use releasing the connection.
                throw new ServiceException(ce);
            } catch (UnknownHostException uhe) {
                // Treat server unavailability as an access error
                handleAccessErrors(uhe);

                releaseConn = false;
                ServiceException ex = new ServiceException(uhe);
                ex.message = uhe.toString();
                throw ex;
            } catch (IOException ioe) {
                handleAccessErrors(ioe);

                // To avoid retrying forever kick out if a second socket failure
                // occurs

                // Retrying only works if the HTTPClient was used for this
                // connection type
                if (!retriedSockFailure
                        && uc instanceof HttpURLConnection
                        && (((HttpURLConnection) uc)
                                .shouldRetry(ioe))) {
                    retriedSockFailure = true;
                    ((HttpURLConnection) uc).flushPool();
                    releaseConn = false;
                    retry = true;
                    continue;
                }

                // All retrys failed, throw up the last exception
                releaseConn = false; // it's no use releasing the connection.
                throw new ServiceException(ioe);

            } catch (RuntimeException re) {
                releaseConn = false; // it's no use releasing the connection.
                // check if the connection used for this call is connected to a
                // pipe
                if ((isClusteredEnv() && isPipeBroken(ifc, svc))) {
                    throw newServiceException(
                            ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "", re);
                }
                throw re;
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                /* on exiting the try block we always restore our credentials */
                cleanupInvoke(uc, savedCredentials, releaseConn);
            }

        } while (retry && bindFailures < 3);

        setNeedPing(false);

        // checkError runs before the CSRF token is stripped, so it sees the raw server reply.
        checkError(result);

        // Extract CSRF token
        if (result != null) {
            StringBuilder sb = new StringBuilder(result);
            // The lookup includes the leading "$", so the pair found here differs from the
            // "secureCSRFToken" key that insertJsonNVPair adds.
            String[] pair = extractJsonNVPair(sb, "$secureCSRFToken");

            if (pair != null && pair.length == 2) {
                // First element is the token name, second is
                // the text of the value
                csrfToken = pair[1];
            }

            result = sb.toString();
        }

        return result;
    }

    /**
     * Invoke a service async.
     *
     * @see InvokeThread
     *
     * @param svcName Fully-qualified name of the service to invoke
     * @param jsonData
     * @return InvokeThread which can be interrogated for the result
     */
    public InvokeThread invokeThreaded(NSName svcName, String jsonData) {
        InvokeThread it = new InvokeThread(this, svcName.getInterfaceName().toString(),
                svcName.getNodeName().toString(), jsonData);
        it.start();
        return it;
    }

    /**
     * Invoke a service async.
     *
     * @see InvokeThread
     *
     * @param ifc
     * @param svc
     * @param jsonData
     * @return InvokeThread which can be interrogated results
     */
    public InvokeThread invokeThreaded(String ifc, String svc, String jsonData) {
        InvokeThread it = new InvokeThread(this, ifc, svc, jsonData);
        it.start();
        return it;
    }

    /**
     * Insert a name/value pair into a JSON string.
     *
     * @param json
     * @param name
     * @param value
     * @return the JSON string with the name/value pair added after the
     *   opening brace
     */
    protected String insertJsonNVPair(String json, String name, String value) {
        String key = name;
        // Only the first '{' is used, so a string with text before the object still has the pair
        // placed after that brace.
        int idx = json.indexOf('{'); // Wedge it in after the opening brace

        // An input with no '{' at all, even an empty string, is rejected.
        if (idx == -1) {
            // We don't have a valid JSON string.
            throw new IllegalArgumentException(
                    "Supplied string is not valid JSON. Does not contain a \"{\" character.");
        }

        String start = json.substring(0, idx + 1);
        String end = json.substring(idx + 1);

        // Splice in the name/value pair
        StringBuilder sb = new StringBuilder();
        sb.append(start);

        // Name
        sb.append('"').append(key).append("\":");

        // Value
        sb.append('"').append(value).append('"');

        // Add a ending comma - if we need to
        if (end.contains(":")) {
            sb.append(',');
        }

        // Finish up
        sb.append(end);

        return sb.toString();
    }

    /**
     * Extract a name/value pair from a JSON string.
     *
     * This will extract the name/value pair and remove it from the supplied
     * JSON input. If the name/value pair is the last element, a dangling
     * comma before the closing brace is removed as well.
     *
     * @param jsonData JSON input to process
     * @param name Name to extract
     * @return If the name was found, the StringBuilder will omit the
     *   name/value pair and the name and value split at ":" are returned.
     *   <code>null</code> is returned if the name cannot be located in the
     *   input.
     */
    private String[] extractJsonNVPair(StringBuilder jsonData, String name) {
        String jsonStr = jsonData.toString();
        // Steps back one character so the cut starts at the opening quote of the name.
        int idx1 = jsonStr.indexOf(name)-1;

        if (idx1 < 0) {
            return null;
        }

        // Extract the value
        int idx2 = jsonStr.indexOf(':', idx1); // Name/value separator
        idx2 = jsonStr.indexOf('"', idx2+1); // Opening value quote
        idx2 = jsonStr.indexOf('"', idx2+1); // Closing value quote

        String nvString = jsonStr.substring(idx1, idx2+1);

        // We don't care about the quotes
        nvString = nvString.replace("\"", "");

        // Tokenize it
        String[] nvPair = nvString.split(":");

        // Rebuild it and remove the NV pair
        if (jsonStr.charAt(idx2+1) == ',') {
            // Drop the following , as well
            idx2++;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(jsonStr.substring(0,idx1));
        sb.append(jsonStr.substring(idx2+1));

        // And if what we just removed left a trailing , there, need to trim
        int len = sb.length();
        // Handles removal of the last member. For example, {"a":1,"$x":"t"} first becomes {"a":1,}
        // and is then trimmed to {"a":1}.
        if (sb.charAt(len-2) == ',' && sb.charAt(len-1) == '}') {
            sb.setLength(len-1);
            sb.setCharAt(len-2, '}');
        }

        // Update the ref'd JSON string
        jsonData.setLength(0);
        jsonData.append(sb);

        return nvPair;
    }

    /**
     * Decoding to IData happens only when an error marker appears in the text, which keeps the
     * cost low for normal replies.
     */
    private synchronized void checkError(String data) throws ServiceException {
        if (data != null && (data.contains("$errorInfo") || data.contains("$errorType"))) {
            try {
                IData errData = this.jsonStringToIData(data);

                throwIfError(errData);
            }
            catch(InvalidDatatypeException | IOException e) {
                throw newServiceException(e);
            }
        }
    }

    private IData jsonStringToIData(String jsonData) throws InvalidDatatypeException, IOException {
        InputStream jsonStream = new ByteArrayInputStream(jsonData.getBytes(this.encoding));
        return jsonStreamToIData(jsonStream);
    }

    private IData jsonStreamToIData(InputStream jsonData) throws InvalidDatatypeException, IOException {
        IDataJSONCoder coder = new IDataJSONCoder();

        return coder.decode(jsonData);
    }

    /**
     * Wraps only the message and copies the stack trace; the cause itself is not attached.
     */
    private ServiceException newServiceException(final Throwable t) {
        if(t instanceof ServiceException) {
            return (ServiceException) t;
        }

        ServiceException ex = new ServiceException(t.getLocalizedMessage());
        ex.setStackTrace(t.getStackTrace());
        return ex;
    }
}
