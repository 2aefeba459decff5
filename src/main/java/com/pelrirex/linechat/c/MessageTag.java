/*
 * Holds one text string, set at construction, with no getter.
 */
package com.pelrirex.linechat.c;

public class MessageTag {
	private String text;

	public MessageTag(String text) {
		this.text = text;
	}
}
