package com.wm.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs at a fixed rate on one daemon thread.
 */
public class Cron {

    private final ScheduledExecutorService executor;

    public Cron(int minThreads, int maxThreads, int priority, String threadName) {
        executor = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, threadName);
            // A daemon thread does not keep the JVM running. With one thread, jobs never run at
            // the same time.
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Runs the job on the cron thread, first after its start delay, then every interval.
     */
    public void scheduleTask(CronJob job) {
        // If a run throws, later runs are cancelled. A late run is not run in overlap; the next
        // one starts after it ends.
        executor.scheduleAtFixedRate(job.task, job.startMillis, job.intervalMillis, TimeUnit.MILLISECONDS);
    }
}
