/*
 * Builds request parameter maps for conversation lists, read marking and message history, and
 * passes each to the bound IM service's sendMessage with a fresh sequence id from nextSeqId. Every
 * request carries from_type 1 and to_type 2. List and history requests also add ctype 1. Session
 * lists use command 513, read marking uses 771 and message history uses 777. One lazily created
 * shared instance serves all callers.
 */
package com.pelrirex.linechat.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.d.ResponseHandler;
import com.pelrirex.linechat.service.ImService;
import com.pelrirex.linechat.util.CommonUtils;

import java.util.HashMap;

public class BuddyListApi extends ResponseHandler{

    /**
     * Volatile so that double-checked locking in getInstance never exposes a partly constructed
     * instance to another thread.
     */
    private static volatile BuddyListApi instance = null;

    private BuddyListApi(Context context) {
        super(context);
    }

    /**
     * Only the first call's Context is used to build the instance, and later calls ignore their
     * argument.
     */
    public static BuddyListApi getInstance(Context context){
        if (instance == null){
            synchronized (BuddyListApi.class) {
                if (instance == null) {
                    instance = new BuddyListApi(context);
                }
            }
        }
        return instance;
    }


    public void getHistorySessions(ImService.LocalBinder imBinder, long end_date, int count, boolean enabledTimeOut){
        HashMap<String, Object> params = new HashMap<>();

        // A zero or negative end_date leaves the field out, so only count, from_type, to_type and
        // ctype are sent.
        if (end_date > 0) {
            Log.e("BuddyListApi", "getSessionList() 历史 endTime: " + end_date + ", " + CommonUtils.formatTime("yyyyMMdd HH:mm:ss", end_date, false));
            params.put("end_date", end_date);
        }
        params.put("count", count);
        params.put("from_type", 1);
        params.put("to_type", 2);

        params.put("ctype", 1);

        imBinder.sendMessage(513, imBinder.nextSeqId(), params, enabledTimeOut);
    }


    /**
     * 获取会话列表
     */
    public void refreshSessionList(ImService.LocalBinder imBinder, int sessionCount, boolean enabledTimeOut, boolean isAutoRefresh){
        HashMap<String, Object> params = new HashMap<>();

        // start_date is added only for an auto-refresh with a non-empty stored date, and it is
        // sent as a string. Otherwise the map matches a history request without end_date.
        if (isAutoRefresh) {
            String startTime = ThConfigPrefs.getConversationDateNewLocal(context);

            if (!TextUtils.isEmpty(startTime)) {

                Log.e("BuddyListApi", "getSessionList() 刷新 startTime: " + startTime + ", " + CommonUtils.formatTimestamp("yyyyMMdd HH:mm:ss", startTime, false));
                params.put("start_date", startTime);
            }
        }
        params.put("count", sessionCount);
        params.put("from_type", 1);
        params.put("to_type", 2);

        params.put("ctype", 1);

        imBinder.sendMessage(513, imBinder.nextSeqId(), params, enabledTimeOut);

    }

    /**
     * 标记会话消息已读
     */
    public void markConversationRead(ImService.LocalBinder imBinder, String cid, boolean enabledTimeOut){
        HashMap<String, Object> params = new HashMap<>();

        params.put("from_type", 1);
        params.put("to_type", 2);
        params.put("cid", cid);

        // Targets a single conversation by cid, unlike markAllRead, which sends the same command
        // with mark_read_all instead.
        imBinder.sendMessage(771, imBinder.nextSeqId(), params, enabledTimeOut);
    }

    /**
     * 标记所有消息已读
     */
    public void markAllRead(ImService.LocalBinder imBinder, boolean enabledTimeOut){
        HashMap<String, Object> params = new HashMap<>();

        params.put("from_type", 1);
        params.put("to_type", 2);
        params.put("mark_read_all", 1);

        imBinder.sendMessage(771, imBinder.nextSeqId(), params, enabledTimeOut);
    }

    /**
     * 获取用户的聊天记录
     * @param str_cid
     * @param from_msg_id
     * @param last_msg_id
     * @param msg_count
     */
    public void getMessageList(ImService.LocalBinder imBinder, String str_cid, String from_msg_id, String last_msg_id, int msg_count, boolean enabledTimeOut){
        HashMap<String, Object> params = new HashMap<>();

        params.put("from_type", 1);
        params.put("to_type", 2);

        // The string "-1" means omit the field. A null id is not equal to "-1", so it is stored
        // with a null value.
        if (!"-1".equals(from_msg_id)){
            params.put("from_msg_id", from_msg_id);
        }

        if (!"-1".equals(last_msg_id)){
            params.put("last_msg_id", last_msg_id);
        }

        params.put("msg_count", msg_count);

        params.put("ctype", 1);
        params.put("cid", str_cid);

        // Both message ids are optional, but cid and msg_count are always sent.
        imBinder.sendMessage(777, imBinder.nextSeqId(), params, enabledTimeOut);
    }

}
