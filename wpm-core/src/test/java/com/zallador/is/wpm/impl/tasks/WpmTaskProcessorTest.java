package com.zallador.is.wpm.impl.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.is.wpm.api.OperationType;
import com.zallador.is.wpm.impl.ISPackage;
import com.zallador.is.wpm.repo.OperationState;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Set;

import org.junit.jupiter.api.Test;

class WpmTaskProcessorTest {

    String run(OperationState state) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            WpmTaskProcessor.instance().runTasks(state);
        } finally {
            System.setErr(err);
        }
        return captured.toString().replace(System.lineSeparator(), "\n");
    }

    @Test
    void runsEachRegisteredTaskOnceUntilItIsUnregistered() throws Exception {
        WpmTaskProcessor processor = WpmTaskProcessor.instance();
        OperationState state = new OperationState(OperationType.INSTALL, new ArrayList<>());
        state.setPackages(Set.of(new ISPackage("PkgA")));

        processor.registerTask(new LoggerTask());
        processor.registerTask(new CopyResourcesTask("CopyResourcesTask"));
        processor.registerTask(new CopyResourcesTask("CopyResourcesTask"));
        assertEquals("PkgA\n", run(state));

        processor.unregisterTask(new CopyResourcesTask("CopyResourcesTask"));
        processor.unregisterTask(new LoggerTask());
        assertEquals("", run(state));
    }
}
