/*
 * Base activity for a pull-to-refresh list filled by HTTP requests. initActivity starts the first
 * load, and loadData shows a progress dialog, then sends getParams(GetType) to getRequestUrl. Each
 * callback outcome clears the loading state, switches between the list, error, no-data and
 * no-network views, and schedules a wrap-up. That wrap-up runs through refreshHandler and ends in
 * onPageLoaded, which notifies the adapter and passes pendingPage to updateLoadState to decide
 * whether more pages follow. Subclasses supply the URL, the parameters and the adapter, and handle
 * the response in onLoadSuccess.
 */
package com.pelrirex.xunjia.base.acitivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.ListAdapterBase;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.MyApplication;
import com.pelrirex.xunjia.util.NetworkUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class BaseOnRefreshActivity extends com.xinxin.tool.BaseActivity implements AdapterView.OnItemClickListener,
		OnRefreshListener, View.OnClickListener{
	protected PullToRefreshLayout refreshLayout;
	protected PullToRefreshListView pullListView;
	protected LayoutInflater inflater;
	private boolean hasMore;
	protected ListAdapterBase adapter;

	/**
	 * Message 2 makes a call on refreshLayout and queues message 1 200 ms later; message 1
	 * finishes the page through onPageLoaded. Because scheduleRefreshDone posts message 2 after
	 * 1000 ms, each load outcome is finalised about 1.2 s after it arrives.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				onPageLoaded(pendingPage);
				break;
			case 2:
				refreshLayout.b();
				refreshHandler.sendEmptyMessageDelayed(1, 200);
				break;
			default:
				break;
			}
		}
	}; // 下拉刷新的等待Handler

	/**
	 * True while a request is in flight, which stops the last-item listener from starting a second
	 * load. It is cleared by onLoadSuccess, onLoadDone and onPageLoaded.
	 */
	protected boolean loadingData = false;

	/**
	 * Zero marks the first page. onRefreshStarted resets it and updateLoadState advances it.
	 */
	protected int page;

	/**
	 * Passed to updateLoadState as the new item count. onResolveFailed sets it to 0, and since 0 >
	 * count is never true for a non-negative count, no further pages are offered.
	 */
	protected int pendingPage;
	protected ListView contentListView;

	protected void initActivity(Bundle savedInstanceState, int layoutId, int themeId) {
		setContentView(layoutId);
		super.onCreate(savedInstanceState);
		inflater = LayoutInflater.from(this);
		loadData(true);
	}

  
	private AlertDialog progressDialog;

	/**
	 * Nulling the field makes the next showDialog create a new dialog instead of reusing a
	 * dismissed one.
	 */
	protected void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * refresh is used only by onLoadSuccess, to tell a reload of the first page apart from
	 * appending a later one.
	 */
	protected void loadData(final boolean refresh) {
		showDialog();
		loadingData = true;
		requester.sendRequest(getRequestUrl(), getParams(RequestType.GetType), new HttpCallbacks.HttpCallback2() {

			@Override
			public void onFailure(int statusCode) {
				onLoadDone(statusCode);
				scheduleRefreshDone();
			}

			@Override
			public void onSuccess(String json) {
				onLoadSuccess(json, refresh);
				scheduleRefreshDone();
				showViewState(0);
			}

			@Override
			public void onResolveFailed(int serverCode) {
				onLoadDone(serverCode);
				switch (serverCode) {
				case -2:
				case -1:
					AlertUtil.showAlert(BaseOnRefreshActivity.this, R.string.error_resolve_data,
							(LinearLayout) findViewById(R.id.llyt_alert));
					break;
				case -3:
					showViewState(2);
					break;
				default:
					break;
				}
				// After a resolve failure an empty adapter always ends on the no-data view, even
				// when an alert was also shown.
				if (adapter.getCount() == 0) {
					showViewState(2);
				}
				pendingPage = 0;
				scheduleRefreshDone();
				dismissDialog();
			}

			@Override
			public void onException(Exception e) {
				onLoadDone(0);
				showViewState(2);
				scheduleRefreshDone();
			}

			@Override
			public void onNoNetwork() {
				// With items already listed the list stays visible and only an alert is shown.
				if (adapter.getCount() > 0) {
					AlertUtil.showAlert(BaseOnRefreshActivity.this, R.string.error_nonetwork,
							(LinearLayout) findViewById(R.id.llyt_alert));
				} else {// 没有网络且列表为空时，显示无网络提示
					showViewState(3);
				}
				onLoadDone(0);
				scheduleRefreshDone();
			}
		}, true, false);
	}

	/**
	 * When ableback is true this activity finishes right after launching the target with the slide
	 * transition.
	 */
	public void startActivityWithAnim(Intent intent, int requestCode, boolean ableback) {
		this.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
		if (ableback) {
			this.finish();
		}
	}

	private void scheduleRefreshDone() {
		refreshHandler.sendEmptyMessageDelayed(2, 1000);
	}

	/**
	 * With the adapter holding 20 items, a newCount of 30 sets hasMore and moves page from 0 to 1,
	 * while a newCount of 20 or less clears hasMore.
	 */
	void updateLoadState(int newCount) {
		if (newCount > adapter.getCount()) {
			hasMore = true;
			page += 1;
			pullListView.q();
		} else {
			hasMore = false;
			pullListView.s();
		}
	}
	protected abstract String getRequestUrl();
	
	/**
	 * On the first page stackFromBottom is set true and then false, so the list ends anchored at
	 * the top.
	 */
	protected void onPageLoaded(int pendingPage) {
		if (page == 0) {
			if (!contentListView.isStackFromBottom()) {
				contentListView.setStackFromBottom(true);
			}
			contentListView.setStackFromBottom(false);
		}
		loadingData = false;
		adapter.notifyDataSetChanged();
		pullListView.k();
		updateLoadState(pendingPage);
	}

	/**
	 * 加载数据成功后的回调函数，可以在这里对加载回来的数据进行处理
	 * 
	 * @param json
	 *            加载回来的数据
	 * @param refresh
	 *            若为true，则表示是重新加载的第一页数据（比如，在下拉刷新列表中使用该参数）
	 */
	protected void onLoadSuccess(String json, boolean refresh) {
		loadingData = false;
		dismissDialog();
	}

	/**
	 * Receives an HTTP status, a server code, or 0 for an exception or no network; the base
	 * version only clears the loading flag and the dialog.
	 */
	protected void onLoadDone(int errorcode) {
		loadingData = false;
		dismissDialog();
	}



	/**
	 * The no-network button opens wireless settings when the network type is 0; otherwise it
	 * retries a full reload.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_warn_no_network_check:
			if (NetworkUtil.getNetworkType(MyApplication.getInstance()) == 0) {
				// 点击后，如果当前没有可用网络，那么跳转到网络设置页面
				startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			} else {
				loadData(true);
			}
			break;
		}

	}

	// 根据状态切换列表与提示视图
	protected void showViewState(int viewStateCode) {
		AppUtils.log("...............viewShow....................>" + viewStateCode);
		switch (viewStateCode) {
		case 0:// 有数据
			if (pullListView.getVisibility() == View.GONE) {
				pullListView.setVisibility(View.VISIBLE);
				this.findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
				this.findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
                this.findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
			}
			break;
		case 1:// 数据出错
			this.findViewById(R.id.llyt_loading_error).setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			this.findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
			this.findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
			break;
		case 2:// 没有数据
			this.findViewById(R.id.llyt_not_data).setVisibility(View.VISIBLE);
			pullListView.setVisibility(View.GONE);
			this.findViewById(R.id.llyt_net_error).setVisibility(View.GONE);
			this.findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
			break;
		case 3:// 没有网络
            this.findViewById(R.id.llyt_net_error).setVisibility(View.VISIBLE);
            pullListView.setVisibility(View.GONE);
            this.findViewById(R.id.llyt_not_data).setVisibility(View.GONE);
            this.findViewById(R.id.llyt_loading_error).setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Reuses an existing dialog and otherwise creates one lazily with an empty message.
	 */
	protected void showDialog() {
		if (progressDialog == null) {
			progressDialog = AppUtils.createLoadingDialog(this, "");
		}
		progressDialog.show();
	}

	@Override
	public void initData() {
	}

	@Override
	public void initExtras() {
	}

	/**
	 * initLoader runs after initViews and creates the requester that loadData depends on.
	 */
	@Override
	public void initComponents() {
		initViews();
		initLoader();
	}

	@Override
	public void setListener() {
		AppUtils.log("....................setListener..........................");
	}

    /**
     * contentListView is the inner ListView of pullListView. It is registered as the pullable
     * child of refreshLayout with this activity as the listener, so a pull gesture calls
     * onRefreshStarted.
     */
    public void initViews(){
        pullListView = (PullToRefreshListView) findViewById(R.id.loading_data);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.loading_layout);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.loading_layout);
		pullListView = (PullToRefreshListView) findViewById(R.id.loading_data);
		contentListView = pullListView.getRefreshableView();
		ActionBarPullToRefresh.from(this).theseChildrenArePullable(contentListView).listener(this)
				.setup(refreshLayout);
		contentListView.setOnItemClickListener(this);
        pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {// 列表到底时的事件
                // A load starts only when updateLoadState reported more data and no request is
                // running, so repeated last-item events do not send duplicate requests.
                if (hasMore && !loadingData)
                    loadData(false);
            }
        });
        findViewById(R.id.btn_warn_no_network_check).setOnClickListener(this);
    }

    public void initLoader(){
        requester = new HttpRequester(this);
        requester.setAlertLayout((LinearLayout) findViewById(R.id.llyt_alert));
    }

    /**
     * The base returns null; subclasses override this to supply request parameters for the given
     * type.
     */
    public Map<String,String> getParams(RequestType type){
        return null;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}

	/**
	 * Resets page to 0 before reloading, so onPageLoaded treats the result as the first page.
	 */
	@Override
	public void onRefreshStarted(View view) {
		this.page = 0;
		loadData(true);
	}

	
}
