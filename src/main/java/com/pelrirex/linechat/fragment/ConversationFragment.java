/*
 * Shows stored conversations in a pull-to-refresh list and asks a bound ImService for updates.
 * onCreateView registers with EventBus, then sets up in a fixed order: emoji data, the store and
 * the service binding first, then views and the adapter, then listeners, and last a first refresh.
 * Rows come from MessageStore, keyed by the uid from ThConfigPrefs.getShareUid. onRefresh sends a
 * request through the service binder, and onEventMainThread handles the response events by
 * stopping the spinner and rereading the store. The binding is released in onDestroyView, but the
 * EventBus subscription lasts until onDestroy.
 */
package com.pelrirex.linechat.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelrirex.linechat.LineChatResources.DrawableRes;
import com.pelrirex.linechat.LineChatResources.IdRes;
import com.pelrirex.linechat.LineChatResources.LayoutRes;
import com.pelrirex.linechat.LineChatResources.StringRes;
import com.pelrirex.linechat.activity.ChatActivity;
import com.pelrirex.linechat.data.MessageStore;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.linechat.util.BitmapUtils;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.EmojiManager;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.Conversation;
import com.pelrirex.linechat.model.Media;
import com.pelrirex.linechat.service.ImService;
import com.pelrirex.linechat.views.FrameSwipeRefreshLayout;
import com.pelrirex.linechat.views.TextViewFixTouchConsume;
import com.pelrirex.linechat.views.BaseListAdapter;
import com.pelrirex.linechat.views.ViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConversationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private ListView listView;
    /**
     * The adapter and the item click handler both read this same list instance, so it is only ever
     * cleared and refilled, never replaced.
     */
    private List<Conversation> conversations = new ArrayList<Conversation>();
    private BaseListAdapter<Conversation> adapter;
    private FrameSwipeRefreshLayout refreshLayout;
    private MessageStore conversationManager;
    private EmojiManager emotionManager;
    private boolean refreshing = false;
    /**
     * Null until onServiceConnected runs and again after onDestroyView, and onRefresh does nothing
     * while it is null.
     */
    private ImService.LocalBinder imService;
    private ServiceConnection imServiceConnection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_coversation_list, null);
        // A fragment can get a new view while it stays alive and registered, and EventBus throws
        // when the same subscriber is registered twice, so registration only happens the first
        // time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setupViews(view);
        return view;
    }

    private void findViews(View v) {
        listView = (ListView) v.findViewById(IdRes.lvConversation);
        refreshLayout = (FrameSwipeRefreshLayout) v.findViewById(IdRes.ptr_layout);
    }

    /**
     * refreshConversations has to run last because reloadConversations needs conversationManager,
     * from initManagers, and the adapter, from initLayout.
     */
    private void setupViews(View view) {
        initManagers();
        initLayout(view);
        setupListeners();
        refreshConversations();
    }

    /**
     * Stored rows show at once. The spinner and the server request follow 200 ms later on the
     * refresh layout's handler. A refresh that runs before the binding made in bindImService
     * connects keeps the spinner and is sent when it connects.
     */
    public void refreshConversations() {
        reloadConversations();
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The spinner is set before onRefresh, so if the service is not bound yet the
                // request is dropped but isRefreshing stays true for onServiceConnected to see.
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }, 200);
    }

    private void reloadConversations() {
        // The list is refilled in place because the adapter holds this exact list, and
        // notifyDataSetChanged then redraws every row from it.
        conversations.clear();
        conversations.addAll(conversationManager.queryConversations(ThConfigPrefs.getShareUid(getActivity())));
        adapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into conversations because that list backs the
                // adapter.
                Intent intent = ChatActivity.createIntent(getActivity(), conversations.get(position));
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(this);
    }

    private void initLayout(View view) {
        findViews(view);
        setupAdapter();
    }

    private void initManagers() {
        emotionManager = EmojiManager.getInstance();
        // Emojis are loaded here so that addEmojiSpans has its data by the time the first rows are
        // bound.
        emotionManager.loadEmojis(getActivity());
        conversationManager = MessageStore.getInstance(getActivity());
        // Binding is asynchronous, so imService stays null for now and the first refresh may run
        // before the connection exists.
        bindImService();
    }

    private void bindImService() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ImService.class);
        imServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                imService = (ImService.LocalBinder) service;
                // The request is resent only when a refresh is still pending, meaning the spinner
                // is on because onRefresh returned early while imService was null.
                if (refreshLayout.isRefreshing()) {
                    onRefresh();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive for as long
        // as this binding lasts.
        getActivity().bindService(intent, imServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void setupAdapter() {
        // The adapter survives when the view is re-created, because fields outlive onDestroyView,
        // and is only attached to the new ListView below.
        if (adapter == null) {
            adapter = new BaseListAdapter<Conversation>(getActivity(), LayoutRes.listitem_conversation, conversations) {

                @Override
                protected void convert(ViewHolder holder, Conversation item, int position) {
                    holder.setText(IdRes.tvConversationName, item.getName());
                    setUnreadCount(holder, item);
                    setContent(holder, item);
                    setAvatar(holder, item);
                }

                private void setAvatar(ViewHolder holder, Conversation item) {
                    ImageView avatarView = (ImageView) holder.getView(IdRes.ivConversationAvatar);
                    BitmapUtils.displayImage(item.getImg(), avatarView, DrawableRes.ic_avatar_default);
                }

                private void setUnreadCount(ViewHolder holder, Conversation item) {
                    String unReadCount = item.getUnreadCount();
                    // The badge shows only when the count parses to a number above zero, so "3"
                    // shows a badge reading 3, and any other value hides it.
                    if (CommonUtils.parseIntSafe(unReadCount) > 0) {
                        holder.setVisibility(IdRes.tvConversationUnRead, View.VISIBLE);
                        holder.setText(IdRes.tvConversationUnRead, unReadCount);
                    } else {
                        holder.setVisibility(IdRes.tvConversationUnRead, View.GONE);
                    }
                }

                @SuppressWarnings("deprecation")
                private void setContent(ViewHolder holder, Conversation item) {
                    final TextViewFixTouchConsume contentView = (TextViewFixTouchConsume) holder.getView(IdRes.tvConversationContent);
                    contentView.setMaxLines(2);
                    // Any exception while the preview is built leaves the content line blank
                    // instead of failing the whole row.
                    try {
                        Chat chat = item.getLatest();
                        // With no latest chat the preview is blank and the time comes from the
                        // conversation's own date, as chosen below.
                        if (chat == null) {
                            contentView.setText("");
                        } else if (!TextUtils.isEmpty(chat.getText())) {
                            // Plain newlines are changed to <br> because Html.fromHtml folds them
                            // into spaces, so "hi\nthere" still shows on two lines.
                            contentView.setText(Html.fromHtml(chat.getText().replaceAll("\\n", "<br>")));
                            contentView.setMovementMethod(new TextViewFixTouchConsume.FixMovementMethod());
                            CharSequence text = contentView.getText();
                            if (text instanceof Spannable) {
                                text.length();
                                Spannable s = (Spannable) contentView.getText();
                                // The emoji spans are built from the rendered plain string, in
                                // which the <br> tags have already become line breaks again.
                                contentView.setText(emotionManager.addEmojiSpans(getActivity(), text.toString()));
                            }
                        } else {
                            // A chat with no text is treated as media, and the type code of its
                            // first media entry picks the label.
                            List<Media> medias = chat.getMedia();
                            Media m = medias.get(0);
                            switch (CommonUtils.parseIntSafe(m.getT())) {
                                case 1: // 图片
                                    contentView.setText(getString(StringRes.media_type_image));
                                    break;
                                case 2: // 音频
                                    contentView.setText(getString(StringRes.media_type_audio));
                                    break;
                                case 3: // 视频
                                    contentView.setText(getString(StringRes.media_type_video));
                                    break;
                                case 4: // 表情
                                    contentView.setText(getString(StringRes.media_type_sticker));
                                    break;
                                case 5: // 位置
                                    // The title, when there is one, is appended straight after the
                                    // label with no separator; types 10 and 11 do the same.
                                    String title = getString(StringRes.media_type_location)
                                        + (TextUtils.isEmpty(m.getTitle()) ? "" : m.getTitle());
                                    contentView.setText(title);
                                    break;
                                case 6: // 名片
                                    contentView.setText(getString(StringRes.media_type_card));
                                    break;
                                case 10: // CRM
                                    String crmTitle = getString(StringRes.media_type_crm)
                                        + (TextUtils.isEmpty(m.getTitle()) ? "" : m.getTitle());
                                    contentView.setText(crmTitle);
                                    break;
                                case 11:
                                    String lineTitle = getString(StringRes.media_type_prod)
                                        + (TextUtils.isEmpty(m.getTitle()) ? "" : m.getTitle());
                                    contentView.setText(lineTitle);
                                    break;
                                case 30:
                                    // Type 30 shows the media's own ct text instead of a fixed
                                    // label.
                                    contentView.setText(m.getCt());
                                    break;
                                case 20:
                                    contentView.setText(getString(StringRes.media_type_coupon));
                                    break;
                                default:
                                    // Any other type code, including one that does not parse,
                                    // leaves the preview blank.
                                    contentView.setText("");
                            }
                        }
                        // The time shows relative to now, taken from the latest chat's date or,
                        // when there is no chat, from the conversation's date.
                        holder.setText(IdRes.tvConversationTime,
                            CommonUtils.formatRelativeTime(getActivity(), chat == null ? item.getDate() : chat.getDate()));
                    } catch (Exception e) {
                        contentView.setText("");
                    }
                }
            };
        }
        listView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        // While unbound this returns with the spinner still on, so onServiceConnected can retry
        // the request.
        if (imService == null) {
            return;
        }
        refreshing = true;
        HashMap<String, Object> params = new HashMap<String, Object>();
        String updateDate = conversationManager.queryConversationDate("", ThConfigPrefs.getShareUid(getActivity()));
        // last_update_date_local is only sent when the store has a date, so without one the
        // request carries just the count.
        if (!TextUtils.isEmpty(updateDate)) {
            params.put("last_update_date_local", updateDate);
        }
        params.put("count", 30);
        // Each request gets a fresh sequence id from the binder.
        imService.sendMessage(513, imService.nextSeqId(),
            params, true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes the unbind run only once, and clearing imService turns onRefresh
        // into a no-op until the next onCreateView binds again.
        if (imServiceConnection != null) {
            getActivity().unbindService(imServiceConnection);
            imServiceConnection = null;
            imService = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls methods with this name on the main thread, which lets them touch views.
     */
    public void onEventMainThread(ResponseEvent event) {
        // Code 514 stops the spinner and rereads the store only on success, 513 only stops the
        // spinner, 769 rereads on success, and 770 rereads every time.
        if (event.getCode() == 514) {
            refreshLayout.setRefreshing(false);
            if (event.isSuccess()) {
                reloadConversations();
            }
        } else if (event.getCode() == 513) {
            refreshLayout.setRefreshing(false);
        } else if (event.getCode() == 769) {
            if (event.isSuccess()) {
                reloadConversations();
            }
        } else if (event.getCode() == 770) {
            reloadConversations();
        }
    }
}
