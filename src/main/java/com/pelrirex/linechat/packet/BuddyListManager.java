/*
 * Turns buddy and conversation packets into database writes and UI events. Each handler parses a
 * JSON envelope holding a seq_id and a data string, then deserializes data with Gson. For
 * conversations and user lists, a new thread does the database work and posts a ServerResponse
 * tagged with the packet's service id when it finishes. The log-only handlers record the packet
 * and do nothing else. One instance is shared, created lazily from the first context passed in.
 */
package com.pelrirex.linechat.packet;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.greendao.db.Conversations;
import com.pelrirex.linechat.greendao.db.UserInfos;
import com.pelrirex.linechat.ui.model.BrowsePageNotif;
import com.pelrirex.linechat.ui.model.ServerResponse;
import com.pelrirex.linechat.util.CommonUtils;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONObject;

/**
 * @description 处理最近联系人
 */
public class BuddyListManager extends IManager {

    /**
     * Volatile so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile BuddyListManager inst;

    /**
     * Double-checked locking: the context is used only by the call that builds the instance, and
     * later calls ignore it.
     */
    public static BuddyListManager instance(Context context) {
        if (inst == null) {
            synchronized (BuddyListManager.class) {
                if (inst == null) {
                    inst = new BuddyListManager(context);
                }
            }
        }
        return inst;
    }


    private BuddyListManager(Context context) {
        super(context);
    }

    public void onResRemoveSession(String content) {
        mLogger.d("[BuddyListManager] onResRemoveSession( " + content + " )");
    }

    public void onUserStatusNotify(String content) {
        mLogger.d("[BuddyListManager] onUserStatusNotify( " + content + " )");
    }

    public void onResDepartment(String content) {
        mLogger.d("[BuddyListManager] onResDepartment( " + content + " )");
    }

    public void onPcLoginStatusNotify(String content) {
        mLogger.d("[BuddyListManager] onPcLoginStatusNotify( " + content + " )");
    }

    public void onResGetAllUserInfo(String content) {
        mLogger.d("[BuddyListManager]onResGetAllUserInfo( " + content + " )");
    }

    public void onResChangeSignInfo(String content) {
        mLogger.d("[BuddyListManager] onResChangeSignInfo( " + content + " )");
    }

    public void onSignInfoNotify(String content) {
        mLogger.d("[BuddyListManager] onSignInfoNotify( " + content + " )");
    }

    /**
     * Empty content or empty data returns with no event, so no 514 response is posted for it.
     */
    public void insertOrUpdateConversation(String content) {
        try {
            if (TextUtils.isEmpty(content)) {
                return;
            }

            JSONObject jsonObject = new JSONObject(content);
            long seq_id = jsonObject.optLong("seq_id", -1L);
            String data = jsonObject.optString("data", null);

            if (TextUtils.isEmpty(data)) {
                return;
            }

            final Gson gson = new Gson();
            final Conversations conversations = gson.fromJson(data, Conversations.class);
            if (conversations.getConversations() == null) {
                return;
            }

            final List<ConversationListInfo> list = conversations.getConversations();
            // The database work runs off the calling thread, so this method returns before
            // anything is stored, and the catch below covers only the parsing done here.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Messages carried in the conversations are stored first, so the lookup of
                    // each conversation's latest message below can find them.
                    GreenDaoManager.getInstance(mCtx).insertOrUpdateChatInfoByConversations(
                            conversations.getConversations(),
                            LocalPrefeDao.getLoginUid(mCtx));

                    List<ChatInfo> chatInfos = GreenDaoManager.getInstance(mCtx).getLatestChatListByCids(
                            LocalPrefeDao.getLoginUid(mCtx),
                            conversations.getConversations());

                    //用每个会话的最新消息更新会话的时间和latest
                    if (chatInfos != null && !chatInfos.isEmpty()) {
                        // Pairs entries by index, so chatInfos must hold one message per
                        // conversation in the same order as list; e.g. list[0] takes the date and
                        // latest of chatInfos[0].
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setDate(chatInfos.get(i).getDate());
                            list.get(i).setLatest(chatInfos.get(i));
                        }

                    }

                    if (list != null && !list.isEmpty()) {
                        // The first entry is taken as the newest and the last as the oldest, so
                        // list is expected newest first.
                        String maxTime = list.get(0).getDate();
                        String minTime = list.get(list.size() - 1).getDate();

                        mLogger.d("[IBuddyListManager]",
                                "maxTime: " + maxTime + ";" + CommonUtils.formatTimestamp("yyyyMMdd HH:mm:ss", maxTime, false)
                                        + ". minTime: " + minTime + ";" + CommonUtils.formatTimestamp("yyyyMMdd HH:mm:ss", minTime, false));

                        LocalPrefeDao.setConversationDateNewLocal(mCtx, maxTime);
                        GreenDaoManager.getInstance(mCtx).insertOrUpdateConversations(conversations.getConversations(),
                                LocalPrefeDao.getLoginUid(mCtx));
                        // The success event is posted only when the list is non-empty.
                        triggerEvent(new ServerResponse(514, seq_id, true));
                    }
                }
            }.start();
        } catch (Exception e) {
            mLogger.e("[insertOrUpdateConversation]" + e);
            // A parse failure posts a failed 514 with seq_id -1, since the real seq_id may not
            // have been read.
            triggerEvent(new ServerResponse(514, -1L, false));
        }
    }

    /**
     * 保存人员列表
     */

    public void insertOrUpdateUserInfos(String content) {
        // Null or malformed content throws here and ends in the failed 517 event below.
        try {
            JSONObject jsonObject = new JSONObject(content);
            long seq_id = jsonObject.optInt("seq_id", -1);
            String date = jsonObject.optString("data", null);

            final Gson gson = new Gson();
            final UserInfos bean = gson.fromJson(date, UserInfos.class);
            // Gson returns null for a null data string, so a missing data field ends here with a
            // failed 517.
            if (bean == null) {
                triggerEvent(new ServerResponse(517, -1L, false));
                return;
            }

            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The user list is stored before the event is posted, so subscribers that read
                    // the database see it.
                    GreenDaoManager.getInstance(mCtx).insertOrUpdateUserInfos(bean.getUserList());
                    triggerEvent(new ServerResponse(517, seq_id, bean, true));
                }
            }.start();
        } catch (Exception e) {
            mLogger.e("[BuddyListManager] insertOrUpdateUserInfos(" + e + ")");
            triggerEvent(new ServerResponse(517, -1L, false));
        }
    }

    /**
     * 推送页面信息
     */
    public void onReferNotify(String content) {
        // No database write and no thread: the parsed page notification goes straight out as a 545
        // event.
        try {
            JSONObject jsonObject = new JSONObject(content);
            long seq_id = jsonObject.optLong("seq_id", -1L);
            String date = jsonObject.optString("data", null);
            final Gson gson = new Gson();
            final BrowsePageNotif bean = gson.fromJson(date, BrowsePageNotif.class);
            triggerEvent(new ServerResponse(545, seq_id, bean, true));
        } catch (Exception e) {
            // Failures are only logged; unlike the other handlers, no failed event is posted.
            mLogger.e("[BuddyListManager] onReferNotify(" + e + ")");
        }
    }
}
