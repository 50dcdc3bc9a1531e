/*
 * Holds shared string constants, the config file name and three package names; it cannot be
 * instantiated.
 */
package com.zallador.is.wpm.impl;

public abstract class WpmConstants {
	private WpmConstants() {}
	public static final String WPM_CONFIG_FILENAME = "wpm.yml";
	public static final String PKG_WM_JDBC_ADAPTER = "WmJdbcAdapter";
	public static final String PKG_WM_PUBLIC = "WmPublic";
	public static final String PKG_WM_ROOT = "WmRoot";
}
