/*
 * Shows a scrolling work table whose content view is swapped in according to the user's role, and
 * wires taps on its tiles to in-app web pages. init finds the scroll container and rlCert, then
 * asks WorkBenchPresenter to build the role layout; roleLayout replaces the scroll content with
 * the view it is given and reloads data through the presenter. Listeners are attached only to
 * views that the current layout actually contains, so each lookup is null-checked. Link targets
 * from CurStatsManager's current stats are read at tap time, not when the listener is set up.
 * onResume and onPause bracket analytics page tracking under one page name.
 */
package com.pelrirex.xunjia.ui.worktable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.pelrirex.api.manager.CurStatsManager;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.worktable.dialog.RightTopDialog;
import com.pelrirex.xunjia.ui.worktable.presenter.WorkBenchPresenter;
import com.pelrirex.xunjia.ui.worktable.view.IWorkBenchView;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.BannerLayout;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

/**
 * 工作台：根据角色不同，显示不同的工作台布局
 */

public class WorkBenchFragment extends BaseFuncFragment<WorkBenchPresenter> implements IWorkBenchView {

    /**
     * Handed to the presenter's initData on every data load, from initData, roleLayout and
     * onResume.
     */
    private RelativeLayout rlCert;
    private ScrollView svContent;

    public static WorkBenchFragment newInstance() {
        return new WorkBenchFragment();
    }

    /**
     * Supplies a new presenter bound to this fragment as its IWorkBenchView.
     */
    @Override
    protected WorkBenchPresenter getPresenter() {
        return new WorkBenchPresenter(this);
    }

    @Override
    public void initData() {
        mPresenter.initData(rlCert);
    }

    @Override
    public void init() {
        // roleLayout dereferences svContent, so both fields must be assigned before initRoleLayout
        // or any other path reaches roleLayout.
        svContent = (ScrollView) findView(R.id.svContent);
        rlCert = (RelativeLayout) findView(R.id.rlCert);
        mPresenter.initRoleLayout();

    }

    @Override
    public void setListener() {

        // A single popup instance is shared by the top-right handler, so repeated taps toggle the
        // same window rather than stacking new ones.
        final RightTopDialog rightTopDialog = new RightTopDialog(getActivity());

        View llHeadView = findView(R.id.llHead);
        if (llHeadView != null) {
            // clickView yields an rx stream of taps; the handler reads the current stats on each
            // tap and does nothing while none are loaded.
            clickView(llHeadView).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    CurrentStatsInfo curStats = CurStatsManager.getInstance().getCurrentStatsInfo();
                    if (curStats != null) {
                        WebControllerUtil.getInstance(getActivity()).loadUrl(curStats.acct.homepage, true);
                    }
                }
            });
        }
        // The three statistic tiles llApponit, llTeam and llDays all open the same page.
        View llApponitView = findView(R.id.llApponit);
        if (llApponitView != null) {
            clickView(llApponitView).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://gw.company.example/m/stat.php", true);

                }
            });
        }
        View llTeamView = findView(R.id.llTeam);
        if (llTeamView != null) {
            clickView(llTeamView).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://gw.company.example/m/stat.php", true);

                }
            });
        }
        if (findView(R.id.llDays) != null) {
            clickView(findView(R.id.llDays)).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://gw.company.example/m/stat.php", true);

                }
            });
        }
        View tvTopRight = findView(R.id.tvTopRight);
        if (tvTopRight != null) {
            clickView(tvTopRight).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    // The view is looked up again here and passed as the anchor the popup drops
                    // down from.
                    rightTopDialog.showRightTopDialog(findView(R.id.tvTopRight));
                }
            });
        }
        /*banner点击事件*/
        BannerLayout bannerLayout = (BannerLayout) findView(R.id.bannerLayout);
        if (bannerLayout != null) {
            // position indexes the banner image list of the stats current at tap time, so the list
            // must still match the banner's items.
            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    String link = CurStatsManager.getInstance().getCurrentStatsInfo().workbench.banner.images.list.get(position).link;
                    WebControllerUtil.getInstance(getActivity()).loadUrl(link, true);
                }
            });
        }

        final View ivCloseNote = findView(R.id.ivCloseNote);
        final View rlNote = findView(R.id.rlNote);
        // The close icon only hides the note; both views must exist for it to be wired.
        if (ivCloseNote != null && rlNote != null) {
            clickView(ivCloseNote).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    rlNote.setVisibility(View.GONE);
                }
            });
        }
        if (rlNote != null) {
            clickView(rlNote).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    // A tap on the note opens the link of the first text entry, and a null link is
                    // ignored.
                    String link = CurStatsManager.getInstance().getCurrentStatsInfo().workbench.banner.text.list.get(0).link;
                    if (link!=null){
                        WebControllerUtil.getInstance(getActivity()).loadUrl(link, true);
                    }

                }
            });
        }

        //游客头部
        setYouKeHeader();
    }

    /**
     * Wires the four statistic tiles of the header layout (money, visitors, orders, new
     * customers), each to its own page; layouts without these views are skipped.
     */
    private void setYouKeHeader() {
        View llMoney = findView(R.id.ll_money);
        if (llMoney != null) {
            clickView(llMoney).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://weidian.company.example/m/statistic/revenue", true);

                }
            });
        }
        View llVisitor = findView(R.id.llVisitor);
        if (llVisitor != null) {
            clickView(llVisitor).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://weidian.company.example/m/statistic/flow", true);

                }
            });
        }

        View llOrder = findView(R.id.llOrder);
        if (llOrder != null) {
            clickView(llOrder).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://weidian.company.example/m/statistic/deal", true);

                }
            });
        }

        View llNew = findView(R.id.llNew);
        if (llNew != null) {
            clickView(llNew).subscribe(new Action1() {
                @Override
                public void call(Object obj) {
                    WebControllerUtil.getInstance(getActivity()).loadUrl("http://weidian.company.example/m/statistic/customer", true);

                }
            });
        }
    }


    @Override
    public int getLayoutId() {
        // Root layout; the role-specific content goes into svContent inside it.
        return R.layout.fragment_workbench;
    }

    @Override
    public void roleLayout(View view, int currentPosition) {
        // A ScrollView accepts only one direct child, so the old role view must be removed before
        // adding the new one or addView throws IllegalStateException.
        svContent.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        svContent.addView(view, layoutParams);
        // Starts a smooth scroll to 20 px from the top of the freshly added content.
        svContent.smoothScrollTo(0, 20);
        svContent.setFocusable(true);
        // Data is loaded again after each swap so the newly attached layout gets populated.
        mPresenter.initData(rlCert);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the work table every time the fragment comes back to the foreground.
        mPresenter.initData(rlCert);

        // Paired with onPageEnd in onPause under the same page name so the analytics library can
        // time the visit.
        MobclickAgent.onPageStart("WorkBenchFragment"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("WorkBenchFragment");
    }
}
