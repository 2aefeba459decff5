/*
 * Handles chat message packets: new messages, receipts, read and unread states, and history. Each
 * handler parses a JSON envelope and deserializes its data with Gson. It writes through
 * GreenDaoManager on the calling thread, then posts a ServerResponse tagged with the packet's
 * service id. Locally, a chat's cid is the login uid followed by the server cid, and several
 * handlers build that key before writing. A new incoming message is also rebroadcast as a push
 * intent inside the app.
 */
package com.pelrirex.linechat.packet;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.greendao.db.HistoryChatInfos;
import com.pelrirex.linechat.ui.model.ServerResponse;
import com.pelrirex.linechat.ui.model.UnReadConversations;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 处理消息
 */
public class MessageManager extends IManager {

    private static volatile MessageManager inst;

    /**
     * Same lazy double-checked singleton as the other managers; the context matters only on the
     * first call.
     */
    public static MessageManager instance(Context context) {
        if (inst == null) {
            synchronized (MessageManager.class) {
                if (inst == null) {
                    inst = new MessageManager(context);
                }
            }
        }
        return inst;
    }


    private MessageManager(Context context) {
        super(context);
    }

    public void updateChatInfoReadStatus(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject data = jsonObject.getJSONObject("data");
            JSONArray conversations = data.getJSONArray("conversations");

            // An empty conversations array returns without any event.
            int length = conversations.length();
            if (length <= 0) {
                return;
            }

            for (int i = 0; i < length; i++) {
                JSONObject json = (JSONObject) conversations.get(i);
                String cid = json.getString("cid");
                String uid = LocalPrefeDao.getLoginUid(mCtx);
                // Chat rows use the key uid + cid, e.g. uid "42" and cid "7" give "427", while the
                // unread count is updated with the bare cid.
                GreenDaoManager.getInstance(mCtx).updateChatInfoReadStatus(uid + cid, "1", uid);
                GreenDaoManager.getInstance(mCtx).updateConversationUnreadCount(cid, uid);
                // Posted inside the loop, so one 772 event goes out per conversation, each with no
                // seq_id.
                triggerEvent(new ServerResponse(772, -1L, true));
            }

        } catch (Exception e) {
            mLogger.e("[MessageManager] updateChatInfo " + e);
        }
    }


    public void sendTheReceipt(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            String data = jsonObject.optString("data", null);
            final Gson gson = new Gson();
            // The receipt's message is saved with is_read and st_local both set to "1".
            final ChatInfo chatInfo = gson.fromJson(data, ChatInfo.class);
            chatInfo.setIs_read("1");
            chatInfo.setSt_local("1");
            String cid = chatInfo.getCid();
            // Prefixing the login uid turns the server cid into the local chat key used by the
            // other handlers.
            chatInfo.setCid(LocalPrefeDao.getLoginUid(mCtx) + cid);
            chatInfo.setUid(LocalPrefeDao.getLoginUid(mCtx));
            GreenDaoManager.getInstance(mCtx).updateChatInfoByUid(chatInfo);
            // getInt throws when seq_id is missing, so such a receipt is saved but posts no event.
            triggerEvent(new ServerResponse(770, jsonObject.getInt("seq_id"), chatInfo, true));
        } catch (Exception e) {
            mLogger.e("sendTheReceipt: " + e);
        }
    }


    public void dispatcherChatInfo(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            long seq_id = jsonObject.optLong("seq_id", -1L);
            String data = jsonObject.optString("data", null);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            final Gson gson = new Gson();
            final ChatInfo chatInfo = gson.fromJson(data, ChatInfo.class);

            // Both writes finish before the 769 event, so subscribers reading the database see the
            // new message and its conversation.
            GreenDaoManager.getInstance(mCtx).insertChatToDb(chatInfo, LocalPrefeDao.getLoginUid(mCtx));
            GreenDaoManager.getInstance(mCtx).updateConversationToDb(chatInfo, LocalPrefeDao.getLoginUid(mCtx));
            triggerEvent(new ServerResponse(769, seq_id, chatInfo, true));

            // Runs last, so a failure in an earlier step skips the broadcast.
            sendLineChatPushReceiver(chatInfo);
        } catch (Exception e) {
            mLogger.e("[dispatcherChatInfo]" + e);
        }
    }

    private void sendLineChatPushReceiver(ChatInfo chatInfo) {
        //发送push通知
        JSONObject json = new JSONObject();
        // If a put fails, the stack trace is printed and the partly filled JSON is still
        // broadcast.
        try {
            json.put("type", 6);
            json.put("id", chatInfo.getId());
            json.put("cid", chatInfo.getCid());
            json.put("text", chatInfo.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.EXTRA", json.toString());
        // Limiting the intent to this app's package keeps the broadcast within the app.
        intent.setPackage(mCtx.getPackageName());
        mCtx.sendBroadcast(intent);
    }

    /**
     * 获取未读消息，并且对内容存库，并把信息记录
     */
    public void updateChatInfoUnReadStatus(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            long seq_id = jsonObject.optLong("seq_id", -1L);
            String data = jsonObject.optString("data", null);
            final Gson gson = new Gson();
            final UnReadConversations bean = gson.fromJson(data, UnReadConversations.class);
            bean.getUnreadInfoList().size();

            // Only each conversation's latest message is stored; the whole parsed bean travels in
            // the 776 event.
            for (ConversationListInfo info : bean.getUnreadInfoList()) {
                GreenDaoManager.getInstance(mCtx).insertChatToDb(info.getLatest(), LocalPrefeDao.getLoginUid(mCtx));
            }
            triggerEvent(new ServerResponse(776, seq_id, bean, true));
        } catch (Exception e) {
            mLogger.e("[MessageManager] updateChatInfoUnReadStatus" + e);
            // Any failure, including missing data, posts a failed 776 with seq_id -1.
            triggerEvent(new ServerResponse(776, -1L, false));
        }
    }

    /**
     * 获取历史聊天信息
     */
    public void dispatcherHistoryChatInfos(String content) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            long seq_id = jsonObject.optLong("seq_id", -1L);
            String data = jsonObject.optString("data", null);
            if (TextUtils.isEmpty(data)) {
                return;
            }
            final Gson gson = new Gson();
            final HistoryChatInfos bean = gson.fromJson(data, HistoryChatInfos.class);

            // Empty data or an empty message list returns with no event, so no 778 is posted.
            if (bean.getMsgs() == null || bean.getMsgs().isEmpty()) return;
            GreenDaoManager.getInstance(mCtx).insertOrUpdateChatInfo(bean.getMsgs(), LocalPrefeDao.getLoginUid(mCtx));
            triggerEvent(new ServerResponse(778, seq_id, bean, true));
        } catch (Exception e) {
            mLogger.e("[dispatcherHistory]" + e);
            triggerEvent(new ServerResponse(778, -1L, false));
        }
    }
}
