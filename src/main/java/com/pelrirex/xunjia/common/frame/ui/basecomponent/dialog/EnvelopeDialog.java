/*
 * Dialog that shows itself on creation and displays a credit amount inside a formatted message,
 * colouring the text from the amount to the end red.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.pelrirex.xunjia.R;

/**
 * Description: 添加红包dialog
 */
public class EnvelopeDialog extends Dialog {

    private TextView creditText;
    private String credit;

    private Activity activity;

    /**
     * context must be an Activity, because it is cast to one to read strings and colours.
     */
    public EnvelopeDialog(Context context, String credit) {
        super(context, R.style.MDialogWithBackground);
        this.activity = (Activity) context;
        this.credit = credit;
        initDialog();
    }

    private void initDialog() {
        setContentView(R.layout.dlg_credit);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // The dialog is shown during construction, so creating one is enough to display it.
        show();
        creditText = (TextView) window.findViewById(R.id.tvCredit);
        setCreditText();
    }

    private void setCreditText() {
        // An empty or null amount is shown as 0. The first place the amount appears starts a red
        // span that runs to the end of the message; if the amount is not found, the message is
        // shown plain.
        credit = TextUtils.isEmpty(credit) ? "0" : credit;
        String hit = String.format(activity.getString(R.string.msg_chat_get_credit_hit), credit);
        int i = hit.indexOf(credit);
        if (i >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(hit);
            builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.text_red)), i, hit.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            creditText.setText(builder);
        } else {
            creditText.setText(hit);
        }
    }
}
