/*
 * Collects a reason for a refund or void request, sends the request to the server and handles the
 * reply. The request type, order number and selected passengers come from the intent extras.
 * initData sets up the screen for the chosen mode and sets a default reason id. The four reason
 * icons act as a single-choice group that rewrites reasonId. On submit, submitRefund builds the
 * parameter map with joinTicketNos, and responseCallback closes the loading dialog on every
 * outcome. On a status of "1" it opens the order detail screen and finishes this one.
 */
package com.pelrirex.xunjia.common.airticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.AirticketOrderListDetailInfo.PassengerInfo;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.CustomDataModel;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 退票/作废详情填写信息
 */
public class TicketApplyRefundSubmitActivity extends BaseActivity implements View.OnClickListener{

	private TextView	submit_apply;
	private ImageView	agreen_yes;
	private ImageView	agreen_no;
	/**
	 * Act as one single-choice group. selectReason keeps exactly one of them selected and sets the
	 * matching reasonId.
	 */
	private ImageView	reason1,reason2,reason3,reason4;
	
	/* 对话框 */
	private LoadingDialog	loadingDialog	= null;
	
	private boolean isApplyRefund = true;  // true：退票，false：作废

    private LinearLayout ll_refund;
    private LinearLayout ll_invalid;


    private ScrollView sv_refund;
    private RelativeLayout rl_ivalid;
    private TextView tv_apply_refund_type_tip;

