/*
 * Hosts three message tabs in a ViewPager and keeps them in step with a radio group above it.
 * Checking a radio button moves the pager through switchTab. When a swipe starts settling, the
 * pager checks the radio button for its page, so each control follows the other. Page indices 0, 1
 * and 2 are shared by both directions and by the adapter. The adapter builds one fragment per tab
 * and returns the same instances on every call. Tapping the more icon opens a dialog anchored to
 * it.
 */
package com.pelrirex.xunjia.ui.message.supplier;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.message.TongHangFragment;
import com.pelrirex.xunjia.ui.message.XiTongFragment;
import com.pelrirex.xunjia.ui.message.distributors.RightTopDialog;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.functions.Action1;

public class SupplierFragment extends BaseFuncFragment {

    /**
     * These page indices are shared by switchTab, the settling handler and the adapter. They must
     * match the order in getItem and stay below getCount.
     */
    private final int ZUIJIN = 0;
    private final int TONGHANG = 1;
    private final int XITONG = 2;

    public SupplierFragment() {

    }

    public static SupplierFragment newInstance() {
        return new SupplierFragment();
    }

    private ViewPager viewPagerMsg;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg_tabs3;
    }

    @Override
    public void init() {
        viewPagerMsg = (ViewPager) findView(R.id.viewPagerMsg);
        // The stream is bound to the DESTROY event, so it stops calling switchTab once the
        // fragment is destroyed.
        RxRadioGroup.checkedChanges((RadioGroup)findView(R.id.rgTopTab))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer id) {
                        switchTab(id);
                    }
                });

        //设置adapter
        SupplierPageAdapter pageAdapter = new SupplierPageAdapter(getChildFragmentManager());
        // Page 0, the recent tab, is shown first.
        viewPagerMsg.setAdapter(pageAdapter);
        viewPagerMsg.setCurrentItem(0);

        viewPagerMsg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // This acts only when a swipe begins settling, when getCurrentItem already holds
                // the target page. For example, a swipe from page 0 to page 1 checks rbPeer.
                // Checking the button fires the radio group stream again, and switchTab sets the
                // page the pager is already moving to.
                if (i == ViewPager.SCROLL_STATE_SETTLING) {
                    int index = viewPagerMsg.getCurrentItem();
                    switch (index){
                        case ZUIJIN:
                            ((RadioButton)findView(R.id.rbRecent)).setChecked(true);
                            break;
                        case TONGHANG:
                            ((RadioButton)findView(R.id.rbPeer)).setChecked(true);
                            break;
                        case XITONG:
                            ((RadioButton)findView(R.id.rbSystem)).setChecked(true);
                            break;
                    }
                }
            }
        });
    }

    /**
     * Maps a checked radio button id to its page. Any other id leaves the pager where it is.
     */
    private void switchTab(Integer id) {
        switch (id){
            case R.id.rbRecent:
                viewPagerMsg.setCurrentItem(ZUIJIN);
                break;
            case R.id.rbPeer:
                viewPagerMsg.setCurrentItem(TONGHANG);
                break;
            case R.id.rbSystem:
                viewPagerMsg.setCurrentItem(XITONG);
                break;
        }
    }


    @Override
    public void setListener() {
        clickView(findView(R.id.ivMore)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Each tap creates a new RightTopDialog anchored to the more icon.
                new RightTopDialog(getActivity(),findView(R.id.ivMore));
            }
        });
    }

    /**
     * The three tab fragments are created once, when the adapter is built, and getItem hands back
     * those instances. Indices outside 0 to 2 return null, and a getCount of 3 keeps those indices
     * from being requested.
     */
    class SupplierPageAdapter extends FragmentPagerAdapter{
        ZuiJinFragment zuiJinFragment = ZuiJinFragment.newInstance();
        TongHangFragment tongHangFragment = TongHangFragment.newInstance();
        XiTongFragment xiTongFragment = XiTongFragment.newInstance();

        public SupplierPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            switch (i){
                case ZUIJIN:
                    return zuiJinFragment;
                case TONGHANG:
                   return tongHangFragment;
                case XITONG:
                    return xiTongFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

}
