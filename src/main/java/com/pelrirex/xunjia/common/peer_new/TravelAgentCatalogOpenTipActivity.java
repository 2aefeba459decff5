/*
 * Shows a province catalog's price and peer counts, plus the share-to-open terms taken from the
 * event counters, with a bottom bar that slides in after one second. initData reads the fields
 * that initParams fills and the views that initViews finds, so both must run before it. Tapping
 * the main button hides the screen and starts a share through ShareHelper.shareForResult.
 * onActivityResult then reads the static ShareHelper flags and, on success or possible success,
 * reloads the catalog by zone. A successful reload sets ShareHelper.catalogOpened and finishes the
 * screen, and a failed one can offer a retry dialog.
 */
package com.pelrirex.xunjia.common.peer_new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.share.ShareChannel;
import com.pelrirex.xunjia.common.frame.share.ShareHelper;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.message.PublishGroupMsgSelectActivity;
import com.pelrirex.xunjia.common.peer_new.catalog.CatalogNetApi;
import com.pelrirex.xunjia.common.peer_new.model.CatalogInfo;

/**
 * @描述: 查看开通条件
 */
public class TravelAgentCatalogOpenTipActivity extends BaseActivity implements View.OnClickListener {
    private final String logTag = TravelAgentCatalogOpenTipActivity.class.getSimpleName();
    private CatalogInfo.Catalog catalog;
    private CatalogInfo.EventShare eventShare;
    private CatalogInfo.EventData eventData;
    private RelativeLayout rootLayout;
    private ImageView centerImage;
    private TextView provinceNameView;
    private TextView totalPeerView;
    private TextView totalOpenView;
    private TextView provinceTipView;
    private TextView provinceTip2View;
    private TextView provinceTip3View;
    private TextView readCountView;
    private TextView downloadNowView;
    private LinearLayout alertLayout;
    private LinearLayout bottomLayout;

    private Handler animHandler;

