/*
 * Empty Serializable base, so subclasses inherit Serializable without declaring it.
 */
package com.pelrirex.linechat.ui.model;

import java.io.Serializable;

public class LineChatBaseInfo implements Serializable {
}
