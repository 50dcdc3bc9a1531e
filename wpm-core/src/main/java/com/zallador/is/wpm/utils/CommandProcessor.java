package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.api.IMessage;
import com.zallador.is.wpm.api.MessageType;
import com.zallador.is.wpm.impl.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Implement runtime command execution for WPM. This is a simplistic
 * implementation, will be adequate for our uses. Supports starting execution
 * and waiting for a fixed returnCode time. Does not support arguments with
 * spaces (aka quoted string). Does not support command piping
 *
 *
 */
public class CommandProcessor {
    /**
     * Stays null until setCommand gets a non-null value.
     */
    private String command = null;
    private List<String> env = null;
    private File workingDir = null;
    /**
     * Starts at RUNNING. getExitCode reads the real value from proc once the process has ended.
     */
    private int exitCode = -1;
    /**
     * Volatile because runCommandAndWait reads it while runIt sets it on the reader thread.
     */
    private volatile Process proc = null;
    private static final String SPACE = " ";

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int RUNNING = -1;
    /**
     * Only runCommandAndWait sets TIMEOUT.
     */
    public static final int TIMEOUT = -2;

    private Throwable thrown = null;
    private List<IMessage> messages = null;

    public CommandProcessor() {
        // env is never null, so exec always gets an array. The command then sees only the
        // variables added here, not the JVM's environment.
        env = new ArrayList<String>();
        messages = new ArrayList<IMessage>();
    }

    /**
     * Supply a command string, It must include the full path to the executable
     * It may include command and argument options delimited by spaces
     *
     * @param cmdString
     * @return
     */
    public CommandProcessor setCommand(String cmdString) {
        // A null command is ignored and any earlier command is kept.
        if (cmdString != null) {
            this.command = cmdString;
        }
        return this;
    }

    /**
     * Support passing environment variables to execution. Will use the OS
     * definition if available
     *
     * @param varName
     * @return
     */
    public CommandProcessor addEnvVar(String varName) {
        return addEnvVar(varName, null);
    }

    /**
     * Support passing environment variables to execution. Will use the OS
     * definition if no value is given.
     *
     * @param varName
     * @return
     */
    public CommandProcessor addEnvVar(String varName, String varValue) {
        if (varName == null) {
            return this;
        }

        // A missing value is taken from the JVM's environment. If the variable is not set there
        // either, nothing is added.
        if (varValue == null) {
            varValue = System.getenv(varName);
        }
        if (varValue != null) {
            // Adding a name twice gives two entries.
            this.env.add(String.format("%s=%s", varName, varValue));
        }
        return this;
    }

    /**
     * Adds directory which will be used to execute the command. If not
     * specified, will execute in JVM's working directory
     *
     * @param workingDir
     * @return
     */
    public CommandProcessor addWorkingDir(File workingDir) {
        // Null means the JVM's working directory.
        this.workingDir = workingDir;
        return this;
    }

