/*
 * Builds a drop-down menu popup over the activity whose items are relabeled or hidden according to
 * the user's account type. The constructor inflates the layout, adjusts it by role in initView,
 * wires item clicks in initChildView, then sets up sizing and dismissal. showRightTopDialog
 * toggles the popup: showing it dims the activity window to alpha 0.4, and the dismiss listener
 * restores alpha 1 and clears isShow. Every menu item dismisses the popup first, then acts on
 * CurStatsManager's current stats and does nothing if none are loaded.
 */
package com.pelrirex.xunjia.ui.worktable.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrirex.api.manager.CurStatsManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.api.utils.Util;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.share.ShareInfoHelper;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.RoleEnum;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;

public class RightTopDialog {
    private static final String TAG = "RightTopDialog";

    PopupWindow mPopupWindow;
    /**
     * Tracks whether the popup is open; set by showRightTopDialog and cleared by it or by the
     * dismiss listener.
     */
    private boolean isShow;

    private final Activity activity;
    /**
     * Read once at construction, so the role checks in initView use this snapshot.
     */
    private final User user = UserManager.getInstance().getUser();

    public RightTopDialog(final Activity activity) {
        this.activity = activity;
        mPopupWindow = new PopupWindow(activity);
        View view = View.inflate(activity, R.layout.view_pop_workench, null);
        initView(view);
        initChildView(view);

        mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Setting a non-null background lets PopupWindow close on outside touches and the back key
        // on older platform versions.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setContentView(view);

        mPopupWindow.setOutsideTouchable(true);            //点击外部popupwindow消失
        // Focusable so a tap on the menu button while open only closes the popup, not reopens it.
        mPopupWindow.setFocusable(true);
        //popupwindow消失监听方法
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.4 dimming applied when the popup was shown.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
                // Keeps the flag correct when the popup closes through an outside touch or the
                // back key rather than a toggle.
                isShow = false;
            }
        });
    }

    /**
     * 根据不同的角色添加不同的默认View
     *
     * @param view
     */
    private void initView(View view) {
        TextView marketSelf = (TextView) view.findViewById(R.id.tvMarketSelf);
        TextView sao = (TextView) view.findViewById(R.id.tvSao);
        TextView bindingGuest = (TextView) view.findViewById(R.id.tvBindingGuest);
        // For RoleEnum.YOUKE accounts the first two items become shop-share and shop-QR entries,
        // the scan item gets a QR icon, and the guest-binding item is hidden along with
        // band_youke.
        if (RoleEnum.YOUKE.acctType == user.acct_type) {
            marketSelf.setText("分享店铺");
            sao.setText("店铺二维码");

            Drawable drawable = view.getResources().getDrawable(R.drawable.btn_qr);
            // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
            // to the drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            sao.setCompoundDrawables(drawable, null, null, null);

            view.findViewById(R.id.band_youke).setVisibility(View.GONE);
            bindingGuest.setVisibility(View.GONE);
        }
    }

    private void initChildView(View view) {
        view.findViewById(R.id.tvMarketSelf).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the menu even when the handler returns early below.
                mPopupWindow.dismiss();
                CurrentStatsInfo currentStats = CurStatsManager.getInstance().getCurrentStatsInfo();
                if (currentStats == null) {
                    return;
                }
                // The link is decoded before parsing; with the xxxlt scheme the share fields come
                // from its query and the share text is content followed by weblink, otherwise the
                // undecoded string is opened as a web page.
                Uri uri = Uri.parse(Uri.decode(currentStats.workbench.more.market_yourself));
                if ("xxxlt".equals(uri.getScheme())) {
                    String t = uri.getQueryParameter("title");
                    String c = uri.getQueryParameter("content");
                    String i = uri.getQueryParameter("imgurl");
                    String w = uri.getQueryParameter("weblink");
                    ShareInfoHelper.share(activity, 0, t, c + w, i, w);
                } else
                    WebControllerUtil.getInstance(activity).loadUrl(currentStats.workbench.more.market_yourself, true);
            }
        });

        view.findViewById(R.id.tvSao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                CurrentStatsInfo currentStats = CurStatsManager.getInstance().getCurrentStatsInfo();
                if (currentStats == null) {
                    return;
                }
                // With a youke section present the shop's QR code page opens; otherwise the QR
                // scanner activity is launched.
                if (currentStats.youke != null) {
                    WebControllerUtil.getInstance(activity).loadUrl(currentStats.youke.shop.qrcode, true);
                } else {
                    LaunchUtil.launchActivity(activity, CaptureActivity.class);
                }
            }
        });

        view.findViewById(R.id.tvBindingGuest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
                CurrentStatsInfo currentStatsInfo = CurStatsManager.getInstance().getCurrentStatsInfo();
                if (currentStatsInfo == null) {
                    return;
                }
                // Opens the guest-binding page from the stats' more section.
                WebControllerUtil.getInstance(activity).loadUrl(currentStatsInfo.workbench.more.bindGuest, true);
            }
        });
    }

    /**
     * Toggles the popup; isShow is cleared on every dismissal.
     */
    public void showRightTopDialog(View view) {
        // Second call while open closes the popup instead of showing it again.
        if (isShow) {
            mPopupWindow.dismiss();
            isShow = false;
            NetWorkLog.d(TAG, "isShow = " + isShow);
        } else {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.alpha = 0.4f;
            activity.getWindow().setAttributes(lp);
            // Offsets of -20 dp and -5 dp are converted to pixels, shifting the popup left and up
            // from the anchor's bottom-left corner.
            int left = Util.dip2px(activity, -20.0F);
            int top = Util.dip2px(activity, -5.0F);
            mPopupWindow.showAsDropDown(view, left, top);
            isShow = true;
            NetWorkLog.d(TAG, "isShow = " + isShow);
        }
    }

}
