/*
 * Shows the current user's signed suppliers as a single-choice list and returns the chosen one to
 * the calling screen. initData wires up the list, adapter, title bar and loading dialog, then
 * calls loadContracts. loadContracts sends uid, page and a page size of 6 through the
 * LoadingDialog, whose callback either fills the adapter or switches the overlay to an empty,
 * network-error or retry state. A row tap flips SignContract.isCheck, unchecks every other row and
 * toggles the send button, so the adapter's items themselves hold the selection. Pressing send
 * reads that selection back and finishes with the supplier text as the result.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignContract;
import com.pelrirex.xunjia.common.purchase.entities.purchase.SignListModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MySignGYSActivity extends BaseActivity {
	private BaseListAdapter<SignContract> contractAdapter;
	private PullToRefreshListView listView;
	private LinearLayout alertLayout;
	private CenterPictureTextView sendButton;
	private int page = 1;
	/**
	 * -1 means no response has been parsed yet; the first successful response replaces it with the
	 * server's total, and a total of 0 selects the empty state.
	 */
	private int total = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_collection);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {

	}

	@Override
	public void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.plvXianlu);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		sendButton = (CenterPictureTextView) findViewById(R.id.cptxSend);
	}

	@Override
	public void initData() {
		// The overlay drawn over alertLayout shows the empty, network-error and retry states later
		// on.
		overlayView = getOverlayView(this, alertLayout, -1);
		// Pull gestures are off, so in this class the list loads only when initData or the retry
		// overlay calls loadContracts.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.getRefreshableView().setFastScrollEnabled(true);
		listView.getRefreshableView().setDividerHeight(AppUtils.dipToPx(this, 1.0F));
		// The adapter and the loading dialog must exist before loadContracts runs, because the
		// request goes through dataHelper and its callback adds rows to contractAdapter.
		initAdapter();
		initTitleBar();
		initLoading();
		loadContracts();
		// Send starts grey and unclickable until a row is checked.
		disableSend();
	}

	private void initTitleBar() {
		loadingHelper = getTitleBar(this, null);
		loadingHelper.setTitle(R.string.mypurchase_contract_title);
	}

	@Override
	public void initListeners() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("content", getSelectedContractText());
				// The caller reads the chosen text from the "content" extra.
				setResult(RESULT_OK, data);
				AppUtils.finishActivity(MySignGYSActivity.this);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats list position 1 as adapter index 0, so tapping the first
				// contract toggles item 0.
				if (contractAdapter.getItem(position - 1).isCheck) {
					contractAdapter.getItem(position - 1).isCheck = false;
					disableSend();
				} else {
					contractAdapter.getItem(position - 1).isCheck = true;
					enableSend();
				}
				// This runs after the toggle so that only the tapped row can stay checked; e.g.
				// with item 2 checked, tapping item 0 checks it, enables send and unchecks item 2.
				clearOthersChecked(position - 1);
				// The redraw makes each row's mask follow the changed isCheck flags.
				contractAdapter.notifyDataSetChanged();
			}
		});
	}

	private void initLoading() {
		dataHelper = new LoadingDialog(this, getString(R.string.loading));
		dataHelper.setAlertLayout(alertLayout);
	}

	private void initAdapter() {
		contractAdapter = new BaseListAdapter<SignContract>(this, R.layout.item_my_sign_sys) {
			@Override
			protected void convert(ViewHolder viewHolder, SignContract item, int position) {
				viewHolder.setText(R.id.tvComName, item.suppliers.name);
				viewHolder.setText(R.id.tvType, item.suppliers.type);
				// Statuses 1, 2 and 3 map to succeeded, waiting and failed text, each with its own
				// colour; any other value sets nothing on tvStatus here.
				switch (item.sign_status) {
				case 1:
					viewHolder.setText(R.id.tvStatus,
							getResources().getString(R.string.mypurchase_sign_succ));
					viewHolder.setTextColor(R.id.tvStatus,
							getResources().getColor(R.color.text_sign_zhonghe_green));
					break;
				case 2:
					viewHolder.setText(R.id.tvStatus,
							getResources().getString(R.string.mypurchase_sign_wait));
					viewHolder.setTextColor(R.id.tvStatus,
							getResources().getColor(R.color.text_qiatan_title));
					break;
				case 3:
					viewHolder.setText(R.id.tvStatus,
							getResources().getString(R.string.mypurchase_sign_faild));
					viewHolder.setTextColor(R.id.tvStatus,
							getResources().getColor(R.color.text_sign_status_red));
					break;

				default:
					break;
				}

				viewHolder.setImage(R.id.ivCom, item.suppliers.logo, R.drawable.not_logo, false);
				setTypeColor(viewHolder, item.suppliers.type);
				// Both branches set the mask's visibility, so the row always matches this item's
				// isCheck.
				if (item.isCheck) {
					viewHolder.getConvertView().findViewById(R.id.rlMask).setVisibility(View.VISIBLE);
				} else {
					viewHolder.getConvertView().findViewById(R.id.rlMask).setVisibility(View.GONE);
				}
			}
		};
		listView.setAdapter(contractAdapter);
	}

	/**
	 * Chooses the type label's background by comparing the type with three localized type names.
	 * An unmatched non-empty type keeps the orange default. An empty or null type is logged and
	 * made INVISIBLE, so it keeps its space in the row, and the orange background is still
	 * applied.
	 */
	private void setTypeColor(ViewHolder viewHolder, String type) {
		int colorId = R.color.main_important_orange;
		viewHolder.getView(R.id.tvType).setVisibility(View.VISIBLE);
		if (getResources().getString(R.string.mypurchase_sign_zhonghepifa).equals(type)) {
			colorId = R.color.text_sign_zhonghe_green;
		} else if (getResources().getString(R.string.mypurchase_sign_zhuanxianpifa).equals(type)) {
			colorId = R.color.text_sign_zhuanxian_pink;
		} else if (getResources().getString(R.string.mypurchase_sign_dijiepifa).equals(type)) {
			colorId = R.color.text_sign_dijiezhuanxian_blue;
		} else if (TextUtils.isEmpty(type)) {
			AppUtils.logError("MySignGYSActivity","批发商类型为空");
			viewHolder.getView(R.id.tvType).setVisibility(View.INVISIBLE);
		}
		viewHolder.setBackgroundResource(R.id.tvType, colorId);
	}

	/**
	 * Every path dismisses the loading dialog first. Response, HTTP and exception errors show a
	 * retry overlay, while no network shows the network error with no retry listener.
	 */
	HttpRequest.HttpCallback requestCallback = new HttpRequest.HttpCallback() {
		@Override
		public void onResponseError(int errCode) {
			dataHelper.dismiss();
			bindRetry();
		}

		@Override
		public void onNoNetwork() {
			dataHelper.dismiss();
			overlayView.showNetworkError(null);
		}

		@Override
		public void onException(Exception e) {
			dataHelper.dismiss();
			bindRetry();
		}

		@Override
		public void onHttpError(int statusCode) {
			dataHelper.dismiss();
			bindRetry();
		}

		@Override
		public void onSuccess(String response) {
			// The bottom bar is shown before parsing, and an empty result hides it again below.
			showBottomBar();
			dataHelper.dismiss();
			overlayView.dismiss();
			AppUtils.logDebug("MySignGYSActivity", "response_json_string = " + response);
			SignListModel result = AppUtils.parseJson(response, SignListModel.class);
			// The total is taken from the first response only
			if (total == -1) {
				total = result.data.total;
			}
			// A total of 0 swaps the list for the empty-data overlay; any other total appends this
			// page's rows to the adapter.
			if (total == 0) {
				overlayView.showEmpty(getResources().getString(R.string.data_null_gys_tip),
						"", R.drawable.ic_not_find_data, null, null);
				hideBottomBar();
			} else {
				contractAdapter.addAll(result.data.data);
			}
		}
	};

	public void loadContracts() {
		Map<String, String> map = new HashMap<String, String>();
		// This reads UserSession.userInfo directly, so a logged-in session must already be
		// populated.
		map.put("uid", UserSession.userInfo.uid);
		map.put("page", page + "");
		map.put("pageSize", "6");
		dataHelper.request(
				ApiUrls.host + ApiUrls.mySignSuppliers,
				map, requestCallback, true, false);
	}

	private void bindRetry() {
		// Retry sends the same request again with the current page value.
		overlayView.showLoadError(new AlertView.RetryListener() {
			@Override
			public void onRetry() {
				loadContracts();
			}
		}, null);
	}

	// Only one contract can be checked at a time
	private void clearOthersChecked(int position) {
		for (int i = 0; i < contractAdapter.getCount(); i++) {
			if (i != position) {
				contractAdapter.getItem(i).isCheck = false;
			}
		}
	}

	private void disableSend() {
		sendButton.setBackgroundResource(R.color.bg_item_square_hit);
		sendButton.setTextColor(getResources().getColor(R.color.text_order_light_gray));
		sendButton.setText(getString(R.string.select_business));
		sendButton.setClickable(false);
	}

	private void enableSend() {
		sendButton.setBackgroundResource(R.drawable.btn_selector_login_login);
		sendButton.setTextColor(getResources().getColor(R.color.white));
		sendButton.setText(getString(R.string.add_business_to_msg));
		sendButton.setClickable(true);
	}

	private void showBottomBar() {
		findViewById(R.id.ltb_bottom).setVisibility(View.VISIBLE);
	}

	private void hideBottomBar() {
		findViewById(R.id.ltb_bottom).setVisibility(View.GONE);
	}

	/**
	 * Scans every row and keeps the last checked one. The single-choice rule in clearOthersChecked
	 * means at most one row is checked. The result is the supplier name followed by the contract
	 * url, or the unknown string when nothing is checked.
	 */
	private String getSelectedContractText() {
		SignContract item = null;
		for (int i = 0; i < contractAdapter.getCount(); i++) {
			if (contractAdapter.getItem(i).isCheck) {
				item = contractAdapter.getItem(i);
			}
		}
		return item == null ? getString(R.string.unknown) : item.suppliers.name + item.url;
	}
}
