package com.pelrirex.linechat.d;

import android.content.Context;

import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.HistoryMessageData;
import com.pelrirex.linechat.model.UnreadInfoData;

import org.json.JSONObject;

public class MessageHandler extends ResponseHandler {
	private static volatile MessageHandler instance;

	private MessageHandler(Context context) {
		super(context);
	}

	public static MessageHandler getInstance(Context context) {
		if (instance == null) {
			synchronized (MessageHandler.class) {
				if (instance == null) {
					instance = new MessageHandler(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 已读消息回执
	 */
	public void handleReadReceipt(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			// The ids are passed on as one raw string, or null if absent.
			String msgIds = jo.optString("ids", null);

			// 更新数据库
			messageStore.markChatsRead(msgIds, "1", ThConfigPrefs.getShareUid(context));

			// seqId is always -1 here because it is not read from the receipt.
			postEvent(new ResponseEvent(772, -1, true));
		} catch (Exception e) {
		}
	}

	/**
	 * 消息发送回执
	 */
	public void handleSendResult(String localId, long seqId, String data) {
		// On success the server's chat is stored as sent. On any failure a bare chat with only the
		// local id is stored with state "-1" so it shows as failed. Either way 770 is posted with
		// the caller's seqId.
		boolean result = false;
		Chat chat = null;
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			String ja = jo.optString("data", null);
			chat = (Chat) CommonUtils.fromJson(ja, Chat.class);
			// 设置我已读,不计入未读消息
			chat.setIsRead("1");
			chat.setStLocal("1");
			chat.setIdLocal(localId);// 设置本地msgId
			result = true;
			messageStore.updateChatReadState(chat, ThConfigPrefs.getShareUid(context));
		} catch (Exception e) {
			chat = new Chat();// 解析失败，按本地msgId标记为发送失败
			chat.setIsRead("1");
			chat.setStLocal("-1");// -1 发送失败
			chat.setIdLocal(localId);// 设置本地msgId
			messageStore.updateChatReadState(chat, ThConfigPrefs.getShareUid(context));
		}

		postEvent(new ResponseEvent(770, seqId, chat, result));
	}

	/**
	 * 接受消息
	 */
	public void handleReceived(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			long seqId = jo.optLong("seq_id", -1);

			String ja = jo.optString("data", null);
			// A parse or save failure here posts no event and only prints a stack trace.
			Chat chat = (Chat) CommonUtils.fromJson(ja, Chat.class);

			// 存储数据
			messageStore.insertChat(chat, ThConfigPrefs.getShareUid(context));

			postEvent(new ResponseEvent(769, seqId, chat, true));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息简信息
	 */
	public void handleUnreadInfo(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			final long seqId = jo.optLong("seq_id", -1);

			String ja = jo.optString("data", null);
			final UnreadInfoData unreadInfo = (UnreadInfoData) CommonUtils.fromJson(ja, UnreadInfoData.class);
			// Stores each latest chat on a new thread and then posts 776 from it. If the list is
			// null or a save throws, a failed 776 is posted.
			new Thread(){
				@Override
				public void run() {
					try {
						int size = unreadInfo.getUnreadInfoList().size();
						for (int i = 0; i < size; i++) {
							messageStore.insertChat(unreadInfo.getUnreadInfoList().get(i).getLatest(), ThConfigPrefs.getShareUid(context));
						}

						postEvent(new ResponseEvent(776, seqId, unreadInfo, true));
					} catch (Exception e) {
						postEvent(new ResponseEvent(776, seqId, false));
					}
				}
			}.start();
		} catch (Exception e) {
			postEvent(new ResponseEvent(776, -1, false));
		}
	}

	/**
	 * 获取历史消息记录
	 */
	public void handleHistory(String data) {
		try {
			JSONObject jo = new JSONObject(data);
			int code = jo.optInt("code");
			long seqId = jo.optLong("seq_id", -1);

			String dataJson = jo.optString("data", null);
			HistoryMessageData messageData = (HistoryMessageData) CommonUtils.fromJson(dataJson, HistoryMessageData.class);
			if (messageData.getMsgs() != null && messageData.getMsgs().size() > 0) {
				// The whole page is saved under the first message's cid, so one response must hold
				// one conversation. With an empty or null list nothing is saved, but success is
				// still posted.
				messageStore.saveChats(messageData.getMsgs(), messageData.getMsgs().get(0).getCid(), ThConfigPrefs.getShareUid(context));
			}
			postEvent(new ResponseEvent(778, seqId, messageData, true));
		} catch (Exception e) {
			postEvent(new ResponseEvent(778, -1, false));
		}
	}
}
