/*
 * Shows two pages of HotProfitFragment in a ViewPager, with two buttons acting as tabs that stay
 * in step with the current page. The launching intent supplies the starting tab and a zone id, and
 * getZoneId exposes the zone id. A button click moves the pager and marks its button, and a swipe
 * reaches selectTab through onPageSelected. initViews must run before setupViews, whose selectTab
 * call uses the buttons, and setupViews must run before initListeners, which uses viewPager.
 */
package com.pelrirex.xunjia.purchase;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.fragment.HotProfitFragment;
import com.xinxin.tool.BaseActivity;

/**
 * Hot and profit tabs page.
 */
public class HotAndProfitActivity extends BaseActivity {

	private Button hotButton, profitButton;
	protected ViewPager viewPager;
	private int tabType;
	private int zoneId;
	private int currentPage;// 当前页面所在位置
	/**
	 * Page fragments cached by the adapter's getItem, each created on first request and kept for
	 * the life of the activity.
	 */
	HotProfitFragment firstFragment, secondFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The layout is in place before super.onCreate runs, so view lookups made during it can
		// find the views.
		setContentView(R.layout.activity_hot_profit);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Handles the back label and both tab buttons. Each tab click calls selectTab directly as well
	 * as moving the pager, so the buttons reflect the click at once.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_back:
				finish();
				break;
			case R.id.btn_hot:
					viewPager.setCurrentItem(0);
					selectTab(0);
				
				break;
				
			case R.id.btn_profit:
					viewPager.setCurrentItem(1);
					selectTab(1);
				
				break;

			}
		}
	};
	
	@Override
	public void initData() {
		// An intent without "type" opens the first tab.
		tabType = getIntent().getIntExtra("type", 0);
		zoneId = getIntent().getIntExtra("zone_id", 0);
	}
	
	public int getZoneId(){
		return zoneId;
	}


	@Override
	public void initViews() {
		hotButton = (Button) findViewById(R.id.btn_hot);
		profitButton = (Button) findViewById(R.id.btn_profit);
	}

	@Override
	public void setupViews() {
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		viewPager.setAdapter(new HotAndProfitTabAdapter(getSupportFragmentManager()));
		selectTab(tabType);
	}
	
	/**
	 * Marks exactly one button as selected for 0 or 1; any other value leaves both buttons
	 * unchanged.
	 */
	private void selectTab(int type0){
		switch(type0){
		case 0:
			hotButton.setSelected(true);
			profitButton.setSelected(false);
	
			break;
		
		case 1:
			hotButton.setSelected(false);
			profitButton.setSelected(true);
			
			break;
		}
		
	}
	

	@Override
	public void initListeners() {
		findViewById(R.id.btn_hot).setOnClickListener(tabClickListener);
		findViewById(R.id.btn_profit).setOnClickListener(tabClickListener);
		
		TextView backButton = (TextView) findViewById(R.id.tv_back);
		backButton.setOnClickListener(tabClickListener);
		backButton.setText("");
		// This is set before the page listener is attached, so no onPageSelected fires for it;
		// setupViews has already marked the matching button.
		viewPager.setCurrentItem(tabType);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageSelected(int arg0) {
				selectTab(arg0);
				currentPage = arg0;
				
			}
			
		});
	}

	@Override
	public void onLowMemory() {
		
	}
	
	public class HotAndProfitTabAdapter extends FragmentPagerAdapter {

			Resources resources = getResources();  
			private final String[] titles;
			public HotAndProfitTabAdapter(FragmentManager fm) {
				super(fm);
				titles = new String[] {
						resources.getString(R.string.contacts_country_title),
						resources.getString(R.string.contacts_mycontacts_title)
	
				};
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
			public Fragment getItem(int i) {
				// Returns the cached fragment for index 0 or 1, creating it with the same index on
				// first request. getCount is 2, so the final branch is only a fallback that
				// returns secondFragment.
				Fragment fragment = null;
				if (i == 0){
					if (firstFragment == null) {
						firstFragment = HotProfitFragment.newInstance(0);
                    }
					fragment = firstFragment;
				}else if (i == 1){
					if (secondFragment == null){
						secondFragment = HotProfitFragment.newInstance(1);
					}
				
					fragment = secondFragment;
				}else{
					fragment = secondFragment;
				}
				return fragment ;
			}
	
		}

}
