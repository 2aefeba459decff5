/*
 * Lets the user pick one void reason for the passengers chosen on the previous screen and posts
 * the void request. Reason ids and labels come from two parallel resource arrays and become
 * InvalidTypeInfo rows, the first preselected, shown in a single-select list. selectedIndex,
 * updated on each item click, picks the id from reasonIds at submit time. The request sends the
 * order number, action type 2, a comma-joined ticket list and the reason id through dataHelper,
 * and responseCallback opens TicketDetailActivity and closes this screen when the reply's status
 * is "1".
 */
package com.pelrirex.xunjia.common.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.InvalidTypeInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.entities.purchase.TicketInvalidSubmitResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TicketApplyInvalidSubmitActivity extends BaseActivity implements View.OnClickListener {

	private ListView invalidTypeListView;// 作废类型列表
	private TextView submitView;// 提交
	private List<InvalidTypeInfo> invalidTypes;// 作废类型列表
	private List<PassengerInfo> passengers;// 乘机人信息列表
	private BaseListAdapter<InvalidTypeInfo> invalidTypeAdapter;// 作废类型列表适配器
	/**
	 * Parallel to reasonStrings: the same index gives a reason's id and its label.
	 */
	private int[] reasonIds;// 原因编号列表
	private String[] reasonStrings;// 原因字符串列表
	/**
	 * Starts at 0, matching the row that loadInvalidTypes preselects, so submitting without a
	 * click sends the first reason.
	 */
	private int selectedIndex;// 选择的作废原因索引
	private String orderNo; // 机票订单编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_apply_invalid_submit);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		// With no intent, passengers and orderNo stay null.
		if(intent != null){
			passengers = (List<PassengerInfo>) intent.getSerializableExtra("passengerList");
			orderNo = intent.getStringExtra("orderNo");
		}
	}

	@Override
	public void initViews() {
		invalidTypeListView = (ListView) findViewById(R.id.lvApplyInvalidType);
		submitView = (TextView) findViewById(R.id.tvSubmitApplyInvalid);
	}

	@Override
	public void initData() {
		loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onTitleAction() {
			}
		});
		loadingHelper.setTitle(R.string.ticket_apply_invalid_title);
		// This loading-dialog helper is what submitInvalidRequest later sends the request through.
		dataHelper = getLoadingDialog("");

		// Must run before setupAdapter so the adapter receives the filled, non-null invalidTypes
		// list.
		loadInvalidTypes();

		setupAdapter();

	}

	/** 初始化监听 */
	@Override
	public void initListeners() {
		submitView.setOnClickListener(this);
		setupItemClick();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSubmitApplyInvalid:
			// logPassengers prints only each passenger's index, and nothing when the list is null
			// or empty.
			logPassengers();
			submitInvalidRequest();
			break;
		}
	}

	private void logPassengers() {
		if(passengers == null || passengers.size() == 0){
			return;
		}
		for (int i = 0; i < passengers.size(); i++) {
			System.out.println("passenger" + i);
		}
	}

	// 点击作废类型条目
	private void setupItemClick() {
		invalidTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored so the submit step sends the reason of the row last tapped.
				selectedIndex = position;
				selectInvalidType(position);
				// Redraws the rows so the check tag moves to the new choice.
				invalidTypeAdapter.notifyDataSetChanged();

			}
		});

	}

	/**
	 * Clears every flag and then sets one, keeping exactly one reason selected; e.g. flags [true,
	 * false, false] and a tap on position 2 give [false, false, true].
	 */
	private void selectInvalidType(int selectedIndex) {
		for (int i = 0; i < invalidTypes.size(); i++) {
			if (invalidTypes.get(i).isSelect) {
				invalidTypes.get(i).isSelect = false;
			}
		}
		invalidTypes.get(selectedIndex).isSelect = true;
	}

	private void setupAdapter() {
		invalidTypeAdapter = new BaseListAdapter<InvalidTypeInfo>(this, R.layout.item_apply_refund_submit, invalidTypes) {

			@Override
			protected void convert(ViewHolder holder, InvalidTypeInfo invalidTypeInfo, int position) {
				holder.setText(R.id.tvApplyRefundType, invalidTypeInfo.type);

				// Both branches are set because a recycled row view may still show another row's
				// check tag.
				if (invalidTypeInfo.isSelect) {
					holder.getView(R.id.ivCheckTag).setVisibility(View.VISIBLE);
				} else {
					holder.getView(R.id.ivCheckTag).setVisibility(View.GONE);
				}
			}
		};
		invalidTypeListView.setAdapter(invalidTypeAdapter);
	}

	// 提交作废请求
	private void submitInvalidRequest() {
		// The params are sent as strings; e.g. with the third row chosen, reason_id is
		// reasonIds[2] turned into text, and ticket_no comes from joinTicketNos.
		Map<String, String> params = new HashMap<String, String>();
		// 订单编号
		params.put("order_no", orderNo);
		// 操作类型,2=作废
		params.put("action_type", "2");
		// 票号
		params.put("ticket_no", joinTicketNos());
		// 原因编号
		params.put("reason_id", "" + reasonIds[selectedIndex]);

		// The reply is delivered to responseCallback.
		dataHelper.request(ApiUrls.TICKET_REFUND_APPLY, params, responseCallback, true, false);
	}

	// 加载作废类型
	private void loadInvalidTypes() {
		// invalidTypes starts null, so the first call creates the list.
		if (invalidTypes == null) {
			invalidTypes = new ArrayList<InvalidTypeInfo>();
		}
		// reasonStrings is read at every index of reasonIds, so it needs at least as many entries
		// as the id array.
		reasonIds = getResources().getIntArray(R.array.ticket_invalid_reason_id);
		reasonStrings = getResources().getStringArray(R.array.ticket_invalid_reason_string);
		for (int i = 0; i < reasonIds.length; i++) {
			InvalidTypeInfo invalidTypeReason = new InvalidTypeInfo();
			invalidTypeReason.ID = reasonIds[i];
			invalidTypeReason.type = reasonStrings[i];
			// Only index 0 starts selected, which matches selectedIndex's initial 0.
			invalidTypeReason.isSelect = (i == 0) ? true : false;
			invalidTypes.add(invalidTypeReason);
		}
	}

	/**
	 * Joins ticket numbers with commas and no trailing comma, e.g. "A", "B", "C" give "A,B,C", and
	 * an empty list gives ""; passengers must be non-null here.
	 */
	private String joinTicketNos() {
		String ticketNos = "";
		for (int i = 0; i < passengers.size(); i++) {
			if (i == passengers.size() - 1) {
				ticketNos += passengers.get(i).ticketNo;
			} else {
				ticketNos += (passengers.get(i).ticketNo + ",");
			}
		}
		return ticketNos;
	}

	/**
	 * Of these callbacks, only responseSuccessed changes the screen; the others only log.
	 */
	private HttpRequest.HttpCallback responseCallback = new HttpRequest.HttpCallback() {

		/** 返回的服务器错误码 */
		@Override
		public void serviceError(int errorCode) {
			AppUtils.log(TicketApplyInvalidSubmitActivity.class.getSimpleName(),"serviceError-->" + errorCode);
		}

		/** 返回数据 */
		@Override
		public void responseSuccessed(String content) {
			AppUtils.log(TicketApplyInvalidSubmitActivity.class.getSimpleName(), "responseSuccessed-->" + content);
			// The reply body is parsed into TicketInvalidSubmitResultInfo, and its status is
			// compared with "1".
			TicketInvalidSubmitResultInfo resultInfo = AppUtils.parseJson(content, TicketInvalidSubmitResultInfo.class);
			
			if(resultInfo.status.equals("1")){
				ToastUtils.showToast(getResources().getString(R.string.ticket_apply_invalid_success));
				// The detail screen is opened with no extras and this screen is finished; any
				// other status shows the failure toast and stays put.
				Intent intent = new Intent(TicketApplyInvalidSubmitActivity.this,
						TicketDetailActivity.class);
				
				AppUtils.startActivity(TicketApplyInvalidSubmitActivity.this, intent);
				AppUtils.finishActivity(TicketApplyInvalidSubmitActivity.this);
			}else{
				ToastUtils.showToast(getResources().getString(R.string.ticket_apply_invalid_fail));
			}
		}

		/** 返回数据失败 */
		@Override
		public void responseError(int errorCode) {
			AppUtils.log(TicketApplyInvalidSubmitActivity.class.getSimpleName(),"responseError-->" + errorCode);
		}

		/** 解析数据失败 */
		@Override
		public void resolveDataError(Exception e) {
			AppUtils.log(TicketApplyInvalidSubmitActivity.class.getSimpleName(),"resolveDataError-->" + e);

		}

		@Override
		public void onRequestStart() {
		}
	};

}
