/*
 * Shows the recent-messages list. It uses the same presenter, loading page, recycler list and
 * WithChatAdapter setup as the visitor list, but is fed by ChatDataManager's general list. Tapping
 * a visitor-activity or morning-report item opens its link in the web controller, and any other
 * item starts MsgActivity with its title and message type. A MessageBusiness event on the event
 * bus reloads the whole list on the UI thread.
 */
package com.pelrirex.xunjia.ui.message.distributors;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.ui.message.MsgActivity;
import com.pelrirex.xunjia.ui.message.base.ChatDataManager;
import com.pelrirex.xunjia.ui.message.base.WithChatAdapter;
import com.pelrirex.xunjia.ui.message.base.WithChatInfo;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;

/**
 * 最近 界面
 */
public class ZuiJinFragment extends BaseFuncFragment {

    /**
     * Created in init; the event handler checks it for null before refreshing.
     */
    private ListGroupPresenter presenter;
    public static ZuiJinFragment newInstance() {
        return new ZuiJinFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclelist;
    }

    @Override
    public void init() {
        RelativeLayout lvContent = (RelativeLayout) findView(R.id.rlContent);
        LoadingPage loadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        RecycleListViewImpl listView = new RecycleListViewImpl(true, true);
        // The adapter stays local because its click handler is set here in init, and no other
        // method in this class uses it.
        WithChatAdapter adapter = new WithChatAdapter(getActivity());
        WithLineChatManager withLineChatManager = new WithLineChatManager();

        presenter = ListGroupPresenter
                .create(getActivity(),
                        listView,
                        withLineChatManager,
                        adapter,
                        loadingPage);

        //线条
        listView.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), 1, 0,
                getResources().getColor(R.color.transparent)));
        // The presenter's root view, holding the list and the loading page, is added to the
        // content container at full width.
        lvContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setOnItemClickListener(new WithChatAdapter.ICall() {
            @Override
            public void call(WithChatInfo item) {
                // There is no line-chat branch here, so line chat rows go to MsgActivity like any
                // other non-web type.
                if (TypeBusMsg.TYPE_TOURISTS_DONG_TAI == item.getTypeBusMsg() || TypeBusMsg.TYPE_ZAO_BAO == item.getTypeBusMsg()) {
                    //访客动态跳转 早报跳转
                    WebControllerUtil.getInstance(getActivity()).loadUrl(item.getLinkUrl(),true);
                } else {
                    // The title goes under "TITLE" and the message type under "TYPE_BUS_MSG", the
                    // same keys the visitor list uses.
                    Bundle msgBundle = new Bundle();
                    msgBundle.putString("TITLE", item.getTitle());
                    msgBundle.putSerializable("TYPE_BUS_MSG", item.getTypeBusMsg());
                    LaunchUtil.launchActivity(getActivity(), MsgActivity.class, msgBundle);
                }
            }
        });
    }

    /**
     * Click handling is wired in init, so nothing is attached here.
     */
    @Override
    public void setListener() {

    }

    /**
     * Reloads on any non-null MessageBusiness; the event's content is not read.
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

    class WithLineChatManager extends BaseGroupListManager<WithChatInfo> {

        @Override
        protected Observable<ListData<WithChatInfo>> getData(Context context) {
            // Uses the same single-page wrapping as the visitor list: the whole list arrives in
            // one ListData, with next_page and total set to 0.
            return ChatDataManager.getInstance().getWithLineChatInfoList()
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
