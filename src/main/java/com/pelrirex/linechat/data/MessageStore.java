/*
 * Keeps a local SQLite cache of chat messages, conversation summaries and user entries, with every
 * chat and conversation row tagged by a belong value that each of its queries filters on. A single
 * instance comes from getInstance, which attaches the OfflineCacheHelper database that every other
 * method uses. Saving goes through existence checks (hasChat, hasUser) that choose between an
 * UPDATE and an insert, and the list savers feed their elements from last to first into these.
 * Reads build model objects from cursor rows, decoding the stored media list and latest chat from
 * JSON and leaving them null when decoding fails.
 */
package com.pelrirex.linechat.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.TagLogger;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.Conversation;
import com.pelrirex.linechat.model.Media;
import com.pelrirex.linechat.model.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageStore {

	/**
	 * Application context kept from the first getInstance call; every later call ignores its
	 * context argument.
	 */
	private static Context				appContext	= null;
	/**
	 * Volatile because the first null check in getInstance reads it without holding the lock.
	 */
	private static volatile MessageStore	instance	= null;
	/**
	 * Set once in getInstance; all queries and updates go through its getDatabase().
	 */
	private OfflineCacheHelper			database;

	private MessageStore() {
	}

	/**
	 * Creates the singleton lazily under a class lock with a second null check, so concurrent
	 * first calls build only one instance. The application context is stored rather than the
	 * caller's, so an Activity passed in is not held by the static field.
	 */
	public static MessageStore getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageStore.class) {
				if (instance == null) {
					instance = new MessageStore();
					if (appContext == null) {
						appContext = context.getApplicationContext();
					}
					if (instance.database == null) {
						instance.database = OfflineCacheHelper.getInstance(appContext);
					}
				}
			}
		}
		return instance;
	}

	/**
	 * Upserts one chat. A chat without its own cid takes the given one, then hasChat decides
	 * whether the existing row's read and send state are updated or a new row is inserted. A null
	 * chat does nothing.
	 */
	public void saveChat(Conversation conversation, Chat chat, String cid, String belong) {
		if (chat != null) {
			if (TextUtils.isEmpty(chat.getCid())) {
				chat.setCid(cid);
			}
			if (hasChat(chat, belong)) {
				updateChatReadState(chat, belong);
			} else {
				insertChat(chat, belong);
			}
		}
	}

	/**
	 * Builds the UPDATE in two forms. When the chat has a local id, the row is matched by
	 * chat_id_local and belong, chat_isread is bound to "1", the send state comes from the chat,
	 * and chat_id is filled with the chat's server id. Otherwise the row is matched by chat_id and
	 * belong, and only the two set columns are bound.
	 */
	public void updateChatReadState(Chat chat, String belong) {
		StringBuffer sbf = new StringBuffer();
		sbf.append(" update ").append("chat");
		sbf.append(" set ");
		sbf.append("chat_isread").append("=?,");
		sbf.append("chat_send_state").append("=? ");
		String querySql = null;
		Object[] querySqlArgs = null;
		if (!TextUtils.isEmpty(chat.getIdLocal())) {
			sbf.append(",").append("chat_id").append("=? ");
			sbf.append(" where ");
			sbf.append("chat_id_local").append("=?");
			sbf.append(" and ").append("chat_belong").append("=?");
			querySql = sbf.toString();
			querySqlArgs = new Object[] { "1", chat.getStLocal(), chat.getId(), chat.getIdLocal(),
					belong };
		} else {
			sbf.append(" where ");
			sbf.append("chat_id").append("=?");
			sbf.append(" and ").append("chat_belong").append("=?");
			querySql = sbf.toString();
			querySqlArgs = new Object[] { chat.getIsRead(), "1", chat.getId(), belong };
		}
		database.getDatabase().execSQL(querySql, querySqlArgs);
	}

	/**
	 * Nothing runs when uids is null or empty. uids holds comma-separated chat ids, each bound to
	 * its own placeholder of the in list.
	 */
	public void markChatsRead(String uids, String value, String belong) {
		if (!TextUtils.isEmpty(uids)) {
			String[] ids = uids.split(",");
			StringBuffer sbf = new StringBuffer();
			sbf.append(" update ").append("chat");
			sbf.append(" set ");
			sbf.append("chat_isread").append("=?");
			sbf.append(" where ");
			sbf.append("chat_id").append(" in (").append(TextUtils.join(",", Collections.nCopies(ids.length, "?"))).append(") ");
			sbf.append(" and ").append("chat_belong").append("=?");
			String querySql = sbf.toString();
			// Arguments follow placeholder order: value, then every id, then belong. For uids
			// "a,b" the clause is chat_id in (?,?) and the array is {value, "a", "b", belong},
			// with length 2 + 2.
			Object[] querySqlArgs = new Object[ids.length + 2];
			querySqlArgs[0] = value;
			System.arraycopy(ids, 0, querySqlArgs, 1, ids.length);
			querySqlArgs[ids.length + 1] = belong;
			database.getDatabase().execSQL(querySql, querySqlArgs);
		}
	}

	/**
	 * Inserts a new chat row. chat_cid is belong joined with the other party's uid: with belong
	 * "u1", fid "u1" and tid "u2" it becomes "u1u2", and it is the same when fid and tid are
	 * swapped. When belong matches neither side, tid is used and an error is logged. belong must
	 * not be null. insertOrThrow throws if the insert fails.
	 */
	public void insertChat(Chat chat, String belong) {
		if (chat != null) {
			ContentValues values = new ContentValues();
			if (belong.equals(chat.getFid())) {
				values.put("chat_cid", belong + chat.getTid());
			} else if (belong.equals(chat.getTid())) {
				values.put("chat_cid", belong + chat.getFid());
			} else {
				values.put("chat_cid", belong + chat.getTid());
				new TagLogger(appContext.getClass()).logError("获取到会话消息的cid有问题----insertChat()");
			}
			values.put("chat_content", chat.getText());
			values.put("chat_date", chat.getDate());
			values.put("chat_id", chat.getId());
			values.put("chat_id_local", chat.getIdLocal());
			values.put("chat_isread", chat.getIsRead());
			values.put("chat_send_state", chat.getStLocal());
			values.put("chat_belong", belong);
			values.put("chat_ft", chat.getFt());
			values.put("chat_tt", chat.getTt());
			values.put("chat_from_uid", chat.getFid());
			values.put("chat_to_uid", chat.getTid());
			// The media list is stored as JSON and decoded again by the query methods.
			values.put("chat_media", new Gson().toJson(chat.getMedia()));
			database.getDatabase().insertOrThrow("chat", null, values);
		}
	}

	/**
	 * Looks the chat up by server id when it has one, and by local id only when the server id is
	 * empty. When both are empty it returns false, so saveChat inserts a new row.
	 */
	private boolean hasChat(Chat chat, String belong) {
		boolean exist = false;
		if (!TextUtils.isEmpty(chat.getId()) || !TextUtils.isEmpty(chat.getIdLocal())) {
			Cursor cur = null;
			if (TextUtils.isEmpty(chat.getId()) && !TextUtils.isEmpty(chat.getIdLocal())) {
				String sql = String.format("select count(*) from %s where %s=? and %s=?",
						"chat", "chat_id_local",
						"chat_belong");
				String[] values = new String[] { chat.getIdLocal(), belong };
				cur = database.getDatabase().rawQuery(sql, values);
			} else {
				String sql = String.format("select count(*) from %s where %s=? and %s=?",
						"chat", "chat_id",
						"chat_belong");
				String[] values = new String[] { chat.getId(), belong };
				cur = database.getDatabase().rawQuery(sql, values);
			}
			if (cur != null) {
				// count(*) always yields one row, so the result is whether that count is above
				// zero.
				exist = cur.moveToFirst() && cur.getInt(0) > 0;
				cur.close();
			}
		}
		return exist;
	}

	/**
	 * Saves the list from its last element to its first: for [a, b, c] the order is c, b, a. Each
	 * element goes through saveChat with the same cid and belong.
	 */
	public void saveChats(List<Chat> chats, String cid, String belong) {
		if (chats != null) {
			for (int i = chats.size() - 1; i > -1; i--) {
				saveChat(null, chats.get(i), cid, belong);
			}
		}
	}

	/**
	 * Stores each conversation's latest chat under that conversation's cid, in reverse list order.
	 * The conversation_list table itself is not written here.
	 */
	public void saveConversations(List<Conversation> conversations, String belong) {
		if (conversations != null) {
			for (int i = conversations.size() - 1; i > -1; i--) {
				saveChat(conversations.get(i), conversations.get(i).getLatest(), conversations.get(i)
						.getCid(), belong);
			}
		}
	}

	/**
	 * Returns one page of 15 chats sent to or from cid, newest first by chat_date, then by
	 * chat_number. page is zero-based: page 0 reads rows 0 to 14, and page 2 skips 30 rows. A page
	 * past the end gives an empty list.
	 */
	public List<Chat> queryChatPage(String cid, String belong, int page) {
		List<Chat> chats = new ArrayList<Chat>();
		String sql = String
				.format(
						" select * from %s where %s=? and (%s=? or %s=?) order by %s desc,%s desc limit %d offset %d ",
						"chat", "chat_belong",
						"chat_from_uid", "chat_to_uid",
						"chat_date", "chat_number",
						15, 15 * page);
		String[] values = new String[] { belong, cid, cid };
		Cursor cur = database.getDatabase().rawQuery(sql.toString(), values);
		if (cur != null && cur.moveToFirst()) {
			// The Gson type token carries the generic List<Media> type needed to decode the stored
			// JSON.
			Type synType = new TypeToken<List<Media>>() {}.getType();
			do {
				Chat chat = new Chat();
				chat.setCid(cur.getString(cur.getColumnIndex("chat_cid")));
				chat.setDate(cur.getString(cur.getColumnIndex("chat_date")));
				chat.setFid(cur.getString(cur.getColumnIndex("chat_from_uid")));
				chat.setId(cur.getString(cur.getColumnIndex("chat_id")));
				chat.setIdLocal(cur.getString(cur.getColumnIndex("chat_id_local")));
				chat.setIsRead(cur.getString(cur.getColumnIndex("chat_isread")));
				chat.setNumber(cur.getLong(cur.getColumnIndex("chat_number")));
				chat.setText(cur.getString(cur.getColumnIndex("chat_content")));
				chat.setTid(cur.getString(cur.getColumnIndex("chat_to_uid")));
				chat.setTt(cur.getString(cur.getColumnIndex("chat_tt")));
				chat.setFt(cur.getString(cur.getColumnIndex("chat_ft")));
				// A media column that fails to decode yields null media instead of aborting the
				// page.
				try {
					chat.setMedia((List<Media>) CommonUtils.fromJson(
							cur.getString(cur.getColumnIndex("chat_media")),
							synType));
				} catch (Exception e) {
					chat.setMedia(null);
				}
				chat.setStLocal(cur.getString(cur.getColumnIndex("chat_send_state")));
				chats.add(chat);
			} while (cur.moveToNext());
			if (cur != null) {
				cur.close();
			}
		}
		return chats;
	}

	/**
	 * Counts the same rows queryChatPage pages through by fetching them and taking the cursor's
	 * row count. With 32 rows, pages 0 to 2 hold 15, 15 and 2.
	 */
	public int countChats(String cid, String belong) {
		int count = 0;
		String sql = String.format(" select * from %s where %s=? and (%s=? or %s=?)",
				"chat", "chat_belong",
				"chat_from_uid", "chat_to_uid");
		String[] values = new String[] { belong, cid, cid };
		Cursor cur = database.getDatabase().rawQuery(sql.toString(), values);
		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}
		return count;
	}

	/**
	 * Returns the newest chat with cid, taken as the first row of the date-then-number ordering,
	 * or null when there is none. Arguments come belong first, unlike queryChatPage.
	 */
	public Chat queryLatestChat(String belong, String cid) {
		Chat chat = null;
		String sql = String.format(
				"select * from %s where %s=? and (%s=? or %s=?) order by %s desc, %s desc",
				"chat", "chat_belong",
				"chat_from_uid", "chat_to_uid",
				"chat_date", "chat_number");
		String[] values = new String[] { belong, cid, cid };
		Cursor cur = database.getDatabase().rawQuery(sql, values);
		if (cur != null && cur.moveToFirst()) {
			Type synType = new TypeToken<List<Media>>() {}.getType();
			chat = new Chat();
			chat.setCid(cur.getString(cur.getColumnIndex("chat_cid")));
			chat.setDate(cur.getString(cur.getColumnIndex("chat_date")));
			chat.setId(cur.getString(cur.getColumnIndex("chat_id")));
			chat.setIdLocal(cur.getString(cur.getColumnIndex("chat_id_local")));
			chat.setIsRead(cur.getString(cur.getColumnIndex("chat_isread")));
			chat.setNumber(cur.getLong(cur.getColumnIndex("chat_number")));
			chat.setText(cur.getString(cur.getColumnIndex("chat_content")));
			chat.setFid(cur.getString(cur.getColumnIndex("chat_from_uid")));
			chat.setTid(cur.getString(cur.getColumnIndex("chat_to_uid")));
			chat.setFt(cur.getString(cur.getColumnIndex("chat_ft")));
			chat.setTt(cur.getString(cur.getColumnIndex("chat_tt")));
			try {
				chat.setMedia((List<Media>) CommonUtils.fromJson(
						cur.getString(cur.getColumnIndex("chat_media")), synType));
			} catch (Exception e) {
				chat.setMedia(null);
			}
			chat.setStLocal(cur.getString(cur.getColumnIndex("chat_send_state")));
			if (cur != null) {
				cur.close();
			}
		}
		return chat;
	}

	/**
	 * Runs one query per conversation and keeps only the first row of each. A conversation with no
	 * stored chats adds nothing, so the result can be shorter than the input, and its positions
	 * need not match the conversations' positions.
	 */
	public List<Chat> queryLatestChats(String belong, List<Conversation> conversations) {
		List<Chat> chats = new ArrayList<Chat>();
		Chat chat = null;
		for (Conversation conversation : conversations) {
			String sql = String.format(
					"select * from %s where %s=? and (%s=? or %s=?) order by %s desc, %s desc",
					"chat", "chat_belong",
					"chat_from_uid", "chat_to_uid",
					"chat_date", "chat_number");
			String[] values = new String[] { belong, conversation.getCid(), conversation.getCid() };
			Cursor cur = database.getDatabase().rawQuery(sql, values);
			if (cur != null && cur.moveToFirst()) {
				chat = new Chat();
				chat.setCid(cur.getString(cur.getColumnIndex("chat_cid")));
				chat.setDate(cur.getString(cur.getColumnIndex("chat_date")));
				chat.setId(cur.getString(cur.getColumnIndex("chat_id")));
				chat.setIdLocal(cur.getString(cur.getColumnIndex("chat_id_local")));
				chat.setIsRead(cur.getString(cur.getColumnIndex("chat_isread")));
				chat.setNumber(cur.getLong(cur.getColumnIndex("chat_number")));
				chat.setText(cur.getString(cur.getColumnIndex("chat_content")));
				chat.setFid(cur.getString(cur.getColumnIndex("chat_from_uid")));
				chat.setTid(cur.getString(cur.getColumnIndex("chat_to_uid")));
				chat.setFt(cur.getString(cur.getColumnIndex("chat_ft")));
				chat.setTt(cur.getString(cur.getColumnIndex("chat_tt")));
				chat.setStLocal(cur
						.getString(cur.getColumnIndex("chat_send_state")));
				Type synType = new TypeToken<List<Media>>() {}.getType();
				try {
					chat.setMedia((List<Media>) CommonUtils.fromJson(
							cur.getString(cur.getColumnIndex("chat_media")),
							synType));
				} catch (Exception e) {
					chat.setMedia(null);
				}
				chats.add(chat);
			}
			if (cur != null) {
				cur.close();
			}
		}
		return chats;
	}

	/**
	 * Reads the conversation summaries for belong, newest date first. Counts come back as strings,
	 * and the latest chat is decoded from JSON, left null when decoding fails.
	 */
	public List<Conversation> queryConversations(String belong) {
		List<Conversation> conversations = new ArrayList<Conversation>();
		String sql = String.format("select * from %s where %s=? order by %s desc",
				"conversation_list", "conversation_list_belong",
				"conversation_list_date");
		String[] values = new String[] { belong };
		Cursor cur = database.getDatabase().rawQuery(sql, values);
		if (cur != null && cur.moveToFirst()) {
			do {
				Conversation conver = new Conversation();
				conver.setCid(cur.getString(cur.getColumnIndex("conversation_list_cid")));
				conver.setDate(cur
						.getString(cur.getColumnIndex("conversation_list_date")));
				conver.setCtype(cur.getString(cur
						.getColumnIndex("conversation_list_ctype")));
				conver.setFromType(cur.getString(cur
						.getColumnIndex("conversation_list_from_type")));
				conver.setToType(cur.getString(cur
						.getColumnIndex("conversation_list_to_type")));
				conver.setImg(cur.getString(cur.getColumnIndex("conversation_list_img")));
				conver.setTotalCount(cur.getString(cur
						.getColumnIndex("conversation_list_total")));
				conver.setUnreadCount(cur.getString(cur
						.getColumnIndex("conversation_list_unread")));
				conver.setName(cur.getString(cur.getColumnIndex("conversation_list_name")));
				try {
					conver.setLatest((Chat) CommonUtils.fromJson(cur.getString(cur
							.getColumnIndex("conversation_list_latest")), Chat.class));
				} catch (Exception e) {
					conver.setLatest(null);
				}
				conversations.add(conver);
			} while (cur.moveToNext());
			if (cur != null) {
				cur.close();
			}
		}
		return conversations;
	}

	/**
	 * Returns the greatest conversation date for belong, across all conversations when cid is
	 * empty, or for that one conversation otherwise. The aggregate yields a row even with no
	 * matches, whose value is null, so null means no stored conversation.
	 */
	public String queryConversationDate(String cid, String belong) {
		String sql = null;
		String[] values = null;
		String date = null;
		if (TextUtils.isEmpty(cid)) {
			sql = String.format("select max(%s) as %s from %s where %s=?",
					"conversation_list_date", "conversation_list_date",
					"conversation_list", "conversation_list_belong");
			values = new String[] { belong };
		} else {
			sql = String.format("select max(%s) as %s from %s where %s=? and %s=?",
					"conversation_list_date", "conversation_list_date",
					"conversation_list", "conversation_list_belong",
					"conversation_list_cid");
			values = new String[] { belong, cid };
		}
		Cursor cur = database.getDatabase().rawQuery(sql, values);
		if (cur != null && cur.moveToFirst()) {
			date = cur.getString(cur.getColumnIndex("conversation_list_date"));
			if (cur != null) {
				cur.close();
			}
		}
		return date;
	}

	/**
	 * Marks read every chat whose sender or receiver is uid, and zeroes the unread count of
	 * conversation cid. uid and cid are matched in separate statements, so the caller supplies
	 * both.
	 */
	public void markConversationRead(String belong, String uid, String cid) {
		Object[] values1 = new Object[] { belong, uid, uid };
		database.getDatabase().execSQL(
				"update chat set chat_isread=1 where chat_belong=? and (chat_from_uid=? or chat_to_uid=?)",
				values1);
		Object[] values2 = new Object[] { belong, cid };
		database.getDatabase().execSQL(
				"update conversation_list set conversation_list_unread=0 where conversation_list_belong=? and conversation_list_cid=?",
				values2);
	}

	/**
	 * Marks every chat of belong read and zeroes every unread count in its conversation list.
	 */
	public void markAllRead(String belong) {
		database.getDatabase().execSQL(
				"update chat set chat_isread=1 where chat_belong=?",
				new Object[] { belong });
		database.getDatabase().execSQL(
				"update conversation_list set conversation_list_unread=0 where conversation_list_belong=?",
				new Object[] { belong });
	}

	/*************** 联系人会话 **************/
	private boolean hasUser(User user) {
		// User rows are keyed by uid together with type, so one uid can have a row per type. A
		// null user or an empty uid counts as absent.
		boolean exist = false;
		if (user != null && !TextUtils.isEmpty(user.getUid())) {
			String sql = String.format("select count(*) from %s where %s=? and %s=?",
					"user", "uid",
					"type");
			String[] values = new String[] { user.getUid(), user.getType() };
			Cursor cur = database.getDatabase().rawQuery(sql, values);
			if (cur != null) {
				exist = cur.moveToFirst() && cur.getInt(0) > 0;
				cur.close();
			}
		}
		return exist;
	}

	/**
	 * Only name and avatar are rewritten, on the row matching uid and type.
	 */
	public void updateUser(User user) {
		if (user != null) {
			StringBuffer sbf = new StringBuffer();
			sbf.append(" update ").append("user");
			sbf.append(" set ").append("name").append("=?, ");
			sbf.append("avatar").append("=? ");
			sbf.append(" where ");
			sbf.append("uid").append("=?");
			sbf.append(" and ").append("type").append("=?");
			String querySql = sbf.toString();
			Object[] querySqlArgs = new Object[] { user.getName(), user.getAvatar(), user.getUid(),
					user.getType() };
			database.getDatabase().execSQL(querySql, querySqlArgs);
		}
	}

	public void insertUser(User user) {
		if (user != null) {
			ContentValues values = new ContentValues();
			values.put("avatar", user.getAvatar());
			values.put("name", user.getName());
			values.put("uid", user.getUid());
			values.put("type", user.getType());
			database.getDatabase().insertOrThrow("user", null, values);
		}
	}

	/**
	 * Saves from last to first, each element through saveUser.
	 */
	public void saveUsers(List<User> users) {
		if (users != null) {
			for (int i = users.size() - 1; i > -1; i--) {
				saveUser(users.get(i));
			}
		}
	}

	/**
	 * Updates when a row with the same uid and type exists, otherwise inserts. A null user is
	 * reported absent by hasUser, and insertUser then does nothing.
	 */
	public void saveUser(User user) {
		if (hasUser(user)) {
			updateUser(user);
		} else {
			insertUser(user);
		}
	}

}