    /**
     * Puts the three model objects into the intent as Serializable extras, under the keys that
     * initParams reads back.
     */
    public static Intent createIntent(Context context, CatalogInfo.Catalog currentCatalog, CatalogInfo.EventShare eventShare, CatalogInfo.EventData eventData) {
        Intent intent = new Intent(context, TravelAgentCatalogOpenTipActivity.class);
        intent.putExtra("catalog", currentCatalog);
        intent.putExtra("eventShare", eventShare);
        intent.putExtra("eventData", eventData);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before content is added, so it runs before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_travel_agent_catalog_open_tip);
        // The layout is set before super.onCreate, so the views already exist if the base class
        // looks them up during its own onCreate.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // All three extras are read only when "catalog" is present. eventShare and eventData can
        // still be null on their own, and if catalog is missing all three stay null.
        if (getIntent() != null && getIntent().getSerializableExtra("catalog") != null) {
            catalog = (CatalogInfo.Catalog) getIntent().getSerializableExtra("catalog");
            eventShare = (CatalogInfo.EventShare) getIntent().getSerializableExtra("eventShare");
            eventData = (CatalogInfo.EventData) getIntent().getSerializableExtra("eventData");
        }
    }

    @Override
    public void initViews() {
        centerImage = (ImageView) findView(R.id.ivCenter);
        provinceNameView = (TextView) findView(R.id.tvProvinceName);
        totalPeerView = (TextView) findView(R.id.tvTotalPeer);
        totalOpenView = (TextView) findView(R.id.tvTotalOpen);
        provinceTipView = (TextView) findView(R.id.tvProvinceTip);
        provinceTip2View = (TextView) findView(R.id.tvProvinceTip2);
        provinceTip3View = (TextView) findView(R.id.tvProvinceTip3);
        readCountView = (TextView) findView(R.id.tvReadCount);
        downloadNowView = (TextView) findView(R.id.tvDownloadNow);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        bottomLayout = (LinearLayout) findView(R.id.llBottom);
        rootLayout = (RelativeLayout) findViewById(R.id.rlParent);
    }

    @Override
    public void initData() {
        // Clears the shared flag each time the screen is set up, so only a later successful reload
        // can set it to true.
        ShareHelper.catalogOpened = false;
        if (catalog != null) {
            // Integer division makes the price rise in steps of 100 for each full 2000 peers. For
            // example, 4500 gives 4500/2000 = 2, so 200 + 200 = 400, and 1999 gives 200.
            int money = 200 + catalog.included_count / 2000 * 100;
            provinceNameView.setText(catalog.province_name + getString(R.string.contacts_header_trade) + "(" + money + "元)");
            totalPeerView.setText(catalog.included_count + "位同行");
            totalOpenView.setText(catalog.download_count + "次开通");
        }
        if (eventData != null) {
            // There are three states. Below the limit with nothing downloaded, the threshold tip
            // shows without a read count. Below the limit with some downloads, the read count and
            // third tip are added. At or over the limit, the second tip is hidden and the button
            // reads "continue sharing".
            if (eventData.downloaded < eventData.download_limit) {
                if (eventData.downloaded == 0) {
                    provinceTipView.setText("8月31日前分享成功后即免费开通");
                    provinceTip2View.setText("(分享阅读数超过" + eventData.viewed_limit + "，即自动开通全部名录)");

                    provinceTip2View.setVisibility(View.VISIBLE);
                    provinceTip3View.setVisibility(View.GONE);
                    readCountView.setVisibility(View.GONE);
                    downloadNowView.setText("立即分享");
                } else {
                    provinceTipView.setText("8月31日前分享成功后即免费开通");
                    provinceTip2View.setText("(分享阅读数超过" + eventData.viewed_limit + "，即自动开通全部名录)");
                    readCountView.setText("" + eventData.viewed);

                    provinceTip2View.setVisibility(View.VISIBLE);
                    provinceTip3View.setVisibility(View.VISIBLE);
                    readCountView.setVisibility(View.VISIBLE);
                    downloadNowView.setText("立即分享");
                }
            } else {
                provinceTipView.setText("分享阅读数达到" + eventData.viewed_limit + "即自动开通全部名录");
                readCountView.setText("" + eventData.viewed);

                provinceTip2View.setVisibility(View.GONE);
                provinceTip3View.setVisibility(View.VISIBLE);
                readCountView.setVisibility(View.VISIBLE);
                downloadNowView.setText("继续分享");
            }
        }
        // 底部栏滑入动画
        animHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Starts the bar 291dp below its final place and moves it up to 0 over 500 ms.
                Animation translateAnim = new TranslateAnimation(0, 0, AppUtils.dipToPx(TravelAgentCatalogOpenTipActivity.this, 291f), 0);
                translateAnim.setDuration(500);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomLayout.setAnimation(translateAnim);
            }
        };

        // The bar starts hidden and the handler reveals it after 1000 ms.
        bottomLayout.setVisibility(View.GONE);
        animHandler.sendEmptyMessageDelayed(1, 1 * 1000);
    }

    @Override
    public void initListeners() {
        findView(R.id.tvCancel).setOnClickListener(this);
        findView(R.id.tvDownloadNow).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears another screen's static flag on every destroy, whether the screen closed by
        // cancel, by back or after a successful reload.
        PublishGroupMsgSelectActivity.catalogTipShown = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:
                // Cancel and back both return result code 102 and close the screen.
                setResult(102);
                finish();
                break;
            case R.id.tvDownloadNow:
                if (eventShare != null) {
                    AppUtils.logD(logTag, "0803--------shareForResult");
                    // The whole screen is hidden while the share UI is up; onActivityResult makes
                    // it visible again.
                    rootLayout.setVisibility(View.INVISIBLE);
                    ShareHelper.shareForResult(this, ShareChannel.CALLBACK, eventShare.title, eventShare.content, eventShare.imgurl, eventShare.weblink);
                } else {
                    // When there is no share content, the tap only logs and nothing else happens.
                    AppUtils.logD(logTag, "0803--------mEventShare != null");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(102);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppUtils.logD(logTag, "0803--------requestCode: " + requestCode + ", resultCode: " + resultCode);
        // Only request code 1001 is handled. Any other result is just logged.
        if (requestCode == 1001) {
            rootLayout.setVisibility(View.VISIBLE);
            // Replays the bar's slide-in, since the screen was hidden during the share.
            animHandler.sendEmptyMessage(1);
            // The success and possible-success branches behave the same. They reload unless
            // eventData exists and downloaded has reached download_limit, in which case the screen
            // simply stays open.
            if (ShareHelper.shareSucceeded) {
                AppUtils.logD(logTag, "0803--------分享成功----mCurrentCatalog.zone_id: " + catalog.zone_id);
                if (eventData != null) {
                    if (eventData.downloaded < eventData.download_limit) {
                        loadCatalog(catalog.zone_id);
                    }
                } else {
                    loadCatalog(catalog.zone_id);
                }
            } else if (ShareHelper.sharePossiblySucceeded) {
                AppUtils.logD(logTag, "0803--------可能分享成功----mCurrentCatalog.zone_id: " + catalog.zone_id);
                if (eventData != null) {
                    if (eventData.downloaded < eventData.download_limit) {
                        loadCatalog(catalog.zone_id);
                    }
                } else {
                    loadCatalog(catalog.zone_id);
                }
            } else {
                AppUtils.logD(logTag, "0803--------分享失败");
                // A failed share leaves the catalog marked as not opened.
                ShareHelper.catalogOpened = false;
            }
        }
    }

    // 重新获取名录
    private void loadCatalog(String zoneId) {
        // The returned CatalogInfo is not used. Success only updates the two ShareHelper flags and
        // closes the screen, so the caller learns the outcome through catalogOpened.
        CatalogNetApi.loadCatalogByZone(TravelAgentCatalogOpenTipActivity.this, zoneId, new CatalogNetApi.CatalogCallback<CatalogInfo>() {
            @Override
            public void onSuccess(CatalogInfo obj) {
                AppUtils.logD(logTag, "0803----分享成功----哈哈哈哈。。。");
                ShareHelper.shareSucceeded = false;
                ShareHelper.catalogOpened = true;
                finish();
            }

            @Override
            public void onError(String error) {
                AppUtils.logE(logTag, "0803--------网络获取失败，错误信息: " + error);
                ShareHelper.catalogOpened = false;
                // No retry is offered for the error strings "-1" to "-4"; any other error string
                // opens the retry dialog.
                if (!error.equals("-4") && !error.equals("-3") && !error.equals("-2") && !error.equals("-1")) {
                    showRetryDialog();
                }
            }
        });
    }

    // 获取名录失败，是否重新获取？
    private void showRetryDialog() {
        // Asks whether to fetch the catalog again. Cancel just closes the dialog.
        final AgreeDialog dialog = new AgreeDialog(this);
        dialog.setCancelText("取消");
        dialog.setOkText("重试");
        dialog.setTitleText(getString(R.string.network_error));
        dialog.setTitleColor(R.color.black);
        // 点取消按钮
        dialog.getCancelLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 点重试按钮
        dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry that fails again opens a new dialog, so the user can keep retrying until
                // they cancel or the load succeeds.
                loadCatalog(catalog.zone_id);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
