/*
 * Shows a screen with swipeable ask-price tabs. onCreate finds the views, sets the title, attaches
 * a FragmentPagerAdapter, binds the tab strip and adds listeners, in that order, then selects the
 * current page. Every page change stores currentPage and posts a delayed message; the handler then
 * refreshes that tab and recolors its strip title. The adapter creates the tab fragments lazily
 * and caches them in activity fields, and tabOneModel or tabTwoModel, when set, let a tab take a
 * stored model instead of loading. Item icon and name clicks go through openUserPage, which needs
 * a logged-in user.
 */
package com.pelrirex.xunjia.my.askprice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.PersonalPageActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.business.AskPriceModel;
import com.pelrirex.xunjia.model.business.AskPriceModelDataItem;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.ViewHolder;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.io.IOException;

public class MyAskPriceActivity extends FragmentActivity
{
	private PagerSlidingTabStrip tabStrip;
	private ViewPager pager;
	private TextView titleView;
	private LinearLayout alertLayout;

	private TabPagerAdapter pagerAdapter;
	private AskPriceListFragment firstFragment;
	private AskPriceOtherFragment secondFragment;
	
	private int currentPage = 0;
	
	public boolean firstTabVisible = true;
	public boolean secondTabVisible = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cert);
		
		// initViews must run first because every later step uses the views it finds, and initPager
		// precedes initTabStrip because the strip is bound to the pager there.
		initViews();
		initTitle();
		initPager();
		initTabStrip();
		initListeners();
		
		selectCurrentPage();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name.
		Analytics.onPageStart(this, "MyAskPriceActivity");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Analytics.onPageEnd(this, "MyAskPriceActivity");
	}
	
	private void initViews()
	{
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
		pager = (ViewPager) findViewById(R.id.pvNews);
		titleView = (TextView) findViewById(R.id.tvTitle);
	}
	
	/**
	 * Exposes the warning area so warnings can be placed in this screen's layout.
	 */
	public LinearLayout getAlertLayout()
	{
		return alertLayout;
	}

	private void initTitle()
	{
		titleView.setText(R.string.ask_price_title);
	}

	private void initPager()
	{
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		// Converts 4 dp to pixels by display density, so density 2.0 gives 8 px; the int cast
		// drops any fraction.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(margin);
	}

	private void initTabStrip()
	{
		tabStrip.setViewPager(pager);
		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setTextColorResource(R.color.text_gray);
		tabStrip.setTabBackground(R.color.transparent);
		
		Display display = MyAskPriceActivity.this.getWindowManager().getDefaultDisplay();
		// Each tab gets half the display width, so a 1080 px wide display gives 540 px tabs.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(display.getWidth() / 2,LinearLayout.LayoutParams.MATCH_PARENT);
		tabStrip.setTabParams(layoutParams);
	}
	
	/**
	 * Handles only message 0, which refreshes the current tab and then updates the tab strip.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 0:
					refreshCurrentTab();
					tabStrip.a(currentPage, getResources().getColor(R.color.text_gold_light));
					break;
			}
		}
	};
	
	private void selectCurrentPage()
	{
		pager.setCurrentItem(currentPage);
		// The delay gives the pager time to create fragments through getItem; refreshCurrentTab
		// skips any tab whose fragment field is still null.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	private void initListeners()
	{
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AppUtils.finishActivity(MyAskPriceActivity.this);
			}
		});
		
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int index)
			{
				// Fast swipes can post several messages, and each one refreshes whatever
				// currentPage holds when it is delivered.
				currentPage = index;
				handler.sendEmptyMessageDelayed(0, 100);
			}
			
			@Override
			public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}

	// 头部控制
	public class TabPagerAdapter extends FragmentPagerAdapter
	{
		Resources res = getResources();
		/**
		 * The title array sets getCount, so it must hold at most two entries, since getItem
		 * returns null past index 1.
		 */
		private final String[] titles = res.getStringArray(R.array.my_ask_price_top);

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int index)
		{
			Fragment fragment = null;
			switch (index)
			{
				case 0:
					// Caching in the activity fields lets refreshCurrentTab and clearSecondTab
					// reach the same fragment instances the pager shows.
					if (firstFragment == null)
						firstFragment = new AskPriceListFragment();
					fragment = firstFragment;
					break;
				case 1:
					if (secondFragment == null)
						secondFragment = new AskPriceOtherFragment();
					fragment = secondFragment;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int index)
		{
			return titles[index];
		}
	}
	
	/**
	 * When non-null, refreshCurrentTab hands this model to the first tab instead of loading;
	 * tabTwoModel plays the same part for the second tab.
	 */
	public AskPriceModel tabOneModel;

	public AskPriceModel tabTwoModel;
	
	private void refreshCurrentTab()
	{
		// The second tab is cleared before every refresh, whichever page is selected.
		clearSecondTab();
		switch (currentPage)
		{
			case 0:
				if (firstFragment != null)
				{
					if (tabOneModel != null)
					{
						firstFragment.setModel(tabOneModel);
					}
					else
					{
						firstFragment.loadData();
					}
				}
				break;
			case 1:
				if (secondFragment != null)
				{
					if (tabTwoModel != null)
					{
						secondFragment.setModel(tabTwoModel);
					}
					else
					{
						secondFragment.loadData();
					}
				}
				break;
		}
	}
	
	public void openUserPage(AskPriceModelDataItem item)
	{
		if (AppConfig.userInfo != null)
		{
			// The item's user uid and name become the entranceId and id arguments.
			openPersonalPage(item.getUser().getUid(), item.getUser().getName());
		}
		else
		{
			// A null AppConfig.userInfo shows this warning in alertLayout and opens nothing.
			AlertUtil.showWarning(this, R.string.warn_login_to_view_personal_page, alertLayout);
		}
	}
	
	public void bindItemClicks(ViewHolder holder, final AskPriceModelDataItem item)
	{
		// Both the icon and the name route to openUserPage; binding a holder again replaces its
		// earlier listeners.
		holder.getView(R.id.ivIcon).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUserPage(item);
			}
		});
		
		holder.getView(R.id.tvBusiName).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				openUserPage(item);
			}
		});
	}

	// 打开用户个人资料页面
	private void openPersonalPage(String entranceId, String id)
	{
		MessageDao dao = MessageDao.getInstance(this);
		Contacts user = null;

		try
		{
			// Looks up the stored contact of the logged-in user, not of the clicked item;
			// openUserPage has already checked that AppConfig.userInfo is non-null.
			user = dao.getContacts(AppConfig.userInfo.uid);
		}
		catch (IOException e)
		{
			// On either error the stack trace is printed and user stays null, so no page opens.
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}

		if (user != null)
		{
			// The slide transition is set before startActivity so it applies to this launch.
			ActivityTransition.setSlideTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intent = PersonalPageActivity.newIntentWithContact(MyAskPriceActivity.this, entranceId, id, user.data);
			startActivity(intent);
		}
	}
	
	public void clearSecondTab()
	{
		// The null check covers the case where the adapter has not yet created the second tab.
		if (secondFragment != null)
			secondFragment.clearData();
		if (secondFragment != null)
			secondFragment.clearData();
	}
	
	public AlertDialog getRefreshDialog()
	{
		// Callers receive a progress dialog from AppUtils labeled with R.string.news_refreshing.
		return AppUtils.createProgressDialog((Context) this, R.string.news_refreshing);
	}

}
