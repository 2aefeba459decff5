/*
 * Hosts two comment pages under a tab strip: received comments at position 0 and the user's own
 * comments at position 1, each tab half the screen wide. The pager adapter creates both fragments
 * and stores them in fields that the refresh handler, the back key and result handling then use.
 * Each resume and each page selection posts message 0 after a short delay. The handler then
 * refreshes the visible page, and on page 1 it also reloads the user's comments when the received
 * count has grown or was flagged as changed.
 */
package com.pelrirex.xunjia.activity.news;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.fragment.MyCommentFragment;
import com.pelrirex.xunjia.fragment.ReceivedCommentFragment;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

public class NewsMyCommentActivity extends BaseActivity
		implements View.OnClickListener {

	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private TextView titleView;
	private CommentPagerAdapter pagerAdapter;
	private int currentPage;
	private ReceivedCommentFragment receivedCommentFragment;
	private MyCommentFragment myCommentFragment;
	/**
	 * Message 0 is posted from onResume after 300 ms and from onPageSelected after 100 ms, and
	 * onPause removes pending ones, so no refresh runs while paused. The page branches expect the
	 * fragment for the current page to exist by then.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				tabStrip.a(currentPage, getResources().getColor(R.color.bg_orange_fragment_tab_selected));
				if (receivedCommentFragment != null) {
					receivedCommentFragment.d(true);
				}
				if (myCommentFragment != null) {
					myCommentFragment.d(true);
				}
				if (currentPage == 0) {
					receivedCommentFragment.loadReceivedComments();
				} else if (currentPage == 1) {
					myCommentFragment.loadMyComments();
					// reload my comments when the count has grown since the last load
					if (Integer
							.parseInt(receivedCommentFragment.commentCount) > Integer
							.parseInt(myCommentFragment.lastCommentCount)
							|| receivedCommentFragment.countChanged) {
						// Records the count now seen and clears the flag, so the same change does
						// not trigger another refresh. The counts are decimal strings compared as
						// integers; for example, "5" against "3" causes a refresh.
						myCommentFragment.lastCommentCount = receivedCommentFragment.commentCount;
						receivedCommentFragment.countChanged = false;
						myCommentFragment.refreshMyComments();
					}
				}
				break;
			}
		};
	};

	@Override
	public void initData() {
		// do nothing;
	}

	@Override
	public void initViews() {
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
		titleView = (TextView) findViewById(R.id.tvTitle);
		viewPager = (ViewPager) findViewById(R.id.pvComment);
	}

	@Override
	public void initComponents() {
		showUserName();
		setupViewPager();
		setupTabs();
		// Starts on the received page; onPageSelected updates this on every switch.
		currentPage = 0;
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				AppUtils.logDebug("NewsMyCommentActivity",
						"onPageSelected = " + arg0);
				currentPage = arg0;
				refreshHandler.sendEmptyMessageDelayed(0, 100);
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// do nothing.
			}

			public void onPageScrollStateChanged(int arg0) {
				// do nothing.
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_comments);
		// Saved fragments are not restored, so the adapter creates the pages and sets the fields.
		super.onCreate(null);
		ActivityRegistry.getInstance().register("NewsMyCommentActivity", this);
	}

	@Override
	protected void onResume() {
		// This only queues the refresh; it runs after the delay, once the resume has finished.
		scheduleRefresh();
		Analytics.onPageStart(this,"NewsActivity");
		Analytics.onEventBegin(NewsMyCommentActivity.this, "XNews", "我的");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(NewsMyCommentActivity.this, "XNews", "我的");
		Analytics.onPageEnd(this,"NewsActivity");
		refreshHandler.removeMessages(0);
	}

	/**
	 * Back is consumed on both pages. Either page checks the received-comments panel and closes it
	 * if it is open; otherwise the screen finishes. Other keys get the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean back = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentPage == 0) {
				if (!receivedCommentFragment.commentPanel.isHidden()) {
					receivedCommentFragment.closeCommentPanel();
				} else {
					AppUtils.finishActivity(this);
				}
			} else if (currentPage == 1) {
				if (!receivedCommentFragment.commentPanel.isHidden()) {
					receivedCommentFragment.closeCommentPanel();
				} else {
					AppUtils.finishActivity(this);
				}
			}
		} else {
			back = super.onKeyUp(keyCode, event);
		}
		return back;
	}

	private void scheduleRefresh() {
		refreshHandler.sendEmptyMessageDelayed(0, 300);
	}

	private void setupTabs() {
		tabStrip.setViewPager(viewPager);
		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setTextColorResource(R.color.text_black);
		Display display = getWindowManager().getDefaultDisplay();
		LinearLayout.LayoutParams params;
		// Each tab is half the display width, one per page; for example, a 1080-pixel-wide display
		// gives 540-pixel tabs.
		params = new LinearLayout.LayoutParams(display.getWidth() / 2,
				LinearLayout.LayoutParams.MATCH_PARENT);
		tabStrip.setTabParams(params);
	}

	private void showUserName() {
		// Reads the contact name of the logged-in user, so this screen expects AppConfig.userInfo
		// to be set.
		titleView.setText(AppConfig.userInfo.contact_name);
	}

	private void setupViewPager() {
		pagerAdapter = new CommentPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Converts 4 dp to pixels for the current density; for example, 8 px at a density of 2.0.
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Titles and page count come from the same two-element array, so positions 0 and 1 are the
	 * only pages.
	 */
	public class CommentPagerAdapter extends android.support.v4.app.f {

		Resources resources = NewsMyCommentActivity.this.getResources();
		private final String[] titles = { resources.getString(R.string.comment_to_me),
				resources.getString(R.string.comment_my) };

		public CommentPagerAdapter(FragmentManager fm) {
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
		public Fragment a(int position) {
			AppUtils
					.logDebug("NewsMyCommentActivity", "position = " + position);
			Fragment f = null;
			if (position == 0) {
				receivedCommentFragment = ReceivedCommentFragment.newInstance();
				f = receivedCommentFragment;
			} else if (position == 1) {
				myCommentFragment = MyCommentFragment.newInstance(position);
				f = myCommentFragment;
			}
			return f;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		}
	}

	/**
	 * Acts only on OK results that report comment_success. Request 0 refreshes the user's
	 * comments, and request 1 stores the returned count on the received page for the handler to
	 * compare the next time page 1 is shown.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			boolean flag = data.getBooleanExtra("comment_success", false);
			if (flag) {
				if (requestCode == 0) {
					myCommentFragment.refreshMyComments();
				} else if (requestCode == 1) {
					receivedCommentFragment.commentCount = data.getStringExtra("count");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
