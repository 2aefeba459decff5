/*
 * Shows a multi-select passenger list for a refund request and forwards the checked passengers,
 * with the order number, to TicketApplyRefundSubmitActivity. The passenger list and order number
 * arrive as intent extras in initParams; initData then appends three fixed entries that carry
 * ticket numbers, binds the list to an adapter and sets the selected-count label. Each row's
 * selection lives only in its PassengerInfo.isSelect flag, which item clicks flip, the adapter
 * reads when drawing rows, and countSelected and getSelectedPassengers scan. The next-step view
 * gets a different background and is made unclickable whenever the count is zero.
 */
package com.pelrirex.xunjia.common.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

// 退票申请--选择乘机人页面
public class TicketApplyRefundSelectPassengersActivity extends BaseActivity implements View.OnClickListener {

	private ListView passengerListView;// 乘机人列表
	private TextView selectedCountView;// 已选择数量
	private TextView nextStepView;// 下一步
	private BaseListAdapter<PassengerInfo> passengerAdapter;// 乘机人信息适配器
	private List<PassengerInfo> passengers;// 乘机人信息列表
	private String orderNo; // 机票订单编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view tree already exists when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_apply_refund_select_passengers);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		// Unchecked cast of the serialized extra; a missing "passengerList" extra leaves this null
		// until loadSamplePassengers replaces it.
		passengers = (List<PassengerInfo>) intent.getSerializableExtra("passengerList");
		orderNo = intent.getStringExtra("orderNo");
	}

	@Override
	public void initViews() {
		passengerListView = (ListView) findViewById(R.id.lvApplyRefundSelectPassengers);
		selectedCountView = (TextView) findViewById(R.id.tvSelectPassengersNum);
		nextStepView = (TextView) findViewById(R.id.tvNextStep);

	}

	@Override
	public void initData() {
		// The title bar action listener is empty, so its action does nothing here.
		loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onTitleAction() {
			}
		});
		loadingHelper.setTitle(R.string.ticket_apply_refund_title);

		// Must run before setupAdapter, which is handed this exact list object and needs it
		// non-null.
		loadSamplePassengers();

		setupAdapter();
		// Sets the label and button state from the flags present before any click.
		refreshSelectedCount();
	}

	// 乘机人假数据
	private void loadSamplePassengers() {
		if (passengers == null) {
			passengers = new ArrayList<PassengerInfo>();
		}
		// Appended even when passengers arrived by intent, so the list holds the incoming count
		// plus three.
		PassengerInfo passenger = new PassengerInfo();
		passenger.name = "张三a";
		passenger.mobile = "13800000000";
		passenger.identityTypeName = "身份证";
		passenger.identityNo = "000000199001010001";
		passenger.ticketNo = "880-2194505951";
		passengers.add(passenger);
		
		PassengerInfo passenger2 = new PassengerInfo();
		passenger2.name = "张三b";
		passenger2.mobile = "13800000000";
		passenger2.identityTypeName = "身份证";
		passenger2.identityNo = "000000199001010002";
		passenger2.ticketNo = "880-2194505952";
		passengers.add(passenger2);
		
		PassengerInfo passenger3 = new PassengerInfo();
		passenger3.name = "张三c";
		passenger3.mobile = "13800000000";
		passenger3.identityTypeName = "身份证";
		passenger3.identityNo = "000000199001010003";
		passenger3.ticketNo = "880-2194505953";
		passengers.add(passenger3);
		
		// orderNo is replaced only when the extra was missing or empty.
		if(TextUtils.isEmpty(orderNo)){
			orderNo = "880-2194505953";
		}
	}

	/** 初始化监听 */
	@Override
	public void initListeners() {
		setupItemClick();
		nextStepView.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvNextStep:
			Intent intent = new Intent(TicketApplyRefundSelectPassengersActivity.this, TicketApplyRefundSubmitActivity.class);
			// The cast works because getSelectedPassengers builds an ArrayList, which implements
			// Serializable.
			intent.putExtra("passengerList", (Serializable) getSelectedPassengers());
			intent.putExtra("orderNo", orderNo);
			AppUtils.startActivity(TicketApplyRefundSelectPassengersActivity.this, intent);
			break;
		}
	}

	// 为机票订单乘机人创建适配器
	private void setupAdapter() {
		// The adapter shares the passengers list, so isSelect changes appear whenever rows are
		// redrawn.
		passengerAdapter = new BaseListAdapter<PassengerInfo>(this, R.layout.item_apply_refund_passenger_info, passengers) {

			@Override
			protected void convert(ViewHolder holder, PassengerInfo passenger, int position) {
				holder.setText(R.id.tvPassengerName, passenger.name);
				holder.setText(R.id.tvPassengerMobile, passenger.mobile);
				holder.setText(R.id.tvPassengerCardType, passenger.identityTypeName);
				holder.setText(R.id.tvPassengerCardNum, passenger.identityNo);
				holder.setText(R.id.tvPassengerTicketNo, passenger.ticketNo);
				// Both states are written because a recycled row view may still show another
				// passenger's selection.
				if (passenger.isSelect) {
					holder.getView(R.id.ivPassengerSelect).setSelected(true);
				} else {
					holder.getView(R.id.ivPassengerSelect).setSelected(false);
				}
			}

		};
		passengerListView.setAdapter(passengerAdapter);
		// Selection is read from isSelect, not from the ListView's own checked positions.
		passengerListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}

	// 点击乘机人条目
	private void setupItemClick() {
		passengerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the clicked row's icon directly and writes the flag too, so later redraws
				// agree with the icon.
				ImageView ivCheckImage = (ImageView) view.findViewById(R.id.ivPassengerSelect);
				if (passengers.get(position).isSelect) {
					ivCheckImage.setSelected(false);
					passengers.get(position).isSelect = false;
				} else {
					ivCheckImage.setSelected(true);
					passengers.get(position).isSelect = true;
				}
				refreshSelectedCount();
			}
		});

	}

	@SuppressLint("NewApi")
	private void refreshSelectedCount() {
		int selectedCount = countSelected();
		// The count fills the format string, e.g. one checked row puts 1 into
		// contacts_checked_num.
		selectedCountView.setText(String.format(getString(R.string.contacts_checked_num), selectedCount));
		updateNextButtonState(selectedCount);
	}

	@SuppressLint("NewApi")
	private void updateNextButtonState(int count) {
		// Zero selections give the apply_sign_not background and no clicking; any positive count
		// restores the button.
		if (count == 0) {
			nextStepView.setBackgroundResource(R.drawable.apply_sign_not);
			nextStepView.setClickable(false);
		} else {
			nextStepView.setBackgroundResource(R.drawable.btn_selector_login_login);
			nextStepView.setClickable(true);
		}
	}

	private int countSelected() {
		int count = 0;
		for (int i = 0; i < passengers.size(); i++) {
			if (passengers.get(i).isSelect) {
				count++;
			}
		}
		return count;
	}

	// 获取已选择乘机人信息列表
	private List<PassengerInfo> getSelectedPassengers() {
		List<PassengerInfo> selectedPassengers = new ArrayList<PassengerInfo>();
		// Keeps list order and adds the same PassengerInfo objects, e.g. flags [false, true, true]
		// yield the second and third passengers.
		for (int i = 0; i < passengers.size(); i++) {
			if (passengers.get(i).isSelect) {
				selectedPassengers.add(passengers.get(i));
			}
		}
		return selectedPassengers;
	}

}
