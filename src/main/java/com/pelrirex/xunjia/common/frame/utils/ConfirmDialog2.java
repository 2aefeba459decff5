/*
 * Builds a confirm dialog entirely in code and lets screens fill it through chained setters that
 * return the dialog to show. The constructor lays out a hidden title, a message, a hidden number
 * field and a cancel/OK row, and wires both clicks; later calls only change texts, visibility and
 * the two listener fields. The OK click reads those fields at tap time: a number listener, when
 * set, takes the tap; otherwise the confirm listener hears it. createDialog may hand back a new
 * instance instead of this one, so callers must show the returned dialog.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.RegistEditInfoActivity;

/**
 * A confirm dialog: optional title, a message (or a number input), "cancel" and "OK". The
 * create... methods fill it and return it for showing; the listener hears OK and cancel.
 */
public class ConfirmDialog2 extends Dialog {

    /**
     * Both methods are empty, so a listener overrides only the one it needs; the subclasses below
     * add nothing, so any of the three names fits wherever ConfirmListener is taken.
     */
    public abstract static class ConfirmListener {
        public void onConfirm() {}
        public void onCancel() {}
    }

    /** The same listener under the names some screens use. */
    public abstract static class mConfirmListener extends ConfirmListener {
    }

    public abstract static class DialogListener extends ConfirmListener {
    }

    /** Hears the number typed into a number dialog. */
    public interface OnNumberSetListener {
        void onNumberSet(int number);
    }

    /**
     * Kept for string and colour lookups and for building the new dialog that createDialog may
     * return.
     */
    private final Context context;
    private final TextView titleView;
    private final TextView messageView;
    private final EditText numberInput;
    private final TextView cancelView;
    private final TextView okView;
    private final LinearLayout okLayout;
    /**
     * Both listeners stay null until a create method sets them; with neither set, OK and cancel
     * only dismiss the dialog.
     */
    private ConfirmListener listener;
    private OnNumberSetListener numberListener;
    /**
     * -1 means no cap; createNumberDialog sets it, and the OK click clamps only when it is 0 or
     * more.
     */
    private int maxNumber = -1;

    public ConfirmDialog2(Context context) {
        super(context);
        this.context = context;
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        int pad = AppUtils.dpToPx(context, 16);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setMinimumWidth(AppUtils.dpToPx(context, 280));

        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        // Hidden until setTitleText gets non-empty text, so a dialog without a title has no blank
        // gap.
        titleView.setVisibility(View.GONE);
        root.addView(titleView);

        messageView = new TextView(context);
        messageView.setTextSize(15);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad, pad, pad);
        root.addView(messageView);

