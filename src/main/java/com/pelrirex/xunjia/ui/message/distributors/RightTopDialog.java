/*
 * Shows a drop-down menu under the view it is given and dims the activity window while the menu is
 * open; constructing the object is enough to show it. Two entries close the menu after launching
 * either the QR scan screen or the add-peer screen, and the group-sending entry does nothing.
 * However the menu closes, the window's full opacity is restored.
 */
package com.pelrirex.xunjia.ui.message.distributors;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.AddPeerActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;

/**
 * 消息右上角+号菜单
 */

public class RightTopDialog {

    /**
     * Set to null by dismiss, so later calls to dismiss do nothing.
     */
    private PopupWindow mPopupWindow;

    public RightTopDialog(final Activity activity, View view) {
        mPopupWindow = new PopupWindow(activity);
        View popupView = View.inflate(activity, R.layout.view_pop_msg_more, null);

        initView(popupView);

        mPopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with outside-touchable and focusable, lets a tap outside
        // the popup or the back key close it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        mPopupWindow.setContentView(popupView);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        //弹出时背景变暗，消失时恢复
        backgroundAlpha(activity, 0.5f);
        // The window was dimmed to half opacity just before this, so the menu appears over a
        // darkened screen.
        mPopupWindow.showAsDropDown(view);
        // The dismiss listener undoes the dimming whenever the popup closes, including taps
        // outside it. The dismiss call inside then finds the popup already closed or the field
        // null, and does nothing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(activity, 1f);
                RightTopDialog.this.dismiss();
            }
        });
    }

    private void initView(View popupView) {
        //群发（暂不实现）
        popupView.findViewById(R.id.tvMsgPopGroupSending).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //扫描二维码
        popupView.findViewById(R.id.tvMsgPopScanning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchUtil.launchActivity(v.getContext(), CaptureActivity.class);
                RightTopDialog.this.dismiss();
            }
        });

        //添加同行
        popupView.findViewById(R.id.tvMsgPopAddPeer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchUtil.launchActivity(v.getContext(), AddPeerActivity.class);
                RightTopDialog.this.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param alpha 透明度
     */
    public void backgroundAlpha(Activity context, float alpha) {
        // Changes the alpha of the whole activity window, not of the popup: 0.5f while the menu
        // shows, 1f after it closes.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = alpha;
        context.getWindow().setAttributes(lp);
    }

    public void dismiss() {
        // Only the first call on a showing popup closes it; repeated calls fall through the guard.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
