/*
 * Shows two swappable lists of comments, one of comments made to the user and one of the user's
 * own comments, inside the replyContent container, and switches between them with two buttons. The
 * disabled button marks the active tab, and currentTab holds that tab as 0 or 1. The first
 * fragment is added when initData runs, and the second is created the first time its tab is
 * chosen. After each resume and each tab switch, a delayed message 0 makes the handler stop both
 * fragments' refresh indicators and then load or refresh the visible tab. Results from started
 * activities either refresh the user's own comments or pass a new reply count to the other
 * fragment.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;

public class NewsMyCommentNewActivity extends BaseActivity implements View.OnClickListener{
	
	private Button toMeButton;
	private Button myCommentButton;
	

	private CommentToMeFragment commentToMeFragment;
	private MyCommentFragment myCommentFragment;
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int contentViewId = R.layout.activity_my_comments_new;
		setContentView(contentViewId);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// The 300 ms delay lets the fragments settle before loading; onPause removes any pending
		// message 0, so it never runs while the activity is paused.
		handler.sendEmptyMessageDelayed(0, 300);
		AnalyticsUtils.onPageStart(this, "NewsActivity");
		AnalyticsUtils.onEventStart(this, "tNews", "我的");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsUtils.onEventEnd(this, "tNews", "我的");
		AnalyticsUtils.onPageEnd(this, "NewsActivity");
		handler.removeMessages(0);
	}

	/**
	 * Message 0 is the only one handled, and it is posted from onResume and from both tab switches
	 * in onClick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(commentToMeFragment != null){
						commentToMeFragment.stopPulling(true);
					}
					if(myCommentFragment != null) {
						myCommentFragment.completeRefresh(true);
					}
					
					// Only the visible tab loads. Tab 0 reloads just when its list is empty, and
					// tab 1 loads its initial data and may also refresh.
					if (currentTab == 0) {
						if(commentToMeFragment != null){
							commentToMeFragment.refreshIfEmpty();
						}
					} else if (currentTab == 1) {
						if (myCommentFragment != null) {
							myCommentFragment.loadInitialData();
						}

						// reload my comments when new replies arrived or a comment was posted
						if (Integer.parseInt(commentToMeFragment.replyCount) > Integer.parseInt(myCommentFragment.replyCount)
								|| commentToMeFragment.commentPosted){
							// Copying the count stops the same replies from causing a second
							// refresh; for example, counts 5 and 3 refresh once, and afterwards
							// both are 5.
							myCommentFragment.replyCount = commentToMeFragment.replyCount;
							commentToMeFragment.commentPosted = false;
							myCommentFragment.refresh();
						}
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		toMeButton = (Button) findViewById(R.id.toMeButton);
		myCommentButton = (Button) findViewById(R.id.myCommentButton);
	}
	
	@Override
	public void initData() {
		addCommentToMeFragment();
	}
	
	private void addCommentToMeFragment() {
		FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        commentToMeFragment = new CommentToMeFragment();
        ft.add(R.id.replyContent, commentToMeFragment);
        ft.commit();
	}
	
	@Override
	public void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		toMeButton.setOnClickListener(this);
		myCommentButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				finish();
				break;
			case R.id.toMeButton:
				// Acts only when the other tab is active, so tapping the tab that is already
				// showing does nothing.
				if(!myCommentButton.isEnabled()){
					currentTab = 0;
					toMeButton.setEnabled(false);
					myCommentButton.setEnabled(true);
					switchFragment(myCommentFragment, commentToMeFragment);
					handler.sendEmptyMessageDelayed(0, 100);
				}
				break;
			case R.id.myCommentButton:
				if(!toMeButton.isEnabled()){
					currentTab = 1;
					myCommentButton.setEnabled(false);
					toMeButton.setEnabled(true);
					// Created lazily on the first switch and reused after that; switchFragment
					// adds it to the container when it is not yet added.
					if(myCommentFragment == null){
						myCommentFragment = new MyCommentFragment();
					}
					switchFragment(commentToMeFragment, myCommentFragment);
					handler.sendEmptyMessageDelayed(0, 100);
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Both fragments are kept and only hidden or shown, so each keeps its list; if either fragment
	 * is null, nothing changes.
	 */
	private void switchFragment(Fragment fromFragment, Fragment toFragment) {
		if (fromFragment == null || toFragment == null) {
			return;
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		if (!toFragment.isAdded()) {
			transaction.hide(fromFragment).add(R.id.replyContent, toFragment).commit();
		} else {
			transaction.hide(fromFragment).show(toFragment).commit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data!=null && data.getBooleanExtra("comment_success", false)) {
				// 0: request from my comments, 1: request from comments to me
				if (requestCode == 0) {
					myCommentFragment.refresh();
				}else if (requestCode == 1) {
					// Only the count is stored here; the handler compares it with the user's own
					// count on its next message 0 while tab 1 is active.
					commentToMeFragment.replyCount = data.getStringExtra("count");
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
