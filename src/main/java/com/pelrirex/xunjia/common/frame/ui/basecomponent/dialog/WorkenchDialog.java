/*
 * Centered tip dialog with a message, an OK button and an optional close icon, built on a
 * fragment's activity. setTip fills in the texts and shows or hides the close icon. OK only
 * notifies the OnOkListener and does not dismiss, so closing after OK is left to the listener. The
 * close icon dismisses the dialog directly.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.fragment.BaseFragment;

/**
 * 显示 workench 的 tips
 */

public class WorkenchDialog extends BaseDialog {
    private TextView contentText, okButton;
    private ImageView closeButton;
    private OnOkListener confirmListener;

    public interface OnOkListener {
        void onOk();
    }

    public WorkenchDialog(BaseFragment dataSource) {
        // The dialog is bound to the fragment's activity; the fragment itself is not kept.
        super(dataSource.getActivity(), R.layout.dlg_workench_tip);
        getWindow().setGravity(Gravity.CENTER);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth() - 50;
        getWindow().setAttributes(params);
        init();
    }

    @Override
    public void initViews() {
        super.initViews();
        contentText = (TextView) findViewById(R.id.tvTipContent);
        okButton = (TextView) findViewById(R.id.tvOK);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        // Only OK is wired here; the close icon gets its listener in setTip, so setTip decides
        // whether it can be tapped.
        okButton.setOnClickListener(this);
    }

    public WorkenchDialog setTip(String content, String ok, boolean canClose) {
        contentText.setText(content);
        okButton.setText(ok);
        // When closing is not allowed, the icon is made INVISIBLE rather than GONE, so it keeps
        // its space in the layout, and its listener is removed so a tap does nothing.
        if (canClose) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(this);
        } else {
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(null);
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            // No dismiss here: the dialog stays open after OK unless the listener closes it.
            case R.id.tvOK:
                if (confirmListener != null) {
                    confirmListener.onOk();
                }
                break;
        }
    }

    public WorkenchDialog setConfirmListener(OnOkListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

}
