/*
 * Supplier workbench screen. init binds the views, setListener wires the clicks, and initData
 * fills the screen from the logged-in User and from CurStatsManager's current stats info. That
 * fill covers the avatar, name and company header, a one-line notice bar, an image banner and a
 * module grid. Every link opened from here, whether from the header, notice, banner or grid, goes
 * through WebControllerUtil. Page-time analytics are reported to Umeng in onResume and onPause.
 */
package com.pelrirex.xunjia.ui.supplier;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelrirex.api.manager.CurStatsManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.main.BannerInfo;
import com.pelrirex.api.manager.model.main.CurrentStatsInfo;
import com.pelrirex.api.manager.model.main.ModulesInfo;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.xunjia.widget.BannerLayout;
import com.pelrirex.xunjia.widget.BaseAdapterHelper;
import com.pelrirex.xunjia.widget.QuickAdapter;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
* @brief 工作台-供应商
* @ClassName DistributorsFragment
*/

public class DistributorsFragment extends BaseFuncFragment {

    private ImageView ivHead;
    private TextView tvName;
    private TextView tvJob;
    private TextView tvSaoyiSao;

    private BannerLayout bannerLayout;
    private GridView gvWorkBench;
    /**
     * Once the notice bar has been shown, every later initNote call hides it.
     */
    private boolean isFirstShow = true;

    private String avatar;
    public static DistributorsFragment newInstance() {
        return new DistributorsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart and onPageEnd must use the same page name for the pair to be counted as one
        // page view.
        MobclickAgent.onPageStart("DistributorsFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DistributorsFragment");
    }

    @Override
    public void init() {
        ivHead = findView(R.id.ivHead);
        tvName = findView(R.id.tvName);
        tvJob = findView(R.id.tvJob);
        tvSaoyiSao = findView(R.id.tvSaoyiSao);

        bannerLayout = findView(R.id.bannerLayout);
        gvWorkBench = findView(R.id.gvWorkBench);
    }

