/*
 * Holds terminal settings as mutable static fields shared across the app, with two loaders that
 * overwrite them with test or live identifiers and then call reloadTerminal. It also builds a
 * short transaction receipt text from the current trace and batch numbers.
 */
package com.pos.utils;

import java.io.FileOutputStream;

public class TerminalConfig {
	static FileOutputStream logStream;
	
	public static String traceNo = "";
	public static String batchNo = "100001";	
	public static String merchantId = "";
	public static String terminalId = "";	
	public static String macAddress = "00:BC:BC:00:00:2F";

	/**
	 * Read once at class load to pick serverHost and serverPort; changing it later would not
	 * reselect them, since those initialisers have already run.
	 */
	private static boolean testMode = false;	
	public static String serverHost = (testMode == true) ? "203.0.113.101" : "203.0.113.98";
	public static String serverPort = (testMode == true) ? "36660" : "6660";
	
	
	private static String tagPrefix = "pars";
	private static String versionCode = "016";
	
	public static boolean isReady(){
		return true;
	}
	
	/**
	 * Sets all-F terminal and merchant ids. Host and port match what loadLiveConfig sets, so the
	 * two loaders differ only in the ids.
	 */
	public static void loadTestConfig(){
		terminalId = "FFFFFFFF";
		merchantId = "FFFFFFFFFFFFFFF";
		traceNo = "500000";
		batchNo = "100001";
		macAddress = "00:BC:BC:00:00:2F";
		
		serverHost = "203.0.113.98";
		serverPort = "6660";

		reloadTerminal();
	}
	
	public static void loadLiveConfig(){
		terminalId = "YOUR_TERMINAL_ID";
		merchantId = "YOUR_MERCHANT_ID";
		traceNo = "500000";
		batchNo = "100001";
		macAddress = "00:BC:BC:00:00:2F";
		
		serverHost = "203.0.113.98";
		serverPort = "6660";

		reloadTerminal();
	}

	/**
	 * Only touches the FileStore singleton through getInstance and reports true regardless.
	 */
	public static boolean reloadTerminal(){
		iso8583.FileStore.getInstance();
		
		return true;
	}

	public static void clearLog(){
	}

	private static void printLine(String feed){
		return;
	}
	
	/**
	 * Builds CRLF-separated lines holding the current date, the given type name, traceNo and
	 * batchNo, then hands the text to printLine.
	 */
	public static void printTransaction(String name){
		String feed = "";
				
		feed = "\r\n 　交易时间  " + app.payment.AppUtils.getCurrentDateText() + "交易　\r\n ";
		feed += "交易类型：" + name + "\r\n";
		feed += "流水号 : " + traceNo + "\r\n";
		feed += "批次号 : " + batchNo + "\r\n";
		
		printLine(feed);
	}
}
