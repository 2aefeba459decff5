/*
 * Centered warning dialog with a title and a single confirm button. Back presses and outside
 * touches are both ignored, so the confirm button is the only way out. That button calls the
 * OnConfirmListener, if one is set, and then dismisses. setTitle and setConfirmListener return the
 * dialog for chaining.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * 顯示警告
 */
public class WarnDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener listener;

    public WarnDialog setConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public WarnDialog(Activity activity) {
        super(activity, R.layout.dialog_warn);
        getWindow().setGravity(Gravity.CENTER);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Same sizing rule as the other dialogs: the display width minus 50 pixels.
        params.width = display.getWidth() - 50;
        getWindow().setAttributes(params);
        init();
    }


    @Override
    public void initViews() {
        super.initViews();
        findViewById(R.id.tv_ok).setOnClickListener(this);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        // Together with onKeyDown consuming the back key, this leaves tv_ok as the only way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
    }

    public WarnDialog setTitle(String title) {
        // Looks up tv_title in the layout given to the constructor on each call; the text can be
        // changed again at any time.
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(title);
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default cancel never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                if (listener != null) {
                    // The listener runs before dismiss, while the dialog is still showing.
                    listener.onConfirm();
                }
                dismiss();
                break;
        }
    }
}
