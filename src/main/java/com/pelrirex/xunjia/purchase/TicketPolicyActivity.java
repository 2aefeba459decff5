/*
 * Fetches the available fare policies for one flight from a remote query and lets the user pick
 * one to return to the caller. Flight codes, bunk, time, fare and any policy already chosen come
 * from the intent. They become GET parameters, and the response is parsed on a worker thread. The
 * handler then builds the list on the main thread, or shows the network-error layout. Tapping a
 * row marks that policy as the only one checked. Confirm returns it as "checkPolicy" with
 * RESULT_OK.
 */
package com.pelrirex.xunjia.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.purchase.AirTicketPolicy;
import com.pelrirex.xunjia.model.purchase.AirTicketPolicy.Policy;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.pelrirex.xunjia.views.FullDisplayListView;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TicketPolicyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	protected AirTicketPolicy policyData;
	private LinearLayout networkErrorLayout;
	private RelativeLayout contentLayout;
	private FullDisplayListView policyList;
	private CommonAdapter<Policy> policyAdapter;
	private CenterPictureTextView confirmButton;

	private String fromCode, toCode, airCode, airNo, bunk, airTime, fare;

	private Policy selectedPolicy;

	private final int MSG_SHOW_LIST = 1;
	private final int MSG_NETWORK_ERROR = 2;
	private final int MSG_REFRESH_LIST = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views are in place while the base
		// class's onCreate runs.
		setContentView(R.layout.item_policy_title);
		super.onCreate(savedInstanceState);
		AppUtils.logD("TicketPolicyActivity", "onCreate.");
	}

	@Override
	public void initViews() {
		confirmButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
		confirmButton.setOnClickListener(this);

		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		policyList = (FullDisplayListView) findViewById(R.id.lvPolicy);
		policyList.setOnItemClickListener(this);
		contentLayout = (RelativeLayout) findViewById(R.id.rlIPT_Show);
	}

	@Override
	public void initData() {
		// The right button has no action, so it only shows the title.
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightButtonClick() {
			}

		});
		titleBar.setTitleText(this.getResources().getString(R.string.policy_title));

		httpRequester = createHttpRequester("");
		httpRequester.setAlertLayout((LinearLayout) this.findViewById(R.id.llAlert));
		// Cancelling the loading indicator abandons the query and closes the screen.
		httpRequester.setCancelListener(new HttpRequester.CancelListener() {
			@Override
			public void onCancel() {
				httpRequester.hideLoading();
				AppUtils.finishActivity(TicketPolicyActivity.this);
			}
		});
		// Each of the four failure callbacks hides the loading indicator and swaps the content for
		// the network-error layout. On success, parsing runs in the background and the list
		// appears later through the handler.
		httpRequester.requestGet("http://b2b.travel.example/api/app/realtime_policy_query?d=android&ver=3.6&sign=",
				buildRequestParams(RequestType.GetType),
				new HttpCallbacks.HttpCallback2() {

					@Override
					public void onServiceError(int code) {
						AppUtils.logD("TicketPolicyActivity", "serviceError");
						httpRequester.hideLoading();
						showNetworkError();
					}

					@Override
					public void onNoNetwork() {
						AppUtils.logD("TicketPolicyActivity", "noNetWorkError");
						httpRequester.hideLoading();
						showNetworkError();
					}

					@Override
					public void onResolveDataError(Exception e) {
						AppUtils.logD("TicketPolicyActivity", "resolveDataError");
						httpRequester.hideLoading();
						showNetworkError();
					}

					@Override
					public void onResponseError(int code) {
						AppUtils.logD("TicketPolicyActivity", "responseError");
						httpRequester.hideLoading();
						showNetworkError();
					}

					@Override
					public void onResponseSuccess(String response) {
						AppUtils.logD("TicketPolicyActivity", "responseSuccessed->" + response);
						parsePolicyData(response);
						httpRequester.hideLoading();
					}
				}, true, false);
		
		confirmButton.setText(R.string.confirm);
	}

	/**
	 * Any exception, including a null response or null data list, posts MSG_NETWORK_ERROR instead
	 * of showing the list. If a policy was passed in, only the first entry with the same policy_id
	 * is pre-checked.
	 */
	protected void parsePolicyData(final String data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					policyData = AppUtils.fromJson(data, AirTicketPolicy.class);
					if(null != selectedPolicy){
						for(Policy policy : policyData.data){
							if(policy.policy_id.equals(selectedPolicy.policy_id)){
								policy.checkStatue = true;
								break;
							}
						}
					}
					handler.sendEmptyMessage(MSG_SHOW_LIST);
				} catch (Exception e) {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
					AppUtils.logE("TicketPolicyActivity", "parseWebData->"
							+ e);
				}
			}
		}).start();
	}

	private void showNetworkError() {
		networkErrorLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	private void showList() {
		networkErrorLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The adapter wraps policyData.data directly, so checkStatue changes from selectPolicy show
	 * after MSG_REFRESH_LIST.
	 */
	protected void showPolicyList() {
		policyAdapter = new CommonAdapter<AirTicketPolicy.Policy>(this,
				R.layout.item_policy_msg, policyData.data) {
			@Override
			protected void convert(ViewHolder s, Policy t,
					int positon) {
				try {
					TextView icon = s.getView(R.id.tvIcon);
					if(t.checkStatue){
						icon.setBackgroundResource(R.drawable.quan_hit);
					}else{
						icon.setBackgroundResource(R.drawable.quan_normal);
					}
					
					s.setText(R.id.tvPolicyRebate, t.policy_rebate + "%");
					s.setText(R.id.tvPRebate, "\uffe5" + t.p_rebate);
					s.setText(R.id.tvPrice, "\uffe5" + t.price);

					// The note and its gap view appear only for the checked row, and only when the
					// note text is non-empty.
					if (!TextUtils.isEmpty(t.policy_note) && t.checkStatue) {
						s.setText(R.id.tvPolicyNote, t.policy_note);
						s.getView(R.id.tvPolicyNote).setVisibility(View.VISIBLE);
						s.getView(R.id.v_grap).setVisibility(View.VISIBLE);
						bindNote((TextView) s.getView(R.id.tvPolicyNote));
					} else {
						s.getView(R.id.tvPolicyNote).setVisibility(View.GONE);
						s.getView(R.id.v_grap).setVisibility(View.GONE);
					}
				} catch (Exception e) {
					AppUtils.logE("TicketPolicyActivity", "convert:" + e);
				}
			}

			// On the first pre-draw the note height is set to 50 pixels per line, so 3 lines give
			// 150. The listener then removes itself.
			private void bindNote(final TextView toiView) {
				ViewTreeObserver.OnPreDrawListener listener = new ViewTreeObserver.OnPreDrawListener() {
					final int lineHeight = 50;

					boolean drawn = false;

					@Override
					public boolean onPreDraw() {
						// Returning true lets the current frame draw; the flag and removal keep
						// the height from being set twice.
						if (!drawn) {
							int height = lineHeight * toiView.getLineCount();
							AppUtils.logD("TicketPolicyActivity",
									"the height of note is " + height);
							toiView.setHeight(height);
							drawn = true;
							toiView.getViewTreeObserver().removeOnPreDrawListener(this);
						}
						return true;
					}
				};
				// convert runs each time a checked row is bound, so a new one-shot listener is
				// added on each bind.
				toiView.getViewTreeObserver().addOnPreDrawListener(listener);
			}

		};
		policyList.setAdapter(policyAdapter);

		showList();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void readIntentData() {
		this.fromCode = this.getIntent().getStringExtra("from_code");
		this.toCode = this.getIntent().getStringExtra("to_code");
		this.airCode = this.getIntent().getStringExtra("aircode");
		this.airNo = this.getIntent().getStringExtra("airno");
		this.bunk = this.getIntent().getStringExtra("bunk");
		this.airTime = this.getIntent().getStringExtra("airtime");
		this.fare = this.getIntent().getStringExtra("fare");
		
		// Null when the caller passed no policy; then nothing is pre-checked.
		selectedPolicy = (Policy) this.getIntent().getSerializableExtra("checkPolicy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.logD("TicketPolicyActivity", "onResume.");
		Analytics.onPageResume(this, "TicketPolicyActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.logD("TicketPolicyActivity", "onPause.");
		Analytics.onPagePause(this, "TicketPolicyActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtils.logD("TicketPolicyActivity", "onDestroy.");
	}

	/**
	 * Built when the activity is constructed, so messages from the parsing thread are handled on
	 * that construction thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SHOW_LIST:
				showPolicyList();
				break;
			case MSG_NETWORK_ERROR:
				showNetworkError();
				break;
			case MSG_REFRESH_LIST:
				if (policyAdapter != null) {
					policyAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cptxSend:
			Intent intent = new Intent();
			// The result carries null when no policy was passed in and none was tapped.
			intent.putExtra("checkPolicy",selectedPolicy);
			setResult(RESULT_OK, intent);
			AppUtils.finishActivity(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppUtils.logD("TicketPolicyActivity", "the item is clicked.");
		Policy selectedPolicy = (AirTicketPolicy.Policy) parent.getAdapter()
				.getItem(position);
		selectPolicy(selectedPolicy);
	}

	/**
	 * Every entry whose policy_id equals the tapped one is checked, and all others are cleared.
	 * With repeated ids, the last match becomes selectedPolicy. Nothing happens when the data list
	 * is empty.
	 */
	private void selectPolicy(Policy checkPolicy) {
		if(!policyData.data.isEmpty()){
			for (Policy policy : policyData.data) {
				if (policy.policy_id.equals(checkPolicy.policy_id)) {
					policy.checkStatue = true;
					selectedPolicy  = policy;
				} else {
					policy.checkStatue = false;
				}
			}
			handler.sendEmptyMessage(MSG_REFRESH_LIST);
		}
	}

	@Override
	public void initListeners() {
		
	}

	/**
	 * Only GetType fills the map. Any other type returns it empty. Values are the raw intent
	 * extras and may be null.
	 */
	public Map<String, String> buildRequestParams(RequestType type) {
		Map<String, String> params = new HashMap<String, String>(7);

		if (RequestType.GetType == type) {
			params.put("from_code", this.fromCode);
			params.put("to_code", this.toCode);
			params.put("aircode", this.airCode);
			params.put("airno", this.airNo);
			params.put("bunk", this.bunk);
			params.put("airtime", this.airTime);
			params.put("fare", this.fare);
		}

		return params;
	}
}
