/*
 * Base dialog with the TBDialog theme that can close itself when a touch is released outside its
 * decor view. Subclasses read dismissOnClick to decide whether to close after a button click.
 */
package com.pelrirex.xunjia.dlg;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.pelrirex.xunjia.R;

public class ADDialog extends Dialog {

	protected boolean dismissOnClick = true;
	protected boolean touchOutsideDismiss = false;

	public ADDialog(Context context) {
		super(context, R.style.TBDialog);

	}

	public void setTouchOutsideDismiss(boolean dis) {
		touchOutsideDismiss = dis;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret;
		// Only ACTION_UP is checked, and only when enabled. The bounds are strict, so an x equal
		// to the decor's right edge counts as outside. The event is passed on either way.
		if (ev.getAction() == MotionEvent.ACTION_UP && touchOutsideDismiss) {
			float x = ev.getX();
			float y = ev.getY();
			int left = getWindow().getDecorView().getLeft();
			int right = getWindow().getDecorView().getRight();
			int top = getWindow().getDecorView().getTop();
			int bottom = getWindow().getDecorView().getBottom();
			// 点击在窗口范围外时关闭
			if (x < right && x > left && y > top && y < bottom) {
			} else {
				dismiss();
			}
			ret = super.dispatchTouchEvent(ev);
		} else {
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}
}
