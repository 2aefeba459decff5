/*
 * Shows one text tab for each page of an androidx ViewPager inside a horizontally scrolling row.
 * setViewPager registers a page listener and builds the tabs. notifyDataSetChanged rebuilds them
 * from the adapter, and updateTabs colours the tab at currentPosition in selectedColor and the
 * rest in textColor. Page events also go on to the listener given to setOnPageChangeListener.
 * Style setters that affect how tabs are built rebuild them; colour setters only recolour them.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab row above an androidx ViewPager: one text tab per page (the adapter's page titles);
 * tapping a tab turns to its page, the current tab takes the colour given to updateTabTextColor.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegate;
    /**
     * A width of 0 with weight 1 gives every tab an equal share of the row, for example 4 tabs
     * take a quarter each. All tabs share this one params object.
     */
    private LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
    private int textColor = Color.DKGRAY;
    private int selectedColor = Color.rgb(0xff, 0x8a, 0x00);
    private int tabBackground;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the row to at least the visible width, so the weighted tabs
        // spread across it instead of collapsing.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (delegate != null) delegate.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The position is recorded and the tabs recoloured before the outside listener is
                // told, so that listener already sees the new current tab.
                currentPosition = position;
                updateTabs();
                if (delegate != null) delegate.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegate != null) delegate.onPageScrollStateChanged(state);
            }
        });
        // Builds the tabs right away from the pager's adapter; an adapter set later needs another
        // call to notifyDataSetChanged.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegate = listener;
    }

    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no pager or no adapter, the row is left empty.
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            // A page with no title shows its 1-based number, so page 0 shows "1".
            tab.setText(title == null ? String.valueOf(i + 1) : title);
            tab.setGravity(Gravity.CENTER);
            if (tabBackground != 0) tab.setBackgroundResource(tabBackground);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            tabsContainer.addView(tab, i, tabParams);
        }
        // After a rebuild, the current tab follows the pager, not the position previously stored.
        currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == currentPosition ? selectedColor : textColor);
        }
    }

    public void setTabParams(LinearLayout.LayoutParams params) {
        // The new params apply to tabs created from now on, so the whole row is rebuilt.
        tabParams = params;
        notifyDataSetChanged();
    }

    public void setTextColorResource(int resId) {
        textColor = getResources().getColor(resId);
        updateTabs();
    }

    /** A 1px line of this colour between the tabs. */
    public void setDividerColorResource(int resId) {
        android.graphics.drawable.GradientDrawable divider = new android.graphics.drawable.GradientDrawable();
        divider.setColor(getResources().getColor(resId));
        // The 1×1 size gives the divider a width of 1px; SHOW_DIVIDER_MIDDLE draws it only between
        // tabs, not at the ends.
        divider.setSize(1, 1);
        tabsContainer.setDividerDrawable(divider);
        tabsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    }

    public void setTabBackground(int resId) {
        // A value of 0 means no background resource; the tabs are rebuilt so the new one applies.
        tabBackground = resId;
        notifyDataSetChanged();
    }

    /** Marks the tab at position as current, in the given colour. */
    public void updateTabTextColor(int position, int color) {
        currentPosition = position;
        // The colour is kept as selectedColor, so tabs selected later by swiping also take it, not
        // just this position.
        selectedColor = color;
        updateTabs();
    }
}
