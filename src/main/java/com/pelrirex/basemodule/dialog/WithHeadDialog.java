/*
 * Lays out a vertical card in code, a round portrait loaded by Glide over a name line and a
 * company line, and shows it in an AlertDialog whose cancel and confirm buttons forward to an
 * optional listener. The dialog is returned already shown.
 */
package com.pelrirex.basemodule.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrirex.basemodule.R;
import com.pelrirex.basemodule.widget.CircleImageView;

/**
 * Shows a contact: portrait, name and company, with cancel and confirm buttons.
 */
public class WithHeadDialog {

    public interface OnDialogListener {
        void onCancel();

        void onSure();
    }

    public static AlertDialog show(Context context, String imageUrl, String name, String company, final OnDialogListener listener) {
        // 16 dp in pixels, used as padding on all sides and, times four, as the portrait size: at
        // density 2.0 that is 32 px of padding and a 128 px square.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(pad, pad, pad, pad);
        ImageView head = new CircleImageView(context);
        int size = pad * 4;
        layout.addView(head, new LinearLayout.LayoutParams(size, size));
        // When the URL fails to load, the app logo drawable is shown instead.
        Glide.with(context).load(imageUrl).error(R.drawable.icon_app_logo).into(head);
        TextView tvName = new TextView(context);
        tvName.setText(name);
        tvName.setGravity(Gravity.CENTER);
        layout.addView(tvName);
        TextView tvCompany = new TextView(context);
        tvCompany.setText(company);
        tvCompany.setGravity(Gravity.CENTER);
        layout.addView(tvCompany);
        // No cancelable flag is set, so the back key closes the dialog without calling either
        // listener method.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onSure();
                        }
                    }
                }).create();
        dialog.show();
        return dialog;
    }
}
