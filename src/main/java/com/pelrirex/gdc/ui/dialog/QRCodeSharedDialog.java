/*
 * Share sheet with three targets and a cancel entry, built on BaseAnimDialog. createView wires
 * every entry to this dialog's onClick, which passes the chosen target to the QRCodeShareListener
 * and then dismisses; cancel only dismisses. Callers use the static show, which constructs and
 * displays the dialog in one step.
 */
package com.pelrirex.gdc.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pelrirex.gdc.ResourceIds;

/**
 * 二维码分享对话框
 */

public class QRCodeSharedDialog extends BaseAnimDialog {
    /**
     * onClick calls this without a null check for the three share entries, so it must be supplied.
     */
    private QRCodeShareListener listener;

    protected QRCodeSharedDialog(Context context, QRCodeShareListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.dialog_qrcode_shared, null);
        view.findViewById(ResourceIds.ViewIds.tvWeChat).setOnClickListener(this);
        view.findViewById(ResourceIds.ViewIds.tvQQ).setOnClickListener(this);
        view.findViewById(ResourceIds.ViewIds.tvMessage).setOnClickListener(this);
        view.findViewById(ResourceIds.ViewIds.tvCancel).setOnClickListener(this);
        return view;
    }

    public static QRCodeSharedDialog show(Context context, QRCodeShareListener listener) {
        QRCodeSharedDialog dialog = new QRCodeSharedDialog(context, listener);
        dialog.show();
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.ViewIds.tvWeChat) {
            listener.onWeChatClick();
        } else if (id == ResourceIds.ViewIds.tvQQ) {
            listener.onQQClick();
        } else if (id == ResourceIds.ViewIds.tvMessage) {
            listener.onMessageClick();
        }

        // This runs for every click, so the dialog closes after any choice, cancel included.
        dismiss();
    }

    public interface QRCodeShareListener {
        void onWeChatClick();

        void onQQClick();

        void onMessageClick();
    }
}
