/*
 * Static application settings shared across the app: the server endpoint, the on-device data
 * directory and a mutable session id.
 */
package com.pos.core;

import java.io.File;

public class AppConfig {
	static boolean sandboxMode = false;

	/**
	 * This is set once when the class loads, so changing sandboxMode later leaves serverUrl
	 * unchanged.
	 */
	public static final String serverUrl = AppConfig.sandboxMode ? "http://test-server.example:29191/webComm/posApp"
			: "http://203.0.113.10:9091/webComm/posApp";

	public static final String posDir = "sdcard" + File.separator + "Pos"
			+ File.separator;

	public static final String dataDir = AppConfig.posDir;
	
	public static String sessionId = "";
}
