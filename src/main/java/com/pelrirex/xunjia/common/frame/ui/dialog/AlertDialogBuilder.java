/*
 * Builds a Dialog from one of two layouts and shows only the title, message and buttons that were
 * asked for. build() or create() inflates the views and makes the dialog, so one of them must run
 * before any setter. Each setter records a has* flag and writes its text into the inflated views,
 * putting a fixed default label in place of an empty string. show() turns the flags into
 * visibility and backgrounds, then displays the dialog. The dialog width comes from the display
 * read in the constructor.
 */
package com.pelrirex.xunjia.common.frame.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * Builds a dialog from view_alertdialog with an optional title, an optional message and up to two
 * buttons. Call build() first, then the setters, then show(). create() builds the input variant
 * (custome_dialog_view: title, sub title, input field and buttons) instead.
 */
public class AlertDialogBuilder {

    /**
     * Replaced on every build() or create() call; setters and show() act on whichever dialog was
     * made last.
     */
    private Dialog dialog;
    /**
     * Default display, read once in the constructor and used only to size the dialog width.
     */
    private Display display;
    private Context context;//上下文
    private LinearLayout background;
    private TextView titleView, messageView;
    private TextView subTitleView;
    /**
     * Stays null unless create() ran; the positive button uses this to choose between always
     * dismissing and dismissing only on non-empty input.
     */
    private EditText inputView;
    private Button negativeButton, positiveButton;
    private ImageView lineView;
    /**
     * Never reset once set, and read only by applyVisibility(), so a builder reused across build()
     * calls keeps the earlier flags.
     */
    private boolean hasTitle = false;//是否有标题
    private boolean hasMessage = false;//是否有消息
    private boolean hasPositive = false;//是否有自定义确定按钮
    private boolean hasNegative = false;//是否有自定义取消按钮

    /**
     * 构造函数
     */
    public AlertDialogBuilder(Context context) {
        this.context = context;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    /**
     * 创建Builder之后需要首先调用这个方法
     */
    public AlertDialogBuilder build() {
        //获取自定义的布局文件
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        background = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.GONE);
        messageView = (TextView) view.findViewById(R.id.txt_msg);
        messageView.setVisibility(View.GONE);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        lineView = (ImageView) view.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);
        //初始化Dialog
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // After the view becomes the content, lLayout_bg gets 85% of the display width, truncated
        // to int (1080 px gives 918), and wraps its content height.
        dialog.setContentView(view);
        //调整Dialog的宽度
        background.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Input variant: builds the dialog from custome_dialog_view (title, sub title, an input field
     * and up to two buttons). create() must run before any setter, because the setters write into
     * views that create() inflates.
     */
    public AlertDialogBuilder create() {
        View view = LayoutInflater.from(context).inflate(R.layout.custome_dialog_view, null);
        background = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleView = (TextView) view.findViewById(R.id.txt_title);
        subTitleView = (TextView) view.findViewById(R.id.txt_sub_title);
        // Title and all buttons start hidden; applyVisibility() reveals only the parts that setters
        // flagged.
        titleView.setVisibility(View.GONE);
        inputView = (EditText) view.findViewById(R.id.input_co);
        negativeButton = (Button) view.findViewById(R.id.btn_neg);
        negativeButton.setVisibility(View.GONE);
        positiveButton = (Button) view.findViewById(R.id.btn_pos);
        positiveButton.setVisibility(View.GONE);
        lineView = (ImageView) view.findViewById(R.id.img_line);
        lineView.setVisibility(View.GONE);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // Same 85% width rule as build(); both WRAP_CONTENT constants come from
        // ViewGroup.LayoutParams and have the same value.
        background.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * 设置内容
     */
    public AlertDialogBuilder setSubTitle(String title) {
        // Writes into the sub title view that only create() inflates; no flag is set, so its
        // visibility stays as the layout defines it.
        subTitleView.setText(title);
        return this;
    }

    /**
     * Reads the field's current text at call time; the positive button's dismiss check calls this
     * on every click.
     */
    public String getInputText() {
        return inputView.getText().toString();
    }

    /**
     * 设置内容
     */
    public AlertDialogBuilder setInputText(String title) {
        // Prefills the input field; this needs create() to have run.
        inputView.setText(title);
        return this;
    }

    /**
     * 设置标题
     */
    public AlertDialogBuilder setTitle(String title) {
        // An empty string becomes a fixed placeholder title, while null does not match "" and goes
        // straight to setText.
        hasTitle = true;
        if ("".equals(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    /**
     * 设置消息
     */
    public AlertDialogBuilder setMessage(String msg) {
        hasMessage = true;
        if ("".equals(msg)) {
            messageView.setText("内容");
        } else {
            messageView.setText(msg);
        }
        return this;
    }

    /**
     * 设置确定按钮
     */
    public AlertDialogBuilder setPositiveButton(String text, final OnClickListener listener) {
        // Once this flag is set, applyVisibility() keeps this listener instead of putting in its
        // own dismiss-only one.
        hasPositive = true;
        if ("".equals(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        // The listener must not be null: it is called before the dialog is dismissed on every
        // click.
        // With the input variant (create()), the dialog closes only when the input field holds
        // text, so with an empty input it stays open.
        positiveButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                if (inputView == null || !"".equals(getInputText())) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /**
     * 设置取消按钮
     */
    public AlertDialogBuilder setNegativeButton(String text, final OnClickListener listener) {
        // Always dismisses after the listener runs, whatever the input holds; the listener is
        // called unconditionally, so it must not be null.
        hasNegative = true;
        if ("".equals(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    /**
     * 根据已设置的内容调整标题、消息和按钮的显示
     */
    private void applyVisibility() {
        // 对话框默认显示标题
        if (!hasTitle && !hasMessage) {
            // With neither title nor message set, a fixed default title is shown so the dialog is
            // not blank.
            titleView.setText("提示");
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        }
        // 只有一个按钮
        if (!hasPositive && !hasNegative) {
            // With no button set, a default positive button appears alone, with the single-button
            // background and a listener that only dismisses.
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
            positiveButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        //两个按钮时
        if (hasPositive && hasNegative) {
            // With both buttons set, they get the right and left backgrounds and the divider line
            // between them is shown.
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_right_selector);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_left_selector);
            lineView.setVisibility(View.VISIBLE);
        }
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setBackgroundResource(R.drawable.alertdialog_single_selector);
        }
    }

    /**
     * 设置Dialog显示
     */
    public void show() {
        // Must run before dialog.show() so the flags decide what is visible when the dialog first
        // appears.
        applyVisibility();
        dialog.show();
    }

}
