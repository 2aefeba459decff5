/*
 * Shows two insurance lists in a two-page ViewPager under a pair of tab buttons, and keeps the
 * marked button and the visible page in step. The starting page comes from the "type" intent extra
 * read in initParams. initData must run before initListeners, because the listeners call
 * setCurrentItem on the pager that initData creates. Tab clicks move the pager and mark a button,
 * while swipes reach the same selectTab through onPageSelected, which also records currentPage.
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;

public class InsuranceRuleActivity extends BaseActivity {

    private Button hotButton;
    private Button profitButton;
    private int type;
    private int zoneId;
    private int currentPage;
    protected ViewPager viewPager;

    /**
     * One listener serves the back text and both tab buttons. The tab is marked here as well as in
     * onPageSelected because the pager reports no selection when the clicked page is already
     * current.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_back:
                    finish();
                    break;
                case R.id.btn_hot:
                    viewPager.setCurrentItem(0);
                    selectTab(0);
                    break;
                case R.id.btn_profit:
                    viewPager.setCurrentItem(1);
                    selectTab(1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before the base onCreate runs, so views looked up during it are found.
        setContentView(R.layout.activity_hot_profit);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLowMemory() {}

    @Override
    public void initParams() {
        // Index of the page to open first: 0 for the first tab, 1 for the second, and 0 when the
        // extra is absent.
        type = getIntent().getIntExtra("type", 0);
        zoneId = getIntent().getIntExtra("zone_id", 0);
    }

    @Override
    public void initViews() {
        hotButton = (Button) findViewById(R.id.btn_hot);
        profitButton = (Button) findViewById(R.id.btn_profit);
        hotButton.setText(R.string.ticket_item_insureance_accident);
        profitButton.setText(R.string.ticket_item_insureance_guarantee);
    }

    @Override
    public void initData() {
        viewPager = (ViewPager) findViewById(R.id.vp_content);
        viewPager.setAdapter(new InsurancePagerAdapter(getSupportFragmentManager()));
        selectTab(type);
    }

    /**
     * Marks exactly one button as selected; any position other than 0 or 1 leaves both buttons as
     * they were.
     */
    private void selectTab(int pos) {
        switch (pos) {
            case 0:
                hotButton.setSelected(true);
                profitButton.setSelected(false);
                break;
            case 1:
                hotButton.setSelected(false);
                profitButton.setSelected(true);
                break;
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_hot).setOnClickListener(tabClickListener);
        findViewById(R.id.btn_profit).setOnClickListener(tabClickListener);
        TextView titleTextView = (TextView) findViewById(R.id.tv_back);
        titleTextView.setOnClickListener(tabClickListener);
        titleTextView.setText("");
        // Shows the starting page; a type outside 0 and 1 was not matched by selectTab in
        // initData, so no button is marked yet.
        viewPager.setCurrentItem(type);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            public void onPageSelected(int pos) {
                selectTab(pos);
                currentPage = pos;
            }

            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * Filled by the adapter so each tab keeps one fragment instance while this activity lives.
     */
    InsuranceListFragment accidentFragment;
    InsuranceListFragment guaranteeFragment;

    public class InsurancePagerAdapter extends FragmentPagerAdapter {
        Resources resources = getResources();
        /**
         * Field initializers run in order, so resources is set before these titles are read from
         * it; the array length is the page count.
         */
        private final String[] titles = {resources.getString(R.string.contacts_country_title), resources.getString(R.string.contacts_mycontacts_title)};

        public InsurancePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when its manager has no fragment for that
            // position yet; 0 gets the list created with argument 0 and 1 the list created with
            // argument 1.
            InsuranceListFragment fragment = null;
            if (position == 0) {
                if (accidentFragment == null) {
                    accidentFragment = InsuranceListFragment.newInstance(0);
                }
                fragment = accidentFragment;
            } else if (position == 1) {
                if (guaranteeFragment == null) {
                    guaranteeFragment = InsuranceListFragment.newInstance(1);
                }
                fragment  = guaranteeFragment;
            } else {
                fragment = guaranteeFragment;
            }
            return fragment;
        }
    }



}
