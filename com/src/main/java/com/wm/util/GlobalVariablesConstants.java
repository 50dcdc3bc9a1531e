/*
 * Holds the string constants for the global variables code, including the prefixes that form
 * password-store handles and pick server or package scope during key lookup.
 */
package com.wm.util;

/**
 * A Class that defines constants to be used in Global Variables
 */
public class GlobalVariablesConstants
{
    public static final String PACKAGE_NAME = "packageName";

    public static final String KEY = "key";

    public static final String VALUE = "value";

    public static final String IS_SECURE = "isSecure";

    public static final String CONFIG_DIR = "config";

    public static final String CONFIG_FILENAME = "globalVariables.cnf";

    public static final String GLOBAL_VARIABLES = "globalVariables";

    /**
     * Prepended to a secure variable's key to form its password-store handle, so key "timeout" is
     * stored under "gvhandle.timeout".
     */
    public static final String HANDLE_PREFIX = "gvhandle.";

    public static final String MESSAGE = "message";

    public static final String STATUS = "status";

    public static final String ERROR = "Error";

    public static final String SUCCESS = "Success";

    public static final String SPECIAL_CHAR_LIST = "? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' < > , /";

    /**
     * A key starting with this prefix skips the package fallback and is looked up only among
     * server-wide variables, with the prefix removed.
     */
    public static final String SERVER_SCOPE_PREFIX = "server:";

    public static final String PACKAGE_SCOPE_PREFIX = "package:";

}
