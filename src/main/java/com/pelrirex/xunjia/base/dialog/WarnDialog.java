/*
 * Single-button notice dialog: setTitle fills tv_title, and tapping tv_ok calls the WarnListener,
 * if one was set, and then dismisses the dialog.
 */
package com.pelrirex.xunjia.base.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

public class WarnDialog extends BaseDialog {

	private WarnListener listener;

	public WarnDialog setListener(WarnListener listener) {
		this.listener = listener;
		return this;
	}

	public WarnDialog(Activity activity) {
		super(activity, R.layout.dialog_warn);

		getWindow().setGravity(Gravity.CENTER);

		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// Width is the display width less 50 pixels, and the dialog is centred on screen.
		p.width = display.getWidth() - 50;
		getWindow().setAttributes(p);
		initDialog();

	}

	@Override
	public void bindViews() {
		super.bindViews();

		findViewById(R.id.tv_ok).setOnClickListener(this);
	}

	@Override
	public void initData() {
		super.initData();
	}

	public WarnDialog setTitle(String titleText){
	
		((TextView)findViewById(R.id.tv_title)).setText(titleText);
		return this;
	}
	@Override
	public void bindListeners() {
		super.bindListeners();
	}
	public interface WarnListener {
		void onConfirm();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// The listener runs before dismiss, so it sees the dialog still showing; without a
			// listener the button only closes it.
			if (listener != null) {
				listener.onConfirm();
			}
			dismiss();
			break;
		}
	}
}
