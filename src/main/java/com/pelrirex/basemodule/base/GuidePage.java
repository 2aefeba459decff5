/*
 * Builds a ViewPager of full-screen pages from the parallel arrays PAGES and COLORS and adds it to
 * container at full size as soon as the constructor runs. Each page is a FrameLayout with a
 * centered white caption; only the last page also gets a button, which takes the pager out of
 * container and then calls IEnterApp.enterApp if one was given.
 */
package com.pelrirex.basemodule.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * First-run guide: a few swipeable pages put into the given container; the last page's button
 * removes the guide and calls enterApp.
 */
public class GuidePage {

    public interface IEnterApp {
        void enterApp();
    }

    /**
     * PAGES and COLORS are read at the same position, so they must keep the same length; getCount
     * uses PAGES alone, so a shorter COLORS would throw.
     */
    private static final String[] PAGES = {"同业交易，一站完成", "同行人脉，随时联络", "订单消息，及时掌握"};
    private static final int[] COLORS = {0xFF2F9BE8, 0xFF36B37E, 0xFFF5A623};

    public GuidePage(final Context context, final ViewGroup container, final IEnterApp enterApp) {
        final ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so identity comparison
                // is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup parent, int position) {
                FrameLayout page = new FrameLayout(context);
                page.setBackgroundColor(COLORS[position]);
                TextView text = new TextView(context);
                text.setText(PAGES[position]);
                text.setTextColor(Color.WHITE);
                text.setTextSize(22);
                page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                // Picks the last page; with three captions that is position 2.
                if (position == PAGES.length - 1) {
                    Button enter = new Button(context);
                    enter.setText("立即体验");
                    enter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            container.removeView(pager);
                            if (enterApp != null) {
                                enterApp.enterApp();
                            }
                        }
                    });
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    // 48 dp in pixels: on a screen with density 3.0 the margin is 144 px.
                    lp.bottomMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
                    page.addView(enter, lp);
                }
                parent.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup parent, int position, Object object) {
                // Pages the pager discards are removed; if a page comes back, instantiateItem
                // builds a new one, button included.
                parent.removeView((View) object);
            }
        });
        container.addView(pager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
