/*
 * Reads the cached auth token for an alias from ./.token/<alias>, relative to the process working
 * directory, as untrimmed UTF-8 text; returns null if the file is absent or unreadable, logging
 * the read error.
 */
package com.zallador.is.wpm.util;

import com.zallador.is.wpm.impl.WpmMsgBundle;
import com.zallador.is.wpm.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class FileUtils {

    private FileUtils() {

    }

    public static String getWmrAuthToken(String wmrAlias) {
        File tokenFile = new File("./.token/" + wmrAlias);
        if (tokenFile.exists()) {
            try {
                return org.apache.commons.io.FileUtils.readFileToString(tokenFile, StandardCharsets.UTF_8);
            } catch (IOException e) {
                LogUtils.logException(WpmMsgBundle.EXCEPTION, LogUtils.LogLevel.ERROR, e);
            }
        }
        return null;
    }

}
