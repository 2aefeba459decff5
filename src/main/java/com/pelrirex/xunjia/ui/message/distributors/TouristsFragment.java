/*
 * Shows the visitor conversation list. A ListGroupPresenter combines a recycler list, a loading
 * page, a WithChatAdapter and a manager that loads visitor entries from ChatDataManager, and its
 * root view is placed into the layout's content container. Tapping a row does one of three things:
 * it opens a line chat and acknowledges its cid, opens a web page for visitor-activity and
 * morning-report items, or starts MsgActivity for any other type. reloadData and the two event-bus
 * handlers either reload the whole list or patch one row from the local greenDAO store, always on
 * the UI thread.
 */
package com.pelrirex.xunjia.ui.message.distributors;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.linechat.greendao.GreenDaoManager;
import com.pelrirex.linechat.greendao.db.ChatInfo;
import com.pelrirex.linechat.greendao.db.ConversationListInfo;
import com.pelrirex.linechat.ui.model.EnumOutSide;
import com.pelrirex.linechat.ui.model.LineChatMedia;
import com.pelrirex.linechat.ui.model.ServerResponse;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.ui.message.MsgActivity;
import com.pelrirex.xunjia.ui.message.base.ChatDataManager;
import com.pelrirex.xunjia.ui.message.base.LineChatFragment;
import com.pelrirex.xunjia.ui.message.base.WithChatAdapter;
import com.pelrirex.xunjia.ui.message.base.WithChatInfo;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;
import com.google.gson.Gson;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;

/**
 * 游客消息列表
 */
public class TouristsFragment extends LineChatFragment {

    private static final String TAG = "TouristsFragment";
    /**
     * Created in init; the handlers below check it for null before refreshing.
     */
    private ListGroupPresenter presenter;
    /**
     * Kept as a field because setListener attaches the click handler to it and reloadData reads
     * and updates its rows.
     */
    private WithChatAdapter withChatAdapter;  //适配器


    public static TouristsFragment newInstance() {
        return new TouristsFragment();
    }

