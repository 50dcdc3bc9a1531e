package com.wm.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;

/** Methods to handle various input/output streams. */            
public class Streams {
  public static byte[] readFully(InputStream is) throws IOException {
    BufferedInputStream bi = new BufferedInputStream(is);
    ByteOutputBuffer os = new ByteOutputBuffer();
    int len = 0, prevlen = 0;
    byte[] tempIn = new byte[2048];
    // Reads in 2048-byte chunks until read returns -1.
    while (len != -1 ) {
    	try {
      prevlen = len;
      len = bi.read(tempIn);
      } catch (EOFException e) {
        len = -1;
      } catch (SocketException se) {
    	  // A socket reset after some data has arrived counts as end of stream, and the bytes read
    	  // so far are returned. A reset before any data is thrown to the caller.
    	  if (prevlen > 0)
    		  len = -1;
    	  else throw se;
      }
    if (len > 0) os.write(tempIn, 0, len);
    }
    return os.toByteArray();
  }
  
  public static byte[] readFullyAndClose(InputStream is) throws IOException {
	    try {
	    	return readFully(is);
	    } finally {
	    	try {
	    		if (is != null)
	    			is.close();
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
	    }
	  }

  public static byte[] readBytes(InputStream is, long size) throws IOException {
    ByteOutputBuffer os = new ByteOutputBuffer();
    byte[] b = new byte[1024];
    int bread;
    // A size over Integer.MAX_VALUE wraps on the cast, which may give zero or a negative total and
    // return an empty array.
    int total = (int) size;
    while (total > 0) {
      try {
        bread = is.read(b, 0, Math.min(b.length, total));
      } catch (EOFException e) {
        bread = -1;
      }
      if (bread == -1) break;
      total = total - bread;
      if (bread > 0) os.write(b, 0, bread);
    }
    return os.toByteArray();
  }

  public static void pipe(InputStream is, OutputStream os) throws IOException {
    pipe(is, os, 2048, 0, true);
  }

  public static void pipe(InputStream is, OutputStream os, int bsize, int max, boolean flush) throws IOException { 
    int tot = 0, len = 0;
    byte[] tempIn = new byte[bsize];
    while (len != -1 ) {
      try {
        len = is.read(tempIn, 0, max > 0 ? Math.min(bsize, max - tot) : bsize);
      } catch (EOFException e) {
        len = -1;
      }
      // A zero-length read just loops again; only -1 ends the copy.
      if (len <= 0) continue;
      tot += len;
      os.write(tempIn, 0, len);
      // At most max bytes are copied; a max of 0 or less means no limit.
      if (max > 0 && tot >= max) break;
    }
    if (flush) os.flush();
  }

  public static String readLine(InputStream input) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(100);
    int ch;
    while (true) {
      ch = input.read();
      // at end of stream, return a last unterminated line if any bytes were read
      if (ch == -1) { return (buffer.size() == 0) ? null : new String(buffer.toByteArray()); }
      else if (ch == '\r') {
        // A lone '\r' is kept, along with the byte after it unless the stream ends there.
        ch = input.read();
        if (ch == '\n') return new String(buffer.toByteArray());
        buffer.write('\r'); if (ch != -1) buffer.write(ch);
      } else if (ch == '\n') { return new String(buffer.toByteArray()); }
      else buffer.write(ch);
    }
  }

	/**
	 * Construct an InputStream from a String.
	 * @param string - java.lang.String from which the InputStream is constructed from
	 * @param encoding - String equivalent of the character set in which the string text is
	 * @return InputStream containing the String
	 * @throws UnsupportedEncodingException while converting String to byte[]
	 */
	public static InputStream stringToInputStream(String string, String encoding) throws UnsupportedEncodingException {
		byte[] stringBytes = null;
		// A null or empty encoding falls back to the platform default charset.
		if ((encoding != null) && (!encoding.isEmpty())) {
			stringBytes = string.getBytes(encoding);
		} else {
			stringBytes = string.getBytes();
		}
		return new ByteArrayInputStream(stringBytes);
	}
}
