/*
 * Turns JPush broadcasts and boot completion into app actions. onReceive picks a path from the
 * intent action. A data message goes through parseMessagePush and handlerExtras, which either
 * opens a web page for a non-empty target or builds a notification from its type code. A received
 * notification only posts an MCJPushInfo event, and an opened notification opens the web page
 * through jumpToMsg. Each notification path posts an EventBus event before it touches the
 * notification bar or starts an activity.
 */
package com.pelrirex.xunjia.jpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.manage.MCUserManager;

import com.pelrirex.basemodule.base.AppLifecycleCallBack;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.lyt.mcjpush.MCJPushInfo;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handles JPush broadcasts and boot completion. The receiver keeps the application Context of the
 * last Context passed to onReceive, and bindService and unBindService use it.
 */
public class PushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPushDataAction";
    private static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
    /**
     * Application context taken from the latest onReceive call; bindService and unBindService need
     * onReceive to have set it first.
     */
    private Context context;
    /**
     * Binder cast from onServiceConnected. Nothing clears it, because onServiceDisconnected is
     * empty.
     */
    private LineChatService.LocalBinder localBinder;
    /**
     * Holds only the connection from the latest bindService call, and unBindService unbinds that
     * one.
     */
    private ServiceConnection mServiceConnection;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The application context is stored instead of the receiver's own context, so it stays
        // valid after this call for the later bind and unbind calls.
        this.context = context.getApplicationContext();
        String action = intent.getAction();
        // An intent with a null or empty action is ignored before any extras are read.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            NetWorkLog.d(TAG, "JPush Regiter Success!!!");
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            NetWorkLog.d(TAG, "推送的消息");
            parseMessagePush(context, intent.getExtras());
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            update(intent.getExtras());
            NetWorkLog.d(TAG, "推送的通知");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            handelNotification(context, intent.getExtras());
            NetWorkLog.d(TAG, "用户点击打开了通知");
        } else if (ACTION_BOOT.equals(action)) {
            bindService();
        } else {
            NetWorkLog.d(TAG, "Unhandled intent - " + action);
        }
    }

    public void bindService() {
        Intent intent = new Intent(context, LineChatService.class);
        // Each call creates a new connection and overwrites the field, so an earlier connection
        // can no longer reach unBindService.
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                localBinder = (LineChatService.LocalBinder) service;
            }
        };
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBindService() {
        // A null check lets unBindService run before any bindService call without touching
        // context.
        if (null != mServiceConnection) {
            context.unbindService(mServiceConnection);
        }
    }

    private void parseMessagePush(Context context, Bundle bundle) {
        String contentType = bundle.getString("cn.jpush.android.CONTENT_TYPE");
        // Every message whose content type is not exactly "99" is processed, including one with no
        // content type at all, since null never equals "99".
        if (!"99".equals(contentType)) {
            handlerExtras(context, bundle);
        }
    }

    /**
     * Sound and vibration run before parsing, so they fire even when the extras are empty or
     * invalid. Any JSON or number error below is caught and logged, and the push then has no
     * further effect.
     */
    private void handlerExtras(Context context, Bundle bundle) {
        Utils.playSound();
        Utils.vibrator();
        try {
            String extraStr = bundle.getString("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(extraStr)) {
                JSONObject jsonObject = new JSONObject(extraStr);
                // optString yields an empty string for a missing key, so a push without target
                // falls through to the type dispatch instead of failing here.
                MCJPushInfo info = new MCJPushInfo(jsonObject.optString("target"), jsonObject.optString("value"));
                if (!TextUtils.isEmpty(info.getTarget())) {
                    jumpToMsg(context, info);
                    return;
                }
                // getInt throws when "type" is missing, which ends processing in the catch block.
                // A type code matching no branch below does nothing.
                int type = jsonObject.getInt("type");
                if (TypeJPush.TYPE_CHAT.getCode() == type) {
                    NetWorkLog.d(TAG, TypeJPush.TYPE_CHAT.getName());
                } else if (TypeJPush.TYPE_SHOP.getCode() == type) {
                    NetWorkLog.d(TAG, TypeJPush.TYPE_SHOP.getName());
                } else if (TypeJPush.TYPE_PEER.getCode() == type) {
                    NetWorkLog.d(TAG, TypeJPush.TYPE_PEER.getName());
                    // This branch needs "stype"; the NOTICE and web popup branches fall back to -1
                    // when it is absent.
                    int sType = jsonObject.getInt("stype");
                    sendPushToNotificationBar(context, bundle, type, sType, -1, "");
                } else if (TypeJPush.TYPE_NOTICE.getCode() == type) {
                    NetWorkLog.d(TAG, TypeJPush.TYPE_NOTICE.getName());
                    int sType = jsonObject.has("stype") ? jsonObject.getInt("stype") : -1;
                    sendPushToNotificationBar(context, bundle, type, sType, -1, "");
                } else if (TypeJPush.TYPE_KEFU.getCode() == type) {
                    NetWorkLog.d(TAG, TypeJPush.TYPE_KEFU.getName());
                    // Customer-service messages show a notification only while the app is in the
                    // background. The id arrives as a string and is parsed here, so a non-numeric
                    // id ends in the catch block.
                    if (!AppLifecycleCallBack.getInstance().isForground()) {
                        sendLineChatToNotificationBar(context, jsonObject.getString("cid"), jsonObject.getString("text"), Integer.valueOf(jsonObject.getString("id")));
                    }
                } else if (TypeJPush.TYPE_WEB_POPUP_WINDOWN.getCode() == type) {
                    NetWorkLog.d(TAG, TypeJPush.TYPE_WEB_POPUP_WINDOWN.getName());
                    // 是否登录
                    int needLogin = jsonObject.getInt("nl");
                    String url = jsonObject.getString("url");
                    int sType = jsonObject.has("stype") ? jsonObject.getInt("stype") : -1;
                    sendPushToNotificationBar(context, bundle, type, sType, needLogin, url);
                }
            } else {
                NetWorkLog.e(TAG, "extras is empty!");
            }
        } catch (Exception e) {
            NetWorkLog.e(TAG, "parseMessagePush(" + bundle + ")");
        }
    }

    /**
     * Posts the JPushInfo event first, then shows a notification that opens MainActivity with the
     * same four values as extras. mType is both the PendingIntent request code and the
     * notification id, so two pushes of type 3 share id 3. The second replaces the first on
     * screen, and FLAG_UPDATE_CURRENT rewrites the extras of the pending intent.
     */
    private void sendPushToNotificationBar(Context context, Bundle bundle, int mType, int sType, int needLogin, String url) {
        EventBus.getDefault().post(new JPushInfo(mType, sType, needLogin, url));
        String appName = context.getString(R.string.app_name);
        // The notification text is the JPush message body, and the title is always the app name.
        String msgText = bundle.getString("cn.jpush.android.MESSAGE");
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(appName);
        builder.setContentText(msgText);
        builder.setSmallIcon(R.drawable.icon_app_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("msg_type", mType);
        notificationIntent.putExtra("s_type", sType);
        notificationIntent.putExtra("nl", needLogin);
        notificationIntent.putExtra("url", url);
        // NEW_TASK is required because the activity is started from a receiver context. CLEAR_TOP
        // with SINGLE_TOP reuses a running MainActivity rather than stacking a new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, mType, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        Notification notification = builder.build();
        // This assignment replaces every flag bit the builder set with auto-cancel alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nManager.notify(mType, notification);
    }

    /**
     * Same layout as sendPushToNotificationBar, but the push's own id serves as request code and
     * notification id. Each distinct chat id therefore keeps a separate notification, while the
     * extras carry the KEFU code with -1, -1 and an empty url.
     */
    private void sendLineChatToNotificationBar(Context context, String cid, String text, int id) {
        EventBus.getDefault().post(new JPushInfo(TypeJPush.TYPE_KEFU.getCode(), -1, -1, ""));
        Notification.Builder builder = new Notification.Builder(context);
        // The title is a fixed label followed by cid, so the sender shows without opening the app.
        builder.setContentTitle("游客" + cid);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.icon_app_logo);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("msg_type", TypeJPush.TYPE_KEFU.getCode());
        notificationIntent.putExtra("s_type", -1);
        notificationIntent.putExtra("nl", -1);
        notificationIntent.putExtra("url", "");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        nManager.notify(id, notification);
    }


    /**
     * Posts a copy of the push info, then opens the hybrid web view with login set to true. The
     * callers pass only non-empty targets. For target "order_detail" with value "123", the URL
     * becomes the member's m_uri followed by "/order/detail/123".
     */
    public void jumpToMsg(Context context, MCJPushInfo mcjPushInfo) {
        EventBus.getDefault().post(new MCJPushInfo(mcjPushInfo.getTarget(), mcjPushInfo.getValue()));

        NetWorkLog.e("JPushBroadcastReceiver  ==  jpushEventBus:", mcjPushInfo.getValue());
        Intent intent = new Intent(context, MCHybridWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("login", true);
        // When no member info exists, or the target matches none of the six branches, no URL extra
        // is added but the web view still starts.
        if (MCUserManager.getInstance().getMemberInfo() != null) {
            String hostUrl = MCUserManager.getInstance().getMemberInfo().m_uri;
            if (mcjPushInfo.getTarget().equals("order_detail")) {
                bundle.putString("URL", hostUrl + "/order/detail/" + mcjPushInfo.getValue());
            } else if (mcjPushInfo.getTarget().equals("unused_coupon")) {
                bundle.putString("URL", hostUrl + "/coupon/manage?app=1");
            } else if (mcjPushInfo.getTarget().equals("commission")) {
                bundle.putString("URL", hostUrl + "/transaction?app=1");
            } else if (mcjPushInfo.getTarget().equals("commission_audit")) {
                bundle.putString("URL", hostUrl + "/transaction/wait?app=1");
            } else if (mcjPushInfo.getTarget().equals("cash")) {
                bundle.putString("URL", hostUrl + "/member/cash?app=1");
            } else if (mcjPushInfo.getTarget().equals("cash_log")) {
                bundle.putString("URL", hostUrl + "/member/cash_log?app=1");
            }
        }
        intent.putExtras(bundle);
        // NEW_TASK is needed because callers pass a receiver context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Only posts an MCJPushInfo event for a displayed notification and changes no UI. It uses
     * getString rather than optString, so a missing target or value throws and lands in the catch
     * block.
     */
    public void update(Bundle bundle) {
        try {
            String extraStr = bundle.getString("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(extraStr)) {
                JSONObject jsonObject = new JSONObject(extraStr);
                MCJPushInfo info = new MCJPushInfo(jsonObject.getString("target"), jsonObject.getString("value"));
                if (!TextUtils.isEmpty(info.getTarget())) {
                    EventBus.getDefault().post(new MCJPushInfo(info.getTarget(), info.getValue()));
                    return;
                }
            }
        } catch (Exception e) {
            NetWorkLog.e(TAG, "parseMessagePush(" + bundle + ")");
            e.printStackTrace();
        }
    }

    /**
     * Runs when the user taps a notification and opens the web view through jumpToMsg for a
     * non-empty target. Like update, it requires both "target" and "value" in the extras, or the
     * catch block logs and nothing opens.
     */
    private void handelNotification(Context context, Bundle bundle) {
        try {
            String extraStr = bundle.getString("cn.jpush.android.EXTRA");
            if (!TextUtils.isEmpty(extraStr)) {
                JSONObject jsonObject = new JSONObject(extraStr);
                MCJPushInfo info = new MCJPushInfo(jsonObject.getString("target"), jsonObject.getString("value"));
                if (!TextUtils.isEmpty(info.getTarget())) {
                    jumpToMsg(context, info);
                    return;
                }
            } else {
                NetWorkLog.e(TAG, "extras is empty!");
            }
        } catch (Exception e) {
            NetWorkLog.e(TAG, "parseMessagePush(" + bundle + ")");
        }
    }
}
