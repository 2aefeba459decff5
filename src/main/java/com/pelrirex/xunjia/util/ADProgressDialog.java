/*
 * Shows a progress dialog with a percent label and a bar. updateProgress writes the same clamped
 * value to both. onClick passes a click on the cancel view to cancelListener when one is set, then
 * dismisses the dialog if the inherited dismissOnClick flag is true.
 */
package com.pelrirex.xunjia.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dlg.ADDialog;

public class ADProgressDialog extends ADDialog implements View.OnClickListener {

	private TextView percentText;
	
	private ProgressBar progressBar;
	
	private DialogInterface.OnClickListener cancelListener;
	
	/**
	 * Sets the progress layout and finds its percent text and bar.
	 */
	public ADProgressDialog(Context context) {
		super(context);
		setContentView(R.layout.dlg_progress);
		percentText = (TextView) findViewById(R.id.tvPercent);
		progressBar = (ProgressBar) findViewById(R.id.pbProgress);
	}
	
	public void updateProgress(int progress){
		// Negative values become 0, so -5 shows "0%" with an empty bar.
		progress = progress < 0 ? 0 : progress;
		percentText.setText(progress + "%");
		progressBar.setProgress(progress);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llCancel:
			if (cancelListener != null) {
				cancelListener.onClick(this, R.id.llCancel);
			}
			break;

		default:
			break;
		}

		// This runs for every click, including ids other than llCancel.
		if (dismissOnClick) {
			this.dismiss();
		}
	}
}
