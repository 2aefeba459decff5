/*
 * Base dialog that applies the TBDialog style and, once setOutsideCancelable(true) is called,
 * dismisses itself when a touch is released outside the bounds of its decor view.
 * outsideCancelable starts false, so subclasses get the plain dialog behaviour unless they switch
 * it on.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.pelrirex.xunjia.R;

/**
 *
 * @ClassName: ADDialog
 * @Description: 弹出框基类，实现了一些基本功能，如：
 * 1、点击边距取消弹出
 */
public class ADDialog extends Dialog {

    protected boolean enabled = true;
    protected boolean outsideCancelable = false;

    public ADDialog(Context context) {
        super(context, R.style.TBDialog);
    }

    public void setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_UP && outsideCancelable) {
            float x = ev.getX();
            float y = ev.getY();
            int l = this.getWindow().getDecorView().getLeft();
            int r = this.getWindow().getDecorView().getRight();
            int t = this.getWindow().getDecorView().getTop();
            int bt = this.getWindow().getDecorView().getBottom();

            // The comparisons are strict, so a release exactly on an edge counts as outside. For
            // example, with left 0 and right 600, x = 600 dismisses the dialog.
            if (!(x < r && x > l && y > t && y < bt)) {
                this.dismiss();
            }
        }

        // The event still goes through normal dispatch after dismiss, so the views under the touch
        // receive it as usual.
        return super.dispatchTouchEvent(ev);

    }

}
