/*
 * Builds a paged emoji picker inside a given ViewPager. The constructor stores the pager, the dot
 * container and the callback, then loads the emoji pages from the FaceConversionUtil singleton. It
 * makes one 7-column GridView per page and one indicator dot per page, and the dots follow the
 * selected page. A tapped emoji goes to the callback together with the shared FaceConversionUtil,
 * so the receiver can use its emoji map.
 */
package com.pelrirex.linechat.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.pelrirex.linechat.R;
import com.pelrirex.linechat.ui.adapter.EmojisViewAdapter;
import com.pelrirex.linechat.ui.model.ChatEmotion;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.FaceConversionUtil;
import com.pelrirex.linechat.views.BaseAdapterHelper;
import com.pelrirex.linechat.views.QuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmojiManager {
    private List<List<ChatEmotion>> mEmojis = new ArrayList<>();
    private List<View> mEmojiViews = new ArrayList<>();
    private ViewPager viewPager;
    private FaceConversionUtil mFaceConversionUtil;
    // Emoji
    private List<QuickAdapter> mEmojiPicAdapters;
    /**
     * May be null; grid clicks are then ignored.
     */
    private OnEmojiItemClickListener listener;
    private LinearLayout llPoint;
    private List<ImageView> pointViews;


    public EmojiManager(ViewPager viewPager, LinearLayout ll, OnEmojiItemClickListener listener) {
        this.viewPager = viewPager;
        // Keeps the indicator dots in step with the page the user has swiped to.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                drawPoint(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        this.llPoint = ll;
        this.listener = listener;
        // Called last because page building and dot creation use viewPager, llPoint and listener.
        initEmojj();
    }

    /**
     * 初始化 Emoji
     */
    private void initEmojj() {
        mFaceConversionUtil = FaceConversionUtil.getInstace();
        // ParseData fills mEmojiLists, whose inner lists are copied here; each inner list becomes
        // one pager page.
        mFaceConversionUtil.ParseData(viewPager.getContext());
        mEmojis.clear();
        mEmojis.addAll(mFaceConversionUtil.mEmojiLists);
        initEmojiPager();

        // All grids are built before the adapter is set, so the pager sees every page at once.
        viewPager.setAdapter(new EmojisViewAdapter(mEmojiViews));
        viewPager.setCurrentItem(0);

        initPoint();
    }

    private void initEmojiPager() {
        mEmojiPicAdapters = new ArrayList<>();
        for (int i = 0, size = mEmojis.size(); i < size; i++) {
            GridView view = new GridView(viewPager.getContext());
            QuickAdapter<ChatEmotion> adapter = new QuickAdapter<ChatEmotion>(viewPager.getContext(), R.layout.item_emotion) {
                @Override
                protected void convert(BaseAdapterHelper helper, ChatEmotion item, int position) {
                    helper.setImageResource(R.id.ivEmotion, item.getResId());
                }
            };
            view.setAdapter(adapter);
            adapter.addAllRefreash(mEmojis.get(i));
            mEmojiPicAdapters.add(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The item is taken from the adapter of the pager's current page; position is
                    // the index within that page's grid.
                    ChatEmotion item = (ChatEmotion) mEmojiPicAdapters.get(viewPager.getCurrentItem()).getItem(position);
                    if (listener != null)
                        listener.selectedEmoji(item, mFaceConversionUtil);
                }
            });

            // 7 emojis per row; how many rows a page has depends on the size of its inner list.
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(1);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);

            // Padding of 10dp at the sides, 20dp at the top and 30dp at the bottom, converted to
            // pixels.
            view.setPadding(CommonUtils.dp2px(viewPager.getContext(), 10.0F),
                    CommonUtils.dp2px(viewPager.getContext(), 20.0F),
                    CommonUtils.dp2px(viewPager.getContext(), 10.0F),
                    CommonUtils.dp2px(viewPager.getContext(), 30.0F));

            // A transparent selector means tapped cells show no highlight.
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            mEmojiViews.add(view);
        }
    }

    private void initPoint() {
        pointViews = new ArrayList<>();
        ImageView imageView;
        for (int i = 0; i < mEmojiViews.size(); i++) {
            imageView = new ImageView(viewPager.getContext());
            imageView.setBackgroundResource(R.drawable.ic_point_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            // These margins and the 8x8 size are raw pixels, not dp.
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            layoutParams.width = 8;
            layoutParams.height = 8;
            llPoint.addView(imageView, layoutParams);
            // The first dot starts selected to match setCurrentItem(0).
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.ic_point_selected);
            }
            pointViews.add(imageView);
        }
    }

    /**
     * Marks only the dot at index as selected; an index outside the list leaves every dot normal.
     */
    private void drawPoint(int index) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.ic_point_selected);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.ic_point_normal);
            }
        }
    }

    /**
     * 用于把给回调监听的对象暴露出去
     */
    public interface OnEmojiItemClickListener {
        void selectedEmoji(ChatEmotion item, FaceConversionUtil mFaceConversionUtil);
    }
}
