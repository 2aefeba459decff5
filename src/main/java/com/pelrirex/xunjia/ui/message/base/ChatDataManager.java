/*
 * Builds the rows for the message list screens. Each public method reads the newest entry of
 * several message categories from MessageManager, and one method also reads the current user's
 * stored chat conversations through GreenDaoManager. Each entry becomes a WithChatInfo carrying a
 * title, summary, timestamp, icon, unread count and type, and the finished list is returned inside
 * an Observable. The methods differ only in which categories they include, and a category row
 * appears only when its list is non-empty, except the fixed customer-activity row. All the work
 * happens on the calling thread when the method is called, and every method except
 * getWithXiTongList sorts the list before returning it.
 */
package com.pelrirex.xunjia.ui.message.base;

import android.text.TextUtils;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.manager.model.db.ZaoBaoInfo;
import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.ui.model.LineChatMedia;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.xunjia.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;

/**
 * Besides its singleton instance the class keeps no state, so every call rebuilds its list from
 * the managers' current data.
 */
public class ChatDataManager {
    private static volatile ChatDataManager instance;

    /**
     * Creates the shared instance on the first call and returns that same object on later calls.
     */
    public static ChatDataManager getInstance() {
        if (instance == null) {
            instance = new ChatDataManager();
        }
        return instance;
    }

    /**
     * Builds the full list in this order before sorting: tourist orders, customer activity,
     * purchase orders, news, events, notices and announcements. The final order is the one
     * WithChatInfo's comparison gives.
     */
    public Observable<List<WithChatInfo>> getWithLineChatInfoList() {
        List<WithChatInfo> list = new ArrayList<>();

        List<MessageBusiness> touristsBusiness = MessageManager.getInstance().getTouristsList();
        if (!touristsBusiness.isEmpty()) {
            // Only the first element of the list supplies the row's preview text and time. The
            // unread count comes from a separate MessageManager call, not from the size of the
            // list.
            MessageBusiness business = touristsBusiness.get(0);
            // The time string must parse as a long. A non-numeric value makes Long.parseLong throw
            // NumberFormatException, so the method fails before any Observable is created.
            list.add(new WithChatInfo("游客订单", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_visitor_order
                , MessageManager.getInstance().getTouristsUnRead()
                , TypeBusMsg.TYPE_SHOP, null, null, null, null));
        }

        // This row is added on every call, with a zero timestamp and zero unread count. It carries
        // a page address where the category rows pass null.
        list.add(new WithChatInfo("客户动态", "发现潜在成交客户", 0L
            , R.drawable.ic_msg_visitor_dongtai
            , 0
            , TypeBusMsg.TYPE_TOURISTS_DONG_TAI, "http://gw.travelapp.example/m/active.php", null, null, null));


        List<MessageBusiness> b2bLists = MessageManager.getInstance().getB2BList();
        if (!b2bLists.isEmpty()) {
            MessageBusiness business = b2bLists.get(0);
            list.add(new WithChatInfo("采购订单", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_peer_order
                , MessageManager.getInstance().getB2BUnRead()
                , TypeBusMsg.TYPE_B2B, null, null, null, null));
        }

        List<ZaoBaoInfo> zaoBaoInfoList = MessageManager.getInstance().getZaobaos();
        if (!zaoBaoInfoList.isEmpty()) {
            ZaoBaoInfo info = zaoBaoInfoList.get(0);
            // A news row takes its title and summary from the entry itself, passes the entry's
            // link along, and always reports zero unread.
            list.add(new WithChatInfo(info.getTitle(), info.getContent()
                , Long.parseLong(info.getTime())
                , R.drawable.news_list_head
                , 0
                , TypeBusMsg.TYPE_ZAO_BAO, info.getLink(), null, null, null));
        }
        List<MessageBusiness> sysEventList = MessageManager.getInstance().getSysEventList();
        if (!sysEventList.isEmpty()) {
            MessageBusiness business = sysEventList.get(0);
            list.add(new WithChatInfo("热门活动", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_activity
                , MessageManager.getInstance().getSysEventUnRead()
                , TypeBusMsg.TYPE_SYS_EVENT, null, null, null, null));
        }
        List<MessageBusiness> noticeList = MessageManager.getInstance().getNoticeList();

        if (!noticeList.isEmpty()) {
            MessageBusiness business = noticeList.get(0);
            list.add(new WithChatInfo("系统通知", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_info
                , MessageManager.getInstance().getNoticeUnRead()
                , TypeBusMsg.TYPE_NOTICE, null, null, null, null));
        }
        List<MessageBusiness> announceList = MessageManager.getInstance().getSysAnnounceList();

        if (!announceList.isEmpty()) {
            MessageBusiness business = announceList.get(0);
            list.add(new WithChatInfo("平台公告", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_note
                , MessageManager.getInstance().getSysAnnounceUnRead()
                , TypeBusMsg.TYPE_SYS_ANNOUNCE, null, null, null, null));
        }
        // Sorts the ArrayList in place using WithChatInfo's natural ordering, which requires
        // WithChatInfo to implement Comparable.
        Collections.sort(list);
        // Observable.just emits the list that is already built, so the manager and database reads
        // above have already run by the time anyone subscribes.
        return Observable.just(list);
    }

