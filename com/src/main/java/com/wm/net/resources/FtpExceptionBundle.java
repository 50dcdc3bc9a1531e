package com.wm.net.resources;

import java.util.ListResourceBundle;

/**
 * FTP client error messages.
 */
public class FtpExceptionBundle extends ListResourceBundle {

    /** The server cannot be reached. */
    public static final int FTP_CONNECT_ERROR = 1;

    /** AUTH was refused. */
    public static final int FTP_AUTH_CMD_ERR = 2;

    /** TLS cannot be set up on the control channel. */
    public static final int FTP_SSL_SETUP_ERR = 3;

    /** PBSZ was refused. */
    public static final int FTP_PBSZ_CMD_ERROR = 4;

    /** PROT was refused. */
    public static final int FTP_PROT_CMD_ERROR = 5;

    /** The login was refused. */
    public static final int FTP_LOGIN_FAILED = 6;

    /** The server did not connect to the active-mode data port. */
    public static final int FTP_ACCEPT_ERR = 7;

    /** A command was refused. */
    public static final int FTP_CMD_ERR = 8;

    /**
     * Keys are the decimal strings of the constants above, so each constant must stay unique and
     * unchanged. {0} takes the arg of ftpCException. The SSL message has no separator before {0},
     * so its arg must bring its own.
     */
    static final Object[][] contents = {
            { Integer.toString(FTP_CONNECT_ERROR), "Cannot connect to the FTP server: {0}" },
            { Integer.toString(FTP_AUTH_CMD_ERR), "AUTH command refused with reply code {0}" },
            { Integer.toString(FTP_SSL_SETUP_ERR), "Cannot secure the control channel{0}" },
            { Integer.toString(FTP_PBSZ_CMD_ERROR), "PBSZ command refused with reply code {0}" },
            { Integer.toString(FTP_PROT_CMD_ERROR), "PROT command refused with reply code {0}" },
            { Integer.toString(FTP_LOGIN_FAILED), "Login failed: {0}" },
            { Integer.toString(FTP_ACCEPT_ERR), "Cannot accept the data connection: {0}" },
            { Integer.toString(FTP_CMD_ERR), "FTP command failed: {0}" },
    };

    @Override
    protected Object[][] getContents() {
        return contents;
    }
}
