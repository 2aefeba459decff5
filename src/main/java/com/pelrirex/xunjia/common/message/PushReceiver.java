/*
 * Handles JPush broadcasts while a user is logged in. onReceive stores the context and parses the
 * JSON extra into the mMsgType, mSType, mNeedLogin and mUrl fields, then routes by action. Custom
 * messages and notifications go to dispatchByType. Depending on UserSession.isAppOpen, it posts a
 * local notification, sends a package-scoped "pushToUpdate" broadcast, or does both. A tapped
 * notification goes through the handler, which starts MainActivity with the parsed fields. Those
 * fields are shared state read later by the handler and showNotification, so parseExtras must run
 * first. syncContacts is a separate static helper that replaces the current user's contacts in
 * MessageStore.
 */
package com.pelrirex.xunjia.common.message;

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

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * Set on each accepted broadcast and read later by the handler, which needs a Context to start
	 * MainActivity.
	 */
	private Context context;

	/**
	 * Defaults are -1, -1, 0 and null. parseExtras overwrites only the keys it finds, so on this
	 * instance a value from an earlier push stays when a new extra lacks that key.
	 */
	private int mMsgType = -1;
	private int mSType = -1;
	private int mNeedLogin = 0;
	private String mUrl;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Pushes are only handled while a user is logged in
		if(!(UserSession.userInfo == null || UserSession.userInfo.uid == null))
		try {
			// Stored before anything else because the handler message sent below runs after this
			// method returns.
			this.context = context;
			Bundle bundle = intent.getExtras();
			AppUtils.log("PushReceiver", "onReceive - " + intent.getAction()
					+ ", extras: " + formatExtras(bundle));
			// Must come before dispatch, since dispatchByType and showNotification read the fields
			// it fills.
			parseExtras(bundle);
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
					.getAction())) {
				AppUtils.log("PushReceiver",
						"接收到推送的MSG消息为: "
								+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
				// Type 2 selects the custom-message branch of dispatchByType.
				dispatchByType(context, 2, bundle);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
					.getAction())) {
				AppUtils.log(
						"PushReceiver",
						"接收到推送的NOTICE消息的ID: "
								+ bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
				// Type 1 selects the notification branch of dispatchByType.
				dispatchByType(context, 1, bundle);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
					.getAction())) {
				AppUtils.log("PushReceiver", "用户点击打开了通知");
				// what 0 is the only case the handler acts on; the activity start happens when the
				// handler processes the message, not inline.
				Message m = new Message();
				m.what = 0;
				handler.sendMessage(m);

			} else {
				AppUtils.log("PushReceiver", "未处理的 intent - " + intent.getAction());
			}
		} catch (Exception e) {
			// Any failure ends here with only a log line; for example, a null extras bundle throws
			// inside formatExtras.
			AppUtils.log("PushReceiver", "onReceive:" + e.getMessage());
		}

	}

	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * this receiver.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("push", true);
				intent.putExtra("msg_type", mMsgType);
				intent.putExtra("s_type", mSType);
				intent.putExtra("nl", mNeedLogin);
				intent.putExtra("url", mUrl);
				// NEW_TASK is required because a receiver's Context is not an Activity. CLEAR_TOP
				// with SINGLE_TOP reuses a running MainActivity instead of stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				AppUtils.log("PushReceiver", "handle MSG_START_ACTIVITY, mMsgType: " + mMsgType
						+ ", mSType: " + mSType + ", mNeedLogin: " + mNeedLogin
						+ ", mUrl: " + mUrl);

				context.startActivity(intent);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds log text only. The notification ID key is read with getInt and every other key with
	 * getString, which gives null for non-String values. For example, ID 5 appends "key:<id key>,
	 * ivalue:5".
	 */
	private static String formatExtras(Bundle bundle) {
		StringBuilder formatExtras = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				formatExtras.append("\nkey:" + key + ", ivalue:"
						+ bundle.getInt(key));
			} else {
				formatExtras.append("\nkey:" + key + ", svalue:"
						+ bundle.getString(key));
			}
		}
		return formatExtras.toString();
	}

	private void parseExtras(Bundle bundle) {
		// The custom JSON payload sits under this extras key; an empty or missing value leaves all
		// fields unchanged.
		String mExtras = bundle.getString("cn.jpush.android.EXTRA");
		if (!TextUtils.isEmpty(mExtras)) {
			try {
				JSONObject mJson = new JSONObject(mExtras);
				// getInt throws if "type" is missing, and the catch keeps earlier values. If
				// "type" parses but "nl" is missing, mMsgType updates while mSType does not.
				mMsgType = mJson.getInt("type");
				// Only type 10 reads "nl" and "url", and both are then required.
				if (mMsgType == 10) {
					mNeedLogin = mJson.getInt("nl");
					mUrl = mJson.getString("url");
				}
				// "stype" is optional: isNull is true for a missing key as well as for a JSON
				// null.
				if (!mJson.isNull("stype"))
					mSType = mJson.getInt("stype");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		AppUtils.log("PushReceiver", "mMsgType = " + mMsgType
				+ ", mSType = " + mSType + ", mNeedLogin = " + mNeedLogin
				+ ", mUrl = " + mUrl);
	}

	// type 2: custom message, type 1: notification
	private void dispatchByType(Context context, int type, Bundle bundle) {
		AppUtils.init(context);
		switch (type) {
		case 2:
			// Custom message with the app open: type 10 gets a system notification, while other
			// types are only broadcast to in-app listeners. With the app closed, it does both.
			if (UserSession.isAppOpen) {
				AppUtils.log("PushReceiver", "PUSH_TYPE_MSG app open");
				if (mMsgType == 10) {
					AppUtils.log("PushReceiver", "(mMsgType == MainActivity.MSG_TYPE_MSG_WEB");
					showNotification(context, bundle);
				} else {
					AppUtils.log("PushReceiver", "(sendBroadcast ---> Custom.PUSH_UPDATE_UI_MAIN");
					Intent it = new Intent("com.pelrirex.xunjia.pushToUpdate");
					it.putExtras(bundle);
					// setPackage limits delivery to receivers inside this app.
					it.setPackage(context.getPackageName());
					context.sendBroadcast(it);
				}
			} else {
				AppUtils.log("PushReceiver", "PUSH_TYPE_MSG app close");
				showNotification(context, bundle);
				Intent it = new Intent("com.pelrirex.xunjia.pushToUpdate");
				it.putExtras(bundle);
				it.setPackage(context.getPackageName());
				context.sendBroadcast(it);
			}
			break;
		case 1:
			// Both branches send the same broadcast; only the log text differs.
			if (UserSession.isAppOpen) {
				AppUtils.log("PushReceiver", "PUSH_TYPE_NOTICE app open");
				Intent it = new Intent("com.pelrirex.xunjia.pushToUpdate");
				it.putExtras(bundle);
				it.setPackage(context.getPackageName());
				context.sendBroadcast(it);
			} else {
				AppUtils.log("PushReceiver", "PUSH_TYPE_NOTICE app close");
				Intent it = new Intent("com.pelrirex.xunjia.pushToUpdate");
				it.putExtras(bundle);
				it.setPackage(context.getPackageName());
				context.sendBroadcast(it);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Notification title is the app name and text is EXTRA_MESSAGE. Tapping it starts MainActivity
	 * with the same extras the handler sends.
	 */
	private void showNotification(Context context, Bundle bundle) {
		String appName = context.getString(R.string.app_name);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Notification noti = new Notification(R.drawable.icon_app_logo, appName,
				when);
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("push", true);
		if (mMsgType == 0)
			intent.putExtra("msg_type", mMsgType);
		else
			intent.putExtra("msg_type", mMsgType);
		intent.putExtra("s_type", mSType);
		intent.putExtra("nl", mNeedLogin);
		intent.putExtra("url", mUrl);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		// mMsgType serves as both request code and notification id. Pushes of one type replace
		// each other, and FLAG_UPDATE_CURRENT swaps in the newer extras. For example, two type-10
		// pushes leave one notification carrying the second url.
		PendingIntent pi = PendingIntent.getActivity(context, mMsgType,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		noti.setLatestEventInfo(context, appName, message, pi);
		// Auto-cancel removes the notification once the user taps it.
		noti.flags = Notification.FLAG_AUTO_CANCEL;
		manager.notify(mMsgType, noti);
	}


	/**
	 * Reloads my groups and peers from the server into MessageStore (after a peer was added), and
	 * marks the peer tab to reload them.
	 */
	public static void syncContacts(final Context context) {
		// Without a current user, no request is sent.
		if (com.pelrirex.xunjia.common.frame.utils.AppConfig.currentUser == null) {
			return;
		}
		// Captured once so the callback deletes and saves under the same uid even if currentUser
		// changes meanwhile.
		final String uid = com.pelrirex.xunjia.common.frame.utils.AppConfig.currentUser.uid;
		java.util.Map<String, String> params = new java.util.HashMap<String, String>();
		params.put("uid", uid);
		com.pelrirex.xunjia.common.frame.http.HttpRequest.send(
				com.pelrirex.xunjia.common.frame.utils.ApiUrls.baseUrl + com.pelrirex.xunjia.common.frame.utils.ApiUrls.contactsPath,
				params, new com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback() {
					@Override
					public void onSuccess(String json) {
						com.pelrirex.xunjia.common.peer.contacts.entities.Contacts contacts = AppUtils.fromJson(json,
								com.pelrirex.xunjia.common.peer.contacts.entities.Contacts.class);
						// A parse failure or missing data leaves the stored contacts untouched.
						if (contacts == null || contacts.data == null) {
							return;
						}
						com.pelrirex.xunjia.common.message_new.db.MessageStore store =
								com.pelrirex.xunjia.common.message_new.db.MessageStore.getInstance(context);
						// Delete before save, so the result replaces the old entries rather than
						// merging with them.
						store.deleteContactInfos(uid);
						store.deleteContactGroups(uid);
						store.saveContactGroups(contacts.data.groupinfo, uid);
						store.saveContacts(contacts.data.list, uid);
						// Set only after the store is written, so a reader of the flag sees the
						// new data.
						com.pelrirex.xunjia.common.frame.utils.AppConfig.needRefreshContacts = true;
					}
				}, false, null);
	}
}
