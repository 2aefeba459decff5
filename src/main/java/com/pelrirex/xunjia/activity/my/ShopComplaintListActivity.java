/*
 * Shows a paged list of shop complaint or review entries for one user and list type, both read
 * from the launching intent. A pull gesture resets to page 0 and calls loadPage, which posts
 * my_uid, type and page to the review-list endpoint. The shared callback fills the complaints list
 * behind the adapter. Each outcome then goes through finishRequest and the handler (message 2,
 * then message 1) to onPageLoaded, which clears the loading flag, advances paging and replays any
 * refresh that arrived meanwhile.
 */
package com.pelrirex.xunjia.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.ShopReviewAdapter;
import com.pelrirex.xunjia.model.shop.ComplaintInfo;
import com.pelrirex.xunjia.model.shop.ComplaintInfoDataList;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ShopComplaintListActivity extends Activity implements
		View.OnClickListener, OnRefreshListener {

	private LinearLayout alertLayout;
	private LinearLayout networkErrorLayout, dataNullLayout, noNetworkLayout;
	private PullToRefreshListView pullListView;
	private String uid;
	private ShopReviewAdapter adapter;
	/**
	 * List category from the "type" extra; it picks the title and the empty-state text, and is
	 * sent as the request's type parameter. readIntent assigns it from getIntExtra, so it is
	 * non-null when unboxed later.
	 */
	private Integer type;
	/**
	 * Zero-based page to request next; reset to 0 by a refresh and advanced only by checkHasMore.
	 */
	private int page;
	private boolean hasMore;
	private HttpRequester httpRequester;
	/**
	 * Server total row count as a string, taken only from page-0 responses. Failure paths set it
	 * to "0", and since no list size is below zero, checkHasMore then clears hasMore.
	 */
	private String total;
	/**
	 * Selectors for showState; each state makes exactly one of the four panels visible.
	 */
	private final int stateContent = 0, stateNetworkError = 1, stateDataNull = 2, stateNoNetwork = 3;
	/**
	 * Message 2 ends the refresh indicator and schedules message 1 200 ms later, which applies the
	 * page. With finishRequest's 1000 ms delay, a response is applied about 1.2 s after it
	 * arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onPageLoaded(total);
				break;
			case 2:
				refreshComplete(false);
				handler.sendEmptyMessageDelayed(1, 200);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * True from loadPage until onPageLoaded; blocks overlapping requests and makes
	 * onRefreshStarted defer instead of reloading.
	 */
	private boolean loading = false;
	/**
	 * Set by a refresh that arrives while loading; onPageLoaded consumes it.
	 */
	private boolean refreshPending = false;
	/**
	 * Each of the five outcomes ends in finishRequest, so loading is released through the handler
	 * rather than directly here.
	 */
	private HttpCallbacks.HttpCallback2 callback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void serviceError(int statusCode) {
			AppUtils.log("ShopComplaintListActivity", "serviceError");
			showState(stateNetworkError);
			total = "0";
			finishRequest();
		}

		@Override
		public void noNetworkError() {
			AppUtils.log("ShopComplaintListActivity", "noNetWorkError");
			showState(stateNoNetwork);
			total = "0";
			finishRequest();
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.log("ShopComplaintListActivity", "resolveDataError");
			total = "0";
			finishRequest();
		}

		@Override
		public void responseError(int code) {
			AppUtils.log("ShopComplaintListActivity", "responseError");
			// -1 and -2 show the same parse-error alert, -3 switches to the empty panel, and other
			// codes change nothing visible.
			switch (code) {
			case -1:
				AlertUtil.show(ShopComplaintListActivity.this,
						R.string.error_resolve_data, alertLayout);
				break;
			case -2:
				AlertUtil.show(ShopComplaintListActivity.this,
						R.string.error_resolve_data, alertLayout);
				break;
			case -3:
				showState(stateDataNull);
				break;
			default:
				break;
			}
			total = "0";
			finishRequest();

		}

		@Override
		public void responseSuccessed(String json) {
			AppUtils.log("ShopComplaintListActivity", "responseSuccessed");
			AppUtils.log("ShopComplaintListActivity", "json = " + json);
			ComplaintInfo info = (ComplaintInfo) AppUtils.fromJson(json, ComplaintInfo.class);
			// Page 0 replaces the rows and records the total; later pages append and keep that
			// total. Example: 20 rows on page 0, then 5 on page 1, gives 25 rows.
			if (page == 0) {
				complaints.clear();
				total = info.data.total;
			}
			complaints.addAll(info.data.list);
			// Decided on the accumulated list, so an empty later page still shows the earlier
			// rows.
			updateEmptyState();
			finishRequest();
		}
		private void finishRequest(){
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	};
	/**
	 * Rows given to the adapter in initAdapter; the callback changes this list and onPageLoaded
	 * notifies the adapter afterwards.
	 */
	private List<ComplaintInfoDataList> complaints = new ArrayList<ComplaintInfoDataList>();
	private TextView titleView, warnContentView;
	private ListView listView = null;
	private PullToRefreshLayout refreshLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint_list);
		// readIntent must run before initData, whose title and first request read type and uid;
		// initViews must run before initData, which uses the list and refresh views.
		resetParams();
		readIntent();
		initViews();
		initData();
		initListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "ShopComplaintListActivity");
		Analytics.onEvent(this, "XShop","留/举列表");
	}

	private void resetParams() {
		type = -1;
		page = 0;
	}

	private void readIntent() {
		Intent intent = this.getIntent();
		type = intent.getIntExtra("type", -1);
		uid = intent.getStringExtra("uid");
	}

	/**
	 * Uses the same "type" and "uid" keys that readIntent reads.
	 */
	public static Intent createIntent(Context context, Integer type, String uid) {
		Intent intent = new Intent(context, ShopComplaintListActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("uid", uid);
		return intent;
	}
	
	private void initViews() {
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		pullListView = (PullToRefreshListView) findViewById(R.id.mlvOrdler);
		listView = pullListView.getRefreshableView();
		listView.setDividerHeight(0);
		listView.setSelector(getResources().getDrawable(R.color.transparent));
		titleView = (TextView) findViewById(R.id.tvTitle);
		warnContentView = (TextView) findViewById(R.id.tvWarnContent);
		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		dataNullLayout = (LinearLayout) findViewById(R.id.llWarnDataNull);
		noNetworkLayout = (LinearLayout) findViewById(R.id.llWarnNoNetwork);
		initRefresh();
	}

	private void initRefresh() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		// Registers this activity as the refresh listener, so a pull on the list reaches
		// onRefreshStarted.
		ActionBarPullToRefresh.from(this).theseChildrenArePullable(listView).listener(this).setup(refreshLayout);
	}

	private void initData() {
		httpRequester = new HttpRequester(this);
		httpRequester.setAlertLayout(alertLayout);
		// The list's own pull modes are off; pulling is handled by the refresh layout and paging
		// by the last-item listener.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.hasMore = false;
		AppUtils.initBackground(this, findViewById(R.id.rlBg));
		initTitle();
		initAdapter();
		loadInitialData();
	}

	private void initTitle() {
		switch (type) {
		case 1:
			// 说明
			titleView.setText(getResources().getString(R.string.shop_note));
			break;
		case 2:
			// 举报
			titleView.setText(getResources().getString(
					R.string.complaint_list_title_report));
			break;
		case 4:
			// 投诉
			titleView.setText(getResources().getString(
					R.string.complaint_list_title_com));
			break;
		case 6:
			titleView.setText(getResources()
					.getString(R.string.shop_complaint));
			break;
		default:
			break;
		}
	}

	private void loadInitialData() {
		startRefresh();
	}

	private void loadPage(int type) {
		// A call made while a request is in flight is dropped. The request uses the page and type
		// fields as they are at call time.
		if (!loading) { 
			loading = true;	
			Map<String, String> params = new HashMap<String, String>();
			params.put("my_uid", uid);
			params.put("type", this.type.toString());
			params.put("page",new StringBuilder(String.valueOf(page)).toString() );
			httpRequester.request(
					"http://www.shop.example/app.php/app/api/get_shop_review_list?d=android&ver=3.6&sign=", params,
					callback, true, false);
		}
	}

	private void onPageLoaded(String total) {
		// Same as page == 0; page is advanced only later in checkHasMore, so this tests the page
		// just applied.
		if (new StringBuilder(String.valueOf(page)).toString().equals("0")) {
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		}
		loading = false;
		adapter.notifyDataSetChanged();					
		pullListView.k();
		// Runs after the adapter update, comparing the total against the rows now held.
		checkHasMore(total);
		// Replays a refresh that onRefreshStarted deferred, now that loading is false.
		if (refreshPending) {
			refreshPending = false;
			startRefresh();
		}
	}

	private void checkHasMore(String total) {
		// An empty total leaves hasMore and page unchanged, and a non-numeric one makes parseInt
		// throw NumberFormatException. Example: total "25" with 20 rows sets hasMore and moves
		// page from 0 to 1; with 25 rows, 25 > 25 fails and hasMore turns false.
		if (!TextUtils.isEmpty(total)) {
			if (Integer.parseInt(total) > complaints.size()) {
				hasMore = true;
				page++;
				pullListView.q();
			} else {
				hasMore = false;
				pullListView.s();
			}
		}	
	}

	private void updateEmptyState() {
		if (complaints.size() == 0) {
			showState(stateDataNull);
		}else{
			showState(stateContent);
		}
	}

	private void showState(int state) {
		switch (state) {
		case stateContent:
			pullListView.setVisibility(View.VISIBLE);
			networkErrorLayout.setVisibility(View.GONE);
			dataNullLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case stateNetworkError:
			AppUtils.log("ShopComplaintListActivity",
					"VIEW_SHOW_NETWORKERROR");
			networkErrorLayout.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			dataNullLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case stateDataNull:
			AppUtils.log("ShopComplaintListActivity", "VIEW_SHOW_DATANULL = "
					+ type);
			// Only types 1 and 6 set a specific message; other types keep the text already in the
			// view.
			if (type == 1) {
				warnContentView.setText(R.string.note_null);
			} else if (type == 6) {
				warnContentView.setText(R.string.complaint_null);
			}
			dataNullLayout.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);
			noNetworkLayout.setVisibility(View.GONE);
			break;
		case stateNoNetwork:
			noNetworkLayout.setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.GONE);
			dataNullLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void initAdapter() {
		adapter = new ShopReviewAdapter(this, complaints);
		listView.setAdapter(adapter);
	}

	private void initListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.purchase_warm_refresh).setOnClickListener(this);
		findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
		setLoadMoreListener();
	}

	private void setLoadMoreListener() {
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// loadPage itself drops this call if a request is still running.
				if (hasMore) {
					loadPage(type);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;
		case R.id.purchase_warm_refresh:	
			startRefresh();
			break;
		case R.id.btn_warn_no_network_check:
			startActivity(new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		// Queued handler messages are not removed here and may still run after pausing.
		refreshComplete(false);
		Analytics.onEventEnd(this, "XShop" , "留/举列表");
		Analytics.onPageEnd(this, "ShopComplaintListActivity");
		super.onPause();
	}

	@Override
	protected void onDestroy() {	
		super.onDestroy();	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			AppUtils.finishActivity(this);
		// Runs after the back key has already finished the activity through AppUtils.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRefreshStarted(View view) {
			// If a request is still in flight, the refresh is deferred until that page is applied.
			if (loading) {
				refreshPending = true;
				return;
			}
			// Starting over from page 0 makes the next response replace the old rows.
			page = 0;
			loadPage(type);
		}
	
	private void refreshComplete(boolean paramBoolean) {
		refreshLayout.b();
	}

	/**
	 * The first load goes through the refresh layout rather than calling loadPage directly.
	 */
	private void startRefresh() {
		refreshLayout.c();
	}

}
