/*
 * A non-cancelable dialog that shows a message with an icon in a full-screen transparent window
 * and closes itself after a short countdown. onCreate builds the content view, fills in the text
 * and icon, then starts a timer thread that posts a tick to the handler every tickInterval
 * milliseconds while running is true. The handler runs on the thread that created the dialog: each
 * tick lowers countdown, and the first tick that finds it at zero clears running and queues a
 * dismiss message. That message closes the dialog and then notifies the optional listener.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import app.codec.BitmapCodec;
import app.images.PngAssetFive;
import app.receipt.UsernameInputView;

public class LoadingDialog extends Dialog implements Runnable{
	
	/**
	 * When null, onCreate shows the embedded default image instead.
	 */
	private Drawable icon;
	private String message;
	/**
	 * Stays null until onCreate, which is why setMessage has to check it before touching the view.
	 */
	private UsernameInputView contentView=null;
	
	/**
	 * Only the four-argument constructor sets this; it is called after the dialog has been
	 * dismissed.
	 */
	private DismissListener dismissListener;
	
	
	Thread timerThread;
	/**
	 * Written on the handler's thread and read by the timer loop, which exits at its next check
	 * once this is false.
	 */
	private boolean running;

	/**
	 * These must stay final fields set from literals, because the handler's switch uses them as
	 * case labels.
	 */
	private final int dismissMessage=1;
	private final int tickMessage=2;
	/**
	 * Number of ticks that only decrement before the closing tick: with 2 and 800 ms, ticks arrive
	 * near 0, 800 and 1600 ms, and the third one dismisses.
	 */
	private int countdown=2;
	private int tickInterval=800;
	
	/**
	 * 等待框消失监听器
	 */
	public interface DismissListener{
		void onFinished();
	}
	/**
	 * The no-argument Handler binds to the Looper of the thread constructing the dialog, so
	 * dismiss runs there rather than on the timer thread.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case tickMessage:
				// tick: count down, then request dismissal once the countdown is used up
				if(countdown>0){
					countdown--;
				}else{
					running=false;
					sendEmptyMessage(dismissMessage);
				}
				break;
			case dismissMessage:
				// The dialog is closed first, so the listener runs with it already gone.
				LoadingDialog.this.dismiss();
				if(dismissListener!=null)
					dismissListener.onFinished();
				break;
			}
		}
		
	};

	/**
	 * Creates a loading dialog.
	 *
	 * @param context
	 */
	public LoadingDialog(Context context) {
		super(context);
	}

	public LoadingDialog(Context context, String message) {
		super(context);
		this.message=message;

		// With 1, the second tick, about 800 ms after start, triggers the dismissal.
		countdown=1;
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param message 显示提示语句
	 * @param icon 显示的Icon
	 */
	public LoadingDialog(Context context,String message,Drawable icon){
		super(context);
		this.message=message;
		this.icon=icon;
	}
	
	/**
	 * 构造函数
	 * @param context
	 * @param message 显示提示语句
	 * @param icon 显示的Icon
	 * @param listener 消失监听器
	 */
	public LoadingDialog(Context context,String message,Drawable icon,DismissListener listener){
		super(context);
		this.message=message;
		this.icon=icon;
		this.dismissListener=listener;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestFeature has to come before setContentView, or the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Together with the transparent background, the window fills the screen with no visible
		// frame.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		contentView=new UsernameInputView(getContext());
		super.setContentView(contentView);
		
		contentView.hintText.setText(message);
		if(icon!=null){
			contentView.icon.setImageDrawable(icon);
		}else{
			new PngAssetFive();
			contentView.icon.setImageBitmap(BitmapCodec.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MDE4RkE5MzhERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MDE4RkE5MzlERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowMThGQTkzNkREOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDowMThGQTkzN0REOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqNzHKYAAAIKSURBVHjazJfPK0RRFMdnBqNkgaXSlLU1kZ0ojVhYCWWtZPwqmSIezSRlY6PZ+AvsxELKBgsblB8lNn7FMEtp8HxPnVfX7c39oZnGrc/ivnvu+XbvO+fec4Ou6wYMWjnoYJpABFQBmpwB1+AY7IBd8KX1SMIKqoEDXt3fjfoX4BJkpLEnMAMqVb5Von3gRXB4CEZBxMe2HgyDI8H+DnTbCJeClOCAnLVodkakDZzy3G+wDII64RKwyZM+QRyELEQ9ykCChaltyOLyhHU2fFdtkwWDvABqi7mE+4WV5kNUFP9mOmVhit5nFo7nUdRjlX3fggpR2BEit0SaRGkxDXoNVzcBwtL3cnDOGjFPOCzkabOPs1khwicVoknBbsRnvIvHbijQ6EMPf9hXrMLViCclm64cvs54vIU6a9wZUqxmUXI8IYwlpLExhZ9JtpmnzgF3ajX/z0/cRpRoYLutAB+LacPolMVtRL0D6gNcUSfLe2+aGks+ouMW8x/AYyhg31zDb9prMV9bHbPd6kPD4HIMgitmE1wm6eQocjlpIe6l08JfDpApzQFCl0FUc4C0mhyZcxpR0yMzKlwUwaJeEkRNga/FlVzXYtEKAY9UAUufpX9Z7OWrvD2xLW9FBnIU9HU+thGfgv7etqA3ecKkOT3oGfP2lydM0OLR1gnaQaPi0bYN9kBW5/BHgAEA07d2Rjhj3ZcAAAAASUVORK5CYII="));
		}
		
		// Neither the back key nor an outside touch closes it, so only the countdown does.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		
		System.out.println("TOTAL_TIME:----"+countdown );
		// Set before the thread starts so that its loop does not exit at once.
		running = true;
		timerThread = new Thread(this);
		
		timerThread.start();
	
	}
	
	/**
	 * contentView is created in onCreate; before that the text is kept and shown when it is.
	 */
	public void setMessage(String text){
		// kept for onCreate when the dialog has not been shown yet (tftjar_ForgotActivity sets it first)
		message=text;
		if(contentView!=null){
			contentView.hintText.setText(text);
		}
	}
	
	@Override
	public void run() {
		while(running){
			try{
				// The first tick is sent before any sleep; an interrupt is swallowed, so the loop
				// keeps running until running is cleared.
				handler.sendEmptyMessage(tickMessage);
				Thread.sleep(tickInterval);
			}catch(InterruptedException e){
			}
		}
		
	}
	
}
