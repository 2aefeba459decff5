/*
 * Defines one callback for reporting keyboard input to implementers.
 */
package com.melvitix.powerenter;

/*
 * 自定义webview与密码键盘交互的接口 监听密码键盘输入信息
 */
public interface PEKeyBoardUpdateInterface {

	/**
	 * Passes a function name, the field's text, and a length.
	 */
	public void update(String funcName,
			String powerEnterEditText, int length);

}
