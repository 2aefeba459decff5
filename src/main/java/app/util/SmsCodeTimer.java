/*
 * Drives a resend button during a countdown: each tick shows the whole seconds left, and on finish
 * the label is restored and the listener, if one is set, is called.
 */
package app.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class SmsCodeTimer extends CountDownTimer {

	private Button button;
	private CountdownListener listener;

	public SmsCodeTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public SmsCodeTimer(Button button, long millisInFuture,
			long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	/**
	 * 计时完毕时触发
	 */
	@Override
	public void onFinish() {
		// With no button, as from the two-argument constructor, finish does nothing and the
		// listener is not called either.
		if (this.button != null){
			this.button.setText("获取验证码");
			if (this.listener !=null)
				this.listener.TimerCallback();
		}
	}

	/**
	 * 计时过程显示
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		
		if (this.button != null){
			// Division truncates, so 59800 ms left shows 59.
			this.button.setText(new StringBuilder().append((int) (millisUntilFinished / 1000)).append("秒后重新获取").toString());
		}
	}

	public CountdownListener getListener() {
		return listener;
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}
	
}
