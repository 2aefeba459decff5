/*
 * Handles push-library broadcasts. Each intent's extras are logged and parsed into the fields
 * msgType, sType, needLogin and url, and then the action picks a branch. Notifications and custom
 * messages go to dispatchPushMessage, which either rebroadcasts the bundle to the running app or
 * posts a system notification. Opening a notification posts to a Handler that starts
 * MainActivityNew with the parsed fields. Those fields are instance state shared by the handler,
 * showNotification and buildNotificationText, so parseExtras must run before any of them.
 */
package com.pelrirex.xunjia.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.xunjia.MainActivityNew;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Kept so the handler and buildNotificationText, which take no context argument, can reach
	 * one.
	 */
	private Context context;
	/**
	 * -1 means no type has been parsed. msgType also serves as the notification id and the
	 * PendingIntent request code, so each type has one notification slot that a newer push of that
	 * type replaces.
	 */
	private int msgType = -1;
	private int sType = -1;
	private int needLogin = 0;
	private String url;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception is caught and logged, including one from a null bundle returned by
		// getExtras.
		try {
			this.context = context;
			Bundle bundle = intent.getExtras();
			AppUtils.logDebug("PushReceiver", "onReceive - " + intent.getAction()
					+ ", extras: " + bundleToString(bundle));
			// Parsed before branching, so dispatch and the handler see this push's type rather
			// than older values.
			this.parseExtras(bundle);
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				AppUtils.logDebug("PushReceiver", "接收Registration Id : " + regId);
			} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				AppUtils.logDebug("PushReceiver", "接收UnRegistration Id : " + regId);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				// 2: custom message
				dispatchPushMessage(context, 2, bundle);
				AppUtils.logDebug("PushReceiver", "接收到推送下来的自定义消息: "
						+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				// 1: notification
				dispatchPushMessage(context, 1, bundle);
				AppUtils.logDebug("PushReceiver", "接收到推送下来的通知");
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				AppUtils.logDebug("PushReceiver", "接收到推送下来的通知的ID: " + notifactionId);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				AppUtils.logDebug("PushReceiver", "用户点击打开了通知");
				
				// Starting the activity is handed to the handler, which reads the fields
				// parseExtras has just filled.
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				
			} else {
				AppUtils.logDebug("PushReceiver", "Unhandled intent - " + intent.getAction());
			}
		} catch (Exception e) {
			AppUtils.logDebug("PushReceiver", "onReceive:" + e);
		}

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the receiver, and
	 * only message 0 does any work.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				Intent i = new Intent(context, MainActivityNew.class);
				i.putExtra("push", true);
				i.putExtra("msg_type", msgType);
				i.putExtra("s_type", sType);
				i.putExtra("nl", needLogin);
				i.putExtra("url", url);
				// NEW_TASK is needed because the context may not be an activity. CLEAR_TOP
				// together with SINGLE_TOP reuses an existing MainActivityNew, which gets the
				// extras through onNewIntent.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				AppUtils.logDebug("PushReceiver", "handle MSG_START_ACTIVITY mMsgType = "
						+ msgType + " mSType =  " + sType + " mNeedLogin = "
						+ needLogin + " mUrl = " + url);
				context.startActivity(i);
				break;
			default:
				break;
			}
		};
	};

	private void parseExtras(Bundle bundle) {
		String extras = bundle.getString("cn.jpush.android.EXTRA");
		// With no extras, or empty ones, every field keeps its earlier or default value.
		if (!TextUtils.isEmpty(extras)) {
			try {
				JSONObject jsonObj = new JSONObject(extras);
				// For example, {"type":10,"nl":1,"url":"u"} sets msgType 10, needLogin 1 and url
				// "u", while {"type":5,"stype":3} sets msgType 5 and sType 3. A missing key throws
				// JSONException, and any field assigned before it stays changed.
				msgType = jsonObj.getInt("type");
				// type 10 carries the login flag and a url
				if (msgType == 10) {
					needLogin = jsonObj.getInt("nl");
					url = jsonObj.getString("url");
				} else if (msgType == 1 || msgType == 5){
					sType = jsonObj.getInt("stype");
				}
				AppUtils.logDebug("PushReceiver", "mMsgType = " + msgType + " mSType =  " + sType
						+ " mNeedLogin = " + needLogin + " mUrl = " + url);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppUtils.logDebug("PushReceiver", "mMsgType = " + msgType);
		AppUtils.logDebug("PushReceiver", "mSType = " + sType);
	}

	private void dispatchPushMessage(Context context, int pushType, Bundle bundle) {
		// Runs before AppConfig.isAppOpen and isUpdateMode are read below.
		AppUtils.checkAppState(context);
		switch (pushType) {
		case 1:
			
			// When the app is closed, a notification push gets no handling here.
			if (AppConfig.isAppOpen) {
				
				AppUtils.logDebug("PushReceiver", " MSG_TYPE_NOTICE app open ");
				Intent intent = null;
				// Update mode selects the pushToUpdate action and any other mode the
				// pushToUpdate.other action, with the bundle forwarded unchanged.
				if (!AppConfig.isUpdateMode) {
					intent = new Intent("com.pelrirex.xunjia.pushToUpdate.other");
				} else {
					intent = new Intent("com.pelrirex.xunjia.pushToUpdate");
				}
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			}
			break;
		case 2:
			
			if (AppConfig.isAppOpen) {
				
				AppUtils.logDebug("PushReceiver", "MSG_TYPE_MSG  app open ");
				// type 10 is shown as a notification even while the app is open
				if (msgType == 10) {
					showNotification(context, bundle);
				} else {
					Intent intent = null;
					if (!AppConfig.isUpdateMode) {
						intent = new Intent("com.pelrirex.xunjia.pushToUpdate.other");
					} else {
						intent = new Intent("com.pelrirex.xunjia.pushToUpdate");
					}
					intent.putExtras(bundle);
					context.sendBroadcast(intent);
				}
				
			} else {
				
				AppUtils.logDebug("PushReceiver", "MSG_TYPE_MSG app close ");
				// A custom message that arrives while the app is closed always becomes a system
				// notification.
				showNotification(context, bundle);
				
			}
			break;
		default:
		}
	}

	/**
	 * A tap opens MainActivityNew with the same extras and flags that the opened-notification
	 * handler uses.
	 */
	private void showNotification(Context context, Bundle bundle) {
		String title = context.getString(R.string.app_name);
		CharSequence text = buildNotificationText(bundle);
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long postTime = System.currentTimeMillis();
		Notification notification = new Notification(R.drawable.icon_app_logo, title,
				postTime);
		Intent intent = new Intent(context, MainActivityNew.class);
		intent.putExtra("push", true);
		intent.putExtra("msg_type", msgType);
		intent.putExtra("s_type", sType);
		intent.putExtra("nl", needLogin);
		intent.putExtra("url", url);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using msgType as the request code with FLAG_UPDATE_CURRENT means one PendingIntent per
		// type, whose extras are replaced by the latest push.
		PendingIntent notifyIntent = PendingIntent.getActivity(context, msgType, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, text, notifyIntent);
		// AUTO_CANCEL removes the notification once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(msgType, notification);
	}

	private CharSequence buildNotificationText(Bundle bundle) {
		String text = null;
		// The per-type counter is stored through PrefUtil and incremented each time a notification
		// is built. For example, the first type-1 message shows the raw message text, while the
		// third shows head + "3" + mid + shop label + end.
		int count = PrefUtil.getCount(context, msgType) + 1;
		PrefUtil.setCount(context, msgType, count);
		// Type 10 always shows the raw message, whatever the count.
		if (count == 1 || msgType == 10) {
			String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			text = msg;
		} else {
			StringBuffer content = new StringBuffer();
			content.append(context.getResources().getString(
					R.string.notification_content_text_head));
			content.append(count);
			content.append(context.getResources().getString(
					R.string.notification_content_text_mid));
			switch (msgType) {
			case 0:
				content.append(context.getResources().getString(
						R.string.notification_type_new));
				break;
			case 1:
				content.append(context.getResources().getString(
						R.string.notification_type_shop));
				break;
			case 2:
				content.append(context.getResources().getString(
						R.string.notification_type_contacts));
				break;
			case 3:
				content.append(context.getResources().getString(
						R.string.notification_type_system));
				break;
			case 5:
				content.append(context.getResources().getString(
						R.string.notification_type_business));
				break;
			// Unlisted types, such as 4 or 10, get no label between the mid and end strings.
			default:
				break;
			}
			content.append(context.getResources().getString(
					R.string.notification_content_text_end));
			text = content.toString();
		}
		return text;
	}

	private static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; getString
			// returns null for non-string values.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
