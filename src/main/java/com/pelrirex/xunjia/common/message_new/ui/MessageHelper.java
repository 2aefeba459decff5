/*
 * Binds message list rows to views, routes taps on messages to the right screen, resolves sender
 * names through a contacts request backed by an offline cache, and relays integer signals to
 * registered listeners. System messages go through bindSystemMessage, which either makes the whole
 * content block clickable or renders HTML content with rewritten link spans; both paths end in
 * handleUrlClick, which sends external addresses to a web view and in-app paths to
 * handleInternalLink. Name loading runs loadContactNames, then collectFromIds and a cache check
 * that sets fromOfflineCache, then fetchContactNames, saveContacts and fillContactInfo, and
 * finally the caller's callback. The listener list and the fromOfflineCache flag are the state
 * shared across calls, and fromOfflineCache must be set before a fetch's response arrives.
 */
package com.pelrirex.xunjia.common.message_new.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.linechat.activity.ChatActivity;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.User;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirTicketSearch;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfo;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfoData;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.LinkSpan;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.message.MsgSystemJumpActivity;
import com.pelrirex.xunjia.common.message_new.model.MessageUnify;
import com.pelrirex.xunjia.common.message_new.ui.activity.MessageListActivity;
import com.pelrirex.xunjia.common.message_new.ui.fragment.SystemMessageFragment;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.cert.CertificationGuideActivity;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoActivity;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoGActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintDetailActivity;
import com.pelrirex.xunjia.common.peer.contacts.NewContacts;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsDataItem;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHelper {
    /**
     * Created lazily on the first getInstance call, with no locking, so the first caller's thread
     * builds it.
     */
    private static MessageHelper instance;
    /**
     * Delivery order follows registration order; the one-argument addListener keeps one entry per
     * signal type, but the override path can add duplicates.
     */
    private List<SignalListener> listeners = new ArrayList<>();
    /**
     * True when a contacts record is cached under the current user's key; loadContactNames sets it
     * before every fetch and onSuccess reads it to choose update over insert, so the value from
     * the most recent load is the one used.
     */
    private boolean fromOfflineCache;

    // 分销商可用优惠券
    private String distributorCouponUsePath = "/fenxiao/coupon/use_index";

    // 供应商可用优惠券
    private String supplierCouponUsePath = "/gongying/coupon/use_index";

    // 分销商优惠券
    private String distributorCouponPath = "/fenxiao/coupon";

    // 供应商优惠券
    private String supplierCouponPath = "/gongying/coupon";

    /**
     * Private so instances come only from getInstance.
     */
    private MessageHelper() {
    }

    public static MessageHelper getInstance() {
        if (instance == null) {
            instance = new MessageHelper();
        }
        return instance;
    }

    /**
     * Drops the new listener if a registered non-null listener reports the same getSignalType, so
     * the first listener of a type wins; for example, registering two listeners of type 5 keeps
     * only the first. listener must be non-null when the list holds a non-null entry, since its
     * type is read for the comparison.
     */
    public void addListener(SignalListener listener) {
        synchronized (listeners) {
            for (SignalListener l : listeners) {
                if (l != null && l.getSignalType() == listener.getSignalType()) {
                    return;
                }
            }
            listeners.add(listener);
        }
    }

    /**
     * With override true the listener is appended without the type check and without the lock; a
     * null listener is ignored in both modes.
     */
    public void addListener(SignalListener listener, boolean override) {
        if (listener != null) {
            if (override) {
                listeners.add(listener);
            } else {
                addListener(listener);
            }
        }
    }

    /**
     * Removal goes by equals and drops the first matching entry; null is ignored.
     */
    public void removeListener(SignalListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    /**
     * Every non-null listener receives every signal, whatever its getSignalType, because the type
     * is used only for de-duplication when adding. The for-each runs while holding the lock, so a
     * listener must not add or remove listeners from inside onSignal, or the iterator throws
     * ConcurrentModificationException.
     */
    public void dispatchSignal(int signal, Bundle extra) {
        CommUtil.logDebug("message", "signal:" + signal);
        synchronized (listeners) {
            for (SignalListener l : listeners) {
                if (l == null) {
                    CommUtil.logDebug("message", "轮空");
                    continue;
                }
                l.onSignal(signal, extra);
            }
        }
    }


    /**
     * Sets the header colour from the message type, then title, optional image, optional link row,
     * time and content; context must be an Activity because both click paths cast it.
     */
    public void bindSystemMessage(final Context context, ViewHolder holder, final MessageBusiness business) {
        RelativeLayout boxLayout = (RelativeLayout) holder.getView(R.id.rlBox);
        // Types outside the listed cases call no setBackgroundColor, so a reused row keeps the
        // colour of whatever it showed before; a null type throws in the string switch.
        switch (business.getType()) {
            case "5":
            case "2":
                boxLayout.setBackgroundColor(0xfff79124);
                break;
            case "1":
            case "8":
                boxLayout.setBackgroundColor(0xff38c36b);
                break;
            case "4":
            case "0":
            case "3":
                boxLayout.setBackgroundColor(0xffff696a);
                break;
        }
        holder.setText(R.id.tvMsgTitle, business.getTitle());
        // An empty image address hides the image view instead of loading the default drawable.
        if (TextUtils.isEmpty(business.getImage())) {
            holder.setVisible(R.id.tvMsgImg, false);
        } else {
            holder.setVisible(R.id.tvMsgImg, true);
            holder.setImageUrl(R.id.tvMsgImg, business.getImage(), R.drawable.image_message_logo, false);
        }
        // Both the divider and the link text are toggled together so the divider never shows
        // without a link.
        if (TextUtils.isEmpty(business.getLinkTxt())) {
            holder.setVisible(R.id.vLine, false);
            holder.setVisible(R.id.tvMsgLink, false);
        } else {
            holder.setText(R.id.tvMsgLink, business.getLinkTxt());
            holder.setVisible(R.id.vLine, true);
            holder.setVisible(R.id.tvMsgLink, true);
        }

        // 格式化时间
        holder.setText(R.id.tvMsgTime, AirTicketSearch.getInstance().formatTimeMillis(Long.parseLong(business.getTime()) * 1000, "yyyy-MM-dd HH:mm"));
        // The time shown just above is getTime() read as epoch seconds and scaled to milliseconds,
        // for example "1500000000" becomes 1500000000000; a non-numeric value throws
        // NumberFormatException. With a URL present, the content is set as plain text and the
        // whole content block opens that URL.
        if (!TextUtils.isEmpty(business.getUrl())) {
            holder.setText(R.id.tvMsgContent, business.getContent());
            holder.getView(R.id.llMsgContent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommUtil.logDebug("MessageHelper", "----------------isLeftFromCurrenFragment = true");
                    // The static flag on SystemMessageFragment is set before navigating away, so
                    // it is already true when the new screen opens.
                    SystemMessageFragment.sUpdatePending = true;
                    handleUrlClick((Activity) context, business.getUrl(), business);
                }
            });
        } else {
            // The old listener is cleared because holders are reused. The link row is hidden here
            // even when getLinkTxt() is set.
            holder.getView(R.id.llMsgContent).setOnClickListener(null);
            holder.setVisible(R.id.vLine, false);
            holder.setVisible(R.id.tvMsgLink, false);
            // Without a message URL the content is parsed as HTML and each embedded link gets its
            // own click handler.
            bindSystemMessageContent(context, holder, business);
        }

    }

    /**
     * A null item returns without touching the views, so a reused row keeps its old contents; the
     * title is set to an empty string rather than skipped for the same reason.
     */
    public void bindUnifyMessage(Context context, ViewHolder holder, MessageUnify item) {
        if (item != null) {
            if (!TextUtils.isEmpty(item.title)) {
                holder.setText(R.id.tvMessageFromName, item.title);
            } else {
                holder.setText(R.id.tvMessageFromName, "");
            }
            // Only a positive time is shown; it is passed as a string to formatRelativeTime.
            if (item.time > 0) {
                holder.setVisible(R.id.tvMessageTime, true);
                holder.setText(R.id.tvMessageTime, DateUtils.formatRelativeTime(context, item.time + ""));
            } else {
                holder.setVisible(R.id.tvMessageTime, false);
            }
            holder.setText(R.id.tvMessageContent, item.lastMsg);

            // Icon priority is remote image, then a non-zero resource id, then the default
            // personal icon.
            if (!TextUtils.isEmpty(item.imageUrl)) {
                holder.setImageUrl(R.id.ivPersonalIcon, item.imageUrl, false);
            } else if (item.iconResId != 0) {
                holder.setImageRes(R.id.ivPersonalIcon, item.iconResId);
            } else {
                holder.setImageRes(R.id.ivPersonalIcon, R.drawable.ic_personal);
            }

            // Any non-zero unread count is shown as its number; zero hides the badge.
            if (item.unRead != 0) {
                holder.setText(R.id.tvMsgUnRead, item.unRead + "");
                holder.setVisible(R.id.tvMsgUnRead, true);
            } else {
                holder.setVisible(R.id.tvMsgUnRead, false);
            }
        }
    }

    /**
     * subType "999" marks an aggregated entry whose type chooses a destination; otherwise type "6"
     * opens a one-to-one message chat and type "7" opens the chat screen, and any other
     * combination does nothing.
     */
    public void handleUnifyClick(final Activity activity, MessageUnify item) {
        CommUtil.logError("jda", "item.type: " + item.type);
        CommUtil.logError("jda", "item.subType: " + item.subType);

        if ("999".equals(item.subType)) {
            // For types "4", "3" and "0", index_system is 2, 1 and 0 respectively, index_main is
            // 3, and signal 1001 is dispatched before 1000 with the same Bundle object.
            switch (item.type) {
                case "4":
                {
                    Bundle extra = new Bundle();
                    extra.putInt("index_system", 2);
                    extra.putInt("index_main", 3);
                    dispatchSignal(1001, extra);
                    dispatchSignal(1000, extra);
                }
                break;
                case "3":
                {
                    Bundle extra = new Bundle();
                    extra.putInt("index_system", 1);
                    extra.putInt("index_main", 3);
                    dispatchSignal(1001, extra);
                    dispatchSignal(1000, extra);
                }
                break;
                case "0":
                {
                    Bundle extra = new Bundle();
                    extra.putInt("index_system", 0);
                    extra.putInt("index_main", 3);
                    dispatchSignal(1001, extra);
                    dispatchSignal(1000, extra);
                }
                break;
                case "8":
                    CommonWebViewActivity.start2(activity, ApiConfig.KEFU_ACTIVE_URL, true);
                    break;
                case "5":
                case "2":
                case "1":
                case "6":
                    // These types open the message list with the entry's title, type and unread
                    // count.
                    MessageListActivity.launch(activity, item.title, item.type, item.unRead);
                    break;
            }
        } else if ("6".equals(item.type) && !"999".equals(item.subType)) {
            // An empty fromId does nothing; empty authFlag and relation are written back into the
            // item as "0", so the list item itself is changed.
            if (!TextUtils.isEmpty(item.fromId)) {
                if (TextUtils.isEmpty(item.authFlag)) {
                    item.authFlag = "0";
                }
                if (TextUtils.isEmpty(item.relation)) {
                    item.relation = "0";
                }
                Intent intent = MessageChatAcitivty.createIntent(activity, item.fromId, item.title, item.authFlag, item.relation);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
            }
        } else if ("7".equals(item.type) && !"999".equals(item.subType)) {
            // The chat partner is the other side of the latest message: if the latest sender fid
            // equals the current uid the receiver tid is used, otherwise fid; for example, current
            // uid "10", fid "10", tid "20" gives uid "20". extraData and its latest entry must be
            // non-null.
            User user = new User();
            user.setType(item.extraData.getToType());
            user.setName(item.extraData.getName());
            user.setAvatar(item.extraData.getImg());
            if (AppConfig.currentUser.uid.equals(item.extraData.getLatest().getFid())) {
                user.setUid(item.extraData.getLatest().getTid());
            } else {
                user.setUid(item.extraData.getLatest().getFid());
            }

            // ChatActivity.listener is a static field, replaced on every such click, and it holds
            // a reference to this activity.
            ChatActivity.listener = new ChatActivity.ChatListener() {
                @Override
                public void onUserClick(String uid) {
                    CommonWebViewActivity.start2(activity, uid, true);
                }

                @Override
                public void onLinkClick(String link) {
                    Intent tel = new Intent(Intent.ACTION_DIAL);
                    tel.setData(Uri.parse("tel:" + link));
                    activity.startActivity(tel);
                }

                @Override
                public void onMediaClick(Chat chat) {
                    // The first media item's type text is parsed with -101 as the fallback; types
                    // 10 and 20 open its link in the web view, while 11, -101 and other values do
                    // nothing. The chat must carry at least one media item.
                    int type = CommonUtils.parseIntOrDefault(chat.getMedia().get(0).getT(), -101);
                    switch (type) {
                        case 10:
                            CommonWebViewActivity.start2(activity, chat.getMedia().get(0).getL(), true);
                            break;
                        case 11:
                            break;
                        case 20:
                            CommonWebViewActivity.start2(activity, chat.getMedia().get(0).getL(), true);
                            break;
                    }
                }
            };
            CommUtil.logDebug("ImService", "toUser: uid=" + user.getUid() + ", type=" + user.getType());
            // Started for a result with request code 101.
            activity.startActivityForResult(ChatActivity.createIntentWithUser(activity, user, item.extraData), 101);
        }
    }

    /**
     * Joins the fromId of type "6", non-"999" entries with commas in list order; for example ids
     * "12", then a "999" entry, then "34" give "12,34". No matching entries give an empty string,
     * and a null fromId is appended as the text "null".
     */
    private String collectFromIds(List<MessageUnify> messageUnifies) {
        StringBuffer ids = new StringBuffer();
        boolean firstId = true;

        for (MessageUnify messageUnify : messageUnifies) {
            if ("6".equals(messageUnify.type) && !"999".equals(messageUnify.subType)) {
                CommUtil.logDebug("zql", "content = " + messageUnify.lastMsg);
                String fromId = messageUnify.fromId;
                if (firstId) {
                    ids.append(fromId);
                    firstId = false;
                } else {
                    ids.append(",");
                    ids.append(fromId);
                }
            }
        }
        return ids.toString();
    }


    /**
     * Every branch ends in fetchContactNames; the branches differ only in the fromOfflineCache
     * value they set. The cache key is the current uid plus "N", so AppConfig.currentUser must be
     * non-null here even though fetchContactNames checks it, and context must be an Activity for
     * the requester.
     */
    public void loadContactNames(final Context context, final List<MessageUnify> messageUnifies, final ApiRequestHelper.ApiCallback callback) {

        final String ids = collectFromIds(messageUnifies);
        CommUtil.logDebug("zql", "ids " + ids);
        DBControl dbControl = DBControl.getInstance(context);
        if (dbControl.hasOfflineNewContacts(AppConfig.currentUser.uid + "N", ids)) {
            CommUtil.logDebug("zql", "getMsgContactsName offline");
            try {
                // 离线缓存通讯录
                NewContacts offlineNewContacts = dbControl.getOfflineNewContacts(AppConfig.currentUser.uid + "N");
                if (offlineNewContacts == null || offlineNewContacts.data == null || offlineNewContacts.data.list == null) {
                    // 离线缓存不存在或者已破坏，在线加载
                    CommUtil.logDebug("zql", "getMsgContactsName offline->online");
                    // The record is read again instead of reusing offlineNewContacts, so a record
                    // with missing data still counts as existing and the later save updates it
                    // rather than inserting.
                    fromOfflineCache = dbControl.getOfflineNewContacts(AppConfig.currentUser.uid + "N") != null;
                    fetchContactNames(context, ids, messageUnifies, callback);
                } else {
                    // 离线缓存存在，仍在线加载并更新缓存
                    CommUtil.logDebug("zql", "getMsgContactsName offline->offline");
                    // A usable cache still triggers a network fetch; the cached names are not
                    // applied to the items here.
                    fromOfflineCache = true;
                    fetchContactNames(context, ids, messageUnifies, callback);
                }
            } catch (Exception e) {
                // 离线缓存不存在或者已破坏，在线加载
                CommUtil.logDebug("message", "getMsgContactsName offline->e->online");
                // After an exception the flag depends on a fresh read, which may itself throw,
                // since it is outside the try.
                fromOfflineCache = (dbControl.getOfflineNewContacts(AppConfig.currentUser.uid + "N") != null);
                fetchContactNames(context, ids, messageUnifies, callback);
            }
        } else {
            CommUtil.logDebug("message", "getMsgContactsName online");
            // 离线缓存不存在，在线加载
            fromOfflineCache = (dbControl.getOfflineNewContacts(AppConfig.currentUser.uid + "N") != null);
            fetchContactNames(context, ids, messageUnifies, callback);
        }
    }

    /**
     * Entries with subType "999" are skipped. For the others the contact list is scanned in order:
     * the first uid match copies name, auth_flag and relation and stops, and each non-matching
     * contact seen before it sets the title to "未知用户". An item with no match therefore ends as
     * "未知用户", and an empty list leaves titles unchanged. response.data.list must be non-null.
     */
    public void fillContactInfo(List<MessageUnify> messageUnifies, NewContacts response) {
        CommUtil.logDebug("message", "conver infos");
        for (MessageUnify item : messageUnifies) {
            if (!"999".equals(item.subType)) {
                for (NewContactsDataItem contactsDataItem : response.data.list) {
                    if (contactsDataItem.uid.equals(item.fromId)) {
                        item.title = contactsDataItem.name;
                        item.authFlag = contactsDataItem.auth_flag;
                        item.relation = contactsDataItem.relation;
                        break;
                    } else {
                        item.title = "未知用户";
                    }
                }
            }
        }
    }

    /**
     * Saves only when the response has data and a list; isUpdate selects update over insert, and
     * the joined ids are stored with the record under the uid plus suffixType key.
     */
    private void saveContacts(Context context, NewContacts newContacts, String ids, boolean isUpdate, String suffixType) {
        if (newContacts.data != null && newContacts.data.list != null) {
            DBControl dbControl = DBControl.getInstance(context);
            if (isUpdate) {
                dbControl.updateOfflineNewContacts(AppConfig.currentUser.uid + suffixType, ids, newContacts);
            } else {
                dbControl.insertOfflineNewContacts(AppConfig.currentUser.uid + suffixType, ids, newContacts);
            }
        }
    }

    /**
     * Sends the comma-joined ids as uid_arr and adds my_uid only when a user is logged in; each
     * failure callback is forwarded unchanged when a callback was given.
     */
    private void fetchContactNames(final Context context, final String ids, final List<MessageUnify> messageUnifies, final ApiRequestHelper.ApiCallback callback) {
        CommUtil.logDebug("message", "getMsgContactsName online");
        Map<String, String> params = new HashMap<>();
        params.put("uid_arr", ids);
        if (AppConfig.currentUser != null) {
            params.put("my_uid", AppConfig.currentUser.uid);
        }
        HttpRequester requester = new HttpRequester((Activity) context);
        requester.request(ApiUrls.BASE_URL + ApiUrls.CONTACTS_NAMES_PATH, params, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onServiceError(int responseCode) {
                if (callback != null) {
                    callback.onServiceError(responseCode);
                }
            }

            @Override
            public void onSuccess(String response) {
                CommUtil.logDebug("message", "response_json_string = " + response);
                // On success the response is parsed, cached and applied to the items before the
                // caller's onSuccess runs, so the caller sees the updated titles along with the
                // raw JSON.
                NewContacts newContacts = CommUtil.fromJson(response, NewContacts.class);
                // fromOfflineCache is read when the response arrives, not when the request was
                // sent.
                saveContacts(context, newContacts, ids, fromOfflineCache, "N");
                if (newContacts.data != null && newContacts.data.list != null) {
                    CommUtil.logDebug("zql", "re:" + newContacts.data.list.size());
                    fillContactInfo(messageUnifies, newContacts);
                }
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onBusinessError(int responseCode) {
                if (callback != null) {
                    callback.onBusinessError(responseCode);
                }
            }

            @Override
            public void onParseError(Exception e) {
                if (callback != null) {
                    callback.onParseError(e);
                }
            }

            @Override
            public void onNoNetwork() {
                if (callback != null) {
                    callback.onNoNetwork();
                }
            }
        }, true, false);
    }

    /**
     * Parses the HTML, copies the text into a builder with its spans removed, then adds back each
     * link range as a LinkSpan that routes to handleUrlClick plus a colour span. If the parsed
     * text is not Spannable, it stays as Html.fromHtml produced it.
     */
    private void bindSystemMessageContent(final Context context, ViewHolder holder, final MessageBusiness business) {
        TextViewFixTouchConsume contentTextView = (TextViewFixTouchConsume) holder.getView(R.id.tvMsgContent);
        contentTextView.setText(Html.fromHtml(business.getContent()));
        // The movement method is what passes taps to the link spans.
        contentTextView.setMovementMethod(TextViewFixTouchConsume.ClickableLinkMovementMethod.getInstance());
        CharSequence text = contentTextView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) contentTextView.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span, including bold or italic from the HTML, so only link
            // styling and colour remain in the final text.
            style.clearSpans();

            // With a null context no link spans are re-added, so links appear as plain,
            // unclickable text.
            if (context != null) {
                for (final URLSpan url : urls) {
                    LinkSpan myURLSpan = new LinkSpan((Activity) context, url.getURL(), new LinkSpan.LinkClickListener() {
                        @Override
                        public void onLinkClick(Activity activity, String link) {
                            handleUrlClick(activity, link, business);
                        }
                    });
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.box_system)), sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            contentTextView.setText(style);
        }
    }

    /**
     * Routes in a fixed order: the exact customer-service address opens the jump activity with
     * request code 0; an address that does not start with "/" and lacks "mycenter/validindex"
     * opens in the web view; anything else is treated as an in-app path. url must be non-null, or
     * startsWith throws.
     */
    private void handleUrlClick(Activity activity, String url, MessageBusiness business) {
        CommUtil.logDebug("click_url", "url:" + url);
        // 客服链接
        if ("http://ota.tradeportal.example/contact_kefu.php".equals(url)) {
            Intent intentKefu = MsgSystemJumpActivity.createIntent(activity, url);
            CommUtil.startActivityForResultWithAnim(activity, intentKefu, 0);
        } else if (!url.startsWith("/") && !url.contains("mycenter/validindex")) {
            // The "use" paths contain the plain coupon paths as substrings, so they must be tested
            // first; otherwise a use link would open the general coupon page. For use links the
            // host part is rewritten with String.replace, with the replacement pair chosen by
            // ApiUrls.IS_TEST.
            if (url.contains(supplierCouponUsePath)) { // 供应商可以使用的优惠券
                CommonWebViewActivity.start2(activity, ApiUrls.IS_TEST ? url.replace("192.168.1.158:701", "192.168.1.158:700") : url.replace("b2b.tradeportal.example", "m.tradeportal.example"), true);
            } else if (url.contains(distributorCouponUsePath)) { // 分销商可以使用的优惠券
                CommonWebViewActivity.start2(activity, ApiUrls.IS_TEST ? url.replace("192.168.1.158:701", "192.168.1.158:700") : url.replace("b2b.tradeportal.example", "m.tradeportal.example"), true);
            } else if (url.contains(distributorCouponPath)) { // 分销商优惠券
                // The plain coupon links ignore the incoming address and open a fixed index page
                // under PORTAL_URL.
                CommonWebViewActivity.start2(activity, ApiUrls.PORTAL_URL + "/fenxiao/coupon/index", true);
            } else if (url.contains(supplierCouponPath)) { // 供应商优惠券
                CommonWebViewActivity.start2(activity, ApiUrls.PORTAL_URL + "/gongying/coupon/index", true);
            } else {
                CommonWebViewActivity.start2(activity, url, true);
            }
        }
        // 内链
        else {
            handleInternalLink(activity, url);
        }
    }

    /**
     * Splitting a path that starts with "/" gives an empty first element, so urls[1] is the first
     * segment; for example, "/88/report" gives ["", "88", "report"]. Substring checks run in order
     * and the first match wins, so a path containing "blog" anywhere opens the web view.
     */
    private void handleInternalLink(Activity activity, String url) {
        String[] urls = url.split("/");
        if (url.contains("blog")) { // 博客
            CommonWebViewActivity.start2(activity, "http://www.tradeportal.example" + url, true);
        }
        // 投诉
        else if (url.contains("report")) {
            // The complaint screen gets kind "2", "4" or "1" for report, tousu and guestbook, with
            // urls[1] as the id; the path needs at least one segment, or urls[1] throws.
            CommUtil.startActivityWithAnim(activity, ShopComplaintDetailActivity.createIntent(activity, "2", urls[1], AppConfig.currentUser.uid));
        } else if (url.contains("tousu")) {
            CommUtil.startActivityWithAnim(activity, ShopComplaintDetailActivity.createIntent(activity, "4", urls[1], AppConfig.currentUser.uid));
        } else if (url.contains("guestbook")) {
            CommUtil.startActivityWithAnim(activity, ShopComplaintDetailActivity.createIntent(activity, "1", urls[1], AppConfig.currentUser.uid));
        }
        // 机票
        else if (url.contains("flightticketorder")) { // 机票订单不跳转
        }
        else if (url.contains("woshou")) {
            // Needs a third element as the partner uid, for example "/woshou/55" gives "55";
            // shorter paths do nothing. A cached profile with personal info opens the chat
            // directly, otherwise the profile is fetched first.
            if (urls.length > 2) {
                ProfileDetialData offlineProfileDetialData = DBControl.getInstance(activity).getOfflineProfileDetial(urls[2]);
                if (offlineProfileDetialData != null && offlineProfileDetialData.personal_info_data != null) {
                    PersonalInfoData personalInfoData = offlineProfileDetialData.personal_info_data;
                    CommUtil.startActivityWithAnim(activity, MessageChatAcitivty.createIntent(activity, urls[2], personalInfoData.name, personalInfoData.authFlag, personalInfoData.relation));
                } else {
                    openChatWithUser(activity, urls[2]);
                }
            }
        }
        // 询价
        else if (url.contains("shangqing")) {
            CommUtil.startActivityWithAnim(activity, new Intent(activity, AskPriceActivity.class));
        }
        // 商家入驻流程
        else if (url.contains("shop")) {
            // Paths containing "shop" but not "step" do nothing.
            if (url.contains("step")) {
                CommonWebViewActivity.start2(activity, ApiUrls.BASE_URL + "/m/apply/apply_shop", true);
            }
        }
        // 我的
        else if (url.contains("mycenter")) {
            if (url.contains("/mycenter/myphoto")) {
                // The same b2b_type "0" and role "3" test picks the G screen variant in this
                // branch and the ones below.
                if ("0".equals(AppConfig.currentUser.b2b_type) && "3".equals(AppConfig.currentUser.role)) {
                    CommUtil.startActivityWithAnim(activity, MineDetailInfoGActivity.createIntent(activity));
                } else {
                    CommUtil.startActivityWithAnim(activity, MineDetailInfoActivity.createIntent(activity));
                }
            } else if (url.contains("/mycenter/upload_card") || url.contains("/mycenter/upload_valid/jyxkz") || url.contains("/mycenter/upload_valid/yyzz") || url.contains("/mycenter/validinfo") || url.contains("http://www2.tradeportal.example/mycenter/validindex")) {
                if ("0".equals(AppConfig.currentUser.b2b_type) && "3".equals(AppConfig.currentUser.role)) {
                    CommUtil.startActivityWithAnim(activity, new Intent(activity, CertificationGuideActivity.class));
                } else {
                    CommUtil.startActivityWithAnim(activity, new Intent(activity, CertificationActivity.class));
                }
            } else if (url.contains("/mycenter/upload_sfz")) {
                Intent cIntent;
                if ("0".equals(AppConfig.currentUser.b2b_type) && "3".equals(AppConfig.currentUser.role)) {
                    cIntent = new Intent(activity, CertificationGuideActivity.class);
                } else {
                    cIntent = new Intent(activity, CertificationActivity.class);
                }
                // Same screen choice as above, with tab set to 1 in the intent.
                cIntent.putExtra("tab", 1);
                CommUtil.startActivityWithAnim(activity, cIntent);
            } else {
                CommonWebViewActivity.start2(activity, "http://www.tradeportal.example" + url, true);
            }
        }
        else {
            // Fallback: a numeric first segment is a uid and opens that user's home page, or the
            // user's own detail screen when it equals the current uid; a non-numeric segment opens
            // in the web view, and a path with no segment, such as "/", does nothing.
            if (urls.length > 1) {
                if (CommUtil.isDigitsOnly(urls[1])) {
                    // uid
                    if (!AppConfig.currentUser.uid.equals(urls[1])) {
                        CommUtil.startActivityWithAnim(activity, OtherHomePageActivity.createIntent(activity, urls[1]));
                    } else {
                        if ("0".equals(AppConfig.currentUser.b2b_type) && "3".equals(AppConfig.currentUser.role)) {
                            CommUtil.startActivityWithAnim(activity, new Intent(activity, MineDetailInfoGActivity.class));
                        } else {
                            CommUtil.startActivityWithAnim(activity, MineDetailInfoActivity.createIntent(activity));
                        }
                    }
                } else {
                    CommonWebViewActivity.start2(activity, "http://www.tradeportal.example" + url, true);
                }
            }
        }
    }


    /**
     * A new requester is created for each call with the activity passed. On any
     * failure nothing opens.
     */
    private void openChatWithUser(final Activity activity, final String uid) {
        HttpRequester requester = new HttpRequester(activity);
        Map params = new HashMap();
        params.put("my_uid", AppConfig.currentUser.uid);
        params.put("uid", uid);
        requester.request(ApiUrls.BASE_URL + ApiUrls.USER_INFO_PATH, params, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // The uid comes from the link, while name, authFlag and relation come from the
                // response's data object.
                PersonalInfo personalInfo = CommUtil.fromJson(response, PersonalInfo.class);
                PersonalInfoData personalInfoData = personalInfo.data;
                CommUtil.startActivityWithAnim(activity, MessageChatAcitivty.createIntent(activity, uid, personalInfoData.name, personalInfoData.authFlag, personalInfoData.relation));
            }

            @Override
            public void onServiceError(int responseCode) {

            }

            @Override
            public void onBusinessError(int responseCode) {
            }

            @Override
            public void onParseError(Exception e) {
            }

            @Override
            public void onNoNetwork() {
            }
        }, true, false);
    }

    /**
     * getSignalType is read only by addListener for de-duplication; onSignal receives every
     * dispatched signal, so implementations must filter by the signal value themselves. In
     * handleUnifyClick the same extra Bundle is passed to two consecutive dispatches.
     */
    public interface SignalListener {
        void onSignal(int signal, Bundle extra);

        int getSignalType();
    }
}
