/*
 * Shows the trader's "mine" tab: name, company, level badge, portrait and four balances, plus
 * entries that open web pages or other screens. All user data comes from the static
 * AppConfig.currentUser. initView2 may hide the apps entry, and initChild fills the header from
 * the cached user and then calls loadBalance. The server reply to loadBalance can overwrite
 * currentUser.guwen_level, after which the balances and badge are redrawn. afterInit makes this
 * fragment the click listener, and onClick maps each view id to an analytics event and a
 * destination; returning from the details screen started with requestCode refreshes portrait and
 * name.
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
import com.pelrirex.xunjia.common.account.MainAuthActivity;
import com.pelrirex.xunjia.common.account.RegistAuthSucceedActivity;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.customviews.IconTextArrowButton;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.openudid.OpenUdidManager;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.Md5Helper;
import com.pelrirex.xunjia.common.mine.model.MineBalanceInfo;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoActivity;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;
import com.pelrirex.xunjia.distributor.mine.MyQrCodeActivity;
import com.pelrirex.xunjia.test.TestHttpGetActivity;
import com.pelrirex.xunjia.test.XXJSTestListActivity;

import java.util.HashMap;
import java.util.Map;

public class MineFragment extends BaseTabFragment {

    /**
     * Kept as a field because initView2 may hide it and afterInit attaches its listener, so
     * afterInit relies on initView2 having run first.
     */
    private IconTextArrowButton myAppsButton;
    /**
     * Request code for the account-details screen; onActivityResult compares against it so the
     * header is refreshed only when that screen returns.
     */
    private final int requestCode = 101;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_mine, false);
    }

    @Override
    public void initView2() {
        super.initView2();
        myAppsButton = (IconTextArrowButton) findView(R.id.btnMyApps);
        // The apps entry is hidden only when all three hold: a user is cached, b2b_type is the
        // string "2" and ischild is 1. For example, b2b_type "1" with ischild 1 keeps it visible.
        // The else branch only logs, so visibility stays as the layout set it.
        if (!ValueChecker.isEmpty(AppConfig.currentUser) && "2".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
            CommUtil.logError("jda", "子账号");
            myAppsButton.setVisibility(View.GONE);
        } else {
            CommUtil.logError("jda", "不是子账号");
        }
    }

    @Override
    public void initChild() {
        super.initChild();
        ((CenterTitleBar) findView(R.id.title)).setTitle(R.string.mine);
        findView(R.id.ivArrow).setVisibility(View.VISIBLE);
        // Name, company and level are filled only when a user is cached; otherwise they keep their
        // layout values.
        if (!ValueChecker.isEmpty(AppConfig.currentUser)) {
            ((TextView) findView(R.id.tvName)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.contact_name));
            ((TextView) findView(R.id.tvCompany)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.company));
            // Level "0" hides the badge and "1" to "5" pick the matching drawable. Any other
            // value, e.g. "6" or null, makes the badge visible with whatever image it already had.
            // The same mapping is repeated in loadBalance so the badge can follow the server's
            // level.
            if ("0".equals(AppConfig.currentUser.guwen_level)) {
                findView(R.id.ivLevel).setVisibility(View.GONE);
            } else {
                findView(R.id.ivLevel).setVisibility(View.VISIBLE);
                if ("1".equals(AppConfig.currentUser.guwen_level)) {
                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_1));
                }else if ("2".equals(AppConfig.currentUser.guwen_level)) {
                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_2));
                }else if ("3".equals(AppConfig.currentUser.guwen_level)) {
                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_3));
                }else if ("4".equals(AppConfig.currentUser.guwen_level)) {
                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_4));
                }else if ("5".equals(AppConfig.currentUser.guwen_level)) {
                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_5));
                }
            }

        }
        // The balance request is started after the cached level has been drawn, so the badge is
        // drawn twice if the server reports a different level.
        loadBalance();
        loadPortrait(true);
        AppPrefs.setHasUpdateIcon(getActivity(), false);
    }

    /**
     * Requests BASE_URL + MINE_BALANCE_API with no parameters and fills the four balance texts. A
     * missing network is ignored, and parse, service and business errors are only logged, so the
     * texts already on screen stay.
     */
    private void loadBalance() {
        final HttpRequester httpRequester = new HttpRequester(getActivity());
        String url = ApiUrls.BASE_URL + ApiUrls.MINE_BALANCE_API;
        httpRequester.request(url, null, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onNoNetwork() {
            }

            @Override
            public void onSuccess(String result) {
                // If the reply parses to nothing, the method stops here, and neither the cached
                // level nor any view changes.
                final MineBalanceInfo balanceInfo = CommUtil.fromJson(result, MineBalanceInfo.class);
                if (ValueChecker.isEmpty(balanceInfo)) {
                    return;
                }
                // Copies the server's level into the shared cached user only when the user, data
                // and a non-empty level all exist, so an empty server level keeps the cached one.
                // This write is what the redraw below and later initChild calls read.
                if (ValueChecker.isNoneEmpty(AppConfig.currentUser) && ValueChecker.isNoneEmpty(balanceInfo.data) && ValueChecker.isNoneEmpty(balanceInfo.data.guwen_level)) {
                    if (!balanceInfo.data.guwen_level.equals(AppConfig.currentUser.guwen_level)) {
                        AppConfig.currentUser.guwen_level = balanceInfo.data.guwen_level;
                    }

                }
                // View updates are posted with runOnUiThread so they run on the main thread
                // whichever thread delivers the callback. getActivity() is called at this point,
                // so the fragment must still be attached when the reply arrives.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // balanceInfo was already checked above, but data may still be missing; in
                        // that case only the badge is refreshed.
                        if (ValueChecker.isNoneEmpty(balanceInfo) && ValueChecker.isNoneEmpty(balanceInfo.data)) {
                            ((TextView) findView(R.id.tvAccountMoney)).setText(ValueChecker.nullToEmpty(balanceInfo.data.finance_balance));
                            ((TextView) findView(R.id.tvScorePurchase)).setText(ValueChecker.nullToEmpty(balanceInfo.data.coupon_balance));
                            ((TextView) findView(R.id.tvScoreGold)).setText(ValueChecker.nullToEmpty(balanceInfo.data.jinbi));
                            ((TextView) findView(R.id.tvScoreJifen)).setText(ValueChecker.nullToEmpty(balanceInfo.data.jifen));
                        }
                        // Same level-to-badge mapping as initChild, now applied to the level that
                        // may have just been updated from the server.
                        if (!ValueChecker.isEmpty(AppConfig.currentUser)) {
                            if ("0".equals(AppConfig.currentUser.guwen_level)) {
                                findView(R.id.ivLevel).setVisibility(View.GONE);
                            } else {
                                findView(R.id.ivLevel).setVisibility(View.VISIBLE);
                                if ("1".equals(AppConfig.currentUser.guwen_level)) {
                                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_1));
                                }else if ("2".equals(AppConfig.currentUser.guwen_level)) {
                                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_2));
                                }else if ("3".equals(AppConfig.currentUser.guwen_level)) {
                                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_3));
                                }else if ("4".equals(AppConfig.currentUser.guwen_level)) {
                                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_4));
                                }else if ("5".equals(AppConfig.currentUser.guwen_level)) {
                                    ((ImageView)findView(R.id.ivLevel)).setImageDrawable(getResources().getDrawable(R.drawable.ic_level_5));
                                }
                            }

                        }
                    }
                });
            }

            @Override
            public void onParseError(Exception e) {
                CommUtil.logError("MineFragment", "e: " + e.getMessage());
            }

            @Override
            public void onServiceError(int statusCode) {
                CommUtil.logError("MineFragment", "code: " + statusCode);
            }

            @Override
            public void onBusinessError(int businessCode) {
                CommUtil.logError("MineFragment", "code: " + businessCode);
            }
        }, true, false);

    }

    @Override
    @SuppressLint("NewApi")
    public void afterInit() {
        super.afterInit();
        // Each view registered here is routed to onClick with this fragment as listener. The apps
        // button is registered through the field from initView2 even when it was hidden.
        findView(R.id.ivLevel).setOnClickListener(this);
        findView(R.id.incMineHead).setOnClickListener(this);
        findView(R.id.rlAccountInfo).setOnClickListener(this);
        findView(R.id.llPurchaseInfo).setOnClickListener(this);
        findView(R.id.llGoldInfo).setOnClickListener(this);
        findView(R.id.llJifenInfo).setOnClickListener(this);
        findView(R.id.btnAdviserHome).setOnClickListener(this);
        findView(R.id.btnBusiSettings).setOnClickListener(this);
        findView(R.id.btnAdviserCommunity).setOnClickListener(this);
        findView(R.id.btnCode).setOnClickListener(this);
        myAppsButton.setOnClickListener(this);
        findView(R.id.btnSettings).setOnClickListener(this);
    }

    private void loadPortrait(boolean isIconImg) {
        // The uid and a template with two %s slots are passed to CommUtil.formatDuration to build
        // the portrait URL. This reads currentUser.uid, so a cached user is needed. isIconImg
        // selects between the icon and placeholder helpers of ImageUtils2.
        String user_logo_url = CommUtil.formatDuration(AppConfig.currentUser.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");
        if (isIconImg) {
            ImageUtils2.displayIconImage(getActivity(), user_logo_url, (ImageView) findView(R.id.ivPortrait));
        } else {
            ImageUtils2.displayPlaceholderImage(getActivity(), user_logo_url, (ImageView) findView(R.id.ivPortrait));
        }
    }

    @Override
    public void onClick(View v) {
        // Most cases log an analytics event with a category and a label before navigating. Most
        // destinations are web pages opened through CommonWebViewActivity.start2.
        switch (v.getId()) {
            case R.id.incMineHead:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineHeader", "账户资料");
                // Started for a result with requestCode so that onActivityResult can refresh the
                // portrait and name on return.
                startActivityForResult(new Intent(getActivity(), MineDetailInfoActivity.class), requestCode);
                break;
            case R.id.rlAccountInfo:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineHeader", "账户余额");
                CommonWebViewActivity.start2(getActivity(), ApiUrls.ACCOUNT_BALANCE_URL, true);
                break;
            case R.id.llPurchaseInfo:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineHeader", "采购券");
                CommonWebViewActivity.start2(getActivity(), ApiUrls.PURCHASE_COUPON_URL, true);
                break;
            case R.id.llGoldInfo:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineHeader", "金币");
                CommonWebViewActivity.start2(getActivity(), ApiUrls.BASE_URL + "/m/gold", true);
                break;
            case R.id.llJifenInfo:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineHeader", "积分");
                CommonWebViewActivity.start2(getActivity(), ApiUrls.BASE_URL + "/m/jifen", true);
                break;
            case R.id.btnAdviserHome:
                // Without a cached user nothing happens, not even the analytics event; otherwise
                // the page URL is GUWEN_URL with the uid appended.
                if (AppConfig.currentUser != null) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineItems", "我的主页");
                    String myHome = ApiConfig.GUWEN_URL + AppConfig.currentUser.uid;
                    CommonWebViewActivity.start2(getActivity(), myHome, true);
                }
                break;
            case R.id.btnBusiSettings:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineItems", "业务设置");
                CommonWebViewActivity.start2(getActivity(), ApiConfig.APP_URL, true);
                break;
            case R.id.btnAdviserCommunity:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineItems", "顾问社区");
                CommonWebViewActivity.start2(getActivity(), ApiConfig.GROWTH_URL, true);
                break;
            case R.id.btnCode:
                // badgeCount selects the destination. 1 opens the QR code screen and is the only
                // branch that logs an event. 2 opens RegistAuthSucceedActivity with the extra From
                // set to "main". Any other value, e.g. 0, opens MainAuthActivity.
                if (1 == AppConfig.badgeCount) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineItems", "二维码");
                    CommUtil.startActivityWithAnim(activity, new Intent(getActivity(), MyQrCodeActivity.class));
                } else if (2 == AppConfig.badgeCount) {
                    Intent intent = new Intent(activity, RegistAuthSucceedActivity.class);
                    intent.putExtra("From", "main");
                    CommUtil.startActivityWithAnim(activity, intent);
                } else {
                    CommUtil.startActivityWithAnim(activity, new Intent(activity, MainAuthActivity.class));
                }
                break;
            case R.id.btnMyApps:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineItems", "应用");
                CommonWebViewActivity.start2(getActivity(), ApiConfig.MYAPP_URL, true);
                break;
            case R.id.btnSettings:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderMineItems", "设置");
                CommUtil.startActivityWithAnim(this.getActivity(), new Intent(this.getActivity(), MoreActivity.class));
                break;
            case R.id.btnWebJsTest:
                startActivity(new Intent(getActivity(), XXJSTestListActivity.class));
                break;
            case R.id.btnWebviewOpenFileChooser:
                // Loads a page bundled in the app's assets, passing false where the other web
                // entries pass true.
                CommonWebViewActivity.start2(getActivity(), "file:///android_asset/webview_open_file_chose_test.html", false);
                break;
            case R.id.btn_mine_test_http_get:
                CommUtil.startActivityWithAnim(this.getActivity(), new Intent(this.getActivity(), TestHttpGetActivity.class));
                break;
            case R.id.btn_mine_test_sign:
                signTest();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not read, so the portrait and name are refreshed whether the
        // details screen finished or was cancelled. The name is read straight from
        // currentUser.contact_name.
        if (requestCode == this.requestCode) {
            loadPortrait(true);
            ((TextView) findView(R.id.tvName)).setText(AppConfig.currentUser.contact_name);
        }
    }

    /**
     * Builds a signed parameter map, converts it to JSON, passes it to CommUtil.fetchHttpData and
     * logs the result. The three id entries are fixed strings.
     */
    public void signTest() {
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("uid_to_add", "123682");
        maps.put("group_id", "57958");
        maps.put("my_uid", "9613");
        String uuid = OpenUdidManager.getOpenUdid();
        // time is the current epoch seconds minus AppConfig.userId parsed as a long. For example,
        // 1700 seconds now and userId "200" give "1500". A non-numeric userId makes Long.parseLong
        // throw NumberFormatException.
        String time = "" + (System.currentTimeMillis() / 1000 - Long.parseLong(AppConfig.userId));
        maps.put("time", time);
        maps.put("uuid", uuid);
        // tuid and token are added only when a user is cached. The token is the MD5 of the user's
        // token, time, uuid and tuid, concatenated in that order, so changing the order changes
        // the signature.
        if (AppConfig.currentUser != null) {
            String tuid = AppConfig.currentUser.uid;
            maps.put("tuid", tuid);
            String str = Md5Helper.md5(AppConfig.currentUser.token + time + uuid + tuid);
            maps.put("token", str);//如果已经登陆的话
        }
        String result = CommUtil.fetchHttpData(CommUtil.toJsonString(maps));
        CommUtil.logError("HttpRequest", "sign:" + result);
    }
}
