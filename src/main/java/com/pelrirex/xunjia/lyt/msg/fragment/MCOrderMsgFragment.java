/*
 * Displays messages requested with list type 0 and opens the web page a tapped message points to.
 * initData, called by the base class when the token is still current, joins a RecycleListViewImpl,
 * the inner MsgListManager and an MCOrderMsgAdapter in a ListGroupPresenter whose root view goes
 * into rlContent. Tapping a status-1 message first calls mPresenter's msgRead and msgUnRead, and
 * the msgRead callback keeps total_order and reposts the data on EventBus. EventBus registration
 * from onCreate to onDestroy lets a push event reload the list.
 */
package com.pelrirex.xunjia.lyt.msg.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cncn.mochou.manage.MCMsgManager;
import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMessageList;
import cncn.mochou.manage.model.MCMessageList.MessagesBean;
import cncn.mochou.manage.model.MCMessageUnread;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.lyt.mcjpush.MCJPushInfo;
import com.pelrirex.xunjia.lyt.msg.adapter.MCOrderMsgAdapter;
import com.pelrirex.xunjia.lyt.msg.presenter.MCMessagePresenter;
import com.pelrirex.xunjia.lyt.utils.MCWebControllerUtil;
import com.pelrirex.xunjia.ui.launch.PlatEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;

/**
 * 订单消息
 */

public class MCOrderMsgFragment extends WithTokenBaseFuncFragment {

    /**
     * Remains null until initData, so update is a no-op before the view is built.
     */
    private ListGroupPresenter presenter;
    private static final String TAG = "OrderMsgFragment";
    private RecycleListViewImpl recycleListView;
    /**
     * Read once in initData for the click handler's uid, while page loads fetch the user from
     * MCUserManager each time.
     */
    private MCUser user;

    @Override
    public int getLayoutId() {
        return R.layout.mc_fragment_msg_common;
    }

    @Override
    public void getMCToken() {

    }

    public static MCOrderMsgFragment newInstance() {
        return new MCOrderMsgFragment();
    }

    @Override
    public void setListener() {

    }


