/*
 * Lists the business messages of one TypeBusMsg and routes a tapped message by its link. The
 * launching intent chooses the type and the screen title. init wires a ListGroupPresenter to the
 * inner MsgManager, and each tap calls clickUrl and then asks MsgPresenter to mark the message
 * read. The title bar offers a mark-all-read action only when MessageManager holds a message for
 * this type. The presenter reports back through success, which updates the MessageManager cache
 * and posts the message on EventBus. For mark-all, success also refreshes the list.
 */
package com.pelrirex.xunjia.ui.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.dialog.DialogUtil;
import com.pelrirex.basemodule.dialog.RemindDialog;
import com.pelrirex.basemodule.listview.ListGroupPresenter;
import com.pelrirex.basemodule.listview.listview.RecycleListViewImpl;
import com.pelrirex.basemodule.listview.manager.BaseGroupListManager;
import com.pelrirex.basemodule.listview.model.ListData;
import com.pelrirex.basemodule.util.Utils;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.group.LoadingPage;
import com.pelrirex.xunjia.group.Scene;
import com.pelrirex.xunjia.ui.message.detail.MsgDetailActivity;
import com.pelrirex.xunjia.ui.message.detail.TypeMsgDetail;
import com.pelrirex.xunjia.ui.message.presenter.MsgPresenter;
import com.pelrirex.xunjia.ui.message.view.IMsgView;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.RecycleViewDivider;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

/**
 * @description: 消息列表
 */

public class MsgActivity extends BaseTitleBarActivity<MsgPresenter> implements IMsgView {
    /**
     * Log tag for the routes in doByUrl that only write a log entry.
     */
    private final String TAG = MsgActivity.class.getSimpleName() + "[消息列表]";

    private String mTopTitle;
    /**
     * Set in getExtra. initTitleBar, the list loader and both read requests depend on it, so
     * getExtra has to run before any of them.
     */
    private TypeBusMsg mTypeBusMsg;
    /**
     * Kept so that success can refresh the list after a mark-all. success checks it for null
     * before using it.
     */
    private ListGroupPresenter presenter;


    public MsgActivity() {
    }

    @Override
    public MsgPresenter getPresenter() {

        return new MsgPresenter(this);
    }

    @Override
    public void getExtra() {

        // Expects the intent to carry extras holding "TITLE" and a serializable "TYPE_BUS_MSG".
        Bundle b = getIntent().getExtras();
        mTopTitle = b.getString("TITLE");
        mTypeBusMsg = (TypeBusMsg) b.getSerializable("TYPE_BUS_MSG");
    }