    public void runCommandAndWait(long duration, TimeUnit unit) {
        // runIt reads the output to its end, so it runs on a thread of its own and the timeout
        // bounds the wait: past it the process is destroyed, and the output read until then is kept.
        Thread reader = new Thread(this::runIt);
        reader.start();
        try {
            long deadline = System.nanoTime() + unit.toNanos(duration);
            // join(0) would wait forever, so the wait is at least 1 ms. For example, a duration of
            // 500 microseconds gives toMillis 0, which becomes join(1).
            reader.join(Math.max(1, unit.toMillis(duration)));
            Process running = proc;
            // The remaining time may already be zero or negative; waitFor then only checks whether
            // the process has exited. A null proc counts as completed.
            boolean completed = running == null || running.waitFor(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (!completed) {
                // Through its handle, as Process.destroyForcibly would close the streams being read.
                running.descendants().forEach(ProcessHandle::destroyForcibly);
                running.toHandle().destroyForcibly();
            }
            // Waits for the reader to hit end of stream after the destroy, so the output read up
            // to then is in messages.
            reader.join();
            if (!completed) {
                exitCode = TIMEOUT;
                // Cleared so that getExitCode returns TIMEOUT rather than the destroyed process's
                // exit value.
                proc = null;
            }
        } catch (Exception e) {
            // The command is not left running, and an interrupt stays visible to the caller.
            Process running = proc;
            if (running != null) {
                running.toHandle().destroyForcibly();
            }
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            exitCode = FAILURE;
            proc = null;
        }
    }

    /**
     * Runs on the caller's thread with no time limit.
     */
    public void runCommand() {
        runIt();
    }

    /**
     * Check exit code.Call this after command returns. Command return can be
     * checked by looking for one of the + finish calls. If this is called
     * before command has returned, it will return -1
     *
     * @return
     */
    public int getExitCode() {
        // If proc has a value, check runtime, else just return existing value
        if (proc != null && !proc.isAlive()) {
            // On success runIt stores no exit code; the exit code comes from here.
            exitCode = proc.exitValue();
        }
        return exitCode;
    }

    public List<IMessage> getMessages() {
        return this.messages;
    }

    public List<IMessage> getMessages(MessageType type) {
        ArrayList<IMessage> results = new ArrayList<IMessage>();
        List<IMessage> messages = getMessages();
        for (IMessage message : messages) {
            if (message.getType() == type) {
                results.add(message);
            }
        }
        return results;
    }

    public Throwable getThrown() {
        return thrown;
    }

    /**
     * Policy point for controlling how user requested commands are run.
     */
    private void runIt() {
        try {
            // exec splits the command on whitespace, so quoted arguments are not kept together. A
            // null or empty command throws, and the catch below records it.
            this.proc = SystemUtils.getRuntime().exec(this.command, this.env.toArray(new String[0]), workingDir);
            if (this.proc == null) {
                throw new RuntimeException(String.format("OS command %s is not runnable", this.command));
            }

            // Read stderr and stdout: stderr on a thread of its own, so that a command that fills
            // one pipe while the other is being read does not block; its message still comes first
            String text = null;
            BufferedReader br;
            InputStream eStream = this.proc.getErrorStream();
            // Taken before any output is added. The stderr message is inserted at this index,
            // after messages from earlier runs but ahead of this run's output.
            int first = this.messages.size();
            FutureTask<Messages> errors = new FutureTask<>(() -> {
                try (eStream) {
                    InputStreamReader isr = new InputStreamReader(eStream);
                    BufferedReader ebr = new BufferedReader(isr);
                    Messages m = new Messages(MessageType.ERR);
                    String line;
                    do {
                        line = ebr.readLine();
                        // Empty lines are dropped from both streams.
                        if (line != null && line.length() > 0) {
                            m.addText(line);
                        }
                    } while (line != null);
                    return m;
                }
            });
            new Thread(errors).start();

            try (InputStream iStream = this.proc.getInputStream();) {
                InputStreamReader isr = new InputStreamReader(iStream);
                br = new BufferedReader(isr);
                Messages m = new Messages(MessageType.OUT);
                do {
                    text = br.readLine();
                    if (text != null && text.length() > 0) {
                        m.addText(text);
                    }
                } while (text != null);
                // A run with no output adds no OUT message.
                if (m.getText().size() > 0) {
                    this.messages.add(m);
                }
            }
            // Blocks until stderr is fully read. A failure on that thread surfaces here as
            // ExecutionException.
            Messages m = errors.get();
            if (m.getText().size() > 0) {
                this.messages.add(first, m);
            }

        } catch (Exception e) {
            this.thrown = e;
            String msg = e.getMessage();
            if (msg == null) {
                msg = e.getClass().getName();
            }
            this.messages.add(new Messages(MessageType.ERR, msg));
            if (proc != null) {
                exitCode = proc.exitValue();
            } else {
                exitCode = FAILURE;
            }
            // Cleared so that getExitCode keeps the code set just above.
            proc = null;

        }
    }

}
