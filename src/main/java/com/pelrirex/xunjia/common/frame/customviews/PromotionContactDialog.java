/*
 * Lets the user reach a promoter by phone or QQ: showContactOptions checks which of the two
 * strings is non-empty and then dials, opens a QQ chat, or shows a chooser dialog. The dialog is
 * built from the dlg_digit_click layout on the first showDialog call, then its views are bound,
 * its rows shown or hidden, and its click handlers attached, in that order. Later calls only show
 * the same instance again. Each row logs an analytics event, acts through CommUtil and dismisses
 * the dialog.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

public class PromotionContactDialog {

    /**
     * Created on the first showDialog call and kept, so the bound views and listeners are reused
     * on later shows.
     */
    private FilterDialog dialog;
    private ImageView closeButton;
    private LinearLayout telLayout;
    private TextView qqTitle,telText;
    private LinearLayout copyLayout;

    private Context context;
    private String phone;
    private String qq;

    public PromotionContactDialog(Context ctx, String phone, String qq) {
        this.context = ctx;
        this.phone = phone;
        this.qq = qq;
    }

    public void showContactOptions() {
        // When both values are present the user gets a choice, when exactly one is present it is
        // acted on directly, and when both are null or empty nothing happens.
        if (!TextUtils.isEmpty(qq) && !TextUtils.isEmpty(phone)) {
            showDialog();
        } else if (TextUtils.isEmpty(qq) && !TextUtils.isEmpty(phone)) {
            CommUtil.dialPhone(phone, context);
        } else if (!TextUtils.isEmpty(qq) && TextUtils.isEmpty(phone)) {
            copyText(qq);
        }
    }
    
    public void showDialog(){
        if (dialog == null) {
            dialog = new FilterDialog(context, R.style.MDialog);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            dialog.show();
            // bindViews must come after this because it looks the rows up inside this layout;
            // updateRows and bindListeners in turn need the fields bindViews fills.
            window.setContentView(R.layout.dlg_digit_click);
            bindViews(window);
            updateRows();
            bindListeners();
        } else {
            dialog.show();
        }
    }

    /**
     * Visibility is decided once, when the dialog is built. The phone check runs last and so
     * settles telLayout: with a QQ number but no phone, telLayout is first made visible and then
     * hidden again.
     */
    private void updateRows() {
        if (!TextUtils.isEmpty(qq)) {
        	qqTitle.setText(context.getResources().getString(R.string.business_jump_qq_title));
            telLayout.setVisibility(View.VISIBLE);
        } else {
        	copyLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(phone)) {
        	telText.setText(context.getResources().getString(R.string.business_tel_phone));
            telLayout.setVisibility(View.VISIBLE);
        } else {
        	telLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the QQ number to CommUtil.openQQChat; used both for the QQ-only case and for the
     * dialog's copy row.
     */
    private void copyText(String req) {
    	CommUtil.openQQChat(req, context);
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(context,"XMkA", "推广复制");
                copyText(qq);
                dialog.dismiss();
            }
        });
        
        telLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(context,"XMkA", "推广电话");
                CommUtil.dialPhone(phone, context);
                dialog.dismiss();
            }
        });
    }
    private void bindViews(Window dialog) {
        closeButton = (ImageView) dialog.findViewById(R.id.ivDlgClose);
        qqTitle = (TextView) dialog.findViewById(R.id.tvCopy);
        telText=(TextView)dialog.findViewById(R.id.tvTel);
        telLayout = (LinearLayout) dialog.findViewById(R.id.llDlgDigitTel);
        copyLayout = (LinearLayout) dialog.findViewById(R.id.llDlgDigitCopy);
        // The separate QQ row of this layout is always hidden, so QQ is offered only through the
        // copy row.
        dialog.findViewById(R.id.llDlgDigitQQ).setVisibility(View.GONE);
    }
}
