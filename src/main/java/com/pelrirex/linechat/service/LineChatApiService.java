/*
 * A thin request builder for the chat socket. Each method fills a fresh parameter map with fixed
 * routing fields and its own arguments, then hands it to `LineChatService.LocalBinder.request`
 * with the binder's next sequence number. The binder's socket client wraps the map in a
 * `cmd_id`/`seq_id`/`data` packet and sends it. Callers must already hold a `LocalBinder` from a
 * bound `LineChatService`. Nothing here waits for or reads a reply; replies arrive separately
 * through `ResponseManager`.
 */
package com.pelrirex.linechat.service;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.util.Logger;

import java.util.HashMap;

public class LineChatApiService {


    /**
     * A lazily created shared instance. It keeps whatever context the first `getInstance` call
     * passed, and contexts passed by later calls are ignored.
     */
    private static volatile LineChatApiService instance;
    private Logger logger = new Logger(LineChatService.class);

    private Context context;


    /**
     * The constructor is public, so callers can also build separate instances that do not share
     * the singleton.
     */
    public LineChatApiService(Context context) {
        this.context = context;
    }

    public static LineChatApiService getInstance(Context context) {
        if (instance == null) {
            synchronized (LineChatApiService.class) {
                if (instance == null) {
                    instance = new LineChatApiService(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取会话列表
     */
    public void cidBuddyListRecentContactSessionRequest(LineChatService.LocalBinder localBinder, int count, boolean firstPage) {
        int cmdId = 513;
        HashMap<String, Object> params = new HashMap<>();

        // Only the first page is anchored at the locally stored conversation date. If none is
        // stored, or `firstPage` is false, `start_date` is left out and only `count` and the
        // routing fields go out.
        if (firstPage) {
            String conversationDateNewLocal = LocalPrefeDao.getConversationDateNewLocal(context);
            if (!TextUtils.isEmpty(conversationDateNewLocal)) {
                params.put("start_date", conversationDateNewLocal);
            }
        }

        params.put("count", count);
        params.put("from_type", 1);
        params.put("to_type", 2);
        params.put("ctype", 1);
        // If the service has no socket client yet, `getNextSeqId` returns 0 and `request` drops
        // the call, so nothing is sent.
        localBinder.request(cmdId, localBinder.getNextSeqId(), params);
    }

    /**
     * 获取历史消息
     */
    public void cidMsgListReq(LineChatService.LocalBinder localBinder, String cid,
                              String fromMsgID, String lastMsgID, int msgCount) {
        int cmdId = 777;
        HashMap<String, Object> params = new HashMap<>();
        params.put("from_type", 1);
        params.put("to_type", 2);
        params.put("ctype", 1);

        // The string "-1" means "no bound": with `fromMsgID` "-1" and `lastMsgID` "42", only
        // `last_msg_id`=42 is sent.
        if (!"-1".equals(fromMsgID)) {
            params.put("from_msg_id", fromMsgID);
        }

        if (!"-1".equals(lastMsgID)) {
            params.put("last_msg_id", lastMsgID);
        }
        params.put("msg_count", msgCount);
        params.put("cid", cid);
        logger.d("[LineChatApiService]发送获取历史消息");
        localBinder.request(cmdId, localBinder.getNextSeqId(), params);
    }


    /**
     * 会话消息已读
     *
     * @param cid 会话id
     */
    public void cidMsgReadAck(LineChatService.LocalBinder localBinder, String cid) {
        int cmdId = 771;
        HashMap<String, Object> params = new HashMap<>();
        params.put("from_type", 1);
        params.put("to_type", 2);
        params.put("cid", cid);
        // The read mark is sent with `mark_read_all` set to 1. No message id is passed, so the
        // request carries no single message to mark.
        params.put("mark_read_all", 1);
        logger.d("[LineChatApiService]发送设置会话已读");
        localBinder.request(cmdId, localBinder.getNextSeqId(), params);
    }

    /**
     * 获取会话列表
     */
    public void cidBuddyListRecentContactSessionRequest(LineChatService.LocalBinder localBinder, long endDate, int count) {
        int cmdId = 513;
        HashMap<String, Object> params = new HashMap<>();
        // An `endDate` of 0 or below leaves out `end_date`, which gives the same request as the
        // first-page form with no stored date.
        if (endDate > 0) {
            params.put("end_date", endDate);
        }
        params.put("count", count);
        params.put("from_type", 1);
        params.put("to_type", 2);
        params.put("ctype", 1);
        logger.d("[LineChatApiService]发送取会话列表");
        localBinder.request(cmdId, localBinder.getNextSeqId(), params);
    }


    /**
     * 发送消息
     */
    public void cidMsgData(LineChatService.LocalBinder localBinder, HashMap<String, Object> params) {
        int cmdId = 769;
        logger.d("[LineChatApiService]发送聊天消息");
        // The caller's own map is sent. The socket client adds the common device fields straight
        // into it, so the caller sees `client_type`, `uuid` and the rest afterwards.
        localBinder.request(cmdId, localBinder.getNextSeqId(), params);
    }


    public void cidBuddyListUserInfoRequest(LineChatService.LocalBinder lineChatService, String uids) {
        int cmdId = 516;
        logger.d("[LineChatApiService]发送获取用户信息");
        HashMap<String, Object> data = new HashMap<>();
        // `uids` goes out as one string exactly as given; no splitting or checks happen here.
        data.put("uids", uids);
        data.put("user_type", 2);
        lineChatService.request(cmdId, lineChatService.getNextSeqId(), data);
    }
}
