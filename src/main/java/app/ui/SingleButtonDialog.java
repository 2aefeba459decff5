/*
 * Shows a caller-supplied ButtonView as a dialog that closes only through its button. The
 * constructor stores the view and listener, and onCreate attaches them when the dialog is first
 * shown. A button click calls the ButtonListener, if one was given, and then dismisses the dialog.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import app.callback.ButtonListener;
import app.info.ButtonView;

/**
 * 窗口容器即自定义Dialog
 */
public class SingleButtonDialog extends Dialog {

	private ButtonView contentView;
	private ButtonListener listener;

	protected SingleButtonDialog() {
		super(null);
	}

	protected SingleButtonDialog(Context context, ButtonView contentView, ButtonListener listener) {
		super(context);
		this.contentView = contentView;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(contentView);

		// A transparent window background leaves only the content view's own drawing visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// With cancelling off, the back key and outside touches do not close the dialog, so the
		// button click is the only way to dismiss it.
		setCancelable(false);
		contentView.button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onButtonClick();
				}
				SingleButtonDialog.this.dismiss();
			}
		});
	}
}
