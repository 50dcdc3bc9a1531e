package com.wm.net;

import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.ext.jsse.JSSEUtils;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.net.socket.ISocketFactory;
import com.wm.security.ClientSecurityCredentials;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;

import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;

/**
 * FTP session that secures the control and data channels with SSL/TLS.
 */
public final class FTPSSession extends FTPSession
{
    public static final String AUTH_SSL = "SSL";
    public static final String AUTH_TLS = "TLS";
    public static final String AUTH_TLSP = "TLS-P";

    /**
     * True once the AUTH exchange and handshake on the control connection have succeeded; cleared
     * on any disconnect.
     */
    boolean controlSecured = false;
    boolean secureDataChannel = false;

    /**
     * Protection level the server last agreed to via PROT; it decides whether data sockets are
     * wrapped in SSL.
     */
    boolean dataSecured = false;
    /**
     * Lets secureDataChannel skip resending PBSZ/PROT when the requested level is already in
     * force.
     */
    boolean sentProtCmdOnce = false;

    String authMechanism = AUTH_SSL;

    ISocketFactory clientSockProv = null;

    private String keystoreAlias;
    private String keyAlias;
    private String truststoreAlias;
    /**
     * Connection settings passed to the socket factory; filled before setupSSL so the factory sees
     * them.
     */
    private Values props = new Values();

    static boolean sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");

    /**
     * Constructor.
     * @param serverhost Host name
     * @param serverport Port no.
     * @param username User name to login with
     * @param passwd Password for the user name, specified through this argument.
     * @param dport Port no. for data connection
     * @param active Use active data transfer mech
     * @param timeout Read timeout, to be associated with the socket connecting to server
     * @param secureDataChannel true for secure data channel
     */
    public FTPSSession(
                      String serverhost,
                      int serverport,
                      String username,
                      String passwd,
                      int dport,
                      boolean active,
                      int timeout,
                      boolean secureDataChannel
                      )
    throws ftpCException,IOException
    {
        this(serverhost, serverport, username, passwd, null,
                dport, active, timeout, null, null, secureDataChannel, AUTH_TLS,
                  null,null,null,null);
    }

    /**
     * Constructor.
     * @param serverhost Host name
     * @param serverport Port no.
     * @param username User name to login with
     * @param passwd Password for the user name, specified through this argument.
     * @param dport Port no. for data connection
     * @param active Use active data transfer mech
     * @param timeout Read timeout, to be associated with the socket connecting to server
     * @param enc Character encoding
     * @param secureDataChannel true for secure data channel
     */
    public FTPSSession(
                      String serverhost,
                      int serverport,
                      String username,
                      String passwd,
                      int dport,
                      boolean active,
                      int timeout,
                      String enc,
                      boolean secureDataChannel
                      )
    throws ftpCException,IOException
    {
        this(serverhost, serverport, username, passwd, null,
                dport, active, timeout, enc, null, secureDataChannel, AUTH_TLS,
                  null,null,null,null);
    }

    /**
     * Constructor.
     * @param serverhost Host name
     * @param serverport Port no.
     * @param username User name to login with
     * @param passwd Password for the user name, specified through this argument.
     * @param acct A password that is sent to ftp server in response to an "ACCT [password]" ftp command, if any
     * @param dport Port no. for data connection
     * @param active Use active data transfer mech
     * @param timeout Read timeout, to be associated with the socket connecting to server
     * @param enc Character encoding
     * @param secureDataChannel true for secure data channel
     */
    public FTPSSession(
                      String serverhost,
                      int serverport,
                      String username,
                      String passwd,
                      String acct,
                      int dport,
                      boolean active,
                      int timeout,
                      String enc,
                      boolean secureDataChannel
                      )
    throws ftpCException,IOException
    {
        this(serverhost, serverport, username, passwd, acct,
                dport, active, timeout, enc, null, secureDataChannel, AUTH_TLS,
                  null,null,null,null);
    }

