/*
 * Static terminal identity and host settings: terminal and merchant numbers, batch, operator, MAC
 * address, and host IP and port.
 */
package com.pos.core;

public class TerminalConfig {
	private static boolean testMode = false;

	private static String appName = "pars";
	private static String appVersion = "016";

	public static String terminalId = "100001";
	public static String merchantNo = "";

	public static String batchNo = "";
	public static String operatorId = ""; // 操作员code

	public static String macAddress = "00:BC:BC:00:00:2F";

	/**
	 * These are chosen once, when the class loads, from testMode, which is private and never
	 * assigned in this class.
	 */
	public static String serverIp = testMode ? "203.0.113.101"
			: "203.0.113.98";
	public static String serverPort = testMode ? "36660" : "6660";

}
