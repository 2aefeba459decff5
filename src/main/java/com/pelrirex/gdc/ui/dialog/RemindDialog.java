/*
 * Confirm-style dialog driven by a RemindInfo. show stores the info and optional callback before
 * showing, because createContentView runs during the first show and reads info to pick the layout
 * and bind the title, message, buttons and message gravity. Button clicks go through
 * RemindCancelListener and RemindSureListener into onCancelClicked and onSureClicked. Each of
 * these notifies the callback, then any extra listener, then dismisses. A missing cancel entry or
 * singleButton gives the one-button layout.
 */
package com.pelrirex.gdc.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.app.AppHolder;
import com.zhy.autolayout.AutoLinearLayout;

public class RemindDialog extends BaseDialog {

    RemindInfo info;
    RemindCallback callback;
    View.OnClickListener cancelListener, sureListener;

    protected RemindDialog(Context context) {
        super(context);
    }

    @Override
    public View createContentView(LayoutInflater inflater) {
        View root = inflater.inflate(layoutResId(), null);
        initViews(root);
        return root;
    }

    /**
     * For example, new RemindInfo("T", "M", "OK") leaves buttons[0] null, so this returns
     * dialog_remind_one_button.
     */
    protected int layoutResId() {
        return (info.singleButton || info.buttons[0] == null) ?
                R.layout.dialog_remind_one_button : R.layout.dialog_remind;
    }

    private void initViews(View root) {
        bindTitle(root);
        bindButtons(root);

        View contentView = root.findViewById(R.id.contentView);

        // contentView must be a TextView inside an AutoLinearLayout, because bindMessage and
        // applyGravity cast to those types.
        bindMessage(contentView);
        applyGravity(contentView);
    }

    protected void bindMessage(View view) {
        TextView textView = (TextView) view;
        textView.setText(info.message);
    }

    protected void applyGravity(View view) {
        AutoLinearLayout.LayoutParams llp = (AutoLinearLayout.LayoutParams) view.getLayoutParams();
        llp.gravity = info.gravity;
        view.setLayoutParams(llp);
    }

    private void bindButtons(View root) {
        TextView tvSure = (TextView) root.findViewById(R.id.tvSure);

        // This is the same test as layoutResId, so the cancel view is looked up only in the
        // two-button layout, where it is made visible here.
        if (!info.singleButton && info.buttons[0] != null) {
            TextView tvCancel = (TextView) root.findViewById(R.id.tvCancel);
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(info.buttons[0].text);
            tvCancel.setSelected(info.buttons[0].selected);
            tvCancel.setOnClickListener(RemindCancelListener.create(this));
        }

        // buttons[1] is always read, so every RemindInfo needs a sure entry.
        tvSure.setText(info.buttons[1].text);
        tvSure.setSelected(info.buttons[1].selected);
        tvSure.setOnClickListener(RemindSureListener.create(this, tvSure));
    }


    final void onCancelClicked(View v) {
        if (callback != null) {
            callback.onCancel();
        }
        if (cancelListener != null) {
            cancelListener.onClick(v);
        }
        // Dismiss comes last so that both listeners run while the dialog is still showing.
        dismiss();
    }

    void onSureClicked(TextView view, View v) {
        if (callback != null) {
            callback.onSure();
        }
        if (sureListener != null) {
            sureListener.onClick(view);
        }

        dismiss();
    }


    /**
     * 绑定消息标题
     */
    private void bindTitle(View rootView) {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        // A null or empty title hides the title view instead of leaving a blank row.
        if (TextUtils.isEmpty(info.title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(info.title);
            tvTitle.setVisibility(View.VISIBLE);
        }
    }

    public static RemindDialog show(Context context, RemindInfo info) {
        return show(context, info, null);
    }

    /**
     * callback may be null; both click handlers check it before use.
     */
    public static RemindDialog show(Context context, RemindInfo info, RemindCallback callback) {
        RemindDialog dialog = new RemindDialog(context);
        dialog.info = info;
        dialog.callback = callback;
        dialog.show();
        return dialog;
    }

    /**
     * On a cancel click this listener runs after the callback. It is never wired when the dialog
     * has no cancel button. Returns this for chaining.
     */
    public RemindDialog setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public interface RemindCallback {
        void onSure();

        void onCancel();
    }

    public static class RemindInfo {
        public String title;
        public String message;
        public int gravity = Gravity.CENTER;
        //array.length = 2, left == null singleButton
        public ButtonInfo[] buttons;
        public boolean singleButton;

        public RemindInfo(String title, String message, ButtonInfo cancelButton, ButtonInfo sureButton) {
            this.message = message;
            this.title = title;

            buttons = new ButtonInfo[2];
            buttons[0] = cancelButton;
            buttons[1] = sureButton;
        }

        public RemindInfo(String title, String message, String sureText) {
            // Passes a null cancel text, which the four-string constructor turns into a null
            // cancel entry, so the dialog gets a single button.
            this(title, message, null, sureText);
        }

        public RemindInfo(int title, int msg, int cancel, int sure) {
            // Resolves all four ids through the application context, so cancel always gets a
            // button here.
            this(resolveString(title), resolveString(msg), resolveString(cancel), resolveString(sure));
        }

        public RemindInfo(String title, String message, String cancel, String sure) {
            // Both buttons start unselected; the selected flag feeds setSelected on the matching
            // TextView.
            this(title, message, cancel == null ? null : new ButtonInfo(cancel, false),
                    new ButtonInfo(sure, false));
        }

        private static String resolveString(int resId) {
            return AppHolder.context.getString(resId);
        }

    }

    public static class ButtonInfo {
        public String text;
        public boolean selected;

        public ButtonInfo(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }
    }

}
