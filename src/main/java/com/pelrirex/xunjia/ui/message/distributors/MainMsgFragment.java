/*
 * Hosts the message screen as a four-page ViewPager with a RadioGroup of tabs above it, and keeps
 * the two in step in both directions. Page positions are the constants below (0 recent, 1 visitor,
 * 2 peer, 3 system), and the screen opens on the visitor page. Checking a tab goes through
 * switchTab to setCurrentItem. A swipe that settles checks the matching RadioButton, which in turn
 * fires switchTab with the page already shown. The "more" icon opens a RightTopDialog anchored
 * under it.
 */
package com.pelrirex.xunjia.ui.message.distributors;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.message.TongHangFragment;
import com.pelrirex.xunjia.ui.message.XiTongFragment;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.trello.rxlifecycle.android.FragmentEvent;

import rx.functions.Action1;

public class MainMsgFragment extends BaseFuncFragment {
    /**
     * Log tag, also used by the nested page adapter when it logs page creation and removal.
     */
    private static final String TAG = "MainMsgFragment";
    //访客消息
    private static final int YOUKE = 1;
    //最近消息
    private final int ZUIJIN = 0;
    //同行消息
    private final int TONGHANG = 2;
    //系统消息
    private final int XITONG = 3;


    private ViewPager viewPagerMsg;
    private RadioGroup rgTopTab;

    public static MainMsgFragment newInstance() {
        return new MainMsgFragment();
    }

    @Override
    public void init() {
        // 1. 类成员赋值
        viewPagerMsg = (ViewPager) findView(R.id.viewPagerMsg);
        rgTopTab = (RadioGroup) findView(R.id.rgTopTab);

        // 2. 设置适配器
        MainMsgPageAdapter pageAdapter = new MainMsgPageAdapter(getChildFragmentManager());
        viewPagerMsg.setAdapter(pageAdapter);
        // Opens on the visitor page (position 1), and initTab at the end of init checks the
        // matching tab so both start on the same entry.
        viewPagerMsg.setCurrentItem(YOUKE);
        // 3.滑动页面时同步radiogroup
        viewPagerMsg.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // onPageScrolled and onPageSelected are left empty, so only the scroll-state callback
            // drives the tab.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            // The tab is synced once a swipe starts settling. By then getCurrentItem already
            // reports the page the pager is moving to, so the matching button is checked before
            // the animation ends.
            @Override
            public void onPageScrollStateChanged(int state) {
                // 滑动页面跳转图层
                if (ViewPager.SCROLL_STATE_SETTLING == state) {
                    // The position-to-button mapping mirrors switchTab. Checking a button here
                    // also reaches switchTab, which sets the same page again.
                    int cur = viewPagerMsg.getCurrentItem();
                    switch (cur) {
                        case TONGHANG:
                            RadioButton rbPeer = (RadioButton) findView(R.id.rbPeer);
                            rbPeer.setChecked(true);
                            break;
                        case ZUIJIN:
                            RadioButton rbRecent = (RadioButton) findView(R.id.rbRecent);
                            rbRecent.setChecked(true);
                            break;
                        case YOUKE:
                            RadioButton rbVisitor = (RadioButton) findView(R.id.rbVisitor);
                            rbVisitor.setChecked(true);
                            break;
                        case XITONG:
                            RadioButton rbSystem = (RadioButton) findView(R.id.rbSystem);
                            rbSystem.setChecked(true);
                            break;

                        default:
                            break;
                    }
                }
            }
        });

        initTab(R.id.rbVisitor);

    }

    /**
     * Walks the group's direct children and checks only the RadioButton whose id equals checkedId,
     * unchecking all the others. Children that are not RadioButtons are skipped, and if no child
     * has that id, every button ends up unchecked.
     */
    private void initTab(@IdRes int checkedId) {
        int children = rgTopTab.getChildCount();
        for (int i = 0; i < children; i++) {
            View child = rgTopTab.getChildAt(i);
            if (child instanceof RadioButton) {
                int id = child.getId();
                if (id == checkedId) {
                    RadioButton radioButton = (RadioButton) findView(checkedId);
                    radioButton.setChecked(true);
                } else {
                    ((RadioButton) child).setChecked(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_msg;
    }

    @Override
    public void setListener() {

        // Each tap on the "more" icon builds a new RightTopDialog, whose constructor shows the
        // popup right away under that icon.
        clickView(findView(R.id.ivMore)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                new RightTopDialog(getActivity(), findView(R.id.ivMore));
            }
        });

        // Tab checks map to pages through switchTab. The subscription ends on the fragment's
        // DESTROY event, so it does not outlive the fragment.
        RxRadioGroup.checkedChanges(rgTopTab)
                .compose(MainMsgFragment.this.<Integer>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        switchTab(integer);
                    }
                });

    }

    /**
     * Ids that are not one of the four tab buttons leave the current page unchanged.
     */
    private void switchTab(@IdRes Integer id) {
        switch (id) {
            case R.id.rbRecent:
                viewPagerMsg.setCurrentItem(ZUIJIN);
                break;
            case R.id.rbVisitor:
                viewPagerMsg.setCurrentItem(YOUKE);
                break;
            case R.id.rbPeer:
                viewPagerMsg.setCurrentItem(TONGHANG);
                break;
            case R.id.rbSystem:
                viewPagerMsg.setCurrentItem(XITONG);
                break;
            default:
                break;
        }
    }

    //对应的page的adapter
    class MainMsgPageAdapter extends FragmentPagerAdapter {
        /**
         * The four page fragments are created once, together with the adapter, and getItem returns
         * them by position, so a position always maps to the same instance.
         */
        ZuiJinFragment zuiJinFragment = ZuiJinFragment.newInstance();
        TouristsFragment touristsFragment = TouristsFragment.newInstance();
        TongHangFragment tongHangFragment = TongHangFragment.newInstance();
        XiTongFragment xiTongFragment = XiTongFragment.newInstance();

        public MainMsgPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment result = null;
            // Positions outside 0–3 yield null; getCount of 4 keeps the pager from asking for
            // them.
            switch (position) {
                case ZUIJIN:
                    result = zuiJinFragment;
                    break;
                case YOUKE:
                    result = touristsFragment;
                    break;
                case TONGHANG:
                    result = tongHangFragment;
                    break;
                case XITONG:
                    result = xiTongFragment;
                    break;
                default:
                    break;

            }
            return result;
        }

        @Override
        public int getCount() {
            // Must match the four position constants handled in getItem.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Logs each page creation and removal under the outer fragment's tag, then defers to
            // FragmentPagerAdapter.
            NetWorkLog.d(TAG, "instantiateItem(" + container + "," + position + ")");
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            NetWorkLog.d(TAG, "destroyItem(" + container + "," + position + "," + object + ")");
            super.destroyItem(container, position, object);
        }

    }
}
