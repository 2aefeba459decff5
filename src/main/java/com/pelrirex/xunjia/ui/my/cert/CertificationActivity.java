/*
 * Shows three certification pages, backed by WorkerFragment, CertificationFragment and
 * StoreFragment, in a ViewPager under a tab strip, and pushes the certificate status fetched by
 * the presenter into whichever page is current. The presenter's result comes back through
 * success(), which stores it in mCerts. Startup and page scrolling instead post MSG_UPDATE_DATA to
 * mHandler, which recolors the current tab and hands mCerts to the matching fragment. Fragments
 * are looked up in mFragments by page title, so the adapter and the lookup must use the same title
 * strings. Returning from another screen with RESULT_OK triggers a fresh status fetch.
 */
package com.pelrirex.xunjia.ui.my.cert;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrirex.api.manager.model.CertsData;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.cert.fragment.CertificationFragment;
import com.pelrirex.xunjia.ui.my.cert.fragment.StoreFragment;
import com.pelrirex.xunjia.ui.my.cert.fragment.WorkerFragment;
import com.pelrirex.xunjia.ui.my.presenter.CertStatuePresenter;
import com.pelrirex.xunjia.ui.my.view.ICertInfoView;
import com.pelrirex.xunjia.widget.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 证件认证
 */

public class CertificationActivity extends BaseTitleBarActivity<CertStatuePresenter> implements ICertInfoView {
    private static final String TAG = "CertificationActivity";
    private ViewPager pvNews;
    private PagerSlidingTabStrip tbTitle;
    private MyPagerAdapter mAdapter;
    /**
     * Index of the page whose fragment receives status updates; set by initDataFirst and
     * onPageScrolled, and read by the handler.
     */
    private int mCurrentPage = 0;
    private static final int MSG_UPDATE_DATA = 0;
    public static final String STATE_CERTED = "2";
    public static final int RESULT_UPLOAD_SUCCESSED = 12;
    public static final int RESULT_UPLOAD_CANCEL = 3;
    /**
     * Page indices 0 to 2 in TITLES order; getItem and updateStatusUIByPosition both switch on
     * them.
     */
    private final int WORKER = 0;
    private final int IDCERT = 1;
    private final int STORE = 2;
    /**
     * Only ever set to true, so once both certificates are seen as certified it stays true for the
     * life of this activity.
     */
    private boolean isCompleteIdentification = false;

    @Override
    public CertStatuePresenter getPresenter() {
        return new CertStatuePresenter(this);
    }

    /**
     * Keyed by page title; filled by the adapter and read by updateStatusUIByPosition.
     */
    private Map<String, Fragment> mFragments = new HashMap<>();

    /**
     * Latest status from the presenter; null until success() runs, and passed on as null if a page
     * refresh fires before that.
     */
    public CertsData mCerts = null;

    /**
     * Loaded from the same string resources as the adapter's TITLES, so these strings work as keys
     * into mFragments.
     */
    private String tourismFragmentTitle;
    private String identificationFragmentTitle;
    private String storeFragmentTitle;

