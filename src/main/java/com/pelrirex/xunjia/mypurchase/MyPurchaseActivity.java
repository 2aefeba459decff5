/*
 * Shows a tabbed pager of order and purchase lists. PurchasePagerAdapter creates one fragment per
 * title from the my_purchase_top array and stores it in fragmentMap, keyed by title, so the
 * activity can reach it later. Page changes post message 0 to handler, which updates the filter
 * button, resets every created fragment, and then either gives the current tab's stored model to
 * its fragment or calls its requestData. A broadcast receiver, registered while the window is
 * attached, edits the stored collection and sign lists in place and refreshes the current page.
 * onActivityResult passes order status updates back to the line and flight fragments.
 */
package com.pelrirex.xunjia.mypurchase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.purchase.Collection;
import com.pelrirex.xunjia.model.purchase.MyCollection;
import com.pelrirex.xunjia.model.purchase.MyPurchase;
import com.pelrirex.xunjia.model.purchase.OrdersData;
import com.pelrirex.xunjia.model.purchase.ShelvesData;
import com.pelrirex.xunjia.model.purchase.SignContract;
import com.pelrirex.xunjia.model.purchase.SignListModel;
import com.pelrirex.xunjia.model.purchase.SpeTicketInfo;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.TitleBar;
import com.xinxin.tool.BaseActivity;

