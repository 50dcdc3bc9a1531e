/*
 * Runs shell scripts through CommandProcessor and checks the exit code and the captured output of
 * each stream. The cases are a normal run with an environment variable and working dir, output
 * larger than a pipe buffer, a timeout, and a missing executable. Each test builds the processor
 * fluently, calls runCommandAndWait, then reads getExitCode and getMessages.
 */
package com.zallador.is.wpm.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.is.wpm.api.MessageType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandProcessorTest {

    @TempDir
    Path tmp;

    @Test
    void runsACommandAndCollectsItsOutput() throws Exception {
        // The last line lists a path that does not exist, so the script exits nonzero and its
        // stderr names "absent".
        Files.writeString(tmp.resolve("run.sh"), "pwd\necho $GREETING\nls /absent\n");
        CommandProcessor processor = new CommandProcessor().setCommand("/bin/sh run.sh")
                .addEnvVar("GREETING", "hello").addWorkingDir(tmp.toFile());
        processor.runCommandAndWait(30, TimeUnit.SECONDS);
        assertTrue(processor.getExitCode() != CommandProcessor.SUCCESS);
        // Both stdout lines land in the first OUT message, in order: the working directory printed
        // by pwd, then GREETING's value.
        assertEquals(List.of(new File(tmp.toString()).getAbsolutePath(), "hello"), processor.getMessages(MessageType.OUT).get(0).getText());
        assertTrue(processor.getMessages(MessageType.ERR).get(0).getText().get(0).contains("absent"));

        CommandProcessor ok = new CommandProcessor().setCommand("/bin/true");
        ok.runCommandAndWait(30, TimeUnit.SECONDS);
        assertEquals(CommandProcessor.SUCCESS, ok.getExitCode());
    }

    @Test
    void readsMoreOutputThanAPipeHoldsBeforeTheErrorStreamCloses() throws Exception {
        // The 30000 lines of stdout come before the single stderr line, so stdout has to be
        // drained while the script runs for the stderr line and the exit to be reached.
        Files.writeString(tmp.resolve("big.sh"), "seq 1 30000\necho done >&2\n");
        CommandProcessor processor = new CommandProcessor().setCommand("/bin/sh big.sh").addWorkingDir(tmp.toFile());
        processor.runCommandAndWait(10, TimeUnit.SECONDS);
        assertEquals(CommandProcessor.SUCCESS, processor.getExitCode());
        assertEquals(30000, processor.getMessages(MessageType.OUT).get(0).getText().size());
        // Without a type filter, the first message here is the stderr one.
        assertEquals(List.of("done"), processor.getMessages().get(0).getText());
    }

    @Test
    void aCommandPastItsTimeoutIsDestroyedAndKeepsItsOutput() throws Exception {
        Files.writeString(tmp.resolve("slow.sh"), "echo before\nsleep 5\n");
        CommandProcessor processor = new CommandProcessor().setCommand("/bin/sh slow.sh").addWorkingDir(tmp.toFile());
        long start = System.nanoTime();
        processor.runCommandAndWait(1, TimeUnit.SECONDS);
        // The 4-second bound lies under the script's 5-second sleep, so it shows the wait ended at
        // the 1-second timeout.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(4));
        assertEquals(CommandProcessor.TIMEOUT, processor.getExitCode());
        // Output written before the process was destroyed is still kept.
        assertEquals(List.of("before"), processor.getMessages(MessageType.OUT).get(0).getText());
    }

    @Test
    void aMissingCommandFails() {
        // A path that does not exist cannot start, which gives FAILURE and exactly one ERR
        // message.
        CommandProcessor processor = new CommandProcessor().setCommand(tmp.resolve("no-such-command").toString());
        processor.runCommandAndWait(30, TimeUnit.SECONDS);
        assertEquals(CommandProcessor.FAILURE, processor.getExitCode());
        assertEquals(1, processor.getMessages(MessageType.ERR).size());
    }
}
