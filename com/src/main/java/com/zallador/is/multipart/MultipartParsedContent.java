/*
 * Holds the parts of a parsed multipart request body as an ordered list of PartContent entries,
 * filled through addContent and read back through getParts. Each PartContent carries one part's
 * name, content type, file name, upload flag, headers and body stream, while subclasses supply
 * content-type handling, header parsing and makeAvailable. getClonedStream lets a part body be
 * read more than once, either by rewinding a markable stream or by caching its bytes on the first
 * call.
 */
package com.zallador.is.multipart;

import com.wm.util.io.Streams;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores parts data from request's body in MultipartParsedContent object.
 */
public final class MultipartParsedContent {
    /**
     * Parts representations.
     */
    List<PartContent> parts;

    public MultipartParsedContent() {
        // An ArrayList keeps insertion order, so parts come back in the order addContent was
        // called.
        this.parts = new ArrayList<MultipartParsedContent.PartContent>();
    }

    public abstract static class PartContent {

        String contentType;
        String partNameKey;
        InputStream requestBody;
        boolean isFileUpload;
        String fileName;
        Map<String, String> headers;

        /**
         * Filled only when the body stream does not support mark/reset; once set, later calls
         * serve fresh streams over these bytes instead of the already drained original.
         */
        private byte[] clonedBytes;

        public abstract void contentType(String contenttype);

        public abstract void parseHeaders(InputStream inputStream);

        public abstract void makeAvailable(InputStream inputStream) throws IOException;

        public PartContent(String partNameKey, String fileName, boolean fileUpload) {
            this.fileName = fileName;
            this.isFileUpload = fileUpload;
            this.partNameKey = partNameKey;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public void setPartContent(InputStream requestBody) {
            this.requestBody = requestBody;
        }

        public void setPartNameKey(String nameKey) {
            this.partNameKey = nameKey;
        }

        public void setFileUpload(boolean isFileUpload) {
            this.isFileUpload = isFileUpload;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setHeaders(Map<String, String> headers) {
            // The map is copied, so later changes to the caller's map do not reach this part; a
            // null argument makes the HashMap constructor throw NullPointerException.
            this.headers = new HashMap<String, String>(headers);
        }

        public String getContentType() {
            return contentType;
        }

        public String getPartNameKey() {
            return partNameKey;
        }

        public InputStream getPartContent() {
            return requestBody;
        }

        public boolean isFileUpload() {
            return isFileUpload;
        }

        public String getFileName() {
            return fileName;
        }

        public Map<String, String> getHeaders() {
            // Returns a copy, so callers cannot change the stored headers; setHeaders must have
            // been called first or the copy fails on null.
            return new HashMap<String, String>(headers);
        }

        @Override
        public String toString() {
            return "PartInfo [contentType=" + contentType + ", partNameKey=" + partNameKey + ", partContent=" + requestBody
                    + ", isFileUpload=" + isFileUpload + ", fileName=" + fileName + ", headers=" + headers + "]";
        }

        /**
         * Returns a stream over the part content that can be read again. If the underlying stream supports
         * mark/reset it is reset and returned; otherwise its content is read once into memory and a new stream
         * over the cached bytes is returned on each call.
         * 
         * @return InputStream, or null if there is no part content
         * @throws IOException
         */
        public InputStream getClonedStream() throws IOException {
            if (requestBody != null) {
                if (requestBody.markSupported()) {
                    // Rewinds to whatever mark the stream's creator set, since this method never
                    // calls mark itself, and hands back the same shared stream object.
                    requestBody.reset();
                    return requestBody;
                } else {
                    if (clonedBytes != null) {
                        // Each call gets a new stream positioned at byte 0 of the cached body.
                        return new BufferedInputStream(new ByteArrayInputStream(clonedBytes));
                    }
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Drains the whole original stream into memory in 2048-byte chunks, so the
                    // original cannot be read again and only the cache is used afterwards.
                    Streams.pipe(requestBody, bos, 2048, -1, false);
                    clonedBytes = bos.toByteArray();
                    return new BufferedInputStream(new ByteArrayInputStream(clonedBytes));
                }
            }
            // No body was set, so there is nothing to clone.
            return null;
        }

    }

    public void addContent(PartContent partInfo) {
        // Nothing checks for null or duplicates, so the same part can be added twice.
        this.parts.add(partInfo);
    }

    public List<PartContent> getParts() {
        return parts;
    }
}
