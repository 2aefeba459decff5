/*
 * Shows a full-screen dialog with a message and an icon that the user cannot cancel, then closes
 * itself after a fixed number of ticks and notifies an optional listener. onCreate builds the
 * window and content, sets running and starts a worker thread, which posts a tick message to the
 * handler every tickInterval milliseconds while running is true. The handler counts remainingTicks
 * down, and on a tick that finds it already zero it clears running and posts the dismiss message,
 * which closes the dialog and calls onFinished. With remainingTicks at 2 and 800 ms between ticks,
 * ticks arrive at about 0, 800 and 1600 ms, and the third one triggers dismissal.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import app.codec.ImageDecoder;
import app.info.UsernameInputView;

@SuppressLint("NewApi")
public class CountdownDialog extends Dialog implements Runnable
{
	/**
	 * Worker that runs this dialog's run loop; a new one is created and started on each onCreate
	 * call.
	 */
	Thread				thread;
	/**
	 * Both message codes are private final ints with constant initializers, so they are
	 * compile-time constants and can serve as case labels in the handler's switch.
	 */
	private final int	dismissMessage	= 1;
	private final int	tickMessage		= 2;

	private OnFinishedListener	listener;
	private UsernameInputView	contentView		= null;
	private Drawable			icon			= null;
	/**
	 * Ticks counted down before dismissal; the dismiss happens on the tick that finds it already
	 * at zero, so the dialog stays up for remainingTicks + 1 ticks.
	 */
	private int					remainingTicks	= 2;
	private int					tickInterval	= 800;										// miliseconds
	private String				message;

	/**
	 * Built with the no-argument Handler constructor in a field initializer, so it binds to the
	 * Looper of the thread that constructs the dialog; dismissal and the listener call run there,
	 * not on the worker thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler				handler			= new Handler()
												{
													public void handleMessage(android.os.Message msg)
													{
														super.handleMessage(msg);
														switch (msg.what)
														{														
															case dismissMessage:
																dismiss();
																if (listener != null)
																{
																	listener.onFinished();
																}
																break;
															case tickMessage:
																if (remainingTicks > 0)
																{
																	remainingTicks--;
																}
																else
																{
																	// Stops the worker loop at its next check, then
																	// dismisses through the same message queue rather
																	// than directly.
																	running = false;
																	this.sendEmptyMessage(dismissMessage);
																}
																break;
														}
													}
												};

	/**
	 * Shared between the handler, which clears it, and the worker thread, which polls it between
	 * ticks.
	 */
	private boolean				running			= false;

	public interface OnFinishedListener
	{
		public void onFinished();
	}

	public CountdownDialog(Context context, String message, Drawable icon)
	{
		super(context);
		this.message = message;
		this.icon = icon;
	}

	/**
	 * Same as the three-argument constructor but also registers the listener that is called after
	 * dismissal.
	 */
	public CountdownDialog(Context context, String message, Drawable icon, OnFinishedListener r)
	{
		super(context);
		this.message = message;
		this.icon = icon;
		this.listener = r;
	}

	@SuppressLint(
	{ "InlinedApi", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this has to come before
		// setContentView; Android rejects a later request.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Fills the screen, and with the transparent window background set next, only the content
		// view's own drawing is visible.
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		this.contentView = new UsernameInputView(this.getContext());
		super.setContentView(this.contentView);

		this.contentView.hint.setText(this.message);

		// A null icon falls back to an image decoded from the embedded base64 data.
		if (this.icon != null)
		{
			this.contentView.icon.setImageDrawable(this.icon);
		}
		else
		{
			this.contentView.icon.setImageBitmap(ImageDecoder.decodeBase64Image("iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6MDE4RkE5MzhERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6MDE4RkE5MzlERDlBMTFFNEIwNjNFM0I3NkY0Nzc3RUEiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowMThGQTkzNkREOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDowMThGQTkzN0REOUExMUU0QjA2M0UzQjc2RjQ3NzdFQSIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/PqNzHKYAAAIKSURBVHjazJfPK0RRFMdnBqNkgaXSlLU1kZ0ojVhYCWWtZPwqmSIezSRlY6PZ+AvsxELKBgsblB8lNn7FMEtp8HxPnVfX7c39oZnGrc/ivnvu+XbvO+fec4Ou6wYMWjnoYJpABFQBmpwB1+AY7IBd8KX1SMIKqoEDXt3fjfoX4BJkpLEnMAMqVb5Von3gRXB4CEZBxMe2HgyDI8H+DnTbCJeClOCAnLVodkakDZzy3G+wDII64RKwyZM+QRyELEQ9ykCChaltyOLyhHU2fFdtkwWDvABqi7mE+4WV5kNUFP9mOmVhit5nFo7nUdRjlX3fggpR2BEit0SaRGkxDXoNVzcBwtL3cnDOGjFPOCzkabOPs1khwicVoknBbsRnvIvHbijQ6EMPf9hXrMLViCclm64cvs54vIU6a9wZUqxmUXI8IYwlpLExhZ9JtpmnzgF3ajX/z0/cRpRoYLutAB+LacPolMVtRL0D6gNcUSfLe2+aGks+ouMW8x/AYyhg31zDb9prMV9bHbPd6kPD4HIMgitmE1wm6eQocjlpIe6l08JfDpApzQFCl0FUc4C0mhyZcxpR0yMzKlwUwaJeEkRNga/FlVzXYtEKAY9UAUufpX9Z7OWrvD2xLW9FBnIU9HU+thGfgv7etqA3ecKkOT3oGfP2lydM0OLR1gnaQaPi0bYN9kBW5/BHgAEA07d2Rjhj3ZcAAAAASUVORK5CYII="));
		}

		// Back presses and touches outside the dialog cannot close it, so the countdown is the
		// only way it ends.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);

		System.out.println("TOTAL_TIME:----" + remainingTicks);
		
		// running must be true before the thread starts, or run would exit at once without posting
		// any tick.
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run()
	{
		while (running)
		{
			try
			{
				// Posts first and then sleeps, so the first tick reaches the handler without
				// waiting a full interval.
				handler.sendEmptyMessage(tickMessage);
				Thread.sleep(tickInterval);
			}
			catch (InterruptedException e)
			{
			}
		}
	}
}
