/*
 * Abstract chat screen that shows one conversation's message history and an input bar with emoji
 * and photo panels. onCreate hides the soft keyboard, registers with EventBus (undone in
 * onDestroy), inflates the layout, then runs its setup steps in a fixed order. initExtra must run
 * before the header and list steps because both read the conversation and other user it loads from
 * the intent. History comes a page at a time from GreenDaoManager for the conversation's cid and
 * uid; each page is reversed, and pull-to-refresh inserts the next page above the current
 * messages. Subclasses supply the chat service setup, listeners, message sending and user-info
 * lookup.
 */
package com.pelrirex.linechat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.greendao.db.UserInfo;
import com.pelrirex.linechat.ui.adapter.AutoSwipeRefreshLayout;
import com.pelrirex.linechat.ui.adapter.LineChatAdapter;
import com.pelrirex.linechat.ui.model.ChatEmotion;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.FaceConversionUtil;
import com.pelrirex.linechat.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseChatActivity extends FragmentActivity {
    /**
     * Message count above which the list is stacked from the bottom and scrolled to the last item;
     * with 8 or fewer messages the list stays top-aligned.
     */
    protected static final int PAGE_SIZE_MAX = 8;
    protected Logger mLogger = new Logger(LineChatActivity.class);
    protected TextView tvTitle, tvPhoto, tvCamera;
    protected LinearLayout rlPhotoChoose;
    protected RecyclerView rvMsg;
    /**
     * Shared with lineChatAdapter as its backing list, so older pages are inserted into this same
     * list rather than replacing it; null when no conversation extra was passed.
     */
    protected volatile List<ChatInfo> chatInfoList;
    protected ConversationListInfo mConversationListInfo;
    protected UserInfo mUserInfo;
    protected List<UserInfo> mCurrentWinUsers = new ArrayList<>();
    protected EditText etChatContent;
    protected ImageView ivChatEmotion, ivChatMore;
    protected RelativeLayout rlEmojiChoose;
    protected TextView btnChatSend;
    protected volatile LineChatAdapter lineChatAdapter;
    private AutoSwipeRefreshLayout swipeLayout;
    /**
     * Index of the last loaded history page; it starts at the int default of 0 and only
     * pull-to-refresh advances it.
     */
    protected volatile int page;
    /**
     * Whether the photo panel or the emoji panel is open; each click handler clears the other
     * flag, so at most one is true.
     */
    private boolean selectedMore, selectedEmote;
    /**
     * Cursor position saved when the photo panel opens and after each emoji edit, for subclasses
     * to read.
     */
    protected int mETSelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 键盘默认不弹出对话
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mLogger.d("onCreate()");
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_linechat);

        // Runs before initExtra, so at this point mConversationListInfo and mUserInfo are still
        // null.
        initChatService();// 初始化ChatService
        initExtra();
        initHeader();
        initChatList();
        initChatBtm();
        setListener();
    }

    /**
     * 发送列表的初始化
     */
    private void initChatBtm() {
        initChatBtmSendAndView();
        initChatBtmEmojiAndView();
        initChatBtmSendPhotoView();
        setChatBtmSendListener();
    }

    private void setChatBtmSendListener() {
        // 表情点击事件（思路：点击表情显示ViewPager）
        ivChatEmotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPhotoChoose.setVisibility(View.GONE);// 隐藏照片选择器
                // Opening the emoji panel hides the keyboard and turns the icon into a keyboard
                // icon; clicking again reverses this. selectedMore is cleared because the photo
                // panel was just hidden above.
                if (!selectedEmote) {
                    CommonUtils.hideKeyboard(BaseChatActivity.this, etChatContent);
                    rlEmojiChoose.setVisibility(View.VISIBLE);
                    ivChatEmotion.setImageResource(R.drawable.ic_line_chat_keyboard);
                    selectedEmote = true;
                    selectedMore = false;
                } else {
                    CommonUtils.showKeyboard(BaseChatActivity.this, etChatContent);
                    rlEmojiChoose.setVisibility(View.GONE);
                    ivChatEmotion.setImageResource(R.drawable.ic_line_chat_face);
                    selectedEmote = false;
                }
            }
        });

        // photo点击事件
        ivChatMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlEmojiChoose.setVisibility(View.GONE);// 隐藏emoji选择器
                if (!selectedMore) {
                    CommonUtils.hideKeyboard(BaseChatActivity.this, etChatContent);
                    // image more of the select
                    ivChatMore.setImageResource(R.drawable.ic_line_chat_close);
                    rlPhotoChoose.setVisibility(View.VISIBLE);

                    // Saved here because hiding the keyboard for the photo panel can move focus
                    // away from the input field.
                    mETSelection = etChatContent.getSelectionStart();

                    selectedMore = true;
                    selectedEmote = false;
                } else {
                    CommonUtils.showKeyboard(BaseChatActivity.this, etChatContent);
                    // image more of the select
                    ivChatMore.setImageResource(R.drawable.ic_line_chat_more);
                    rlPhotoChoose.setVisibility(View.GONE);
                    selectedMore = false;
                }
            }
        });

        // 根据是否 有内容 作出选择
        etChatContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button and the more button share a slot: any text shows send, and an
                // empty field shows more.
                if (s.length() > 0) {
                    btnChatSend.setVisibility(View.VISIBLE);
                    ivChatMore.setVisibility(View.GONE);
                } else {
                    btnChatSend.setVisibility(View.GONE);
                    ivChatMore.setVisibility(View.VISIBLE);
                }
            }
        });

        // EditText点击事件，点击弹出键盘
        etChatContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The cursor is shown again because each emoji click hides it.
                etChatContent.setCursorVisible(true);
                // Emoji's selected
                rlEmojiChoose.setVisibility(View.GONE);
                ivChatEmotion.setImageResource(R.drawable.ic_line_chat_face);
                selectedEmote = false;
                // More's selected
                ivChatMore.setImageResource(R.drawable.ic_line_chat_more);
                rlPhotoChoose.setVisibility(View.GONE);
                selectedMore = false;
                // Returning false lets the EditText still handle the touch itself, so it gets
                // focus and cursor placement.
                return false;
            }
        });
    }

    private void initChatBtmSendAndView() {
        etChatContent = findViewById(R.id.etChatContent);
        ivChatEmotion = findViewById(R.id.ivChatEmotion);
        ivChatMore = findViewById(R.id.ivChatMore);
        ivChatMore.setVisibility(View.VISIBLE);
        // 发送的内容部分
        btnChatSend = findViewById(R.id.btnChatSend);
        btnChatSend.setVisibility(View.GONE);
    }

    private void initChatBtmSendPhotoView() {
        rlPhotoChoose = findViewById(R.id.rlPhotoChoose);
        rlPhotoChoose.setVisibility(View.GONE);
        tvPhoto = findViewById(R.id.tvPhoto);
        tvCamera = findViewById(R.id.tvCamera);
    }

    /**
     * 获取聊天记录列表
     */
    protected List<ChatInfo> getChatListByPage(int page) {
        // Requires mConversationListInfo to be non-null; both callers check this first.
        return GreenDaoManager.getInstance(BaseChatActivity.this).getChatListByCidId(
                mConversationListInfo.getCid(), mConversationListInfo.getUid(), page);
    }

    protected abstract void initChatService();

    /**
     * 初始化 聊天列表
     */
    private void initChatList() {
        // 刷新布局
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setColorSchemeResources(R.color.linechat_page_top);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a conversation there is nothing to load, so the spinner is stopped at
                // once.
                if (mConversationListInfo == null) {
                    swipeLayout.setRefreshing(false);
                    return;
                }
                // E.g. page 0 is shown, so a pull asks for page 1; if that comes back null or
                // empty, page returns to 0 and the next pull tries page 1 again.
                page++;
                mLogger.d("下拉刷新时 page = " + page);
                List<ChatInfo> newInfoList = getChatListByPage(page);
                if (newInfoList == null || newInfoList.isEmpty()) {
                    page--;
                } else {
                    // 反转数据新到旧
                    Collections.reverse(newInfoList);
                    // Inserting at index 0 puts the older page above the messages already shown; a
                    // full data-set refresh follows because every existing position shifts.
                    chatInfoList.addAll(0, newInfoList);
                    lineChatAdapter.notifyDataSetChanged();
                }
                // Stopped on both paths, so the spinner never stays on after a pull.
                swipeLayout.setRefreshing(false);
            }
        });

        rvMsg = findViewById(R.id.rvMsg);
        // The adapter gets two users: the logged-in user first, then the other user from the
        // intent, which is null if that extra was missing.
        mCurrentWinUsers.add(LocalPrefeDao.getLoginUserInfo(BaseChatActivity.this));
        mCurrentWinUsers.add(mUserInfo);
        // onCreate runs on the UI thread, and Activity.runOnUiThread runs the action at once in
        // that case, so the list is built before initChatBtm.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With no conversation, chatInfoList and lineChatAdapter stay null and the list
                // gets no adapter.
                if (mConversationListInfo == null) return;
                chatInfoList = getChatListByPage(page);
                Collections.reverse(chatInfoList);
                // Resend and user-info clicks from list items are passed on to the abstract
                // subclass methods.
                lineChatAdapter = new LineChatAdapter(chatInfoList, mCurrentWinUsers, new LineChatAdapter.OnItemClickListener() {
                    @Override
                    public void reSendChatMessage(ChatInfo chatInfo) {
                        doSendChatMessage(chatInfo);
                    }

                    @Override
                    public void getUserInfo(ChatInfo chatInfo, int position) {
                        requestUserInfo(chatInfo, position);
                    }
                });
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(BaseChatActivity.this);
                // 消息数量超过一页时，最后一条数据可见
                if (chatInfoList.size() > PAGE_SIZE_MAX) {
                    linearLayoutManager.setStackFromEnd(true);
                }
                rvMsg.setLayoutManager(linearLayoutManager);
                rvMsg.setAdapter(lineChatAdapter);

                if (lineChatAdapter.getItemCount() > PAGE_SIZE_MAX) {
                    // With 9 items this scrolls to position 8, the last one.
                    rvMsg.scrollToPosition(lineChatAdapter.getItemCount() - 1);
                }
            }
        });

    }

    protected abstract void requestUserInfo(ChatInfo chatInfo, int position);

    /**
     * 发送（或重发）消息，由子类实现
     *
     * @param chatInfo
     */
    protected abstract void doSendChatMessage(ChatInfo chatInfo);

    /**
     * 初始化头部
     */
    private void initHeader() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = findViewById(R.id.tvTitle);
        // The title is set only when the conversation has a non-empty name; otherwise the layout's
        // own text stays.
        if (mConversationListInfo != null) {
            String obj = mConversationListInfo.getName();
            if (!TextUtils.isEmpty(obj)) tvTitle.setText(obj);
        }
    }

    protected abstract void setListener();

    /**
     * 初始化传递进来的数据
     */
    private void initExtra() {
        Intent intent = getIntent();
        // Either extra may be absent and then stays null; later steps check only
        // mConversationListInfo.
        mConversationListInfo = (ConversationListInfo) intent.getSerializableExtra("ConversationListInfo");// 从前一个页面，获取 选择的CID 和 UID
        mUserInfo = (UserInfo) intent.getSerializableExtra("OtherUser");
    }

    /**
     * 初始化 表情选择器
     */
    private void initChatBtmEmojiAndView() {
        rlEmojiChoose = findViewById(R.id.rlEmojiChoose);
        rlEmojiChoose.setVisibility(View.GONE);
        ViewPager viewPager = findViewById(R.id.vpEmojiChoose);
        LinearLayout llPoint = findViewById(R.id.llPoint);
        new EmojiManager(viewPager, llPoint, new EmojiManager.OnEmojiItemClickListener() {

            @Override
            public void selectedEmoji(ChatEmotion item, FaceConversionUtil mFaceConversionUtil) {
                // The delete key removes the text just before the cursor: one character, or a
                // whole emoji code as measured by getDeleteNum. Nothing happens at position 0.
                if (item.getResId() == R.drawable.ic_emoji_delete) {
                    int position = etChatContent.getSelectionStart();
                    String text = etChatContent.getText().toString();
                    if (position > 0) {
                        int delNum = getDeleteNum(mFaceConversionUtil, text, position);
                        etChatContent.getText().delete(position - delNum, position);
                    }
                } else if (!TextUtils.isEmpty(item.getName())) {
                    // Emotions with an empty name insert nothing; others insert an image span at
                    // the cursor.
                    SpannableString spannableString = FaceConversionUtil.getInstace().addFace(
                            BaseChatActivity.this, item.getResId(), item.getName());
                    etChatContent.getText().insert(etChatContent.getSelectionStart(), spannableString);
                }
                mETSelection = etChatContent.getSelectionStart();
                // The cursor is hidden after an emoji edit and shown again when the field is
                // touched.
                etChatContent.setCursorVisible(false);
            }

            // Looks at up to the last 4 characters before the cursor and tries suffixes of length
            // 2, 3 and then 4 against the emoji map; the first one found sets the count, so the
            // shortest match wins and only 2- to 4-character codes are found. E.g. position 6
            // takes text[2..6]; if its last 3 characters are a key, the result is 3. A position of
            // 0 or 1, or no match, gives 1.
            private int getDeleteNum(FaceConversionUtil mFaceConversionUtil, String text, int position) {
                int delNum = 1;
                if (position <= 1) {
                    return delNum;
                }
                String subStr = "";
                if (position > 3) {
                    subStr = text.substring(position - 4, position);
                } else {
                    subStr = text.substring(0, position);
                }
                int recordPosition = subStr.length();//记录字符串的长度
                for (int i = 2; i < recordPosition + 1; i++) {
                    String emojiStr = subStr.substring(recordPosition - i, recordPosition);
                    if (mFaceConversionUtil.getmEmojiMap().containsKey(emojiStr)) {
                        delNum = i;
                        break;
                    }
                }
                return delNum;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the finished activity no longer gets events.
        EventBus.getDefault().unregister(this);
    }

}
