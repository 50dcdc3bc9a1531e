/*
 * Wraps a pooled client socket with the bookkeeping a pool needs to decide whether it can be
 * handed out again: last-use time, creation time, usage count and an isNew flag. isStale is the
 * main entry point, and its callers choose between two checks. The ordinary path first applies the
 * time and usage limits in isExpired and then a non-blocking read probe. The RG path skips those
 * limits and instead runs the read probe followed by a one-line ping write. Limits come from
 * SocketPoolManager.getCurrent(), and all debug output goes through SocketPoolManager.log.
 */
package com.wm.net.socket.pool;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class SocketWrapper
{
  Socket              socket;
  long                lastused;
  long                timeCreated;
  int                 usageCount    ;
  int                keepAliveTimeout;
  /**
   * Set only by the host/port constructor and otherwise null; it is read only to decide whether
   * isExpired writes debug output.
   */
  String     host;
  int        port;

  boolean isNew                      = false;

  public SocketWrapper(Socket socket){
    this.socket =socket;
    this.lastused = System.currentTimeMillis();
    // Creation time equals the first lastused value, so the socket's age counts from when it was
    // wrapped.
    this.timeCreated =lastused;
  }

  public SocketWrapper(Socket socket, boolean isNew){
    this.socket = socket;
    this.lastused = System.currentTimeMillis();
    this.isNew = isNew;
    this.timeCreated = lastused;
  }
  
  public SocketWrapper(Socket socket, long lastUsed){
    this.socket = socket;
    this.lastused = lastUsed;
    // The supplied time serves as both the last-use and the creation time, so a caller passing an
    // old timestamp makes the wrapper already aged.
    this.timeCreated = lastused;
  }
  
  public SocketWrapper(String host, int port,Socket socket){
    this.host =host;
    this.port =port;
    this.socket =socket;
    this.lastused = System.currentTimeMillis();
    this.timeCreated =lastused;
  }
  
  public Socket getSocket() {
    return socket;
  }

  public void setSocket(Socket socket) {
    this.socket = socket;
  }

  public long getLastused() {
    return lastused;
  }

  public void setLastused(long lastused) {
    this.lastused = lastused;
  }

  public void setSoTimeout(int timeout) throws SocketException
  {
    if(SocketPoolManager.isDebug(this.socket)) SocketPoolManager.log("<SocketWrapper> set socket soTimeout = " + timeout+ " " + this.socket.hashCode());
    socket.setSoTimeout(timeout);
  }

  /**
   * Nothing in this class calls this, so callers must count each use for the usage limit in
   * isExpired to take effect.
   */
  public void incrUsage(){
     this.usageCount++;
  }
  
  public int getUsageCount(){
    return this.usageCount;
  }
  
  public long getTimeCreated(){
    return this.timeCreated;
  }
  public boolean isStale (int keepAliveTimeout, boolean isRG)
  {
    // With isRG true, the keep-alive, aging and usage limits are not checked at all; only the live
    // RG test decides.
    if(!isRG && isExpired(keepAliveTimeout)) return true;
    if(isRG) return !isValidRGSocket(this.socket);
    return !passesQuickTest(this.socket, true);
  }

  public boolean isExpired(int keepAliveTimeout)
  {
    // keepAliveTimeout is in seconds and lastused in milliseconds; for example, 30 becomes 30000,
    // so a socket idle for 30001 ms is expired.
    if (System.currentTimeMillis() - this.lastused > keepAliveTimeout * 1000) {
      if(SocketPoolManager.isDebug(this.host)) SocketPoolManager.log("<SocketWrapper> KeepAlive timeout expired for socket " + this.socket.hashCode());
      return true;
    }
    // The aging limit is compared directly with elapsed milliseconds since creation.
    if (System.currentTimeMillis() - getTimeCreated() >= SocketPoolManager.getCurrent().getAgingLimit()) {
      if(SocketPoolManager.isDebug(this.host)) SocketPoolManager.log("<SocketWrapper> Aging limit reached for socket " + this.socket.hashCode());
      return true;
    }
    if (getUsageCount() >= SocketPoolManager.getCurrent().getUsageLimit()) {
      if(SocketPoolManager.isDebug(this.host)) SocketPoolManager.log("<SocketWrapper> Usage limit reached for socket " + this.socket.hashCode());
      return true;
    }
    return false;
  }
  
  public void close(){
    // The field is nulled afterwards, so later calls on this wrapper that use socket will fail.
    SocketWrapper.close(this.socket);
    this.socket = null;
  }
  
  public static void close(Socket socket){
    if (socket == null) return;
    // Captured before closing so every log line for this socket shows the same identifier.
    int sock = socket.hashCode();
    try{
      // Output is shut down in its own try so that a failure here still lets close() run below.
      socket.shutdownOutput();
    }catch (Exception e){
      if(SocketPoolManager.isDebug(socket)) SocketPoolManager.log("<SocketWrap> got exception during shutdown of socket " + sock + "; exception: " + e.getMessage());
    }
    try{
      socket.close();
      if(SocketPoolManager.isDebug(socket)) SocketPoolManager.log("<SocketWrap> closed socket " + " " + sock);
      
    }catch(Exception e){
      if(SocketPoolManager.isDebug(socket)) SocketPoolManager.log("<SocketWrap> got exception during close of socket " + sock + "; exception: " + e.getMessage());
    }
  }
  
  public boolean isNew() {
    return isNew;
  }
  
  public void setIsNew(boolean flag) {
    this.isNew = flag;
  }
  
  // Writes CR LF through a 1-byte send buffer; a failure means the connection is broken.
  private static boolean isBrokenSocket(Socket s)
  {
    boolean isBroken = false;
    int bufsize = -1;
    try {
      OutputStream out = s.getOutputStream();
      bufsize = s.getSendBufferSize();
      s.setSendBufferSize(1);
      out.write(13);
      out.write(10);
      out.flush();
    }
    catch (Exception e)
    {
      isBroken = true;
    } finally
    {
      // bufsize stays -1 when getSendBufferSize never returned, and then there is nothing to
      // restore; a failed restore also counts as broken.
      if ((!isBroken) && (bufsize != -1)) {
        try {
          s.setSendBufferSize(bufsize); } catch (SocketException e) {
          isBroken = true;
        }
      }

    }

    return isBroken;
  }
  
  public static boolean sendRGPing(Socket socket)
  {
    boolean pinged = false;
    try {
      OutputStream out = socket.getOutputStream();
      String ping = "SAG-RG-PING\n";
      out.write(ping.getBytes());
      out.flush();
      // Success means only that the write and flush did not throw; no reply is read.
      pinged = true;
    } catch (Exception e) {
      if(SocketPoolManager.isDebug(socket)) SocketPoolManager.log("<SocketWrapper> socket " + socket.hashCode() + " is stale based on the RG-PING test; exception : " + e.getMessage());
      pinged = false;
    }
    return pinged;
  }

  public static boolean isValidRGSocket(Socket socket)
  {
    boolean isValid = true;

    // A write fallback is not requested here because the ping below is itself a write test.
    if (!passesQuickTest(socket, false)) return false;
    try
    {
      isValid = sendRGPing(socket);
    }
    catch (Exception e)
    {
      isValid = false;
    }

    return isValid;
  }

  // Peeks one byte with a short timeout; end of stream or a read error marks the socket as stale.
  public static boolean passesQuickTest(Socket socket, boolean fallBackToWriteTest) {
    if (socket.isClosed() || socket.isInputShutdown() || socket.isOutputShutdown()) return false;
    boolean isValid = true;
    try {
      // A fresh BufferedInputStream is made for each call, so a byte it peeks never reaches later
      // readers of the socket.
      BufferedInputStream inputStream = new BufferedInputStream(socket.getInputStream());
      if (!inputStream.markSupported()) {
        if (fallBackToWriteTest) return !isBrokenSocket(socket);
        if (SocketPoolManager.isDebug(socket)) SocketPoolManager.log("<SocketWrapper> skipping quick read test on socket " + socket.hashCode() + " because its inputstream doesn't support mark/reset; writeTest is not requested so assuming the socket is not Stale");
        return true;
      } else if (inputStream.available() <= 0) {
        // The caller's timeout is saved and restored in finally, so the 5 ms probe does not leak
        // into later reads.
        int soTimeout = socket.getSoTimeout();
        try {
          socket.setSoTimeout(5);

          // -1 means the peer closed the connection (end of stream); any data read here is taken
          // from the socket and lost to its later readers, so that socket is not reused either.
          inputStream.read();
          isValid = false;
        }
        finally
        {
          socket.setSoTimeout(soTimeout);
        }
      } } catch (SocketTimeoutException e) { } catch (IOException e) { if (SocketPoolManager.isDebug(socket)) SocketPoolManager.log("<SocketWrapper> socket " + socket.hashCode() + " is stale based on the read test; exception : " + e.getMessage());

      isValid = false;
    }
    return isValid;
  }
}
