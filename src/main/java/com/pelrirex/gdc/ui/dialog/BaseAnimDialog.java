package com.pelrirex.gdc.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog that slides in at the bottom of the screen, full width, with the view that createView
 * builds; clicks on its views come to onClick.
 */
public abstract class BaseAnimDialog extends Dialog implements View.OnClickListener {

    public BaseAnimDialog(Context context) {
        super(context);
    }

    public abstract View createView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(createView());
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        setCanceledOnTouchOutside(true);
    }
}