    public FTPSSession(
                      String serverhost,
                      int serverport,
                      String username,
                      String passwd,
                      String acct,
                      int dport,
                      boolean active,
                      int timeout,
                      String enc,
                      String svrEnc,
                      boolean secureDataChannel,
                      String authMechanism,
                      String keystoreAlias,
                      String keyAlias,
                      String truststoreAlias,
                      ClientSecurityCredentials clientSecurityCredentials
                      )
    throws ftpCException,IOException
    {
        addToProps(serverhost,
                       serverport,
                       username,
                       passwd,
                       acct,
                       dport,
                       active,
                       timeout,
                       enc,
                       svrEnc,
                       secureDataChannel,
                       authMechanism,
                       keystoreAlias,
                       keyAlias,
                       truststoreAlias,
                       clientSecurityCredentials
                      );
        // The mechanism is sent verbatim in the AUTH command.
        this.authMechanism = authMechanism;

        // TLS-P always protects the data channel
        if (AUTH_TLSP.equals(authMechanism))
            this.secureDataChannel = true;
        else
            this.secureDataChannel = secureDataChannel;

        // Must run after addToProps, since the factory is built from props, and before init, which
        // may connect and call preLogin.
        setupSSL();


        this.keystoreAlias = keystoreAlias;
        this.keyAlias = keyAlias;
        this.truststoreAlias = truststoreAlias;

		// The aliases are assigned before init so that secureControlChannel, reached during login,
		// can read them.
		init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, null );
    }

    private void addToProps(String serverhost,
                      int serverport,
                      String username,
                      String passwd,
                      String acct,
                      int dport,
                      boolean active,
                      int timeout,
                      String enc,
                      String svrEnc,
                      boolean secureDataChannel,
                      String authMechanism,
                      String keystoreAlias,
                      String keyAlias,
                      String truststoreAlias,
                      ClientSecurityCredentials clientSecurityCredentials)
    {

        props.put("serverhost", serverhost);
        props.put("serverport", serverport);
        props.put("username", username);
        props.put("passwd", passwd);
        props.put("timeout", timeout);
        props.put("authMechanism", authMechanism);
        props.put("keystoreAlias", keystoreAlias);
        props.put("keyAlias", keyAlias);
        props.put("truststoreAlias", truststoreAlias);
        props.put("clientSecurityCredentials", clientSecurityCredentials);

    }

    /**
	 * Connects to the FTP server directly, without a proxy.
     */
    protected void connect() throws ftpCException
	{
		try
		{
            // A direct connection is marked so proxy handling in the base class is not applied.
            usingProxy = false;
			connect(hostName, port);
		}
		catch (Exception e)
		{
			// rc is set to -1 so callers see a failed connection code alongside the exception.
			rc = -1;
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
		}
	}

    /**
     * Active-mode listener; it is SSL-capable only when PROT P is in force.
     */
    ServerSocket createServerSocket(int port) throws IOException
    {
        if (!dataSecured)
            return super.createServerSocket(port);
        else
            return clientSockProv.createServerSocket(port, -1, props); 
    }
    
    Socket createClientSocket(String host, int port) throws IOException
    {
        Socket sslsock = null;
        try
        {
            if (!dataSecured)
                return super.createClientSocket(host, port);

            // Reusing the control channel's session is opt-in, off by default.
            boolean resumeSession = Config.getBooleanProperty(false, "watt.security.ssl.resumeClientSessions");

            sslsock = clientSockProv.createSocket(host,port);
            ((SSLSocket)sslsock).setUseClientMode(true);
            if (resumeSession) prepareDataSocket(controlChannelSock, sslsock);
            return sslsock;
        }
        catch (IOException ioe)
        {
            JournalLogger.logDebugPlus(5,9998,64,ioe);
            throw ioe;
        }
    }

    /**
     * Registers the control-channel session under this data socket's "host:port" key in the JSSE
     * session cache, so the data handshake can resume it. Reflection reaches private JDK members;
     * any failure is printed and ignored, leaving a full handshake.
     */
    private void prepareDataSocket(Socket controlChSock, Socket socket) {
        SSLSession session = ((SSLSocket) controlChSock).getSession();
        SSLSessionContext context = session.getSessionContext();

        try {
            Field sessionHostPortCache = context.getClass().getDeclaredField("sessionHostPortCache");
            sessionHostPortCache.setAccessible(true);
            Object cache = sessionHostPortCache.get(context);

            Method putMethod = cache.getClass().getDeclaredMethod("put", Object.class, Object.class);
            putMethod.setAccessible(true);
            
            Method getHostMethod;
            try {
                // getPeerHost is tried first, with a declared getHost as the fallback lookup.
                getHostMethod = socket.getClass().getMethod("getPeerHost");
            } catch(NoSuchMethodException e) {
                getHostMethod = socket.getClass().getDeclaredMethod("getHost");
            }
            getHostMethod.setAccessible(true);
            Object host = getHostMethod.invoke(socket);
            
            // Lower-cased with Locale.ROOT so the key does not vary with the default locale, e.g.
            // "ftp.example:990".
            String key = String.format("%s:%s", host, String.valueOf(socket.getPort())).toLowerCase(Locale.ROOT);
                    
            putMethod.invoke(cache, key, session);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupSSL()
    {

        clientSockProv = new JSSESecureSocketFactory(props);
        // The handshake is started explicitly by callers, so the socket must not start one itself.
        clientSockProv.setAutoHandshake(false);
    }

    /**
     * Sets up the TLS/SSL protected control channel
     * <p>The AUTH command is sent and, if the server accepts it, the SSL handshake is
     * performed on the control channel.</p>
     * @throws ftpCException if the AUTH command is rejected or the SSL setup fails
     */
    public void secureControlChannel()
    throws ftpCException
    {
        try
        {
            int returnCode = ftpCmd("AUTH " + authMechanism);
            // 234 is the usual AUTH reply; 200 is also accepted.
            if (returnCode != 234 && returnCode != 200)
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_AUTH_CMD_ERR, "", Integer.toString(returnCode));

            Values context = new Values();
            // Explicit key and trust stores are used only when all three aliases are non-empty;
            // otherwise the factory's default setup wraps the plain socket.
            if (!Strings.isEmpty(keystoreAlias) && !Strings.isEmpty(truststoreAlias) && !Strings.isEmpty(keyAlias))
            {
                context = new Values();
                context.put("keyStore", keystoreAlias);
                context.put("trustStore", truststoreAlias);
                context.put("alias",keyAlias);
            }


            if (context != null && !context.isEmpty())
            {
                // The existing plain control socket is layered over rather than reconnecting.
                context.put("tunnelSocket",controlChannelSock);
                controlChannelSock = ((JSSESecureSocketFactory)clientSockProv).createSocket(hostName,port,context);
            }
            else
            {
                controlChannelSock = ((JSSESecureSocketFactory)clientSockProv).newSocket(controlChannelSock,hostName,port,-1);
            }

            ((SSLSocket)controlChannelSock).startHandshake();
            // Checks on the server certificate against the host name beyond the handshake itself.
            JSSEUtils.extendedCertificateValidations(controlChannelSock,hostName);
            // The reader and writer must be rebuilt on the SSL socket, or commands would still go
            // over the plain stream.
            secureControlChannelStreams();
         }
        catch (Exception e)
        {
            // Any failure, including a rejected AUTH, is reported as an SSL setup error and leaves
            // controlSecured false.
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_SSL_SETUP_ERR, "", " : "+e.getMessage());
        }
        controlSecured = true;
    }

    private void secureControlChannelStreams()
    throws IOException
    {
        socketOutputStream = controlChannelSock.getOutputStream(); 
        ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream, svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding), true);
        socketInputStream = new BufferedInputStream(controlChannelSock.getInputStream());
        ftpIn = new InputStreamReader(socketInputStream, svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding);
    }

    /**
     * Sets up the secure data channel
     * <p>If the secureDataChannel flag is true, then the PROT P else the PROT C cmd is sent.
     */
    public void secureDataChannel()
        throws ftpCException
    {
        // Skipped only after PROT has been sent once and the current level already equals the
        // requested one.
        if (dataSecured == secureDataChannel && sentProtCmdOnce) return;

        String protCmd = "PROT P";
        if (!secureDataChannel)
            protCmd = "PROT C";

        try
        {
            int returnCode;

            // PBSZ 0 must come before PROT; any reply of 300 or above counts as refusal.
            if ((returnCode = ftpCmd("PBSZ 0")) >= 300) {
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PBSZ_CMD_ERROR, "", Integer.toString(returnCode));
            }

            if ((returnCode = ftpCmd(protCmd)) >= 300) {
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PROT_CMD_ERROR, "", Integer.toString(returnCode));
            }
            // Flags change only after both commands succeed, so a failure leaves the previous
            // level in place.
            dataSecured = secureDataChannel;
            sentProtCmdOnce = true;
        }
        catch (IOException e)
        {
            // I/O failures here are reported under the login-failed code with a "[PROT]" prefix.
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", "[PROT] "+e.getMessage());
        }
    }

    /**
     * Disconnects the FTP client
     * <p>
     * Also resets the secure flags.
     */
    public void disconnect()
            throws java.io.IOException
    {
        super.disconnect();
        // Cleared after the base disconnect so a reconnect negotiates AUTH and PROT again.
        dataSecured = false;
        controlSecured = false;
    }

    /**
     * Override extension point
     * <p>
     * Invoked before login.
     * Secures the control channel before sending any data.
     * @throws ftpCException if the control channel cannot be secured
     */
    protected void preLogin()
            throws ftpCException {
        secureControlChannel();
    }

    /**
     * Overrides super
     * for SSL support
     * @throws ftpCException on error accepting connection
     */
    protected void acceptDataConnection()
            throws ftpCException {
        try
        {
        	// Accept timeout in milliseconds, default 30000; a missing or unparsable property
        	// falls back to it.
        	int tmout = 30000;
        	try
        	{
        		tmout = Long.valueOf(Config.getProperty("30000","watt.net.ftpClientDataConnTimeout")).intValue();
        	}
        	catch (Exception x)
        	{
        		tmout = 30000;
        	}
			dataChannelServerSock.setSoTimeout(tmout);
            // Blocks up to tmout; a timeout surfaces as FTP_ACCEPT_ERR.
            dataChannelClientSock = dataChannelServerSock.accept();

			// Even though the server connected in, this side acts as the TLS client.
			if (dataSecured) {
                ((SSLSocket)dataChannelClientSock).setUseClientMode(true);
                ((SSLSocket)dataChannelClientSock).setEnableSessionCreation(true);
		        ((SSLSocket)dataChannelClientSock).startHandshake();

		        JSSEUtils.extendedCertificateValidations(dataChannelClientSock,hostName);
			}
        }
        catch(Exception e)
        {
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_ACCEPT_ERR, "", e.getMessage());
        }
    }

    /**
     * Override extension point
     * <p>
     * Invoked before the data channel socket is participating in an active or passive method.
     * Allows us to secure the data channel before sending any data.
     * @throws ftpCException if the PBSZ or PROT command fails
     */
    protected void preDataChannelSetup()
        throws ftpCException {
            // Runs before any active or passive data socket exists, so PROT is agreed before it is
            // created.
            secureDataChannel();
    }

    /**
     * Override extension point.
     * <p>
     * Resets the secure flags.
     */
    protected void forceDisconnect()
    {
        super.forceDisconnect();
        // Flags cleared so a later session starts unsecured.
        controlSecured = false;
        dataSecured = false;
    }
}