    @Override
    public void init() {
        RelativeLayout lvContent = (RelativeLayout) findView(R.id.rlContent);
        LoadingPage loadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        RecycleListViewImpl listView = new RecycleListViewImpl(true, true);

        withChatAdapter = new WithChatAdapter(getActivity());
        WithLineChatManager withLineChatManager = new WithLineChatManager();

        presenter = ListGroupPresenter
                .create(getActivity(),
                        listView,
                        withLineChatManager,
                        withChatAdapter,
                        loadingPage);

        //线条
        listView.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), 1, 0,
                getResources().getColor(R.color.transparent)));
        // The presenter's root view, which holds the list and the loading page, fills the width of
        // the content container.
        lvContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public void setListener() {
        withChatAdapter.setOnItemClickListener(new WithChatAdapter.ICall() {
            @Override
            public void call(WithChatInfo item) {
                // Line chat rows open the chat and then send a read acknowledgement for the
                // conversation's cid. This branch needs a non-null ConversationListInfo on the
                // item.
                if (TypeBusMsg.TYPE_LINE_CHAT == item.getTypeBusMsg()) {
                    enterLineChat(item);
                    ConversationListInfo conversationListInfo = item.getConversationListInfo();
                    cidMsgReadAck(conversationListInfo.getCid());
                } else if (TypeBusMsg.TYPE_TOURISTS_DONG_TAI == item.getTypeBusMsg() || TypeBusMsg.TYPE_ZAO_BAO == item.getTypeBusMsg()) {
                    //访客动态跳转 早报跳转
                    WebControllerUtil.getInstance(getActivity()).loadUrl(item.getLinkUrl(),true);
                } else {
                    // Other message types open MsgActivity, with the item's title under "TITLE"
                    // and its message type under "TYPE_BUS_MSG".
                    Bundle msgBundle = new Bundle();
                    msgBundle.putString("TITLE", item.getTitle());
                    msgBundle.putSerializable("TYPE_BUS_MSG", item.getTypeBusMsg());
                    LaunchUtil.launchActivity(getActivity(), MsgActivity.class, msgBundle);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclelist;
    }

    @Override
    protected void reloadData(final ServerResponse event, final RefreshMethod refreshMethod) {
        // The work is posted to the UI thread because it refreshes the presenter and changes
        // adapter rows.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // UPDATE_LIST reloads everything and UPDATE_ITEM patches only the matching visitor
                // row; any other method does nothing.
                if (RefreshMethod.UPDATE_LIST == refreshMethod) {
                    if (null != presenter) {
                        presenter.onRefresh();
                    }
                } else if (RefreshMethod.UPDATE_ITEM == refreshMethod) {
                    //获取数据库忘重新更新数据
                    if (null == event || null == event.getData()) {
                        // Without a ChatInfo payload there is nothing to match, so the row update
                        // is skipped.
                        return;
                    }
                    ServerResponse remoteData = event;
                    ChatInfo chatInfo = (ChatInfo) remoteData.getData();
                    // Looks up conversations by the message's fid and uid and takes the first one.
                    // Its stored chat info JSON is parsed with Gson and used as the latest
                    // message.
                    List<ConversationListInfo> conversations = GreenDaoManager.getInstance(AppContext.getContext())
                            .queryConversationFromDb(chatInfo.getFid(), chatInfo.getUid());
                    ConversationListInfo info = conversations.get(0);
                    ChatInfo latestChatInfo = new Gson().fromJson(info.getChatInfo(), ChatInfo.class);
                    List<WithChatInfo> list = withChatAdapter.getData();

                    for (WithChatInfo item : list) {
                        // Visitor rows are matched by title: for an fid of 42, the row titled
                        // "游客42" is updated. Only the first match changes, then the loop stops.
                        if (("游客" + latestChatInfo.getFid()).equals(item.getTitle())) {
                            //更新游客信息列表
                            info.setLatest(latestChatInfo);
                            // The preview text is chosen in this order: the message text. If that
                            // is empty and media is present, use "[图片]" when the first item has no
                            // ct but does have a url, otherwise that item's ct. If the text is
                            // empty and there is no media, use the text of the most recent stored
                            // chat for the same cid and uid.
                            String content = latestChatInfo.getText();
                            if (TextUtils.isEmpty(content)) {
                                List<LineChatMedia> listMedia = latestChatInfo.getMedia();
                                if (null == listMedia || listMedia.isEmpty()) {
                                    content = GreenDaoManager.getInstance(AppContext.getContext())
                                            .getRecentChatInfoByCidAndUid(latestChatInfo.getCid(), latestChatInfo.getUid())
                                            .getText();
                                } else {
                                    if (TextUtils.isEmpty(listMedia.get(0).getCt()) && !TextUtils.isEmpty(listMedia.get(0).getUrl())) {
                                        content = "[图片]";  //占位使用
                                    } else {
                                        content = listMedia.get(0).getCt();
                                    }
                                }
                            }
                            // The row's title becomes the conversation name. Its time, unread
                            // count, avatar, conversation and message id are taken from the stored
                            // conversation and the parsed latest message.
                            item.setTitle(info.getName());
                            item.setContent(content);
                            item.setTime(Long.valueOf(latestChatInfo.getDate()));
                            item.setUnReadNum(Integer.valueOf(info.getUnread_count()));
                            item.setSmallUrl(info.getImg());
                            item.setConversationListInfo(info);
                            item.setMsgId(latestChatInfo.getId());
                            // notifyDataSetChanged redraws the whole list even though only one row
                            // changed.
                            withChatAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Any non-null MessageBusiness event reloads the whole list on the UI thread; the event's
     * content is not read.
     */
    @Subscribe
    public void updateData(MessageBusiness messageBusiness) {
        //收到接单信息后，需要更新列表
        if (null != messageBusiness) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != presenter) {
                        presenter.onRefresh();
                    }
                }
            });
        }
    }

    /**
     * Only the OUT_SIDE value reloads the list; other EnumOutSide values are ignored.
     */
    @Subscribe
    public void updateDataByLineChatList(final EnumOutSide out) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (EnumOutSide.OUT_SIDE == out) {
                    if (null != presenter) {
                        presenter.onRefresh();
                    }
                }
            }
        });
    }

    //获取会话内容
    class WithLineChatManager extends BaseGroupListManager<WithChatInfo> {

        @Override
        protected Observable<ListData<WithChatInfo>> getData(Context context) {
            // Wraps the visitor list from ChatDataManager in a single ListData with next_page and
            // total fixed at 0, so each load delivers the whole list at once.
            return ChatDataManager.getInstance().getWithLineChatInfoTouristsList()
                    .flatMap(new Func1<List<WithChatInfo>, Observable<? extends ListData<WithChatInfo>>>() {
                        @Override
                        public Observable<? extends ListData<WithChatInfo>> call(List<WithChatInfo> data) {
                            ListData<WithChatInfo> listData = new ListData<WithChatInfo>();
                            listData.list = data;
                            listData.next_page = 0;
                            listData.total = 0;
                            return Observable.just(listData);
                        }
                    });
        }
    }
}
