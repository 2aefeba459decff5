/*
 * Shows the notice-type business messages as a vertical list under a fixed title. Tapping a
 * message opens its link in the in-app web controller. init builds a LoadingPage, a
 * RecycleListViewImpl and a MsgAdapter, then hands them to ListGroupPresenter together with the
 * inner MsgManager. The presenter owns the root view that is added to rlContent. MsgManager
 * supplies the data by wrapping the whole list from MessageManager into a single ListData.
 */
package com.pelrirex.xunjia.ui.message;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class ErpMsgFragment extends BaseFuncFragment {
    /**
     * Kept as a field so the list presenter created in init outlives that method.
     */
    private ListGroupPresenter presenter;

    public ErpMsgFragment() {
    }


    public static ErpMsgFragment newInstance() {

        return new ErpMsgFragment();
    }

    @Override
    public void init() {

        ((TextView) findView(R.id.tvTitle)).setText(R.string.tab_name_erp_msg);

        RelativeLayout rlContent = (RelativeLayout) findView(R.id.rlContent);

        LoadingPage mLoadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        RecycleListViewImpl btListViewImpl = new RecycleListViewImpl(true, true);
        MsgAdapter mAdapter = new MsgAdapter(getActivity());
        MsgManager manager = new MsgManager();
        // The presenter ties the loader, list view, adapter and loading page together, so the
        // RecyclerView and the presenter's root view are fetched only after this call.
        presenter = ListGroupPresenter.create(getActivity(), btListViewImpl, manager, mAdapter, mLoadingPage);


        RecyclerView view = btListViewImpl.getRecyclerView();

        view.addItemDecoration(new RecycleViewDivider(
                getActivity(), LinearLayoutManager.VERTICAL, 0, getActivity().getResources().getColor(R.color.transparent)));

        rlContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // A tap only loads the message's link with the second argument set to true. Unlike
        // MsgActivity, this screen does no read marking and no link routing.
        mAdapter.setOnItemClickListener(new MsgAdapter.ICall() {
            @Override
            public void call(MessageBusiness messageBusiness) {
                WebControllerUtil.getInstance(getActivity()).loadUrl(messageBusiness.getLink(), true);
            }
        });
    }

    @Override
    public void setListener() {

    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_message_erp;
    }


    /**
     * getData is its only override, and each request turns the list from MessageManager into one
     * ListData page.
     */
    class MsgManager extends BaseGroupListManager<MessageBusiness> {

        @Override
        protected Observable<ListData<MessageBusiness>> getData(Context context) {

            return MessageManager.getInstance().getMessageBusinnessList(TypeBusMsg.TYPE_NOTICE)
                    .flatMap(new Func1<List<MessageBusiness>, Observable<? extends ListData<MessageBusiness>>>() {
                        @Override
                        public Observable<? extends ListData<MessageBusiness>> call(List<MessageBusiness> messageBusinesses) {

                            // next_page and total stay 0 instead of being derived from the list,
                            // so a list of 5 messages still reports total 0. The whole list
                            // arrives in this single emission.
                            ListData<MessageBusiness> l = new ListData<>();
                            l.list = messageBusinesses;
                            l.next_page = 0;
                            l.total = 0;
                            return Observable.just(l);
                        }
                    });
        }
    }
}
