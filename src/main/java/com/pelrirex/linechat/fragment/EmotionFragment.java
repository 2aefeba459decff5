/*
 * Builds a paged emoji picker. onCreateView finds the views, attaches a page listener that moves
 * the IndicatorView dot, and then loads the pages. Each group in EmojiManager.pages becomes one
 * 7-column GridView, and the ViewPager shows these prebuilt grids. A tap on a cell in any grid
 * goes to the listener from EmojiInputHelper.
 */
package com.pelrirex.linechat.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.GridView;

import com.pelrirex.linechat.LineChatResources.IdRes;
import com.pelrirex.linechat.LineChatResources.LayoutRes;
import com.pelrirex.linechat.adapter.EmotionAdapter;
import com.pelrirex.linechat.util.CommonUtils;
import com.pelrirex.linechat.util.EmojiInputHelper;
import com.pelrirex.linechat.util.EmojiManager;
import com.pelrirex.linechat.model.ModelBase;
import com.pelrirex.linechat.views.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class EmotionFragment extends Fragment {

	private ViewPager viewPager;
	private IndicatorView indicatorView;
	/**
	 * Holds the last selected page so the indicator can be given both the old index and the new
	 * one.
	 */
	private int currentPage = 0;

	private List<View> pageViews = new ArrayList<View>();
	private List<List<ModelBase>> emotionGroups = new ArrayList<List<ModelBase>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_emotion, container, false);
		findViews(view);
		setupPager();
		loadEmotions();
		return view;
	}

	protected void findViews(View view) {
		indicatorView = (IndicatorView) view.findViewById(IdRes.llPoint);
		viewPager = (ViewPager) view.findViewById(IdRes.vpEmotion);
	}

	protected void setupPager() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// select gets the previous index before currentPage is overwritten, for example
				// select(0, 1) when swiping from the first page to the second.
				indicatorView.select(currentPage, position);
				currentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void fillPages() {
		// 获取页数
		int pageCount = emotionGroups.size();
		// One grid per group, so the index of pageViews matches both emotionGroups and the pager
		// position.
		for (int i = 0; i < pageCount; i++) {
			GridView view = new GridView(getActivity());
			view.setAdapter(new EmotionAdapter(getActivity(), emotionGroups.get(i)));
			view.setOnItemClickListener(EmojiInputHelper.getInstance(getActivity()).createItemClickListener());
			// With 7 columns fixed, a group of 21 items fills three rows.
			view.setNumColumns(7);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setHorizontalSpacing(1);
			view.setVerticalSpacing(1);
			view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			// A zero cache color hint is transparent, so scrolling does not paint a solid
			// background behind the cells.
			view.setCacheColorHint(0);
			// dp2px turns density-independent sizes into pixels, giving 10 dp on the sides, 20 dp
			// on top and 30 dp at the bottom.
			view.setPadding(CommonUtils.dp2px(getActivity(), 10), CommonUtils.dp2px(getActivity(), 20),
					CommonUtils.dp2px(getActivity(), 10), CommonUtils.dp2px(getActivity(), 30));

			view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			view.setGravity(Gravity.CENTER);
			pageViews.add(view);
		}
	}

	private void loadEmotions() {
		EmojiManager emotionManager = EmojiManager.getInstance();
		emotionManager.loadEmojis(getActivity());
		// Both lists live as long as the fragment, so they are cleared first to stop a re-created
		// view from adding duplicate pages.
		emotionGroups.clear();
		pageViews.clear();
		emotionGroups.addAll(emotionManager.pages);
		// The dot count is set from the same group count that decides how many grids are built, so
		// dots and pages match.
		indicatorView.setCount(emotionGroups.size());
		fillPages();
		viewPager.setAdapter(new EmotionViewAdapter(pageViews));
		viewPager.setCurrentItem(0);
	}

	/**
	 * Serves a fixed list of prebuilt views, which are added to and removed from the pager as it
	 * pages but never rebuilt.
	 */
	public class EmotionViewAdapter extends PagerAdapter {
		private List<View> views;

		public EmotionViewAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Plain identity works because instantiateItem returns the page view itself as the
			// key.
			return view == (object);
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged never rebuilds the
			// existing pages.
			return super.getItemPosition(object);
		}

		/**
		 * Removes the same view instance that was added, and it stays in views to be added again
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}
	}
}
