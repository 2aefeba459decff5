/*
 * Turns a list of chat messages into list rows and handles every action a row offers. getView
 * picks a row builder from the message type code ("0" text, "1" image, "10" mixed, "11" order
 * card). Each builder inflates or reuses a view holder, then runs shared binders for time, avatar,
 * send state, credit state, auth badge and click listeners. Taps start three request flows on the
 * HTTP clients: marking a message read to claim credit, resending a failed message, and turning
 * in-text links into screens or web pages. The messages list and the fields currentMsg,
 * envelopeMode and newsId are shared between these flows and their callbacks, so each field must
 * be set before the request that reads it is made.
 */
package com.pelrirex.xunjia.common.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsDetialActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.NewInfo;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfoData;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper.ApiCallback;
import com.pelrirex.xunjia.common.frame.http.HttpPostWithProgress;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.FullImgActivity;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.dialog.EnvelopeDialog;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil;
import com.pelrirex.xunjia.common.frame.utils.PhoneUrlSpan;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.json.GsonHelper;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.message.entities.ChatMsgResponse;
import com.pelrirex.xunjia.common.message.entities.ChatRequest;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoActivity;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.maa.android.agent.instrumentation.Instrumented;
import com.mato.sdk.instrumentation.WebviewInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The MessageSms objects belong to the caller's list and are changed in place here (sending flag,
 * state, credit, response flag, ids), so the caller sees these changes without any copy being
 * returned.
 */
@Instrumented
public class ChatMsgListAdapter extends BaseAdapter {

    /**
     * Set to 1 when the credit button is tapped and to 0 when an order card's web preview is
     * tapped; markAsRead captures it so that chatCallback shows the envelope dialog only for
     * button taps.
     */
    private int envelopeMode;

    private Activity activity;
    /**
     * Receives a Message with what 2 and obj true when a resend starts and again after its result
     * has been stored; how it reacts is up to the owner.
     */
    private Handler handler = null;

    /**
     * Kept by reference as passed in; getView, bindTimeLabel and collectImageUrls index it
     * directly, so the caller must call notifyDataSetChanged after changing it.
     */
    private List<MessageSms> messages;
    private AQuery imageLoader;

    private LayoutInflater inflater;

    private LinearLayout listContainer;
    /**
     * sendClient carries text resends, netClient carries read marks, news and profile lookups
     * along with their loading view, and uploadClient carries image resends.
     */
    private HttpRequester sendClient;
    private HttpRequester netClient;
    private HttpPostWithProgress uploadClient;
    /**
     * Auth flag code of the chat peer; bindAuthBadge uses it only for incoming rows.
     */
    private String peerAuthFlag;
    private MessageStore messageDb;
    /**
     * Written by loadNewsDetail and read later by newsCallback and openNewsActivity, so a second
     * news load made before the first returns replaces the id that the first one uses.
     */
    private String newsId;

    public ChatMsgListAdapter(Activity activity, List<MessageSms> item, Handler handler,
                              final String authMsg, ViewGroup view) {

        this.imageLoader = new AQuery(activity);
        this.activity = activity;
        this.messages = item;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.handler = handler;
        this.peerAuthFlag = authMsg;

        // The container must be a LinearLayout, because the cast throws ClassCastException for any
        // other ViewGroup; it is handed to all three clients and used as the anchor for toasts.
        this.listContainer = (LinearLayout) view;
        sendClient = new HttpRequester(activity, null);
        sendClient.setContainer(listContainer);

        netClient = new HttpRequester(activity, "");
        netClient.setContainer(listContainer);

        uploadClient = new HttpPostWithProgress(this.activity);
        uploadClient.setContainer(listContainer);

        // Store where read and credit state is saved by markPeerResponded.
        messageDb = MessageStore.getInstance(this.activity);
    }

    @Override
    public int getCount() {

        return messages.size();
    }

    @Override
    public Object getItem(int position) {

        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * 0 文本 1 图片
     */
    @Override
    public int getViewTypeCount() {

        // Must cover every value getItemViewType can return (0 through 4), or the list could hand
        // a recycled row to a type index it does not track.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        // Image messages get two types so an incoming image row is never reused for an outgoing
        // one. For example, mty "1" sent by the current user gives 4, and from anyone else gives
        // 1. Unknown codes share type 0 with text.
        int type;
        String itemType = messages.get(position).mty;
        switch (itemType) {
            case "0":
                type = 0;
                break;
            case "1":
                type = isComeMsg(messages.get(position)) ? 1 : 4;
                break;
            case "10":
                type = 2;
                break;
            case "11":
                type = 3;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }

    private boolean isComeMsg(MessageSms item) {

        // A message is outgoing only when its sender id fr equals the current user's uid; every
        // other sender, including other group members, counts as incoming.
        boolean is_come_msg = true;
        if (item.fr.equals(AppConfig.currentUser.uid)) {
            is_come_msg = false;
        }
        return is_come_msg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final MessageSms item = messages.get(position);
        // 是否是来更数据
        boolean is_come_msg = isComeMsg(item);
        // The dispatch below mirrors getItemViewType, and an unknown code falls back to the text
        // row, where bindTextContent shows it with the unknown-type string.
        String messageType = item.mty;

        CommUtil.logDebug("MsgListChatAdapter", item.toString());

        View itemView;
        switch (messageType) {
            case "0":
                itemView = createTextItem(parent, convertView, item, position, is_come_msg);
                break;
            case "1":
                itemView = createImageItem(parent, convertView, item, position, is_come_msg);
                break;
            case "10":
                itemView = createMixItem(parent, convertView, item, position, is_come_msg);
                break;
            case "11":
                itemView = createOrderItem(parent, convertView, item, position, is_come_msg);
                break;
            default:
                itemView = createTextItem(parent, convertView, item, position, is_come_msg);
                break;
        }
        return itemView;
    }

    private View createTextItem(ViewGroup parent, View convertView, final MessageSms item,
                                int position, boolean is_come_msg) {

        CommUtil.logDebug("MsgListChatAdapter", "msg content " + item.ct + " is_come_msg = "
                + is_come_msg);
        View view;
        TextViewHolder holder;
        if (ValueChecker.isEmpty(convertView)
                || !(convertView.getTag() instanceof ChatMsgListAdapter)) {
            // Incoming text uses the left-aligned layout and outgoing text the right-aligned one;
            // the side is chosen only when a view is inflated.
            if (is_come_msg) {
                view = inflater.inflate(R.layout.layout_chatting_item_msg_text_left, null);
            } else {
                view = inflater.inflate(R.layout.layout_chatting_item_msg_text_right, null);
            }
            holder = new TextViewHolder();
            holder.avatarIcon = (ImageView) view.findViewById(R.id.ivUserIcon);
            holder.groupLayout = (LinearLayout) view.findViewById(R.id.llisGroup);
            holder.responseButton = (Button) view.findViewById(R.id.btnMsgRespone);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.llChatContent);
            holder.creditIcon = (ImageView) view.findViewById(R.id.ivPersonalCredit);
            holder.sendErrorIcon = (ImageView) view.findViewById(R.id.ivSendError);
            holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pbSending);
            holder.contentText = (TextViewFixTouchConsume) view.findViewById(R.id.tvChatContent);
            holder.sendTimeText = (TextView) view.findViewById(R.id.tvSendTime);
            holder.chatTypeText = (TextView) view.findViewById(R.id.tvChatType);

            // The holder is stored as the tag so that a reused row can skip the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TextViewHolder) view.getTag();
        }

        // The shared binders run first; bindItemCommon also builds holder.avatarUrl, which
        // bindAvatar reads.
        bindItemCommon(holder, item, view, parent, position);

        // Any non-empty code other than "0" counts as unknown. For example, mty "7" arrives here
        // through the default branch and is wrapped in the unknown-type string, while an empty mty
        // is shown as normal text.
        boolean isUnknowType = !TextUtils.isEmpty(item.mty) && !"0".equals(item.mty);
        bindTextContent(holder.contentText, item, isUnknowType);
        bindAuthBadge(holder, peerAuthFlag, is_come_msg);
        bindClickListeners(holder, item, position);

        return view;
    }

