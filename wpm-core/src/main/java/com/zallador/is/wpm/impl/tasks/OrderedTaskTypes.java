/*
 * Declaration order is the order in which runTasks runs task groups.
 */
package com.zallador.is.wpm.impl.tasks;

public enum OrderedTaskTypes {
	UPDATE, VALIDATE, CUSTOM, LOG
}
