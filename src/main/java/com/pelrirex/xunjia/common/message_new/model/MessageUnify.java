package com.pelrirex.xunjia.common.message_new.model;

import android.text.TextUtils;

import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.gd.db.MessagePeer;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.Conversation;
import com.pelrirex.linechat.model.Media;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.frame.utils.json.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUnify extends JsonModel implements Comparable<MessageUnify> {

    public String type;
    public String subType;
    public String title;
    public String lastMsg;
    public String fromId;
    public int unRead;
    public int iconResId;
    public long time;
    public String relation;
    public String authFlag;
    public String imageUrl;
    public Conversation extraData;
    public String pinned;
    public String pinned_expired_at;

    /**
     * getType() supplies the kind code that chooses the preview text. A null code throws from
     * the switch, and an unknown code leaves lastMsg unchanged.
     */
    public void setConverPeer(MessagePeer peer) {
        //同行
        type = MessageMergeInfo.Type.MsgPeerChating;
        subType = peer.getType();
        switch (peer.getType()) {
            case "0":
                lastMsg = peer.getContent();
                break;
            case "1":
                lastMsg = "[图片]";
                break;
            case "2":
                lastMsg = "[语音]";
                break;
            case "10":
                lastMsg = "[图文]";
                break;
            case "11":
                lastMsg = parseExtraName(peer.getExtraJson());
                lastMsg = lastMsg + peer.getContent();
                break;
        }
        // Throws NumberFormatException if the unread or time value is null or not numeric.
        unRead = Integer.parseInt(peer.getUnread());
        time = Long.parseLong(peer.getTime());
        // Strips the current user's uid prefix from the key. For uid "12" and key "12345", this
        // gives "345". It needs currentUser to be set and the key to be at least as long as the
        // uid.
        title = peer.getUidFromTo().substring(AppConfig.currentUser.uid.length());
        fromId = peer.getUidFromTo().substring(AppConfig.currentUser.uid.length());
        imageUrl = CommUtil.formatDuration(fromId, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
    }

    /**
     * 设置特殊会话数据
     * @param msg 特殊会话数据
     */
    public void setConverSpecial(MessageBusiness msg) {
        type = msg.getType();
        subType = "999";
        lastMsg = msg.getContent();
        unRead = Integer.parseInt(msg.getUnread());
        time = Long.parseLong(msg.getTime());
        switch (msg.getType()) {
            case "0":
                title = "系统通知";
                iconResId = R.drawable.ic_msg_sys_info;
                break;
            case "1":
                title = "游客订单";
                iconResId = R.drawable.ic_msg_visitor_order;
                break;
            case "2":
                title = "采购订单";
                iconResId = R.drawable.ic_msg_peer_order;
                break;
            case "3":
                title = "平台公告";
                iconResId = R.drawable.ic_msg_sys_note;
                break;
            case "4":
                title = "热门活动";
                iconResId = R.drawable.ic_msg_sys_activity;
                break;
            case "5":
                title = "同业推广";
                iconResId = R.drawable.ic_msg_peer_tuiguang;
                break;
            case "6":
                title = "同行洽谈";
                iconResId = R.drawable.ic_msg_peer_chat;
                break;
            case "8":
                title = "客户动态";
                iconResId = R.drawable.ic_msg_visitor_dongtai;
                break;
        }
    }

    /**
     * 设置特殊会话数据（默认同行洽谈）
     * @param msgPeer 特殊会话数据
     */
    public void setConverSpecial(MessagePeer msgPeer) {
        type = MessageMergeInfo.Type.MsgPeerChating;
        subType = "999";
        // With an empty kind code, only lastMsg is set. Unread, time, title and icon keep their
        // previous values.
        if (TextUtils.isEmpty(msgPeer.getType())) {
            lastMsg = msgPeer.getContent();
        } else {
            switch (msgPeer.getType()) {
                case "0":
                    lastMsg = msgPeer.getContent();
                    break;
                case "1":
                    lastMsg = "[图片]";
                    break;
                case "2":
                    lastMsg = "[语音]";
                    break;
                case "10":
                    lastMsg = "[图文]";
                    break;
                case "11":
                    lastMsg = parseExtraName(msgPeer.getExtraJson());
                    lastMsg = lastMsg + msgPeer.getContent();
                    break;
            }
            // The null checks skip parsing, but a non-numeric value still throws.
            if (msgPeer.getUnread() != null)
                unRead = Integer.parseInt(msgPeer.getUnread());
            if (msgPeer.getTime() != null)
                time = Long.parseLong(msgPeer.getTime());
            title = "同行洽谈";
            iconResId = R.drawable.ic_msg_peer_chat;
        }
    }

    public void setConverConversation(Conversation conver) {
        extraData = conver;
        imageUrl = conver.getImg();
        title = conver.getName();
        lastMsg = getText(conver);
        // An empty count leaves unRead at its previous value, which is 0 on a new object.
        if (!TextUtils.isEmpty(conver.getUnreadCount()))
            unRead = Integer.parseInt(conver.getUnreadCount());
        //游客消息
        type = MessageMergeInfo.Type.MsgTouristConsult;
        subType = "";
        // Throws if the date is null or not numeric.
        time = Long.parseLong(conver.getDate());
    }

    /**
     * time stays 0, so under compareTo this entry sorts after any entry with a positive time.
     */
    public static MessageUnify getVisitorTrendsSet(){
        MessageUnify mu = new MessageUnify();
        mu.type = MessageMergeInfo.Type.MsgTouristTrends;
        mu.subType = "999";
        mu.title = "客户动态";
        mu.iconResId = R.drawable.ic_msg_visitor_dongtai;
        mu.lastMsg = "发现潜在成交客户";
        return mu;
    }

    /**
     * Any exception, such as a missing latest chat or an empty media list, returns whatever msg
     * held, usually "". An unlisted media type also gives "".
     */
    private String getText(Conversation model) {

        String msg = "";
        try {
            Chat msgData = model.getLatest();
            if (!TextUtils.isEmpty(msgData.getText())) {//文本消息
                msg = msgData.getText();
            } else {
                String title = "";
                Media media = msgData.getMedia().get(0);
                switch (CommonUtils.parseIntSafe(media.getT())) {
                    case 1: //图片
                        msg = "[图片]";
                        break;
                    case 2: //语音
                        msg = "[语音]";
                        break;
                    case 3: //视频
                        msg = "[视频]";
                        break;
                    case 4: //表情
                        msg = "[表情]";
                        break;
                    case 5: //位置
                        title = TextUtils.isEmpty(media.getTitle()) ? "" : media.getTitle();
                        // msg is still "" at this point, so the result is "[位置]" followed by the
                        // title.
                        msg = msg + String.format("%s%s", "[位置]", title);
                        break;
                    case 6: //名片
                        msg = "[名片]";
                        break;
                    case 10://CRM
                        title = TextUtils.isEmpty(media.getTitle()) ? "" : media.getTitle();
                        msg = String.format("%s%s", "[CRM]", title);
                        break;
                    case 11: //产品概览
                        title = TextUtils.isEmpty(media.getTitle()) ? "" : media.getTitle();
                        msg = String.format("%s%s", "[产品概览]", title);
                        break;
                    case 20://红包
                        msg = "[红包]";
                        break;
                    case 30:
                        msg = media.getCt();
                        break;
                }

            }
        } catch (Exception e) {
        }

        return msg;
    }


    /**
     * Orders newest first. A time of 200 sorts before 100, and equal times compare as 0.
     */
    @Override
    public int compareTo(MessageUnify another) {
        if (time > another.time) {
            return -1;
        } else if (time < another.time) {
            return 1;
        } else if (time == another.time) {
            return 0;
        }
        return 0;
    }

    /**
     * Returns "[图文]" when extra is empty, is not JSON, lacks msg_type_cn (getString throws), or
     * has an empty value. {"msg_type_cn":"X"} gives "[X]".
     */
    public String parseExtraName(String extra) {
        String extraName = "[图文]"; //默认图文格式
        if (ValueChecker.isEmpty(extra)) {
            return extraName;
        }
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String msgTypeCn = jsonObject.getString("msg_type_cn");
            if (!ValueChecker.isEmpty(msgTypeCn)) {
                extraName = "[" + msgTypeCn + "]";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraName;
    }


}
