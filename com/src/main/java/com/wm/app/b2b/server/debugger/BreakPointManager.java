/*
 * Keeps breakpoint debugger sessions in a concurrent map keyed by client id and creates, finds and
 * ends them through static methods. A lookup through getSession ends a session that has been idle
 * longer than the configured time and otherwise refreshes its access time. When the configured
 * sweep interval is positive, a background cron job also walks the map and ends idle sessions.
 */
package com.wm.app.b2b.server.debugger;

import com.wm.util.Config;
import com.wm.util.Cron;
import com.wm.util.CronJob;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class BreakPointManager {

    static Cron cron;

    /**
     * Request threads and the sweep job can read and remove entries from this concurrent map at
     * the same time without locking.
     */
    private static Map<String, BreakPointSession>   _sessions;

    static {
        // sweep expired sessions every configured number of minutes
        if (Long.valueOf(Config.getProperty(String.valueOf(BreakPointConstants.EXPIRED_BP_SESSION_REMOVAL_INTERVAL), BreakPointConstants.EXPIRED_BP_SESSION_REMOVAL_INTERVAL_KEY)) > 0) {
            // Only reached when the configured sweep interval is positive; otherwise cron stays
            // null and idle sessions end only when they are looked up.
            cron = new Cron(1, 1, 5, "Cron Daemon");
            // The period is the interval in minutes times 60000; for example, 15 gives 900000 ms
            // between sweeps.
            CronJob job = new CronJob("name",
                new BreakPointSessionScheduler(), 0L,
                Long.valueOf(Config.getProperty(String.valueOf(BreakPointConstants.EXPIRED_BP_SESSION_REMOVAL_INTERVAL), BreakPointConstants.EXPIRED_BP_SESSION_REMOVAL_INTERVAL_KEY)) * 60L * 1000L, 5);
                   cron.scheduleTask(job);
        }

        _sessions = new ConcurrentHashMap<String, BreakPointSession>();
    }

    public static BreakPointSession getSession(String clientId) throws BreakPointSessionNotFoundException {
        BreakPointSession session = getActiveBreakpointSession(clientId);

        if (session == null) {
            throw new BreakPointSessionNotFoundException(clientId);
        }
        return session;
    }

    /**
     * A second create for the same clientId replaces the earlier session in the map without
     * calling close on it.
     */
    public static BreakPointSession createSession(String clientId, BreakPointClientData clientData) {
        BreakPointSession session = new BreakPointSessionImpl(clientId, clientData);
        _sessions.put(clientId, session);
        return session;
    }

    /**
     * Removing an absent id throws, which the sweep catches when another thread ended the session
     * first. The removed session is not closed here.
     */
    public static void endSession(String clientId) throws BreakPointSessionNotFoundException {
        BreakPointSession sessionFound = _sessions.remove(clientId);
        if (sessionFound == null) {
            throw new BreakPointSessionNotFoundException(clientId);
        }
    }

    /**
     * An expired session is ended and returned as null, so getSession throws not-found for it.
     * endSession itself throws if another thread removed the entry in between.
     */
    private static BreakPointSession getActiveBreakpointSession(String clientId)
            throws BreakPointSessionNotFoundException {
        BreakPointSession breakPointSession = _sessions.get(clientId);

        if (breakPointSession != null) {
            if (isSessionExpired(breakPointSession)) {
                endSession(clientId);
                breakPointSession = null;
            } else {
                breakPointSession.updateLastAccesed(System.currentTimeMillis());
            }
        }

        return breakPointSession;
    }

    private static boolean isSessionExpired(BreakPointSession breakPointSession) {
        boolean result = false;
        // toMinutes truncates, so with a 30-minute expiry a session counts as expired only once 31
        // whole minutes have passed since its last access.
        if (TimeUnit.MILLISECONDS.toMinutes((System.currentTimeMillis() - breakPointSession.getLastAccesed())) > Integer
                .parseInt(Config.getProperty(String.valueOf(BreakPointConstants.BP_SESSION_EXPIRY_TIME), BreakPointConstants.BP_SESSION_EXPIRY_KEY))) {
            result = true;
        }

        return result;
    }

    static class BreakPointSessionScheduler implements Runnable {

        @Override
        public void run() {

            _sessions.keySet().forEach(key -> {
                // The get returns null if a concurrent call already removed the key.
                BreakPointSession breakPointSession = _sessions.get(key);
                if (breakPointSession != null && isSessionExpired(breakPointSession)) {
                    try {
                        endSession(key);
                    } catch (BreakPointSessionNotFoundException e) {
                        // Removed by a concurrent request between the get and endSession: that
                        // session is gone already, and the sweep goes on with the others.
                    }
                }
            });
        }
    }

}
