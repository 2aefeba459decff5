/*
 * An alert dialog built on ADDialog from the dlg_alert layout, with a title, a message and OK and
 * cancel buttons. Callers set the texts and an OK listener. A click the dialog receives runs the
 * matching listener, if one is set, and then dismisses the dialog when the inherited enabled flag
 * is true.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.ADDialog;

public class ADAlertDialog extends ADDialog implements View.OnClickListener{
    private TextView titleView;
    private TextView messageView;

    private Button okButton;
    private Button cancelButton;

    private DialogInterface.OnClickListener okListener = null;
    private DialogInterface.OnClickListener cancelListener = null;

    public ADAlertDialog(Context context) {
        super(context);
        // The layout must be set before initViews runs, because findViewById only finds views in a
        // layout that is already set.
        setContentView(R.layout.dlg_alert);
        initViews();
        setOutsideCancelable(true);
    }

    /**
     * A null title keeps the button text from the layout. The listener may be null, and then an OK
     * click only dismisses the dialog when enabled is true.
     */
    public void setOkButton(String title, DialogInterface.OnClickListener listener) {
        this.okListener = listener;
        if(title != null) {
            okButton.setText(title);
        }
        okButton.setOnClickListener(this);
    }

    public void setMessage(String msg) {
        if(msg != null){
            messageView.setText(msg);
        }
    }

    public void setTitle(String title) {
        if(title != null){
            titleView.setText(title);
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);

        okButton = (Button) findViewById(R.id.btnOK);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        messageView = (TextView) findViewById(R.id.tvMessage);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnOK:
            if (okListener != null) {
                okListener.onClick(this, R.id.btnOK);
            }
            break;
        case R.id.btnCancel:
            if (cancelListener != null) {
                cancelListener.onClick(this, R.id.btnCancel);
            }
            break;
            default: break;
        }
        // Dismissal comes after the listener, so the listener still runs against a dialog that is
        // showing.
        if (enabled)
        {
            dismiss();
        }
    }

}
