/*
 * Static handlers behind the hybrid page's native actions: sharing, caching share data, map
 * display, payments, location lookup and order pages. Most of them read a JSON string from
 * action.getUrl() and pull a data or callbackId field from it. For Alipay and location, they
 * answer the page through its jsCallNativeCallback, using that callbackId and the WebView carried
 * in action.getObjects(). Share data cached by getShareData in mHybridParamShare takes precedence
 * over parameters parsed in actionShareTool, so the order of those two actions decides what gets
 * shared. JSON errors are printed and swallowed.
 */
package com.pelrirex.xunjia.lyt.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import cncn.mochou.hybrid.param.MCHybridParamPayOrderInfo;
import cncn.mochou.hybrid.param.MCHybridParamScenic;
import cncn.mochou.hybrid.param.MCHybridParamShare;
import cncn.mochou.hybrid.param.MCHybridUpperBuilder;
import cncn.mochou.hybrid.utils.MCHybridMoreToolUtil;
import cncn.mochou.hybrid.utils.MCHybridStringUtils;
import cncn.mochou.manage.MCUserManager;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.lyt.base.MCButtomDialog;
import com.pelrirex.youmengsharelib.ShareData;
import com.pelrirex.youmengsharelib.ShareHelper;
import com.pelrirex.youmengsharelib.SharePlatform;
import com.pelrirex.youmengsharelib.pay.alpay.AliPay;
import com.pelrirex.youmengsharelib.pay.interfaces.PayResultListener;
import com.pelrirex.youmengsharelib.pay.wechatpay.WechatPay;
import com.example.hybrid.core.HybridJsFunctionHelper;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MCWebOperationUtil {

    /**
     * Share parameters most recently supplied by the page. getShareData resets this to null before
     * parsing, so a failed parse leaves nothing cached.
     */
    private static MCHybridParamShare mHybridParamShare;
    /**
     * Copied by the copy-link option when the more-tool map has no url entry.
     */
    public static String HOME_URL = "";
    /**
     * Shared listener used by wxPay that only toasts the outcome and sends nothing back to the
     * page.
     */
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
        public void error(String message) {
            ToastUtil.showToast(message);
        }

        @Override
        public void unInstall(String message) {
            ToastUtil.showToast(message);
        }
    };

    /**
     * The Context is cast to Activity for the share calls, so callers must pass an Activity.
     */
    public static void actionShareTool(MCHybridUpperBuilder action, Context mContext) {
        MCHybridParamShare paramShare = null;

        if (MCWebOperationUtil.getHybridParamShare() != null) {
            paramShare = MCWebOperationUtil.getHybridParamShare();
        } else {
            paramShare = MCHybridStringUtils.getParsingEntity
                    (action.getParameter(), MCHybridParamShare.class);
        }
        if (paramShare != null) {
            NetWorkLog.e("paramShare", "=====" + paramShare.getContent());
            //网址需要去除标识

            paramShare.setUrl(removeUrlTag(paramShare.getUrl()));

            ShareData data = new ShareData(paramShare.getImage(), paramShare.getTitle(), paramShare.getContent(), paramShare.getUrl());

            // Here action.getUrl() carries the chosen target label, not a URL. Any label other
            // than these three does nothing.
            if ("微信好友".equals(action.getUrl())) {
                ShareHelper.share((Activity) mContext, SharePlatform.WECHAT, data, null);
            } else if ("微信朋友圈".equals(action.getUrl())) {
                ShareHelper.share((Activity) mContext, SharePlatform.WECHATMOMENTS, data, null);
            } else if ("复制链接".equals(action.getUrl())) {
                // Copy link uses the more-tool map's url entry, not the share URL prepared above.
                if (MCHybridMoreToolUtil.getMapValue("url") != null) {
                    MCHybridMoreToolUtil.copyTool(mContext,
                            MCHybridMoreToolUtil.getMapValue("url"));
                } else {
                    MCHybridMoreToolUtil.copyTool(mContext, HOME_URL);
                }
            }
        }
    }


    /**
     * 去掉链接中的标识
     *
     * @param urlOld 旧地址
     * @return newUrl 新地址
     */
    private static String removeUrlTag(String urlOld) {

        String urlNew = urlOld;
        String tagOne = "?fapp=1&";
        String tagTwo = "&app=1";
        if (null != urlOld && !urlOld.isEmpty()) {
            Log.e("WebOperationUtil", "removeUrlTag()----url_old: " + urlOld);

            if (urlOld.contains("?")) {
                urlNew = urlNew.replace(tagOne, "?");
            } else {
                urlNew = urlNew.replace(tagTwo, "");
            }

            Log.e("WebOperationUtil", "removeUrlTag()----url_new: " + urlNew);
        }
        return urlNew;
    }

    /**
     * The whole JSON string arrives in url. Its data field is parsed with Gson into the cached
     * share parameters, which are then logged field by field. Empty input or a missing data field
     * leaves the cache null.
     */
    public static void getShareData(String url, Activity mActivity) {
        mHybridParamShare = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    MCHybridParamShare param = new Gson().fromJson(data, MCHybridParamShare.class);
                    if (param != null) {
                        mHybridParamShare = param;
                        MCWebOperationUtil.setHybridParamShare(mHybridParamShare);

                        NetWorkLog.e("hybridParamShare", "=====" + param.getContent());
                        NetWorkLog.e("hybridParamShare", "=====" + param.getUrl());
                        NetWorkLog.e("hybridParamShare", "=====" + param.getTitle());
                        NetWorkLog.e("hybridParamShare", "=====" + param.getImage());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static MCHybridParamShare getHybridParamShare() {
        return mHybridParamShare;
    }

    public static void setHybridParamShare(MCHybridParamShare hybridParamShare) {
        mHybridParamShare = hybridParamShare;
    }

    /**
     * Parses a scenic spot from the data field and builds an MCButtomDialog for choosing a map,
     * using the spot's coordinates and name. The dialog is anchored to the View in
     * action.getObjects() and is not kept here.
     */
    public static void setLocation(MCHybridUpperBuilder action, Activity mActivity) {

        String url = action.getUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                JSONObject jsonObject = new JSONObject(url);
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    MCHybridParamScenic param = new Gson().fromJson(data, MCHybridParamScenic.class);
                    if (param != null) {
                        NetWorkLog.e("hybridParamScenic", "=====" + param.getName());
                        MCButtomDialog dlg = new MCButtomDialog(mActivity, (View) action.getObjects(), "选择地图", param.getLatitude(), param.getLongitude(), param.getName());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    public static void alipay(MCHybridUpperBuilder action, Context context) {
        AliPay aliPay = new AliPay(context);
        String url = action.getUrl();
        if (!TextUtils.isEmpty(url)) {
            try {
                // The payload is URL-decoded before it is parsed as JSON. The single-argument
                // decode uses the platform default charset.
                url = URLDecoder.decode(url);
                JSONObject jsonObject = new JSONObject(url);
                if (jsonObject.has("data")) {
                    String data = jsonObject.getString("data");
                    // getString throws JSONException when callbackId is missing, and that ends the
                    // method before any payment starts.
                    String callbackId = jsonObject.getString("callbackId");
                    final JSONObject jsonObject1 = new JSONObject();
                    // resultInfo is only checked for null. AliPay receives the raw data string,
                    // not the parsed object.
                    MCHybridParamPayOrderInfo resultInfo = new Gson().fromJson(data, MCHybridParamPayOrderInfo.class);
                    if (resultInfo != null) {
                        // Success reports errno 0 and failure reports errno 1 to the page's
                        // callback. The finally blocks make the callback run even if putOpt
                        // throws. error and unInstall only show a toast and do not call back.
                        aliPay.pay(data, new PayResultListener() {
                            @Override
                            public void success() {
                                try {
                                    jsonObject1.putOpt("errno", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    HybridJsFunctionHelper.callJsFunction(
                                            (WebView) action.getObjects(), "jsCallNativeCallback", callbackId, jsonObject1);
                                }
                            }

                            @Override
                            public void fail() {
                                try {
                                    jsonObject1.putOpt("errno", 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    HybridJsFunctionHelper.callJsFunction(
                                            (WebView) action.getObjects(), "jsCallNativeCallback", callbackId, jsonObject1);

                                }
                            }

                            @Override
                            public void error(String message) {
                                ToastUtil.showToast(message);
                            }

                            @Override
                            public void unInstall(String message) {
                                ToastUtil.showToast(message);
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }

    public static void wxPay(MCHybridUpperBuilder action, Context context) {
        AliPay aliPay = null;
        // Type 1 uses Alipay and type 2 uses WeChat Pay, both with the shared toast-only listener;
        // other types do nothing.
        switch (action.getPayType()) {
            case 1:
                //支付宝支付
                aliPay = new AliPay(context);
                aliPay.pay(action.getPayInfo(), mPayResultListener);
                break;
            case 2:
                //微信支付
                new WechatPay(context).pay(action.getPayInfo(), mPayResultListener);
            default:
                break;
        }
    }


    /**
     * 获取定位数据
     *
     * @param action
     * @param mActivity
     */
    public static void postLocation(MCHybridUpperBuilder action, Activity mActivity) {
        // callbackId defaults to empty and the coordinates to 0.0. The page receives 0.0
        // coordinates when permission is missing or no location is cached.
        String callbackId = "";

        String url = action.getUrl();
        double latitude = 0.0;
        double longitude = 0.0;

        // Only fine location permission is checked; without it, the location lookup is skipped
        // entirely.
        int hasPermission = ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (hasPermission == PackageManager.PERMISSION_GRANTED) {
            Location location = MCLocationUtil.getLocation(mActivity);

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }

        }
        // On a JSON error, such as a missing callbackId, the finally block still calls back with
        // an empty callbackId and a null payload. This happens because jsonObject1 is created only
        // after callbackId is read.
        if (!TextUtils.isEmpty(url)) {
            JSONObject jsonObject1 = null;
            try {
                JSONObject jsonObject = new JSONObject(url);
                callbackId = jsonObject.getString("callbackId");

                jsonObject1 = new JSONObject();
                jsonObject1.putOpt("errno", 0);
                jsonObject1.putOpt("latitude", latitude);
                jsonObject1.putOpt("longitude", longitude);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // 无论解析是否成功都回调JS
                HybridJsFunctionHelper.callJsFunction(
                        (WebView) action.getObjects(), "jsCallNativeCallback", callbackId, jsonObject1);
            }
        }
    }

    /**
     * Opens the order detail page at the member's m_uri + "/order/detail/" + orderNo through
     * MCWebControllerUtil, launched from mActivity. For example, orderNo 123 gives
     * m_uri/order/detail/123. A missing orderNo does nothing.
     */
    public static void orderDetail(MCHybridUpperBuilder action, Activity mActivity) {
        String content = action.getUrl();
        NetWorkLog.d("WebControllerOperationUtil  content= ", content);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("orderNo")) {
                    String data = jsonObject.getString("orderNo");
                    NetWorkLog.d("WebControllerOperationUtil  data= ", data);
                    if (data != null) {
                        MCWebControllerUtil.getInstance(mActivity)
                                .loadUrl(MCUserManager.getInstance().getMemberInfo().m_uri + "/order/detail/" + data, MCWebControllerUtil.IS_LOAD);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
