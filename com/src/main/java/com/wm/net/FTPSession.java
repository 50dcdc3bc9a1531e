package com.wm.net;

import com.wm.net.resources.FtpExceptionBundle;
import com.wm.util.EncUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An FTP client session (RFC 959) on plain sockets: connect, log in, list, get and put files over
 * a passive or active data connection. Subclasses hook in before login and before each data
 * connection.
 */
public class FTPSession {

    private static final Pattern PASV_ADDRESS = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    String hostName;
    int port;
    /** The code of the last reply. */
    int rc;
    boolean usingProxy;
    /** Encoding of the control connection; null means the network encoding. */
    String svrEncoding;
    Socket controlChannelSock;
    OutputStream socketOutputStream;
    InputStream socketInputStream;
    PrintWriter ftpOut;
    Reader ftpIn;
    ServerSocket dataChannelServerSock;
    Socket dataChannelClientSock;

    private String lastReply;
    private int dataPort;
    private boolean activeMode;
    private int timeoutMillis;
    private String dataEncoding;

    /**
     * Makes a session that is not connected yet; init connects it.
     */
    protected FTPSession() {
    }

    /**
     * Connects, calls preLogin and logs in (USER, PASS on 331, ACCT on 332).
     *
     * @param dport local port of active-mode data connections, 0 for any free one
     * @param timeout milliseconds for connecting and for each read
     * @param enc encoding of listings, null for the control encoding
     * @param svrEnc encoding of the control connection, null for the network encoding
     */
    void init(String host, int port, String user, String pass, String acct, int dport, boolean active, int timeout,
            String enc, String svrEnc, Object x) throws ftpCException, IOException {
        this.hostName = host;
        this.port = port;
        this.dataPort = dport;
        this.activeMode = active;
        this.timeoutMillis = timeout;
        this.dataEncoding = enc;
        this.svrEncoding = svrEnc;
        connect();
        try {
            preLogin();
            // 331 asks for a password and 332 for an account. 230 or 202 means the login is done,
            // and any other code fails it.
            int code = ftpCmd("USER " + user);
            if (code == 331) {
                code = ftpCmd("PASS " + pass);
            }
            if (code == 332) {
                code = ftpCmd("ACCT " + acct);
            }
            if (code != 230 && code != 202) {
                throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED, "", lastReply);
            }
        } catch (ftpCException | IOException | RuntimeException e) {
            // Any failure after connect closes every socket before the same exception is rethrown,
            // so a failed init leaves nothing open.
            forceDisconnect();
            throw e;
        }
    }

    protected void connect() throws ftpCException {
        try {
            usingProxy = false;
            connect(hostName, port);
        } catch (Exception e) {
            // -1 marks a failed connect, since there is no reply code to record.
            rc = -1;
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
        }
    }

    /**
     * Opens the control connection and reads the server's 220 greeting.
     */
    void connect(String host, int port) throws IOException {
        controlChannelSock = new Socket();
        // The one timeout bounds the connect, and through SO_TIMEOUT every later read; 0 means
        // wait forever.
        controlChannelSock.connect(new InetSocketAddress(host, port), timeoutMillis);
        controlChannelSock.setSoTimeout(timeoutMillis);
        String charset = svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding;
        socketOutputStream = controlChannelSock.getOutputStream();
        // Writer and reader use one charset, so commands and replies share the control encoding.
        ftpOut = new PrintWriter(new OutputStreamWriter(socketOutputStream, charset), true);
        socketInputStream = new BufferedInputStream(controlChannelSock.getInputStream());
        ftpIn = new InputStreamReader(socketInputStream, charset);
        // Any greeting other than 220 ends the connect, and init then closes nothing, because it
        // calls connect before its try.
        if (readReply() != 220) {
            throw new IOException("Unexpected greeting from the FTP server: " + lastReply);
        }
    }

    /**
     * Sends a command and reads its reply.
     *
     * @return the reply code
     */
    public int ftpCmd(String command) throws IOException, ftpCException {
        // "\r\n" is written explicitly because println would use the platform's line separator.
        ftpOut.print(command + "\r\n");
        // print does not trigger the writer's auto-flush, which only println, printf and format
        // do.
        ftpOut.flush();
        return readReply();
    }

    /** Reads one reply, single or multi-line, from the current control reader. */
    private int readReply() throws IOException {
        String line = readLine();
        // For a multi-line reply such as "230-Welcome" … "230 Done", lines are skipped up to the
        // one that starts with the code and a space. That line gives 230.
        if (line.length() > 3 && line.charAt(3) == '-') {
            String last = line.substring(0, 3) + " ";
            while (!line.startsWith(last)) {
                line = readLine();
            }
        }
        lastReply = line;
        try {
            // A line shorter than three characters or with a non-numeric code becomes an
            // IOException.
            rc = Integer.parseInt(line.substring(0, 3));
        } catch (RuntimeException e) {
            throw new IOException("Malformed reply from the FTP server: " + line);
        }
        return rc;
    }

    private String readLine() throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // A line ends at LF, and every CR is dropped, even one inside a line.
        while ((c = ftpIn.read()) != '\n') {
            // End of stream in the middle of a reply throws rather than returning part of a line.
            if (c == -1) {
                throw new EOFException("The FTP server closed the connection");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    ServerSocket createServerSocket(int port) throws IOException {
        // Port 0 lets the system pick a free port.
        return new ServerSocket(port);
    }

    Socket createClientSocket(String host, int port) throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), timeoutMillis);
        socket.setSoTimeout(timeoutMillis);
        return socket;
    }

    /** Called after connecting, before the login. */
    protected void preLogin() throws ftpCException {
    }

    /** Called before each data connection is set up. */
    protected void preDataChannelSetup() throws ftpCException {
    }

    /** Accepts the server's active-mode data connection. */
    protected void acceptDataConnection() throws ftpCException {
        try {
            dataChannelClientSock = dataChannelServerSock.accept();
        } catch (IOException e) {
            throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_ACCEPT_ERR, "", e.getMessage());
        }
    }

    /**
     * @return the lines of the listing of path (the current folder for null)
     */
    public String[] list(String path) throws IOException, ftpCException {
        byte[] listing = transfer(path == null ? "LIST" : "LIST " + path, 'A', null);
        // The charset is the first one set of the data encoding and the control encoding, with the
        // network encoding as the fallback.
        Charset charset = Charset.forName(dataEncoding != null ? dataEncoding : svrEncoding != null ? svrEncoding : EncUtil.getNetEncoding());
        List<String> lines = new ArrayList<>();
        // Splits on LF or CRLF and drops empty lines, so an empty listing gives an empty array.
        for (String line : new String(listing, charset).split("\r?\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        return lines.toArray(new String[0]);
    }

    public byte[] get(String remoteFile) throws IOException, ftpCException {
        return transfer("RETR " + remoteFile, 'I', null);
    }

    public void put(String remoteFile, byte[] data) throws IOException, ftpCException {
        transfer("STOR " + remoteFile, 'I', data);
    }

    /**
     * Runs a command over a new data connection: sends data, or returns what the server sends.
     */
    private byte[] transfer(String command, char type, byte[] upload) throws IOException, ftpCException {
        preDataChannelSetup();
        if (ftpCmd("TYPE " + type) != 200) {
            throw commandFailed();
        }
        if (activeMode) {
            // In active mode this side listens and tells the server where with PORT.
            dataChannelServerSock = createServerSocket(dataPort);
            int local = dataChannelServerSock.getLocalPort();
            String address = controlChannelSock.getLocalAddress().getHostAddress().replace('.', ',');
            // The port is sent as high and low byte: 5001 goes out as 19,137, since 5001 >> 8 is
            // 19 and 5001 & 0xff is 137.
            if (ftpCmd("PORT " + address + "," + (local >> 8) + "," + (local & 0xff)) != 200) {
                closeDataSockets();
                throw commandFailed();
            }
        } else {
            // In passive mode this side connects to the address the server names, before the
            // command is sent.
            if (ftpCmd("PASV") != 227) {
                throw commandFailed();
            }
            // find() rather than matches(), because the six numbers sit inside the reply text.
            Matcher m = PASV_ADDRESS.matcher(lastReply);
            if (!m.find()) {
                throw new IOException("Malformed PASV reply: " + lastReply);
            }
            // The first four numbers are the host and the last two the port: 19,137 gives 19 * 256
            // + 137 = 5001.
            dataChannelClientSock = createClientSocket(m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4),
                    Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6)));
        }
        int code = ftpCmd(command);
        // 125 means the data connection is already open, and 150 that it is about to open.
        if (code != 125 && code != 150) {
            closeDataSockets();
            throw commandFailed();
        }
        byte[] received = null;
        try {
            if (activeMode) {
                // The server connects only after it has accepted the command, so the accept has to
                // come after the 125 or 150 reply. The listening socket is then closed because
                // only one connection is expected.
                acceptDataConnection();
                dataChannelServerSock.close();
                dataChannelServerSock = null;
            }
            if (upload != null) {
                OutputStream out = dataChannelClientSock.getOutputStream();
                out.write(upload);
                out.flush();
            } else {
                received = dataChannelClientSock.getInputStream().readAllBytes();
            }
        } finally {
            // Runs on failure too. For STOR, closing the data socket is what ends the file for the
            // server.
            closeDataSockets();
        }
        // The final reply is read only after the data connection is closed. 226 or 250 means the
        // transfer completed.
        code = readReply();
        if (code != 226 && code != 250) {
            throw commandFailed();
        }
        // Null for uploads.
        return received;
    }

    private ftpCException commandFailed() {
        // Builds the message from lastReply, so it must be called after the failing reply has been
        // read.
        return new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_CMD_ERR, "", lastReply);
    }

    private void closeDataSockets() {
        closeQuietly(dataChannelClientSock);
        closeQuietly(dataChannelServerSock);
        dataChannelClientSock = null;
        dataChannelServerSock = null;
    }

    /**
     * Errors on close are ignored so they do not replace the exception that led to the close.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // nothing more to do with a socket that is going away
        }
    }

    /**
     * Sends QUIT and closes the control connection; does nothing when it is closed.
     */
    public void disconnect() throws IOException {
        // A second call, or one after forceDisconnect, does nothing, because the closed socket is
        // still referenced.
        if (controlChannelSock == null || controlChannelSock.isClosed()) {
            return;
        }
        try {
            ftpCmd("QUIT");
        } catch (ftpCException e) {
            // Wrapped so disconnect throws only IOException. The finally block closes the sockets
            // whether QUIT succeeds or not.
            throw new IOException(e.getMessage(), e);
        } finally {
            forceDisconnect();
        }
    }

    /** Closes every connection without a word to the server. */
    protected void forceDisconnect() {
        closeDataSockets();
        // The control socket field is kept, and its closed state is what disconnect checks.
        closeQuietly(controlChannelSock);
    }
}
