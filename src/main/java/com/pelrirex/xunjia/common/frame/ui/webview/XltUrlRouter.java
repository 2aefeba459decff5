package com.pelrirex.xunjia.common.frame.ui.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.analytics.AnalyticsSetup;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.account.RegistEditInfoActivity;
import com.pelrirex.xunjia.common.account.ResetPwdGetAuthCodeActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketQueryActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsDetialActivity;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.cert.CertificationGuideActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadOnlinePhotosActivity;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.RecommendContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.TradeOrderActivtiy;
import com.pelrirex.xunjia.common.peer_new.TravelAgentCatalogActivity;
import com.pelrirex.xunjia.common.purchase.SupplierPurchaseActivity;
import com.pelrirex.xunjia.common.workench.WorkenchFragmentSupplierII;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.PublishActivity;
import com.pelrirex.youmengsharelib.ShareInfo;
import com.quarafen.normal.activity.tftjar_loginActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XltUrlRouter {

    public static boolean isXltUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("xxxlt://");
    }

    public static boolean isXltShareUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith("xxxlt://share");
    }

    /**
     * Returns the raw, still percent-encoded value of the first query pair whose name equals key.
     * It returns "" when that pair has no '=', and null when there is no query or no pair matches.
     * For example, with the query "url=https%3A%2F%2Fa.b%3Fx%3D1&y=2" and the key "url", it
     * returns "https%3A%2F%2Fa.b%3Fx%3D1". Names are compared in their encoded form.
     */
    private static String getEncodedQueryParameter(Uri uri, String key) {
        String query = uri.getEncodedQuery();
        if (query == null) {
            return null;
        }
        // Splitting the encoded query keeps an encoded nested URL's %26 and %3D intact, so a
        // nested URL's own parameters do not become separate pairs here.
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            if (key.equals(name)) {
                // Only the first '=' separates name from value, so a value such as "a=b" inside
                // "k=a=b" is returned whole.
                return eq >= 0 ? pair.substring(eq + 1) : "";
            }
        }
        return null;
    }

    /**
     * Host Activity used to start every screen, to show strings and toasts, and, in the b2b and im
     * index branches, to be finished.
     */
    private Activity activity;
    /**
     * Read only by handleShareImage, which runs JavaScript in it to fetch the image to share.
     */
    private CustomWebView webView;
    /**
     * Read only by the marketing_info "weidan" post branch, which passes it to
     * WorkenchFragmentSupplierII.openPublish.
     */
    private CenterTitleBar titleBar;

    /**
     * Stores the three references as given. Nothing here checks them for null, so each must be
     * usable by the branch that reads it.
     */
    public XltUrlRouter(Activity activity, CustomWebView webView, CenterTitleBar titleBar) {
        this.activity = activity;
        this.webView = webView;
        this.titleBar = titleBar;
    }

    /**
     * Does nothing for a null or empty URL. Otherwise it dispatches on the URI host, and any host
     * not listed in the switch is only reported to analytics.
     */
    public void handleUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            url = url.replace("?:", "?");
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String path = uri.getPath();

            CommUtil.logDebug("XltApi", "host == " + host + "  path == " + path);


            // Only logs each path segment. Routing below uses host and path, not this list.
            List<String> pathSequences = uri.getPathSegments();
            if (pathSequences != null && pathSequences.size() > 0) {
                Iterator<String> iterator = pathSequences.iterator();
                while (iterator.hasNext()) {
                    String item = iterator.next();
                    CommUtil.logDebug("XltApi", "path seq == " + item);
                }
            }

            // The String switch needs a non-null host. A URL with no "//host" part makes getHost
            // return null, and switching on null throws NullPointerException. Host matching is
            // exact and case-sensitive.
            switch (host) {
                case "marketing_info":
                    handleMarketingInfo(uri);
                    break;
                case "share":
                    handleShare(uri);
                    break;
                case "shareimage":
                    handleShareImage(uri);
                    break;
                case "photo_album":
                    // 图库
                    Intent intentPhotoAlbum = new Intent(activity, PhotosLoadOnlinePhotosActivity.class);
                    activity.startActivity(intentPhotoAlbum);
                    break;
                case "im":
                    // 消息
                    handleIm(uri);
                    break;
                case "web":
                    // 打开外部网页
                    String externalUrl = getEncodedQueryParameter(uri, "url");
                    try {
                        externalUrl = URLDecoder.decode(externalUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    CommonWebViewActivity.start2(activity, externalUrl, false);
                    break;
                case "web_inner":
                    // 打开内部网页
                    String internalUrl = getEncodedQueryParameter(uri, "url");
                    try {
                        internalUrl = URLDecoder.decode(internalUrl, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    CommonWebViewActivity.start2(activity, internalUrl, true);
                    break;
                case "account":
                    handleAccount(uri);
                    break;
                case "news":
                    // 这里博客分页
                    if (!TextUtils.isEmpty(path) && path.contains("page")) {
                        String blogid = uri.getQueryParameter("newsid");
                        CommUtil.logDebug("xlt blog","blogid" + blogid);
                        Intent blogDetialIntent = NewsDetialActivity.createIntent(activity, ApiConfig.hostUrl + "/blog/" + blogid, blogid);
                        activity.startActivity(blogDetialIntent);
                    }else {
                        Intent newsIntent = new Intent(activity, NewsActivity.class);
                        activity.startActivity(newsIntent);
                    }
                    break;
                case "me":
                    // The "profile/edit" path never opens a screen. It only logs when an offline
                    // profile for the current uid exists in DBControl, and shows a toast when none
                    // exists.
                    if (!TextUtils.isEmpty(path) && path.contains("profile/edit")) {
                        if (DBControl.getInstance(activity).getOfflineProfileDetial(AppConfig.currentUser.uid) != null){
                            CommUtil.logError("XltApi", "编辑页已经改版了");
                        }else { // 还没有编辑过
                            ToastUtils.showShortToast(activity.getString(R.string.error_personal_turn_to_detial));
                        }
                    }

                    break;
                case "contacts":
                    handleContacts(uri);
                    break;
                case "flight":
                    handleFlight(uri);
                    break;
                case "b2b":
                    handleB2b(uri);
                    break;
                case "cert":
                    if (!TextUtils.isEmpty(path) && path.contains("guide")) {
                        // Only users with b2b_type "0" and role "3" get the guide screen. Every
                        // other combination opens CertificationActivity directly. Cert paths
                        // without "guide" do nothing.
                        if ("0".equals(AppConfig.currentUser.b2b_type) && "3".equals(AppConfig.currentUser.role)) {
                            Intent intent = new Intent(activity, CertificationGuideActivity.class);
                            CommUtil.startActivityWithAnim(activity, intent);
                        } else {
                            Intent intent = new Intent(activity, CertificationActivity.class);
                            CommUtil.startActivityWithAnim(activity, intent);
                        }
                    }
                    break;
                case "tftpos":
                    //tftjar 订货
                    Intent intent = new Intent(activity, tftjar_loginActivity.class);
                    activity.startActivity(intent);
                    break;
                case "workbench":
                    //主界面工作台
                    if (!TextUtils.isEmpty(path) && path.contains("index")) {
                        // The tab indices passed to startWithTab are 0 for the workbench, 3 for
                        // messages and 2 or 4 for mine, depending on the user type below.
                        MainActivity.startWithTab(activity, 0);
                    }
                    break;
                case "messages":
                    //主界面消息界面
                    if (!TextUtils.isEmpty(path) && path.contains("index")) {
                        MainActivity.startWithTab(activity, 3);
                    }
                    break;
                case "mine":
                    //主界面个人中心
                    if (!TextUtils.isEmpty(path) && path.contains("index")) {
                        // This uses the same b2b_type "0" / role "3" test as the cert branch.
                        // Those users get tab 2 for the personal center and all others get tab 4.
                        if ("0".equals(AppConfig.currentUser.b2b_type) && "3".equals(AppConfig.currentUser.role)) {
                            MainActivity.startWithTab(activity, 2);
                        } else {
                            MainActivity.startWithTab(activity, 4);
                        }
                    }
                    break;
                case "setting":
                    //主界面设置界面
                    if (!TextUtils.isEmpty(path) && path.contains("index")) {

                    }
                    break;
                case "business_directory":
                    //生意目录
                    if (!TextUtils.isEmpty(path) && path.contains("index")) {
                        // getBooleanQueryParameter gives false when "reuse_if_exist" is absent,
                        // "false" or "0", and true for any other value. True sends signal 1008
                        // through MessageHelper instead of starting a new catalog screen.
                        if( uri.getBooleanQueryParameter("reuse_if_exist",false)){
                            MessageHelper.getInstance().dispatchSignal(1008, null);
                        }else {
                            Intent businessDirectory = TravelAgentCatalogActivity.createIntent(activity);
                            activity.startActivity(businessDirectory);
                        }
                    }
                    break;
                case "gcd_pay":
                    handleGcdPay(uri);
                    break;
                default:
                    // Unknown hosts open nothing. The full, normalized URL is sent as the label of
                    // the analytics event "tURL".
                    AnalyticsUtils.onEventWithLabel(activity, "tURL", url);
                    break;
            }
        }

    }

    /**
     * Only records analytics and opens no screen. A missing order_id tracks a page with the user
     * token. With an order_id, a missing "success" value or "0" calls trackEvent, and any other
     * value, such as "1", calls trackEventWithLabel.
     */
    private void handleGcdPay(Uri uri) {
        String isSucceedFlag = uri.getQueryParameter("success");
        String orderId = uri.getQueryParameter("order_id");
        if (TextUtils.isEmpty(orderId)){

            AnalyticsSetup.trackPage(activity, AppConfig.currentUser.token);
        }else {
            //防空
            if (TextUtils.isEmpty(isSucceedFlag)&&!TextUtils.isEmpty(orderId)){
                CommUtil.logDebug("gdcp","into orderActivity_noSucceedFlag--->"+orderId);
                AnalyticsSetup.trackEvent(activity, AppConfig.currentUser.token, orderId);
            }else {
                // Reached only when both order_id and success are non-empty.
                if ("0".equals(isSucceedFlag)) {
                    CommUtil.logDebug("gdcp","into orderActivity_isSucceedFlag_false--->"+orderId);

                    AnalyticsSetup.trackEvent(activity, AppConfig.currentUser.token, orderId);
                }else {
                    CommUtil.logDebug("gdcp","into orderActivity_isSucceedFlag_true--->"+orderId);

                    AnalyticsSetup.trackEventWithLabel(activity, AppConfig.currentUser.token, orderId);
                }
            }
        }

    }

    private void handleFlight(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            // Branches are tested in order with contains, so a path such as "/order/detail/index"
            // matches "index" first and opens the query page.
            if (path.contains("index")) {
                // 跳转到飞机票查询页
                Intent flightQueryIntent = new Intent(activity, TicketQueryActivity.class);
                CommUtil.startActivityWithAnim(activity, flightQueryIntent);
            } else if (path.contains("order/detail")) {
                // 跳转到飞机票订单详情
                String orderNo = uri.getQueryParameter("order_id");
                Log.e("router_debug", "order no == " + orderNo);
                // Without an order_id the detail branch opens nothing. The number is passed as
                // "order_no" in LOOK mode.
                if (!TextUtils.isEmpty(orderNo)) {
                    Intent flightOrderDetail = new Intent(activity, TicketDetailActivity.class);
                    flightOrderDetail.putExtra("order_no", orderNo);
                    flightOrderDetail.putExtra("enter_type", TicketDetailActivity.EnterType.LOOK);
                    CommUtil.startActivityWithAnim(activity, flightOrderDetail);
                }
            } else if (path.contains("order/list")) {
                // 跳转到交易订单列表
                Intent orderListIntent = new Intent(activity, TradeOrderActivtiy.class);
                orderListIntent.addFlags(1); // TradeOrderActivtiy takes the flags as its tab: 1, the air-ticket orders
                CommUtil.startActivityWithAnim(activity, orderListIntent);
            }
        }
    }

    private void handleB2b(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path) && path.contains("index")) {
            // Users with b2b_type "1" open the supplier purchase screen. All others get
            // MainActivity on tab 1 through the "extra_curr_tab" extra, and the host Activity is
            // finished.
            if ("1".equals(AppConfig.currentUser.b2b_type)) {
                Intent intent = new Intent(activity, SupplierPurchaseActivity.class);
                activity.startActivity(intent);
            }else {
                Intent intent = new Intent(activity,  MainActivity.class);
                intent.putExtra("extra_curr_tab", 1);
                activity.startActivity(intent);
                // After this call the host Activity is finishing, so later routing through this
                // instance starts screens from a closing Activity.
                activity.finish();
            }
        }
    }

    private void handleAccount(Uri uri) {
        List<String> pathSequences = uri.getPathSegments();
        if (pathSequences == null || pathSequences.size() <= 0) {
            return;
        }
        String action = pathSequences.get(0);

        if (TextUtils.isEmpty(action)) {
            return;
        }

        //     1.登录：xxxlt://account/signin?mobile=手机号
        //     2.更换密码：xxxlt://account/change_password?mobile=手机号
        //     3.重置密码：xxxlt://account/reset_password?mobile=手机号

        switch (action) {
            case "signin":
                // 登陆
                Intent signinIntent = new Intent(activity, LoginActivity.class);
                String phone = uri.getQueryParameter("mobile");
                // The decoded "mobile" value, or null when absent, is passed as the "userName"
                // extra.
                signinIntent.putExtra("userName",phone);
                activity.startActivity(signinIntent);
                break;
            case "signup":
                // 注册
                Intent intent = RegistEditInfoActivity.newIntent(activity);
                // Started for a result with request code 0, so the result arrives in the host
                // Activity's onActivityResult.
                CommUtil.startActivityForResultWithAnim(activity, intent, 0);
                break;
            case "change_password":
                // 更改密码
                ToastUtils.showShortToast("未提供修改密码功能");
                break;
            case "reset_password":
                // 重置密码
                Intent resestPwdIntent = new Intent(activity, ResetPwdGetAuthCodeActivity.class);
                CommUtil.startActivityWithAnim(activity, resestPwdIntent);
                break;
        }
    }

    private void handleContacts(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            // Substring tests run in this order. A path like "/new/index" matches "index" first
            // and opens tab 2, not the new-contacts screen.
            if (path.contains("search")) {
                Intent search = new Intent(activity, SearchContactsActivity.class);
                CommUtil.startActivityWithAnim(activity, search);
            } else if (path.contains("potential")) {
                Intent suggest = new Intent(activity, RecommendContactsActivity.class);
                CommUtil.startActivityWithAnim(activity, suggest);
            } else if (path.contains("index")) {
                MainActivity.startWithTab(activity, 2);
            }else if (path.contains("new")){
                AnalyticsUtils.onEventWithLabel(activity, "tPeer","新同行");
                Intent intent = new Intent(activity, NewContactsActivity.class);
                CommUtil.startActivityWithAnim(activity,intent);
            }
        }
    }

    private void handleShare(Uri uri) {
        // All four values come back decoded, or null when absent, and are passed on with share
        // type 106. Note the argument order: title, content, image URL, then web link.
        String content = uri.getQueryParameter("content");
        String title = uri.getQueryParameter("title");
        String weblink = uri.getQueryParameter("weblink");
        String imgUrl = uri.getQueryParameter("imgurl");

        CommUtil.logDebug("XltApi", "share_debug ---- Share XltApi.actionShare()");

        ShareLauncher.shareWithType(activity, 106,
                title, content, imgUrl,
                weblink);
    }

    private void handleShareImage(Uri uri) {

        uri.getPath();

        CommUtil.logDebug("XltApi", "share_debug ---- ShareImage uri: " + uri);

        // The no-argument Handler binds to the calling thread's Looper, so handleUrl must run on a
        // Looper thread, such as the main thread, for this branch. Otherwise the constructor
        // throws.
        Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 向网页要imgBase64
                webView.evaluateJavascript("window.imageBase64 ", new ValueCallback() {

                    @Override
                    public void onReceiveValue(Object o) {
                        shareBase64Image((String) o);
                    }

                    public void shareBase64Image(String base64Image) {
                        // The value is decoded as standard Base64 into bytes and then into a
                        // Bitmap. BitmapFactory returns null when the bytes are not an image it
                        // can read.
                        byte[] decode = Base64.decode(base64Image, Base64.DEFAULT);
                        Bitmap shareImage = BitmapFactory.decodeByteArray(decode, 0, decode.length);

                        // The share is launched with fixed "title" and "content" text, an empty
                        // image URL and a null link. The picture travels only through the static
                        // field set next.
                        ShareLauncher.shareWithType(activity, 106, "title", "content", "", null);

                        // The static ShareInfo.defaultImage is assigned after shareWithType
                        // returns. Code that reads it sees this bitmap only if it reads after this
                        // point, and the bitmap stays there until it is replaced.
                        ShareInfo.defaultImage = shareImage;
                    }
                });
            }
        });
    }

    private void handleIm(Uri uri) {
        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            // The index path opens MainActivity on MainActivity.defaultTab and finishes the host
            // Activity. The conversation path opens a chat with fixed auth_flag "0" and relation
            // "5".
            if (path.contains("index")) {
                // 跳转到 IM 首页
                Intent indexIntent = new Intent(activity, MainActivity.class);
                indexIntent.putExtra("extra_curr_tab", MainActivity.defaultTab);
                activity.startActivity(indexIntent);
                activity.finish();
            } else if (path.contains("conversation")) {
                // 跳转到 IM 聊天页
                String uid = uri.getQueryParameter("uid");
                String name = uri.getQueryParameter("name");
                uri.getQueryParameter("avatar");
                String extra = uri.getQueryParameter("extra");
                Intent chatIntent = new Intent(activity, MessageChatAcitivty.class);
                chatIntent.putExtra("chat_object_id", uid);
                chatIntent.putExtra("name", name);
                chatIntent.putExtra("auth_flag", "0");
                chatIntent.putExtra("relation", "5");


                try {
                    // The optional extra is JSON such as {"type":"t","userdata":{"content":"hi"}},
                    // which yields key_edit_type "t" and key_content "hi". A missing key gives ""
                    // through optString, and a missing userdata gives "" content.
                    if(!TextUtils.isEmpty(extra)){
                        JSONObject jsonObject = new JSONObject(extra);
                        String type = jsonObject.optString("type");
                        Log.e("router_debug","type === "+type);
                        JSONObject jsonObjectUserData = jsonObject.optJSONObject("userdata");
                        String content = jsonObjectUserData != null ? jsonObjectUserData.optString("content") : "";
                        chatIntent.putExtra("key_edit_type",type);
                        chatIntent.putExtra("key_content",content);
                        Log.e("router_debug","content === "+content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.startActivity(chatIntent);
            }
        }
    }

    private void handleMarketingInfo(Uri uri) {
        CommUtil.logError("XltApi", "actionMarketInfo:");

        // 1.市场信息发布：xxxlt://marketing_info/post
        // 2.市场信息频道：xxxlt://marketing_info/channel
        // 3.活动传单发布：xxxlt://marketing_info/leaflet

        String path = uri.getPath();
        if (!TextUtils.isEmpty(path)) {
            CommUtil.logError("XltApi", "path:" + path);
            if (path.contains("post")) {
                // 市场信息发布 xxxlt://marketing_info/post
                String type = uri.getQueryParameter("type");
                if (TextUtils.isEmpty(type))
                    type = "xunjia";

                switch (type) {
                    case "weidan":
                        // 跳转到供应商询价询价发布页
                        WorkenchFragmentSupplierII.openPublish(activity, titleBar);
                        break;
                    case "xunjia":
                        // 跳转到旅行社询价发布页
                        Intent publishActIntent = PublishActivity.newIntent(activity, 1);
                        // Both PublishActivity variants (mode 1 for xunjia, mode 3 for tuiguang)
                        // are started for a result with request code 0.
                        CommUtil.startActivityForResultWithAnim(activity, publishActIntent, 0);
                        break;
                    case "tuiguang":
                        // 跳转到推广信息发布页
                        Intent spreadIntent = PublishActivity.newIntent(activity, 3);
                        CommUtil.startActivityForResultWithAnim(activity, spreadIntent, 0);
                        break;
                }
            } else if (path.contains("channel")) {
                // 市场信息频道 xxxlt://marketing_info/channel
                Log.e("router_debug", "path.contains(MARKET_INFO_PATH_CHANNEL)");
                // All three channel variants open the same AskPriceActivity. A channel path naming
                // none of them opens nothing.
                if (path.contains("weidan")) {
                    Intent intent = new Intent(activity,AskPriceActivity.class);
                    CommUtil.startActivityWithAnim(activity,intent);
                } else if (path.contains("tuiguang")) {
                    Intent intent = new Intent(activity,AskPriceActivity.class);
                    CommUtil.startActivityWithAnim(activity,intent);
                } else if (path.contains("xunjia")) {
                    // 跳转询价频道
                    Intent intent = new Intent(activity, AskPriceActivity.class);
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            } else if (path.contains("leaflet")) {
                // 活动传单发布 xxxlt://marketing_info/leaflet
                Log.e("router_debug", "path.contains(MARKET_INFO_PATH_LEAFLET)");
                Intent intent;

                String sContent = uri.getQueryParameter("content");
                String sImageUrl = uri.getQueryParameter("image_url");
                String extraData = uri.getQueryParameter("extra");

                // When both content and image_url are empty, a blank publish screen opens. When
                // either is present, a copy screen prefilled with both values, either of which may
                // be null, opens instead.
                if (TextUtils.isEmpty(sContent) && TextUtils.isEmpty(sImageUrl)) {
                    intent = PublishGroupMsgActivity.createIntent(activity);
                } else {
                    intent = PublishGroupMsgActivity.createCopyIntent(activity, sContent, sImageUrl);
                }
                // A non-empty "extra" value is forwarded unchanged as "restOrderExtra".
                if (!TextUtils.isEmpty(extraData)){
                    intent.putExtra("restOrderExtra",extraData);
                }
                CommUtil.startActivityWithAnim(activity, intent);
            } else {
                // Any other non-empty path, and an empty path below, falls back to
                // AskPriceActivity.
                Intent intent = new Intent(activity, AskPriceActivity.class);
                CommUtil.startActivityWithAnim(activity, intent);
            }

        } else {
            Intent intent = new Intent(activity,AskPriceActivity.class);
            CommUtil.startActivityWithAnim(activity,intent);
        }
    }
}
