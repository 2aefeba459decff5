/*
 * Dialog that loads distributor order statistics over HTTP as soon as it is built and fills the
 * summary views from the response. The constructor sizes the window and calls initDialog, whose
 * initData sends the request. The success callback writes the counts and amounts and assembles
 * shareContent, while every failure path switches to the empty layout. The share button acts only
 * once shareContent exists; it then hides the dialog and starts a share activity with that text.
 */
package com.pelrirex.xunjia.base.dialog;

import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.base.provider.ActivityProvider;
import com.pelrirex.xunjia.base.acitivity.BaseActivity;
import com.pelrirex.xunjia.model.purchase.DisStaticsInfo;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.pelrirex.xunjia.wxapi.WXEntryActivity.ShareType;

import java.util.HashMap;

public class StatisticsData extends BaseDialog {

	private ActivityProvider listener;
	private HttpRequester apiClient;
	StringBuffer shareContent;

	public StatisticsData(ActivityProvider baseFragment) {
		super((BaseActivity) baseFragment.getActivity(), R.layout.dialog_statistics);
		getWindow().setGravity(Gravity.CENTER);
		// The provider supplies both the activity and the request tag used in initData.
		listener = baseFragment;
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = display.getWidth() - 50;
		// Height is three quarters of the display less 20 pixels: a 1920-pixel display gives 1920
		// - 480 - 20 = 1420.
		p.height = display.getHeight() - display.getHeight() / 4 - 20;
		getWindow().setAttributes(p);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Runs bindViews, initData and bindListeners, so the request is already sent when the
		// constructor returns.
		initDialog();
	}

	@Override
	public void bindViews() {
		super.bindViews();

	}

	@Override
	public void initData() {
		super.initData();
		apiClient = new HttpRequester(activity);
		apiClient.setRequestTag(listener.getRequestTag());

		HashMap<String, String> params = new HashMap<String, String>();

		String url = "http://b2b.travel-helper.example/api/app/get_distributor_statics?d=android&ver=3.6&sign=";
		// The request is sent with an empty parameter map, and its outcome arrives in callback.
		apiClient.sendRequest(url, params, callback, true, false);

	}

	/**
	 * Shows the app name with today's date and the two empty panels, and hides the data panels and
	 * the share button.
	 */
	void showEmptyView() {
		((TextView) findViewById(R.id.tv_top_date)).setText(activity
				.getResources().getString(R.string.app_name)
				+ " "
				+ DateUtil.getCurrentDate());
		findViewById(R.id.llyt_top_empty).setVisibility(View.VISIBLE);
		findViewById(R.id.llyt_bottom_empty).setVisibility(View.VISIBLE);

		findViewById(R.id.rtly_data).setVisibility(View.GONE);
		findViewById(R.id.llyt_bottom_data).setVisibility(View.GONE);
		findViewById(R.id.iv_share).setVisibility(View.GONE);
	}

	/**
	 * Exception, failure, error and no-network results all fall back to the empty view; only
	 * onSuccess fills in data.
	 */
	private HttpCallbacks.HttpCallback2 callback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onException(Exception e) {

			showEmptyView();
		}

		@Override
		public void onFailure(int resultCode) {

			showEmptyView();
		}

		@Override
		public void onError(int resultCode) {

			showEmptyView();
		}

		@Override
		public void onNoNetwork() {

			showEmptyView();
		}

		@Override
		public void onSuccess(String resultJson) {
			AppUtils.log(resultJson);

			// shareContent is created only here, so before a successful response a share click
			// does nothing.
			shareContent = new StringBuffer();
			DisStaticsInfo info = (DisStaticsInfo) AppUtils.fromJson(resultJson,
					DisStaticsInfo.class);

			// A zero order count for yesterday also reveals the tv_empty label, but the numbers
			// are still filled in.
			if (info.getData().getYesterday_order_num() == 0) {
				findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
			}

			((TextView) findViewById(R.id.tv_yesterday_order_num))
					.setText(info.getData().getYesterday_order_num() + "");
			((TextView) findViewById(R.id.tv_order_total)).setText(info
					.getData().getTotal_order_num()
					+ "");
			((TextView) findViewById(R.id.tv_tourist_num)).setText(info
					.getData().getToday_tourist_num()
					+ "");
			((TextView) findViewById(R.id.tv_total_tourist_num))
					.setText(info.getData().getTotal_tourist_num() + "");
			((TextView) findViewById(R.id.tv_order_money)).setText("￥"
					+ AppUtils.formatPrice(info.getData()
							.getYesterday_order_amount()));
			((TextView) findViewById(R.id.tv_order_total_money)).setText("￥"
					+ AppUtils
							.formatPrice(info.getData().getTotal_order_amount()));
			((TextView) findViewById(R.id.tv_order_total_money))
					.setText("￥"
							+ AppUtils.formatPrice(info.getData()
									.getTotal_order_amount()));

			String totalProfitText = "￥"
					+ AppUtils.formatPrice(info.getData().getTotal_profit());
			String cashbackAmountText = "￥"
					+ AppUtils.formatPrice(info.getData().getTotal_cashback_amount());

			TextView totalProfitView = (TextView) findViewById(R.id.tv_total_profit);
			TextView cashbackAmountView = (TextView) findViewById(R.id.tv_cashback_amount);

			// The length counts the "￥" prefix: "￥1234.56" has 8 characters and keeps its size,
			// while "￥12345.67" has 9 and is set to 13 sp.
			if (totalProfitText.length() < 9) {
				totalProfitView.setText(totalProfitText);
			} else {
				totalProfitView.setTextSize(13);
				totalProfitView.setText(totalProfitText);
			}

			if (cashbackAmountText.length() < 9) {
				cashbackAmountView.setText(cashbackAmountText);
			} else {
				cashbackAmountView.setTextSize(13);
				cashbackAmountView.setText(cashbackAmountText);
			}

			String appName = activity.getResources().getString(R.string.app_name);

			((TextView) findViewById(R.id.tv_top_date)).setText(appName + " "
					+ DateUtil.formatDate(info.getData().getToday() + ""));

			// The share text joins yesterday's order count and amount, today's travelling
			// tourists, and the totals for orders, purchase amount and tourists, with CRLF line
			// breaks.
			shareContent
					.append("同业采购，我在星途宝。昨天预订")
					.append(info.getData().getYesterday_order_num())
					.append("笔")
					.append(",金额是￥")
					.append(AppUtils.formatPrice(info.getData()
							.getYesterday_order_amount())).append(";")
					.append("今天有").append(info.getData().getToday_tourist_num())
					.append("名游客出行。\r\n").append("至今，总订单")
					.append(info.getData().getTotal_order_num()).append("笔,")
					.append("采购总额￥")
					.append(AppUtils.formatPrice(info.getData().getTotal_order_amount()))
					.append(",总收客").append(info.getData().getTotal_tourist_num()).append("人。\r\n")
					.append("来自旅行社助手http://www.travel-helper.example/soft/ty/");
		}
	};

	@Override
	public void bindListeners() {
		super.bindListeners();
		findViewById(R.id.iv_share).setOnClickListener(this);
		findViewById(R.id.iv_no).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_no:
			dismiss();
			break;

		case R.id.iv_share:

			if (shareContent != null) {
				// hide keeps the dialog instance rather than dismissing it; the share activity is
				// started for a result with request code 6.
				hide();

				activity.startActivityForResult(
						WXEntryActivity.getShareIntent(activity,
								shareContent.toString(), "", ShareType.XIANLU),
						6);
			}

			break;
		}
	}

}
