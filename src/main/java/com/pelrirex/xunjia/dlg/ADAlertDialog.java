/*
 * A two-button alert on ADDialog. The constructor inflates dlg_alert, caches the title, message
 * and button views and turns on dismissal by tapping outside. A button reacts only after its
 * setter registers this dialog as its click handler. onClick then routes the click to the matching
 * listener and dismisses while the inherited dismissOnClick flag is true.
 */
package com.pelrirex.xunjia.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

public class ADAlertDialog extends ADDialog implements View.OnClickListener {
	private DialogInterface.OnClickListener okListener = null;
	private DialogInterface.OnClickListener cancelListener = null;
	private TextView titleView;
	private Button okButton;
	private Button cancelButton;
	private TextView messageView;

	public ADAlertDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_alert);
		initViews();
		setTouchOutsideDismiss(true);
	}

	public void setOkButton(String okText, DialogInterface.OnClickListener okListener) {
		this.okListener = okListener;
		// A null text keeps what the layout already shows. The listener may be null, and the click
		// still closes the dialog while dismissOnClick is true.
		if (okText != null) {
			okButton.setText(okText);
		}
		okButton.setOnClickListener(this);
	}

	public void setCancelButton(String cancelText, DialogInterface.OnClickListener cancelListener) {
		this.cancelListener = cancelListener;
		if (cancelText != null) {
			cancelButton.setText(cancelText);
		}
		cancelButton.setOnClickListener(this);
	}

	public void setMessage(String message) {
		if (message != null) {
			messageView.setText(message);
		}
	}

	public void setTitle(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		okButton = (Button) findViewById(R.id.btnOK);
		cancelButton = (Button) findViewById(R.id.btnCancel);
		messageView = (TextView) findViewById(R.id.tvMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOK:
			if (okListener != null) {
				// The which argument is the view id, not a DialogInterface button constant.
				okListener.onClick(this, R.id.btnOK);
			}
			break;
		case R.id.btnCancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.btnCancel);
			}
			break;
		}
		if (dismissOnClick) {
			dismiss();
		}
	}
}