    private View createImageItem(ViewGroup parent, View convertView, final MessageSms item,
                                 int position, boolean is_come_msg) {

        CommUtil.logDebug("MsgListChatAdapter", "msg content " + item.ct + " is_come_msg = "
                + is_come_msg);

        View view;
        ImageViewHolder holder;
        if (ValueChecker.isEmpty(convertView)
                || !(convertView.getTag() instanceof ImageViewHolder)) {
            if (is_come_msg) {
                view = inflater.inflate(R.layout.listitem_chat_img_left, null);
            } else {
                view = inflater.inflate(R.layout.listitem_chat_img_right, null);
            }
            holder = new ImageViewHolder();
            holder.avatarIcon = (ImageView) view.findViewById(R.id.ivUserIcon);
            holder.groupLayout = (LinearLayout) view.findViewById(R.id.llisGroup);
            holder.responseButton = (Button) view.findViewById(R.id.btnMsgRespone);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.llChatContent);
            holder.creditIcon = (ImageView) view.findViewById(R.id.ivPersonalCredit);
            holder.sendErrorIcon = (ImageView) view.findViewById(R.id.ivSendError);
            holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pbSending);
            holder.contentImage = (ImageView) view.findViewById(R.id.ivChatImg);
            holder.sendTimeText = (TextView) view.findViewById(R.id.tvSendTime);
            holder.chatTypeText = (TextView) view.findViewById(R.id.tvChatType);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageViewHolder) view.getTag();
        }

        bindItemCommon(holder, item, view, parent, position);

        bindAuthBadge(holder, peerAuthFlag, is_come_msg);
        bindClickListeners(holder, item, position);

        String img_filename = item.img;
        // An empty img means no server URL has been stored yet, so the thumbnail is read from the
        // local path held in ct. After a successful resend, updateSendResult fills img from the
        // response.
        if (TextUtils.isEmpty(img_filename)) {
            // 上传图片失败
            ImageLoadUtil.displayLocalThumbnail(item.ct, holder.contentImage,
                    R.drawable.img_default, null);

        } else {
            ImageLoadUtil.preloadImage(activity, img_filename, holder.contentImage,
                    R.drawable.img_default);
        }

        return view;
    }

    private View createMixItem(ViewGroup parent, View convertView, final MessageSms item,
                               int position, boolean is_come_msg) {

        View view;
        MixViewHolder holder;
        if (ValueChecker.isEmpty(convertView)
                || !(convertView.getTag() instanceof MixViewHolder)) {
            // Mixed rows use one layout for both incoming and outgoing messages.
            view = inflater.inflate(R.layout.listitem_chat_mix, null);
            holder = new MixViewHolder();
            holder.avatarIcon = (ImageView) view.findViewById(R.id.ivUserIcon);
            holder.groupLayout = (LinearLayout) view.findViewById(R.id.llisGroup);
            holder.responseButton = (Button) view.findViewById(R.id.btnMsgRespone);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.llChatContent);
            holder.creditIcon = (ImageView) view.findViewById(R.id.ivPersonalCredit);
            holder.sendErrorIcon = (ImageView) view.findViewById(R.id.ivSendError);
            holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pbSending);
            holder.contentText = (TextViewFixTouchConsume) view.findViewById(R.id.tvChatContent);
            holder.chatImage = (ImageView) view.findViewById(R.id.ivChatImg);

            holder.sendTimeText = (TextView) view.findViewById(R.id.tvSendTime);
            holder.chatTypeText = (TextView) view.findViewById(R.id.tvChatType);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MixViewHolder) view.getTag();
        }

        bindItemCommon(holder, item, view, parent, position);

        bindTextContent(holder.contentText, item, false);

        bindAuthBadge(holder, peerAuthFlag, is_come_msg);
        bindClickListeners(holder, item, position);

        ImageLoadUtil.displayCroppedImage(imageLoader, view, parent, item.img, position,
                R.id.ivChatImg, 0, R.drawable.img_default, true);

        return view;
    }

    private View createOrderItem(ViewGroup parent, View convertView, final MessageSms item,
                                 int position, boolean is_come_msg) {

        View view;
        OrderViewHolder holder;
        if (ValueChecker.isEmpty(convertView)
                || !(convertView.getTag() instanceof OrderViewHolder)) {
            view = inflater.inflate(R.layout.listitem_chat_overpuls_order, null);
            holder = new OrderViewHolder();
            holder.avatarIcon = (ImageView) view.findViewById(R.id.ivUserIcon);
            holder.groupLayout = (LinearLayout) view.findViewById(R.id.llisGroup);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.llChatContent);
            holder.creditIcon = (ImageView) view.findViewById(R.id.ivPersonalCredit);
            holder.sendErrorIcon = (ImageView) view.findViewById(R.id.ivSendError);
            holder.sendingProgress = (ProgressBar) view.findViewById(R.id.pbSending);
            holder.contentText = (TextViewFixTouchConsume) view.findViewById(R.id.tvChatContent);
            holder.chatImage = (ImageView) view.findViewById(R.id.ivChatImg);

            holder.sendTimeText = (TextView) view.findViewById(R.id.tvSendTime);
            holder.chatTypeText = (TextView) view.findViewById(R.id.tvChatType);
            holder.webViewLayout = (LinearLayout) view.findViewById(R.id.llWebView);
            holder.webView = (WebView) view.findViewById(R.id.wvContent);
            holder.typeNameText = (TextView) view.findViewById(R.id.tvTypeName);
            holder.descriptionText = (TextView) view.findViewById(R.id.tvChatDescription);
            holder.descriptionValueText = (TextView) view.findViewById(R.id.tvChatDescriptionValue);
            holder.successText = (TextView) view.findViewById(R.id.tvChatSuccess);
            holder.headView = view.findViewById(R.id.vHead);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (OrderViewHolder) view.getTag();
        }
        bindItemCommon(holder, item, view, parent, position);
        // The web preview is bound before the text, and only when the message carries extra data.
        bindWebPreview(holder, item);

        bindTextContent(holder.contentText, item, false);

        bindAuthBadge(holder, peerAuthFlag, is_come_msg);
        bindClickListeners(holder, item, position);

        // With no image, the head view takes the image's place and the type label is hidden. Both
        // branches set all three views because the row may be recycled from a card whose image
        // state was the opposite.
        if (ValueChecker.isEmpty(item.img)) {
            holder.chatImage.setVisibility(View.GONE);
            holder.typeNameText.setVisibility(View.GONE);
            holder.headView.setVisibility(View.VISIBLE);
        } else {
            holder.headView.setVisibility(View.GONE);
            holder.chatImage.setVisibility(View.VISIBLE);
            holder.typeNameText.setVisibility(View.VISIBLE);
            ImageLoadUtil.displayCroppedImage(imageLoader, view, parent, item.img, position,
                    R.id.ivChatImg, 0, R.drawable.img_default, true);
        }
        return view;
    }

    /**
     * Flag "2" and flag "1" each show their own badge icon, while "0" or an empty flag hides the
     * badge with INVISIBLE so the layout keeps its space. Any other value leaves the icon as the
     * recycled row had it.
     */
    private void bindAuthBadge(MessageViewHolder holder, String authMsg, boolean is_come_msg) {

        if (!is_come_msg) {
            // The current user's own messages show the current user's flag rather than the peer's.
            authMsg = AppConfig.currentUser.auth_flag;
        }
        if (ValueChecker.isEmpty(authMsg)) {
            holder.creditIcon.setVisibility(View.INVISIBLE);
        } else {
            if (authMsg.equals("2")) {
                holder.creditIcon.setVisibility(View.VISIBLE);
                holder.creditIcon.setImageResource(R.drawable.ic_cncn);
            } else if (authMsg.equals("1")) {
                holder.creditIcon.setVisibility(View.VISIBLE);
                holder.creditIcon.setImageResource(R.drawable.ic_xin);
            } else if (authMsg.equals("0")) {
                holder.creditIcon.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Runs the binders that every row type shares, in a fixed order. The avatar URL is built by
     * passing the sender id fr and a path pattern with two %s slots under the API base URL to
     * CommUtil.formatDuration.
     */
    private void bindItemCommon(MessageViewHolder holder, final MessageSms item, View view,
                                ViewGroup parent, int position) {

        holder.avatarUrl = CommUtil.formatDuration(item.fr, ApiUrls.baseUrl
                + "/uploads/photos/%s/m_%s.png");

        bindTimeLabel(holder, item, position);
        bindAvatar(holder, item, view, parent, position);
        bindSendErrorIcon(holder, item);
        bindCreditState(holder, item);
        bindSendingState(holder, item);
    }

    /**
     * Message targeted by the latest read-mark request; chatCallback reads it and updates it.
     */
    private MessageSms currentMsg;

    /**
     * Posts uid and msg_id to the read-mark endpoint, sending empty strings in place of nulls. The
     * message and the current envelopeMode are captured before the request and written back into
     * the shared fields in the success callback. This way a tap on another row made meanwhile does
     * not make chatCallback credit the wrong message or pick the wrong dialog.
     */
    private void markAsRead(final MessageSms item) {

        CommUtil.logDebug("MsgListChatAdapter", "uid--" + AppConfig.currentUser.uid + ", msg_id--"
                + item.id);

        currentMsg = item;
        final int mode = envelopeMode;
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uid", ValueChecker.nullToEmpty(AppConfig.currentUser.uid));
        requestParams.put("msg_id", ValueChecker.nullToEmpty(item.id));

        netClient.request(ApiUrls.baseUrl + ApiUrls.markReadUrl, requestParams, new ApiCallback() {

            @Override
            public void onSuccess(String response_json_string) {

                currentMsg = item;
                envelopeMode = mode;
                chatCallback.onSuccess(response_json_string);
            }

            @Override
            public void onNoNetwork() {

                chatCallback.onNoNetwork();
            }

            @Override
            public void onBusinessError(int statusCode) {

                currentMsg = item;
                chatCallback.onBusinessError(statusCode);
            }

            @Override
            public void onParseError(Exception e) {

                chatCallback.onParseError(e);
            }

            @Override
            public void onServiceError(int httpStatus) {

                chatCallback.onServiceError(httpStatus);
            }
        }, true, false);

    }

    /**
     * Shared handler for read-mark results, and every path through it hides netClient's loading
     * view. It reads currentMsg, so it may run only after markAsRead has set that field.
     */
    ApiCallback chatCallback = new ApiCallback() {

        @Override
        public void onSuccess(String response_json_string) {

            CommUtil.logDebug("MsgListChatAdapter", "response_json_string--"
                    + response_json_string);

            ChatMsgResponse chatResponse = CommUtil.fromJson(
                    response_json_string, ChatMsgResponse.class);

            netClient.hideLoading();
            CommUtil.logDebug("MsgListChatAdapter", "isReadServer: " + currentMsg.isr
                    + ", isReadLocal: " + currentMsg.isread_local);

            // The message is marked as responded even when the response carries no credit. The
            // credit is replaced only when the response data has a non-empty credit, and then both
            // values are saved for the current user before the list is redrawn.
            currentMsg.isresponse = "1";
            if (ValueChecker.isNoneEmpty(chatResponse)
                    && ValueChecker.isNoneEmpty(chatResponse.data)
                    && ValueChecker.isNoneEmpty(new Object[]{chatResponse.data.credit})) {
                currentMsg.credit = chatResponse.data.credit;
            }
            messageDb.markPeerResponded(AppConfig.currentUser.uid, currentMsg.id, currentMsg.credit);
            notifyDataSetChanged();

            // The envelope dialog opens only on the credit-button path (mode 1) and only when the
            // response has data; it shows the credit returned by the server.
            if (envelopeMode == 1 && ValueChecker.isNoneEmpty(chatResponse)
                    && ValueChecker.isNoneEmpty(chatResponse.data)) {
                EnvelopeDialog envelopeDialog = new EnvelopeDialog(activity,
                        chatResponse.data.credit);
                envelopeDialog.show();
            }
        }

        @Override
        public void onNoNetwork() {

            netClient.hideLoading();
        }

        @Override
        public void onBusinessError(int statusCode) {

            netClient.hideLoading();
            handleBusinessCode(statusCode);
        }

        @Override
        public void onParseError(Exception e) {

            netClient.hideLoading();
        }

        private void handleBusinessCode(int status) {

            switch (status) {
                // Status -4 is handled as already read: credit is set to "1", a toast is shown,
                // the store is updated through markPeerResponded and the list is redrawn. Other
                // business codes only hide the loading view.
                case -4:
                    currentMsg.credit = "1";
                    ToastHelper.showErrorToastRes(activity, R.string.error_msg_response_readed,
                            listContainer);
                    messageDb.markPeerResponded(AppConfig.currentUser.uid, currentMsg.id,
                            currentMsg.credit);
                    notifyDataSetChanged();
                    break;
            }
        }

        @Override
        public void onServiceError(int httpStatus) {

            netClient.hideLoading();
        }
    };

    /**
     * Order cards show a reward line or a success text. All other rows set the group layout, the
     * group type label and the credit button from isresponse, credit and isg.
     */
    private void bindCreditState(MessageViewHolder holder, final MessageSms item) {

        if (holder instanceof OrderViewHolder) {
            CommUtil.logDebug("MsgListChatAdapter", "跳网页混合");
            // The reward text appears only when credit is non-empty and not "0" and isresponse is
            // set. isresponse "0" shows the read-to-earn line built from msg_type_cn and credit
            // (credit "5" gives "5积分"), and any other value shows the success text instead.
            if (TextUtils.isEmpty(item.credit) || "0".equals(item.credit)) {
                ((OrderViewHolder) holder).descriptionText.setVisibility(View.GONE);
                ((OrderViewHolder) holder).descriptionValueText.setVisibility(View.GONE);
                ((OrderViewHolder) holder).successText.setVisibility(View.GONE);

            } else {
                if (TextUtils.isEmpty(item.isresponse)) {
                    ((OrderViewHolder) holder).descriptionText.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).descriptionValueText.setVisibility(View.GONE);
                    ((OrderViewHolder) holder).successText.setVisibility(View.GONE);

                } else {
                    if ("0".equals(item.isresponse)) {
                        ((OrderViewHolder) holder).descriptionText.setText("阅读" + item.extra.msg_type_cn
                                + "详情可获得");
                        ((OrderViewHolder) holder).descriptionValueText.setText(item.credit + "积分");
                        ((OrderViewHolder) holder).descriptionText.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).descriptionValueText.setVisibility(View.VISIBLE);
                        ((OrderViewHolder) holder).successText.setVisibility(View.GONE);

                    } else {
                        ((OrderViewHolder) holder).descriptionText.setVisibility(View.GONE);
                        ((OrderViewHolder) holder).descriptionValueText.setVisibility(View.GONE);
                        ((OrderViewHolder) holder).successText.setVisibility(View.VISIBLE);
                    }
                }
            }

        } else {
            // The listener is cleared first because the row may be recycled from a message whose
            // button still claims credit.
            holder.responseButton.setOnClickListener(null);

            // An empty isresponse never shows the button; the group type label appears only when
            // isg is "1".
            if (ValueChecker.isEmpty(item.isresponse)) {
                // 该消息还没有响应过
                holder.groupLayout.setVisibility(View.VISIBLE);
                if ("1".equals(item.isg)) {
                    holder.chatTypeText.setVisibility(View.VISIBLE);
                } else {
                    holder.chatTypeText.setVisibility(View.GONE);
                }

                holder.responseButton.setVisibility(View.GONE);
            } else {
                CommUtil.logDebug("MsgListChatAdapter", "uid--" + AppConfig.currentUser.uid
                        + ", item.isg--" + item.isg + ", item.credit--" + item.credit);

                if ("0".equals(item.isresponse)) {
                    // 该消息还没有响应过
                    if (TextUtils.isEmpty(item.credit) || "0".equals(item.credit)) {
                        holder.responseButton.setVisibility(View.GONE);
                    } else {
                        holder.responseButton.setVisibility(View.VISIBLE);
                        holder.responseButton.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.ic_envelope, 0, 0, 0);
                        holder.responseButton.setText(TextUtils.isEmpty(item.tip) ? activity
                                .getString(R.string.msg_chat_group_tip) : item.tip);
                        holder.responseButton.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                envelopeMode = 1;
                                markAsRead(item);

                            }
                        });
                    }
                    holder.groupLayout.setVisibility(View.VISIBLE);
                    if ("1".equals(item.isg)) {
                        holder.chatTypeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.chatTypeText.setVisibility(View.GONE);
                    }

                } else if ("1".equals(item.isresponse)) {

                    // After a response, the button shows the earned credit through the
                    // msg_chat_credit format, with no icon and no click listener, since the
                    // listener was cleared above.
                    if (TextUtils.isEmpty(item.credit) || "0".equals(item.credit)) {
                        holder.responseButton.setVisibility(View.GONE);
                    } else {
                        holder.responseButton.setVisibility(View.VISIBLE);
                        holder.responseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.responseButton.setText(String.format(
                                activity.getString(R.string.msg_chat_credit), item.credit));

                    }

                    holder.groupLayout.setVisibility(View.VISIBLE);
                    if ("1".equals(item.isg)) {
                        holder.chatTypeText.setVisibility(View.VISIBLE);
                    } else {
                        holder.chatTypeText.setVisibility(View.GONE);
                    }

                } else {
                    // For any other isresponse value only the group layout is made visible; the
                    // button and the type label keep the state of the recycled row.
                    holder.groupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Renders ct as HTML and then rebuilds its clickable spans. Unknown types skip the HTML step
     * and show ct inside the unknown-type format string.
     */
    private void bindTextContent(TextView contentText, final MessageSms item, boolean isUnknowType) {

        if (!isUnknowType) {

            contentText.setText(Html.fromHtml(item.ct));
            contentText.setMovementMethod(TextViewFixTouchConsume.ClickableLinkMovementMethod.getInstance());

            CharSequence text = contentText.getText();
            // Only spannable text is rebuilt: the original URL spans are collected first, then a
            // copy is stripped of all spans so that only the spans added below stay.
            if (text instanceof Spannable) {
                int end = text.length();
                Spannable sp = (Spannable) contentText.getText();
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                style.clearSpans();

                // nextFrom holds the index after the last hit of each match, so repeated matches
                // land on successive occurrences. In "call 123 or 123" the first "123" spans 5 to
                // 8, and the search for the second starts at 8 and finds it at 12 to 15.
                Map<String, Integer> nextFrom = new HashMap<String, Integer>();
                for (String mathString : CommUtil.extractMatches(text.toString())) {

                    int start = text.toString().indexOf(mathString, nextFrom.containsKey(mathString) ? nextFrom.get(mathString) : 0);
                    end = start + mathString.length();
                    nextFrom.put(mathString, end);
                    CommUtil.logDebug("MsgListChatAdapter", "String  = " + mathString
                            + " start = " + start + " end = " + end);

                    style.setSpan(new PhoneUrlSpan(mathString, activity), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Each anchor from the HTML is put back at its original offsets, wrapped in a
                // LinkSpan so that taps go through the routing below.
                for (URLSpan url : urls) {
                    LinkSpan myURLSpan = new LinkSpan(activity, url.getURL(),
                            new LinkSpan.LinkClickListener() {

                                @Override
                                public void onLinkClick(Activity activity, String url) {

                                    CommUtil.logDebug("MsgListChatAdapter", "url = " + url);
                                    // Links containing "/xianlu/info" go straight to the in-app
                                    // web view; all others go through handleLinkClick.
                                    if (url.contains("/xianlu/info")) {
                                        openWebPage(activity, url);
                                    } else {
                                        handleLinkClick(activity, url);
                                    }

                                }
                            });
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentText.setText(style);
            }
        } else {
            // 数据异常
            contentText.setText(String.format(activity.getString(R.string.msg_chat_type_unknow),
                    item.ct));
        }
    }

    /**
     * Routes a tapped link: one fixed contact URL opens the system jump screen, relative paths
     * starting with "/" are handled in the app, and everything else opens in the web view.
     */
    private void handleLinkClick(Activity activity, String url) {

        if (url.equals("http://ota.travelhub.example/contact_kefu.php")) {
            CommUtil.startActivityWithAnim(activity,
                    MsgSystemJumpActivity.createIntent(activity, url));
        } else if (url.startsWith("/")) {
            handleInternalLink(url);
        } else {
            openExternalLink(activity, url);
        }

    }

    private void openWebPage(Activity activity, String url) {

        // The flag passed to start2 is true for relative paths and for URLs whose host belongs to
        // the site's own domain.
        CommonWebViewActivity.start2(activity, url, url.startsWith("/") || isOwnSiteUrl(url));

    }

    private void openExternalLink(Activity activity, String url) {

        if (isOwnSiteUrl(url)) {
            CommonWebViewActivity.start2(activity, url, true);
        } else {
            CommonWebViewActivity.start2(activity, url, false);
        }
    }

    private static boolean isOwnSiteUrl(String url) {

        // A URL without a host, such as "/blog/1", is not counted as the site's own. The host is
        // lowercased so that mixed-case hosts still match the domain or any subdomain of it.
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("travelhub.example") || host.endsWith(".travelhub.example");
    }

    /**
     * Stores the id for newsCallback, shows netClient's loading view with empty text and requests
     * the article by newsID.
     */
    private void loadNewsDetail(String param_newsId) {

        newsId = param_newsId;
        netClient.setLoadingVisible(true);
        netClient.setLoadingText("");
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("newsID", param_newsId);

        netClient.request(ApiUrls.baseUrl + ApiUrls.newsDetailUrl, requestParams, newsCallback,
                true, false);

    }

    private ApiCallback newsCallback = new ApiCallback() {

        @Override
        public void onSuccess(String response_json_string) {

            // The response's count, image path, title and summary are copied into a feed item, but
            // the id is taken from the newsId field rather than from the response. The loading
            // view is hidden later, in openNewsActivity.
            NewInfo newInfo = CommUtil.fromJson(response_json_string, NewInfo.class);

            TravelNewDataItem data = new TravelNewDataItem();
            data.rCount = newInfo.data.rCount;
            data.imgPath = newInfo.data.imgPath;
            data.id = newsId;
            data.title = newInfo.data.title;
            data.summary = newInfo.data.summary;

            openNewsActivity(data);

        }

        @Override
        public void onNoNetwork() {

            netClient.hideLoading();
        }

        @Override
        public void onBusinessError(int statusCode) {

            // Only status -2 shows a toast; every failure path hides the loading view.
            if (statusCode == -2) {
                ToastHelper.showErrorToastRes(activity, R.string.error_get_new_info, listContainer);
            }
            netClient.hideLoading();
        }

        @Override
        public void onParseError(Exception e) {

            netClient.hideLoading();
        }

        @Override
        public void onServiceError(int httpStatus) {

            netClient.hideLoading();
        }
    };

    private void openNewsActivity(TravelNewDataItem data) {

        // The article page URL joins the base URL, "/blog/" and the stored id, so newsId "42"
        // gives base + "/blog/42".
        String webUrl = ApiUrls.baseUrl + "/blog/" + newsId;
        Intent intent = NewsDetialActivity.createIntentWithItem(activity, webUrl, data);
        netClient.hideLoading();
        CommUtil.startActivityWithAnim(activity, intent);
    }

    /**
     * Splits the relative path on "/": "/blog/42" gives ["", "blog", "42"], so path[2] is the id
     * that is loaded. The branches test substrings in order, so a path containing both "blog" and
     * "shop" takes the blog branch.
     */
    private void handleInternalLink(String url) {

        String[] path = url.split("/");
        if (url.contains("blog")) {
            if (path.length > 2) {
                CommUtil.logDebug("MsgListChatAdapter", "blog id 2 = " + path[2]);
                loadNewsDetail(path[2]);
            } else {
                CommonWebViewActivity.start2(activity, "http://www.travelhub.example/blog", true);
            }
        } else if (url.contains("woshou")) {
            // 打开聊天
            if (path.length > 2) {
                // A profile cached offline opens the chat at once; if the profile or its personal
                // info is missing, it is fetched from the server first.
                ProfileDetialData profileDetialList = DBControl.getInstance(activity)
                        .getOfflineProfileDetial(path[2]);

                if (profileDetialList == null || profileDetialList.personal_info_data == null) {
                    openUserProfile(path[2]);
                } else {
                    PersonalInfoData data = profileDetialList.personal_info_data;
                    CommUtil.startActivityWithAnim(activity, MessageChatAcitivty.createIntent(
                            activity, path[2], data.name, data.authFlag, data.relation));
                }

            }

        } else if (url.contains("shangqing")) {
            // 报单界面
            Intent intent = new Intent(activity, AskPriceActivity.class);
            CommUtil.startActivityWithAnim(activity, intent);

        } else if (url.contains("shop")) {
            // 申请商铺
            if (url.contains("step")) {
                CommonWebViewActivity.start2(activity, ApiUrls.baseUrl + "/m/apply/apply_shop",
                        true);
            }

        } else if (url.contains("mycenter")) {

            // The photo path opens profile editing, and the certificate-related paths open the
            // certification screen. Any other mycenter path opens the site page at the site root
            // joined with the path.
            if (url.contains("/mycenter/myphoto")) {
                // 更换头像，跳转到编辑详细资料页面
                CommUtil.startActivityWithAnim(activity, MineDetailInfoActivity.createIntent(activity));
            } else if (url.contains("/mycenter/upload_card") || // - 名片
                    url.contains("/mycenter/upload_valid/jyxkz") || // - 经营许可证
                    url.contains("/mycenter/upload_sfz") || // - 身份证
                    url.contains("/mycenter/upload_valid/yyzz") || // - 营业执照
                    url.contains("/mycenter/apply_lxsv") || // - 旅行社质量保证金
                    url.contains("/mycenter/validinfo")) {
                // 认证
                Intent intent = new Intent(activity, CertificationActivity.class);
                CommUtil.startActivityWithAnim(activity, intent);
            } else {
                CommonWebViewActivity.start2(activity, "http://www.travelhub.example" + url, true);
            }

        } else {
            // Fallback for other paths: "/about" opens the site page, while "/123" (an all-digit
            // first segment) and "/" (an empty split) do nothing.
            if (path.length > 1) {
                CommUtil.logDebug("MsgListChatAdapter", "id 1 = " + path[1]);
                if (!CommUtil.isDigitsOnly(path[1])) {
                    CommonWebViewActivity.start2(activity, "http://www.travelhub.example" + url, true);
                }
            }

        }
    }

    /**
     * Fetches the profile of uid as seen by the current user and opens a chat with its name, auth
     * flag and relation. The four failure callbacks are empty, so a failed lookup leaves the tap
     * without effect.
     */
    private void openUserProfile(final String uid) {

        Map<String, String> requestParams = new HashMap<String, String>();

        requestParams.put("my_uid", AppConfig.currentUser.uid);
        requestParams.put("uid", uid);

        netClient.request(ApiUrls.baseUrl + ApiUrls.userInfoUrl, requestParams, new ApiCallback() {

            @Override
            public void onSuccess(String responseJsonString) {

                CommUtil.logDebug("MsgListChatAdapter", "user_responseSuccessed");

                ProfileDetialData data = CommUtil.fromJson(responseJsonString,
                        ProfileDetial.class).data;

                PersonalInfoData personalInfo = data.personal_info_data;
                CommUtil.startActivityWithAnim(activity, MessageChatAcitivty.createIntent(activity,
                        uid, personalInfo.name, personalInfo.authFlag, personalInfo.relation));

            }

            @Override
            public void onNoNetwork() {

            }

            @Override
            public void onParseError(Exception e) {

            }

            @Override
            public void onServiceError(int httpStatus) {

            }

            @Override
            public void onBusinessError(int statusCode) {

            }

        }, true, false);
    }

    /**
     * The time label appears on the first row and wherever the reported gap to the previous
     * message is over 300 seconds. For example, times 1000 and 1400 give a gap of 400, so the
     * label is shown, while 1000 and 1200 give 200, so it is hidden.
     */
    private void bindTimeLabel(MessageViewHolder holder, final MessageSms item, int position) {

        if (position == 0) {
            // 第一条消息，必须显示时间
            holder.sendTimeText.setVisibility(View.VISIBLE);
            holder.sendTimeText.setText(DateUtils.formatTime(activity, item.time));

        } else {
            MessageSms preItem = messages.get(position - 1);
            long diffSeconds = DateUtils.diffSeconds(preItem.time, item.time);
            if (diffSeconds > 5 * 60) {
                // 两条消息的时间距离大于5分钟，显示时间
                holder.sendTimeText.setVisibility(View.VISIBLE);
                holder.sendTimeText.setText(DateUtils.formatTime(activity, item.time));
            } else {
                // 相邻两条消息的时间距离很短，不显示时间
                holder.sendTimeText.setVisibility(View.GONE);
            }
        }

    }

    /**
     * sendMessage sets the sending flag and updateSendResult clears it, so the spinner shows only
     * while a resend is in flight.
     */
    private void bindSendingState(MessageViewHolder holder, final MessageSms item) {

        if (item.sending) {
            holder.sendingProgress.setVisibility(View.VISIBLE);
        } else {
            holder.sendingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * The preview container is set to 259dp wide, converted to pixels, with wrapped height. The
     * preview URL is loaded into the row's web view, and the type label takes msg_type_cn.
     */
    private void bindWebPreview(OrderViewHolder holder, final MessageSms item) {

        if (item.extra != null) {
            try {
                Integer.parseInt(item.extra.web_height);
            } catch (Exception e) {
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    CommUtil.dpToPx(activity, 259), LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.webViewLayout.setLayoutParams(layoutParams);

            WebView wv = holder.webView;
            String url = item.extra.web_preview_url;

            if (!(wv instanceof WebView)) {
                wv.loadUrl(url);
            } else {
                WebviewInstrumentation.loadUrl(wv, url);
            }
            holder.typeNameText.setText(item.extra.msg_type_cn);
        }

    }

    /**
     * The error icon opens the resend menu (mode 1) and the avatar opens the sender's home page.
     * The action on the content depends on the message type.
     */
    private void bindClickListeners(MessageViewHolder holder, final MessageSms item, final int position) {

        holder.sendErrorIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                showMessageMenu(item, position, 1);
            }
        });

        holder.avatarIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                CommUtil.startActivityWithAnim(
                        activity,
                        OtherHomePageActivity.createIntent(activity, item.fr));
            }
        });

        switch (item.mty) {
            case "0":
                // A long press on text opens the copy menu (mode 2). Returning false reports the
                // event as not consumed.
                holder.contentLayout.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {

                        showMessageMenu(item, position, 2);
                        return false;
                    }
                });
                break;
            case "1":
                // A tap on an image opens a full-screen gallery of every image message, starting
                // at this one.
                holder.contentLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity.getApplicationContext(),
                                FullImgActivity.class);

                        ArrayList<String> imgs = new ArrayList<String>();
                        int selectedIndex = collectImageUrls(item, imgs);
                        intent.putExtra("position", selectedIndex);
                        intent.putExtra("imgs", imgs);
                        CommUtil.startActivityWithAnim(activity, intent);
                    }
                });
                break;
            case "10":
                // Mixed rows and order cards open only their own image, at position 0.
                holder.contentLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(activity.getApplicationContext(),
                                FullImgActivity.class);

                        ArrayList<String> imgs = new ArrayList<String>();
                        imgs.add(item.img);
                        intent.putExtra("position", 0);
                        intent.putExtra("imgs", imgs);
                        CommUtil.startActivityWithAnim(activity, intent);
                    }
                });
                break;
            case "11":

                // getView builds every mty "11" row with an OrderViewHolder, so this check passes
                // for them.
                if (holder instanceof OrderViewHolder) {
                    ((OrderViewHolder) holder).chatImage.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(activity.getApplicationContext(),
                                    FullImgActivity.class);
                            ArrayList<String> imgs = new ArrayList<String>();
                            imgs.add(item.img);
                            intent.putExtra("position", 0);
                            intent.putExtra("imgs", imgs);
                            CommUtil.startActivityWithAnim(activity, intent);
                        }

                    });

                    ((OrderViewHolder) holder).webView.setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // The listener returns true for every event, so the web view never
                            // handles touches itself. On finger-up it sets envelopeMode to 0 (no
                            // dialog), marks the message read only while isresponse is "0", and
                            // opens the detail URL with the own-site flag.
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                CommUtil.logDebug("devlog", "!!!!!ck");
                                envelopeMode = 0;

                                if ("0".equals(item.isresponse)) {
                                    markAsRead(item);
                                }

                                CommonWebViewActivity.start2(activity, item.extra.web_detail_url,
                                        isOwnSiteUrl(item.extra.web_detail_url));

                            }

                            return true;
                        }

                    });
                }

                break;
        }

    }

    /**
     * Collects one URL per image message in list order and returns the index of the given item
     * among them. For example, images with ids 5 and 7 separated by a text message give two URLs,
     * and clicking id 7 returns 1. If nothing matches, the index stays 0.
     */
    private int collectImageUrls(MessageSms item, ArrayList<String> imgs) {

        int messageSize = messages.size();
        int selectedIndex = 0;
        for (int i = 0; i < messageSize; i++) {
            if ("1".equals(messages.get(i).mty)) {
                if (TextUtils.isEmpty(messages.get(i).img)) {
                    // An empty placeholder keeps the gallery index aligned with the image
                    // messages.
                    imgs.add("");
                } else {
                    // Dropping "_s" before the extension turns a small-image name into the full
                    // one, so "a_s.jpg" becomes "a.jpg".
                    imgs.add(messages.get(i).img.replace("_s.", "."));
                }

                // 记录最终的图片位置索引
                String id = item.id;
                String idLocal = item.idLocal;
                // Matching on either the server id or the local id lets messages that have no
                // server id yet still be found.
                if ((!TextUtils.isEmpty(id) && id.equals(messages.get(i).id))
                        || (!TextUtils.isEmpty(idLocal) && idLocal.equals(messages.get(i).idLocal))) {
                    selectedIndex = imgs.size() - 1;
                }

            }
        }
        return selectedIndex;
    }

    /**
     * Latest menu dialog; the button listeners dismiss it through this field.
     */
    private FilterDialog filterDialog;

    /**
     * Builds a fresh dialog for each call, lowers it by the publish_cancel_y dimension and sets
     * the warning layout on the window after showing it. The text chosen by the mode fixes what
     * the confirm button does.
     */
    private void showMessageMenu(final MessageSms item, final int position, int menuMode) {

        filterDialog = new FilterDialog(activity);
        filterDialog.setCanceledOnTouchOutside(true);
        Window window = filterDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        filterDialog.onWindowAttributesChanged(attributes);

        attributes.y = (int) activity.getResources().getDimension(R.dimen.publish_cancel_y);
        filterDialog.show();
        window.setContentView(R.layout.dlg_warn);
        TextView contentText = (TextView) window.findViewById(R.id.tvDlgContent);
        if (menuMode == 1) {
            contentText.setText(R.string.msg_chat_resend);
        } else if (menuMode == 2) {
            contentText.setText(R.string.msg_chat_copy);
        }
        bindMenuButtons(window, item, position, menuMode);
    }

    private void bindMenuButtons(Window window, final MessageSms item, final int position,
                                 final int menuMode) {

        window.findViewById(R.id.llCancel).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                filterDialog.dismiss();
            }

        });

        // Confirm either resends the message (mode 1) or copies ct to the clipboard with a toast
        // (mode 2); in both cases the dialog is then dismissed.
        window.findViewById(R.id.llConfirm).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (menuMode == 1) {
                    sendMessage(item, position);
                } else if (menuMode == 2) {
                    CommUtil.copyToClipboard(activity, item.ct);
                    ToastHelper.showNormalToastRes(activity, R.string.msg_chat_copy_successed,
                            listContainer);
                }
                filterDialog.dismiss();
            }

        });
    }

    private void sendMessage(final MessageSms item, final int position) {

        // The resend time is the current epoch seconds minus AppConfig.userId parsed as a long,
        // stored as a string. For example, 1000 seconds with userId "-158" gives "1158". A
        // non-numeric userId makes parseLong throw before any request is sent.
        item.time = (System.currentTimeMillis() / 1000) - Long.parseLong(AppConfig.userId) + "";
        item.state = MessageSms.STATE_HISTORY;
        item.sending = true;

        // The handler is told (what 2, obj true) before the request so that the owner can redraw
        // the row with its spinner.
        Message message = new Message();
        message.what = 2;
        message.obj = true;
        handler.sendMessage(message);

        // For userId "-158" this calls syncIntervalFromInternet instead of any send request.
        if ("-158".equals(AppConfig.userId)) {
            CommUtil.syncIntervalFromInternet(activity);
        } else {
            final Map<String, String> requestParams = new HashMap<String, String>();
            requestParams.put("from_uid", item.fr);
            requestParams.put("to_uid", item.to);
            // Text (mty "0") posts ct as content to the text endpoint. Any other type uploads the
            // file at the local path held in ct to the image endpoint.
            if ("0".equals(item.mty)) {
                requestParams.put("content", item.ct);
                String requestUrl = ApiUrls.baseUrl + ApiUrls.sendTextUrl;

                sendClient.request(requestUrl, requestParams, new ApiCallback() {

                    @Override
                    public void onSuccess(String responseJsonString) {

                        // Success is judged only by the response containing "status"; only then is
                        // it parsed into a ChatRequest, and any other body counts as a failure.
                        if (responseJsonString.contains("status")) {
                            ChatRequest chatResponse = (ChatRequest) GsonHelper.getInstance().fromJson(
                                    responseJsonString, ChatRequest.class);
                            updateSendResult(true, item, item.time, chatResponse);
                        } else {
                            updateSendResult(false, item, item.time, null);
                        }
                    }

                    @Override
                    public void onNoNetwork() {

                        updateSendResult(false, item, item.time, null);
                    }

                    @Override
                    public void onBusinessError(int statusCode) {

                        updateSendResult(false, item, item.time, null);
                        // Business errors also show the toast matching their status code.
                        showSendError(statusCode);
                    }

                    @Override
                    public void onParseError(Exception e) {

                        updateSendResult(false, item, item.time, null);
                    }

                    @Override
                    public void onServiceError(int httpStatus) {

                        updateSendResult(false, item, item.time, null);
                    }

                }, true, false);

            } else {
                String requestUrl = ApiUrls.baseUrl + ApiUrls.sendImageUrl;
                uploadClient.postImage(requestUrl, item.ct, requestParams,
                        new HttpPostWithProgress.HttpPostCallback() {

                            @Override
                            public void onSuccess(String responseJsonString) {

                                if (responseJsonString.contains("status")) {
                                    ChatRequest chatResponse = (ChatRequest) GsonHelper.getInstance().fromJson(
                                            responseJsonString, ChatRequest.class);
                                    updateSendResult(true, item, item.time, chatResponse);
                                } else {
                                    updateSendResult(false, item, item.time, null);
                                }
                            }

                            // Upload progress is ignored, so the row keeps its plain spinner.
                            @Override
                            public void onProgress(Integer progress) {

                            }

                            @Override
                            public void onFailed() {

                                updateSendResult(false, item, item.time, null);

                            }

                            @Override
                            public void onServiceError(int statusCode) {

                                updateSendResult(false, item, item.time, null);
                            }

                            @Override
                            public void onNoNetwork() {

                                updateSendResult(false, item, item.time, null);
                            }

                            @Override
                            public void onParseError(Exception e) {

                                updateSendResult(false, item, item.time, null);
                            }

                            @Override
                            public void onBusinessError(int statusCode) {

                                updateSendResult(false, item, item.time, null);
                                showSendError(statusCode);
                            }
                        }, false);
            }
        }
    }

    /**
     * Maps send status codes -1 through -6 to their toasts; any other code shows nothing.
     */
    private void showSendError(int statusCode) {

        switch (statusCode) {
            case -6:
                ToastHelper.showErrorToastRes(activity, R.string.error_sendmsg_content_toolong,
                        listContainer);
                break;
            case -5:
                ToastHelper.showErrorToastRes(activity, R.string.error_sendmsg_time_noenough,
                        listContainer);
                break;
            case -4:
                ToastHelper.showErrorToastRes(activity, R.string.error_sendmsg_jifen_noenough,
                        listContainer);
                break;
            case -3:
                ToastHelper.showErrorToastRes(activity, R.string.error_sendmsg_faild, listContainer);
                break;
            case -2:
                ToastHelper.showErrorToastRes(activity, R.string.error_sendmsg_content_empty,
                        listContainer);
                break;
            case -1:
                ToastHelper.showErrorToastRes(activity, R.string.error_sendmsg_uid_empty,
                        listContainer);
                break;
            default:
        }
    }

    /**
     * Applies a send result on the UI thread, because the callbacks may arrive on other threads.
     * Success copies the new message id and image URL when they are non-empty, while failure sets
     * STATE_SEND_ERROR, which bindSendErrorIcon shows. The row is then saved by its local id on a
     * new background thread, and the handler is notified again.
     */
    private void updateSendResult(final boolean sendSuccess, final MessageSms item,
                                  final String timestamp, final ChatRequest chatResponse) {

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (item != null) {
                    item.sending = false;
                    if (sendSuccess) {
                        item.time = timestamp;
                        item.state = MessageSms.STATE_HISTORY;
                        if (chatResponse != null) {
                            if (!TextUtils.isEmpty(chatResponse.data.msgid)) {
                                item.id = chatResponse.data.msgid;
                            }

                            if (!TextUtils.isEmpty(chatResponse.data.imgUrl)) {
                                item.img = chatResponse.data.imgUrl;
                            }
                        }
                    } else {
                        item.state = MessageSms.STATE_SEND_ERROR;
                    }
                    Thread initThread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // The store write runs off the UI thread, and the handler message is
                            // sent only after the write returns.
                            DBControl.getInstance(activity).updateOfflineMessageSms(item, item.idLocal);

                            Message message = new Message();
                            message.what = 2;
                            message.obj = true;
                            handler.sendMessage(message);
                        }
                    });
                    initThread.start();
                }
            }
        });
    }

    private void bindSendErrorIcon(MessageViewHolder holder, final MessageSms item) {

        // Only the send-error state shows the icon; tapping it opens the resend menu.
        if (MessageSms.STATE_SEND_ERROR.equals(item.state)) {
            holder.sendErrorIcon.setVisibility(View.VISIBLE);
        } else {
            holder.sendErrorIcon.setVisibility(View.GONE);
        }
    }

    private void bindAvatar(MessageViewHolder holder, final MessageSms item, View view,
                            ViewGroup parent, int position) {

        CommUtil.logDebug("MsgListChatAdapter",
                "from_id = " + item.fr + " user_id = " + AppConfig.currentUser.uid);
        // The default icon is set first so that a recycled row does not show the previous sender's
        // avatar while the new one loads.
        holder.avatarIcon.setImageResource(R.drawable.ic_personal);
        String imgUrlString = holder.avatarUrl;
        ImageLoadUtil.displayImage(imageLoader, view, parent, imgUrlString, position,
                R.id.ivUserIcon, 0, true);
    }

}
