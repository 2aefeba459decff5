/*
 * Singleton handler for conversation responses that reads the JSON envelope (code, seq_id, data)
 * and reports each outcome as a ResponseEvent on EventBus. handleConversationList saves the parsed
 * list, attaches each conversation's latest chat from MessageStore, keeps the result for
 * getConversationData and stores the newest date before posting 514. handleUserInfo saves users on
 * a new thread, and handleReferInfo only parses. A parse failure posts a failed event with seqId
 * -1.
 */
package com.pelrirex.linechat.d;

import android.content.Context;

import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.TagLogger;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.ConversationData;
import com.pelrirex.linechat.model.ReferInfoData;
import com.pelrirex.linechat.model.UserInfoData;

import java.util.List;

import org.json.JSONObject;

public class ConversationHandler extends ResponseHandler {
	private static volatile ConversationHandler instance;
	/**
	 * Replaced as a whole by each successful handleConversationList; getConversationData returns
	 * this same object.
	 */
	private ConversationData conversations = new ConversationData();

	private ConversationHandler(Context context) {
		super(context);
	}

	public static ConversationHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (ConversationHandler.class) {
				if (instance == null) {
					instance = new ConversationHandler(context);
				}
			}
		}
		return instance;
	}

	public void onBuddyUpdate(String data) {

	}

	public void onBuddyDelete(String data) {

	}

	public void onBuddyBlock(String data) {

	}

	public void onGroupUpdate(String data) {

	}

	public void onGroupCreate(String data) {

	}

	public void onStatusUpdate(String data) {

	}

	public void onProfileUpdate(String data) {

	}

	public ConversationData getConversationData() {
		return conversations;
	}

	/**
	 * 获取联系人列表
	 */
	public void handleConversationList(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			// seq_id defaults to -1 when absent, the same value the failure events carry.
			long seqId = jo.optLong("seq_id", -1);

			// 保存数据至DB
			String dataJson = jo.optString("data", null);
			// Any exception from here on, such as a null result from fromJson, lands in the catch
			// and posts a failed 514 with conversations left unchanged.
			ConversationData conversationData = (ConversationData) CommonUtils.fromJson(dataJson, ConversationData.class);
			messageStore.saveConversations(conversationData.getConversations(), ThConfigPrefs.getShareUid(context));

			TagLogger logger = new TagLogger(context.getClass());
			logger.logError("BuddyListManager","160726--------temp.size(): " + conversationData.getConversations().size());
		 	List<Chat> lists = messageStore.queryLatestChats(ThConfigPrefs.getShareUid(context), conversationData.getConversations());
			logger.logError("BuddyListManager","160726--------lists.size(): " + (lists != null ? String.valueOf(lists.size()) : "null"));
			// Chats are paired with conversations by index, so lists must have at least as many
			// entries as conversations, in the same order. A shorter list throws
			// IndexOutOfBoundsException, which posts a failed 514 after the save above has run. A
			// null or empty list leaves the parsed dates as they are.
			if(lists != null && lists.size() > 0){
				for (int i = 0; i < conversationData.getConversations().size(); i++) {
					conversationData.getConversations().get(i).setDate(lists.get(i).getDate());
					conversationData.getConversations().get(i).setLatest(lists.get(i));
				}
			}
			logger.logError("BuddyListManager","160726--------temp.size(): " + conversationData.getConversations().size());
			// Assigned only after the pairing succeeds, so a failure keeps the previous data.
			conversations = conversationData;

			if (conversations.getConversations() != null && conversations.getConversations().size() > 0) {
                // Entry 0 is read as the newest and the last entry as the oldest, so the list is
                // expected newest first; dates 300, 200, 100 give maxTime 300 and minTime 100, and
                // 300 is saved.
                final String maxTime = conversations.getConversations().get(0).getDate();
                final String minTime = conversations.getConversations().get(conversations.getConversations().size() - 1).getDate();
                logger.logError("BuddyListManager","maxTime: " + maxTime + ", minTime: " + minTime + ", maxTime: " + CommonUtils.formatTimestamp("yyyyMMdd HH:mm:ss", maxTime, false) + ", minTime: " + CommonUtils.formatTimestamp("yyyyMMdd HH:mm:ss", minTime, false));

				String keyLastDateConversation = conversations.getConversations().get(0).getDate();

				// Saved only for a non-empty list, so an empty response keeps the previously saved
				// date.
				ThConfigPrefs.saveConversationDateNewLocal(context, keyLastDateConversation);
			}
			postEvent(new ResponseEvent(514, seqId, true));
		} catch (Exception e) {
			postEvent(new ResponseEvent(514, -1, false));
		}
	}

	/**
	 * 获取用户信息
	 */
	public void handleUserInfo(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			final long seqId = jo.optLong("seq_id", -1);

			String dataJson = jo.optString("data", null);
			final UserInfoData userInfo = (UserInfoData) CommonUtils.fromJson(dataJson, UserInfoData.class);
			// Saving runs on a new thread, and 517 is posted from that thread after the save, not
			// on the caller's thread. If the save throws, a failed 517 is posted.
			new Thread(){
				@Override
				public void run() {
					try {
						// 保存数据
						messageStore.saveUsers(userInfo.getUserList());
						// 回调界面去刷新数据
						postEvent(new ResponseEvent(517, seqId, userInfo, true));
					} catch (Exception e) {
						postEvent(new ResponseEvent(517, seqId, false));
					}
				}
			}.start();
		} catch (Exception e) {
			// Only parse errors on the calling thread reach this catch, where seqId is not yet
			// known, so -1 is sent; the worker's failure event keeps the parsed seqId.
			postEvent(new ResponseEvent(517, -1, false));
		}
	}

	/**
	 * 获取用户简信息
	 */
	public void handleReferInfo(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			long seqId = jo.optLong("seq_id", -1);

			String dataJson = jo.optString("data", null);
			ReferInfoData info = (ReferInfoData) CommonUtils.fromJson(dataJson, ReferInfoData.class);
			// A parse failure posts a failed 545, like 514 and 517.
			postEvent(new ResponseEvent(545, seqId, info, true));
		} catch (Exception e) {
			postEvent(new ResponseEvent(545, -1, false));
		}
	}
}
