/*
 * Carries no data, so an instance is told apart only by its type.
 */
package com.pelrirex.linechat.c;

public class EmptyMessage {

	public EmptyMessage() {
	}

}
