/*
 * Shows three ranking pages in a ViewPager under a tab strip, with each page a SortFragment for
 * its position. Every fragment handed out by the adapter is recorded in the fragments map under
 * its tab title. Opening the screen or selecting a page posts handler message 0. The handler calls
 * tabStrip.a, calls setSelected(true) on every recorded fragment, and asks the current page's
 * fragment to loadData. A message still pending when the screen pauses is removed and remembered
 * in loadPending, and onResume posts it again.
 */
package com.pelrirex.xunjia.activity.my;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.fragment.SortFragment;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;

//服务商排行
@SuppressWarnings("deprecation")
public class ServiceSortActivity extends BaseActivity {

	// view
	private ViewPager viewPager;

	private TextView titleView;

	private PagerSlidingTabStrip tabStrip;

	private SortPagerAdapter pagerAdapter;

	private int currentPage = 0;

	/**
	 * Only message 0 is handled. Fragments are looked up by page title, so a page whose fragment
	 * is not yet in the map is skipped rather than loaded.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// 恢复为深色
				tabStrip.a(currentPage, getResources()
						.getColor(
								R.color.text_gold_light));
				// 当前更新颜色
				for (int i = 0; i < fragments.size(); i++) {
					SortFragment fragment = fragments.get(((SortPagerAdapter) viewPager
							.getAdapter()).getPageTitle(i).toString());
					if (fragment != null) {
						fragment.setSelected(true);
					}
				}
				String title = ((SortPagerAdapter) viewPager.getAdapter())
						.getPageTitle(currentPage).toString();
				SortFragment fragment = fragments.get(title);
				if (fragment != null) {
					fragment.loadData();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Keyed by the tab title string; written both in a() and in instantiateItem.
	 */
	private Map<String, SortFragment> fragments = new HashMap<String, SortFragment>();

	/**
	 * Set in onPause when a load message was still queued; onResume clears it and reposts.
	 */
	private boolean loadPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_main);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each tab gets a third of the display width, e.g. 1080 px gives 360 px tabs, matching the
	 * three titles.
	 */
	private void setupTabs() {
		tabStrip.setViewPager(viewPager);
		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setTextColorResource(R.color.text_gray);
		tabStrip.setTabBackground(R.color.transparent);
		// 每个标签占屏幕宽度的三分之一
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
				display.getWidth() / 3,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tabStrip.setTabParams(lLayoutParams);
	}

	/**
	 * The first load is posted 300 ms after setup, with page 0 as the current page.
	 */
	private void scheduleFirstPage() {
		currentPage = 0;
		handler.sendEmptyMessageDelayed(0, 300);
	}

	@Override
	protected void onResume() {
		Analytics.onPageStart(this, "ServiceSortActivity");
		Analytics.onEventStart(this, "XTARank");
		super.onResume();
		if (loadPending) {
			loadPending = false;
			handler.sendEmptyMessageDelayed(0, 300);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Drops any pending load so no fragment starts loading while the screen is paused;
		// onResume posts it again.
		loadPending = loadPending || handler.hasMessages(0);
		// hasMessages is read before the removal. The OR keeps the flag if an earlier pause
		// already set it and no resume has cleared it.
		handler.removeMessages(0);
		Analytics.onEventEnd(this, "XTARank");
		Analytics.onPageEnd(this, "ServiceSortActivity");
	}

	/**
	 * Back is consumed: it returns true so super.onKeyUp does not also handle it.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.goBack(this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void setupTitle() {
		titleView.setText(R.string.service_sort_title);
	}

	private void setupPager() {
		// view pager
		pagerAdapter = new SortPagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		// 4 dp is converted to pixels, e.g. density 3.0 gives a 12 px gap between pages.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		// 设置页面间隔
		viewPager.setPageMargin(pageMargin);

	}

	/**
	 * titles sets the page count (3) and the order: 0 manage, 1 strength, 2 hot, which trackPage
	 * follows. resources is declared above titles, so it is assigned first by field initializer
	 * order.
	 */
	public class SortPagerAdapter extends android.support.v4.app.f {
		Resources resources = getResources();
		private final String[] titles = { resources
				.getString(R.string.service_sort_manage), resources
				.getString(R.string.service_sort_strength), resources
				.getString(R.string.service_sort_hot) };

		// 构造
		public SortPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		// 设置tab标题点击时显示fragment
		@Override
		public Fragment a(int position) {
			AppUtils.logInfo("ServiceSortActivity", "position = " + position);
			SortFragment fragment = SortFragment.newInstance(position);
			fragments.put(getPageTitle(position).toString(), fragment);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);
			if (item instanceof SortFragment) {
				fragments.put(getPageTitle(position).toString(), (SortFragment) item);
			}
			return item;
		}
	}

	

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}



	@Override
	public void readIntent() {

	}

	@Override
	public void findViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
		viewPager = (ViewPager) findViewById(R.id.pvNews);
		titleView = (TextView) findViewById(R.id.tvTitle);

	}

	/**
	 * setupPager runs before setupTabs, so the pager already has its adapter when the tab strip is
	 * attached to it.
	 */
	@Override
	public void initData() {
		setupTitle();
		setupPager();
		setupTabs();
		scheduleFirstPage();
	}

	@Override
	public void bindListeners() {
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.goBack(ServiceSortActivity.this);
			}
		});
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// currentPage is updated before the post so the handler loads the selected page.
				// Quick swipes can queue several messages, and each one loads whatever page is
				// current when it runs.
				currentPage = position;
				trackPage(position);
				handler.sendEmptyMessageDelayed(0,
						100);
			}

			// The cases follow the title order in SortPagerAdapter; other positions log nothing.
			private void trackPage(int position) {
				switch (position) {
				case 0:
					Analytics.onEvent(ServiceSortActivity.this,
							"XTARank", "经营");
					break;
				case 1:
					Analytics.onEvent(ServiceSortActivity.this,
							"XTARank", "实力");
					break;
				case 2:
					Analytics.onEvent(ServiceSortActivity.this,
							"XTARank", "人气");
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

}
