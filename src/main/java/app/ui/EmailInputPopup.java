/*
 * Shows a full-screen popup that asks for an email address and reports the outcome through
 * EmailCallback. The constructor builds an ElectronicReceiptView and routes its skip and send
 * buttons to onClick. setCallback must run before either button is pressed, because onClick calls
 * the callback without a null check. Skip passes state 1 and a valid send passes state 0, and both
 * dismiss the popup.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.codec.StringResources;
import app.payment.AppUtils2;
import app.info.ElectronicReceiptView;

public class EmailInputPopup extends PopupWindow implements View.OnClickListener {

    public interface EmailCallback {

        public void callbackEmail(String emailAddress, int emailPassState);

    }

    private ElectronicReceiptView contentView = null;

    private EmailCallback callback;

    private Context context;

    public EmailInputPopup(Context context) {

        contentView = new ElectronicReceiptView(context);

        this.context = context;

        /* Set content view */
        setContentView(contentView);

        /* Set focus feature */
        setFocusable(true);

        /* Set transparent style */
        setBackgroundDrawable(new BitmapDrawable());

        /* Fill the parent area */
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        /* Set touch listener off */
        setOutsideTouchable(false);

        /* Bind listeners */
        bindListeners();

    }

    /**
     * Both buttons share this one listener, so onClick must tell them apart by view id.
     */
    private void bindListeners() {

        contentView.skipButton.setOnClickListener(this);
        contentView.sendButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.eReceiptButtonSkip:

                callback.callbackEmail(contentView.emailInput.getText().toString().trim(), 1); /* 1 for skipping */

                dismiss();

                break;

            case R.id.eReceiptButtonNextStep:

                // The trimmed input must match this pattern. For example, "a.b@x-y.com" passes as
                // word "a", then ".b", "@x", "-y" and ".com", while "a@b" fails because a final
                // dot segment is required.
                if (AppUtils2.matchesRegex(contentView.emailInput.getText().toString().trim(),
                        "^\\w+((_\\w+)|(-\\w+)|(\\.\\w+))*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z0-9]+$")) {

                    callback.callbackEmail(contentView.emailInput.getText().toString().trim(), 0); /* 0 for not skipping */

                    dismiss();

                } else {

                    // On a failed match the popup stays open and no callback fires, so the user
                    // can correct the address.
                    new LoadingDialog(context, StringResources.getValidEmailPrompt(), null).show();

                }

                break;

        }

    }

    public void setCallback(EmailCallback callback) {

        this.callback = callback;

    }

}
