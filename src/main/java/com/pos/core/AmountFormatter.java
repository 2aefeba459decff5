/*
 * Formats amount fields for display: a leading C is dropped, a leading D becomes a minus sign,
 * leading zeros and non-digits are removed, and a point goes before the last two characters.
 */
package com.pos.core;

public class AmountFormatter {
	// Turns a C/D-prefixed amount in cents into a signed decimal string
	public static String formatAmount(String amount) {
		StringBuffer buffer = new StringBuffer();
		int started = 0;
		for (int j = 0; j < amount.length(); j++) {
			// A '0' goes before the point when no nonzero digit has come yet, so "C000000000005"
			// gives "0.05" and "D000000001234" gives "-12.34".
			if (j + 2 == amount.length()) {
				if (started == 0) {
					buffer.append('0');
					started = 1;
				}
				buffer.append('.');
			}
			char ch = amount.charAt(j);
			if ((j == 0) && (ch == 'D')) {
				buffer.append('-');
			} else if (((j != 0) || (ch != 'C')) && ((started != 0) || (ch != '0'))) {
				if ((started == 0) && (ch >= '1') && (ch <= '9')) {
					buffer.append(ch);
					started = 1;
				} else if ((started != 0) && (ch >= '0') && (ch <= '9')) {
					buffer.append(ch);
				}
			}
		}
		return buffer.toString();
	}
}