    /**
     * Builds the visitor-side list: the tourist-order row if there is one, the fixed
     * customer-activity row, then one row per stored chat conversation of the logged-in user.
     */
    public Observable<List<WithChatInfo>> getWithLineChatInfoTouristsList() {
        List<WithChatInfo> list = new ArrayList<>();

        List<MessageBusiness> touristsBusiness = MessageManager.getInstance().getTouristsList();
        if (!touristsBusiness.isEmpty()) {
            MessageBusiness business = touristsBusiness.get(0);
            list.add(new WithChatInfo("游客订单", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_visitor_order
                , MessageManager.getInstance().getTouristsUnRead()
                , TypeBusMsg.TYPE_SHOP, null, null, null, null));
        }

        list.add(new WithChatInfo("客户动态", "发现潜在成交客户", 0L
            , R.drawable.ic_msg_visitor_dongtai
            , 0
            , TypeBusMsg.TYPE_TOURISTS_DONG_TAI, "http://gw.travelapp.example/m/active.php", null, null, null));

        // Conversations are queried by the logged-in user's uid, so UserManager must already hold
        // a user. A null result adds no chat rows.
        List<ConversationListInfo> conversationList = GreenDaoManager.getInstance(AppContext.getContext())
            .queryConversationFormDb(UserManager.getInstance().getUser().uid);
        if (conversationList != null) {
            for (ConversationListInfo conversationListInfo : conversationList) {
                String latest = conversationListInfo.getChatInfo();
                // The latest message is stored on the conversation as JSON text and is parsed
                // again on every call. setLatest attaches the parsed object so that later code,
                // including enterLineChat in LineChatFragment, can read it through getLatest.
                ChatInfo chatInfo = new Gson().fromJson(latest, ChatInfo.class);
                conversationListInfo.setLatest(chatInfo);
                String summary = conversationListInfo.getLatest().getText();
                // When the text is empty, the first media item supplies the summary. If its ct is
                // empty and its url is not, a fixed image label is used; otherwise its ct is used.
                // For example, ct "" with url "a.jpg" gives the label, and ct "x" gives "x".
                if (TextUtils.isEmpty(summary)) {
                    List<LineChatMedia> medias = conversationListInfo.getLatest().getMedia();
                    if (medias != null && !medias.isEmpty()) {
                        summary = TextUtils.isEmpty(medias.get(0).getCt()) && !TextUtils.isEmpty(medias.get(0).getUrl()) ? "[图片]"
                            : medias.get(0).getCt();
                    } else {
                        // With no text and no media, the newest stored message for this
                        // conversation supplies the summary. The key joins uid and cid as strings,
                        // so uid "100" and cid "200" give "100200".
                        String id = conversationListInfo.getUid() + conversationListInfo.getCid();
                        ChatInfo info = GreenDaoManager.getInstance(AppContext.getContext())
                            .getRecentChatInfoByCidAndUid(id, conversationListInfo.getUid());
                        summary = info.getText();
                    }
                }
                // A chat row's timestamp comes from the latest message's date, and its unread
                // count is parsed from a string; both parses throw on non-numeric input. The
                // conversation and the latest message id travel inside the row so the UI can open
                // that chat.
                list.add(new WithChatInfo(conversationListInfo.getName(), summary
                    , Long.parseLong(conversationListInfo.getLatest().getDate())
                    , 0
                    , Integer.parseInt(conversationListInfo.getUnread_count())
                    , TypeBusMsg.TYPE_LINE_CHAT, null, null
                    , conversationListInfo.getImg(), conversationListInfo, conversationListInfo.getLatest().getId(), 0));
            }

        }
        Collections.sort(list);
        return Observable.just(list);
    }
    /**
     * Builds the peer-side list, which holds only the purchase-order row when one exists, so the
     * sort leaves it unchanged.
     */
    public Observable<List<WithChatInfo>> getWithLineChatInfoTongHangList() {
        List<WithChatInfo> list = new ArrayList<>();
        List<MessageBusiness> b2bLists = MessageManager.getInstance().getB2BList();
        if (!b2bLists.isEmpty()) {
            MessageBusiness business = b2bLists.get(0);
            list.add(new WithChatInfo("采购订单", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_peer_order
                , MessageManager.getInstance().getB2BUnRead()
                , TypeBusMsg.TYPE_B2B, null, null, null, null));
        }
        Collections.sort(list);
        return Observable.just(list);
    }

