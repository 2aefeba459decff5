/*
 * Counts down on a button, showing the remaining seconds on each tick. When finished, it restores
 * the button's text and then calls an optional OnFinishListener.
 */
package app.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class CodeCountdownTimer extends CountDownTimer{
	/** 发送验证码等待按钮 */
	private Button button;
	/** 回调触发事件 */
	private OnFinishListener callback;
	
	/**
	 * 倒计时
	 * @param button	发送验证码等待按钮
	 * @param totalMillis		总计计数的时间
	 */
	public CodeCountdownTimer(Button button, long totalMillis, long countDownInterval) {
		super(totalMillis, countDownInterval);
		this.button = button;
	}
	
	
	@Override
	public void onFinish() {
		/** 非空验证 */
		if(button != null) {
			button.setText("获取验证码");
			if(callback!= null) {
				callback.onFinish2();
			}
		}
	}

	/**
	 * 添加回调
	 * @param callback
	 */
	public void setCallback(OnFinishListener callback) {
		this.callback = callback;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if(button != null) {
			/** 按钮显示倒计时数字 */
			button.setText((int) (millisUntilFinished/1000) + "秒后重新获取");
		}
	}

}
