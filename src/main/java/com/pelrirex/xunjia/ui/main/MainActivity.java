package com.pelrirex.xunjia.ui.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.api.manager.model.MessageSystem;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.AppLifecycleCallBack;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.linechat.greendao.LocalPrefeDao;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.ui.model.LinkUrl;
import com.pelrirex.linechat.ui.model.ServerResponse;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.jpush.JPushInfo;
import com.pelrirex.xunjia.jpush.TypeJPush;
import com.pelrirex.xunjia.ui.base.WithTokenBaseFuncActivity;
import com.pelrirex.xunjia.ui.launch.PlatEnum;
import com.pelrirex.xunjia.ui.launch.view.ILaunchView;
import com.pelrirex.xunjia.ui.main.eventbus.PeerEventBus;
import com.pelrirex.xunjia.ui.main.presenter.MainPresenter;
import com.pelrirex.xunjia.ui.main.view.IBusMsgView;
import com.pelrirex.xunjia.ui.main.view.IMainView;
import com.pelrirex.xunjia.ui.market.MarketFragment;
import com.pelrirex.xunjia.ui.message.ErpMsgFragment;
import com.pelrirex.xunjia.ui.message.GuideFragment;
import com.pelrirex.xunjia.ui.message.YouKeMsgFragment;
import com.pelrirex.xunjia.ui.message.distributors.MainMsgFragment;
import com.pelrirex.xunjia.ui.message.supplier.SupplierFragment;
import com.pelrirex.xunjia.ui.my.MainMyFragment;
import com.pelrirex.xunjia.ui.peer.PeerFragment;
import com.pelrirex.xunjia.ui.procure.ProcureFragment;
import com.pelrirex.xunjia.ui.setting.app.UpdateApp;
import com.pelrirex.xunjia.ui.supplier.DistributorsFragment;
import com.pelrirex.xunjia.ui.worktable.WorkBenchFragment;
import com.pelrirex.xunjia.util.RoleEnum;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MainActivity extends WithTokenBaseFuncActivity<MainPresenter> implements IMainView, IBusMsgView, ILaunchView {

    private final static String TAG = "MainActivity";
    private int ISEXITPAGE = 2;//双击退出程序
    private FrameLayout flBottom;

    private ProcureFragment procureFragment;
    private MarketFragment marketFragment;
    private BaseFuncFragment msgFragment;
    private DistributorsFragment distributorsFragment;
    private MainMyFragment mainMyFragment;
    private WorkBenchFragment workBenchFragment;
    private BaseFragment mCurrentFragment;
    private PeerFragment peerFragment;
    private UpdateApp updateApp;
    private ServiceConnection mServiceConnection;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NetWorkLog.d(TAG, "keyCode=" + keyCode + ",event=" + event.getKeyCode());
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (ISEXITPAGE == 2) {
                ISEXITPAGE--;
                Observable.empty().delay(3000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).subscribeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle()).subscribe(o -> {

                }, throwable -> {

                }, () -> ISEXITPAGE = 2);
                ToastUtil.showToast("再按一次退出");
                return true;
            } else if (ISEXITPAGE == 1) {
                ISEXITPAGE--;
                return super.onKeyDown(keyCode, event);
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public MainPresenter getPresenter() {
        return new MainPresenter(this);
    }


    @Override
    public void init() {
        initUser();
        mPresenter.getSerTime();
        mPresenter.loadTabByAccType();
        mPresenter.fetchLatestMsg();
        mPresenter.getBusinessMessageList();

        mPresenter.getLasterVersion();//更新放最后.

        //绑定长连接
        bindService();
    }





    private void initUser() {
        User user = UserManager.getInstance().getUser();
        LocalPrefeDao.setLoginRelate(this, user.uid, user.token, user.contact_name, Util.getIconUrlByUid(user.uid, "http://www.photos.example/uploads/photos/%s/m_%s.png"), 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkLog.d(TAG, "onDestroy()");
        unBindService();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetWorkLog.d(TAG, "onPause()");
        MobclickAgent.onPause(this);
    }


    private void initNoti() {
        //处理通知跳转
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            int msgType = bundle.getInt("msg_type");
            if (TypeJPush.TYPE_KEFU.getCode() == msgType) {
                setFrameLayoutBottom(R.id.rbMessage);
                setMainMsgFragment(1);
            } else if (TypeJPush.TYPE_PEER.getCode() == msgType) {
                setFrameLayoutBottom(R.id.rbPeer);
                switchTab(R.id.rbPeer);
            }
        } else {
            NetWorkLog.d(TAG, "无通知！");
        }
    }

    private void setMainMsgFragment(int msgType) {
        switchFragment(getMsgFragment());
        //去掉红点
        setMessageUnRead();

    }

    private void setFrameLayoutBottom(int checkedId) {
        final int childCount = flBottom.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = flBottom.getChildAt(i);
            if (view instanceof RadioGroup) {
                RadioGroup radioGroup = (RadioGroup) view;
                int radioGroupCount = radioGroup.getChildCount();
                for (int j = 0; j < radioGroupCount; j++) {
                    View view1 = radioGroup.getChildAt(j);
                    if (view1 instanceof RelativeLayout) {
                        RelativeLayout viewGroup = (RelativeLayout) view1;
                        int groupChildCount = viewGroup.getChildCount();
                        for (int k = 0; k < groupChildCount; k++) {
                            View view2 = viewGroup.getChildAt(k);
                            if (view2 instanceof RadioButton) {
                                if (view2.getId() == checkedId) {
                                    RadioButton radioButton = (RadioButton) findView(checkedId);
                                    radioButton.setChecked(true);
                                } else {
                                    RadioButton radioButton1 = (RadioButton) view2;
                                    radioButton1.setChecked(false);
                                }
                            }
                        }
                    }
                }

            }
        }
    }


    private void initTab(int acct_type) {
        if (acct_type == RoleEnum.SUPPLIERS.acctType) {
            switchTab(R.id.rbDistributors);
        } else {
            switchTab(R.id.rbWorkTable);
        }

        if (!AppLifecycleCallBack.getInstance().isForground()) {
            initNoti();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setListener();
        MobclickAgent.onResume(this);
    }


    @Override
    public void setListener() {
        RadioGroup radioGroup = (RadioGroup) findView(R.id.rgBottom);
        RxRadioGroup.checkedChanges(radioGroup).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer checkedId) {
                switchTab(checkedId);
            }
        });


    }

    private synchronized void switchTab(int checkedId) {

        switch (checkedId) {
            case R.id.rbProcure:
                if (null == procureFragment) {
                    procureFragment = ProcureFragment.newInstance();
                }
                switchFragment(procureFragment);
                break;
            case R.id.rbMarket:
                if (null == marketFragment) {
                    marketFragment = MarketFragment.newInstance();
                }
                switchFragment(marketFragment);
                break;
            case R.id.rbMessage:
                switchFragment(getMsgFragment());
                setMessageUnRead();
                break;
            case R.id.rbDistributors:
                if (null == distributorsFragment) {
                    distributorsFragment = DistributorsFragment.newInstance();
                }
                switchFragment(distributorsFragment);
                break;
            case R.id.rbPeer:
                if (null == peerFragment) {
                    peerFragment = PeerFragment.newInstance();
                }
                switchFragment(peerFragment);
                break;
            case R.id.rbMe:
                if (null == mainMyFragment) {
                    mainMyFragment = MainMyFragment.newInstance();
                }
                switchFragment(mainMyFragment);
                break;
            case R.id.rbWorkTable:
                if (null == workBenchFragment) {
                    workBenchFragment = WorkBenchFragment.newInstance();
                }
                switchFragment(workBenchFragment);
                break;
            default:
                break;

        }
    }

    private BaseFragment getMsgFragment() {
        int acct_type = UserManager.getInstance().getUser().acct_type;
        if (RoleEnum.ERP.acctType == acct_type) {
            if (null == msgFragment) {
                msgFragment = ErpMsgFragment.newInstance();
            }
        } else if (RoleEnum.GULDE.acctType == acct_type) {//导游
            if (null == msgFragment) {
                msgFragment = GuideFragment.newInstance();
            }
        } else if (RoleEnum.SUPPLIERS.acctType == acct_type) {//供应商
            if (null == msgFragment) {
                msgFragment = SupplierFragment.newInstance();
            }
        } else if (RoleEnum.YOUKE.acctType == acct_type) {//游客
            if (null == msgFragment) {
                msgFragment = YouKeMsgFragment.newInstance();
            }
        } else {
            if (null == msgFragment) {
                msgFragment = MainMsgFragment.newInstance();
            }

        }

        return msgFragment;
    }

    private void switchFragment(BaseFragment fragment) {
        if (mCurrentFragment != null && fragment == mCurrentFragment)
            return;
        if (mCurrentFragment == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.flContent, fragment, fragment.getClass().getSimpleName()).commit();
        } else if (fragment != mCurrentFragment) {
            if (!fragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).add(R.id.flContent, fragment, fragment.getClass().getSimpleName()).commit();
            } else {
                getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).show(fragment).commit();
            }
        }
        System.gc();
        mCurrentFragment = fragment;
    }

    @Override
    public void success(AppVersion version) {
    }

    @Override
    public void success() {
        setPeerUnRead();
        mPresenter.getBusinessMessageList();
    }


    @Override
    public void loadRoleLayout(View roleView, int acctType) {
        flBottom = (FrameLayout) this.findView(R.id.flBottom);

        //先移除View
        flBottom.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        flBottom.addView(roleView, layoutParams);
        initTab(acctType);
        //初始化数据
        mPresenter.currentStats();

    }


    @Override
    public void updateCurrentStats() {
        ((BaseFuncFragment) mCurrentFragment).initData();
    }

    @Override
    public void onBusMsg(MessageSystem messageSystem, TypeBusMsg msg) {
        setMessageUnRead();
        NetWorkLog.d(TAG, msg.getName());
    }

    /**
     * 接收JPUSH推送消息
     *
     * @param jPushInfo
     */
    @Subscribe
    public void jPushAndLineChatEventBus(JPushInfo jPushInfo) {
        if (null != jPushInfo) {
            if (TypeJPush.TYPE_PEER.getCode() == jPushInfo.getType()) {
                NetWorkLog.d(TAG, "[同行]");
                mPresenter.fetchLatestMsg();
            } else if (TypeJPush.TYPE_NOTICE.getCode() == jPushInfo.getType()) {
                NetWorkLog.d(TAG, "[消息]");
                mPresenter.fetchLatestMsg();
            } else if (TypeJPush.TYPE_KEFU.getCode() == jPushInfo.getType()) {
                NetWorkLog.d(TAG, "[在线客服]");
            }
        }

    }

    @Subscribe
    public void peerEventBus(PeerEventBus peerEventBus) {
        if (peerEventBus != null && findView(R.id.tvPeerUnRead) != null) {
            findView(R.id.tvPeerUnRead).setVisibility(View.GONE);
        }
    }


    public void setPeerUnRead() {
    }

    public void setMessageUnRead() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tvMessageUnRead = (TextView) findView(R.id.tvMessageUnRead);
                if (tvMessageUnRead != null) {
                    if (mPresenter.getUnReadMessage() > 0) {
                        tvMessageUnRead.setVisibility(View.VISIBLE);
                        tvMessageUnRead.setText(mPresenter.getUnReadMessage() + "");
                    } else {
                        tvMessageUnRead.setVisibility(View.GONE);
                    }
                }
            }
        });

    }


    @Subscribe
    public void updateData(MessageBusiness messageBusiness) {
        if (null != messageBusiness) {
            setMessageUnRead();
        }
    }


    @Override
    public void callBackToken(PlatEnum platEnum) {
        mPresenter.getSerTime();
        mPresenter.loadTabByAccType();
        mPresenter.fetchLatestMsg();
        mPresenter.getBusinessMessageList();
    }

    @Override
    public void reQuestToken() {
        mPresenter.getNetWorkToken();
    }

    @Subscribe
    public void lineChat(LinkUrl linkUrl) {
        if (null != linkUrl) {
            if (!TextUtils.isEmpty(linkUrl.getUrl())) {
                WebControllerUtil.getInstance(MainActivity.this).loadUrl(linkUrl.getUrl(), true);
            } else if (!TextUtils.isEmpty(linkUrl.getPhone())) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + linkUrl.getPhone());
                intent.setData(data);
                startActivity(intent);
            }
        }

    }

    public void bindService() {
        Intent i = new Intent(this, LineChatService.class);
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unBindService() {
        if (null != mServiceConnection) {
            unbindService(mServiceConnection);
        }
    }


    @Subscribe
    public void updateTourists(ServerResponse serverResponse) {
        if (null != serverResponse) {
            setMessageUnRead();
        }
    }


}
