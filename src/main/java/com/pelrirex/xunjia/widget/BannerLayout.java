/*
 * Shows a row of images from URLs in a ViewPager that is 150dp tall and fills the width.
 * setViewUrls replaces the list and refreshes the adapter, which builds one ImageView per URL,
 * loads it with Glide and calls the listener with the page position on a tap. The listener is read
 * when a tap happens, so it may be set before or after the URLs.
 */
package com.pelrirex.xunjia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：setViewUrls 给出图片地址，点击某一张时把它的位置交给 OnBannerItemClickListener。
 */
public class BannerLayout extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    private final ViewPager pager;
    private final List<String> urls = new ArrayList<>();
    private OnBannerItemClickListener listener;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        // The height is converted from dp to pixels, so a 2.0-density screen gets 300px.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (150 * getResources().getDisplayMetrics().density)));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a view and a
                // key match only when they are the same object.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Glide.with(getContext()).load(urls.get(position)).into(image);
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured when the page is built. Pages are rebuilt after
                        // each setViewUrls, so the number stays in step with the list.
                        if (listener != null) listener.onItemClick(position);
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager drop and rebuild every page on
                // notifyDataSetChanged; otherwise the old images would stay after the URLs change.
                return POSITION_NONE;
            }
        });
    }

    public void setViewUrls(List<String> viewUrls) {
        // The list is copied, so later changes to the caller's list do not reach the pager until
        // setViewUrls is called again.
        urls.clear();
        urls.addAll(viewUrls);
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }
}
