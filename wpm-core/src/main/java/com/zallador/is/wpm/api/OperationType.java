/*
 * Names each kind of operation a response can report.
 */
package com.zallador.is.wpm.api;

/**
 * WPM operation types
 */
public enum OperationType {

    INSTALL, UPDATE, UPLOAD, REMOVE, VALIDATE, LIST, SEARCH, CLEAN, STATUS;

}
