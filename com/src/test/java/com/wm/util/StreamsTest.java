/*
 * Checks the byte-stream helpers of Streams: reading a whole stream, reading a bounded prefix,
 * copying between streams with a limit, reading lines, and turning a string into a stream. A
 * hand-made stream throws a socket exception where a normal stream would signal end of stream. It
 * shows how reads treat a dropped connection, and that the closing variant closes its input
 * whether it succeeds or throws.
 */
package com.wm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class StreamsTest {

    /** Gives its text, then fails as a reset connection does; remembers being closed. */
    static class ResetAfter extends InputStream {
        final ByteArrayInputStream text;
        boolean closed;

        ResetAfter(String text) {
            this.text = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Reports a connection reset where a normal stream would return -1, so every read after
         * the last byte throws.
         */
        @Override
        public int read() throws IOException {
            int c = text.read();
            if (c < 0) {
                throw new SocketException("Connection reset");
            }
            return c;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = text.read(b, off, len);
            if (n < 0) {
                throw new SocketException("Connection reset");
            }
            return n;
        }

        /**
         * Only records the call, so tests can check that the stream was closed.
         */
        @Override
        public void close() {
            closed = true;
        }
    }

    static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void readsFullyUpToAConnectionReset() throws Exception {
        assertEquals("hello world", text(Streams.readFully(in("hello world"))));
        // Bytes read before the reset are returned, not lost; only a reset before any byte arrives
        // (next assertion) reaches the caller.
        assertEquals("abc", text(Streams.readFully(new ResetAfter("abc"))));
        assertThrows(SocketException.class, () -> Streams.readFully(new ResetAfter("")));
        ResetAfter failing = new ResetAfter("");
        // readFullyAndClose must close its input even when the read throws.
        assertThrows(SocketException.class, () -> Streams.readFullyAndClose(failing));
        assertTrue(failing.closed);
        ResetAfter ok = new ResetAfter("abc");
        assertEquals("abc", text(Streams.readFullyAndClose(ok)));
        assertTrue(ok.closed);
    }

    @Test
    void readsBytesUpToTheGivenSize() throws Exception {
        // The size caps the result: 5000 bytes in, 2048 out; a shorter input (next line) yields
        // only what it has.
        assertEquals(2048, Streams.readBytes(new ByteArrayInputStream(new byte[5000]), 2048).length);
        assertEquals("abc", text(Streams.readBytes(in("abc"), 10)));
        assertEquals(10, Streams.readBytes(new ByteArrayInputStream(new byte[5000]), 10).length);
    }

    @Test
    void pipesUpToAMaximum() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A buffer of 4 and a maximum of 6 copy exactly the first six of ten bytes, so the limit
        // cuts inside the second buffer-full.
        Streams.pipe(in("abcdefghij"), out, 4, 6, true);
        assertEquals("abcdef", out.toString());
        out.reset();
        // A maximum of 0 means no limit, and the two-argument form copies everything too.
        Streams.pipe(in("abcdefghij"), out, 4, 0, false);
        assertEquals("abcdefghij", out.toString());
        out.reset();
        Streams.pipe(in("abcdefghij"), out);
        assertEquals("abcdefghij", out.toString());
        out.reset();
        // The io package's pipe takes -1 as no limit.
        com.wm.util.io.Streams.pipe(in("abcdefghij"), out, 3, -1, false);
        assertEquals("abcdefghij", out.toString());
    }

    @Test
    void readsLinesAndMakesStreams() throws Exception {
        InputStream lines = in("line1\r\nline2\nlast");
        // CRLF and bare LF both end a line and are dropped; text after the last break still forms
        // a line, and null marks the end.
        assertEquals("line1", Streams.readLine(lines));
        assertEquals("line2", Streams.readLine(lines));
        assertEquals("last", Streams.readLine(lines));
        assertNull(Streams.readLine(lines));
        // A lone CR with no LF after it is kept as part of the line.
        assertEquals("end\r", Streams.readLine(in("end\r")));
        // é takes two bytes in UTF-8, so five characters give 6 bytes.
        assertEquals(6, Streams.stringToInputStream("h\u00e9llo", "UTF-8").readAllBytes().length);
        // A null or empty encoding name still gives a stream whose bytes read back as the text.
        assertEquals("hello", text(Streams.stringToInputStream("hello", null).readAllBytes()));
        assertEquals("hello", text(Streams.stringToInputStream("hello", "").readAllBytes()));
    }
}
