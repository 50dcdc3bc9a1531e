/*
 * Tests BreakPointManager's session registry and BreakPointSession's bookkeeping: breakpoint
 * status numbers, pipelines, call stack, flow states and closing. Sessions are registered
 * statically by client id, so each test uses its own id. Session expiry is read from the system
 * property watt.server.breakpoint.session.expiryTime, which clear() removes after each test so
 * later tests start without it. The statuses seen are 1 after insertEnabledBreakPoints with false,
 * 2 by default from insertBreakPoint, 0 for a breakpoint known only through setPipeline, and 3 for
 * a removed breakpoint kept because it still has a pipeline.
 */
package com.wm.app.b2b.server.debugger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.wm.app.b2b.server.debugger.command.DebuggerCommand;
import com.wm.lang.flow.FlowState;
import com.wm.util.Values;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BreakPointSessionTest {

    /**
     * Shared fixtures; bp2 is the only one built with true. Pushing bp2 makes isInMap true, and
     * pushing bp makes it false. unknown is never inserted.
     */
    final BreakPoint bp = new BreakPoint("svc:step1", false);
    final BreakPoint bp2 = new BreakPoint("svc:map1", true);
    final BreakPoint bp3 = new BreakPoint("svc:x", false);
    final BreakPoint unknown = new BreakPoint("svc:none", false);

    @AfterEach
    void clear() {
        // Prevents an expiry set by one test from applying to sessions in later tests.
        System.clearProperty("watt.server.breakpoint.session.expiryTime");
    }

    static BreakPointSession session(String clientId) {
        // Gives each session fresh client data, so only the client id matters to these tests.
        return BreakPointManager.createSession(clientId, new BreakPointClientData());
    }

    /** The class initialises with no property set: the defaults of BreakPointConstants apply. */
    @Test
    void createsFindsReplacesAndEndsSessions() throws Exception {
        BreakPointClientData data = new BreakPointClientData();
        BreakPointSession s = BreakPointManager.createSession("client1", data);
        assertEquals("client1", s.getSessionId());
        assertSame(data, s.getBreakPointClientData());
        assertSame(s, BreakPointManager.getSession("client1"));
        // Creating a session under an existing id replaces the old one in the registry.
        BreakPointSession replaced = session("client1");
        assertSame(replaced, BreakPointManager.getSession("client1"));
        // Creating sessions leaves a daemon thread named "Cron Daemon" running in the JVM.
        assertTrue(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("Cron Daemon") && t.isDaemon()));

        BreakPointManager.endSession("client1");
        assertThrows(BreakPointSessionNotFoundException.class, () -> BreakPointManager.getSession("client1"));
        // Ending an already ended session throws, just as looking up an unknown id does.
        assertThrows(BreakPointSessionNotFoundException.class, () -> BreakPointManager.endSession("client1"));
        assertThrows(BreakPointSessionNotFoundException.class, () -> BreakPointManager.getSession("nobody"));
    }

    @Test
    void endsExpiredSessionsOnLookup() throws Exception {
        // With expiry -1 a new session counts as expired at once, so both lookup and end fail.
        // With 0, below, the session stays available.
        System.setProperty("watt.server.breakpoint.session.expiryTime", "-1");
        BreakPointManager.createSession("c2", null);
        assertThrows(BreakPointSessionNotFoundException.class, () -> BreakPointManager.getSession("c2"));
        assertThrows(BreakPointSessionNotFoundException.class, () -> BreakPointManager.endSession("c2"));
        System.setProperty("watt.server.breakpoint.session.expiryTime", "0");
        BreakPointSession s = session("c3");
        assertSame(s, BreakPointManager.getSession("c3"));
        BreakPointManager.endSession("c3");
    }

    @Test
    void keepsBreakPointsAndTheirStatus() throws Exception {
        BreakPointSession s = session("c4");
        s.insertEnabledBreakPoints(List.of(bp, bp2), false);
        // insertEnabledBreakPoints with false gives each breakpoint status 1.
        assertEquals(1, s.getStatus(bp));
        assertTrue(s.hasBreakPoint(bp2));
        s.insertBreakPoint(bp3);
        // insertBreakPoint without a status gives 2. The two-argument form and setStatus then
        // overwrite it: 1, then 2.
        assertEquals(2, s.getStatus(bp3));
        s.insertBreakPoint(bp3, 1);
        assertEquals(1, s.getStatus(bp3));
        s.setStatus(bp3, 2);
        assertEquals(2, s.getStatus(bp3));
        assertFalse(s.hasBreakPoint(unknown));
        // hasBreakPoint answers false for null, while getStatus on an unknown breakpoint and
        // getPipeline(null) throw BreakPointNotFoundException.
        assertFalse(s.hasBreakPoint(null));
        assertThrows(BreakPointNotFoundException.class, () -> s.getStatus(unknown));
        assertThrows(BreakPointNotFoundException.class, () -> s.getPipeline(null));
        BreakPoint fresh = new BreakPoint("svc:new", false);
        // Setting a pipeline on a breakpoint never inserted adds it with status 0.
        s.setPipeline(fresh, new Values());
        assertEquals(0, s.getStatus(fresh));
    }

    @Test
    void removesBreakPointsOrKeepsThemImplicitWithAPipeline() throws Exception {
        BreakPointSession s = session("c5");
        s.insertEnabledBreakPoints(List.of(bp, bp2, bp3), false);
        Values pipeline = new Values(new Object[][] { { "x", "1" } });
        s.setPipeline(bp, pipeline);
        s.removeBreakPoint(bp);
        // Removing a breakpoint that still has a pipeline keeps it with status 3 and the same
        // pipeline object.
        assertEquals(3, s.getStatus(bp));
        assertSame(pipeline, s.getPipeline(bp));
        s.removeBreakPoint(bp2);
        assertFalse(s.hasBreakPoint(bp2));
        // Removing an unknown breakpoint returns the argument itself instead of throwing.
        assertSame(unknown, s.removeBreakPoint(unknown));
        // Unknown entries in the list are ignored while known ones are removed.
        s.removeBreakPoints(List.of(bp3, unknown));
        assertFalse(s.hasBreakPoint(bp3));

        s.insertEnabledBreakPoints(List.of(bp2), false);
        // removeAllBreakPoints drops bp2 but keeps bp at status 3, since bp still has its
        // pipeline.
        s.removeAllBreakPoints();
        assertFalse(s.hasBreakPoint(bp2));
        assertEquals(3, s.getStatus(bp));

        s.insertEnabledBreakPoints(List.of(bp2), false);
        // With true as the last argument, existing plain breakpoints such as bp2 are dropped
        // first; bp keeps status 3, and bp3 gets the given status 2.
        s.insertBreakPoints(List.of(bp3), 2, true);
        assertFalse(s.hasBreakPoint(bp2));
        assertEquals(3, s.getStatus(bp));
        assertEquals(2, s.getStatus(bp3));
    }

    @Test
    void keepsACallStack() throws Exception {
        BreakPointSession s = session("c6");
        // Popping an empty stack returns null instead of throwing.
        assertNull(s.pop());
        assertFalse(s.isInMap());
        s.insertEnabledBreakPoints(List.of(bp), false);
        s.setPipeline(bp, new Values());
        s.push(bp2);
        // isInMap follows the top of the stack: true with bp2 on top, false once bp is pushed
        // above it.
        assertTrue(s.isInMap());
        s.push(bp);
        assertFalse(s.isInMap());
        assertEquals(2, s.getCallStack().size());
        // pop returns the top breakpoint and clears its pipeline. The following removeBreakPoint
        // then removes bp completely instead of keeping it at status 3.
        assertSame(bp, s.pop());
        assertNull(s.getPipeline(bp));
        s.removeBreakPoint(bp);
        assertFalse(s.hasBreakPoint(bp));
    }

    @Test
    void keepsFlowStates() {
        BreakPointSession s = session("c7");
        FlowState fs = new FlowState();
        // Flow states are stored by string key. remove returns the stored state, and a later get
        // gives null.
        s.insertFlowState("f1", fs);
        assertSame(fs, s.getFlowState("f1"));
        assertSame(fs, s.removeFlowState("f1"));
        assertNull(s.getFlowState("f1"));
    }

    @Test
    void closesEverything() throws Exception {
        // Both close() and close(true) clear every breakpoint and the call stack. execute still
        // returns the same command afterwards.
        for (boolean cleanup : new boolean[] { false, true }) {
            BreakPointSession s = session("c8");
            s.insertEnabledBreakPoints(List.of(bp, bp2), false);
            s.setPipeline(bp, new Values());
            s.push(bp);
            if (cleanup) {
                s.close(true);
            } else {
                s.close();
            }
            assertFalse(s.hasBreakPoint(bp));
            assertFalse(s.hasBreakPoint(bp2));
            assertTrue(s.getCallStack().isEmpty());
            DebuggerCommand cmd = new DebuggerCommand();
            assertSame(cmd, s.execute(cmd));
        }
    }
}
