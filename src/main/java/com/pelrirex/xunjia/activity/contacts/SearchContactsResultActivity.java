/*
 * Shows the contact-search results handed over by SearchContactsActivity and loads further pages
 * with the same criteria. initData reads the first page and the criteria from the intent and
 * removes the logged-in user's own entry; initViews fills the adapter and sets pageIndex from
 * next_page. Reaching the last item requests the next page, and a pull-to-refresh or error retry
 * requests page "0", which replaces the list. Every response path posts message 2 to the handler
 * after 1000 ms, which posts message 1 a further 200 ms later to redraw the list and clear
 * isLoading, so no new request starts before then.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.annotation.SuppressLint;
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

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.adapter.ResultListAdapter;
import com.pelrirex.xunjia.activity.msgbox.PublishGroupMsgActivity;
import com.pelrirex.xunjia.model.contacts.SearchContactsResult;
import com.pelrirex.xunjia.model.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.EmptyStateView;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

@SuppressLint("HandlerLeak")
public class SearchContactsResultActivity extends BaseActivity implements
		OnRefreshListener {
	
	private HttpRequester loadingHelper;
	private PullToRefreshLayout pullLayout;
	private TitleBar actionBarHelper;
	private ListView listView;
	private PullToRefreshListView pullListView;
	private LinearLayout alertLayout;//警告信息

	/**
	 * hasMorePages gates loading when the last item becomes visible; isLoading blocks overlapping
	 * requests and is cleared only in refreshList.
	 */
	private boolean hasMorePages;
	private boolean isLoading;
	/**
	 * pageIndex is the page to request next, or "0" for a refresh; nextPage holds next_page from
	 * the latest response until refreshList passes it to updateLoadState.
	 */
	private String pageIndex;
	private String nextPage;
	private String keyword;
	private String position;
	private String busiType;
	private String zoneCode;

	private CommonAdapter<SearchContactsResultDataItem> resultAdapter;

	private SearchContactsResult searchResult;

	private EmptyStateView emptyStateHelper;

	/**
	 * Message 2 calls pullLayout.b() and posts message 1 200 ms later, so the list is redrawn
	 * about 1200 ms after a response.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				refreshList();
				break;
			case 2:
				pullLayout.b();
				handler.sendEmptyMessageDelayed(1, 200);
				break;
			default:
				break;
			}
		}
	};

	private HttpCallbacks.HttpCallback2 searchCallback = new HttpCallbacks.HttpCallback2() {
		@Override
		public void onError(int statusCode) {
			showNetworkError();
			finishRefreshLater();
		}
		@Override
		public void onSuccess(String result) {
			SearchContactsResult searchResult = (SearchContactsResult) AppUtils.parseJson(result,
							SearchContactsResult.class);
			// A page "0" request is a refresh, so the old rows are dropped before the new ones are
			// added.
			if (pageIndex.equals("0")) {
				resultAdapter.clearData();
			}
			//去掉登录用户查询自己的情况
			for (SearchContactsResultDataItem si:searchResult.data.list){
				// Removes at most one entry, the first matching the user's uid; the break leaves
				// the loop right after removal so the for-each iterator is never advanced over the
				// modified list.
				if (AppConfig.user != null && AppConfig.user.uid != null && AppConfig.user.uid.equals(si.uid)){
					searchResult.data.list.remove(si);
					break;
				}
			}
			resultAdapter.addData(searchResult.data.list);
			// Only stored here; refreshList turns it into the next pageIndex once the delayed
			// messages run.
			nextPage = searchResult.data.next_page;
			hideEmptyState();
			finishRefreshLater();
		}
		
		// All five callback paths end here, and this is what eventually resets isLoading through
		// refreshList.
		private void finishRefreshLater(){
			handler.sendEmptyMessageDelayed(2, 1000);
		}

		@Override
		public void onFailure(int failureType) {
			if (failureType == -1) {
				showNoData();
			} else {
				showNetworkError();
			}
			finishRefreshLater();
		}
		@Override
		
		public void onException(Exception e) {
			showNetworkError();
			finishRefreshLater();
		}
		@Override
		public void onNoNetwork() {
			finishRefreshLater();
			showNoNetwork();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_search_contacts_result);
		super.onCreate(savedInstanceState);
		actionBarHelper = new TitleBar(this,
				new TitleBar.TitleBarListener() {
					@Override
					public void onActionClick() {
						AppUtils.startActivity(SearchContactsResultActivity.this,PublishGroupMsgActivity.createIntent(SearchContactsResultActivity.this,
 								false));
					}
				});
		actionBarHelper.setTitle(this.getString(
				R.string.search_contacts_result_title));
		actionBarHelper.setActionButton(R.string.btn_group_send,
				R.drawable.transparent,
				this.getResources().getColor(R.color.white));
		AppUtils.logD("SearchContactsResultActivity", "onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "SearchContactsResultActivity");
	}

	private void showNoData() {
		// With no rows, the full empty state is used; with rows already shown, only an alert strip
		// appears and the list stays visible. showNetworkError and showNoNetwork follow the same
		// pattern.
		if (resultAdapter.getCount() == 0) {
			emptyStateHelper
					.showNoData("", null);
		} else {
			AlertUtil.showAlert(this, R.string.data_null, alertLayout);
		}
	}


	private void hideEmptyState(){
		emptyStateHelper.hide();
	}


	private void showNetworkError() {
		if (resultAdapter.getCount() == 0) {
			emptyStateHelper.showError(
					new EmptyStateView.EmptyStateRetryListener() {
						@Override
						public void onRetry() {
							// Retry reloads from page "0" through onRefreshStarted, which does
							// nothing while isLoading is still set.
							stopRefreshing();
							onRefreshStarted(null);
						}
					}, null);
		} else {
			AlertUtil.showAlert(this, R.string.network_error, alertLayout);
		}
	}

	private void showNoNetwork() {
		if (resultAdapter.getCount() == 0) {
			emptyStateHelper.showNoNetwork(null);
		} else {
			AlertUtil.showAlert(this, R.string.no_network, alertLayout);
		}
	}

	/**
	 * 以当前加载的页面码更新上提加载状态
	 */
	private void updateLoadState(String pageIndex) {
		// Example: next_page "3" with rows present sets hasMorePages and pageIndex to "3";
		// next_page "0" means the last page was reached; an empty list turns loading off whatever
		// the value. A null value with rows present leaves pageIndex and hasMorePages unchanged.
		if (resultAdapter.getCount() == 0) {
			hasMorePages = false;
			pullListView.r();
		} else {
			if (pageIndex != null) {
				if (pageIndex.equals("0")) {
					hasMorePages = false;
					pullListView.s();
				} else {
					pullListView.q();
					hasMorePages = true;
				}
				this.pageIndex = pageIndex;
			}
		}
	}

	/**
	 * 设置上提加载
	 */
	private void setupLoadMore() {
		pullListView
				.setOnLastItemVisibleListener(new com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// This callback can fire repeatedly while scrolling; requestPage's
						// isLoading check drops the repeats.
						if (hasMorePages) {
							requestPage();
						}
					}
				});
	}

	private void requestPage() {
		if (!isLoading) {
			isLoading = true;
			Map<String, String> pp = new HashMap<String, String>();
			pp.put("page_index", "0");
			if (AppConfig.user != null)
				pp.put("uid", AppConfig.user.uid);
			pp.put("keyword", keyword);
			// This put replaces the "0" stored above, so the request carries pageIndex.
			pp.put("page_index", pageIndex);
			// zoneCode is empty when the search had no area, and it is sent that way.
			pp.put("zonecode", zoneCode);
			if (!position.equals(getResources().getString(R.string.no_limit)))
				pp.put("position", position);
			if (!busiType.equals(getResources().getString(R.string.no_limit)))
				pp.put("busi_type", busiType);
			loadingHelper.sendRequest(
					"http://api.example/app.php/app/api/search_contact?d=android&ver=3.6&sign=",
					pp, this.searchCallback, true, false);
		}
	}

	private void refreshList() {
		resultAdapter.notifyDataSetChanged();
		pullListView.k();
		isLoading = false;
		// pageIndex still names the page just loaded; updateLoadState below moves it on.
		if (pageIndex.equals("0")) {
			AppUtils.logD("SearchContactsResultActivity",
					"scrollTo 0");
			// 切换堆叠方向使列表回到顶部
			if (!listView.isStackFromBottom()) {
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		}
		this.updateLoadState(this.nextPage);
	}

	private void setupListView() {
		AppUtils.applyBackground((Context) this,
				(View) this.findViewById(R.id.rlBg));
		listView.setFastScrollEnabled(true);
	}

	private void bindAdapter() {
		// Needs searchResult from initData; the first page is shown without any request.
		resultAdapter = new ResultListAdapter(this, alertLayout)
				.build();
		listView.setAdapter(resultAdapter);
		resultAdapter.addData(searchResult.data.list);
		nextPage = searchResult.data.next_page;
		updateLoadState(nextPage);
	}

	private void initPullToRefresh() {
		pullLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh
				.from(this).theseChildrenArePullable(listView)
				.listener((OnRefreshListener) this)
				.setup(pullLayout);
	}

	/**
	 * The extra keys must match those read in initData; the result goes in through the
	 * Serializable overload, matching getSerializableExtra there.
	 */
	public static Intent createIntent(Context context,
			SearchContactsResult result, String busiType, String pos,
			String zoneCode, String keyword) {
		Intent i = new Intent(context, SearchContactsResultActivity.class);
		i.putExtra("search_result", result);
		i.putExtra("busi_type", busiType);
		i.putExtra("position", pos);
		i.putExtra("zone", zoneCode);
		i.putExtra("key", keyword);
		return i;
	}

	@Override
	public void initData() {
		Intent i = this.getIntent();
		if (i != null) {
			searchResult = (SearchContactsResult) i
					.getSerializableExtra("search_result");
			//增加过滤去除登录用户
			if (AppConfig.user != null && !TextUtils.isEmpty(AppConfig.user.uid)){
				// A missing result or list throws here, and the exception is logged so the screen
				// still opens; the loop removes at most one matching entry and stops right after
				// the removal.
				try{
					int l=searchResult.data.list.size();
					SearchContactsResultDataItem si;
					for (int j=0;j<l;j++){
						si=searchResult.data.list.get(j);
						if (AppConfig.user.uid.equals(si.uid)){
							searchResult.data.list.remove(j);
							break;
						}
					}
				}catch (Exception e){
					AppUtils.logE("SearchContactsResultActivity", "getExtra:" + e);
				}
			}
			busiType = i.getStringExtra("busi_type");
			keyword = i.getStringExtra("key");
			position = i.getStringExtra("position");
			zoneCode = i.getStringExtra("zone");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "SearchContactsResultActivity");
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) this.findViewById(R.id.llAlert);
		pullListView = (PullToRefreshListView) findViewById(R.id.mlvRecommendContacts);
		listView = pullListView.getRefreshableView();
		emptyStateHelper=new EmptyStateView(this, alertLayout, -1);
		initPullToRefresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 108 marks a changed row: list_position selects the item whose relation becomes
		// "2", and -1 means no position was sent.
		if (resultCode == 108) {
			int changedPosition = data.getIntExtra("list_position", -1);
			AppUtils.logD("SearchContactsResultActivity",
					"change_position = " + changedPosition);
			if (changedPosition != -1) {
				resultAdapter.getItem(
						changedPosition).relation = "2";
				resultAdapter.notifyDataSetChanged();
			}
		}
	}
	// Back页面事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		boolean consumed=false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			AppUtils.finishActivity(this);
			consumed=true;
		}else{
			consumed=super.onKeyUp(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void initViews() {
		setupListView();
		loadingHelper = new HttpRequester(
				SearchContactsResultActivity.this);
		loadingHelper.setAlertView(alertLayout);
		listView.setVerticalScrollBarEnabled(true);
		// The list's own pull modes are turned off; refresh comes from pullLayout, set up in
		// findViews.
		pullListView.setMode(com.handmark.pulltorefresh.library.PullToRefreshBase.Mode.DISABLED);
		// bindAdapter reads searchResult, so initData must have run before initViews.
		bindAdapter();
	}

	@Override
	public void bindListeners() {
		setupLoadMore();
	}

	private void stopRefreshing() {
		pullLayout.c();
	}

	@Override
	public void onRefreshStarted(View view) {
		// Page "0" makes the success callback clear the list. The call is ignored while
		// another load is in flight.
		if (isLoading) {
			return;
		}
		pageIndex = "0";
		requestPage();
	}

}
