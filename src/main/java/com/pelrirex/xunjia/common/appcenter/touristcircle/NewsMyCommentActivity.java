/*
 * Shows the logged-in user's comments in two ViewPager tabs: page 0 holds comments addressed to
 * the user and page 1 holds the user's own. initViews, initData and initListeners find the views,
 * then build the pager and tab strip. onResume and every page change post message 0 after a short
 * delay. The handler then highlights the tab, marks both fragments visible and refreshes the
 * current page, copying page 0's reply count to page 1 when it is higher. The adapter keeps the
 * two fragment fields current, and the handler, the back key and onActivityResult all read them.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.PagerSlidingTabStrip;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

public class NewsMyCommentActivity extends BaseActivity implements
		View.OnClickListener {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TextView titleView;
	/**
	 * Index of the selected tab, 0 or 1, set by initData and by the page listener.
	 */
	private int currentPage;
	private CommentToMeFragment commentToMeFragment;
	private MyCommentFragment myCommentFragment;
	private CommentTabAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_comments);
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().add("NewsMyCommentActivity", this);
	}

	@Override
	protected void onResume() {
		scheduleRefresh();
		Analytics.onPageStart(this, "NewsActivity");
		Analytics.onEventStart(this, "XNews", "我的");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XNews", "我的");
		Analytics.onPageEnd(this, "NewsActivity");
		// Drops any pending refresh so the handler does not act on fragments while the screen is
		// paused.
		messageHandler.removeMessages(0);
	}

	// Refreshes the selected tab shortly after it has been shown
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tabStrip.selectTab(currentPage, getResources().getColor(
						R.color.bg_orange_fragment_tab_selected));

				if (commentToMeFragment != null) {
					commentToMeFragment.setUserVisibleHint(true);
				}

				if (myCommentFragment != null) {
					myCommentFragment.setUserVisibleHint(true);
				}

				// Page 0 only refreshes when it has nothing loaded. Page 1 always loads its
				// initial data.
				if (currentPage == 0) {
					commentToMeFragment.refreshIfEmpty();

				} else if (currentPage == 1) {
					myCommentFragment.loadInitialData();
					// Both counts are numeric strings. For example, "7" against "5", or a posted
					// comment, copies "7" to page 1, clears the flag and refreshes page 1.
					if ((Integer.parseInt(commentToMeFragment.replyCount) > Integer
							.parseInt(myCommentFragment.replyCount))
							|| commentToMeFragment.commentPosted) {
						myCommentFragment.replyCount = commentToMeFragment.replyCount;
						commentToMeFragment.commentPosted = false;
						myCommentFragment.refresh();
					}
				}

				break;

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPage == 0) {
				// On both pages, back checks the page-0 fragment's input panel: while it is not
				// hidden, showReplyInput runs instead of the activity finishing.
				if (!commentToMeFragment.inputPanel.isHidden()) {
					commentToMeFragment.showReplyInput();
				} else {
					AppUtils.finishActivity(this);
				}
			} else if (currentPage == 1) {
				if (!commentToMeFragment.inputPanel.isHidden()) {
					commentToMeFragment.showReplyInput();
				} else {
					AppUtils.finishActivity(this);

				}
			}
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	private void scheduleRefresh() {
		// 300 ms on resume; a page change uses 100 ms.
		messageHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void setupTabStrip() {
		tabStrip.setViewPager(viewPager);
		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setTextColorResource(R.color.text_black);
		Display display = getWindowManager().getDefaultDisplay();
		// Each of the two tabs takes half the screen width.
		int width = display.getWidth() / 2;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		tabStrip.setTabParams(lp);
	}

	private void setupTitle() {
		// Reads loginUser without a null check, so a user must be logged in before this screen
		// opens.
		titleView.setText(UserSession.loginUser.contact_name);
	}

	private void setupViewPager() {
		pagerAdapter = new CommentTabAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// 4 dp turned into pixels, so a density of 2.0 gives an 8-pixel gap between pages.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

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
	public void initParams() {

	}

	@Override
	public void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
		viewPager = (ViewPager) findViewById(R.id.pvComment);
		titleView = (TextView) findViewById(R.id.tvTitle);

	}

	@Override
	public void initData() {
		setupTitle();
		setupViewPager();
		setupTabStrip();
		currentPage = 0;

	}

	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				AppUtils.log("NewsMyCommentActivity", "onPageSelected = " + position);
				currentPage = position;
				messageHandler.sendEmptyMessageDelayed(0, 100);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 0 refreshes the user's own comments. Request 1 stores the returned count on
			// the page-0 fragment, and the handler compares it later.
			if (data.getBooleanExtra("comment_success", false)) {
				if (requestCode == 0) {
					myCommentFragment.refresh();
				} else if (requestCode == 1) {
					commentToMeFragment.replyCount = data.getStringExtra("count");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class CommentTabAdapter extends FragmentPagerAdapter {
		/**
		 * The order of titles fixes the page order and, through getCount, the page count of two.
		 */
		Resources resources = getResources();
		private final String[] titles = {
				resources.getString(R.string.comment_to_me),
				resources.getString(R.string.comment_my) };

		public CommentTabAdapter(FragmentManager fm) {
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

		@Override
		public Fragment getItem(int position) {
			// Only positions 0 and 1 exist; any other position yields null.
			Fragment fragment = null;
			AppUtils.log("NewsMyCommentActivity", "position = " + position);
			if (position == 0) {
				commentToMeFragment = CommentToMeFragment.newInstance();
				fragment = commentToMeFragment;
			} else if (position == 1) {
				myCommentFragment = MyCommentFragment.newInstance(position);
				fragment = myCommentFragment;
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Restored fragments skip getItem, so the fields are taken from here as well.
			Object item = super.instantiateItem(container, position);
			if (position == 0) {
				commentToMeFragment = (CommentToMeFragment) item;
			} else if (position == 1) {
				myCommentFragment = (MyCommentFragment) item;
			}
			return item;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;

		default:
			break;
		}
	}

}
