/*
 * Carries out the actions that web pages in the hybrid container ask of the native app: sharing,
 * payment, opening native screens and loading pages into the web controller. Each public method
 * takes the parsed request (a HybridUpperBuilder, or the raw link or JSON text) together with the
 * calling activity, and reads the fields it needs from it. The two payment methods report to one
 * listener that only shows toasts. Share requests come in two shapes: one names the target
 * platform by its label, the other opens the app's share screen from a link or a JSON body.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.ui.my.activity.PersonalMsgActivity;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.photos.activity.OnlinePhotoActivity;
import com.pelrirex.xunjia.ui.share.ShareInfoHelper;
import com.pelrirex.youmengsharelib.ShareData;
import com.pelrirex.youmengsharelib.ShareHelper;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.pelrirex.youmengsharelib.pay.alpay.AliPay;
import com.pelrirex.youmengsharelib.pay.interfaces.PayResultListener;
import com.pelrirex.youmengsharelib.pay.wechatpay.WechatPay;
import com.example.hybrid.action.HybridActionPageStart;
import com.example.hybrid.param.HybridParamShare;
import com.example.hybrid.param.HybridUpperBuilder;
import com.example.hybrid.utils.HybridActivityManager;
import com.example.hybrid.utils.HybridStringUtils;
import com.google.gson.Gson;
import com.quarafen.normal.activity.tftjar_loginActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WebControllerOperationUtil {

    public static void actionContacts(HybridUpperBuilder builder, Activity context) {
    }

    public static void actionGDCPay(HybridUpperBuilder builder, Activity activity) {
    }

    public static void actionB2b(String builder, Context context) {
        String mPath = Uri.parse(builder).getPath();
        if (!TextUtils.isEmpty(mPath)) {
            if (mPath.contains(B2B_INDEX)) {
                "1".equals(UserManager.getInstance().getUser().b2b_type);
            }
        }
    }


    //------------------------------------检查是否需要登录-------start-------------------------------------------

    /**
     * 未登录时提示登录
     *
     * @return 未登录返回true
     */
    private static boolean getUserId() {
        if (UserManager.getInstance().getUser() == null
                || UserManager.getInstance().getUser().uid == null) {
            ToastUtil.showToast("你还没有登录，请登录");
            return true;
        } else {
            return false;
        }
    }

    //------------------------------------检查是否需要登录-------end-------------------------------------------

    //-----------------------------------------支付----------start--------------------------------------------------

    private static PayResultListener mPayResultListener = new PayResultListener() {
        @Override
        public void success() {
            ToastUtil.showToast("支付成功");
        }

        @Override
        public void fail() {
            ToastUtil.showToast("支付失败");
        }

        @Override
        public void error(String errorMsg) {
            ToastUtil.showToast(errorMsg);
        }

        @Override
        public void unInstall(String packageName) {
            ToastUtil.showToast(packageName);
        }
    };
    //-----------------------------------------支付----------end--------------------------------------------------


    //-----------------------------------------分享------start------------------------------------------------


    public static void actionShareTool(HybridUpperBuilder builder, Activity activity) {

        // The request's parameter text is parsed as JSON into the share fields, which are then
        // used to build the ShareData.
        HybridParamShare action = HybridStringUtils.getParsingEntity(builder.getParameter(), HybridParamShare.class);

        // Removes the marker parameters the app adds to page URLs, so the shared link does not
        // carry them.
        action.setUrl(removeUrlTag(action.getUrl()));
        ShareData sharedata = new ShareData(action.getImgUrl(),
                action.getTitle(), action.getContent(), action.getUrl());

        // builder.getUrl() holds the label of the target platform, not a link. A label that
        // matches none of these shares nothing.
        if ("微信好友".equals(builder.getUrl())) {
            ShareHelper.share(activity, SharePlatform.WECHAT, sharedata, null);
        } else if ("微信朋友圈".equals(builder.getUrl())) {
            ShareHelper.share(activity, SharePlatform.WECHATMOMENTS, sharedata, null);
        } else if ("新浪微博".equals(builder.getUrl())) {
            ShareHelper.share(activity, SharePlatform.SINAWEIBO, sharedata, null);
        } else if ("QQ好友".equals(builder.getUrl())) {
            ShareHelper.share(activity, SharePlatform.QQ, sharedata, null);
        } else if ("QQ空间".equals(builder.getUrl())) {
            ShareHelper.share(activity, SharePlatform.QZONE, sharedata, null);
        } else if ("短信".equals(builder.getUrl())) {
            ShareHelper.share(activity, SharePlatform.SMS, sharedata, null);
        }
    }


    /**
     * 去除url中由app添加的标记参数
     *
     * @param url
     * @return
     */
    private static String removeUrlTag(String url) {
        // A null or empty URL is returned unchanged. When the URL has a query, "?fapp=1&" becomes
        // "?" and the device/version marker is cut out, so "…/a?fapp=1&x=2" becomes "…/a?x=2".
        // Without a "?", only the "&"-prefixed forms of both markers are removed.
        if(null != url && !url.isEmpty()){
            Log.e("WebOperationUtil", "removeUrlTag()----url_old: "+url);
            //删除url中标记
            String url_new = url;
            if(url.contains("?")){
                url_new = url.replace("?fapp=1&","?").replace("d=android&ver=3.6&v="+AppContext.APP_VERSION_NAME,"");
            }else{
                url_new = url.replace("&fapp=1","").replace("&d=android&ver=3.6&v="+AppContext.APP_VERSION_NAME,"");
            }
            Log.e("WebOperationUtil", "removeUrlTag()----url_new: "+url_new);
            return url_new;
        }
        return url;
    }

    public static void actionShareImage(final HybridUpperBuilder builder,
                                        final Activity activity) {

        // The Handler is bound to the looper of the calling thread, so the decoding and the share
        // call run on that thread, after the current message.
        final Handler handler = new Handler();
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 主线程
                byte[] bitmapByte = Base64.decode(builder.getUrl(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapByte, 0, bitmapByte.length);
                ShareInfoHelper.share(activity, 106, "title", "content", "", null);
                ShareData.imageBitmapBig = bitmap;
            }
        });

    }
    //-----------------------------------------分享------end------------------------------------------------

    public static void actionMe(HybridUpperBuilder builder, Activity context) {
        Uri uri = Uri.parse(builder.getUrl());
        String path = uri.getPath(); // /profile/edit
        if (!TextUtils.isEmpty(path)) {

            if (path.contains("profile/edit")) { //资料修改
                Intent intent = new Intent(context, PersonalMsgActivity.class);
                // Request code 101 lets the calling activity recognise the result of the profile
                // screen in its onActivityResult.
                context.startActivityForResult(intent, 101);
            }
        }
    }

    public static void payType(HybridUpperBuilder builder, Context context) {

        // 1 pays with Alipay and 2 with WeChat. Any other type does nothing and gives no feedback.
        switch (builder.getPayType()) {
            case 1:
                new AliPay(context).pay(builder.getPayInfo(), mPayResultListener);
                break;
            case 2:
                new WechatPay(context).pay(builder.getPayInfo(), mPayResultListener);
                break;
        }
    }

    public static void actionPageStart(HybridUpperBuilder action, Activity activity) {

        // getObjects() must already hold a parsed HybridPageStart; any other object fails this
        // cast.
        HybridActionPageStart.HybridPageStart parsingEntity = (HybridActionPageStart.HybridPageStart) action.getObjects();
        if (parsingEntity.getParams() != null) {
            // When replace_current is set, the top activity is popped before the new URL loads, so
            // the new page takes its place instead of stacking on it.
            if (parsingEntity.getParams().isReplace_current()) {
                // 关闭自己独立的界面
                HybridActivityManager.getInstance().popActivity(1);
            }
        }

        WebControllerUtil.getInstance(activity).loadUrlNoHistory(parsingEntity.getUrl(), true);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void actionChat(HybridUpperBuilder builder, Activity activity) {
        // This branch is empty, so the method currently has no effect.
        if (builder.getActivityIndex() != 1) {

        }
    }

    public static void gotoActivity(HybridUpperBuilder builder, Activity activity) {
        // getActivityIndex() picks the destination. 1 loads the news page, 2, 3 and 5 open native
        // screens, 4 loads the parameter as a URL without history, and every other index does
        // nothing.
        switch (builder.getActivityIndex()) {
            case 1: {// 热点
                WebControllerUtil.getInstance(activity).loadUrl("http://m.cncn.net/news/", true);
                break;
            }
            case 2:
            case 3:
            case 5:
            case 7: {
                // Maps each index to its screen. An index with no entry here, such as 7, gets null
                // and the switch ends without starting anything.
                HashMap<Integer, Class> actMap = new LinkedHashMap<Integer, Class>();
                actMap.put(2, OnlinePhotoActivity.class);
                actMap.put(3, tftjar_loginActivity.class);
                actMap.put(5, CertificationActivity.class);
                Class classPage = actMap.get(builder.getActivityIndex());
                if (classPage == null) {
                    break;
                }
                Intent intent = new Intent(activity, classPage);
                activity.startActivity(intent);
                break;
            }
            case 4: {
                WebControllerUtil.getInstance(activity).loadUrlNoHistory(builder.getParameter(),false);
                break;
            }
            default:
                break;
        }
    }


    /**
     * html调用分享
     *
     * @param urlOrJson
     * @param activity
     */
    public static void share(String urlOrJson, Activity activity) {
        // The text is parsed either as a share link or as JSON. Every null field is replaced by ""
        // before the share screen opens.
        com.pelrirex.xunjia.ui.share.ShareData shareData = initShareData(urlOrJson);
        // The callback id is stored in the app parameters before the share starts. For the link
        // form no id is set, so null is stored.
        SPHelp.setAppParam("xxjs_share_callback_id", shareData.getCallbackId());
        ShareInfoHelper.shareForResult(activity, 106,
                shareData.getTitle() != null ? shareData.getTitle() : "",
                shareData.getContent() != null ? shareData.getContent() : "",
                shareData.getImgUrl() != null ? shareData.getImgUrl() : "",
                shareData.getUrl() != null ? shareData.getUrl() : "");
    }

    private static final String B2B_INDEX = "index";

    private static com.pelrirex.xunjia.ui.share.ShareData initShareData(String urlOrJson) {
        com.pelrirex.xunjia.ui.share.ShareData shareData;
        // A share link sends its fields as query parameters "weblink", "imgurl", "title" and
        // "content". Any other text is parsed as JSON straight into ShareData.
        if (urlOrJson.contains("xxxlt://share")) {
            shareData = new com.pelrirex.xunjia.ui.share.ShareData();
            Uri uri = Uri.parse(urlOrJson);
            shareData.setUrl(uri.getQueryParameter("weblink"));
            shareData.setImgUrl(uri.getQueryParameter("imgurl"));
            shareData.setTitle(uri.getQueryParameter("title"));
            shareData.setContent(uri.getQueryParameter("content"));
        } else {
            Gson gson = new Gson();
            shareData = gson.fromJson(urlOrJson, com.pelrirex.xunjia.ui.share.ShareData.class);
        }
        return shareData;
    }

    private static <T> T getInstance(Class<T> clazz) {
        T t = null;
        try {
            t = clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return t;
    }
}
