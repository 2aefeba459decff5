/*
 * Shows the supplier's "mine" tab: company, name and portrait taken from the static
 * AppConfig.currentUser, plus four entries. initChild fills the header and loads the portrait, and
 * afterInit registers this fragment as click listener. onClick then opens settings, the supplier's
 * personal page, the home web page or the points web page.
 */
package com.pelrirex.xunjia.common.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.ui.PersonalPageSupplierActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;

public class MineSupplierFragment extends BaseTabFragment {
    private static final String TAG = MineSupplierFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_supplier_mine, false);
    }

    @Override
    public void initView2() {
        super.initView2();
    }

    @Override
    public void initChild() {
        // Reads currentUser.company and contact_name directly, so this tab expects a cached user
        // at this point; loadPortrait below also reads its uid.
        super.initChild();
        ((TextView) findView(R.id.tvCompany)).setText(AppConfig.currentUser.company);
        ((TextView) findView(R.id.tvName)).setText(AppConfig.currentUser.contact_name);

        ((CenterTitleBar) findView(R.id.title)).setTitle(R.string.mine);
        loadPortrait(true);
        AppPrefs.setHasUpdateIcon(getActivity(), false);
    }

    @Override
    @SuppressLint("NewApi")
    public void afterInit() {
        super.afterInit();
        findView(R.id.btnUserInfo).setOnClickListener(this);
        findView(R.id.btnMyHomePage).setOnClickListener(this);
        findView(R.id.btnSettings).setOnClickListener(this);
        findView(R.id.btnMyHomeIntegral).setOnClickListener(this);
    }

    /**
     * Builds the portrait URL the same way as the trader tab: the uid and a two-slot template go
     * to CommUtil.formatDuration, and isIconImg picks the ImageUtils2 display helper.
     */
    private void loadPortrait(final boolean isIconImg) {
        String user_logo_url = CommUtil.formatDuration(AppConfig.currentUser.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");
        if (isIconImg) {
            ImageUtils2.displayIconImage(getActivity(), user_logo_url, (ImageView) findView(R.id.ivPortrait));
        } else {
            ImageUtils2.displayPlaceholderImage(getActivity(), user_logo_url, (ImageView) findView(R.id.ivPortrait));
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except the points entry first logs a tSupplierMine analytics event with its
        // own label.
        switch (v.getId()) {
            case R.id.btnSettings:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tSupplierMine", "设置");
                CommUtil.startActivityWithAnim(getActivity(), new Intent(getActivity(), MoreActivity.class));
                break;
            case R.id.btnUserInfo:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tSupplierMine", "账户资料");
                Intent i = new Intent(getActivity(), PersonalPageSupplierActivity.class);
                // The personal page gets the user's uid under the extra key "uid".
                i.putExtra("uid", AppConfig.currentUser.uid);
                CommUtil.startActivityWithAnim(getActivity(), i);
                break;
            case R.id.btnMyHomePage:
                // The home page URL is SUPPLIER_BASE_URL, then "/supplier/info//", then the uid;
                // for example, uid 42 gives a path ending in /supplier/info//42.
                AnalyticsUtils.onEventWithLabel(getActivity(), "tSupplierMine", "我的主页");
                //商家端跳转我的主页
                CommonWebViewActivity.start2(getActivity(), ApiUrls.SUPPLIER_BASE_URL + "/supplier/info//" + AppConfig.currentUser.uid, true);
                break;
            case R.id.btnMyHomeIntegral:
                // Opens the same BASE_URL points page as the trader tab's llJifenInfo entry, but
                // logs no analytics event.
                CommonWebViewActivity.start2(getActivity(), ApiUrls.BASE_URL + "/m/jifen", true);
                break;


        }
    }
}
