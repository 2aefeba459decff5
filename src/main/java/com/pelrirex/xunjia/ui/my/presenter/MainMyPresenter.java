/*
 * Builds the "my" page for the logged-in user, picking one of several layouts by the user's
 * acct_type. The constructor reads the user once, and initRoleLayout inflates the matching layout,
 * binds that role's widgets into fields and fills its gold, points and level values. It then calls
 * initView for the header widgets shared by all layouts and hands the finished view to
 * IMainMyView.getLayoutForRole. initData must run after initRoleLayout, because it writes into the
 * fields bound there and fills name, avatar, balance and coupon balance from CurrentStatsInfo.
 * Fields are never cleared, so a widget not bound by the chosen layout stays null and initData
 * skips it.
 */
package com.pelrirex.xunjia.ui.my.presenter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.CurStatsManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.base.BaseFragmentPresenter;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.view.IMainMyView;
import com.pelrirex.xunjia.util.RoleEnum;

public class MainMyPresenter extends BaseFragmentPresenter<IMainMyView> {
    private ImageView ivPortrait;
    private ImageView ivLevel;
    private LinearLayout btnAdviserHome;
    private LinearLayout btnPurchaseMarket;
    private LinearLayout btnMyApps;
    private LinearLayout btnMyPeer;
    private LinearLayout btnSettings;
    private LinearLayout btnTourism;
    private LinearLayout btnPhoto;
    private LinearLayout btnCode;
    private LinearLayout btnInvite;
    private LinearLayout btnRealNameCert;
    private LinearLayout btnPeerCert;
    private LinearLayout btnMyHomePage;
    private LinearLayout llAccountMoney;
    private LinearLayout llGoldInfo;
    private LinearLayout llJifenInfo;
    private LinearLayout llMyInfo;
    private LinearLayout llPurchaseInfo;
    private TextView tvName;
    private TextView tvCompany;
    private TextView tvAccountMoney;
    private TextView tvScorePurchase;
    private TextView tvScoreGold;
    private TextView tvScoreJifen;
    private TextView tvGuideLevel;
    private RelativeLayout rlAccountInfo;
    /**
     * Avatar URL chosen in initData: the user's own avatar when it is non-null, otherwise the
     * account avatar from the current stats.
     */
    private String avatar;

    /**
     * Read once in the constructor; every method uses this reference instead of asking UserManager
     * again.
     */
    private User user;

    public MainMyPresenter(BaseFragment context) {
        super(context);
        user = UserManager.getInstance().getUser();
    }

    @Override
    public void dealError(ErrorThrowable error) {

    }

