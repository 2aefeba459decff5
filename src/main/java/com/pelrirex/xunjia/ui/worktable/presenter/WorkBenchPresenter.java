/*
 * Builds the workbench screen for the logged-in user's role. initRoleLayout inflates a layout
 * chosen by account type, binds its views into fields and passes the layout to the view. initData
 * then fills those views from the cached current stats: avatar, dashboard counters, banner images,
 * a notice, the module grid and a certification prompt. initRoleLayout must run first, because
 * initData writes through the fields it binds. The user is fetched once when the presenter is
 * built and reused by every method except setCertView, which reads it again.
 */
package com.pelrirex.xunjia.ui.worktable.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.CurStatsManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.main.AcctInfo;
import com.pelrirex.api.manager.model.main.BannerInfo;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.api.manager.model.main.ModulesInfo;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.base.BaseFragmentPresenter;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.MainAuthActivity;
import com.pelrirex.xunjia.common.account.RegistAuthSucceedActivity;
import com.pelrirex.xunjia.ui.worktable.view.IWorkBenchView;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.RoleEnum;
import com.pelrirex.xunjia.util.ValidateUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.BannerLayout;
import com.pelrirex.xunjia.widget.BaseAdapterHelper;
import com.pelrirex.xunjia.widget.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class WorkBenchPresenter extends BaseFragmentPresenter<IWorkBenchView> {

    /**
     * View references bound by initRoleLayout and initView. A field stays null when no branch
     * assigns it: tvFour and tvFourNum are bound only for the YOUKE layout, and the banner and
     * note views are not bound for the ERP layout.
     */
    private TextView tvFirst, tvSecond, tvThird, tvName, tvFirstNum, tvSecondNum, tvThirdNum, tvJob;
    private TextView tvFour, tvFourNum;
    private ImageView ivHead;
    private GridView gvWorkBench;
    private TextView tvNote;
    private ImageView ivCloseNote;
    private RelativeLayout rlNote;

    /**
     * Lets the notice strip appear only once per presenter, on the first initData call that has a
     * non-empty notice list.
     */
    private boolean isFirst = true;
    private BannerLayout bannerLayout;
    private String avatar;

    private User user = UserManager.getInstance().getUser();

    public WorkBenchPresenter(BaseFragment mBaseFragment) {
        super(mBaseFragment);
    }

    public void initRoleLayout() {
        // 默认使用分销商布局
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_workbench_fxs, null);
        // Each role branch compares this value with the acctType of a RoleEnum constant, so a user
        // whose type matches none of them gets the distributor layout.
        int acct_type = user.acct_type;
        if (acct_type == RoleEnum.DISTRIBUTORS.acctType) {
            contentView = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_workbench_fxs, null);
            bannerLayout = (BannerLayout) contentView.findViewById(R.id.bannerLayout);
            rlNote = (RelativeLayout) contentView.findViewById(R.id.rlNote);
            tvNote = (TextView) contentView.findViewById(R.id.tvNote);
            ivCloseNote = (ImageView) contentView.findViewById(R.id.ivCloseNote);
        } else if (acct_type == RoleEnum.YOUKE.acctType) {
            contentView = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_workbench_yk, null);
            bannerLayout = (BannerLayout) contentView.findViewById(R.id.bannerLayout);
            rlNote = (RelativeLayout) contentView.findViewById(R.id.rlNote);
            tvNote = (TextView) contentView.findViewById(R.id.tvNote);
            ivCloseNote = (ImageView) contentView.findViewById(R.id.ivCloseNote);
            // Only this layout gets the fourth dashboard counter, so initData writes a fourth
            // entry only for this role.
            tvFour = (TextView) contentView.findViewById(R.id.tvFour);
            tvFourNum = (TextView) contentView.findViewById(R.id.tvFourNum);
        } else if (acct_type == RoleEnum.GULDE.acctType) {
            contentView = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_workbench_dy, null);
            bannerLayout = (BannerLayout) contentView.findViewById(R.id.bannerLayout);
            rlNote = (RelativeLayout) contentView.findViewById(R.id.rlNote);
            tvNote = (TextView) contentView.findViewById(R.id.tvNote);
            ivCloseNote = (ImageView) contentView.findViewById(R.id.ivCloseNote);
        } else if (acct_type == RoleEnum.ERP.acctType) {
            // Only the views shared by all layouts are bound here, through initView. The banner
            // and note fields stay null, so initBanner and initNote skip them.
            contentView = (ViewGroup) LayoutInflater.from(mBaseFragment.getActivity()).inflate(R.layout.fragment_workbench_ep, null);
        }
        // Shared views are bound before the layout is handed to the view, so the fields are ready
        // for a later initData call.
        initView(contentView);
        mView.roleLayout(contentView, acct_type);
    }

    private void initView(View contentView) {
        tvFirst = (TextView) contentView.findViewById(R.id.tvFirst);
        tvFirstNum = (TextView) contentView.findViewById(R.id.tvFirstNum);
        tvSecond = (TextView) contentView.findViewById(R.id.tvSecond);
        tvSecondNum = (TextView) contentView.findViewById(R.id.tvSecondNum);
        tvThird = (TextView) contentView.findViewById(R.id.tvThird);
        tvThirdNum = (TextView) contentView.findViewById(R.id.tvThirdNum);
        tvName = (TextView) contentView.findViewById(R.id.tvName);
        ivHead = (ImageView) contentView.findViewById(R.id.ivHead);
        tvJob = (TextView) contentView.findViewById(R.id.tvJob);
        gvWorkBench = (GridView) contentView.findViewById(R.id.gvWorkBench);
    }

    /**
     * Name and company are always set. Everything else depends on cached stats: with no stats, the
     * avatar, counters, banner, grid and certification prompt are left untouched.
     */
    public void initData(RelativeLayout rlCertLayout) {
        tvName.setText(user.contact_name);
        tvJob.setText(user.company);
        CurrentStatsInfo currentStatsInfo = CurStatsManager.getInstance().getCurrentStatsInfo();
        if (currentStatsInfo != null) {
            // The user's own avatar wins. The account avatar from the stats is used only when the
            // user has none, and Glide shows the app logo if loading fails.
            if (user.avatar != null) {
                avatar = user.avatar;
            } else {
                avatar = currentStatsInfo.acct.avatar;
            }
            Glide.with(mBaseFragment.getActivity()).load(avatar).error(R.drawable.icon_app_logo).into(ivHead);
            if (currentStatsInfo.workbench.dashboard != null) {
                // Needs at least three dashboard entries; get on a shorter list throws
                // IndexOutOfBoundsException. Entries 0 to 2 fill the first, second and third label
                // and value pairs in order.
                tvFirst.setText(currentStatsInfo.workbench.dashboard.list.get(0).name);
                tvFirstNum.setText(currentStatsInfo.workbench.dashboard.list.get(0).value);
                tvSecond.setText(currentStatsInfo.workbench.dashboard.list.get(1).name);
                tvSecondNum.setText(currentStatsInfo.workbench.dashboard.list.get(1).value);
                tvThird.setText(currentStatsInfo.workbench.dashboard.list.get(2).name);
                tvThirdNum.setText(currentStatsInfo.workbench.dashboard.list.get(2).value);
                // A fourth entry is shown only if the list has one and the layout bound tvFour or
                // tvFourNum. For example, four entries on a distributor layout leave the fourth
                // entry unused.
                if (currentStatsInfo.workbench.dashboard.list.size() > 3) {
                    if (tvFour != null)
                        tvFour.setText(currentStatsInfo.workbench.dashboard.list.get(3).name);
                    if (tvFourNum != null)
                        tvFourNum.setText(currentStatsInfo.workbench.dashboard.list.get(3).value);
                }
            }
            // The banner carries both the image list and the notice texts. A null banner skips
            // both, so the notice strip keeps its inflated visibility.
            if (currentStatsInfo.workbench.banner != null) {
                initBanner(currentStatsInfo.workbench.banner.images);
                initNote(currentStatsInfo.workbench.banner.text);
            }
            if (currentStatsInfo.workbench.modules != null) {
                initGridView(currentStatsInfo.workbench.modules.list);
            }
            initCert(currentStatsInfo.acct, rlCertLayout);
        }
    }

    /**
     * ERP accounts never see the prompt. For other accounts the masks are checked in priority
     * order: certified, then in review, then failed. If none passes, the prompt's visibility is
     * left unchanged.
     */
    private void initCert(AcctInfo acctInfo, RelativeLayout rlCertLayout) {
        if (RoleEnum.ERP.acctType == user.acct_type) {
            rlCertLayout.setVisibility(View.GONE);
        } else {
            boolean certMask = ValidateUtil.checkCert(acctInfo.cert_mask);
            boolean cert_mask_processing_mask = ValidateUtil.checkCert(acctInfo.cert_mask_processing_mask);
            boolean cert_failed_mask = ValidateUtil.checkCert(acctInfo.cert_failed_mask);
            if (certMask) {
                rlCertLayout.setVisibility(View.GONE);
                // A certified account hides the prompt and records the auth flag as 1 with the
                // user manager.
                UserManager.getInstance().updateAuthFlag(1);
            } else if (cert_mask_processing_mask) {
                rlCertLayout.setVisibility(View.VISIBLE);
                setCertView(true, rlCertLayout);
            } else if (cert_failed_mask) {
                rlCertLayout.setVisibility(View.VISIBLE);
                setCertView(false, rlCertLayout);
            }
        }
    }

    /**
     * 设置认证页面
     *
     * @param isCerting 是否认证中
     * @param viewById  认证提示布局
     */
    private void setCertView(final boolean isCerting, RelativeLayout viewById) {
        TextView tvErrorCert = (TextView) viewById.findViewById(R.id.tvErrorCert);
        TextView tvActivation = (TextView) viewById.findViewById(R.id.tvActivation);
        LinearLayout llActivation = (LinearLayout) viewById.findViewById(R.id.llActivation);
        // Read from the manager at call time rather than from the field, and captured so the click
        // handler uses the type in effect when the prompt was set up.
        final int acctType = UserManager.getInstance().getUser().acct_type;
        if (isCerting) {
            tvErrorCert.setText(R.string.error_cert_tip);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cert_warning, 0, 0, 0);
            tvActivation.setText(R.string.workench_cert_look);
            llActivation.setBackgroundResource(R.drawable.bg_cert_look);
        } else {
            tvErrorCert.setText(R.string.error_cert_failed);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cert_error, 0, 0, 0);
            tvActivation.setText(R.string.workench_cert_now);
            llActivation.setBackgroundResource(R.drawable.bg_cert_tip);
        }
        llActivation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An in-review prompt opens the submission-succeeded screen. A failed prompt opens
                // the authentication screen for every role except guides, where the click does
                // nothing.
                if (isCerting) {
                    LaunchUtil.launchActivity(mBaseFragment.getActivity(), RegistAuthSucceedActivity.class);
                } else { //导游不进入认证页面
                    if (RoleEnum.GULDE.acctType != acctType) {
                        LaunchUtil.launchActivity(mBaseFragment.getActivity(), MainAuthActivity.class);
                    }
                }
            }
        });
    }


    /**
     * Shows only the text of the first notice. Example: a first call with two notices shows
     * list[0] and clears isFirst, so every later call hides the strip. A first call with a null or
     * empty list hides it but leaves isFirst true, so a later call can still show a notice.
     */
    private void initNote(final BannerInfo.Notices notice) {
        if (rlNote != null) {
            if (isFirst) {
                if (notice == null || notice.list.isEmpty()) {
                    rlNote.setVisibility(View.GONE);
                } else {
                    rlNote.setVisibility(View.VISIBLE);
                    tvNote.setText(notice.list.get(0).text);
                    isFirst = false;
                }
            } else {
                rlNote.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each call builds a new adapter over the module list. Every cell shows the module name and
     * loads its icon from icon_link.
     */
    private void initGridView(List<ModulesInfo.Module> list) {
        QuickAdapter workbenchMainAdapter = new QuickAdapter<ModulesInfo.Module>(mBaseFragment.getActivity(),
                R.layout.item_workench_menu_ii, list) {

            @Override
            protected void convert(BaseAdapterHelper helper, ModulesInfo.Module item, int position) {
                helper.setText(R.id.tvItemInfo, item.name);
                helper.setImageUrl(R.id.ivItemIcon, item.icon_link, false);
            }

        };

        gvWorkBench.setAdapter(workbenchMainAdapter);

        gvWorkBench.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter supplies the Module at the tapped position, and its link is opened
                // in the in-app web controller.
                ModulesInfo.Module item = (ModulesInfo.Module) adapterView.getItemAtPosition(i);
                WebControllerUtil.getInstance(mBaseFragment.getActivity()).loadUrl(item.link, true);
            }
        });
        gvWorkBench.setFocusable(false);
    }


    /**
     * Collects each notice's img_url in list order and passes the URLs to the banner. With no
     * banner view, a null notice object or an empty list, the banner keeps whatever it showed
     * before.
     */
    private void initBanner(final BannerInfo.Notices notice) {
        if (bannerLayout != null && notice != null && !notice.list.isEmpty()) {
            final List<String> stringList = new ArrayList<>();
            for (BannerInfo.Notice noticeSize : notice.list) {
                stringList.add(noticeSize.img_url);
            }
            bannerLayout.setViewUrls(stringList);
        }
    }

    /**
     * Takes no action, so errors routed to this presenter do not change the screen.
     */
    @Override
    public void dealError(ErrorThrowable throwable) {

    }
}
