/*
 * Shows a bottom action sheet offering to send a business card for the given uid, as a PopupWindow
 * that the constructor builds and shows at once. While it is open, the host activity's window is
 * dimmed to half alpha, and the dismiss listener restores full alpha, which also covers outside
 * taps and back. Choosing the send row opens FrequentContactsActivity with the uid and a card type
 * and then closes the sheet. Cancel and the filter area only close it.
 */
package com.pelrirex.xunjia.ui.peer.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.FrequentContactsActivity;
import com.pelrirex.xunjia.ui.peer.type.TypeIdCard;
import com.pelrirex.xunjia.util.LaunchUtil;

/**
 * 发送名片
 */

public class MoreDialog {
    private PopupWindow mPopupWindow;
    /**
     * Uid of the user whose card is sent; it is read when the send row is tapped and goes into the
     * launch bundle under "UID".
     */
    private String mUid;

    public MoreDialog(final Activity activity, View parent, String uid) {
        mUid = uid;
        mPopupWindow = new PopupWindow(activity);
        View view = View.inflate(activity, R.layout.layout_send_mingpian, null);
        initView(view);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        mPopupWindow.setContentView(view);

        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        backgroundAlpha(activity, 0.5f);
        mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1.0f);
                dismiss();
            }
        });
    }

    public void backgroundAlpha(Activity activity, float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    private void initView(View view) {
        view.findViewById(R.id.tvSendMingPian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Packs the title, this uid and the card type TONGHANG_MSG under string keys, and
                // LaunchUtil hands them to FrequentContactsActivity.
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", "同业联系人");
                bundle.putString("UID", mUid);
                bundle.putSerializable("TYPE_ID_CARD", TypeIdCard.TONGHANG_MSG);
                LaunchUtil.launchActivity(view.getContext(), FrequentContactsActivity.class, bundle);

                // Closes the sheet after the launch, and the dismiss listener then restores the
                // window alpha.
                dismiss();
            }
        });

        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        view.findViewById(R.id.rlBgFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

}