import de.keyboardsurfer.android.widget.crouton.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyPurchaseActivity extends BaseActivity {
	/**
	 * Stored data for tab 1. When it is non-null, refreshCurrentPage hands it to the fragment
	 * instead of calling requestData; the public fields below do the same for tabs 3, 4, 5, 2 and
	 * 0.
	 */
	public SpeTicketInfo speTicket;
	
	private PurchasePagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;

	public MyPurchase myPurchase;
	public SignListModel signList;
	public MyCollection collection;
	public ShelvesData shelves;
	public OrdersData orders;

	private LinearLayout alertLayout;

	/**
	 * Index of the visible tab, set from the intent flags and from page changes;
	 * refreshCurrentPage and updateTabActions both read it.
	 */
	public int currentTab = 0;

	/**
	 * Keyed by page title, and every lookup uses getPageTitle(n). Titles must therefore be unique,
	 * or one tab's fragment replaces another's entry.
	 */
	private Map<String, Fragment> fragmentMap = new HashMap<String, Fragment>(5);

	public int lastPage = 0;

	public boolean refreshOrders = true;
	public boolean refreshFlights = true;
	public boolean refreshShelves = true;
	public boolean refreshPurchase = true;
	public boolean refreshSign = true;
	public boolean refreshCollection = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mypurchase);
		super.onCreate(savedInstanceState);
		
		// Registered under this name here and removed under the same name in onDestroy.
		addActivity("MyPurchaseActivity", this);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver lives from window attach to detach, and the two calls pair with each other.
		registerUpdateReceiver();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterUpdateReceiver();
	}
	
	@Override
	public void initData() {
		Intent intent = getIntent();
		if (intent.hasExtra("round_ticket_tip")) {
			showPayTip(intent.getStringExtra("round_ticket_tip"));
		}
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tbTitle);
		viewPager = (ViewPager) findViewById(R.id.pvNews);
	}

	@Override
	public void initComponents() {
		// The title bar's right button forwards to the line order fragment, and only once that
		// fragment has been created.
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightButtonClick() {
				LineOrderListFragment lineFragment = (LineOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(0));
				if (lineFragment != null) {
					lineFragment.onFilterClick();
				}
			}
		});
		titleBar.setTitle(getResources().getString(R.string.mypurchase_title));

		pagerAdapter = new PurchasePagerAdapter(getSupportFragmentManager());

		viewPager.setAdapter(pagerAdapter);

		// Converts 4 dp to pixels for the current density; for example, density 2.0 gives 8 px
		// between pages.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);

		setupTabStrip();

		//设置当前tab
		initCurrentPage();
	}

	public TitleBar getTitleBar(){
		return titleBar;
	}

	/**
	 * Tab 0 shows the filter button. Other tabs only ask the line fragment to hide its filter, and
	 * this method does not remove the title-bar button itself.
	 */
	private void updateTabActions() {
		// Only the line order tab shows the filter button
		if (currentTab == 0) {
			titleBar.setRightButton(R.string.filter, R.drawable.transparent, getResources().getColor(R.color.white));
		} else {
			LineOrderListFragment lineFragment = (LineOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(0));
			if (lineFragment != null) {
				lineFragment.hideFilter();
			}
		}
	}

	@Override
	public void initListeners() {

		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.finishActivity(MyPurchaseActivity.this);
			}
		});


		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentTab = position;

				//页面切换后再刷新
				handler.sendEmptyMessageDelayed(0, 100);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Message 0 is the only one handled. It is posted 100 ms after a page change and 500 ms after
	 * initCurrentPage or selectPage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				updateTabActions();
				//刷新数据
				refreshCurrentPage();
				tabStrip.a(currentTab, getResources().getColor(R.color.text_gold_light));
				break;
			}
		}
	};

	public LinearLayout getAlertLayout() {
		return alertLayout;
	}

	/**
	 * The value i is added to the intent flags, and initCurrentPage reads the flags back as the
	 * starting tab; for example, createIntent(ctx, 2) opens on tab 2.
	 */
	public static Intent createIntent(Context context, int i) {
		ActivityTransition.setTransition(R.anim.slide_in_right,
				R.anim.alpha_out_left);
		Intent intent = new Intent(context, MyPurchaseActivity.class);
		intent.addFlags(i);
		return intent;
	}

	public class PurchasePagerAdapter extends android.support.v4.app.f {
		Resources resources = getResources();
		/**
		 * The number of titles sets the page count, and each title is that page's key in
		 * fragmentMap.
		 */
		private final String[] titles = resources.getStringArray(R.array.my_purchase_top);

		public PurchasePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * Builds a new fragment for positions 0 to 5. Any other position leaves fragment null,
		 * which is still stored under its title.
		 */
		@Override
		public Fragment a(int position) {
			AppUtils.logDebug("MyPurchaseActivity", "position = " + position);
			Fragment fragment = null;
			switch (position) {
			case 0:
				fragment = new LineOrderListFragment();
				break;

			case 1:
				fragment = new FlightOrderListFragment();
				break;

			case 2:
				fragment = new ShelfOrderListFragment();
				break;

			case 3:
				fragment = new PurchaseListFragment();
				break;

			case 4:
				fragment = new SignListFragment();
				break;

			case 5:
				fragment = new CollectionListFragment();
				break;

			}
			// Storing by title lets the title bar, refresh and result handlers find this fragment.
			// If a position is created again, the newer fragment replaces the entry.
			fragmentMap.put(getPageTitle(position).toString(), fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

	}

	private void setupTabStrip() {
		tabStrip.setViewPager(viewPager);

		tabStrip.setDividerColorResource(R.color.transparent);
		tabStrip.setTextColorResource(R.color.text_gray);
		tabStrip.setTabBackground(R.color.transparent);
		Display display = getWindowManager().getDefaultDisplay();
		// Each tab is one third of the screen width, so three tabs fit at once; a 1080 px display
		// gives 360 px tabs.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(display.getWidth() / 3, LinearLayout.LayoutParams.MATCH_PARENT);
		tabStrip.setTabParams(lp);
	}

	private void initCurrentPage() {
		// The starting tab index is passed in the intent flags
		Intent intent = getIntent();
		if (intent != null) {
			currentTab = intent.getFlags();
			// Flags outside the title range fall back to the first tab; for example, flags 7 with
			// six titles give tab 0.
			if (currentTab < 0 || currentTab >= pagerAdapter.getCount()) {
				currentTab = 0;
			}
			viewPager.setCurrentItem(currentTab);

			// The refresh is posted 500 ms later rather than run now, so the pager has time to
			// create its fragments before refreshCurrentPage looks them up.
			handler.sendEmptyMessageDelayed(0, 500);
		}
	}

	public void selectPage(int page) {
		viewPager.setCurrentItem(page);

		handler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Resets every created fragment first, then fills only the current tab. A fragment not yet in
	 * fragmentMap is skipped and receives neither data nor a request.
	 */
	private void refreshCurrentPage() {

		resetFragments();

		//刷新数据
		switch(currentTab) {
		case 0:
			LineOrderListFragment lineFragment = (LineOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(0));
			if (orders != null && lineFragment != null) {
				lineFragment.setData(orders);
			} else {
				if (lineFragment != null) {
					lineFragment.requestData();
				}
			}
			break;
		case 1:
			FlightOrderListFragment flightFragment = (FlightOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(1));
			if (speTicket != null && flightFragment != null) {
				flightFragment.setData(speTicket);
			} else {
				if (flightFragment != null) {
					flightFragment.requestData();
				}
			}
			break;
		case 2:
			ShelfOrderListFragment shelfFragment = (ShelfOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(2));
			if (shelves != null && shelfFragment != null) {
				shelfFragment.setData(shelves);
			} else {
				if (shelfFragment != null) {
					shelfFragment.requestData();
				}
			}
			break;
		case 3:
			PurchaseListFragment purchaseFragment = (PurchaseListFragment) fragmentMap.get(pagerAdapter.getPageTitle(3));
			if (myPurchase != null && purchaseFragment != null) {
				purchaseFragment.setData(myPurchase);
			} else {
				if (purchaseFragment != null) {
					purchaseFragment.requestData();
				}
			}
			break;
		case 4:
			SignListFragment signFragment = (SignListFragment) fragmentMap.get(pagerAdapter.getPageTitle(4));
			if (signList != null && signFragment != null) {
				signFragment.setData(signList);
			} else {
				if (signFragment != null) {
					signFragment.requestData();
				}
			}
			break;
		case 5:
			CollectionListFragment collectionFragment = (CollectionListFragment) fragmentMap.get(pagerAdapter.getPageTitle(5));
			if (collection != null && collectionFragment != null) {
				collectionFragment.setData(collection);
			} else {
				if (collectionFragment != null) {
					collectionFragment.requestData();
				}
			}
			break;
		}
	}

	/**
	 * Each cast relies on the map holding the fragment type that PurchasePagerAdapter.a creates
	 * for that position.
	 */
	public void resetFragments() {
		//reset数据
		if (fragmentMap.get(pagerAdapter.getPageTitle(0)) != null) {
			((LineOrderListFragment)fragmentMap.get(pagerAdapter.getPageTitle(0))).reset();
		}
		if (fragmentMap.get(pagerAdapter.getPageTitle(1)) != null) {
			((FlightOrderListFragment)fragmentMap.get(pagerAdapter.getPageTitle(1))).reset();
		}
		if (fragmentMap.get(pagerAdapter.getPageTitle(2)) != null) {
			((ShelfOrderListFragment)fragmentMap.get(pagerAdapter.getPageTitle(2))).reset();
		}
		if (fragmentMap.get(pagerAdapter.getPageTitle(3)) != null) {
			((PurchaseListFragment)fragmentMap.get(pagerAdapter.getPageTitle(3))).reset();
		}
		if (fragmentMap.get(pagerAdapter.getPageTitle(4)) != null) {
			((SignListFragment)fragmentMap.get(pagerAdapter.getPageTitle(4))).reset();
		}
		if (fragmentMap.get(pagerAdapter.getPageTitle(5)) != null) {
			((CollectionListFragment)fragmentMap.get(pagerAdapter.getPageTitle(5))).reset();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes through AppUtils.finishActivity and consumes the event, so the base class
		// never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(this);
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageResume(this, "MyPurchaseActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPagePause(this, "MyPurchaseActivity");
	}

	/**
	 * Removes every entry whose product id matches. Any exception, including one from a null
	 * collection, is caught and logged, so the broadcast still reaches refreshCurrentPage.
	 */
	private void removeCollection(Intent intent, String productId) {
		try{
            Iterator<Collection> it = collection.data.list.iterator();
            while(it.hasNext()){
                Collection mCollection = it.next();
                if(mCollection.products.id.equals(productId)){
                    it.remove();
                }
            }
		}catch(Exception e){
			AppUtils.logError("MyPurchaseActivity", "refreshCollectionStatus===="+e);
		}
	}

	private void updateSignStatus(Intent intent, String productId) {
		// Does nothing until sign data has been stored. Otherwise it sets sign_status 0 on each
		// contract whose sign_id matches.
		if (signList == null) {
			return;
		}
		for (SignContract sign : signList.data.data) {
			if (sign.sign_id.equals(productId)) {
				sign.sign_status = 0;
			}
		}
	}


	private void registerUpdateReceiver() {
		// Only the "com.xunjia.mypurchase.change" action is registered, and onReceive checks for
		// it again.
		if (updateReceiver != null) {
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.xunjia.mypurchase.change");
			registerReceiver(updateReceiver, mFilter);
			AppUtils.logDebug("MyPurchaseActivity", "registerPurchaseUpdateReceiver.");
		}
	}

	private void unregisterUpdateReceiver() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
			AppUtils.logDebug("MyPurchaseActivity", "unRegisterPurchaseReceive.");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		removeActivity("MyPurchaseActivity");
	}

	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			AppUtils.logDebug("MyPurchaseActivity", "action" + action);
			if ("com.xunjia.mypurchase.change".equals(action)) {
				//取消收藏----
				boolean collectionChange = intent.getBooleanExtra("KEY_COLLECTION_CHANGE", false);
				String productId = intent.getStringExtra("productId");
				if (collectionChange && !TextUtils.isEmpty(productId)) {
					removeCollection(intent, productId);
				} else {
					AppUtils.logDebug("MyPurchaseActivity", "can not change colle.");
				}
				// 电子签约-----
				boolean signChange = intent.getBooleanExtra("KEY_SIGN_CHANGE", false);
				if (signChange && !TextUtils.isEmpty(productId)) {
					updateSignStatus(intent, productId);
				} else {
					AppUtils.logDebug("MyPurchaseActivity", "can not change sign.");					
				}
				// The current page refreshes even when neither change applied.
				refreshCurrentPage();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//订单列表界面回调如果需刷新列表，则刷新对应列表
		if (data != null) {
			// A null data intent is ignored. Result -1 with request 101 updates the line order
			// fragment, and result 123 with request 102 updates the flight fragment.
			switch (resultCode) {
			case -1: // 线路订单回调
				AppUtils.logInfo("MyPurchaseActivity", "线路订单回调 activity " + data.getStringExtra("OrderStatus"));
				LineOrderListFragment lineFragment = (LineOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(0));
				if (lineFragment != null && requestCode == 101) { 
					lineFragment.updateOrderStatus(data.getStringExtra("OrderStatus"));
				} 
				break;
			case 123: // 机票订单
				AppUtils.logInfo("MyPurchaseActivity", "机票订单回调 activity " + data.getStringExtra("OrderStatus"));
				FlightOrderListFragment flightFragment = (FlightOrderListFragment) fragmentMap.get(pagerAdapter.getPageTitle(1));
				if (flightFragment != null && requestCode == 102) { 
					flightFragment.updateOrderStatus(data.getStringExtra("OrderStatus"));
				} 
				break;
			}
		}
	}

	public int getPageCount() {
		return pagerAdapter.getCount();
	}

	private void showPayTip(String msg) {
		// A null or empty tip falls back to the default ticket_pay_succ message.
		if (!TextUtils.isEmpty(msg)) {
			AlertUtil.showInfo(this, msg, alertLayout);
		} else {
			AlertUtil.showInfo(this, R.string.ticket_pay_succ, alertLayout);
		}
	}
}
