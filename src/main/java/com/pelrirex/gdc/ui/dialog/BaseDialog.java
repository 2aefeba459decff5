/*
 * Builds full-screen dialogs on AlertDialog. onCreate asks the subclass for its content view,
 * wraps it in a shared frame layout, and makes the window fill the screen without dimming. Clicks
 * on the frame's top and bottom areas reach onClick, which dismisses only when dismissOnClick was
 * set. Back presses and touches outside the window also cancel the dialog.
 */
package com.pelrirex.gdc.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pelrirex.gdc.R;

/**
 * 基于alertDialog定制的Dialog
 * 使其相对用常用的Dialog,在样式，点击事件，关闭等方面，更方便使用
 */
public abstract class BaseDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Defaults to true through the one-argument constructor, and is checked on every click of the
     * top or bottom area.
     */
    private boolean dismissOnClick;
    private View topView;
    private View bottomView;


    protected BaseDialog(Context context) {
        this(context, true);
    }

    protected BaseDialog(Context context, boolean dismissOnClick) {
        super(context, R.style.fullscreen_dialog);
        this.dismissOnClick = dismissOnClick;
    }

    public abstract View createContentView(LayoutInflater inflater);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView below, or the window
        // rejects the request.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        //inflate
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Subclasses build their content here, during the first show, so any state they read must
        // be set before show is called.
        View content = createContentView(inflater);

        //inflate frame layout and apply autolayout
        View root = inflater.inflate(R.layout.dialog_layout, null);
        com.zhy.autolayout.utils.AutoUtils.auto(root);

        //top & bottom click dismiss
        topView = root.findViewById(R.id.dialog_top);
        bottomView = root.findViewById(R.id.dialog_bottom);
        topView.setOnClickListener(this);
        bottomView.setOnClickListener(this);

        //prepare content layout
        LinearLayout content_ll = (LinearLayout) root.findViewById(R.id.dialog_content);
        content_ll.addView(content, params);

        setContentView(root, params);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        //window attr
        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        // Width and height both match the parent and the dim is zero, so the top and bottom areas
        // fill the rest of the screen and act as the region around the content.
        wlp.gravity = Gravity.CENTER;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.alpha = 1f;
        wlp.dimAmount = 0.0f;
        getWindow().setWindowAnimations(R.style.dialogWindowAnim);
        getWindow().setAttributes(wlp);
    }

    @Override
    public void onClick(View v) {
        if (dismissOnClick) {
            dismiss();
        }
    }


}
