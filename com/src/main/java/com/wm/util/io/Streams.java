package com.wm.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copying.
 */
public class Streams {

    private Streams() {
    }

    /**
     * Copies in to out, bufSize bytes at a time, stopping once max bytes are copied (max &lt;= 0: no
     * limit); flushes out when asked.
     */
    public static void pipe(InputStream in, OutputStream out, int bufSize, int max, boolean flush) throws IOException {
        com.wm.util.Streams.pipe(in, out, bufSize, max, flush);
    }
}
