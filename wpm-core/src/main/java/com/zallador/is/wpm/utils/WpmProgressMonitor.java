/*
 * Logs a JGit operation's progress at trace level: start logs the task count and, for a clone
 * command, the package and location, while beginTask records the title that endTask later logs.
 * setCommand must be called before start, as start dereferences the command and a null one throws
 * NullPointerException.
 */
package com.zallador.is.wpm.utils;

import com.zallador.is.wpm.impl.WpmMsgBundle;
import org.eclipse.jgit.lib.ProgressMonitor;

public class WpmProgressMonitor implements ProgressMonitor {
    //----------------------------------------------------------------------
    // FIELDS
    //----------------------------------------------------------------------
    String currentTaskTitle;
    String packageName;
    String location;
    String command;

    boolean showDuration = true;
    boolean completed = false;

    //----------------------------------------------------------------------
    // INTERFACE IMPLEMENTATION
    //----------------------------------------------------------------------
    @Override
    public void start(int totalTasks) {
        LogUtils.logTrace(WpmMsgBundle.TOTAL_TASKS, totalTasks);

        if (this.command.equals("clone")) {
            LogUtils.logTrace(WpmMsgBundle.CLONING_PACKAGE, this.packageName, this.location);
        }

    }

    @Override
    public void beginTask(String title, int totalWork) {
        // Kept so endTask, which takes no arguments, can name the task it ends.
        currentTaskTitle = title;

        LogUtils.logTrace(WpmMsgBundle.TASK_STARTED, title, totalWork);
    }

    @Override
    public void update(int completed) {

        // Any positive increment marks that work was reported; zero leaves the flag unchanged, and
        // nothing resets it.
        if (completed > 0) {
            this.completed = true;
        }

    }

    @Override
    public void endTask() {
        LogUtils.logTrace(WpmMsgBundle.TASK_ENDED, currentTaskTitle);
    }

    @Override
    public boolean isCancelled() {
        // Always false, so this monitor never cancels the operation it observes.
        return false;
    }

    @Override
    public void showDuration(boolean enabled) {
        this.showDuration = enabled;
    }

    //----------------------------------------------------------------------
    // METHODS
    //----------------------------------------------------------------------
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