    @Override
    public void init() {
        // Starts the status fetch; its result arrives later in success().
        mPresenter.getCertStatue();
        pvNews = (ViewPager) findView(R.id.pvNews);
        tbTitle = (PagerSlidingTabStrip) findView(R.id.tbTitle);
        initTitleString();
        initAdapter();
        initTabsUI();
        initDataFirst();
        // A tab extra of 1 opens the identity page after a one-second delay; any other value, or
        // no extra, stays on page 0.
        int tab=getIntent().getIntExtra("tab", 0);
        if (tab==1){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    jumpIdentification();
                }
            }, 1000);
        }
    }

    public void jumpIdentification(){
        // Index 1 is IDCERT; the smooth scroll fires onPageScrolled, which refreshes that page.
        pvNews.setCurrentItem(1, true);
    }

    private void initTitleString(){
        //初始化标题的字符串
        tourismFragmentTitle= getResources().getString(R.string.profile_certs_tourism_cert);
        identificationFragmentTitle= getResources().getString(R.string.profile_certs_identification);
        storeFragmentTitle=getResources().getString(R.string.profile_certs_store_cert);
    }

    private void initAdapter(){
        //初始化ViewPager的数据
        mAdapter = new MyPagerAdapter(getSupportFragmentManager());
        pvNews.setAdapter(mAdapter);
        pvNews.setCurrentItem(mCurrentPage);
        // 4 dp converted to pixels, e.g. 12 px on a screen with density 3.0.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pvNews.setPageMargin(pageMargin);
    }

    private void initTabsUI() {
        //初始导航状条的界面
        tbTitle.setViewPager(pvNews);
        tbTitle.setDividerColorResource(R.color.transparent);
        tbTitle.setTextColorResource(R.color.text_gray);
        tbTitle.setTabBackground(R.color.transparent);
        Display display= getWindowManager().getDefaultDisplay();
        // Each tab gets a third of the display width, e.g. 360 px on a 1080 px wide screen, one
        // slot per title.
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(display.getWidth() / 3, LinearLayout.LayoutParams.MATCH_PARENT);
        tbTitle.setTabParams(tabLp);
    }

    /**
     * 初始化第一项数据
     */
    private void initDataFirst() {
        // Resets to page 0 and, after 500 ms, runs the same handler update as a page change, which
        // highlights the first tab.
        mCurrentPage = 0;
        // 第一项
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DATA, 500);
    }

    /**
     * 检测身份认证状态
     *
     * @return true,通过身份认证；否则，未通过身份认证
     */
    public boolean checkIdentificationStatus() {
        // Needs both cert1 and cert2 equal to STATE_CERTED; e.g. cert1 "2" and cert2 "1" leaves
        // the flag as it was, false on a first check.
        if (mCerts != null) {
            if (mCerts.cert1.equals(STATE_CERTED) && mCerts.cert2.equals(STATE_CERTED)) {
                isCompleteIdentification = true;
            }
        }
        return isCompleteIdentification;
    }

    /**
     * Creates all three fragments once in its constructor and hands back those same instances from
     * getItem; the page count comes from TITLES.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        Resources resources=getResources();
        String tourismTitle = getResources().getString(R.string.profile_certs_tourism_cert);
        String identificationTitle =getResources().getString(R.string.profile_certs_identification);
        String storeTitle =getResources().getString(R.string.profile_certs_store_cert);
        private final String[] TITLES = {tourismTitle, identificationTitle,storeTitle};
        WorkerFragment workerFragment = null;
        CertificationFragment certificationFragment = null;
        StoreFragment storeFragment=null;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            workerFragment = WorkerFragment.newInstance();
            certificationFragment = CertificationFragment.newInstance();
            storeFragment=StoreFragment.newInstance();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter can reuse a fragment already held by the FragmentManager
            // without calling getItem, so the item actually returned is recorded here as well.
            Object item = super.instantiateItem(container, position);
            mFragments.put(getPageTitle(position).toString(), (Fragment) item);
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 fall back to the certification fragment.
            BaseFuncFragment fragment = certificationFragment;
            switch (position) {
                case WORKER:
                    //工员管理
                    fragment = workerFragment;
                    break;
                case IDCERT:
                    //身份认证
                    fragment = certificationFragment;
                    break;
                case STORE:
                    //门店认证
                    fragment=storeFragment;
                    break;
            }
            mFragments.put(getPageTitle(position).toString(), fragment);
            return fragment;
        }
    }

    @Override
    public void setListener() {
        tbTitle.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // During a drag this is the leftmost visible page; every scroll callback queues
                // another update 100 ms later.
                mCurrentPage = position;
                mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DATA, 100);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_DATA:
                    // Highlights the current tab and pushes the stored status to that page's
                    // fragment.
                    tbTitle.updateTabTextColor(mCurrentPage, getResources().getColor(R.color.text_gold_light));
                    updateStatusUIByPosition(mCerts);
                    break;
            }
        }
    };

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.operate_other_certs);
    }

    @Override
    public void success(CertsData data) {
        //刷新fragment的状态
        mCerts = data;
        // Only the current page is refreshed now; the other pages receive mCerts when a later page
        // change posts MSG_UPDATE_DATA.
        updateStatusUIByPosition(data);
    }

    /**
     * 根据当前位置更新哪个fragment
     */
    private void updateStatusUIByPosition(CertsData data) {
        switch (mCurrentPage) {
            case WORKER:
                WorkerFragment workerFragment = (WorkerFragment) mFragments.get(tourismFragmentTitle);
                // Skips a fragment that is not instantiated yet or is detached.
                if (workerFragment != null && !workerFragment.isDetached()) {
                    workerFragment.updateStatusUI(data);
                }
                break;
            case IDCERT:
                // 身份认证界面
                CertificationFragment certifycationFragment = (CertificationFragment) mFragments.get(identificationFragmentTitle);
                if (certifycationFragment != null && !certifycationFragment.isDetached()) {
                    certifycationFragment.updateStatusUI(data);
                }
                break;
            case STORE:
                StoreFragment storeFragment=(StoreFragment)mFragments.get(storeFragmentTitle);
                if (storeFragment!=null&&!storeFragment.isDetached()){
                    storeFragment.updateStatusUI(data);
                }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK (-1) triggers a refetch; other codes such as RESULT_UPLOAD_SUCCESSED (12)
        // do not. Gallery and camera requests started from UploadDialog also report back here.
        if (resultCode== RESULT_OK){
            //更新fragment状态
            mPresenter.getCertStatue();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cert_new;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending page jump and update messages so they do not run against a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