    @Override
    public void init() {

        RelativeLayout rlContent = (RelativeLayout) findView(R.id.rlContent);

        LoadingPage mLoadingPage = new LoadingPage(this, Scene.DEFAULT);
        RecycleListViewImpl btListViewImpl = new RecycleListViewImpl(true, true);
        MsgAdapter mAdapter = new MsgAdapter(this);
        MsgManager manager = new MsgManager();
        presenter = ListGroupPresenter.create(this, btListViewImpl, manager, mAdapter, mLoadingPage);


        RecyclerView view = btListViewImpl.getRecyclerView();

        view.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL, 0, getResources().getColor(R.color.transparent)));

        rlContent.addView(presenter.getRootView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // Navigation happens before the read request. The read is sent for every tap, whether or
        // not the link led anywhere.
        mAdapter.setOnItemClickListener(new MsgAdapter.ICall() {
            @Override
            public void call(MessageBusiness messageBusiness) {

                clickUrl(messageBusiness);

                //点击之后  进行消息已读操作
                mPresenter.msgRead(messageBusiness, mTypeBusMsg);
            }
        });
    }


    /**
     * 根据link跳转链接
     *
     * @param messageBusiness
     */
    private void clickUrl(final MessageBusiness messageBusiness) {
        // The link is trimmed so that surrounding spaces do not defeat the startsWith and equality
        // checks below.
        String url = messageBusiness.getLink().toString().trim();

        // Empty links and the one excluded contact page do nothing at all.
        if (!TextUtils.isEmpty(url) && !"http://ota.agency.example/contact_kefu.php".equals(url)) {

            // Relative paths and member-center validation links go to in-app routing. Because this
            // check comes first, a link such as "/gongying/coupon/x" goes to doByUrl and not to
            // the coupon branches.
            if ((url.startsWith("/") ||
                    url.contains("mycenter/validindex"))) {
                doByUrl(url);
            } else if (url.contains("/gongying/coupon/use_index")) {//电子代金券--供银适用此门店
                url = url.replace("b2b.agency.example", "m.agency.example");
                WebControllerUtil.getInstance(this).loadUrl(url, true);
            } else if (url.contains("/fenxiao/coupon/use_index")) {//代金券适用门店-分销版
                url = url.replace("b2b.agency.example", "m.agency.example");
                WebControllerUtil.getInstance(this).loadUrl(url, true);
            } else if (url.contains("/fenxiao/coupon")) {//分销代金券中心
                url = "http://m.agency.example/fenxiao/coupon/index";
                WebControllerUtil.getInstance(this).loadUrl(url, true);
            } else if (url.contains("/gongying/coupon")) {//供应商代金券中心
                url = "http://m.agency.example/gongying/coupon/index";
                WebControllerUtil.getInstance(this).loadUrl(url, true);
            } else {
                WebControllerUtil.getInstance(this).loadUrl(url, true);
            }
        }


    }

    /**
     * Routes a relative or member-center link by the first keyword it contains, in the order
     * tested below. For example, a link holding both "report" and "shop" takes the report branch.
     * Several branches only write a log entry.
     */
    private void doByUrl(String url) {

        if (url.contains("blog")) {//新闻
            WebControllerUtil.getInstance(this).loadUrl("http://www.agency.example" + url, true);
        } else if (url.contains("report")) {//成团报告

            // Report, complaint and guestbook links open MsgDetailActivity with a TypeMsgDetail
            // and an id parsed from index 1 of url.split("/"). Integer.valueOf throws
            // NumberFormatException when that piece is not a number.
            Bundle bundle = new Bundle();
            bundle.putSerializable("TypeMsgDetail", TypeMsgDetail.REPORT);
            bundle.putInt("id", Integer.valueOf(url.split("/")[1]));
            LaunchUtil.launchActivity(this, MsgDetailActivity.class, bundle);
        } else if (url.contains("tousu")) {//投诉

            Bundle bundle = new Bundle();
            bundle.putSerializable("TypeMsgDetail", TypeMsgDetail.TOUSU);
            bundle.putInt("id", Integer.valueOf(url.split("/")[1]));
            LaunchUtil.launchActivity(this, MsgDetailActivity.class, bundle);
        } else if (url.contains("guestbook")) {//留言

            Bundle bundle = new Bundle();
            bundle.putSerializable("TypeMsgDetail", TypeMsgDetail.GUESTBOOK);
            bundle.putInt("id", Integer.valueOf(url.split("/")[1]));
            LaunchUtil.launchActivity(this, MsgDetailActivity.class, bundle);
        } else if (url.contains("flightticketorder")) {//机票订单
            NetWorkLog.d(TAG, "flightticketorder");
        } else if (url.contains("woshou")) {//立即询价
            NetWorkLog.d(TAG, "woshou");
        } else if (url.contains("shangqing")) {//商情
            NetWorkLog.d(TAG, "shangqing");
        } else if (url.contains("shop")) {//门店管理
            // A shop link does something only when it also contains "step"; any other shop link
            // does nothing.
            if (url.contains("step")) {//没有分支机构跳转注册界面
                WebControllerUtil.getInstance(this).loadUrl("http://www.agency.example/m/apply/apply_shop", true);
            }

        } else if (url.contains("mycenter")) {//会员中心
            NetWorkLog.d(TAG, "mycenter");
        } else if (url.split("/").length > 1) {
            if (Utils.matcherNum(url.split("/")[1])) {
                String gid = url.split("/")[1];
                UserManager.getInstance().getUser().uid.equals(gid);
            } else {

                WebControllerUtil.getInstance(this).loadUrl("http://www.agency.example" + url, true);
            }
        }
    }


    @Override
    public int getLayoutId() {

        return R.layout.common_recyclelist;
    }


    @Override
    public void setListener() {

    }


    /**
     * The right-side action appears only if MessageManager returns a message for this type's code.
     * That message is captured for the mark-all request.
     */
    @Override
    public void initTitleBar(BaseTitleBar titleBar) {

        titleBar.setTitleText(mTopTitle);
        titleBar.setRightText("标记");

        final MessageBusiness messageBusiness = MessageManager.getInstance().getMessageBusiness(mTypeBusMsg.getCode());

        if (null != messageBusiness) {

            titleBar.setRightVisible(true);
            titleBar.setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking everything read asks for confirmation first. Only onSure sends
                    // msgAllRead, and cancelling does nothing.
                    DialogUtil.showRemindDialog(MsgActivity.this, "是否全部标记为已读!", new RemindDialog.OnDialogListener() {
                        @Override
                        public void onSure() {

                            mPresenter.msgAllRead(messageBusiness, mTypeBusMsg);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });

        } else {
            titleBar.setRightVisible(false);
        }
    }

    /**
     * Callback from MsgPresenter after a read request succeeds. isAll separates a mark-all from a
     * single tap.
     */
    @Override
    public void success(final MessageBusiness messageBusiness, final TypeBusMsg typeBusMsg, boolean isAll) {

        if (isAll) {
            // The mark-all path refreshes the list view, so it runs on the UI thread. The
            // single-item path only touches the cache and EventBus, and it runs on the calling
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The cache is marked read before the refresh, so the reloaded list reflects
                    // the change. The message is then posted so that EventBus subscribers learn of
                    // it.
                    MessageManager.getInstance().setAllReaded(typeBusMsg.getCode());
                    if (null != presenter)
                        presenter.onRefresh();
                    EventBus.getDefault().post(messageBusiness);
                }
            });
        } else {
            MessageManager.getInstance().updateCache(messageBusiness, typeBusMsg);
            EventBus.getDefault().post(messageBusiness);
        }
    }

    class MsgManager extends BaseGroupListManager<MessageBusiness> {

        @Override
        protected Observable<ListData<MessageBusiness>> getData(Context context) {

            // Uses the same single-page wrapping as ErpMsgFragment, but filtered by the type from
            // the intent. next_page and total stay 0.
            return MessageManager.getInstance().getMessageBusinnessList(mTypeBusMsg)
                    .flatMap(new Func1<List<MessageBusiness>, Observable<? extends ListData<MessageBusiness>>>() {
                        @Override
                        public Observable<? extends ListData<MessageBusiness>> call(List<MessageBusiness> messageBusinesses) {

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
