/*
 * Builds one outgoing chat message in two forms at once: a ChatInfo row for the local database and
 * a params map for the request. invoke fills both from the conversation, the logged-in user and,
 * for ctype 1, the receiver. getParams and getChatInfo only return what invoke has written, so
 * call invoke first.
 */
package com.pelrirex.linechat.ui.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.util.CommonUtils;

import java.util.HashMap;
import java.util.UUID;

public class LineChatMessage extends LineChatBaseInfo {

    private String id;
    private HashMap<String, Object> params;
    private Context context;
    private ChatInfo chatInfo;

    public LineChatMessage(Context context, String id) {
        this.context = context;
        this.id = id;
        params = new HashMap<>();
        chatInfo = new ChatInfo();
    }

    /**
     * Also changes the caller's info: total_count is parsed and incremented, so "3" becomes "4".
     */
    public void invoke(ConversationListInfo info, UserInfo toUserInfo) {
        //未读数量
        info.setTotal_count(String.valueOf(CommonUtils.parseIntSafe(info.getTotal_count()) + 1));
        // 会话 id
        chatInfo.setCid(info.getCid());
        params.put("cid", info.getCid());
        UserInfo userInfo = LocalPrefeDao.getLoginUserInfo(context);
        //发送者 id
        String fid = userInfo.getUid();
        chatInfo.setFid(fid);
        params.put("fid", fid);
        //发送者终端
        String ft = userInfo.getType();
        chatInfo.setFt(ft);
        params.put("ft", ft);
        // Receiver fields are set only when ctype parses to 1. Otherwise toUserInfo is never read,
        // and tid and tt stay unset.
        if (1 == CommonUtils.parseIntSafe(info.getCtype())) {
            String toUid = toUserInfo.getUid();
            String toType = toUserInfo.getType();
            //接收者 id
            chatInfo.setTid(toUid);
            params.put("tid", toUid);
            //接收者终端
            chatInfo.setTt(toType);
            params.put("tt", toType);
        }
        chatInfo.setUid(fid);
        //发送时间时间戳
        long timestamp = System.currentTimeMillis() / 1000;
        // The timestamp is in seconds since the epoch; ChatInfo stores it as text and params
        // stores it as a long.
        String date = String.valueOf(timestamp);
        chatInfo.setDate(date);
        params.put("date", timestamp);
        // 本地数据库 id
        if (TextUtils.isEmpty(id)) {
            // With no id, a fresh 32-character UUID without dashes goes to both forms. With an id,
            // that id is kept locally but sent as an empty id_local.
            String uuid = UUID.randomUUID().toString().replace("-", "");
            chatInfo.setId_local(uuid);
            params.put("id_local", chatInfo.getId_local());
        } else {
            chatInfo.setId_local(id);
            params.put("id_local", "");
        }
        chatInfo.setIs_read("1");
        //发送信息的状态
        chatInfo.setSt_local("0");
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    public ChatInfo getChatInfo() {
        return chatInfo;
    }
}
