/*
 * Shows a paged list of one message type for the signed-in user. initData binds an adapter over
 * the shared messages list, loads store page 0 and then marks the type read. The page counter and
 * messages list are shared by loadPage and loadMore. loadMore reads the store first and falls back
 * to MessageFetcher's history fetch, after which loadPage reads the same page again. Nothing loads
 * or is marked read while AppConfig.currentUser is null.
 */
package com.pelrirex.xunjia.common.message_new.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.fetch.MessageFetcher;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.pelrirex.xunjia.common.message_new.ui.MessageNotifier;

import java.util.ArrayList;
import java.util.List;

/**
 * The business messages of one type (tourist orders, purchase orders, promotions, ...), newest
 * first, from the local message store. Opening the list marks the type read, locally and on the
 * server; "more" loads older pages, asking the server when the store has no more.
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Rows asked from the store per page; a page that comes back this full is taken to have more
     * behind it, which shows the "more" button.
     */
    private static final int PAGE_SIZE = 20;

    private String type;
    /**
     * Index of the next store page to read; it advances only after a read returned a list, so a
     * null result is retried at the same index next time.
     */
    private int page = 0;
    private ListView lvMessage;
    private TextView tvMore;
    private View viewEmpty;
    /**
     * Grows only by appending store pages in the order they are read; the adapter shows this same
     * list.
     */
    private final List<MessageBusiness> messages = new ArrayList<>();
    private QuickAdapter<MessageBusiness> adapter;
    private MessageStore store;
    private MessageFetcher fetcher;

    /**
     * @param title  screen title
     * @param type   business message type
     * @param unread unread count shown in the list that opened it (-1 when unknown)
     */
    public static void launch(Activity activity, String title, String type, int unread) {
        Intent intent = new Intent(activity, MessageListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("unread", unread);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set ahead of super.onCreate, so its views exist for the init overrides if
        // the base class runs them from there.
        setContentView(R.layout.activity_message_list);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        type = getIntent().getStringExtra("type");
        store = MessageStore.getInstance(this);
        fetcher = new MessageFetcher(this, null);
    }

    @Override
    public void initViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        lvMessage = (ListView) findViewById(R.id.lvMessage);
        viewEmpty = findViewById(R.id.viewEmpty);
        tvMore = (TextView) findViewById(R.id.tvMore);
    }

    @Override
    public void initData() {
        // The adapter wraps the same messages list that loadPage appends to, so
        // notifyDataSetChanged is all a new page needs.
        adapter = new QuickAdapter<MessageBusiness>(this, R.layout.item_message_system, messages) {
            @Override
            protected void convert(ViewHolder helper, MessageBusiness item, int position) {
                MessageHelper.getInstance().bindSystemMessage(MessageListActivity.this, helper, item);
            }
        };
        lvMessage.setAdapter(adapter);
        // loadPage runs before markAllRead, so the first page is read from the store before its
        // rows are marked read.
        loadPage();
        markAllRead();
    }

    @Override
    public void initListeners() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvMore.setOnClickListener(this);
    }

    private void loadPage() {
        if (AppConfig.currentUser == null) {
            return;
        }
        // Returns at most PAGE_SIZE rows of this user and type at the current page; with 45 stored
        // messages, pages 0, 1 and 2 give 20, 20 and 5.
        List<MessageBusiness> list = store.getBusinessPage(AppConfig.currentUser.uid, type, page, PAGE_SIZE);
        // A null result appends nothing and leaves page where it was; an empty list still advances
        // it.
        if (list != null) {
            messages.addAll(list);
            page++;
        }
        adapter.notifyDataSetChanged();
        viewEmpty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
        // The button shows only after a full page: 20 rows keep it visible, while 5 rows, an empty
        // list or null hide it.
        tvMore.setVisibility(list != null && list.size() >= PAGE_SIZE ? View.VISIBLE : View.GONE);
    }

    private void loadMore() {
        if (AppConfig.currentUser == null) {
            return;
        }
        // Peeks at the next page only to choose where to read from; when the store has rows,
        // loadPage reads that same page again and appends it.
        List<MessageBusiness> list = store.getBusinessPage(AppConfig.currentUser.uid, type, page, PAGE_SIZE);
        if (list != null && !list.isEmpty()) {
            loadPage();
            return;
        }
        // The store has nothing at this page, so older messages are asked from the server, and
        // once it answers the same page is read from the store again.
        fetcher.fetchBusinessHistory(type, new MessageFetcher.BusinessHistoryCallback() {
            @Override
            public void onResult(int unreadCount) {
                // The thread of the callback is not fixed here and loadPage touches views, so the
                // re-read is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPage();
                    }
                });
            }
        });
    }

    private void markAllRead() {
        if (AppConfig.currentUser == null) {
            return;
        }
        String uid = AppConfig.currentUser.uid;
        // The newest id is read before the local mark, so the server is told up to which message
        // the type was read; with a null or empty id only the local mark and the notification
        // happen.
        String lastId = store.getLatestBusinessMsgId(uid, type);
        store.markBusinessReadByType(uid, type);
        if (lastId != null && lastId.length() > 0) {
            fetcher.markRead(type, lastId, true);
        }
        // Sent only after the local mark, so whatever reacts to it finds the type already marked
        // read in the store.
        MessageNotifier.getInstance().sendMessage(1003, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvMore:
                loadMore();
                break;
        }
    }
}
