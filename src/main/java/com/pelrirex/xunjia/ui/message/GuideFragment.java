/*
 * Hosts three message tabs (recent, peer and system) in a ViewPager and keeps the top RadioGroup
 * and the pager in step in both directions. Checking a radio button goes through switchTab to
 * setCurrentItem. When a swipe settles, the pager's current item is mapped back to its radio
 * button. GuidePageAdapter creates the three page fragments once and serves them by position under
 * the child fragment manager. The more icon opens a RightTopDialog anchored to that icon.
 */
package com.pelrirex.xunjia.ui.message;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.message.distributors.RightTopDialog;
import com.pelrirex.xunjia.ui.message.supplier.ZuiJinFragment;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.functions.Action1;

/**
 * @description: 消息列表
 */

public class GuideFragment extends BaseFuncFragment {
    private static final String TAG = "GuideFragment";
    private ViewPager viewPagerMsg;

    /**
     * Page indexes. The adapter, switchTab and the settle listener all rely on these values
     * matching the page order 0, 1 and 2.
     */
    private final int ZUIJIN = 0;
    private final int TONGHANG = 1;
    private final int XITONG = 2;

    public GuideFragment() {
    }


    public static GuideFragment newInstance() {

        return new GuideFragment();
    }

    @Override
    public void init() {

        viewPagerMsg = (ViewPager) findView(R.id.viewPagerMsg);
        // Radio changes arrive as checked view ids. bindUntilEvent ends the subscription when the
        // fragment is destroyed, so no switch can reach a destroyed pager.
        RxRadioGroup.checkedChanges((RadioGroup) findView(R.id.rgTopTab))
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {

                        switchTab(integer);
                    }
                });

        // Pages are attached through this fragment's child fragment manager.
        GuidePageAdapter mAdapter = new GuidePageAdapter(getChildFragmentManager());
        viewPagerMsg.setAdapter(mAdapter);
        viewPagerMsg.setCurrentItem(0);//切换到首页
        viewPagerMsg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // 2 is ViewPager's settling state, entered after a swipe is released, and by then
                // getCurrentItem already names the target page.
                if (state == 2) {

                    //切换到了某个页面
                    switch (viewPagerMsg.getCurrentItem()) {
                        case ZUIJIN:

                            ((RadioButton) findView(R.id.rbRecent)).setChecked(true);
                            break;
                        case TONGHANG:

                            ((RadioButton) findView(R.id.rbPeer)).setChecked(true);
                            break;
                        case XITONG:

                            ((RadioButton) findView(R.id.rbSystem)).setChecked(true);

                            break;
                    }
                }
            }
        });

    }

    /**
     * Maps a radio button id to its page index. Any id not listed here leaves the pager unchanged.
     */
    private void switchTab(Integer integer) {

        switch (integer) {
            case R.id.rbPeer:
                viewPagerMsg.setCurrentItem(TONGHANG);
                break;
            case R.id.rbSystem:
                viewPagerMsg.setCurrentItem(XITONG);
                break;
            case R.id.rbRecent:
                viewPagerMsg.setCurrentItem(ZUIJIN);

                break;
        }
    }

    /**
     * 使用viewPager 的一类fragment  请在项目中使用以下这种Adapter
     */
    class GuidePageAdapter extends FragmentPagerAdapter {
        /**
         * The three pages are built once in the constructor, so getItem hands back the same
         * instances every time it is asked.
         */
        ZuiJinFragment zuiJinFragment;
        TongHangFragment tongHangFragment;
        XiTongFragment xiTongFragment;

        public GuidePageAdapter(FragmentManager fm) {
            super(fm);

            zuiJinFragment = ZuiJinFragment.newInstance();
            tongHangFragment = TongHangFragment.newInstance();
            xiTongFragment = XiTongFragment.newInstance();
        }

        @Override

        public Fragment getItem(int position) {
            // getCount limits positions to 0 through 2, and each of those is matched by one case
            // below.
            Fragment fragment = null;
            switch (position) {
                case ZUIJIN:
                    fragment = zuiJinFragment;
                    break;
                case TONGHANG:
                    fragment = tongHangFragment;
                    break;
                case XITONG:
                    fragment = xiTongFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    @Override
    public void setListener() {

        // Each click on the more icon builds a new RightTopDialog anchored to that icon.
        clickView(findView(R.id.ivMore)).subscribe(new Action1() {
            @Override
            public void call(Object o) {

                RightTopDialog rightTopDialog = new RightTopDialog(getActivity(), findView(R.id.ivMore));


            }
        });
    }

    @Override
    public int getLayoutId() {

        return R.layout.fragment_msg_tabs3;
    }


}
