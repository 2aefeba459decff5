/*
 * Builds the account tab: a title, a layout for the user's role placed in a frame, and click
 * handlers that open web pages or activities. init caches the current user and asks the presenter
 * for the role layout, which arrives through getLayoutForRole. That method replaces the frame's
 * content and reloads data. Views are then looked up by id, and initListener binds a handler only
 * to views that were found, so a button missing from the current layout is skipped. The cached
 * user decides where the QR code and home page buttons lead, and data also reloads on each resume.
 */
package com.pelrirex.xunjia.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.api.dao.ApiService;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.activity.FragmentContentActivity;
import com.pelrirex.xunjia.ui.my.activity.GuideQrCodeActivity;
import com.pelrirex.xunjia.ui.my.activity.PersonalMsgActivity;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.my.presenter.MainMyPresenter;
import com.pelrirex.xunjia.ui.my.view.IMainMyView;
import com.pelrirex.xunjia.ui.photos.activity.OnlinePhotoActivity;
import com.pelrirex.xunjia.ui.qrcode.MyQrCodeActivity;
import com.pelrirex.xunjia.ui.setting.SettingActivity;
import com.pelrirex.xunjia.ui.share.ShareInfoHelper;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.RoleEnum;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

public class MainMyFragment extends BaseFuncFragment<MainMyPresenter> implements IMainMyView {

    private LinearLayout btnAdviserHome;
    private LinearLayout btnTourism;
    private LinearLayout btnPhoto;
    private LinearLayout btnCode;
    private LinearLayout btnMyApps;
    private LinearLayout btnMyHomePage;
    private LinearLayout btnMyPeer;//我的同行（同行圈）
    private LinearLayout btnRealNameCert;//实名认证
    private LinearLayout btnPeerCert;//同行认证
    private LinearLayout btnInvite;//邀请开店
    private LinearLayout btnPurchaseMarket;//采购市场

    private LinearLayout llAccountMoney;
    private LinearLayout llPurchaseInfo;
    private LinearLayout llGoldInfo;
    private LinearLayout llJifenInfo;
    private ImageView ivLevel;
    private RelativeLayout rlAccountInfo;
    private FrameLayout frameLayout;

    /**
     * This is read once in init and not refreshed on resume, so role checks use the user as it was
     * at init.
     */
    private User user;//user信息用于判断角色，跳转相应页面

    public static MainMyFragment newInstance() {
        return new MainMyFragment();
    }

    /**
     * This overload starts the intent on the given activity and plays the slide-in and fade-out
     * transition. The purchase market and my peer buttons use it, while the certification buttons
     * use the plain startActivity without the transition.
     */
    public void startActivity(Activity context, Intent intent) {
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
    }

    /**
     * The presenter is given this fragment as the IMainMyView it reports to.
     */
    @Override
    protected MainMyPresenter getPresenter() {
        return new MainMyPresenter(MainMyFragment.this);
    }

    /**
     * initData is also called from getLayoutForRole and onResume, so the presenter's initData must
     * tolerate repeated calls.
     */
    @Override
    public void initData() {
        mPresenter.initData();
    }

    @Override
    public void init() {
        user = UserManager.getInstance().getUser();
        frameLayout = (FrameLayout) findView(R.id.fl_main_my);
        // The role layout is requested before initView. If the presenter adds it at once, the
        // lookups in initView can find the buttons inside it.
        mPresenter.initRoleLayout();
        initTitle();
        initView();
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText("我的");

        // The back arrow is hidden on this tab.
        findView(R.id.ivBack).setVisibility(View.GONE);
    }

    /**
     * A field stays null when its id is absent from the current layout. initListener checks each
     * one, so that view gets no handler.
     */
    private void initView() {
        rlAccountInfo = (RelativeLayout) findView(R.id.rlAccountInfo);
        llPurchaseInfo = (LinearLayout) findView(R.id.llPurchaseInfo);
        llGoldInfo = (LinearLayout) findView(R.id.llGoldInfo);
        llJifenInfo = (LinearLayout) findView(R.id.llJifenInfo);
        llAccountMoney = (LinearLayout) findView(R.id.llAccountMoney);

        ivLevel = (ImageView) findView(R.id.ivLevel);
        btnAdviserHome = (LinearLayout) findView(R.id.btnAdviserHome);
        btnTourism = (LinearLayout) findView(R.id.btnTourism);
        btnPhoto = (LinearLayout) findView(R.id.btnPhoto);
        btnCode = (LinearLayout) findView(R.id.btnCode);
        btnMyApps = (LinearLayout) findView(R.id.btnMyApps);
        btnMyHomePage = (LinearLayout) findView(R.id.btnMyHomePage);
        btnPeerCert = (LinearLayout) findView(R.id.btnPeerCert);
        btnPurchaseMarket = (LinearLayout) findView(R.id.btnPurchaseMarket);
        btnRealNameCert = (LinearLayout) findView(R.id.btnRealNameCert);
        btnInvite = (LinearLayout) findView(R.id.btnInvite);
        btnMyPeer = (LinearLayout) findView(R.id.btnMyPeer);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_my;
    }

