/*
 * Holds a task with its start delay and fixed-rate interval in milliseconds, which Cron reads
 * directly to schedule it.
 */
package com.wm.util;

/**
 * A task run at a fixed rate.
 */
public class CronJob {

    final String name;
    final Runnable task;
    final long startMillis;
    final long intervalMillis;

    public CronJob(String name, Runnable task, long startMillis, long intervalMillis, int unused) {
        this.name = name;
        this.task = task;
        this.startMillis = startMillis;
        this.intervalMillis = intervalMillis;
    }
}
