/*
 * Two-tab screen that pages between two TicketListFragment lists, created with types 0 and 1. The
 * tab buttons and swiping are kept in step: a button click sets the pager page, and a page change
 * updates which button is selected, both through setTabSelected. The "type" extra picks the
 * starting tab, and "zone_id" is kept for getZoneId.
 */
package com.pelrirex.xunjia.common.purchase;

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
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;

/**
 *	爆款推荐tab主界面
 *	@see TicketListFragment
 */
public class HotAndProfitActivity extends BaseActivity {

	protected ViewPager viewPager;

	/**
	 * Created on first request by TabPagerAdapter.getItem and then reused for that position.
	 */
	TicketListFragment hotFragment;
	TicketListFragment profitFragment;

	private int initialType;
	private int zoneId;

	private Button hotButton;
	private Button profitButton;
	private int currentPage;

	@Override
	public void onLowMemory() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the views exist for the init hooks.
		setContentView(R.layout.activity_hot_profit);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		// Type 0 starts on the hot tab and 1 on the profit tab. Any other value selects neither
		// button.
		initialType = getIntent().getIntExtra("type", 0);
		zoneId = getIntent().getIntExtra("zone_id", 0);
	}

	public int getZoneId() {
		return zoneId;
	}

	@Override
	public void initViews() {
		hotButton = (Button) findViewById(R.id.btn_hot);
		profitButton = (Button) findViewById(R.id.btn_profit);
	}

	@Override
	public void initData() {
		viewPager = (ViewPager) findViewById(R.id.vp_content);
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		setTabSelected(initialType);
	}

	/**
	 * Marks only the button for the given page as selected; types other than 0 and 1 leave both
	 * buttons as they were.
	 */
	private void setTabSelected(int type) {
		switch (type) {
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

		TextView back_textView = (TextView)findViewById(R.id.tv_back);
		back_textView.setOnClickListener(tabClickListener);
		back_textView.setText("");
		
		// The page is set before the change listener is attached, so this first jump does not pass
		// through onPageSelected.
		viewPager.setCurrentItem(initialType);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setTabSelected(position);
				currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * One listener serves the back text and both tab buttons, choosing by view id.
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
				setTabSelected(0);
				break;
			case R.id.btn_profit:
				viewPager.setCurrentItem(1);
				setTabSelected(1);
				break;
			}
		}
	};

	/**
	 * Two pages, one per title. The fragments are cached in the activity's fields so each position
	 * always gets the same instance.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		Resources resources = getResources();
		private final String[] titles = {
				resources.getString(R.string.contacts_country_title),
				resources.getString(R.string.contacts_mycontacts_title) };

		public TabPagerAdapter(FragmentManager fm) {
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
			Fragment fragment = null;

			if (position == 0) {
				if (hotFragment == null) {
					hotFragment = TicketListFragment.newInstance(0);
				}
				fragment = hotFragment;
			} else if (position == 1) {
				if (profitFragment == null) {
					profitFragment = TicketListFragment.newInstance(1);
				}
				fragment = profitFragment;
			} else {
				// getCount is 2, so only positions 0 and 1 are requested; anything else falls back
				// to the profit fragment.
				fragment = profitFragment;
			}
			return fragment;
		}
	}
}
