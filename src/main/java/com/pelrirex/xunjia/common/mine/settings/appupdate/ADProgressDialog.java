/*
 * A progress dialog built on ADDialog from the dlg_progress layout. updateProgress keeps the
 * percent label and the progress bar showing the same value, and a click on the cancel view can
 * dismiss the dialog when the inherited enabled flag is true.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.ADDialog;

public class ADProgressDialog extends ADDialog implements
		View.OnClickListener {

	private DialogInterface.OnClickListener cancelListener;
	private ProgressBar progressBar;
	private TextView percentText;

	/**
	 * Negative input is clamped, so -5 shows "0%" with an empty bar. Values above 100 are passed
	 * through unchanged.
	 */
	public void updateProgress(int percent) {
		if (percent < 0)
			percent = 0;
		percentText.setText(percent + "%");
		progressBar.setProgress(percent);
	}

	public ADProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_progress);
		percentText = (TextView) findViewById(R.id.tvPercent);
		progressBar = (ProgressBar) findViewById(R.id.pbProgress);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCancel:
			if (cancelListener != null)
				cancelListener.onClick(this, R.id.llCancel);
			break;
        default:
            break;
		}
		if (enabled)
			dismiss();
	}
}
