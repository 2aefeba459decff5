/*
 * Shows a shop owner's dashboard: order, note, product-update and complaint counts, and
 * yesterday's views, visitors and trade amount, each marked up or down against the day before. On
 * start it fills the screen from cached profile and stats, then 500 ms later posts message 1 to
 * the handler, which calls c() on the pull-to-refresh layout. A pull-to-refresh reaches
 * onRefreshStarted, which posts the profile and shop-stat requests. The stat callback, and the
 * profile callback on success, schedule message 2 a second later, which calls b() on the layout. A
 * push intent can name a list to open; it is opened after the first successful stat response.
 */
package com.pelrirex.xunjia.activity.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.model.ProfileDetial;
import com.pelrirex.xunjia.model.ProfileDetialData;
import com.pelrirex.xunjia.model.shop.ShopStat;
import com.pelrirex.xunjia.model.shop.ShopStatData;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The HandlerLeak lint warning is suppressed for the anonymous Handler field below. The activity
 * is its own click, touch and refresh listener.
 */
@SuppressLint("HandlerLeak")
public class ShopActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,OnRefreshListener{
    private TextView viewCountText;
	private TextView yesterdayText;
	private TextView visitorCountText;
	private TextView shopText;
	private TextView tradeAmountText;
	
	private TextView titleView;
	private TextView nameView;
	private TextView fromCityView;
	private TextView jifenView;
	private TextView jinbiView;
	 
	private TextView orderUntreadCount;
	private TextView orderPayedCount;
	private TextView orderCanceledCount;
	private TextView noteCount;
	
	private TextView productUpdateCount;
	private TextView complaintCount;
	
	private RelativeLayout orderUntreadLayout;
	private RelativeLayout orderPayedLayout;
	private RelativeLayout orderCanceledLayout;
	
	private RelativeLayout noteLayout;
	private RelativeLayout productUpdateLayout;
	private RelativeLayout complaintLayout;
	
	private LinearLayout alertLayout;
	private PullToRefreshScrollView refreshScrollView;
	private ImageView shopIconView;
	
	 
	private ScrollView scrollView;
	private PullToRefreshLayout pullToRefreshLayout;
	
	private HttpRequester httpRequester;
	
	private ProfileDetialData profileData;
	/**
	 * Read from the "push" extra and cleared once handlePushTarget has run, so later refreshes do
	 * not reopen the same list.
	 */
	private boolean pushFlag;
	
