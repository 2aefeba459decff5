/*
 * Holds one static SimpleDateFormat for the compact eight-digit yyyyMMdd pattern.
 */
package app.util;

import java.text.SimpleDateFormat;

public class DateFormats {
	
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
	
}
