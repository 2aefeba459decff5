/*
 * Shows the list of recent supplier conversations and reloads it whenever a business message
 * arrives on the event bus. init builds a generic list presenter from a recycler list view, a chat
 * adapter, a loading page and an inner data manager. The data manager fetches the list from
 * ChatDataManager and wraps it as one ListData. The fragment registers with the default EventBus
 * in onCreate and unregisters in onDestroy, so updateData runs only during that span. Each
 * non-null message triggers a full refresh on the UI thread. Tapping an item opens the message
 * screen for every type except NIM chat.
 */
package com.pelrirex.xunjia.ui.message.supplier;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.ui.message.MsgActivity;
import com.pelrirex.xunjia.ui.message.base.BaseMessageFragment;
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

public class ZuiJinFragment extends BaseMessageFragment {

    /**
     * This is set in init. updateData checks it for null because the bus registration in onCreate
     * can deliver events before init has assigned it.
     */
    private ListGroupPresenter presenter;
    public ZuiJinFragment() {

    }

    public static ZuiJinFragment newInstance() {
        return new ZuiJinFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_recyclelist;
    }

    @Override
    public void init() {
        RelativeLayout rlContent = (RelativeLayout) findView(R.id.rlContent);

        LoadingPage loadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        RecycleListViewImpl mListView = new RecycleListViewImpl<WithChatInfo>(true, true);

        WithChatAdapter chatAdapter = new WithChatAdapter(getActivity());

        WithNimChatManager dataManager = new WithNimChatManager();
        // The presenter takes over the list view, the data manager, the adapter and the loading
        // page. Its root view is what gets added to rlContent below.
        presenter = ListGroupPresenter.create(getActivity(), mListView, dataManager, chatAdapter, loadingPage);
        mListView.getRecyclerView().addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.VERTICAL, 0, getResources().getColor(R.color.transparent)));

        rlContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        chatAdapter.setOnItemClickListener(new WithChatAdapter.ICall() {
            @Override
            public void call(WithChatInfo data) {
                // Items of type TYPE_NIM_CHAT do nothing here. Other types open MsgActivity with
                // the item's title and message type under the keys TITLE and TYPE_BUS_MSG, so
                // those keys must match what MsgActivity reads.
                if(TypeBusMsg.TYPE_NIM_CHAT != data.getTypeBusMsg()){
                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE", data.getTitle());
                    bundle.putSerializable("TYPE_BUS_MSG", data.getTypeBusMsg());
                    LaunchUtil.launchActivity(getActivity(), MsgActivity.class, bundle);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is registered here and unregistered in onDestroy, so the bus stops
        // delivering to it once it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setListener() {

    }

    /**
     * EventBus calls this on the posting thread by default, so the refresh is posted to the UI
     * thread. Only a non-null message matters, and its content is not read.
     */
    @Subscribe
    public void updateData(MessageBusiness chatMsg) {
        if (chatMsg != null) {

            // Refreshing reloads the whole list through WithNimChatManager instead of inserting
            // the new message.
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

    /**
     * Supplies the list presenter's data. The recent supplier list is wrapped in a single ListData
     * with next_page and total both set to 0, instead of coming in pages.
     */
    class WithNimChatManager extends BaseGroupListManager<WithChatInfo>{

        @Override
        protected Observable<ListData<WithChatInfo>> getData(Context context) {
            return ChatDataManager.getInstance()
                    .getZuijinSupplierList()
                    .flatMap(new Func1<List<WithChatInfo>, Observable<? extends ListData<WithChatInfo>>>() {
                        @Override
                        public Observable<? extends ListData<WithChatInfo>> call(List<WithChatInfo> dataList) {
                            ListData listData = new ListData<WithChatInfo>();
                            listData.list = dataList;
                            listData.next_page = 0;
                            listData.total = 0;
                            return Observable.just(listData);
                        }
                    });
        }
    }

}