    @Override
    public void setListener() {
        clickView(findView(R.id.llHead)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The stats info is read at click time, so the homepage comes from whatever
                // account info is current then.
                CurrentStatsInfo acct = CurStatsManager.getInstance().getCurrentStatsInfo();
                if (acct!=null){
                    WebControllerUtil.getInstance(getActivity()).loadUrl(acct.acct.homepage,true);
                }
            }
        });
        //扫一扫
        clickView(tvSaoyiSao).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(getActivity(), CaptureActivity.class);
            }
        });

        View tvNote = findView(R.id.ivCloseNote);
        final View rlNote = findView(R.id.rlNote);
        // The close button only hides the notice bar; it does not change isFirstShow.
        if (tvNote != null && rlNote != null){
            clickView(tvNote).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    rlNote.setVisibility(View.GONE);
                }
            });
        }
        if (rlNote != null){
            clickView(rlNote).subscribe(new Action1() {
                @Override
                public void call(Object o) {
                    // Opens the link of the first text notice, the same entry whose text initNote
                    // shows, read fresh from the current stats info.
                    String link = CurStatsManager.getInstance().getCurrentStatsInfo().workbench.banner.text.list.get(0).link;
                    if (link!=null){
                        WebControllerUtil.getInstance(getActivity()).loadUrl(link,true);
                    }
                }
            });
        }
        // This local variable looks up the same view id as the bannerLayout field.
        BannerLayout bannerLayout = findView(R.id.bannerLayout);
        if (bannerLayout != null){
            bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position indexes the images list directly. That works because initBanner
                    // passes the image URLs to the banner in that same list order.
                    String link = CurStatsManager.getInstance().getCurrentStatsInfo().workbench.banner.images.list.get(position).link;
                    WebControllerUtil.getInstance(getActivity()).loadUrl(link,true);
                }
            });
        }
    }

    @Override
    public void initData() {
        User user = UserManager.getInstance().getUser();
        tvName.setText(user.contact_name);
        tvJob.setText(user.company);
        CurrentStatsInfo currentStatsInfo = CurStatsManager.getInstance().getCurrentStatsInfo();
        // Prefers the user's own avatar and otherwise falls back to the account avatar; if loading
        // fails, Glide shows the app logo.
        if (user.avatar!=null){
            avatar = user.avatar;
        }else {
            avatar = currentStatsInfo.acct.avatar;
        }
        Glide.with(getActivity()).load(avatar).error(R.drawable.icon_app_logo).into(ivHead);
        // Notice, banner and grid all come from the same workbench section of the current stats
        // info.
        initNote(currentStatsInfo.workbench.banner.text);
        initBanner(currentStatsInfo.workbench.banner.images);
        initGridView(currentStatsInfo.workbench.modules.list);
    }

    //设置公告栏内容
    private void initNote(BannerInfo.Notices notices){
       View view = findView(R.id.rlNote);
        if (view!=null){
            // On the first call with one notice, the bar is shown with its text and the flag turns
            // false; on a second call the bar is hidden even if notices exist.
            if (!isFirstShow){
                view.setVisibility(View.GONE);
            }else if (notices != null && !notices.list.isEmpty()){
                view.setVisibility(View.VISIBLE);
                ((TextView)findView(R.id.tvNote)).setText(notices.list.get(0).text);
                isFirstShow = false;
            }else {
                view.setVisibility(View.GONE);
            }
        }
    }

    //初始化宫格
    private void initGridView(List<ModulesInfo.Module> data) {
       // Each grid cell shows the module name and an icon.
       QuickAdapter adapter = new QuickAdapter<ModulesInfo.Module>(getActivity(),R.layout.item_workench_menu_ii,data) {
           @Override
           protected void convert(BaseAdapterHelper helper, ModulesInfo.Module item, int position) {
               helper.setText(R.id.tvItemInfo,item.name);
               // Without an icon link, the icon is picked by exact match on one of six module
               // names; any other name leaves the icon view untouched.
               if (TextUtils.isEmpty(item.icon_link)){
                   if (item.name.equals("产品管理")){
                       helper.setImageResource(R.id.ivItemIcon,R.drawable.ic_product);

                   }else if(item.name.equals("订单管理")){
                       helper.setImageResource(R.id.ivItemIcon,R.drawable.ic_2_s_order);
                   }else if(item.name.equals("分销商管理")){
                       helper.setImageResource(R.id.ivItemIcon,R.drawable.ic_4_s_distributor);
                   }else if(item.name.equals("营销推广")){
                       helper.setImageResource(R.id.ivItemIcon,R.drawable.ic_1_d_marketing);
                   }else if(item.name.equals("财务结算")){
                       helper.setImageResource(R.id.ivItemIcon,R.drawable.ic_6_s_finance);
                   }else if (item.name.equals("数据统计")){
                       helper.setImageResource(R.id.ivItemIcon,R.drawable.ic_1_schedule_g);
                   }
               }else {
                   helper.setImageUrl(R.id.ivItemIcon,item.icon_link,false);
               }
           }
       };
       gvWorkBench.setAdapter(adapter);
        gvWorkBench.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell's module is taken back from the adapter, and its link is
                // opened.
                ModulesInfo.Module item = (ModulesInfo.Module)parent.getItemAtPosition(position);
                WebControllerUtil.getInstance(getActivity()).loadUrl(item.link,true);
            }
        });
    }

    //初始化bannerlayout，每次都调用
    private void initBanner(BannerInfo.Notices info){
       // The banner container is made visible first and hidden again below when there are no
       // images. A null images object or an empty list both hide it.
       if (bannerLayout != null){
            findView(R.id.llBannerLayout).setVisibility(View.VISIBLE);
           if (info != null && !info.list.isEmpty()){
               List<String> bannerInfoUrls = new ArrayList<>();
               for (BannerInfo.Notice notice:info.list){
                   bannerInfoUrls.add(notice.img_url);
               }
               // URLs are passed in the order of the images list, which the banner click handler
               // depends on.
               bannerLayout.setViewUrls(bannerInfoUrls);
           }else {
               findView(R.id.llBannerLayout).setVisibility(View.GONE);
           }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_workbench_gys;
    }
}
