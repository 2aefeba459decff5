/*
 * Shows the "mine" tab for a guide account, filling the title bar, name, company, portrait and
 * rank label from the shared static AppConfig.currentUser. loadGuideInfo fetches fresh guide data,
 * writes any new rank back into currentUser and then re-renders the label on the UI thread;
 * onResume re-renders it from the cached value. Clicks on the header, home page, QR code and
 * settings views each log an analytics event and then open their screen. Returning from the
 * account-details screen reloads the portrait and name, because that screen may have changed them.
 */
package com.pelrirex.xunjia.common.guider;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog;
import com.pelrirex.xunjia.common.mine.cert.CertificationGuideActivity;
import com.pelrirex.xunjia.common.mine.model.MineGuideInfo;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoGActivity;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;
import com.pelrirex.xunjia.distributor.mine.MyQrCodeGActivity;
import com.squareup.picasso.Picasso;

public class MineFragmentGuider extends BaseTabFragment implements View.OnClickListener {

    /**
     * Tags the account-details launch so onActivityResult reacts only to that result; the
     * parameter of the same name there shadows this field, hence this.requestCode.
     */
    private final int requestCode = 101;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_mine_guide, false);
    }

    @Override
    public void initChild() {
        super.initChild();

    }

    @Override
    public void initView2() {
        super.initView2();

        ((CenterTitleBar) findView(R.id.title)).setTitle(R.string.mine);
        ((TextView) findView(R.id.tvName)).setText(AppConfig.currentUser.contact_name);
        ((TextView) findView(R.id.tvCompany)).setText(AppConfig.currentUser.company);
        findView(R.id.ivArrow).setVisibility(View.VISIBLE);
        // Shown here, but refreshRankLabel hides it again when the rank is missing or
        // unrecognised.
        findView(R.id.ivLevel).setVisibility(View.VISIBLE);
        // The request is asynchronous, so the label is first drawn from the cached rank and only
        // updated once the response arrives.
        loadGuideInfo();
        loadPortrait();
        // Resets the stored update-icon flag to false each time this view is initialised.
        AppPrefs.setHasUpdateIcon(getActivity(), false);
    }

    /**
     * Rank codes "1" to "4" map to the four guide labels; any other value, including null, hides
     * the label. A recognised rank makes the label visible again after it has been hidden.
     */
    private void refreshRankLabel() {
        findView(R.id.ivLevel).setVisibility(View.VISIBLE);
        if ("1".equals(AppConfig.currentUser.daoyou_rank)) {
            ((TextView) findView(R.id.ivLevel)).setText("初级导游");
        } else if ("2".equals(AppConfig.currentUser.daoyou_rank)) {
            ((TextView) findView(R.id.ivLevel)).setText("中级导游");
        } else if ("3".equals(AppConfig.currentUser.daoyou_rank)) {
            ((TextView) findView(R.id.ivLevel)).setText("高级导游");
        } else if ("4".equals(AppConfig.currentUser.daoyou_rank)) {
            ((TextView) findView(R.id.ivLevel)).setText("特级导游");
        } else {
            findView(R.id.ivLevel).setVisibility(View.GONE);
        }

    }

    private void loadGuideInfo() {
        HttpRequester requester = new HttpRequester(getActivity());
        requester.request(ApiConfig.baseUrl + ApiConfig.guideInfoPath, null, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onServiceError(int httpCode) {
                CommUtil.logError("MineFragmentG", "code: " + httpCode);
            }

            // With no network the cached rank stays in place and nothing is shown to the user.
            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onParseError(Exception e) {
                CommUtil.logError("MineFragmentG", "e: " + e.getMessage());
            }

            @Override
            public void onBusinessError(int error) {
                CommUtil.logError("MineFragment", "code: " + error);
            }

            @Override
            public void onSuccess(String response) {
                MineGuideInfo guideInfo = CommUtil.fromJson(response, MineGuideInfo.class);
                // Only a non-empty server rank replaces the cached one, so an empty or null value
                // keeps the old rank; for example, cached "2" and server "3" becomes "3", and the
                // label then reads 高级导游.
                if (!TextUtils.isEmpty(guideInfo.data.daoyou_rank)) {
                    if (!guideInfo.data.daoyou_rank.equals(AppConfig.currentUser.daoyou_rank)) {
                        AppConfig.currentUser.daoyou_rank = guideInfo.data.daoyou_rank;
                    }
                }
                android.app.Activity hostActivity = getActivity();
                // The response can arrive after the fragment has left its activity; the rank is
                // still saved above, but the views are no longer touched.
                if (hostActivity == null) {
                    return;
                }
                // The refresh is posted to the UI thread because it changes views.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRankLabel();
                    }
                });
            }
        }, true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-renders from the cached rank without a new request, so a rank updated while another
        // screen was open shows on return.
        refreshRankLabel();

    }

    @Override
    public void afterInit() {
        super.afterInit();
        findView(R.id.incMineHead).setOnClickListener(this);
        findView(R.id.btnAdviserHome).setOnClickListener(this);
        findView(R.id.btnCode).setOnClickListener(this);
        findView(R.id.btnSettings).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.incMineHead:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tGuiderMine", "账户资料");
                // Started for a result so onActivityResult can reload the portrait and name that
                // this screen may edit.
                startActivityForResult(new Intent(getActivity(), MineDetailInfoGActivity.class), requestCode);
                break;
            case R.id.btnAdviserHome:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tGuiderMine", "我的主页");
                // The home page needs the user's uid; for uid 42 the URL is baseUrl +
                // "/m/daoyou/distributor/daoyou?id=42".
                if (AppConfig.currentUser != null) {
                    String url = ApiConfig.baseUrl + "/m/daoyou/distributor/daoyou?id=" + AppConfig.currentUser.uid;
                    CommonWebViewActivity.start2(getActivity(), url, true);
                }
                break;
            case R.id.btnCode:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tGuiderMine", "二维码");
                openQrCode();
                break;
            case R.id.btnSettings:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tGuiderMine", "设置");
                Intent intent = new Intent();
                // The "from" extra tells the settings screen it was opened from the guide tab.
                intent.putExtra("from", "guide");
                intent.setClass(getActivity(), MoreActivity.class);
                CommUtil.startActivityWithAnim(getActivity(), intent);
                break;
        }
    }

    private void openQrCode() {
        // certMask is stored as a string and parsed to an int here; when hasRestrictedFlags
        // returns true the QR page opens, otherwise the certification prompt is shown.
        if (CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certMask))) {
            CommUtil.startActivityWithAnim(activity, new Intent(getActivity(), MyQrCodeGActivity.class));
        } else {
            // Not certified yet: offer to start the certification flow
            new ConfirmDialog(getActivity()).setup("通过从业认证才能使用本功能，请先进行认证", "暂不认证", "马上认证", new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Confirming opens the certification guide; cancelling only closes the dialog.
                    Intent intent = new Intent(getActivity(), CertificationGuideActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
    }

    private void loadPortrait() {
        // The portrait URL comes from a template with two %s slots, which CommUtil.formatDuration
        // fills using the uid.
        String imageUrl = CommUtil.formatDuration(AppConfig.currentUser.uid,
                ApiConfig.baseUrl + "/uploads/photos/%s/m_%s.png");

        // Picasso loads the image in the background and sets it into ivPortrait once it has
        // loaded.
        Picasso.with(getActivity())
                .load(imageUrl)
                .into((ImageView) findView(R.id.ivPortrait));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the details screen, including a cancel,
        // refreshes the portrait and name.
        if (requestCode == this.requestCode) {
            loadPortrait();
            ((TextView) findView(R.id.tvName)).setText(AppConfig.currentUser.contact_name);
        }
    }
}
