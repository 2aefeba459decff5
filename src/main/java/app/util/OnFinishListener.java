/*
 * Called by CodeCountdownTimer after it finishes and resets its button.
 */
package app.util;

/**
 * 倒计时完毕事件
 *
 */
public interface OnFinishListener {
	
	void onFinish2();
}
