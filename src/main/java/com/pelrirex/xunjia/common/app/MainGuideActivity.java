/*
 * Shows a five-page image guide in a dialog over an otherwise bare activity, then closes the
 * activity when the user is done. initView builds the dialog through createGuideDialog and shows
 * it straight away. The dialog holds a ViewPager that is fed from a prebuilt list of page views,
 * plus a row of dot indicators that a page listener keeps in step. The close icon dismisses the
 * dialog and finishes the activity. The start button on the last page, or a touch outside, only
 * dismisses the dialog, and the activity's own touch handler finishes it later.
 */
package com.pelrirex.xunjia.common.app;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity.BaseActivity;

import java.util.ArrayList;

public class MainGuideActivity extends BaseActivity {
    private static String logTag = "MainGuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setupLayout(savedInstanceState, R.layout.activity_main_guide, 0);
    }

    @Override
    public void initView() {
        // The dialog is created anew on each call, so its pager, pages and dots are rebuilt every
        // time initView runs.
        createGuideDialog().show();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initListener() {
        super.initListener();
    }

    public Dialog createGuideDialog() {
        final Dialog dialog = new Dialog(MainGuideActivity.this, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_guide_page);

        // A touch outside cancels the dialog without finishing the activity; the next touch that
        // reaches the activity then finishes it through onTouchEvent.
        dialog.setCanceledOnTouchOutside(true);

        Window dialogWindow = dialog.getWindow();
        ImageView ivClose = (ImageView) dialogWindow.findViewById(R.id.iv_guide_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        // The array length sets both the page count and the dot count. Adding a drawable here adds
        // one page and one dot, and the last entry is always the page that gets the start button.
        int[] images = {R.drawable.bg_guide_1, R.drawable.bg_guide_2,
                R.drawable.bg_guide_3, R.drawable.bg_guide_4, R.drawable.bg_guide_5,};

        final ArrayList<View> pageViews = new ArrayList<View>();
        for (int i = 0; i < images.length; i++) {
            // Every page is inflated up front and kept in pageViews for the dialog's lifetime, so
            // the adapter below only attaches and detaches these same View objects and never
            // creates new ones.
            View viewPageItem = getLayoutInflater().inflate(R.layout.dlg_guide_page_item, null);
            ImageView ivItem = (ImageView) viewPageItem.findViewById(R.id.iv_guide_bg);
            ivItem.setImageResource(images[i]);

            // Only the final page turns its bottom bar visible; the other pages keep whatever
            // visibility the item layout gives it.
            if (i == images.length - 1) {
                LinearLayout layoutBottom = (LinearLayout) viewPageItem.findViewById(R.id.ll_guide_bottom);
                layoutBottom.setVisibility(View.VISIBLE);

                ImageView ivStart = (ImageView) viewPageItem.findViewById(R.id.iv_guide_start);
                ivStart.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the close icon, this only dismisses the dialog; the activity
                        // stays open until the user touches it.
                        dialog.dismiss();
                    }
                });
            }

            pageViews.add(viewPageItem);
        }

        final ViewPager viewPager = (ViewPager) dialogWindow.findViewById(R.id.vp_guide);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public Object instantiateItem(View container, int position) {
                // The page view itself is returned as the page key, which is why isViewFromObject
                // can compare by identity.
                View v = pageViews.get(position);
                viewPager.addView(v);

                return v;
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                View v = pageViews.get(position);
                viewPager.removeView(v);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return pageViews.size();
            }
        });

        // point
        final int length = images.length;
        final TextView[] positions = new TextView[length];

        ViewGroup viewPoint = (ViewGroup) dialogWindow.findViewById(R.id.viewGroup);
        viewPoint.removeAllViews();
        for (int i = 0; i < length; i++) {
            TextView tv = new TextView(this);
            // These sizes are raw pixels, not dp: each dot is 15 by 15 pixels with 10 pixels of
            // left spacing, so the dots look smaller on denser screens.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    15, 15);
            lp.setMargins(10, 0, 0, 0);
            tv.setLayoutParams(lp);

            positions[i] = tv;
            // The first dot starts selected to match the pager's initial page 0, because nothing
            // is reported for that page until the user swipes.
            if (i == 0) {
                positions[i].setBackgroundResource(R.drawable.bg_guide_select);
            } else {
                positions[i].setBackgroundResource(R.drawable.bg_guide_unselect);
            }

            viewPoint.addView(positions[i]);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < length; i++) {
                    // Because getCount equals length, the modulo leaves the position unchanged.
                    // For example, swiping to position 4 selects dot 4 and clears dots 0 to 3.
                    if (i == (position % length)) {
                        positions[i].setBackgroundResource(R.drawable.bg_guide_select);
                    } else {
                        positions[i].setBackgroundResource(R.drawable.bg_guide_unselect);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return dialog;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event delivered to the activity, starting with the first down event, finishes
        // it; returning true consumes that event.
        finish();
        return true;
    }
}