        numberInput = new EditText(context);
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Shown only by createNumberDialog; in confirm mode its text is never read.
        numberInput.setVisibility(View.GONE);
        root.addView(numberInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelView = new TextView(context);
        cancelView.setText(R.string.cancel);
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setPadding(pad, pad, pad, pad);
        buttons.addView(cancelView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // OK sits in its own layout that fills half the row, and the click is wired to that
        // layout, so a tap anywhere in that half counts, not just on the text.
        okLayout = new LinearLayout(context);
        okLayout.setGravity(Gravity.CENTER);
        okView = new TextView(context);
        okView.setText(R.string.ok);
        okView.setTextColor(Color.rgb(0x1e, 0x88, 0xe5));
        okView.setPadding(pad, pad, pad, pad);
        okLayout.addView(okView);
        buttons.addView(okLayout, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this click calls onCancel; closing the dialog any other way does not reach
                // the listener.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        okLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A number listener wins: in number mode onConfirm is skipped.
                if (numberListener != null) {
                    int n;
                    try {
                        // Empty text, non-digit text or a value beyond the int range throws here
                        // and becomes 0.
                        n = Integer.parseInt(numberInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        n = 0;
                    }
                    // Clamps only from above: with max 5, typing 12 gives 5 and 3 stays 3; with
                    // max -1 nothing is clamped.
                    if (maxNumber >= 0 && n > maxNumber) {
                        n = maxNumber;
                    }
                    dismiss();
                    numberListener.onNumberSet(n);
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    // ----- confirm dialogs -----

    /** A message with cancel and OK; a helper that has made one dialog already makes a new one. */
    public ConfirmDialog2 createDialog(String message, ConfirmListener listener) {
        // A different listener, null included, gets a new dialog built on the same context,
        // leaving this one as it was: after createDialog("A", l1), createDialog("B", l2) returns a
        // new dialog, while createDialog("B", l1) rewrites this one. The new dialog starts with a
        // default title, default buttons and no number mode.
        if (this.listener != null && this.listener != listener) return new ConfirmDialog2(context).createDialog(message, listener);
        messageView.setText(message);
        this.listener = listener;
        return this;
    }

    public ConfirmDialog2 create(String message, ConfirmListener listener) { return createDialog(message, listener); }
    public ConfirmDialog2 createConfirmDialog(String message, ConfirmListener listener) { return createDialog(message, listener); }
    public ConfirmDialog2 build(String message, ConfirmListener listener) { return createDialog(message, listener); }
    public ConfirmDialog2 setMessage(String message, ConfirmListener listener) { return createDialog(message, listener); }
    public ConfirmDialog2 setContent(String message, ConfirmListener listener) { return createDialog(message, listener); }

    /** The question with its listener; the caller shows it. */
    public ConfirmDialog2 confirm(String message, ConfirmListener listener) {
        return createDialog(message, listener);
    }

    /** A message with the given button texts. */
    public ConfirmDialog2 createDialog(String message, String cancelText, String okText, ConfirmListener listener) {
        // d may be a new dialog, so the button texts are set on d rather than on this.
        ConfirmDialog2 d = createDialog(message, listener);
        d.cancelView.setText(cancelText);
        d.okView.setText(okText);
        return d;
    }

    /** A title and message; with onlyOk the cancel button is hidden (an information dialog). */
    public ConfirmDialog2 setContent(String title, String message, boolean onlyOk) {
        setTitleText(title);
        messageView.setText(message);
        // Sets the visibility both ways, so a reused dialog gets its cancel button back when
        // onlyOk is false; the listener is left as it was.
        cancelView.setVisibility(onlyOk ? View.GONE : View.VISIBLE);
        return this;
    }

    public ConfirmDialog2 setMessage(String title, String message, boolean onlyOk) { return setContent(title, message, onlyOk); }

    /** Shows a title and message with the listener. */
    public ConfirmDialog2 showConfirm(String title, String message, boolean onlyOk, ConfirmListener listener) {
        setContent(title, message, onlyOk);
        // Assigns the listener directly, skipping createDialog's new-dialog rule, so it replaces
        // any listener this dialog already had.
        this.listener = listener;
        show();
        return this;
    }

    /** The app's notice dialog (OK only) on the given screen. */
    public ConfirmDialog2 createDialog(Context c) {
        // Only the text and the cancel button change; unless a listener was set earlier, OK just
        // dismisses.
        messageView.setText(R.string.confirm_dialog_notice);
        cancelView.setVisibility(View.GONE);
        return this;
    }

    /** The login screen's way to registration: OK opens it (as the app's signup link does). */
    public ConfirmDialog2 create(final Context c) {
        // Each call makes a new anonymous listener, so if this dialog already holds one,
        // createDialog returns a new dialog. The cast requires c to be an Activity; any other
        // Context fails with ClassCastException when OK is tapped. The request code passed is 0.
        return createDialog(c.getString(R.string.confirm_dialog_regist), new ConfirmListener() {
            @Override
            public void onConfirm() {
                CommUtil.startActivityForResultWithAnim((android.app.Activity) c, RegistEditInfoActivity.newIntent(c), 0);
            }
        });
    }

    // ----- number dialog -----

    /** A number input with a label, title and start value; max (-1: none) caps the number. */
    public ConfirmDialog2 createNumberDialog(String label, String title, Object value, int max,
                                             OnNumberSetListener listener) {
        setTitleText(title);
        messageView.setText(label);
        numberInput.setVisibility(View.VISIBLE);
        // A null value leaves the field empty, which the OK click turns into 0.
        numberInput.setText(value == null ? "" : String.valueOf(value));
        this.maxNumber = max;
        // Cancel ignores this listener; it still calls the ConfirmListener's onCancel if one was
        // set.
        this.numberListener = listener;
        return this;
    }

    // ----- texts -----

    public void setTitleText(CharSequence title) {
        titleView.setText(title);
        // TextUtils.isEmpty treats null and "" alike, so either one hides the title.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleTextRes(int resId) {
        setTitleText(context.getString(resId));
    }

    /**
     * Overridden so that platform setTitle calls land in titleView, because the constructor
     * removed the window's own title.
     */
    @Override
    public void setTitle(int resId) {
        setTitleText(context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    public void setCancelTextRes(int resId) {
        cancelView.setText(resId);
    }

    public void setOkTextRes(int resId) {
        okView.setText(resId);
    }

    /**
     * Takes a colour resource id, not a colour value; getColor resolves it.
     */
    public void setOkTextColor(int colorRes) {
        okView.setTextColor(context.getResources().getColor(colorRes));
    }

    /**
     * Returns the view that carries the OK click; setting a new click listener on it replaces both
     * the number and the confirm handling.
     */
    public View getOkLayout() {
        return okLayout;
    }
}
