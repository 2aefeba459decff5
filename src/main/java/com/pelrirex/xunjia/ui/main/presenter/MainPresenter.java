/*
 * Backs the main screen: each fetch method subscribes to one manager call through the base
 * getSubscriber and addSubscribe, and on success notifies the matching IMainView, IBusMsgView or
 * ILaunchView method. loadTabByAccType inflates one layout that holds every bottom tab and hides
 * those the account type lacks. getUnReadMessage reads the local unread count synchronously, with
 * no request.
 */
package com.pelrirex.xunjia.ui.main.presenter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.AppVersionManager;
import com.pelrirex.api.manager.CurStatsManager;
import com.pelrirex.api.manager.MessageManager;
import com.pelrirex.api.manager.TokenManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.api.manager.model.MessageLatest;
import com.pelrirex.api.manager.model.MessageSystem;
import com.pelrirex.api.manager.model.SerTime;
import com.pelrirex.api.manager.model.TokenInfo;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.ui.launch.view.ILaunchView;
import com.pelrirex.xunjia.ui.main.view.IBusMsgView;
import com.pelrirex.xunjia.ui.main.view.IMainView;
import com.pelrirex.xunjia.util.RoleEnum;

public class MainPresenter extends BasePresenter<IMainView> {

    /**
     * 经营消息的类别：与 MessageManager 缓存的列表一一对应
     */
    private static final TypeBusMsg[] BUS_MSG_TYPES = {TypeBusMsg.TYPE_NOTICE, TypeBusMsg.TYPE_SHOP,
            TypeBusMsg.TYPE_B2B, TypeBusMsg.TYPE_SYS_ANNOUNCE, TypeBusMsg.TYPE_SYS_EVENT};

    private IBusMsgView mBusMsgView;
    private ILaunchView mLaunchView;

    public MainPresenter(Activity activity) {
        super(activity);
        // Both casts throw ClassCastException unless the activity implements IBusMsgView and
        // ILaunchView as well.
        this.mBusMsgView = (IBusMsgView) activity;
        this.mLaunchView = (ILaunchView) activity;
    }

    /**
     * Left empty: the base subscriber already shows the error.
     */
    @Override
    public void dealError(ErrorThrowable error) {
    }

    public void getSerTime() {
        // onSuccess is empty, so only the request itself and the base error handling take effect.
        addSubscribe(UserManager.getInstance().getSerTime().subscribe(getSubscriber(new ISubscribeSuccess<SerTime>() {
            @Override
            public void onSuccess(SerTime serTime) {
            }
        })));
    }

    /**
     * 按角色加载底部页签：一个布局含全部页签，角色没有的页签隐藏
     */
    public void loadTabByAccType() {
        // getUser() must return a user here, or reading acct_type fails; fetchLatestMsg has the
        // same precondition.
        int acctType = UserManager.getInstance().getUser().acct_type;
        int[] tabs;
        if (acctType == RoleEnum.SUPPLIERS.acctType) {
            tabs = new int[]{R.id.rbDistributors, R.id.rbMarket, R.id.rbPeer, R.id.rbMessage, R.id.rbMe};
        } else if (acctType == RoleEnum.GULDE.acctType || acctType == RoleEnum.ERP.acctType) {
            tabs = new int[]{R.id.rbWorkTable, R.id.rbMessage, R.id.rbMe};
        } else if (acctType == RoleEnum.YOUKE.acctType) {
            tabs = new int[]{R.id.rbWorkTable, R.id.rbMarket, R.id.rbMessage, R.id.rbMe};
        } else {
            // 默认使用分销商页签
            tabs = new int[]{R.id.rbWorkTable, R.id.rbProcure, R.id.rbMarket, R.id.rbPeer, R.id.rbMessage, R.id.rbMe};
        }
        // The layout is inflated with a null parent, so its root's layout params are dropped and
        // loadRoleLayout receives an unattached view.
        ViewGroup roleView = (ViewGroup) LayoutInflater.from(mActivity).inflate(R.layout.main_bottom_tabs, null);
        for (int i = 0; i < roleView.getChildCount(); i++) {
            View tab = roleView.getChildAt(i);
            boolean shown = false;
            // A child stays visible when its id is in tabs; e.g. a guide account keeps
            // rbWorkTable, rbMessage and rbMe, and rbMarket is set GONE.
            for (int id : tabs) {
                shown |= tab.getId() == id;
            }
            // The unread badge tvMessageUnRead is kept whatever the role, since it is not a tab.
            if (!shown && tab.getId() != R.id.tvMessageUnRead) {
                tab.setVisibility(View.GONE);
            }
        }
        mView.loadRoleLayout(roleView, acctType);
    }

    /**
     * 拉取最新的公告、短信（入库），完成后通知页面
     */
    public void fetchLatestMsg() {
        addSubscribe(MessageManager.getInstance().fetchLatestMsg(UserManager.getInstance().getUser().uid)
                .subscribe(getSubscriber(new ISubscribeSuccess<MessageLatest>() {
                    @Override
                    public void onSuccess(MessageLatest messageLatest) {
                        mView.success();
                    }
                })));
    }

    /**
     * 每一类经营消息从本地最大 id 之后拉取（入库），每类完成后通知页面
     */
    public void getBusinessMessageList() {
        final MessageManager manager = MessageManager.getInstance();
        for (final TypeBusMsg type : BUS_MSG_TYPES) {
            // One request per type, five in all, each starting from that type's largest stored id
            // and asking for type.getCount() items since getSinceBusiness(). Replies arrive
            // independently and in any order, and each is reported with the type captured from the
            // loop.
            addSubscribe(manager.businessMessageList(type.getCode(), manager.getMessageBusinessMax(type.getCode()), 0,
                    type.getCount(), manager.getSinceBusiness())
                    .subscribe(getSubscriber(new ISubscribeSuccess<MessageSystem>() {
                        @Override
                        public void onSuccess(MessageSystem messageSystem) {
                            mBusMsgView.onBusMsg(messageSystem, type);
                        }
                    })));
        }
    }

    public void getLasterVersion() {
        addSubscribe(AppVersionManager.getInstance().latestVersion().subscribe(getSubscriber(new ISubscribeSuccess<AppVersion>() {
            @Override
            public void onSuccess(AppVersion appVersion) {
                // Uses the one-argument success overload, so the view can tell a version reply
                // from fetchLatestMsg's no-argument success().
                mView.success(appVersion);
            }
        })));
    }

    public void currentStats() {
        addSubscribe(CurStatsManager.getInstance().currentStats().subscribe(getSubscriber(new ISubscribeSuccess<CurrentStatsInfo>() {
            @Override
            public void onSuccess(CurrentStatsInfo currentStatsInfo) {
                // The stats object is not passed on; the view is only told to update.
                mView.updateCurrentStats();
            }
        })));
    }

    /**
     * 本地未读的经营消息数
     */
    public int getUnReadMessage() {
        return MessageManager.getInstance().unReadNumMessage();
    }

    public void getNetWorkToken() {
        addSubscribe(TokenManager.getInstance().getNetWorkToken().subscribe(getSubscriber(new ISubscribeSuccess<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo entry) {
                // Success reports the TONGYE platform to the launch view; the token itself is not
                // passed.
                mLaunchView.callBackToken(PlatEnum.TONGYE);
            }
        })));
    }
}
