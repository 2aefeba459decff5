/*
 * Shows one conversation: it reads the Conversation and optional target User from the intent,
 * binds ImService, and fills a ListView through ChatAdapter from the local MessageStore, asking
 * BuddyListApi for history when the store holds too little. Outgoing text and image chats are
 * saved locally, appended to the list, and sent through the service binder under a fresh sequence
 * id kept in pendingChats; replies arrive as EventBus ResponseEvents on the main thread and set
 * each chat's stLocal. Swipe-to-refresh walks older pages by pageIndex, and an EmotionPanel hosts
 * either the emoji fragment or the "more" fragment. The conversation must be present in the
 * intent, and imBinder must be connected before any send.
 */
package com.pelrirex.linechat.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.linechat.adapter.ChatAdapter;
import com.pelrirex.linechat.data.MessageStore;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.c.ResponseEvent;
import com.pelrirex.linechat.fragment.EmotionFragment;
import com.pelrirex.linechat.fragment.MoreFragment;
import com.pelrirex.linechat.api.BuddyListApi;
import com.pelrirex.linechat.model.Chat;
import com.pelrirex.linechat.model.Conversation;
import com.pelrirex.linechat.model.Media;
import com.pelrirex.linechat.model.UploadPicResponse;
import com.pelrirex.linechat.model.User;
import com.pelrirex.linechat.service.ImService;
import com.pelrirex.linechat.util.BitmapUtils2;
import com.pelrirex.linechat.util.EmojiInputHelper;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.Logger;
import com.pelrirex.linechat.views.EmotionPanel;
import com.pelrirex.linechat.views.FrameSwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class ChatActivity extends FragmentActivity implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ChatActivity.class.getSimpleName();

    // IM Server Interaction-----------------------------------------------------------
    private ServiceConnection serviceConnection;
    /**
     * Binder handed over in onServiceConnected; it stays null until then, and every send and
     * history request goes through it.
     */
    private ImService.LocalBinder imBinder;
    //---------------------------------------------------------------------------------

    private Conversation conversation;
    /**
     * Optional extra; when present it fixes the private-chat recipient and becomes users[1], when
     * absent the recipient is derived from latestChat().
     */
    private User targetUser;
    private MessageStore chatStore;

    // UI组件
    private ListView chatList;
    private TextView titleView;
    private ImageView backButton;
    private EditText inputField;
    private View mainLayout;
    private View titleBar;
    private TextView sendButton;
    private ImageView moreButton;
    private ImageView emotionButton;
    private EmotionPanel emotionPanel;
    private FrameSwipeRefreshLayout refreshLayout;

    // adapter组件
    private ChatAdapter chatAdapter;

    /**
     * Image upload endpoint: the system property xunjia.chat.upload if set, else one of two
     * built-in endpoints chosen by ImService.useTestServer.
     */
    private String uploadUrl = System.getProperty("xunjia.chat.upload", ImService.useTestServer ? "http://192.168.1.173:899/?action=msg&todo=app_upload_img" : "http://chat.im-service.example/?action=msg&todo=app_upload_img");
    /**
     * Not an AbsListView scroll state: it holds the last first-visible row index seen by onScroll,
     * reset to 0 when scrolling hides the panel.
     */
    private int scrollState = 0x00;
    /**
     * True until the first batch of history has been shown; while true a history load jumps to the
     * bottom, afterwards it keeps the reader near the rows just added.
     */
    private boolean initialLoad = true;
    private boolean textSent = false;

    private Logger log = new Logger(ChatActivity.class);

    /**
     * Sent chats awaiting a server reply, keyed by the string form of the sequence id they were
     * sent under; a 0x302 event removes the entry and sets stLocal.
     */
    private HashMap<String, Chat> pendingChats = new HashMap<>(); // 待确认的message
    /**
     * Backing list given to ChatAdapter; every change here is followed by notifyDataSetChanged,
     * and Collections.sort needs Chat to be Comparable.
     */
    private List<Chat> chats = new ArrayList<>(); // 聊天记录
    /**
     * Index 0 is the logged-in user, index 1 the target user, which is null when the intent
     * carried no user.
     */
    private List<User> users = new ArrayList<>(); // 聊天对象
    /**
     * Page number passed to queryChatPage; starts at 0 and grows by one on each refresh that finds
     * loaded chats.
     */
    private int pageIndex = 0x00; // 获取的历史记录页码

    /**
     * Id of the button (emotion or more) that last opened the panel; -1 matches neither button, so
     * the first tap always shows the panel and loads a fragment.
     */
    private int lastViewId = -0x01;
    private boolean emotionVisible = false;
    private boolean moreVisible = false;

    /**
     * Static hook for item clicks; adapter callbacks are forwarded here only when it is non-null.
     */
    public static ChatListener listener;

    /**
     * 聊天列表点击事件的回调
     */
    public interface ChatListener {
        public void onUserClick(String uid);

        public void onLinkClick(String url);

        public void onMediaClick(Chat chat);
    }

    /**
     * Callers set a list selection at once and post one of these messages a second later to set it
     * again. For 0x66, arg1 is a row count, so arg1 15 selects index 14.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x65: // 101 表聊天记录列表滑动至底部
                    log.i("160726--------mHandler: 101");
                    chatList.setSelection(chatAdapter.getCount() - 1);

                    break;
                case 0x66: // 102 表滑动至指定位置
                    log.i("160726--------mHandler: 102");
                    chatList.setSelection(msg.arg1 - 1);

                    break;
            }
        }
    };

    /**
     * 构造打开会话的intent
     */
    public static Intent createIntent(Context context, Conversation conversation) {
        // Only the conversation is passed; with no user extra, readExtras leaves targetUser null
        // and replies go to the other party of latestChat().
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("conversation", conversation);

        return intent;
    }

    /**
     * 构造带聊天对象的intent
     */
    public static Intent createIntentWithUser(Context context, User user, Conversation conversation) {
        // Keys must match readExtras, which reads both values back with getSerializable.
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("user", user);
        intent.putExtra("conversation", conversation);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Registered before binding so ResponseEvents from the first history request reach this
        // activity; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Must run before bindImService and initAll, since the connection callback and the adapter
        // setup both read conversation and targetUser.
        readExtras();

        bindImService();

        initAll();
    }

    /**
     * The chat a reply without a target user answers: the newest loaded one, else the
     * conversation's latest; null when there is neither.
     */
    private Chat latestChat() {
        return chats.isEmpty() ? conversation.getLatest() : chats.get(chats.size() - 0x01);
    }

    private void bindImService() {
        Intent intent = new Intent(this, ImService.class);
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                imBinder = (ImService.LocalBinder) service;

                // Loads the first page only when the conversation has a non-empty date; this needs
                // conversation and its date to be non-null.
                if (conversation.getDate().length() > 0x00 && imBinder != null) { // 服务建立后，加载本地聊天数据
                    int chatCount = chatStore.countChats(conversation.getCid(), ThConfigPrefs.getShareUid(getApplicationContext()));
                    // A single local chat counts as too few: count 1 goes to the server branch,
                    // count 2 loads page pageIndex (still 0 here) from the store.
                    if (chatCount > 0x01) { // 大于0x01条时先加载本地数据
                        List<Chat> lists = chatStore.queryChatPage(conversation.getCid(), ThConfigPrefs.getShareUid(getApplicationContext()), pageIndex);

                        chats.addAll(lists);

                        log.i("ChatActivity", "160726--------建立服务后，初次加载本地数据 mChats.size: " + chats.size());
                        if (chats != null && chats.size() > 0x00) {
                            // Sorting puts the page in display order; the last row is selected now
                            // and again a second later via message 0x65, and initialLoad turns
                            // false so later loads keep position.
                            Collections.sort(chats);
                            chatAdapter.notifyDataSetChanged();
                            chatList.setSelection(chatAdapter.getCount() - 0x01);
                            handler.sendEmptyMessageDelayed(0x65, 1000);
                            initialLoad = false;
                        }
                    } else { // 否则从服务端加载

                        log.i("ChatActivity", "160726--------建立服务后，初次加载数据id: " + conversation.getLatest().getId() + ", cid: " + conversation.getCid());
                        // History is requested anchored at the conversation's latest chat id; the
                        // 0x30a branch of onEventMainThread is what rereads the page from
                        // chatStore.
                        BuddyListApi.getInstance(ChatActivity.this).
                                getMessageList(imBinder, conversation.getCid(), "-1", conversation.getLatest().getId(), 0x0F, true);
                    }
                } else {
                    log.i("ChatActivity", "建立服务后，其他条件不满足，无法加载数据");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                log.i("service is disconnected...");
            }
        };


        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected runs later on the main
        // thread, after onCreate has returned.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initAll() {
        // Order matters: findViews fills the view fields the later steps use, setupAdapter creates
        // chatAdapter before setupEmotionPanel may notify it, and setupListeners relies on
        // emotionPanel.
        findViews();
        applyBackgrounds();
        initChatStore();
        setupAdapter();
        setupEmotionPanel();
        setupListeners();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both stay null when there are no extras; conversation is dereferenced throughout, so
            // it must be supplied.
            conversation = (Conversation) bundle.getSerializable("conversation");
            targetUser = (User) bundle.getSerializable("user");
        }
    }

    private void initChatStore() {
        chatStore = MessageStore.getInstance(getApplicationContext());
    }

    private void setupAdapter() {
        // Starts with send hidden and "more" shown, matching an empty input; afterTextChanged
        // swaps them once text is typed. The emoji fragment is loaded up front.
        titleView.setText(conversation.getName());
        sendButton.setVisibility(View.GONE);
        moreButton.setVisibility(View.VISIBLE);
        showEmotionFragment();

        User loginUser = ThConfigPrefs.getShareUser(ChatActivity.this);
        users.add(loginUser);

        users.add(targetUser);

        // Media and link clicks go to the static listener, text clicks and long clicks do nothing,
        // and resend rebuilds the failed chat.
        chatAdapter = new ChatAdapter(this, chats, users, new ChatAdapter.ChatListener() {
            @Override
            public void onChatClick(Chat chat) {
                if (listener != null) {
                    listener.onMediaClick(chat);
                }
            }

            @Override
            public void onTextLongClick(String text) {
                // 暂无功能
            }

            @Override
            public void onOpenLink(String url) {
                if (listener != null) {
                    listener.onLinkClick(url);
                }
            }

            @Override
            public void onTextClick(String text) {
                // 暂无功能
            }

            @Override
            public void onResendClick(int position) {
                // The failed chat leaves its row and is sent again as a new entry at the end of
                // the list, keeping its idLocal; the first media's type decides how.
                Chat chat = (Chat) chatAdapter.getItem(position);
                // Stays -0x65 when reading the first media's type throws, as with no media, so
                // such chats fall to the default branch and resend their text and media as they
                // are.
                int msgType = -0x65;
                try {
                    msgType = CommonUtils.parseIntOrDefault(chat.getMedia().get(0x00).getT(), -0x65);
                } catch (Exception ex) {
                }

                switch (msgType) {
                    case 0x01: // 图片消息重发
                        // An http url means the upload already replaced the local path, so only
                        // the send is repeated; otherwise the url is still the local file path and
                        // the image is uploaded again.
                        if (chat.getMedia().get(0x00).getUrl().startsWith("http")) { // 图片已上传
                            chats.remove(position);

                            sendChat(chat.getIdLocal(), "", chat.getMedia());
                            chatAdapter.notifyDataSetChanged();
                        } else { // 图片未上传
                            chats.remove(position);

                            sendImageMessage(chat.getIdLocal(), chat.getMedia().get(0x00).getUrl());
                            chatAdapter.notifyDataSetChanged();
                        }

                        break;

                    // Type 2 chats are left in place and not resent.
                    case 0x02:
                        break;
                    default:
                        chats.remove(position);

                        sendChat(chat.getIdLocal(), chat.getText(), chat.getMedia());
                        chatAdapter.notifyDataSetChanged();

                        break;
                }
            }
        });
        chatList.setAdapter(chatAdapter);
        chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 请勿删除这个方法，setOnScrollListener必须要实现这个方法
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only a change of the first visible row can close the panel: if hideIfShowing
                // reports it closed it, icons and flags reset and the stored index becomes 0;
                // otherwise the new index is stored.
                if (scrollState != firstVisibleItem) {
                    if (emotionPanel.hideIfShowing()) {
                        scrollState = 0x00;
                        emotionButton.setImageResource(R.drawable.ic_line_chat_face);
                        moreButton.setImageResource(R.drawable.ic_line_chat_more);
                        emotionVisible = false;
                        moreVisible = false;
                    } else {
                        scrollState = firstVisibleItem;
                    }
                } else {
                    scrollState = firstVisibleItem;
                }
            }
        });
    }

    private void setupEmotionPanel() {
        pendingChats.clear();
        // The panel binds the llEmotion container, the ptr_layout content view and the input
        // field; the same input field is also handed to EmojiInputHelper.
        emotionPanel = EmotionPanel.with(this)
                .bindEmotionView(findViewById(R.id.llEmotion))
                .bindContentView(findViewById(R.id.ptr_layout))
                .bindEditText(inputField)
                .build();
        EmojiInputHelper.getInstance(this).setEditText(inputField);
        // Same first-load steps as in onServiceConnected, applied to any chats already present at
        // this point.
        if (chats != null && chats.size() > 0x00) {
            Collections.sort(chats);
            chatAdapter.notifyDataSetChanged();
            chatList.setSelection(chatAdapter.getCount() - 0x01);
            handler.sendEmptyMessageDelayed(0x65, 1000);
            initialLoad = false;
        }
        emotionPanel.setOnPanelHideListener(new EmotionPanel.EmotionPanelListener() {
            @Override
            public void onPanelHidden() {
                // However the panel hides, both icons and flags reset and the list jumps to its
                // last row a second later.
                emotionButton.setImageResource(R.drawable.ic_line_chat_face);
                moreButton.setImageResource(R.drawable.ic_line_chat_more);
                emotionVisible = false;
                moreVisible = false;
                inputField.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        chatList.setSelection(chatAdapter.getCount() - 0x01);
                    }
                }, 1000);
            }
        });
    }

    private void setupListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ivChatEmotion).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the emotion state; opening emotions also resets the "more" icon and flag.
                if (emotionVisible) {
                    emotionVisible = false;
                    emotionButton.setImageResource(R.drawable.ic_line_chat_face);
                } else {
                    emotionVisible = true;
                    emotionButton.setImageResource(R.drawable.ic_line_chat_keyboard);
                    moreButton.setImageResource(R.drawable.ic_line_chat_more);
                    moreVisible = false;
                }
                // A second tap on the same button toggles the panel; a tap after the other button
                // opens it and swaps the fragment shown in fmEmotionview.
                if (v.getId() == lastViewId) {
                    emotionPanel.toggle();
                } else {
                    emotionPanel.showPanel(true);
                    lastViewId = v.getId();
                    showEmotionFragment();
                }
            }
        });
        findViewById(R.id.ivChatMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreVisible) {
                    moreVisible = false;
                    moreButton.setImageResource(R.drawable.ic_line_chat_more);
                } else {
                    moreVisible = true;
                    emotionButton.setImageResource(R.drawable.ic_line_chat_face);
                    moreButton.setImageResource(R.drawable.ic_line_chat_close);
                    emotionVisible = false;
                }
                // Same pattern as the emotion button, but it loads MoreFragment.
                if (v.getId() == lastViewId) {
                    emotionPanel.toggle();
                } else {
                    lastViewId = v.getId();
                    emotionPanel.showPanel(true);
                    showMoreFragment();
                }
            }
        });
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(
                    CharSequence charSequence,
                    int start,
                    int count,
                    int after) {
                // 请勿删除这个方法，addTextChangedListener必须要实现这个方法
            }

            @Override
            public void onTextChanged(
                    CharSequence charSequence,
                    int start,
                    int before,
                    int count) {
                // 请勿删除这个方法，addTextChangedListener必须要实现这个方法
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Send and more share the slot: any text shows send, and an empty field shows more
                // again, including after send clears the field.
                if (editable.length() > 0x00) {
                    sendButton.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty idLocal makes sendChat create a new local id; media is null so only text
                // goes out.
                sendChat("", inputField.getText().toString(), null);
                textSent = true;
                inputField.setText("");
            }
        });
    }

    /**
     * 发送消息；idLocal为空时生成新的本地id
     */
    private void sendChat(String idLocal, String text, List<Media> media) {
        // Bumps the conversation's message total kept as a string: "7" becomes "8".
        String cTotalCount = conversation.getTotalCount();
        int sTotalCount = CommonUtils.parseIntSafe(cTotalCount);
        int toTotalCount = sTotalCount + 0x01;
        cTotalCount = String.valueOf(toTotalCount);
        conversation.setTotalCount(cTotalCount);

        HashMap<String, Object> params = new HashMap<>();

        final Chat chat = new Chat();

        User loginUser = ThConfigPrefs.getShareUser(getApplicationContext());
        String fromType = loginUser.getType();
        String fromId = loginUser.getUid();

        // Only ctype 1 (private chat) carries tid and tt; other types are sent without a
        // recipient.
        int ctype = CommonUtils.parseIntSafe(conversation.getCtype());
        if (0x01 == ctype) { // 私聊
            String sendUid = "";
            String sendType = "";
            // Recipient is the target user from the intent if any, otherwise the other party of
            // latestChat(): its receiver if we sent it, else its sender. With neither, tid and tt
            // stay empty strings.
            if (targetUser != null) { // 首次发消息
                sendUid = targetUser.getUid();
                sendType = targetUser.getType();
            } else if (latestChat() != null) { // 再次发消息
                Chat newChat = latestChat();
                if (fromId.equals(newChat.getFid())) {
                    sendUid = newChat.getTid();
                    sendType = newChat.getTt();
                } else {
                    sendUid = newChat.getFid();
                    sendType = newChat.getFt();
                }
            }

            chat.setTid(sendUid);
            chat.setTt(sendType);
            params.put("tid", sendUid);
            params.put("tt", sendType);
        }

        chat.setFid(fromId);
        chat.setFt(fromType);
        params.put("fid", fromId);
        params.put("ft", fromType);

        chat.setCid(conversation.getCid());
        params.put("cid", conversation.getCid());

        // The date is in seconds shifted by the stored interval: 5000123 ms becomes 5000 s, and an
        // interval of "20" gives "4980". Long.parseLong throws if the stored interval is not a
        // number.
        long currentTime = System.currentTimeMillis();
        currentTime /= 1000;
        currentTime -= Long.parseLong(ThConfigPrefs.getInterval(getApplicationContext()));

        String dateString = String.valueOf(currentTime);
        chat.setDate(dateString);
        params.put("date", dateString);

        // New chats get a random UUID without dashes, 32 hex characters; resends keep the idLocal
        // of the chat they replace.
        if (TextUtils.isEmpty(idLocal)) {
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString().replace("-", "");
            chat.setIdLocal(uuidString);
        } else {
            chat.setIdLocal(idLocal);
        }

        // Own chats are stored as read; stLocal starts at "0" and a 0x302 event changes it to "1"
        // on success or "-1" on failure.
        chat.setIsRead("1");
        chat.setStLocal("0");

        chat.setText(text);
        params.put("text", text);


        if (media != null) {
            chat.setMedia(media);
            params.put("media", media);
        }

        // The chat is registered under its sequence id before the request goes out, so a reply
        // carrying that id finds it in pendingChats; then it is stored and appended.
        long seqId = imBinder.nextSeqId();
        pendingChats.put(String.valueOf(seqId), chat);
        imBinder.sendUploadRequest(chat.getIdLocal(), seqId, params);

        chatStore.saveChat(conversation, chat, conversation.getCid(), fromId);

        chats.add(chat);
        chatAdapter.notifyDataSetChanged();

        chatList.setSelection(chatAdapter.getCount() - 0x01);
    }

    /**
     * 先保存并显示图片消息，图片上传成功后再发送
     */
    private void sendImageMessage(String idLocal, final String fileUri) {
        String cTotalCount = conversation.getTotalCount();
        int sTotalCount = CommonUtils.parseIntSafe(cTotalCount);
        int toTotalCount = sTotalCount + 0x01;
        cTotalCount = String.valueOf(toTotalCount);
        conversation.setTotalCount(cTotalCount);

        final HashMap<String, Object> params = new HashMap<>();

        // Builds the same fields as sendChat, but with null text and one media of type "1" whose
        // url is the local file path.
        final Chat chat = new Chat();

        User loginUser = ThConfigPrefs.getShareUser(getApplicationContext());
        String fromType = loginUser.getType();
        final String fromId = loginUser.getUid();

        int ctype = CommonUtils.parseIntSafe(conversation.getCtype());
        if (0x01 == ctype) { // 私聊

            String sendUid = "";
            String sendType = "";
            if (targetUser != null) { // 首次发消息
                sendUid = targetUser.getUid();
                sendType = targetUser.getType();
            } else if (latestChat() != null) { // 再次发消息
                Chat newChat = latestChat();
                if (fromId.equals(newChat.getFid())) {
                    sendUid = newChat.getTid();
                    sendType = newChat.getTt();
                } else {
                    sendUid = newChat.getFid();
                    sendType = newChat.getFt();
                }
            }

            chat.setTid(sendUid);
            chat.setTt(sendType);
            params.put("tid", sendUid);
            params.put("tt", sendType);
        }

        chat.setFid(fromId);
        chat.setFt(fromType);
        params.put("fid", fromId);
        params.put("ft", fromType);

        chat.setCid(conversation.getCid());
        params.put("cid", conversation.getCid());

        long currentTime = System.currentTimeMillis();
        currentTime /= 1000;
        currentTime -= Long.parseLong(ThConfigPrefs.getInterval(getApplicationContext()));

        String dateString = String.valueOf(currentTime);
        chat.setDate(dateString);
        params.put("date", dateString);

        if (TextUtils.isEmpty(idLocal)) {
            UUID uuid = UUID.randomUUID();
            String uuidString = uuid.toString().replace("-", "");
            chat.setIdLocal(uuidString);
        } else {
            chat.setIdLocal(idLocal);
        }

        chat.setIsRead("1");
        chat.setStLocal("0");

        chat.setText(null);

        // params holds this same list and Media object, so the url set in onSuccess is also the
        // url sent in params.
        final Media media = new Media();
        media.setUrl(fileUri);
        media.setT("1");

        List<Media> current = new ArrayList<>();
        current.add(media);
        chat.setMedia(current);

        params.put("media", current);

        // Saved and shown with the local path before uploading, so the row appears at once; the IM
        // send happens only in onSuccess.
        chatStore.saveChat(conversation, chat, conversation.getCid(), fromId);

        chats.add(chat);
        chatAdapter.notifyDataSetChanged();

        chatList.setSelection(chatAdapter.getCount() - 0x01);

        BitmapUtils2.uploadImage(ChatActivity.this, conversation.getCid(), fileUri, uploadUrl, new BitmapUtils2.UploadCallback<UploadPicResponse>() {
            @Override
            public void onSuccess(UploadPicResponse response) {
                // Replaces the local path with the uploaded url and saves again, then sends
                // exactly as sendChat does, under a new sequence id.
                media.setUrl(response.data.url);

                chatStore.saveChat(conversation, chat, conversation.getCid(), fromId);

                long seqId = imBinder.nextSeqId();
                pendingChats.put(String.valueOf(seqId), chat);
                imBinder.sendUploadRequest(chat.getIdLocal(), seqId, params);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Marks the row failed; the resend handler then sees a non-http url and uploads
                // again.
                chat.setStLocal("-1");
                chatStore.saveChat(conversation, chat, conversation.getCid(), fromId);
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    // 表情输入模块---------------------------------------------------------------------

    /**
     * 表情窗口显示
     */
    private void showEmotionFragment() {
        // Each call creates a fresh fragment and replaces whatever fills fmEmotionview, the
        // container shared with MoreFragment.
        EmotionFragment emotionFragment = new EmotionFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fmEmotionview, emotionFragment);
        transaction.commit();
    }

    /**
     * 更多窗口显示
     */
    private void showMoreFragment() {
        MoreFragment moreFragment = new MoreFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fmEmotionview, moreFragment);
        transaction.commit();
    }


    // 界面显示相关---------------------------------------------------------------------

    private void applyBackgrounds() {
        // Backgrounds come from saved style prefs; each resource id is checked against its stored
        // type and falls back to line_bg_fragment when not available.
        Resources resources = getResources();

        Context context = getApplicationContext();
        int mainColor = ThConfigPrefs.getChatStyleBgRes(context);
        boolean isMainValid = CommonUtils.isResourceAvailable(resources, mainColor, ThConfigPrefs.getChatStyleBgType(context));
        mainLayout.setBackgroundResource(
                isMainValid ? mainColor : R.color.line_bg_fragment);

        int bottomColor = ThConfigPrefs.getChatStyleHeadBgRes(context);
        boolean isBottomValid = CommonUtils.isResourceAvailable(resources, bottomColor, ThConfigPrefs.getChatStyleHeadBgType(context));
        titleBar.setBackgroundResource(
                isBottomValid ? bottomColor : R.color.line_bg_fragment);
    }

    @Override
    public void onBackPressed() {
        // Back first lets the panel close itself; the activity handles back only when the panel
        // did not take it.
        if (!emotionPanel.interceptBackPressed()) {
            super.onBackPressed();
        }
    }

    private void findViews() {
        chatList = (ListView) findViewById(R.id.lvChat);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.ivBack);
        inputField = (EditText) findViewById(R.id.etChatContent);
        mainLayout = findViewById(R.id.llChatMain);
        titleBar = findViewById(R.id.rlTitleBg);
        sendButton = (TextView) findViewById(R.id.btnChatSend);
        moreButton = (ImageView) findViewById(R.id.ivChatMore);
        emotionButton = (ImageView) findViewById(R.id.ivChatEmotion);
        refreshLayout = (FrameSwipeRefreshLayout) findViewById(R.id.ptr_layout);

        // A swipe-down on the refresh layout calls onRefresh to load older chats.
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Marks the conversation read through BuddyListApi with the binder, then in chatStore,
        // which also takes the other party's uid, derived as in sendChat and null for non-private
        // chats.
        BuddyListApi.getInstance(this).markConversationRead(imBinder, conversation.getCid(), true);

        String uid = ThConfigPrefs.getShareUser(getApplicationContext()).getUid();

        String sendUid = null;

        int ctype = CommonUtils.parseIntSafe(conversation.getCtype());
        if (0x01 == ctype) { // 私聊
            if (targetUser != null) { // 首次发消息
                sendUid = targetUser.getUid();
            } else if (latestChat() != null) { // 再次发消息
                Chat newChat = latestChat();
                if (uid.equals(newChat.getFid())) {
                    sendUid = newChat.getTid();
                } else {
                    sendUid = newChat.getFid();
                }
            }
        }

        // 更新Message
        chatStore.markConversationRead(uid, sendUid, conversation.getCid());

        setResult(0x66);

        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
    }

    /**
     * 拍照和相册获取图片的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.d("More", "onActivityResult: is run");

        switch (requestCode) {
            // A usable path sends the image and breaks to the super call below; an empty gallery
            // path or a missing camera file returns early and skips it, while other request codes
            // go straight to super.
            case 1000: // 图片选择请求码

                String photoPath = BitmapUtils2.getImagePath(ChatActivity.this, data);

                if (!TextUtils.isEmpty(photoPath)) {
                    sendImageMessage("", photoPath);
                    break;
                }

                return;

            case 1001: // 拍照请求码
                // The camera result is read from the path BitmapUtils2 recorded, not from the
                // intent, and the file must exist on disk.
                String cameraPath = BitmapUtils2.cameraPath;
                if (!TextUtils.isEmpty(cameraPath) && new File(cameraPath).exists()) {
                    sendImageMessage("", cameraPath);
                    break;
                }

                return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    // 来自服务端的数据通信接口-------------------------------------------------------------

    public void onEventMainThread(ResponseEvent event) {
        // A new incoming chat is appended at the end without sorting, then the view jumps to the
        // bottom now and again a second later.
        if (event.getCode() == 0x301) { // 769 新数据通知
            if (event.isSuccess()) { // 获取到新数据
                log.i("160726--------获取一条新数据");
                Chat chat = (Chat) event.getData();
                if (chat != null) {
                    chats.add(chat);
                    chatAdapter.notifyDataSetChanged();
                    chatList.setSelection(chatAdapter.getCount() - 0x01);

                    handler.sendEmptyMessageDelayed(0x65, 1000);
                }
            }
        } else if (event.getCode() == 0x302) { // 770 发新数据服务端反馈
            log.i("160726--------发新数据服务端反馈");
            // Replies whose sequence id is not pending are ignored; on success the pending chat
            // takes the server id from the reply data.
            if (pendingChats.containsKey(String.valueOf(event.getSeqId()))) {
                Chat chat = pendingChats.remove(String.valueOf(event.getSeqId()));
                if (event.isSuccess()) {
                    Chat newChat = (Chat) event.getData();
                    chat.setStLocal("1");
                    chat.setId(newChat.getId());
                } else {
                    chat.setStLocal("-1");
                }
                chatAdapter.notifyDataSetChanged();
                chatList.setSelection(chatAdapter.getCount() - 0x01);

                handler.sendEmptyMessageDelayed(0x65, 1000);
            }
        } else if (event.getCode() == 0x221) { // 545 不处理


        } else if (event.getCode() == 0x30a) { // 778 获取历史记录多消息

            // Rereads page pageIndex from the store and adds it to chats before sorting.
            List<Chat> lists = chatStore.queryChatPage(conversation.getCid(), ThConfigPrefs.getShareUid(getApplicationContext()), pageIndex);
            if (lists != null && lists.size() > 0x00) {

                log.i("160726--------新获取的历史数据 lists.size: " + lists.size());

                chats.addAll(lists);
                Collections.sort(chats);
                chatAdapter.notifyDataSetChanged();
                // The first load jumps to the bottom; later loads select index lists.size() - 1,
                // so with 15 new rows index 14 is selected now and again after a second via 0x66
                // with arg1 15.
                if (initialLoad) {
                    chatList.setSelection(chatAdapter.getCount() - 0x01);
                    handler.sendEmptyMessageDelayed(0x65, 1000);
                    initialLoad = false;
                } else {
                    chatList.setSelection(lists.size() - 0x01);

                    Message message = new Message();
                    message.what = 0x66;
                    message.arg1 = lists.size();
                    handler.sendMessageDelayed(message, 1000);
                }
            } else {
                log.i("160726--------新获取的历史数据 lists.size: 0");
            }
            // Stops the indicator whether or not rows came back, which ends a refresh started in
            // onRefresh.
            stopRefreshing();

        }
    }

    // 停止刷新
    public void stopRefreshing() {
        // The null check covers calls made before findViews has set refreshLayout.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Called when a swipe gesture triggers a refresh.
     */
    @Override
    public void onRefresh() {
        // Needs at least one loaded chat, both to page further and to use the first chat's id as
        // the history anchor.
        if (chats != null && chats.size() > 0x00) {

            // pageIndex advances before the query, so the page already loaded is not read again.
            pageIndex = pageIndex + 0x01;

            List<Chat> lists = chatStore.queryChatPage(conversation.getCid(), ThConfigPrefs.getShareUid(getApplicationContext()), pageIndex);
            // A local page of 15 or more rows is shown directly; a shorter one is not added, and
            // the server is asked for history before the first loaded chat's id. The indicator is
            // left running on that path, since stopRefreshing is called from the 0x30a handler.
            if (lists != null && lists.size() >= 0x0F) {
                chats.addAll(lists);

                Collections.sort(chats);
                chatAdapter.notifyDataSetChanged();
                chatList.setSelection(lists.size() - 0x01);
                Message message = new Message();
                message.what = 0x66;
                message.arg1 = lists.size();
                handler.sendMessageDelayed(message, 1000);

                stopRefreshing();
            } else {

                log.i("160726--------获取的历史的起始id: " + chats.get(0x00).getId() + ", cid: " + conversation.getCid());
                BuddyListApi.getInstance(ChatActivity.this).
                        getMessageList(imBinder, conversation.getCid(), "-1", chats.get(0x00).getId(), 0x0F, true);
            }
        } else {
            stopRefreshing();
        }
    }
}
