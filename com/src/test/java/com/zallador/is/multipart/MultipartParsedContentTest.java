package com.zallador.is.multipart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class MultipartParsedContentTest {

    /** A parser's part: its body is the stream handed to makeAvailable. */
    static class Part extends MultipartParsedContent.PartContent {
        Part() {
            super("file1", "a.txt", true);
        }

        @Override
        public void contentType(String contenttype) {
            setContentType(contenttype);
        }

        @Override
        public void parseHeaders(InputStream inputStream) {
        }

        @Override
        public void makeAvailable(InputStream inputStream) {
            setPartContent(inputStream);
        }
    }

    static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes());
    }

    @Test
    void keepsPartsHeadersAndARereadableBody() throws Exception {
        MultipartParsedContent content = new MultipartParsedContent();
        Part p = new Part();
        p.makeAvailable(new PushbackInputStream(new ByteArrayInputStream("abc".getBytes())));
        p.setHeaders(Map.of("Content-Type", "text/plain"));
        content.addContent(p);
        InputStream first = p.getClonedStream();
        assertEquals("abc", read(first));
        InputStream second = p.getClonedStream();
        assertEquals("abc", read(second));
        assertNotSame(first, second);
        assertEquals(List.of(p), content.getParts());
        assertEquals(Map.of("Content-Type", "text/plain"), p.getHeaders());
        p.getHeaders().clear();
        assertEquals(Map.of("Content-Type", "text/plain"), p.getHeaders());

        Part marked = new Part();
        marked.makeAvailable(new ByteArrayInputStream("xyz".getBytes()));
        InputStream once = marked.getClonedStream();
        assertEquals("xyz", read(once));
        assertSame(once, marked.getClonedStream());
        assertEquals("xyz", read(once));

        assertNull(new Part().getClonedStream());
        Part unmarked = new Part();
        unmarked.makeAvailable(new BufferedInputStream(new ByteArrayInputStream("q".getBytes())));
        assertEquals("Resetting to invalid mark", assertThrows(IOException.class, unmarked::getClonedStream).getMessage());
    }
}
