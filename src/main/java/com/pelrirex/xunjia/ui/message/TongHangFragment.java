/*
 * Shows a refreshable list of chat summaries from ChatDataManager's TongHang source inside the
 * rlContent container of the shared list layout. init builds a ListGroupPresenter from a list
 * view, the nested list manager, a WithChatAdapter and a loading page, then hosts the presenter's
 * root view. The fragment stays registered with the default EventBus from onCreate to onDestroy.
 * Each non-null MessageBusiness event posts a presenter refresh to the UI thread. Tapping an item
 * opens MsgActivity with its title and message type, except items of type TYPE_NIM_CHAT, which do
 * nothing here.
 */
package com.pelrirex.xunjia.ui.message;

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
import com.pelrirex.xunjia.ui.message.base.ChatDataManager;
import com.pelrirex.xunjia.ui.message.base.WithChatAdapter;
import com.pelrirex.xunjia.ui.message.base.WithChatInfo;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;

public class TongHangFragment extends BaseFuncFragment {

    /**
     * Assigned only in init and null before it runs, which is why updateData checks it before
     * refreshing.
     */
    private ListGroupPresenter presenter;

    public static TongHangFragment newInstance() {
        return new TongHangFragment();
    }

    @Override
    public void init() {
        RelativeLayout layout = (RelativeLayout) findView(R.id.rlContent);
        LoadingPage loadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        RecycleListViewImpl listView = new RecycleListViewImpl(true, true);
        WithChatAdapter adapter = new WithChatAdapter(getActivity());
        WithNimChatManager listManager = new WithNimChatManager();
        // Combines the list view, data manager, adapter and loading page into one presenter; only
        // its root view is added to the layout, so later refreshes go through the presenter.
        presenter = ListGroupPresenter.create(getActivity(), listView, listManager, adapter, loadingPage);
        // The divider decoration is drawn in the transparent color, so any gap it adds between
        // rows shows no visible line.
        listView.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), 1, 0, getResources().getColor(R.color.transparent)));
        layout.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setOnItemClickListener(new WithChatAdapter.ICall() {
            @Override
            public void call(WithChatInfo info) {
                // TYPE_NIM_CHAT items are ignored on tap. Every other type opens MsgActivity with
                // the TITLE and TYPE_BUS_MSG keys, the same keys the base fragment's rows use.
                if (TypeBusMsg.TYPE_NIM_CHAT != info.getTypeBusMsg()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE", info.getTitle());
                    bundle.putSerializable("TYPE_BUS_MSG", info.getTypeBusMsg());
                    LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy; without it the bus would keep a reference to
        // this fragment and keep delivering events to it after destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default thread mode this runs on whatever thread posted the event, so the refresh
     * is handed to the UI thread.
     */
    @Subscribe
    public void updateData(MessageBusiness data) {
        if (data != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // presenter is still null if an event arrives before init has run.
                    if (presenter != null) {
                        presenter.onRefresh();
                    }
                }
            });
        }
    }


    @Override
    public int getLayoutId() {
        // This layout must contain a RelativeLayout with id rlContent, which init casts and fills.
        return R.layout.common_recyclelist;
    }

    @Override
    public void setListener() {

    }

    /**
     * Loads the whole list in one step: the source list is wrapped as a single ListData page.
     */
    static class WithNimChatManager extends BaseGroupListManager<WithChatInfo> {
        @Override
        protected Observable<ListData<WithChatInfo>> getData(Context context) {
            return ChatDataManager.getInstance().getWithLineChatInfoTongHangList().flatMap(new Func1<List<WithChatInfo>, Observable<? extends ListData<WithChatInfo>>>() {
                @Override
                public Observable<? extends ListData<WithChatInfo>> call(List<WithChatInfo> data) {
                    // next_page and total are set to 0 instead of being derived from the list, so
                    // a list of 5 items is reported with total 0.
                    ListData listData = new ListData();
                    listData.list = data;
                    listData.next_page = 0;
                    listData.total = 0;
                    return Observable.just(listData);
                }
            });
        }
    }
}
