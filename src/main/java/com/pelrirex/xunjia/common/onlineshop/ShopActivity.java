/*
 * Shows the signed-in seller's shop dashboard: profile details, order and note counts, and
 * yesterday's traffic and trade figures compared with the day before. Startup paints cached user
 * and disk profile data first, then requests the profile, and half a second later the handler
 * starts a full refresh that requests both profile and shop stats. Stats success repaints the
 * counters, saves them, may open the section named by a push intent, and schedules the
 * pull-to-refresh spinner to stop. Tiles are driven by a shared touch handler that opens the
 * matching list screen, and a child result code of 1 triggers another refresh.
 */
package com.pelrirex.xunjia.common.onlineshop;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStat;
import com.pelrirex.xunjia.common.onlineshop.entities.shop.ShopStatData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The handler is created as an anonymous inner class bound to the main looper, so its delayed
 * messages run on the UI thread.
 */
@SuppressLint("HandlerLeak")
public class ShopActivity extends BaseActivity implements OnClickListener,
		OnTouchListener{

	
	private RelativeLayout orderUntreadLayout;
	private RelativeLayout orderPayedLayout;
	private RelativeLayout orderCanceledLayout;
	private RelativeLayout noteLayout;
	private RelativeLayout productUpdateLayout;
	private RelativeLayout complaintLayout;
	
	private PullToRefreshScrollView pullRefreshScroll;
	private ScrollView scrollView;

	private TextView titleView;
	private ImageView shopIcon;
	
	private PullToRefreshLayout refreshLayout;
	
	/**
	 * Set from the intent's "push" extra and cleared after the first successful stats load, so a
	 * push target opens at most once per launch.
	 */
	private boolean fromPush;
	/**
	 * Push section code from the "s_type" extra, -1 when absent; openPushTarget maps it to a tile
	 * id.
	 */
	private int sType;
	
	/**
	 * Finger travel in pixels beyond which a pressed tile is released without opening; set from 20
	 * dp in initData.
	 */
	private int touchSlop;
	
	/**
	 * Last profile loaded from disk or the network; replaced on every successful profile response.
	 */
	private ProfileDetialData profileData;
	
	/**
	 * Sends both HTTP requests; created in initData, so requests must not be made before that
	 * point.
	 */
	private LoadingDialog requestManager;
	
	private LinearLayout alertLayout;
	private TextView fromCityView;
	private TextView nameView;
	private TextView jifenView;
	private TextView jinbiView;
	private TextView untreadView;
	private TextView payedView;
	private TextView canceledView;
	private TextView productUpdateView;
	private TextView noteView;
	private TextView complaintView;
	private TextView yesterdayView;
	private TextView scanView;
	private TextView visitorView;
	private TextView dealMoneyView;
	private TextView shopView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set ahead of the superclass call so views can be found by any lookup made
		// while it runs.
		setContentView(R.layout.activity_shop);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Runs after stats are shown, mapping push codes to tiles: 1 untreated orders, 2 paid, 3
	 * canceled, 4 notes, 11 or 12 product updates, 21 or 22 complaints. Any other code, such as
	 * the default -1, opens nothing, yet the flag is still cleared.
	 */
	private void openPushTarget() {
		if (fromPush) {
			switch (sType) {
			case 1:
				openSection(R.id.rlShopOrderUntread);
				break;
			case 2:
				openSection(R.id.rlShopOrderPayed);
				break;
			case 3:
				openSection(R.id.rlShopOrderCanceled);
				break;
			case 4:
				openSection(R.id.rlShopNote);
				break;
			case 11:
			case 12:
				openSection(R.id.rlProductUpdate);
				break;
			case 21:
			case 22:
				openSection(R.id.rlShopComplaint);
				break;
			}
			
			fromPush = false;
		}		
	}
	
	/**
	 * Paints session values first, then overwrites them with the stored profile for the session
	 * uid when one exists with user info, so the screen is filled before any network reply
	 * arrives.
	 */
	private void loadProfile() {
		showCachedUser();	// 显示UI
		
		ContactsStore store = ContactsStore.getInstance(ShopActivity.this);
		// 显示本地磁盘里已保存的名单信息
		this.profileData = store.getProfile(UserSession.userInfo.uid);
		if (this.profileData != null && this.profileData.userinfo != null ) {
			showProfile(this.profileData);
		}
	}

	/**
	 * Both my_uid and uid carry the same id, so the reply is the caller's own profile. Under the
	 * "-158" login state the expiry prompt is shown and nothing is sent.
	 */
	private void requestProfile(String uid) {
		if (UserSession.loginState.equals("-158")) {
			AppUtils.showLoginExpired(this);
			return;
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("my_uid", uid);
		params.put("uid", uid);
		
		// The reply goes to profileCallback; the two trailing flags are passed through to
		// LoadingDialog unchanged.
		requestManager.sendRequest(
				ApiUrls.baseUrl + ApiUrls.profileUrl, 
				params, profileCallback, true, false);
	}
	
	private void showCachedUser() {
		fromCityView.setText(UserSession.userInfo.from_city);
		nameView.setText(UserSession.userInfo.company);
		jifenView.setText(UserSession.userInfo.jifen);
		jinbiView.setText(UserSession.userInfo.jinbi);
	}
	
	// 展示从DTO解析得到的通讯录内容
	private void showProfile(ProfileDetialData data) {		
		fromCityView.setText(data.company.from_city);
		nameView.setText(data.company.name);
		jifenView.setText(data.userinfo.jifen);
		jinbiView.setText(data.userinfo.jinbi);
		ImageLoader.displayImage(this, data.company.logo, shopIcon);
	}
	
	/**
	 * The profile is requested at once, and message 1 then calls refreshData after 500 ms, which
	 * requests the profile again along with the stats.
	 */
	private void loadShopData() {
		requestProfile(UserStore.getMyUid(this));
		
		handler.sendEmptyMessageDelayed(1, 500);
	}
	
	// 设置页面标题
	private void setTitle() {
		titleView.setText(R.string.myshop);
	}

	// 刷新页面数据
	private void refreshData() {
		refreshLayout.setRefreshing(true);
		requestProfile(UserSession.userInfo.uid);
		requestShopStat();
	}

	// 请求商店统计数据
	private void requestShopStat() {
		
		if (UserSession.loginState.equals("-158")) {
			AppUtils.showLoginExpired(this);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		if (UserSession.userInfo != null) {
			params.put("my_uid", UserSession.userInfo.uid);
		}
		params.put("before", "true");
		
		requestManager.sendRequest(
				ApiUrls.baseUrl + ApiUrls.shopStatUrl, 
				params, statCallback, true, false);
	}
	
	// 商铺信息请求回调
		HttpRequest.HttpCallback statCallback = new HttpRequest.HttpCallback() {

			// Order matters: the stats are shown before openPushTarget launches a child screen,
			// and the spinner stop is scheduled last.
			@Override
			public void onResponseSuccess(String result) {
				
				ShopStat shopStat = AppUtils.parseJson(result, ShopStat.class);
				showShopStat(shopStat.data);	// 展示统计数据
				UserStore.saveShopStat(ShopActivity.this, shopStat.data);	// 保存到本地
				
				openPushTarget();
				
				ToastUtils2.showAlert(ShopActivity.this, 
						R.string.shop_refresh, 
						alertLayout);
				
				scheduleStopRefresh();
				
				AppUtils.log(ShopActivity.class.getSimpleName(), "responseSuccessed()");
			}

			// Every failure path only logs and schedules the spinner stop, leaving the previous
			// figures on screen.
			@Override
			public void onNoNetworkError() {
				
				scheduleStopRefresh();
				
				AppUtils.log(ShopActivity.class.getSimpleName(), "noNetWorkError()");
			}

			@Override
			public void onResolveDataError(Exception e) {
				scheduleStopRefresh();
				
				AppUtils.log(ShopActivity.class.getSimpleName(), "resolveDataError()");
			}

			@Override
			public void onResponseError(int code) {
				scheduleStopRefresh();
				
				AppUtils.log(ShopActivity.class.getSimpleName(), "responseError()" + code);
			}

			@Override
			public void onServiceError(int code) {
				scheduleStopRefresh();
				
				AppUtils.log(ShopActivity.class.getSimpleName(), "serviceError()");
			}
			
		};
	
	/**
	 * Delays the stop by one second through handler message 2, so a fast reply still shows the
	 * spinner briefly.
	 */
	private void scheduleStopRefresh() {
		handler.sendEmptyMessageDelayed(2, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.log(ShopActivity.class.getSimpleName(), "onResume");
		Analytics.onPageStart(this, "ShopActivity");
		Analytics.onEventBegin(this, "XShop", "首页");
	}

	/**
	 * Counts and yesterday's figures arrive as strings; the integer and float parses below assume
	 * numeric text.
	 */
	protected void showShopStat(ShopStatData data) {
		
		complaintView.setText(data.shop.complaint);
		canceledView.setText(data.shop.canceled);
		payedView.setText(data.shop.paid);
		untreadView.setText(data.shop.undeal);
		productUpdateView.setText(data.shop.productUpdate);
		noteView.setText(data.shop.note);
		
		dealMoneyView.setText(data.yesterday.tradeAmount);
		scanView.setText(data.yesterday.viewCount);
		visitorView.setText(data.yesterday.vistorCount);
		
		Drawable up = getResources().getDrawable(R.drawable.ic_shop_data_up);
		Drawable down = getResources().getDrawable(R.drawable.ic_shop_data_down);
		// Arrows compare yesterday with the day before: viewCount "12" against "9" shows the up
		// arrow, "9" against "12" the down arrow, and equal values leave the drawable unchanged.
		if (Integer.parseInt(data.yesterday.viewCount) > Integer.parseInt(data.before.viewCount)) {
			scanView.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);
		} else if (Integer.parseInt(data.yesterday.viewCount) < Integer.parseInt(data.before.viewCount)) {
			scanView.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
		}
		
		if (Integer.parseInt(data.yesterday.vistorCount) > Integer.parseInt(data.before.vistorCount)) {
			visitorView.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);
		} else if (Integer.parseInt(data.yesterday.vistorCount) < Integer.parseInt(data.before.vistorCount)) {
			visitorView.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
		}
		
		// Trade amounts are compared as floats, so "3.5" and "3.50" count as equal and set no
		// arrow.
		if (Float.parseFloat(data.yesterday.tradeAmount) > Float.parseFloat(data.before.tradeAmount)) {
			dealMoneyView.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);
		} else if (Float.parseFloat(data.yesterday.tradeAmount) < Float.parseFloat(data.before.tradeAmount)) {
			dealMoneyView.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
		}
		
		// A count other than the string "0" swaps the tile to its highlighted background; a "0"
		// leaves the current background in place, including one set by an earlier refresh.
		if (!data.shop.complaint.equals("0")) {
			complaintLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_shop_complaint));
		}
		
		if (!data.shop.canceled.equals("0")) {
			orderCanceledLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home_menu_personal_page));
		}
		
		if (!data.shop.paid.equals("0")) {
			orderPayedLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home_menu_msg_system));
		}
		
		if (!data.shop.undeal.equals("0")) {
			orderUntreadLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home_menu_shop_online));
		}
		
		if (!data.shop.productUpdate.equals("0")) {
			productUpdateLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home_menu_talk));
		}
		
		if (!data.shop.note.equals("0")) {
			noteLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_home_menu_service_sort));
		}
	}

	@Override
	protected void onPause() {
		// Stopping the refresh here keeps the spinner from staying on while the screen is hidden.
		super.onPause();
		Analytics.onEventEnd(this, "XShop", "首页");
		Analytics.onPageEnd(this, "ShopActivity");
		stopRefreshing(true);
	}
	
	private void initPullToRefresh() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Only the inner scroll view responds to pulls; a pull runs refreshData.
        ActionBarPullToRefresh.from(this)
                .theseChildrenArePullable(scrollView)
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        refreshData();
                    }
                })
                .setup(refreshLayout);
	}
	
	// 点击事件
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.goBack(this);
			break;
		}
	}

	// 返回键事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

		// Back is consumed here and routed through AppUtils.goBack, the same path as the back
		// icon.
		case KeyEvent.KEYCODE_BACK:
			AppUtils.goBack(this);
			return true;
		default:
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Touch state shared by all tiles: where the finger went down and whether the current press is
	 * still live.
	 */
	private float downX = 0;
	private float downY = 0;
	
	private boolean pressed = false;
	/**
	 * Returns true for every event, so tiles get only this press handling. Moving beyond touchSlop
	 * on either axis releases the press; with touchSlop at 40 px, a 41 px drag cancels it and the
	 * later ACTION_UP opens nothing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			AppUtils.log(ShopActivity.class.getSimpleName(), "ACTION_DOWN");
			pressed = true;
			downX = event.getX();
			downY = event.getY();
			
			v.setSelected(true);
			v.startAnimation(AnimUtils.pressAnimation());
			break;
		case MotionEvent.ACTION_MOVE:
			AppUtils.log(ShopActivity.class.getSimpleName(), "ACTION_MOVE");
			float offsetX = Math.abs(downX - event.getX());
			float offsetY = Math.abs(downY - event.getY());
			if (pressed) {
				if (offsetX > touchSlop || offsetY > touchSlop) {
					pressed = false;
					v.setSelected(false);
					v.startAnimation(AnimUtils.releaseAnimation());
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			AppUtils.log(ShopActivity.class.getSimpleName(), "ACTION_CANCEL");
			if (pressed) {
				v.setSelected(false);
				v.startAnimation(AnimUtils.releaseAnimation());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (pressed) {
				AppUtils.log(ShopActivity.class.getSimpleName(), "ACTION_UP");
				// Opens the tile under the finger by its view id, the same ids openPushTarget
				// passes.
				openSection(v.getId());
				v.setSelected(false);
				v.startAnimation(AnimUtils.releaseAnimation());
			}
			break;
		}
		return true;
	}

	// 打开功能区域
	private void openSection(int viewId) {
		
		switch (viewId) {
		case R.id.rlShopOrderUntread:
			AppUtils.startForResult(ShopActivity.this, 
					ShopOrderListActivity.newIntent(ShopActivity.this, 0, UserSession.userInfo.uid), 0);
			break;
		case R.id.rlShopOrderPayed:
			AppUtils.startForResult(ShopActivity.this, 
					ShopOrderListActivity.newIntent(ShopActivity.this, 5, UserSession.userInfo.uid), 0);
			break;
		case R.id.rlShopOrderCanceled:
			AppUtils.startForResult(ShopActivity.this, 
					ShopOrderListActivity.newIntent(ShopActivity.this, 4, UserSession.userInfo.uid), 0);
			break;
		case R.id.rlProductUpdate:			
			AppUtils.startForResult(ShopActivity.this, 
					ShopProductUpdateActivity.createIntent(ShopActivity.this, UserSession.userInfo.uid), 0);
			break;
		case R.id.rlShopNote:
			AppUtils.startForResult(ShopActivity.this, 
					ShopComplaintListActivity.newIntent(ShopActivity.this, 1, UserSession.userInfo.uid), 0);
			break;
		case R.id.rlShopComplaint:
			AppUtils.startForResult(ShopActivity.this, 
					ShopComplaintListActivity.newIntent(ShopActivity.this, 6, UserSession.userInfo.uid), 0);
			break;
		case R.id.tvShopShop:
			// The shop page URL comes from formatting the url_shop string with the user id and
			// prefixing ApiUrls.BASE_URL.
			AppUtils.openUrl(this, 
					ApiUrls.BASE_URL + String.format(getResources().getString(R.string.url_shop).toString(), UserSession.userInfo.id));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A child screen returning result code 1 signals changed data, so counts and profile are
		// reloaded.
		if (resultCode == 1) {
			refreshData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Message 1 starts a full refresh and message 2 hides the spinner; both are posted with delays
	 * from this class.
	 */
	private  Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshData();
				break;
			case 2:
				stopRefreshing(false);
				break;
			}
		}
	};
	
	private void stopRefreshing(boolean immediate) {
		refreshLayout.setRefreshComplete();
	}

	@Override
	public void initParams() {
		// Reset before reading extras so a missing intent leaves push handling off.
		fromPush = false;
		Intent intent = getIntent();
		if (intent != null) {
			fromPush = intent.getBooleanExtra("push", false);
			sType = intent.getIntExtra("s_type", -1);
		}
	}

	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		pullRefreshScroll = (PullToRefreshScrollView) findViewById(R.id.ptrsvShop);
		// The scroll view inside the pull-to-refresh wrapper is stored because initPullToRefresh
		// needs it, which is why that call comes last.
		scrollView = pullRefreshScroll.getRefreshableView();
		fromCityView = (TextView) findViewById(R.id.tvShopFrom);
		nameView = (TextView) findViewById(R.id.tvShopName);
		jifenView = (TextView) findViewById(R.id.tvShopJiFen);
		jinbiView = (TextView) findViewById(R.id.tvShopJinbi);
		untreadView = (TextView) findViewById(R.id.tvShopOrderUntread);
		payedView = (TextView) findViewById(R.id.tvShopOrderPayed);
		canceledView = (TextView) findViewById(R.id.tvShopOrderCanceled);
		productUpdateView = (TextView) findViewById(R.id.tvProductUpdate);
		noteView = (TextView) findViewById(R.id.tvShopNote);
		complaintView = (TextView) findViewById(R.id.tvShopComplaint);
		
		yesterdayView = (TextView) findViewById(R.id.tvShopYestoday);
		scanView = (TextView) findViewById(R.id.tvShopDataScan);
		visitorView = (TextView) findViewById(R.id.tvShopDataVisitor);
		dealMoneyView = (TextView) findViewById(R.id.tvShopDataDealMoney);
		shopView = (TextView) findViewById(R.id.tvShopShop);
		
		orderUntreadLayout = (RelativeLayout) findViewById(R.id.rlShopOrderUntread);
		orderPayedLayout = (RelativeLayout) findViewById(R.id.rlShopOrderPayed);
		orderCanceledLayout = (RelativeLayout) findViewById(R.id.rlShopOrderCanceled);
		noteLayout = (RelativeLayout) findViewById(R.id.rlShopNote);
		productUpdateLayout = (RelativeLayout) findViewById(R.id.rlProductUpdate);
		complaintLayout = (RelativeLayout) findViewById(R.id.rlShopComplaint);
		
		titleView = (TextView) findViewById(R.id.tvTitle);	
		shopIcon = (ImageView) findViewById(R.id.ivShopIcon);
		initPullToRefresh();
	}

	@Override
	public void initData() {
		setTitle();		
		// The touch threshold is 20 dp converted to pixels for this device.
		touchSlop = AppUtils.dip2px(this, 20.0F);
		yesterdayView.setText(DateUtils.getYesterday());
		
		// Created before loadShopData, since requestProfile sends through it.
		requestManager = new LoadingDialog(this, null);
		requestManager.setAlertLayout(alertLayout);
	
		// The wrapper's own pulling is turned off, leaving pull-to-refresh to the action-bar
		// layout.
		pullRefreshScroll.setMode(PullToRefreshBase.Mode.DISABLED);
				
		UserStore.updateState(this, 1, 0);
		// Cached data is painted before the network requests start.
		loadProfile();
		loadShopData();
	}
	
	// 请求联系人信息回调
	private HttpRequest.HttpCallback profileCallback = new HttpRequest.HttpCallback() {
		
		@Override
		public void onResponseSuccess(String result) {
			AppUtils.log("ShopActivity", "user_responseSuccessed");
			
			// The profile is parsed, kept in the field, shown, then stored under the session uid:
			// updated if a record exists, inserted if not.
			ProfileDetial profileDetial = AppUtils.parseJson(result, ProfileDetial.class);
			ShopActivity.this.profileData = profileDetial.data;

			showProfile(profileData);

			ContactsStore store = ContactsStore.getInstance(ShopActivity.this);
			if( store.hasProfile(UserSession.userInfo.uid) ) {
				store.updateProfile(UserSession.userInfo.uid, profileData);
			}
			else {
				store.insertProfile(UserSession.userInfo.uid, profileData);
			}
			// Only success schedules the spinner stop; the error callbacks below just log.
			scheduleStopRefresh();
		}

		@Override
		public void onNoNetworkError() {
			AppUtils.log("ShopActivity", "user_noNetWorkError");
		}

		@Override
		public void onResolveDataError(Exception e) {
			AppUtils.log("ShopActivity", "user_resolveDataError");
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.log("ShopActivity", "user_responseError");
		}

		@Override
		public void onServiceError(int code) {
			AppUtils.log("ShopActivity", "user_serviceError");
		}
	};

	@Override
	public void initListeners() {
		// The six tiles and the shop link share the touch handler, which opens sections by view
		// id; the back icon uses a plain click listener.
		complaintLayout.setOnTouchListener(this);
		noteLayout.setOnTouchListener(this);
		orderCanceledLayout.setOnTouchListener(this);
		orderPayedLayout.setOnTouchListener(this);
		orderUntreadLayout.setOnTouchListener(this);
		productUpdateLayout.setOnTouchListener(this);
		shopView.setOnTouchListener(this);
		
		
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
}