    /**
     * The presenter calls this with the view for the user's role. Clearing the frame first leaves
     * only one role layout, and reloading data fills the new views.
     */
    @Override
    public void getLayoutForRole(View view, int role) {
        frameLayout.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The role view fills the whole frame.
        frameLayout.addView(view, layoutParams);
        mPresenter.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Data reloads each time the tab comes back. The analytics page timing starts here and
        // ends in onPause, and both must use the same page name.
        mPresenter.initData();
        MobclickAgent.onPageStart("MainMyFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the timing started in onResume.
        MobclickAgent.onPageEnd("MainMyFragment");
    }

    @Override
    public void setListener() {
        //初始化所有的监听-
        initListener();
        //头部点击事件
        Action1<Object> action1HeadInfo = new Action1<Object>() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(getActivity(), PersonalMsgActivity.class);
            }
        };
        // Handlers for the header and the settings button are bound after initListener. The header
        // opens the personal info screen.
        clickView(findView(R.id.incMineHead)).subscribe(action1HeadInfo);
        clickView(findView(R.id.btnSettings)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(getActivity(), SettingActivity.class);
            }
        });
    }

    /**
     * 对各个item进行点击监听
     */
    private void initListener() {
        //等级
        if (ivLevel != null) {
            // Level, balance, voucher, gold and points entries each open a fixed web page through
            // WebControllerUtil.
            Action1<Object> action1Level = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://ots.tripmall.example/mobile/growth", true);
                }
            };
            clickView(findView(R.id.ivLevel)).subscribe(action1Level);
        }

        //账户余额
        if (rlAccountInfo != null) {
            Action1<Object> actionMoney = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://m.tripmall.example/finance/home", true);
                }
            };
            clickView(findView(R.id.rlAccountInfo)).subscribe(actionMoney);
        }
        //账户余额
        if (llAccountMoney != null) {
            // The account info block and the balance row open the same finance page.
            Action1<Object> actionMoney = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://m.tripmall.example/finance/home", true);
                }
            };
            clickView(findView(R.id.llAccountMoney)).subscribe(actionMoney);
        }

        //代金券信息
        if (llPurchaseInfo != null) {
            Action1<Object> action1PurchaseInfo = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://m.tripmall.example/fenxiao/voucher/detail", true);
                }
            };
            clickView(findView(R.id.llPurchaseInfo)).subscribe(action1PurchaseInfo);
        }

        //金币信息
        if (llGoldInfo != null) {
            Action1<Object> action1GoldInfo = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://www.tripmall.example/m/gold", true);
                }
            };
            clickView(findView(R.id.llGoldInfo)).subscribe(action1GoldInfo);
        }

        //积分信息
        if (llJifenInfo != null) {
            Action1<Object> action1JifenInfo = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("https://www.tripmall.example/m/jifen", true);
                }
            };
            clickView(findView(R.id.llJifenInfo)).subscribe(action1JifenInfo);
        }

        //旅行顾问之家
        if (btnAdviserHome != null) {
            Action1<Object> action1AdviseHome = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://ots.tripmall.example/mobile/member/memberIndex", true);
                }
            };
            clickView(findView(R.id.btnAdviserHome)).subscribe(action1AdviseHome);
        }

        //旅游资讯
        if (btnTourism != null) {
            Action1<Object> action1Tourism = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://m.tripmall.example/news/", true);
                }
            };
            clickView(findView(R.id.btnTourism)).subscribe(action1Tourism);
        }

        //随手拍
        if (btnPhoto != null) {
            // The photo entry opens OnlinePhotoActivity directly instead of a web page.
            Action1<Object> action1Photo = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    LaunchUtil.launchActivity(getActivity(), OnlinePhotoActivity.class);
                }
            };
            clickView(findView(R.id.btnPhoto)).subscribe(action1Photo);
        }

        //我的二维码
        if (btnCode != null) {
            // With no user nothing happens. Guides open GuideQrCodeActivity, suppliers open
            // MyQrCodeActivity with more set to MORE, and distributors open it with no extras. Any
            // other acct_type does nothing.
            Action1<Object> action1cCode = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    Bundle bundle = new Bundle();
                    if (user == null) {
                        return;
                    }
                    if (user.acct_type == RoleEnum.GULDE.acctType) {
                        LaunchUtil.launchActivity(getActivity(), GuideQrCodeActivity.class);
                    } else if (user.acct_type == RoleEnum.SUPPLIERS.acctType) {
                        bundle.putString("more", "MORE");
                        LaunchUtil.launchActivity(getActivity(), MyQrCodeActivity.class, bundle);
                    } else if (user.acct_type == RoleEnum.DISTRIBUTORS.acctType) {
                        LaunchUtil.launchActivity(getActivity(), MyQrCodeActivity.class);
                    }
                }
            };
            clickView(findView(R.id.btnCode)).subscribe(action1cCode);
        }

        //管理我的小程序
        if (btnMyApps != null) {
            Action1<Object> action1Apps = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://app.tripmall.example/mobile/myapp", true);
                }
            };
            clickView(findView(R.id.btnMyApps)).subscribe(action1Apps);
        }

        //我的主页
        if (btnMyHomePage != null) {
            Action1<Object> action1Detail = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Only suppliers and guides have a home page target. The supplier address ends
                    // with the uid, and the guide address is ApiService.URL_GUIDE_HOME followed by
                    // the uid. Other roles get no action.
                    if (user != null) {
                        if (user.acct_type == RoleEnum.SUPPLIERS.acctType) {
                            WebControllerUtil.getInstance(getActivity()).loadUrl("http://m.tripmall.example/supplier/info//" + user.uid, true);
                        } else if (user.acct_type == RoleEnum.GULDE.acctType) {
                            WebControllerUtil.getInstance(getActivity()).loadUrl(ApiService.URL_GUIDE_HOME + user.uid, true);
                        }
                    }
                }
            };
            clickView(findView(R.id.btnMyHomePage)).subscribe(action1Detail);
        }

        //实名认证
        if (btnRealNameCert != null) {
            Action1<Object> action1RealNameCert = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Both certification buttons open CertificationActivity, and the tab extra
                    // selects the tab: 1 here for real-name and 0 below for peer certification.
                    Intent intent = new Intent(getActivity(), CertificationActivity.class);
                    intent.putExtra("tab", 1);
                    startActivity(intent);
                }
            };
            clickView(findView(R.id.btnRealNameCert)).subscribe(action1RealNameCert);
        }

        //同行认证
        if (btnPeerCert != null) {
            Action1<Object> action1PeerCert = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    Intent intent = new Intent(getActivity(), CertificationActivity.class);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                }
            };
            clickView(findView(R.id.btnPeerCert)).subscribe(action1PeerCert);
        }

        //邀请开店
        if (btnInvite != null) {
            Action1<Object> action1Invite = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // Shares a fixed invitation title, text, image and link through
                    // ShareInfoHelper.
                    ShareInfoHelper.share(getActivity(), 105, "有客微店，天天有客", "这可能是最好用的旅行社微店，马上开店赚钱吧", "http://tripmall.example/css_v2/images/mobile/yaoqingkaidian_share@2x.png", "https://www.tripmall.example/m/invite");
                }
            };
            clickView(findView(R.id.btnInvite)).subscribe(action1Invite);
        }

        //采购市场
        if (btnPurchaseMarket != null) {
            Action1<Object> action1PurchaseMarket = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    // FragmentContentActivity.getIntent picks its page by index: 1 here for the
                    // purchase market and 0 below for my peers. Both go through the overload that
                    // adds the transition.
                    startActivity(getActivity(), FragmentContentActivity.getIntent(getActivity(), 1));
                }
            };
            clickView(findView(R.id.btnPurchaseMarket)).subscribe(action1PurchaseMarket);
        }

        //我的同行
        if (btnMyPeer != null) {
            Action1<Object> action1MyPeer = new Action1<Object>() {
                @Override
                public void call(Object o) {
                    startActivity(getActivity(), FragmentContentActivity.getIntent(getActivity(), 0));
                }
            };
            clickView(findView(R.id.btnMyPeer)).subscribe(action1MyPeer);
        }
    }


}
