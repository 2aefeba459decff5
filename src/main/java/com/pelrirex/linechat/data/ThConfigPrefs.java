/*
 * Reads and writes settings kept in the private "th_config" SharedPreferences file: an interval
 * value, the shared user's identity, a version name, chat style resources and the latest local
 * conversation date. The shared uid and token pass through DesCipher on save and on read, while
 * name, avatar and type are stored as plain strings. Every method opens the file anew from the
 * given context, so the class holds no state.
 */
package com.pelrirex.linechat.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pelrirex.linechat.util.DesCipher;
import com.pelrirex.linechat.model.User;

public class ThConfigPrefs {

	public static String getInterval(Context context) {
		// Defaults to "0" when never stored.
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getString("interval",
				"0");
	}

	/**
	 * Decrypts the stored uid; an empty string is returned when decryption throws.
	 */
	public static String getShareUid(Context context) {
		String uid = "";
		SharedPreferences shared = context.getSharedPreferences("th_config", Context.MODE_PRIVATE);
		try {
			uid = DesCipher.decrypt(shared.getString("share_uid", ""));
		} catch (Exception e) {
			uid = "";
		}
		return uid;
	}

	/**
	 * A non-empty uid stores the user, with type as its decimal string and with uid and token
	 * encrypted. uid is encrypted before token, so a throw on uid skips both keys and a throw on
	 * token skips only that key, while the plain fields are still committed. An empty or null uid
	 * clears all five keys. commit writes synchronously.
	 */
	public static void saveShareUser(Context context, String uid, String token, String name,
			String avatar, int type) {
		SharedPreferences.Editor editor = context.getSharedPreferences("th_config",
				Context.MODE_PRIVATE).edit();
		if (!TextUtils.isEmpty(uid)) {
			editor.putString("share_avatar", avatar);
			editor.putString("share_type", String.valueOf(type));
			editor.putString("share_name", name);
			try {
				editor.putString("share_uid", DesCipher.encrypt(uid));
				editor.putString("share_t", DesCipher.encrypt(token));
			} catch (Exception e) {

			}
		} else {
			editor.putString("share_uid", "");
			editor.putString("share_t", "");
			editor.putString("share_avatar", "");
			editor.putString("share_type", "");
			editor.putString("share_name", "");
		}
		editor.commit();
	}

	/**
	 * Returns null when no uid is stored. A decryption failure leaves uid, and the token after it,
	 * unset, while type, name and avatar are still filled.
	 */
	public static User getShareUser(Context context) {
		SharedPreferences shared = context.getSharedPreferences("th_config", Context.MODE_PRIVATE);
		String uid = shared.getString("share_uid", "");
		User user = null;
		if (!TextUtils.isEmpty(uid)) {
			user = new User();
			try {
				user.setUid(DesCipher.decrypt(uid));
				user.setToken(DesCipher.decrypt(shared.getString("share_t", "")));
			} catch (Exception e) {

			}
			user.setType(shared.getString("share_type", ""));
			user.setName(shared.getString("share_name", ""));
			user.setAvatar(shared.getString("share_avatar", ""));
		}
		return user;
	}

	public static String getVersionName(Context context) {
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getString("ver_name",
				"");
	}

	/**
	 * 获取聊天背景
	 */
	public static int getChatStyleBgRes(Context context) {
		// -1 is returned when no resource has been saved; the other resource getters below use the
		// same default.
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getInt(
				"prefs_chat_style_bg_res", -1);
	}

	/**
	 * 获取聊天背景的类型
	 */
	public static String getChatStyleBgType(Context context) {
		// An empty string is returned when no type has been saved.
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getString(
				"prefs_chat_style_bg_type", "");
	}

	/**
	 * 获取聊天对话框的背景
	 */
	public static int getChatStyleBubbleRes(Context context) {
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getInt(
				"prefs_chat_style_bubble_res", -1);
	}

	/**
	 * 获取聊天对话框背景的类型
	 */
	public static String getChatStyleBubbleType(Context context) {
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getString(
				"prefs_chat_style_bubble_type", "");
	}

	/**
	 * 获取聊天头像的背景
	 */
	public static int getChatStyleHeadBgRes(Context context) {
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getInt(
				"prefs_chat_style_head_bg_res", -1);
	}

	/**
	 * 获取聊天头像背景的类型
	 */
	public static String getChatStyleHeadBgType(Context context) {
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getString(
				"prefs_chat_style_head_bg_type", "");
	}

	/**
	 * 获取本地保存的最新会话日期
	 */
	public static String getConversationDateNewLocal(Context context) {
		return context.getSharedPreferences("th_config", Context.MODE_PRIVATE).getString(
				"prefs_conversation_date_new_local", "");
	}

	/**
	 * 保存最新会话日期（秒）
	 */
	public static void saveConversationDateNewLocal(Context context, String date) {
		// Dates are in seconds. With the clock at 1000 seconds, "1010" is stored as is, "1020"
		// becomes 1000, and an unparsable or null date also becomes 1000.
		long dateLong = 0;
		try {
			dateLong = Long.parseLong(date);
		} catch (Exception e) {
			dateLong = System.currentTimeMillis() / 1000;
		}
		long nowDate = System.currentTimeMillis() / 1000;
		if (dateLong > (nowDate + 15)) {
			// 如果传入的时间比现在时间晚15秒以上，就存现在的时间
			dateLong = nowDate;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences("th_config",
				Context.MODE_PRIVATE).edit();
		editor.putString("prefs_conversation_date_new_local", dateLong + "");
		editor.commit();
	}

}
