package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row above a ViewPager: one text tab per page (the adapter's page titles), the current
 * one underlined and coloured; tapping a tab turns to its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    private LinearLayout.LayoutParams tabParams;
    private int textColor = Color.DKGRAY;
    private int dividerColor = 0x1A000000;
    private int tabBackground = 0;
    private int currentPosition = 0;
    private int selectedColor = Color.rgb(0xff, 0x8a, 0x00);
    private final Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabs();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegate = listener;
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? String.valueOf(i + 1) : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, i, tabParams);
        }
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View v = tabsContainer.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(i == currentPosition ? selectedColor : textColor);
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (count == 0 || isInEditMode()) {
            return;
        }
        int height = getHeight();
        paint.setColor(dividerColor);
        for (int i = 0; i < count - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), height / 4f, tab.getRight(), height * 3 / 4f, paint);
        }
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        paint.setColor(selectedColor);
        float line = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(current.getLeft(), height - line, current.getRight(), height, paint);
    }

    // ----- looks -----

    public void setTabParams(LinearLayout.LayoutParams params) {
        this.tabParams = params;
        notifyDataSetChanged();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabs();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTabBackground(int resId) {
        tabBackground = resId;
        notifyDataSetChanged();
    }

    /** Marks the tab at position as current, in the given colour. */
    public void setSelectedTabColor(int position, int color) {
        currentPosition = position;
        selectedColor = color;
        updateTabs();
    }

    public void setCurrentTabColor(int position, int color) { setSelectedTabColor(position, color); }
    public void selectTab(int position, int color) { setSelectedTabColor(position, color); }
}
