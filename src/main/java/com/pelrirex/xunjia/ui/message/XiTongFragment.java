/*
 * Lists system message summaries from ChatDataManager.getWithXiTongList in the shared list layout,
 * using the same presenter, adapter and loading-page wiring as the TongHang list. Every tapped
 * item, whatever its type, opens MsgActivity with its title and message type. A MessageBusiness
 * event posts a presenter refresh to the UI thread. Unlike TongHangFragment, this class does not
 * register with EventBus in its own lifecycle methods.
 */
package com.pelrirex.xunjia.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.ui.message.base.BaseMessageFragment;
import com.pelrirex.xunjia.ui.message.base.ChatDataManager;
import com.pelrirex.xunjia.ui.message.base.WithChatAdapter;
import com.pelrirex.xunjia.ui.message.base.WithChatInfo;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;

public class XiTongFragment extends BaseMessageFragment {

    /**
     * Null until init builds it; updateData checks for that before refreshing.
     */
    private ListGroupPresenter presenter;

    public static XiTongFragment newInstance() {
        return new XiTongFragment();
    }

    @Override
    public void init() {
        RelativeLayout layout = (RelativeLayout) findView(R.id.rlContent);
        LoadingPage loadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        RecycleListViewImpl listView = new RecycleListViewImpl(true, true);
        WithChatAdapter adapter = new WithChatAdapter(getActivity());
        WithLineChatManager listManager = new WithLineChatManager();
        // Only the presenter's root view is added to rlContent, so refreshes go through this
        // presenter.
        presenter = ListGroupPresenter.create(getActivity(), listView, listManager, adapter, loadingPage);
        listView.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), 1, 0, getResources().getColor(R.color.transparent)));
        layout.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // There is no type filter here, unlike the TongHang list, so TYPE_NIM_CHAT items open
        // MsgActivity too.
        adapter.setOnItemClickListener(new WithChatAdapter.ICall() {
            @Override
            public void call(WithChatInfo info) {
                Bundle bundle = new Bundle();
                bundle.putString("TITLE", info.getTitle());
                bundle.putSerializable("TYPE_BUS_MSG", info.getTypeBusMsg());
                LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
            }
        });
    }


    /**
     * Refresh is posted to the UI thread because the event may be delivered on the posting thread.
     */
    @Subscribe
    public void updateData(MessageBusiness data) {
        if (data != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) {
                        presenter.onRefresh();
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        // The layout must hold a RelativeLayout with id rlContent for init's cast and addView.
        return R.layout.common_recyclelist;
    }

    @Override
    public void setListener() {

    }

    /**
     * Inner non-static list manager that wraps the whole XiTong list as one ListData page.
     */
    class WithLineChatManager extends BaseGroupListManager<WithChatInfo> {
        @Override
        protected Observable<ListData<WithChatInfo>> getData(Context context) {
            return ChatDataManager.getInstance().getWithXiTongList().flatMap(new Func1<List<WithChatInfo>, Observable<? extends ListData<WithChatInfo>>>() {
                @Override
                public Observable<? extends ListData<WithChatInfo>> call(List<WithChatInfo> data) {
                    // next_page and total stay 0 whatever the list size, so the list is reported
                    // as a single page.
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