    public void initRoleLayout() {
        // Default layout: if acct_type matches none of the roles below, this distributor layout is
        // shown with only the common widgets from initView bound.
        ViewGroup view = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_my_distributors, null);
        int acctType = user.acct_type;
        if (acctType == RoleEnum.DISTRIBUTORS.acctType) {  //经销商类型
            //填充布局
            view = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_my_distributors, null);
            rlAccountInfo = (RelativeLayout) view.findViewById(R.id.rlAccountInfo);
            ivLevel = (ImageView) view.findViewById(R.id.ivLevel);
            tvAccountMoney = (TextView) view.findViewById(R.id.tvAccountMoney);
            tvScorePurchase = (TextView) view.findViewById(R.id.tvScorePurchase);
            tvScoreGold = (TextView) view.findViewById(R.id.tvScoreGold);
            tvScoreJifen = (TextView) view.findViewById(R.id.tvScoreJifen);
            btnAdviserHome = (LinearLayout) view.findViewById(R.id.btnAdviserHome);
            btnTourism = (LinearLayout) view.findViewById(R.id.btnTourism);
            btnPhoto = (LinearLayout) view.findViewById(R.id.btnPhoto);
            btnCode = (LinearLayout) view.findViewById(R.id.btnCode);
            btnMyApps = (LinearLayout) view.findViewById(R.id.btnMyApps);
            // My Apps is hidden only when b2b_type is "2" and ischild is 1; every other
            // distributor keeps it.
            if (!TextUtils.isEmpty(user.toString()) && "2".equals(user.b2b_type)) {
                if (user.ischild == 1) {
                    btnMyApps.setVisibility(View.GONE);
                }
            }
            //初始化顾问等级
            initLevel();
            // Jinbi shows "0" for an empty or "0" gold value; jifen on the next line is set as is,
            // with no such check.
            tvScoreGold.setText(Jinbi(user.jinbi));
            tvScoreJifen.setText(user.jifen);
        } else if (acctType == RoleEnum.YOUKE.acctType) {  //游客类型
            view = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_my_youke, null);
            tvAccountMoney = (TextView) view.findViewById(R.id.tvAccountMoney);
            tvScoreGold = (TextView) view.findViewById(R.id.tvScoreGold);
            btnRealNameCert = (LinearLayout) view.findViewById(R.id.btnRealNameCert);
            btnPeerCert = (LinearLayout) view.findViewById(R.id.btnPeerCert);
            btnInvite = (LinearLayout) view.findViewById(R.id.btnInvite);
            btnAdviserHome = (LinearLayout) view.findViewById(R.id.btnAdviserHome);
            btnPurchaseMarket = (LinearLayout) view.findViewById(R.id.btnPurchaseMarket);
            btnMyPeer = (LinearLayout) view.findViewById(R.id.btnMyPeer);
            llAccountMoney = (LinearLayout) view.findViewById(R.id.llAccountMoney);

            // The tourist layout shows gold only; it binds no points field, so tvScoreJifen stays
            // unset here.
            tvScoreGold.setText(Jinbi(user.jinbi));
        } else if (acctType == RoleEnum.GULDE.acctType) {  //导游类型
            view = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_my_guide, null);
            tvGuideLevel = (TextView) view.findViewById(R.id.tvGuideLevel);
            btnMyHomePage = (LinearLayout) view.findViewById(R.id.btnMyHomePage);
            btnCode = (LinearLayout) view.findViewById(R.id.btnCode);
            btnTourism = (LinearLayout) view.findViewById(R.id.btnTourism);
            btnPhoto = (LinearLayout) view.findViewById(R.id.btnPhoto);

            //导游等级
            setGuideRank();
        } else if (acctType == RoleEnum.ERP.acctType) {  //ERP类型
            // The ERP layout binds no role-specific widgets; only the common header from initView
            // is filled.
            view = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_my_erp, null);
        } else if (acctType == RoleEnum.SUPPLIERS.acctType) {  //供应商类型
            view = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_my_supplier, null);
            tvAccountMoney = (TextView) view.findViewById(R.id.tvAccountMoney);
            tvScoreGold = (TextView) view.findViewById(R.id.tvScoreGold);
            tvScoreJifen = (TextView) view.findViewById(R.id.tvScoreJifen);
            btnMyHomePage = (LinearLayout) view.findViewById(R.id.btnMyHomePage);
            btnCode = (LinearLayout) view.findViewById(R.id.btnCode);
            btnMyApps = (LinearLayout) view.findViewById(R.id.btnMyApps);
            btnTourism = (LinearLayout) view.findViewById(R.id.btnTourism);
            btnPhoto = (LinearLayout) view.findViewById(R.id.btnPhoto);
            tvScoreGold.setText(Jinbi(user.jinbi));
            tvScoreJifen.setText(user.jifen);
        }

        //初始化通用布局
        initView(view, acctType);
        //切换对应的布局
        mView.getLayoutForRole(view, acctType);
    }

    /**
     * Tourists have the company line hidden, but its text is still set so the widget always
     * carries the user's company.
     */
    private void initView(View view, int acctType) {
        ivPortrait = (ImageView) view.findViewById(R.id.ivPortrait);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvCompany = (TextView) view.findViewById(R.id.tvCompany);
        llMyInfo = (LinearLayout) view.findViewById(R.id.llMyInfo);
        btnSettings = (LinearLayout) view.findViewById(R.id.btnSettings);
        if (acctType == RoleEnum.YOUKE.acctType) {
            tvCompany.setVisibility(View.GONE);
        }
        tvCompany.setText(user.company);
    }

    /**
     * 初始化用户数据
     */
    public void initData() {
        // tvName is bound by initRoleLayout through initView; calling initData first would find it
        // null.
        tvName.setText(user.contact_name);
        //初始化账户信息
        CurrentStatsInfo info = CurStatsManager.getInstance().getCurrentStatsInfo();
        // Without current stats only the name is filled; portrait, balance and coupon balance keep
        // their layout defaults.
        if (info != null) {
            // Each widget is null-checked because only some layouts bind it; for example
            // tvScorePurchase is bound only in the distributor branch.
            if (ivPortrait != null) {
                // A non-null user avatar wins even if it is an empty string; only null falls back
                // to the account avatar.
                if (user.avatar != null) {
                    avatar = user.avatar;
                } else {
                    avatar = info.acct.avatar;
                }
                // If loading fails, Glide shows the app logo instead.
                Glide.with(mBaseFragment.getActivity()).load(avatar).error(R.drawable.icon_app_logo).into(ivPortrait);
            }
            if (tvAccountMoney != null) {
                tvAccountMoney.setText(info.acct.balance);
            }
            if (tvScorePurchase != null) {
                tvScorePurchase.setText(info.acct.coupon_balance);
            }
        }
    }

    /**
     * 顾问等级
     */
    private void initLevel() {
        // "0" hides the icon and "1" to "5" pick the matching drawable; any other value, null
        // included, leaves the icon visible with the drawable the layout already has.
        if ("0".equals(user.guwen_level)) {
            ivLevel.setVisibility(View.GONE);
        } else {
            ivLevel.setVisibility(View.VISIBLE);
            if ("1".equals(user.guwen_level)) {
                ivLevel.setImageDrawable(mBaseFragment.getResources().getDrawable(R.drawable.ic_level_1));
            } else if ("2".equals(user.guwen_level)) {
                ivLevel.setImageDrawable(mBaseFragment.getResources().getDrawable(R.drawable.ic_level_2));
            } else if ("3".equals(user.guwen_level)) {
                ivLevel.setImageDrawable(mBaseFragment.getResources().getDrawable(R.drawable.ic_level_3));
            } else if ("4".equals(user.guwen_level)) {
                ivLevel.setImageDrawable(mBaseFragment.getResources().getDrawable(R.drawable.ic_level_4));
            } else if ("5".equals(user.guwen_level)) {
                ivLevel.setImageDrawable(mBaseFragment.getResources().getDrawable(R.drawable.ic_level_5));
            }
        }
    }

    /**
     * 导游等级
     */
    private void setGuideRank() {
        // Ranks "1" to "4" map to junior, intermediate, senior and special-grade guide labels; any
        // other value, null included, hides the label.
        if ("1".equals(user.daoyou_rank)) {
            tvGuideLevel.setText("初级导游");
        } else if ("2".equals(user.daoyou_rank)) {
            tvGuideLevel.setText("中级导游");
        } else if ("3".equals(user.daoyou_rank)) {
            tvGuideLevel.setText("高级导游");
        } else if ("4".equals(user.daoyou_rank)) {
            tvGuideLevel.setText("特级导游");
        } else {
            tvGuideLevel.setVisibility(View.GONE);
        }
    }

    /**
     * 顾客金币
     */
    private String Jinbi(String jinbi) {
        // For null, "" or "0" the result is "0"; for a value such as "120" it returns user.jinbi
        // rather than the argument, which matches because every caller passes user.jinbi.
        if (TextUtils.isEmpty(jinbi) || jinbi.equals("0")) {
            return "0";
        } else {
            return user.jinbi;
        }
    }
}