    /**
     * Builds the same rows as getWithLineChatInfoList, minus the tourist-order row and the
     * customer-activity row.
     */
    public Observable<List<WithChatInfo>> getZuijinSupplierList() {
        List<WithChatInfo> list = new ArrayList<>();

        List<MessageBusiness> b2bLists = MessageManager.getInstance().getB2BList();
        if (!b2bLists.isEmpty()) {
            MessageBusiness business = b2bLists.get(0);
            list.add(new WithChatInfo("采购订单", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_peer_order
                , MessageManager.getInstance().getB2BUnRead()
                , TypeBusMsg.TYPE_B2B, null, null, null, null));
        }

        List<ZaoBaoInfo> zaoBaoInfoList = MessageManager.getInstance().getZaobaos();
        if (!zaoBaoInfoList.isEmpty()) {
            ZaoBaoInfo info = zaoBaoInfoList.get(0);
            list.add(new WithChatInfo(info.getTitle(), info.getContent()
                , Long.parseLong(info.getTime())
                , R.drawable.news_list_head
                , 0
                , TypeBusMsg.TYPE_ZAO_BAO, info.getLink(), null, null, null));
        }
        List<MessageBusiness> sysEventList = MessageManager.getInstance().getSysEventList();
        if (!sysEventList.isEmpty()) {
            MessageBusiness business = sysEventList.get(0);
            list.add(new WithChatInfo("热门活动", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_activity
                , MessageManager.getInstance().getSysEventUnRead()
                , TypeBusMsg.TYPE_SYS_EVENT, null, null, null, null));
        }
        List<MessageBusiness> noticeList = MessageManager.getInstance().getNoticeList();

        if (!noticeList.isEmpty()) {
            MessageBusiness business = noticeList.get(0);
            list.add(new WithChatInfo("系统通知", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_info
                , MessageManager.getInstance().getNoticeUnRead()
                , TypeBusMsg.TYPE_NOTICE, null, null, null, null));
        }
        List<MessageBusiness> announceList = MessageManager.getInstance().getSysAnnounceList();

        if (!announceList.isEmpty()) {
            MessageBusiness business = announceList.get(0);
            list.add(new WithChatInfo("平台公告", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_note
                , MessageManager.getInstance().getSysAnnounceUnRead()
                , TypeBusMsg.TYPE_SYS_ANNOUNCE, null, null, null, null));
        }
        Collections.sort(list);
        return Observable.just(list);
    }

    /**
     * Builds a list of events, notices and announcements. This method does not sort, so the rows
     * keep their insertion order.
     */
    public Observable<List<WithChatInfo>> getWithXiTongList() {
        List<WithChatInfo> list = new ArrayList<>();
        List<MessageBusiness> sysEventList = MessageManager.getInstance().getSysEventList();
        if (!sysEventList.isEmpty()) {
            MessageBusiness business = sysEventList.get(0);
            list.add(new WithChatInfo("热门活动", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_activity
                , MessageManager.getInstance().getSysEventUnRead()
                , TypeBusMsg.TYPE_SYS_EVENT, null, null, null, null));
        }
        List<MessageBusiness> noticeList = MessageManager.getInstance().getNoticeList();

        if (!noticeList.isEmpty()) {
            MessageBusiness business = noticeList.get(0);
            list.add(new WithChatInfo("系统通知", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_info
                , MessageManager.getInstance().getNoticeUnRead()
                , TypeBusMsg.TYPE_NOTICE, null, null, null, null));
        }
        List<MessageBusiness> announceList = MessageManager.getInstance().getSysAnnounceList();

        if (!announceList.isEmpty()) {
            MessageBusiness business = announceList.get(0);
            list.add(new WithChatInfo("平台公告", business.getTitle()
                , Long.parseLong(business.getTime())
                , R.drawable.ic_msg_sys_note
                , MessageManager.getInstance().getSysAnnounceUnRead()
                , TypeBusMsg.TYPE_SYS_ANNOUNCE, null, null, null, null));
        }
        return Observable.just(list);
    }
}
