/*
 * Base for screens that show a pull-to-refresh list loaded page by page over HTTP. loadData shows
 * a loading dialog, marks a request as in flight and sends the subclass's URL and parameters
 * through dataHelper. Each callback clears the request state, switches between the list, error,
 * empty and no-network panels, and calls stopRefreshDelayed. The handler then ends the pull
 * indicator after one second and, 200 ms later, calls onDataLoaded, which refreshes the adapter
 * and decides from the size whether another page exists. Reaching the last item loads the next
 * page only while hasMore is set and no request is running.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.acitivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.NetworkUtils2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

/**
 * PulltoRefresh ListView容器Activity
 */
public abstract class BaseOnRefreshActivity extends com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity
		implements
			View.OnClickListener,
			AdapterView.OnItemClickListener {

	protected ListView refreshableListView;
	protected PullToRefreshLayout refreshLayout;
	protected LayoutInflater inflater;
	protected PullToRefreshListView listView; // 接收查询到得数据结果
	/**
	 * pageNumber is handed to onDataLoaded as the loaded size and is reset to 0 on errors.
	 * pageIndex counts the pages fetched so far and is raised only in updateLoadMoreState.
	 */
	protected int pageNumber, pageIndex;

	private AlertDialog loadingDialog;
	/**
	 * Set when a request starts and cleared when it ends, so the last-item listener cannot start a
	 * second page load while one is running.
	 */
	protected boolean isRequesting = false;
	
	protected BaseListAdapter adapter;
	private boolean hasMore;

	/**
	 * Bound to the looper of the thread that builds the activity. Message 2 ends the pull
	 * animation and queues message 1, so onDataLoaded runs 200 ms after the indicator stops.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					onDataLoaded(pageNumber);
					break;
				case 2:
					refreshLayout.setRefreshComplete();
					handler.sendEmptyMessageDelayed(1, 200);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Sets the content view before calling onCreate() and starts the first load.
	 *
	 * @param savedInstanceState
	 * @param layoutResId
	 * @param menuId
     */
	protected void setupLayout(Bundle savedInstanceState, int layoutResId,
			int menuId) {
		// 设置标题
		setContentView(layoutResId);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		
		//请求网络数据
		this.loadData(true);
	}
	
	protected void dismissLoadingDialog(){
		// Nulling the field makes the next showLoadingDialog build a fresh dialog instead of
		// reusing the dismissed one.
		if(loadingDialog != null){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}
	
	/**
	 * dataHelper must already be set, which initAlertView does. firstLoad is only passed on to the
	 * success handler, and each of the five callbacks ends by calling stopRefreshDelayed.
	 */
	protected void loadData(final boolean firstLoad){
		this.showLoadingDialog();
		isRequesting = true;	
		dataHelper.request(getRequestUrl(), this.getParams(DataType.GetType), new HttpRequest.Callback() {
								@Override
								public void onFailure(int model) {
									onRequestEnd(model);
									stopRefreshDelayed();
								}
								
								@Override
								public void onSuccess(String str) {
									onLoadFailed(str, firstLoad);
									stopRefreshDelayed();
									showViewState(0);
								}
								
								@Override
								public void onError(int code) {
									onRequestEnd(code);
									// -3 only shows the no-data panel. -2 and -1 also show an
									// alert. Every code then falls through to state 2 while the
									// list is empty, and resets pageNumber.
									switch (code) {
										case -3 :
											showViewState(2);
											break;
										case -2 :
										case -1:
											ToastUtils2.showAlert(BaseOnRefreshActivity.this, R.string.error_resolve_data, (LinearLayout) findViewById(R.id.llyt_alert));
											break;
										default :
											break;
									}
									if (adapter.getCount() == 0) {
										showViewState(2);
									}
									pageNumber = 0;
									stopRefreshDelayed();
									dismissLoadingDialog();
								}
								
								@Override
								public void onException(Exception e) {
									onRequestEnd(0);
									showViewState(2);
									stopRefreshDelayed();
								}
								
								@Override
								public void onNoNetwork() {
									
									// If items are already listed, the list stays visible and only
									// an alert appears. If there are none, the no-network panel
									// replaces the list.
									if(adapter.getCount()>0){
										ToastUtils2.showAlert(BaseOnRefreshActivity.this,R.string.error_nonetwork,(LinearLayout)findViewById(R.id.llyt_alert));
									}else{
										showViewState(3);
									}
									
									onRequestEnd(0);
									stopRefreshDelayed();
								}
							}, true,false);
		
	}

	public void startActivityForResultWithAnim(Intent intent, int requestCode,
			boolean isFinish) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
		if (isFinish) {
			finish();
		}
	}

	private void stopRefreshDelayed() {
		// Every request outcome goes through here, so the list is refreshed about 1.2 s after the
		// callback rather than at once.
		handler.sendEmptyMessageDelayed(2, 1000);
	}
	/**
	 * Compares the reported total with the items now in the adapter. Size 40 with 20 shown sets
	 * hasMore, moves pageIndex from 0 to 1 and shows the more footer. Size 20 with 20 shown clears
	 * hasMore and shows the no-more footer.
	 */
	void updateLoadMoreState(int size){
		if(size>adapter.getCount()){
			hasMore=true;
			pageIndex++;
			this.listView.showFooterMore();
		}else{
			hasMore=false;
			this.listView.showFooterNoMore();
		}
	}
	
	protected void onLoadFailed(String msg,boolean firstLoad) {
		isRequesting=false;
		dismissLoadingDialog();
	}
	
	protected void onRequestEnd(int code){
		isRequesting=false;
		dismissLoadingDialog();
	}

	// 显示列表试图状态: 0 列表, 1 加载出错, 2 无数据, 3 无网络
	protected void showViewState(int statecode) {
		AppUtils.i("...............viewShow....................>"+statecode);
		switch (statecode) {
		case 0:
			// State 0 changes the panels only when the list is hidden, so calling it while the
			// list already shows has no effect.
			if (listView.getVisibility() == View.GONE) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
				findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
				findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
			}
			break;
		case 1:
			findViewById(R.id.llyt_loading_error).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
			findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
			break;
		case 2:
			findViewById(R.id.llyt_not_data).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
			findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
			break;
		case 3:
			findViewById(R.id.llyt_net_error).setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
			findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	protected void showLoadingDialog() {
		// Reuses the same dialog until dismissLoadingDialog clears the field.
		if (loadingDialog == null)
			loadingDialog = AppUtils.createLoadingDialog(this, "");
		loadingDialog.show();
	}



	public void initTitle() {
	}


	public void initBundleData() {
	}

	/** The list's data is loaded by setupLayout (loadData), so there is nothing more to load here. */
	@Override
	public void initData() {
	}

	/**
	 * Finds and wires the list, then creates dataHelper with the alert container. Both must be in
	 * place before any loadData call.
	 */
	@Override
	public void initViews() {
		this.initListViews();
		this.initAlertView();
	}

	@Override
	public void initListeners() {
		AppUtils.i("....................setListener..........................");
	}
	
	public void initListViews() {
		
		this.refreshLayout = (PullToRefreshLayout) findViewById(R.id.loading_layout);
		this.listView = (PullToRefreshListView) findViewById(R.id.loading_data);
		
		this.refreshLayout = (PullToRefreshLayout) findViewById(R.id.loading_layout);
		this.listView = (PullToRefreshListView) findViewById(R.id.loading_data);
		this.refreshableListView = listView.getRefreshableView();
		
		// Lets only refreshableListView start a pull inside refreshLayout, and sends its item taps
		// to onItemClick.
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this).theseChildrenArePullable(refreshableListView).setup(refreshLayout);
        refreshableListView.setOnItemClickListener(this);
        this.listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// hasMore comes from the last updateLoadMoreState. The isRequesting check stops
				// repeated last-item events from queueing duplicate page requests.
				if(hasMore && !isRequesting){
					loadData(false);
				}	
			}
        	
		});
        findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_warn_no_network_check:
				// A network type of 0 opens the wireless settings. Any other value retries from
				// the first page.
				if(NetworkUtils2.getNetworkType(MyApplication.getInstance()) == 0)
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				else
					loadData(true);
				break;

			default:
				break;
		}
		
	}
	
	public void initAlertView() {
    	dataHelper= new LoadingDialog(this);
    	dataHelper.setAlertLayout((LinearLayout) findViewById(R.id.llyt_alert));
    }
	
	/**
	 * 无解析时仅传递一个url，之后由数据助手进行解析
	 * @return
	 */
	protected abstract String getRequestUrl();
	/**
	 * 
	 * @param type
	 * @return
	 */
	public Map<String, String> getParams(DataType type){
		// Subclasses override this to supply query parameters; the base sends null.
		return  null;
	}
	
	
	protected void onDataLoaded(int size) {
        // On the first page, stacking is set to true and then back to false, so the list ends up
        // stacked from the top.
        if (pageIndex==0){
            if(!refreshableListView.isStackFromBottom()){
                refreshableListView.setStackFromBottom(true);
            }
            refreshableListView.setStackFromBottom(false);
        }
        // Cleared here as well, since this runs last after every request outcome.
        isRequesting = false;
		adapter.notifyDataSetChanged(); // 更新listview显示
		listView.onRefreshComplete();
        updateLoadMoreState(size);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