    /**
     * Normally holds only the passengers chosen on the previous screen. joinTicketNos still checks
     * each isSelect flag.
     */
    private List<PassengerInfo>	passengers;
    private String orderNo;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so views can be looked up during the base
		// class's creation.
		setContentView(R.layout.activity_apply_refund_submit_new);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
        Intent intent = getIntent();
        if(intent != null){
            isApplyRefund = intent.getBooleanExtra("isApplyRefund",true);
            orderNo = intent.getStringExtra("orderNo");
            // The cast is unchecked. It relies on the previous screen putting a List of
            // PassengerInfo under "passengerList".
            passengers = (List<PassengerInfo>)intent.getSerializableExtra("passengerList");
        }
	}
	@Override
	public void initViews() {
		submit_apply = (TextView) findViewById(R.id.tv_submit_apply_refund);
		agreen_yes = (ImageView) findViewById(R.id.iv_agree_yes);
		agreen_no = (ImageView) findViewById(R.id.iv_agree_no);
		
		reason1 = (ImageView) findViewById(R.id.iv_reason_1);
		reason2 = (ImageView) findViewById(R.id.iv_reason_2);
		reason3 = (ImageView) findViewById(R.id.iv_reason_3);
		reason4 = (ImageView) findViewById(R.id.iv_reason_4);

        ll_refund = (LinearLayout)findViewById(R.id.ll_refund);
        ll_invalid = (LinearLayout)findViewById(R.id.ll_invalid);

        sv_refund = (ScrollView)findViewById(R.id.sv_refund);
        rl_ivalid = (RelativeLayout)findViewById(R.id.rl_ivalid);
        tv_apply_refund_type_tip = (TextView)findViewById(R.id.tv_apply_refund_type_tip);
	}

	@Override
	public void initData() {
		/** 加载title */
		loadingHelper = getTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onLeftClick() {
			}
		});
		loadingDialog = new LoadingDialog(this,getString(R.string.loading));

        if(isApplyRefund) {
            loadingHelper.setTitle(R.string.ticket_apply_refund_title);
            ll_refund.setVisibility(View.VISIBLE);
            ll_invalid.setVisibility(View.GONE);
            // Refund mode starts with the first reason selected and its id, so a submit without a
            // tap still sends a reason.
            reasonId = "393";
            reason1.setSelected(true);
            sv_refund.setVisibility(View.VISIBLE);
            rl_ivalid.setVisibility(View.GONE);
            tv_apply_refund_type_tip.setText(getResources().getString(R.string.ticket_apply_refund_type_tip));
        } else {
            loadingHelper.setTitle(R.string.ticket_apply_invalid_title);
            ll_refund.setVisibility(View.GONE);
            ll_invalid.setVisibility(View.VISIBLE);
            // Void mode hides the refund scroll area and uses a single fixed reason id. No reason
            // icon is marked selected.
            reasonId = "72";
            sv_refund.setVisibility(View.GONE);
            rl_ivalid.setVisibility(View.VISIBLE);
            tv_apply_refund_type_tip.setText(getResources().getString(R.string.ticket_apply_invalid_type_tip));
        }
	}
	
	
	
	@Override
	public void initListeners() {
		agreen_no.setOnClickListener(this);
		agreen_yes.setOnClickListener(this);
		reason1.setOnClickListener(this);
		reason2.setOnClickListener(this);
		reason3.setOnClickListener(this);
		reason4.setOnClickListener(this);
		submit_apply.setOnClickListener(this);
	}

	
	/**
	 * Selects exactly one icon and sets the id paired with it: 1→"393", 2→"400", 3→"401", 4→"403".
	 * Any other number changes nothing.
	 */
	private void selectReason(int num) {
		switch (num) {
			case 1:
				reason1.setSelected(true);
				reason2.setSelected(false);
				reason3.setSelected(false);
				reason4.setSelected(false);
				
				reasonId = "393";
				break;
			case 2:
				reason1.setSelected(false);
				reason2.setSelected(true);
				reason3.setSelected(false);
				reason4.setSelected(false);
				
				reasonId = "400";
				break;
			case 3:
				reason1.setSelected(false);
				reason2.setSelected(false);
				reason3.setSelected(true);
				reason4.setSelected(false);
				
				reasonId = "401";
				break;
			case 4:
				reason1.setSelected(false);
				reason2.setSelected(false);
				reason3.setSelected(false);
				reason4.setSelected(true);
				
				reasonId = "403";
				break;
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Both agree icons only show an information dialog. They set no field that
			// submitRefund reads, so they do not affect the request.
			case R.id.iv_agree_yes: {
				new ConfirmDialog2(TicketApplyRefundSubmitActivity.this)
						.setContent(
								getResources().getString(R.string.order_apply_refund_agree_yes),
								getResources().getString(R.string.order_apply_refund_agree_yes_detail), true).show();
				break;
			}
			case R.id.iv_agree_no: {
				new ConfirmDialog2(TicketApplyRefundSubmitActivity.this)
						.setContent(
								getResources().getString(R.string.order_apply_refund_agree_no),
								getResources().getString(R.string.order_apply_refund_agree_no_detail), true).show();
				break;
			}
			case R.id.iv_reason_1: {
				selectReason(1);
				break;
			}
			case R.id.iv_reason_2: {
				selectReason(2);
				break;
			}
			case R.id.iv_reason_3: {
				selectReason(3);
				break;
			}
			case R.id.iv_reason_4: {
				selectReason(4);
				break;
			}
			case R.id.tv_submit_apply_refund: {// 提交申请
				submitRefund();
				break;
			}
		}
	}
	
	/**
	 * Each failure path logs, and every path, including onFinish, dismisses the loading dialog, so
	 * the spinner never stays open after a reply or error.
	 */
	private HttpRequest.HttpCallback responseCallback = new HttpRequest.HttpCallback() {
		
		@Override
		public void onServiceError(int code) {
			AppUtils.logDebug("TicketApplyRefundSubmitActivity", "serviceError-->" + code);
			loadingDialog.dismiss();
		}
		
		@Override
		public void onResponseSuccess(String response) {
			CustomDataModel customDataModel;
			AppUtils.logDebug("TicketApplyRefundSubmitActivity", "responseSuccessed-->" + response);
			customDataModel = AppUtils.parseJson(response, CustomDataModel.class);
			loadingDialog.dismiss();
			if (isApplyRefund) {
				// A status of "1" counts as success. Any other value shows the failure toast and
				// leaves the form open so the user can retry.
				if (customDataModel.status.equals("1")) {
					ToastUtils.show(getResources().getString(R.string.ticket_apply_refund_success));
                    Intent intent = new Intent(TicketApplyRefundSubmitActivity.this, TicketDetailActivity.class);
                    intent.putExtra("enter_type", TicketDetailActivity.EnterType.LOOK);
                    intent.putExtra("order_no", orderNo);
                    AppUtils.startActivity(TicketApplyRefundSubmitActivity.this,intent);
					// This screen is finished after the detail screen opens, so Back does not
					// return to a form that was already submitted.
					AppUtils.finishActivity(TicketApplyRefundSubmitActivity.this);
				} else {
					ToastUtils.show(getResources().getString(R.string.ticket_apply_refund_fail));
				}
			} else {
				if (customDataModel.status.equals("1")) {
					ToastUtils.show(getResources().getString(R.string.ticket_apply_invalid_success));
                    Intent intent = new Intent(TicketApplyRefundSubmitActivity.this, TicketDetailActivity.class);
                    intent.putExtra("enter_type", TicketDetailActivity.EnterType.LOOK);
                    intent.putExtra("order_no", orderNo);
                    AppUtils.startActivity(TicketApplyRefundSubmitActivity.this,intent);
					AppUtils.finishActivity(TicketApplyRefundSubmitActivity.this);
				} else {
					ToastUtils.show(getResources().getString(R.string.ticket_apply_invalid_fail));
				}
			}
		}
		
		@Override
		public void onResponseError(int code) {
			AppUtils.logDebug("TicketApplyRefundSubmitActivity", "responseError-->" + code);
			loadingDialog.dismiss();
		}
		
		@Override
		public void onResolveError(Exception e) {
			AppUtils.logDebug("TicketApplyRefundSubmitActivity", "resolveDataError-->" + e);
			loadingDialog.dismiss();
		}

		@Override
        public void onFinish() {
            loadingDialog.dismiss();
        }
	};

	/**
	 * Null until initData sets the mode's default. After that only selectReason changes it.
	 */
	private String reasonId;// 退票/作废原因
	// 退票（393，400，401，403）;作废（72）
	private void submitRefund(){
		// action_type：1 退票，2 作废
		Map<String, String> map = new HashMap<String, String>();
		// 请求参数
		map.put("order_no", orderNo);
        // action_type "1" means refund and "2" means void, matching isApplyRefund.
        if(isApplyRefund) {
            map.put("action_type", "1");
        } else {
            map.put("action_type", "2");
        }
		map.put("ticket_no", joinTicketNos());
		// Sent as a string id taken from the mode default or the last reason tapped.
		map.put("reason_id", reasonId);
		// 请求
		loadingDialog.request(ApiUrls.TICKET_APPLY_REFUND_URL, map, responseCallback, true,false);
	}


    /**
     * @return 逗号拼接后的 乘客的ticket_no
     */
    private String joinTicketNos(){
        // Example: selected tickets "A" and "B" build "A,B,", and the trailing comma is cut to
        // give "A,B".
        String ticket_nos = "";
        for(int index = 0; index < passengers.size(); index++){
            if(passengers.get(index).isSelect){
                ticket_nos += passengers.get(index).ticket_no + ",";
            }
        }
        // With no selected ticket the empty string is returned as is, because substring would fail
        // on a length of -1.
        if (ticket_nos.isEmpty()) {
            return ticket_nos;
        }
        return ticket_nos.substring(0,ticket_nos.length() - 1);
    }

}