    /**
     * Runs from the base init only while expired_at has not passed; otherwise init requests a
     * token and does not call this.
     */
    @Override
    public void initData() {
        user = MCUserManager.getInstance().getUser();
        RelativeLayout layout = (RelativeLayout) findView(R.id.rlContent);
        LoadingPage loadingPage = new LoadingPage(getActivity(), Scene.DEFAULT);
        recycleListView = new RecycleListViewImpl(true, true);
        MCOrderMsgAdapter adapter = new MCOrderMsgAdapter(getActivity());
        MsgListManager listManager = new MsgListManager();
        presenter = ListGroupPresenter.create(getActivity(), recycleListView, listManager, adapter, loadingPage);
        layout.addView(presenter.getRootView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adapter.setOnItemClickListener(new MCOrderMsgAdapter.ICall() {
            @Override
            public void call(MessagesBean bean) {
                // Only status 1 adds the presenter calls, and both branches end in jumpToMsg.
                if (bean.status == 1) {
                    // Same mPresenter under two names; msgRead gets the user and message ids,
                    // msgUnRead just the user id.
                    MCMessagePresenter presenter = mPresenter;
                    presenter.msgRead(user.getUid(), bean.id);
                    MCMessagePresenter unReadpresenter = mPresenter;
                    unReadpresenter.msgUnRead(user.getUid());
                    jumpToMsg(bean);
                } else {
                    jumpToMsg(bean);
                }
            }
        });

    }

    /**
     * Chooses one of six paths from extras.target and loads m_uri plus that path. extras.target
     * must be non-null since equals is called on it, and a null member info or unmatched target
     * loads nothing. For example, "commission_audit" loads m_uri + "/transaction/wait?app=1".
     */
    public void jumpToMsg(MessagesBean messagesBean) {
        if (MCUserManager.getInstance().getMemberInfo() != null) {
            String m_url = MCUserManager.getInstance().getMemberInfo().m_uri;
            /**
             * target:推送目标页面
             order_detail:订单详情
             unused_coupon:优惠券管理页面
             commission:佣金管理页面
             commission_audit:待审核佣金列表
             cash:提现可到账页面
             cash_log:提现记录页面
             */
            if (messagesBean.extras.target.equals("order_detail")) {
                //订单详情页面
                NetWorkLog.e("M_URL", m_url);
                // Only this branch logs m_uri beforehand, at error level under the tag M_URL; with
                // extras.value 42 the load is m_uri + "/order/detail/42" with no app=1 query.
                MCWebControllerUtil.getInstance(getActivity()).loadUrl(m_url + "/order/detail/" + messagesBean.extras.value, true);
            } else if (messagesBean.extras.target.equals("unused_coupon")) {
                //优惠券管理页面 (未使用的优惠券)
                MCWebControllerUtil.getInstance(getActivity()).loadUrl(m_url + "/coupon/manage?app=1", true);
            } else if (messagesBean.extras.target.equals("commission")) {
                //佣金管理页面(交易)
                MCWebControllerUtil.getInstance(getActivity()).loadUrl(m_url + "/transaction?app=1", true);
            } else if (messagesBean.extras.target.equals("commission_audit")) {
                //待审核佣金列表(交易)
                MCWebControllerUtil.getInstance(getActivity()).loadUrl(m_url + "/transaction/wait?app=1", true);
            } else if (messagesBean.extras.target.equals("cash")) {
                //提现可到账页面
                MCWebControllerUtil.getInstance(getActivity()).loadUrl(m_url + "/member/cash?app=1", true);
            } else if (messagesBean.extras.target.equals("cash_log")) {
                //提现记录页面
                MCWebControllerUtil.getInstance(getActivity()).loadUrl(m_url + "/member/cash_log?app=1", true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NetWorkLog.d(TAG, "onResume()");

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        NetWorkLog.d(TAG, "hidden = " + hidden);
    }

    @Override
    public void callBackToken(PlatEnum platEnum) {

    }

    @Override
    public void update() {
        // Reloads through onRefresh once presenter exists, and nothing happens before initData.
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    /**
     * Stores only total_order in MCMsgManager and then posts the same object, so any
     * MCMessageUnread subscriber on the default bus is notified.
     */
    @Override
    public void msgRead(MCMessageUnread data) {
        /**
         * 这里处理数据更新 ，非页面更新
         */
        MCMsgManager.getInstance().updateOrderMsg(data.total_order);
        EventBus.getDefault().post(data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for jpushEventBus and the inherited getNetworkToken to receive events, and
        // balanced by the unregister in onDestroy so the bus drops its reference.
        EventBus.getDefault().register(this);
    }

    /**
     * Any non-null push event reloads the list. Skipped until initData has assigned recycleListView.
     */
    @Subscribe
    public void jpushEventBus(MCJPushInfo jpushInfo) {
        if (jpushInfo != null && recycleListView != null) {
            recycleListView.AutoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }



    class MsgListManager extends BaseGroupListManager<MessagesBean> {
        @Override
        protected Observable<ListData<MessagesBean>> getData(final Context context) {
            // Asks for page currentPage + 1, for example page 1 when currentPage is 0; the
            // trailing 0 is what distinguishes this list from the notification (1) and commission
            // (2) lists.
            return MCMsgManager.getInstance().msgList(MCUserManager.getInstance().getUser().getUid(),currentPage + 1, 0).flatMap(new Func1<MCMessageList, Observable<? extends ListData<MessagesBean>>>() {
                @Override
                public Observable<? extends ListData<MessagesBean>> call(MCMessageList messageList) {
                    // Messages and total are the only fields copied into the returned ListData.
                    ListData<MessagesBean> listData = new ListData<>();
                    listData.list = messageList.messages;
                    listData.total = messageList.total;
                    return Observable.just(listData);
                }
            });
        }
    }

}