	private int sType;//推送类型，决定自动打开哪一项
	private int touchSlop; //判断滑动的临界点
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base class's onCreate runs; initViews uses findViewById,
		// which finds nothing until a content view exists.
		setContentView(R.layout.activity_shop);
		super.onCreate(savedInstanceState);
		AppUtils.logD("ShopActivity", "onCreate");
	}
	
	/**
	 * 设置头部标题
	 */
	private void setTitle(){
		titleView.setText(R.string.myshop);
	}
	/**
	 * Maps the push type to a tile id and opens it through the same path a tap uses. For example,
	 * push=true with s_type=2 opens the paid order list, created with status 5. Types 11 and 12
	 * both open product updates, and 21 and 22 both open complaints. Any other value, including
	 * the default of -1, opens nothing.
	 */
	private void handlePushTarget(){
		if(pushFlag){
			switch (sType) {
			case 1:
				handleItemClick(R.id.rlShopOrderUntread);
				break;
				
			case 2:
				handleItemClick(R.id.rlShopOrderPayed);
				break;
				
			case 3:
				handleItemClick(R.id.rlShopOrderCanceled);
				break;
				
			case 4:
				handleItemClick(R.id.rlShopNote);
				break;
				
			case 11:
				handleItemClick(R.id.rlProductUpdate);
				break;
				
			case 12:
				handleItemClick(R.id.rlProductUpdate);
				break;
				
			case 21:
				handleItemClick(R.id.rlShopComplaint);
				break;
	
			case 22:
				handleItemClick(R.id.rlShopComplaint);
				break;
	
			default:
				break;
			}
			// The flag is cleared even when no case matched, so a push is handled at most once per
			// intent.
			pushFlag = false;
		}
	}
	@Override
	public void getIntentData() {
		// The flag is reset first, so a missing intent or extra leaves push handling off.
		pushFlag = false;
		Intent intent = getIntent();
		if(intent != null){
			pushFlag = intent.getBooleanExtra("push", false);
			sType = intent.getIntExtra("s_type", -1);
		}
	}
	
	@Override
	public void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.ptrsvShop);
		// The inner ScrollView is the view that initPullToRefresh registers as pullable.
		scrollView = refreshScrollView.getRefreshableView();
		
		fromCityView = (TextView) findViewById(R.id.tvShopFrom);
		nameView = (TextView) findViewById(R.id.tvShopName);
		jifenView = (TextView) findViewById(R.id.tvShopJiFen);
		jinbiView = (TextView) findViewById(R.id.tvShopJinbi);
		
		orderUntreadCount = (TextView) findViewById(R.id.tvShopOrderUntread);
		orderPayedCount = (TextView) findViewById(R.id.tvShopOrderPayed);
		orderCanceledCount = (TextView) findViewById(R.id.tvShopOrderCanceled);
		productUpdateCount = (TextView) findViewById(R.id.tvProductUpdate);
		noteCount = (TextView) findViewById(R.id.tvShopNote);
		complaintCount = (TextView) findViewById(R.id.tvShopComplaint);
		
		yesterdayText = (TextView) findViewById(R.id.tvShopYestoday);
		viewCountText = (TextView) findViewById(R.id.tvShopDataScan);
		visitorCountText = (TextView) findViewById(R.id.tvShopDataVisitor);
		tradeAmountText = (TextView) findViewById(R.id.tvShopDataDealMoney);
		shopText = (TextView) findViewById(R.id.tvShopShop);
		
		orderUntreadLayout = (RelativeLayout) findViewById(R.id.rlShopOrderUntread);
		orderPayedLayout = (RelativeLayout) findViewById(R.id.rlShopOrderPayed);
		orderCanceledLayout = (RelativeLayout) findViewById(R.id.rlShopOrderCanceled);
		noteLayout = (RelativeLayout) findViewById(R.id.rlShopNote);
		productUpdateLayout = (RelativeLayout) findViewById(R.id.rlProductUpdate);
		complaintLayout = (RelativeLayout) findViewById(R.id.rlShopComplaint);
		
		titleView = (TextView) findViewById(R.id.tvTitle);
		
		shopIconView = (ImageView) findViewById(R.id.ivShopIcon);
		initPullToRefresh();
	}
	
	@Override
	public void initData() {
		setTitle();
		// Converts 20 dp to pixels for the move threshold in onTouch. At a density of 2, that is
		// 40 px.
		touchSlop = AppUtils.dipToPx(this, 20.0f);
		yesterdayText.setText(DateUtil.getYesterday());
		httpRequester = new HttpRequester(this, null);
		httpRequester.setAlertLayout(alertLayout);
		// The scroll view's own pull gesture is turned off; pull-to-refresh goes through the
		// ActionBarPullToRefresh layout instead.
		refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
		PrefUtil.saveState(this, 1, 0);
		// Cached values are drawn at once so the screen is not empty while the network requests
		// run.
		initUserInfo();
		loadCachedShopStat();
		
	}
	/**
	 * Shows the values held in AppConfig.userInfo first. It then replaces them with the profile
	 * stored in MessageDao for this uid, but only when that profile and its userinfo part exist.
	 */
	private void initUserInfo() {
		showCachedUserInfo();
		profileData = MessageDao.getInstance(this).getProfile(AppConfig.userInfo.uid);
		if(profileData != null && profileData.userinfo != null){
		    showProfile(profileData);
		}
	}
	/**
	 * The same uid is sent as both my_uid and uid, so the server returns the user's own detailed
	 * profile.
	 */
	private void loadUserInfo(String uid) {
		//登录返回-158，都跳登录
        if (AppConfig.loginCode.equals("-158")) {
        	AppUtils.toLogin(this);
      	} else {
      	Map<String, String> param = new HashMap<String, String>();
        param.put("my_uid", uid);
        param.put("uid", uid);
        httpRequester.post("http://www.travel.example/app.php/app/api/get_user_info_detail?d=android&ver=3.6&sign=", param, profileCallback, true, false);
      	}
      }
  private void showCachedUserInfo (){
	  fromCityView.setText(AppConfig.userInfo.from_city);
	  nameView.setText(AppConfig.userInfo.company);
	  jifenView.setText(AppConfig.userInfo.jifen);
	  jinbiView.setText(AppConfig.userInfo.jinbi);
  }
  /**
   * Unlike showCachedUserInfo, the city and name come from the company part of the profile, and
   * the shop logo is loaded too.
   */
  private void showProfile(ProfileDetialData data) {
  	fromCityView.setText(data.company.from_city);
	  nameView.setText(data.company.name);
	  jifenView.setText(data.userinfo.jifen);
	  jinbiView.setText(data.userinfo.jinbi);
	  ImageLoader.displayImage(this, data.company.logo, shopIconView);
  }
	
	/**
	 * 更新用户的信息
	 */
	private void updateUserInfo(){
		AppUtils.logD("ShopActivity", "updateShopStat Custom.USERINFO " + AppConfig.userInfo);
        pullToRefreshLayout.c();
	}
	
	/**
	 * Draws the stats saved by the last successful request, then schedules message 1 half a second
	 * later.
	 */
	private void loadCachedShopStat(){
		showShopStat(PrefUtil.getShopStat(this));
		handler.sendEmptyMessageDelayed(1, 500);
	}
	
	private void requestShopStat(){
        //登录返回-158，都跳登录
        if (AppConfig.loginCode.equals("-158")) {
        	AppUtils.toLogin(this);
      	} else {
      	Map<String, String> param = new HashMap<String, String>();
        // my_uid is added only when user info is present; otherwise the request is sent without
        // it.
        if (AppConfig.userInfo != null) {
            param.put("my_uid", AppConfig.userInfo.uid);
        }
        // Asks the server for the day-before figures as well; showShopStat compares data.before
        // against data.yesterday.
        param.put("before", "true");
        httpRequester.post("http://www.travel.example/app.php/app/api/get_shop_stat?d=android&ver=3.6&sign=", param, shopStatCallback, true, false);
      	}
	}
	/**
	 * Every outcome of the stat request comes here, so the refresh is always ended one second
	 * later.
	 */
	private void scheduleStopRefresh(){
		handler.sendEmptyMessageDelayed(2, 1000);
	}
	
	@Override
	public void setListeners() {
		complaintLayout.setOnTouchListener(this);
		noteLayout.setOnTouchListener(this);
		orderCanceledLayout.setOnTouchListener(this);
		orderPayedLayout.setOnTouchListener(this);
		orderUntreadLayout.setOnTouchListener(this);
		productUpdateLayout.setOnTouchListener(this);
		shopText.setOnTouchListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logD("ShopActivity", "onResume");
		Analytics.onResume(this, "ShopActivity");
		Analytics.onPageStart(this, "XShop", "首页");
	}
	   
	/**
	 * On success the stats are shown and saved for the next cached load, a pending push target is
	 * opened, an alert is shown, and the refresh end is scheduled. Every error path only schedules
	 * the refresh end and logs.
	 */
	HttpCallbacks.HttpCallback2 shopStatCallback = new HttpCallbacks.HttpCallback2(){

		@Override
		public void serviceError(int code) {
			scheduleStopRefresh();
			AppUtils.logD("ShopActivity", "serviceError()");
		}

		@Override
		public void responseSuccessed(String data) {
			ShopStat shopStat = (ShopStat)AppUtils.parseJson(data, ShopStat.class);
			showShopStat(shopStat.data);
			PrefUtil.saveShopStat(ShopActivity.this, shopStat.data);
			// This runs after the new counts are drawn, so the opened list follows a fresh load.
			handlePushTarget();
			AlertUtil.showAlert(ShopActivity.this, R.string.shop_refresh, alertLayout);
			scheduleStopRefresh();
			AppUtils.logD("ShopActivity", "responseSuccessed()");
			
		}

		@Override
		public void responseError(int code) {
			scheduleStopRefresh();
			AppUtils.logD("ShopActivity", "responseError()" + code);
		}

		@Override
		public void resolveDataError(Exception e) {
			scheduleStopRefresh();
			AppUtils.logD("ShopActivity", "resolveDataError()");
		}

		@Override
		public void noNetWorkError() {
			scheduleStopRefresh();
			AppUtils.logD("ShopActivity", "noNetWorkError()");
			
		}
		
	};
	
	/**
	 * On success the new profile is drawn and stored. The error paths only log; they do not
	 * schedule message 2.
	 */
	private HttpCallbacks.HttpCallback2 profileCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void serviceError(int code) {
		    AppUtils.logD("ShopActivity", "user_serviceError");
		}

		@Override
		public void noNetWorkError() {
		    AppUtils.logD("ShopActivity", "user_noNetWorkError");
		}

		@Override
		public void resolveDataError(Exception e) {
		    AppUtils.logD("ShopActivity", "user_resolveDataError");
		}

		@Override
		public void responseError(int code) {
		    AppUtils.logD("ShopActivity", "user_responseError");
		}

		@Override
		public void responseSuccessed(String data) {
		    AppUtils.logD("ShopActivity", "user_responseSuccessed");
		    ProfileDetial basicProfile = (ProfileDetial) AppUtils.parseJson(data, ProfileDetial.class);
	        profileData = basicProfile.data;
	        showProfile(profileData);
	        
	        MessageDao dao = MessageDao.getInstance(ShopActivity.this);
	        // The profile is updated if one is already stored for this uid and inserted otherwise,
	        // so initUserInfo finds it on the next start.
	        if ( dao.hasProfile(AppConfig.userInfo.uid) ) {
	          dao.updateProfile(AppConfig.userInfo.uid, profileData);
	        } else {
	          dao.insertProfile(AppConfig.userInfo.uid, profileData);
	        }
	        scheduleStopRefresh();
            
		}
	};
	
	/**
	 * 显示店铺的统计信息
	 */
	protected void showShopStat(ShopStatData data){
		complaintCount.setText(data.shop.complaint);
		orderCanceledCount.setText(data.shop.canceled);
		orderPayedCount.setText(data.shop.paid);
		orderUntreadCount.setText(data.shop.undeal);
		productUpdateCount.setText(data.shop.productUpdate);
		noteCount.setText(data.shop.note);
		
		tradeAmountText.setText(data.yesterday.tradeAmount);
		viewCountText.setText(data.yesterday.viewCount);
		visitorCountText.setText(data.yesterday.vistorCount);
		
		//对昨日的数据和前天做了一个显示上的监测，判断数据增减的标志
	    Drawable dUp = getResources().getDrawable(R.drawable.ic_shop_data_up);
	    Drawable dDown = getResources().getDrawable(R.drawable.ic_shop_data_down);
	    
		// The counts arrive as strings and are parsed before comparing. For example, yesterday
		// "12" against before "9" adds the up arrow. When the two are equal, no arrow call is made
		// and any arrow already set stays. The trade amount uses float parsing, so decimals
		// compare correctly.
		if(Integer.parseInt(data.yesterday.viewCount) > Integer.parseInt(data.before.viewCount)){
			viewCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, dUp, null);
		} else if(Integer.parseInt(data.yesterday.viewCount) < Integer.parseInt(data.before.viewCount)){
			viewCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, dDown, null);
		}
		
		if(Integer.parseInt(data.yesterday.vistorCount) > Integer.parseInt(data.before.vistorCount)){
			visitorCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, dUp, null);
		} else if(Integer.parseInt(data.yesterday.vistorCount) < Integer.parseInt(data.before.vistorCount)){
			visitorCountText.setCompoundDrawablesWithIntrinsicBounds(null, null, dDown, null);
		}
		
		if(Float.parseFloat(data.yesterday.tradeAmount) > Float.parseFloat(data.before.tradeAmount)){
			tradeAmountText.setCompoundDrawablesWithIntrinsicBounds(null, null, dUp, null);
		} else if(Float.parseFloat(data.yesterday.tradeAmount) < Float.parseFloat(data.before.tradeAmount)){
			tradeAmountText.setCompoundDrawablesWithIntrinsicBounds(null, null, dDown, null);
		}
		
		// Each tile whose count string is anything other than "0" gets its own highlight
		// background. A "0" count leaves the background as it was.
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
	
	//1：开始刷新，2：结束刷新
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					updateUserInfo();
					break;
					
				case 2:
					stopRefresh(false);
					break;
	
				default:
					break;
			}
		}
	}; 
	
	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "XShop", "首页");
		Analytics.onPause(this, "ShopActivity");
		// b() is called on the layout when the activity leaves the foreground, so the layout does
		// not stay mid-refresh while the screen is hidden.
		stopRefresh(true);
	}
	
	/**
	 * Whatever the argument, the method only calls b() on the layout.
	 */
	private void stopRefresh(boolean cancelable){
		pullToRefreshLayout.b();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
		  AppUtils.goBack(this);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	      AppUtils.goBack(this);
	      return true;
	    }
	    return super.onKeyUp(keyCode, event);
	  }
	
	private float downX = 0.0f;
	private float downY = 0.0f;
	private boolean pressed = false;
	/**
	 * Tiles use this touch handler instead of click listeners. Down marks a press and plays the
	 * press animation. A move beyond touchSlop on either axis cancels the press. Up on a
	 * still-pressed tile opens its target. For example, with touchSlop at 40 px, a drag of 50 px
	 * turns pressed off, so the following up does nothing.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AppUtils.logD("ShopActivity", "ACTION_DOWN");
				pressed = true;
				downX = event.getX();
				downY = event.getY();
				view.setSelected(true);
				view.startAnimation(ActivityTransition.pressAnimation());
				
				break;
				
			case MotionEvent.ACTION_MOVE:
				AppUtils.logD("ShopActivity", "ACTION_MOVE");
				float upX = event.getX();
	            float upY = event.getY();
	            float absX = Math.abs(downX - upX);
	            float absY = Math.abs(downY - upY);
	            // The pressed check makes the release animation play only once per gesture, even
	            // though move events keep arriving.
	            if (pressed && (absX > touchSlop || absY > touchSlop)) {
	                pressed = false;
	                view.setSelected(false);
	                view.startAnimation(ActivityTransition.releaseAnimation());
				}
				break;
				
			case MotionEvent.ACTION_UP:
				// The tap is acted on only when no move passed the threshold since the down event.
				if(pressed){
					AppUtils.logD("ShopActivity", "ACTION_UP");
					handleItemClick(view.getId());
					view.setSelected(false);
					view.startAnimation(ActivityTransition.releaseAnimation());
				}
				
				break;
				
			case MotionEvent.ACTION_CANCEL:
				AppUtils.logD("ShopActivity", "ACTION_CANCEL");
				if(pressed){
					view.setSelected(false);
					view.startAnimation(ActivityTransition.releaseAnimation());
				}
				break;
	
			default:
				break;
		}
		// Returning true consumes every event, so the handler receives the move, up and cancel
		// events that follow each down.
		return true;
	}

	/**
	 * Shared by taps and push handling. The three order tiles open the order list with status 0, 5
	 * or 4. Note and complaint open the complaint list with 1 or 6. Product updates open their own
	 * screen. Each list is started with request code 0.
	 */
	private void handleItemClick(int viewId) {
	    switch (viewId) {
        case R.id.rlShopOrderUntread:
            AppUtils.startActivityForResult(this, ShopOrderListActivity.createIntent(this, Integer.valueOf(0), AppConfig.userInfo.uid), 0);
            break;
        case R.id.rlShopOrderPayed:
            AppUtils.startActivityForResult(this, ShopOrderListActivity.createIntent(this, Integer.valueOf(5), AppConfig.userInfo.uid), 0);
            break;
        case R.id.rlShopOrderCanceled:
            AppUtils.startActivityForResult(this, ShopOrderListActivity.createIntent(this, Integer.valueOf(4), AppConfig.userInfo.uid), 0);
            break;
        case R.id.rlProductUpdate:
            AppUtils.startActivityForResult(this, ShopProductUpdateActivity.createIntent(this, AppConfig.userInfo.uid), 0);
            break;
        case R.id.rlShopNote:
            AppUtils.startActivityForResult(this, ShopComplaintListActivity.createIntent(this, Integer.valueOf(1), AppConfig.userInfo.uid), 0);
            break;
        case R.id.rlShopComplaint:
            AppUtils.startActivityForResult(this, ShopComplaintListActivity.createIntent(this, Integer.valueOf(6), AppConfig.userInfo.uid), 0);
            break;
        case R.id.tvShopShop:
            // The shop page link is built by putting the user's id into the url_shop string
            // resource, and it opens outside this screen.
            AppUtils.openUrl(this, String.format(getResources().getString(R.string.url_shop).toString(), AppConfig.userInfo.id));
            break;
        default:
            break;
        }
    }

	@Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only resultCode 1 from a child screen triggers updateUserInfo; the request code is not
	    // checked.
	    switch (resultCode) {
	    case 1:
	      updateUserInfo();
	      break;
	    }
	    super.onActivityResult(requestCode, resultCode, data);
	  }
	
	private void initPullToRefresh() {
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// The inner scroll view is registered as the pullable child, with this activity as the
		// listener, so a pull calls onRefreshStarted.
		ActionBarPullToRefresh
			.from(this)
			// Mark the scroll view as pullable
			.theseChildrenArePullable(scrollView)
			// Set the OnRefreshListener
			.listener(this)
			// Finally commit the setup to our PullToRefreshLayout
			.setup(pullToRefreshLayout);
	}
	
	/**
	 * Sends both requests at once. The stat callback schedules b() on every outcome, while the
	 * profile callback does so only on success.
	 */
	@Override
	public void onRefreshStarted(View view) {
		loadUserInfo(AppConfig.userInfo.uid);
		requestShopStat();
	}
	
}
