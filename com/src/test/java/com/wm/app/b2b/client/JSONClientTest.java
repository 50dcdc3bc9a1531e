/*
 * Tests JSONClient end to end against a stub server run in a separate JVM. The stub's first output
 * line gives its port, all tests share that one process, and each test gets a freshly connected
 * client. Expected echo replies are built whole by echo(), so assertions compare complete JSON
 * strings. The CSRF token lives in the static Context.csrfToken, which every client and test
 * shares. Tests therefore read it after a first invoke rather than assuming a value.
 */
package com.wm.app.b2b.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.lang.ns.NSName;
import com.wm.util.coder.IDataJSONCoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.ServerSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Against stubs/JsonServiceStandIn.java, run as a child process as its README says. */
class JSONClientTest {

    static Process standIn;
    static int port;
    JSONClient jc;

    @BeforeAll
    static void start() throws Exception {
        // Runs java from the current JRE with a source file path, so the stub runs from source.
        // The path is resolved against the working directory, so tests must start from the module
        // folder.
        standIn = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File("../stubs/JsonServiceStandIn.java").getAbsolutePath(), "0").start();
        String line = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine();
        // The first line must read "listening on <port>": "listening on 50123" gives 50123. Any
        // other first line fails the parse, and with it every test.
        port = Integer.parseInt(line.substring("listening on ".length()));
    }

    @AfterAll
    static void stop() {
        // Ends the child process so no stub server outlives the run.
        standIn.destroy();
    }

    @BeforeEach
    void connect() {
        jc = new JSONClient();
        // Each test connects a new client, but the CSRF token in Context carries over from earlier
        // tests.
        jc.connect("127.0.0.1:" + port, "alice", "pw");
        jc.setUserAgent("demo-agent");
    }

    static String echo(String input) {
        // The input is inserted as raw JSON text, so callers pass JSON such as "{}" rather than a
        // quoted string.
        return "{\"service\":\"demo:echo\",\"user\":\"alice\",\"userAgent\":\"demo-agent\",\"input\":" + input + "}";
    }

    @Test
    void invokesAServiceAndKeepsTheCsrfToken() {
        assertEquals(echo("{\"inString\":\"hello\"}"), jc.invoke("demo", "echo", "{\"inString\":\"hello\"}"));
        // After the first call a token is present. The second call, with null input, comes back
        // with the token as its only field, showing the client adds the token to the request body.
        String token = Context.csrfToken;
        assertTrue(token != null && !token.isEmpty());
        assertEquals(echo("{\"secureCSRFToken\":\"" + token + "\"}"), jc.invoke("demo", "echo", null));
    }

    @Test
    void sendsTheTokenBackAndFailsOnAForgedOne() {
        jc.invoke("demo", "echo", "{}");
        String token = Context.csrfToken;
        assertEquals(echo("{\"secureCSRFToken\":\"" + token + "\",\"inString\":\"hi\"}"), jc.invoke("demo", "echo", "{\"inString\":\"hi\"}"));
        // Overwriting the shared token shows the server checks it. The 403 reply surfaces as a
        // ServiceException carrying the HTTP error text and the invoke URL.
        Context.csrfToken = "forged";
        assertEquals("Server returned HTTP response code: 403 for URL: http://127.0.0.1:" + port + "/invoke/demo/echo",
                assertThrows(ServiceException.class, () -> jc.invoke("demo", "echo", "{}")).getMessage());
    }

    @Test
    void turnsAnErrorReplyIntoAServiceException() {
        // A service error reply becomes a ServiceException whose message is the remote exception's
        // class and message.
        assertEquals("java.lang.Exception: boom",
                assertThrows(ServiceException.class, () -> jc.invoke("demo", "fail", "{\"message\":\"boom\"}")).getMessage());
    }

    @Test
    void turnsUnsupportedRpcIntoAnAccessException() {
        // This reply is reported as an AccessException, not a ServiceException.
        assertEquals("Unsupported RPC", assertThrows(AccessException.class, () -> jc.invoke("demo", "unsupported", "{}")).getMessage());
    }

    @Test
    void failsWhenUnreachableOrNotConnected() throws Exception {
        int closed;
        // Binding port 0 and closing the socket yields a port that is very likely free, so the
        // connection is refused. The ConnectException is kept as the cause.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        jc.connect("127.0.0.1:" + closed, "alice", "pw");
        ServiceException refused = assertThrows(ServiceException.class, () -> jc.invoke("demo", "echo", "{}"));
        assertEquals("Connection refused", refused.getMessage());
        assertInstanceOf(ConnectException.class, refused.getCause());
        // A client that never called connect fails before any network access.
        assertEquals("Not connected to a server.", assertThrows(ServiceException.class, () -> new JSONClient().invoke("demo", "echo", "{}")).getMessage());
    }

    @Test
    void invokesOnAThread() throws Exception {
        jc.invoke("demo", "echo", "{}");
        String token = Context.csrfToken;
        // invokeThreaded returns an InvokeThread whose getResult gives the reply, which includes
        // the shared token. The NSName overload is also checked, by the service name echoed back.
        assertEquals(echo("{\"secureCSRFToken\":\"" + token + "\",\"n\":1}"), jc.invokeThreaded("demo", "echo", "{\"n\":1}").getResult());
        assertTrue(jc.invokeThreaded(NSName.create("pub.x:echo"), "{\"n\":2}").getResult().startsWith("{\"service\":\"pub.x:echo\""));
        InvokeThread failing = jc.invokeThreaded("demo", "fail", "{\"message\":\"bad\"}");
        // A failing threaded call throws from getResult with the same message as a direct invoke.
        assertEquals("java.lang.Exception: bad", assertThrows(ServiceException.class, failing::getResult).getMessage());
    }

    @Test
    void sendsAndReadsInEachEncodingWithTheChosenAgent() {
        // Each encoding must round-trip a non-ASCII character unchanged in both directions.
        for (IDataJSONCoder.JSON_ENCODING encoding : IDataJSONCoder.JSON_ENCODING.values()) {
            jc.setEncoding(encoding);
            assertEquals(encoding, jc.getEncoding());
            String reply = jc.invoke("demo", "echo", "{\"text\":\"h\u00e9llo\"}");
            assertTrue(reply.contains("\"text\":\"h\u00e9llo\""), encoding + ": " + reply);
        }
        String defaultAgent = new JSONClient().getUserAgent();
        // Both a null and an empty user agent fall back to the agent a new client reports by
        // default.
        for (String agent : new String[] { null, "" }) {
            jc.setUserAgent(agent);
            assertTrue(jc.invoke("demo", "echo", "{}").contains("\"userAgent\":\"" + defaultAgent + "\""));
        }
    }

    @Test
    void insertsANameValuePairAfterTheOpeningBrace() {
        // The pair goes right after '{', with a comma only when the object already has members.
        // Input that is not a JSON object, such as "[]", is rejected.
        assertEquals("{\"k\":\"v\"}", jc.insertJsonNVPair("{}", "k", "v"));
        assertEquals("{\"k\":\"v\",\"a\":1}", jc.insertJsonNVPair("{\"a\":1}", "k", "v"));
        assertThrows(IllegalArgumentException.class, () -> jc.insertJsonNVPair("[]", "k", "v"));
    }
}
