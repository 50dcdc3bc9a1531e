/*
 * Tests SocketWrapper's checks on pooled sockets over a real loopback connection made fresh for
 * each test. The checks cover staleness, the quick read test, the RG ping, expiry by idle time,
 * use count and age, and quiet closing. Usage and aging limits come from system properties, which
 * are cleared after each test so they cannot affect others.
 */
package com.wm.net.socket.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Over a loopback connection: c is the pooled client side, s the server side. */
class SocketWrapperTest {

    ServerSocket server;
    Socket c;
    Socket s;

    @BeforeEach
    void connect() throws Exception {
        // Backlog 1 on the loopback address, enough for the single client each test connects.
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        c = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
        s = server.accept();
    }

    @AfterEach
    void close() throws Exception {
        c.close();
        s.close();
        server.close();
        // Removes the pool limits set by expiresByIdleTimeUsageAndAge, even if it failed before
        // clearing them itself.
        System.clearProperty("watt.net.socketPool.usageLimit");
        System.clearProperty("watt.net.socketPool.agingLimit");
    }

    @Test
    void anOpenSocketIsNotStale() {
        SocketWrapper w = new SocketWrapper("127.0.0.1", server.getLocalPort(), c);
        assertFalse(w.isStale(30, false));
        assertTrue(SocketWrapper.passesQuickTest(c, false));
    }

    @Test
    void aSocketWhoseDataArrivesDuringTheReadTestIsNotReused() throws Exception {
        // available() always reports 0 here, so a check for waiting data alone would pass this
        // socket. The test expects passesQuickTest to reject it anyway, because the peer's bytes
        // are there to read.
        Socket late = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort()) {
            @Override
            public InputStream getInputStream() throws IOException {
                return new FilterInputStream(super.getInputStream()) {
                    @Override
                    public int available() {
                        return 0; // the data comes after the check for waiting data
                    }
                };
            }
        };
        // Closes both the overridden client and the accepted peer, whatever the assertion does.
        try (late; Socket peer = server.accept()) {
            peer.getOutputStream().write("hello".getBytes(StandardCharsets.US_ASCII));
            // Gives the written bytes time to reach the client's receive buffer before the check.
            Thread.sleep(50);
            assertFalse(SocketWrapper.passesQuickTest(late, false));
        }
    }

    @Test
    void pingsAnRgSocket() throws Exception {
        // The RG check writes a 12-byte ping ending in -RG-PING and a newline to the peer. isStale
        // with true sends the same ping again, as the second read shows.
        assertTrue(SocketWrapper.isValidRGSocket(c));
        String ping = new String(s.getInputStream().readNBytes(12), StandardCharsets.US_ASCII);
        assertTrue(ping.endsWith("-RG-PING\n"), ping);
        assertFalse(new SocketWrapper(c).isStale(30, true));
        assertEquals(ping, new String(s.getInputStream().readNBytes(12), StandardCharsets.US_ASCII));
    }

    @Test
    void expiresByIdleTimeUsageAndAge() {
        long now = System.currentTimeMillis();
        // Last used 31 s ago: past an idle limit of 30 but within 60, which shows the argument is
        // in seconds.
        assertTrue(new SocketWrapper(c, now - 31000).isExpired(30));
        assertFalse(new SocketWrapper(c, now - 31000).isExpired(60));

        // With a limit of 5, the first four incrUsage calls leave the wrapper valid and the fifth
        // expires it.
        System.setProperty("watt.net.socketPool.usageLimit", "5");
        SocketWrapper used = new SocketWrapper(c);
        for (int i = 0; i < 4; i++) {
            used.incrUsage();
            assertFalse(used.isExpired(30));
        }
        used.incrUsage();
        assertTrue(used.isExpired(30));
        System.clearProperty("watt.net.socketPool.usageLimit");

        System.setProperty("watt.net.socketPool.agingLimit", "1000");
        // lastused is set to now so the idle check passes; the 2000 ms age past the limit of 1000
        // alone expires it.
        SocketWrapper old = new SocketWrapper(c, now - 2000);
        old.setLastused(now);
        assertTrue(old.isExpired(30));
    }

    @Test
    void aClosedPeerMakesTheSocketStale() throws Exception {
        // The pause lets the peer's close reach the client before the three checks all reject the
        // socket.
        s.close();
        Thread.sleep(50);
        assertTrue(new SocketWrapper(c).isStale(30, false));
        assertFalse(SocketWrapper.passesQuickTest(c, false));
        assertFalse(SocketWrapper.isValidRGSocket(c));
    }

    @Test
    void closesQuietly() {
        SocketWrapper w = new SocketWrapper(c);
        // close also drops the wrapper's reference, and a closed socket then fails the quick test.
        // The static close accepts null without throwing.
        w.close();
        assertTrue(c.isClosed());
        assertNull(w.getSocket());
        assertFalse(SocketWrapper.passesQuickTest(c, true));
        SocketWrapper.close(null);
    }
}
