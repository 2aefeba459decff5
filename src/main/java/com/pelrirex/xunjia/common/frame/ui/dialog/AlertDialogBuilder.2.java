package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * Builds a styled alert dialog. create() must run before any setter, because the setters write
 * into views that create() inflates.
 */
public class AlertDialogBuilder {
    private Context context;
    private Dialog dialog;
    private LinearLayout bgLayout;
    private TextView titleView;
    private TextView subTitleView;
    private EditText inputView;
    private Button posButton;
    private Button negButton;
    private ImageView lineView;
    private Display display;

    private boolean hasTitle = false;
    private boolean hasMessage = false;
    private boolean hasPositive = false;
    private boolean hasNegative = false;

    /**
     * The default display is kept so create() can size the dialog to the screen width.
     */
    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @SuppressLint("InflateParams")
    public AlertDialogBuilder create() {
        // Inflated without a parent; the dialog becomes the parent through setContentView below.
        View view = LayoutInflater.from(context).inflate(R.layout.custome_dialog_view, null);
        bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        subTitleView = (TextView) view.findViewById(R.id.txt_sub_title);
        // Title and all buttons start hidden; refreshViews() reveals only the parts that setters
        // flagged.
        titleView.setVisibility(View.GONE);
        inputView = (EditText) view.findViewById(R.id.input_co);
        negButton = (Button) view.findViewById(R.id.btn_neg);
        negButton.setVisibility(View.GONE);
        posButton = (Button) view.findViewById(R.id.btn_pos);
        posButton.setVisibility(View.GONE);
        lineView = (ImageView) view.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // Width is 85% of the display width, truncated to int. For example, a 1080 px display
        // gives 918 px.
        bgLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * 设置标题
     */
    public AlertDialogBuilder setTitle(String title) {
        hasTitle = true;
        // An empty string falls back to a default label; any other value is shown as given.
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 设置内容
     */
    public AlertDialogBuilder setSubTitle(String title) {
        subTitleView.setText(title);
        return this;
    }

    public String getInputText() {
        return inputView.getText().toString();
    }
    /**
     * 设置内容
     */
    public AlertDialogBuilder setInputText(String title) {
        inputView.setText(title);
        return this;
    }

    /**
     * 设置确定按钮
     */
    public AlertDialogBuilder setPositiveButton(String text,
                                                final View.OnClickListener listener) {
        hasPositive = true;

        if ("".equals(text)) {
            posButton.setText("确定");
        } else {
            posButton.setText(text);
        }
        // The listener always runs first. The dialog then closes only when the input field holds
        // text, so with an empty input it stays open.
        posButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                if (!"".equals(getInputText())) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * 设置取消按钮
     */
    public AlertDialogBuilder setNegativeButton(String text,
                                                final View.OnClickListener listener) {
        hasNegative = true;

        if ("".equals(text)) {
            negButton.setText("取消");
        } else {
            negButton.setText(text);
        }
        // Unlike the positive button, this always dismisses after the listener runs.
        negButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Turns the flags into visibility and backgrounds. It runs from show(), so setters may be
     * called in any order before that.
     */
    private void refreshViews() {
        if (!hasTitle && !hasMessage) {
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }

        // With no button configured, a single default button is shown that only dismisses.
        if (!hasPositive && !hasNegative) {
            posButton.setText("确定");
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            posButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        // With two buttons, left and right selectors are used and the divider line is shown
        // between them.
        if (hasPositive && hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            lineView.setVisibility(View.VISIBLE);
        }

        if (hasPositive && !hasNegative) {
            posButton.setVisibility(View.VISIBLE);
            posButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }

        if (!hasPositive && hasNegative) {
            negButton.setVisibility(View.VISIBLE);
            negButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * Layout is settled here; setters called after show() do not change which parts are visible.
     */
    public void show() {
        refreshViews();
        dialog.show();
    }
}
