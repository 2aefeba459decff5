/*
 * Lets the user rate a finished order with three star rows, one of five overall-rating labels and
 * a free-text comment, then posts them with the order number taken from the launching intent.
 * onCreate reads the order number, looks up the views, builds the title bar and the request
 * helper, and only then attaches listeners, because the listeners use those views. Label taps
 * record summaryScore, and the text watcher keeps a remaining-character counter. The confirm
 * button runs validateInput before submitAppraise sends the form; on success the screen returns
 * result code 123 and closes.
 */
package com.pelrirex.xunjia.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageUtils.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.ImageUtils.HttpRequester;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.views.StarLevelView;

import java.util.HashMap;

/**
 * 订单评价页面
 */
public class OrderAppraiseActivity extends Activity implements View.OnClickListener {
	/**
	 * Order number from the intent extra "orderNo", sent unchanged as order_no; it is null when
	 * the extra is absent.
	 */
	private String orderNo;
	/**
	 * Shows the loading indicator and performs the POST; every callback branch dismisses it.
	 */
	private HttpRequester loadingDialog;
	private RelativeLayout alertLayout;

	private Button confirmButton;
	private Button backButton;
	private TextView contentNumText;
	private TextView appraiseView1, appraiseView2, appraiseView3, appraiseView4, appraiseView5;
	private EditText contentEdit;
	private StarLevelView starView1, starView2, starView3;
	/**
	 * Overall rating from 1 to 5, picked from the five labels; -1 means nothing is chosen yet,
	 * which validateInput rejects.
	 */
	private int summaryScore = -1;
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_appraise);

		// Runs before anything can submit, since submitAppraise reads orderNo.
		readOrderNo();

		initViews();
		initTitleBar();
		initLoadingDialog();
		// Listeners are attached last because they use the views found in initViews and the
		// watcher field.
		bindListeners();
	}

	private void readOrderNo() {
		orderNo = getIntent().getStringExtra("orderNo");
	}

	private void initViews() {
		alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		backButton = (Button) findViewById(R.id.btnBack);
		contentNumText = (TextView) findViewById(R.id.tvContentNum);
		appraiseView1 = (TextView) findViewById(R.id.tv_appraise_1);
		appraiseView2 = (TextView) findViewById(R.id.tv_appraise_2);
		appraiseView3 = (TextView) findViewById(R.id.tv_appraise_3);
		appraiseView4 = (TextView) findViewById(R.id.tv_appraise_4);
		appraiseView5 = (TextView) findViewById(R.id.tv_appraise_5);
		starView1 = (StarLevelView) findViewById(R.id.slv_1);
		starView2 = (StarLevelView) findViewById(R.id.slv_2);
		starView3 = (StarLevelView) findViewById(R.id.slv_3);
		contentEdit = (EditText) findViewById(R.id.etContent);
	}

	private void bindListeners() {
		appraiseView1.setOnClickListener(this);
		appraiseView2.setOnClickListener(this);
		appraiseView3.setOnClickListener(this);
		appraiseView4.setOnClickListener(this);
		appraiseView5.setOnClickListener(this);
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);

		contentEdit.addTextChangedListener(contentWatcher);

	}

	private void initLoadingDialog() {
		loadingDialog = new HttpRequester(this, getString(R.string.loading));
		// Passes alertLayout, the same layout that validation alerts are shown in.
		loadingDialog.setAnchor(alertLayout);
	}

	private void initTitleBar() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightClick() {
				Intent intent = new Intent(OrderAppraiseActivity.this, ShelvesNoteActivity.class);
				intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.TRAVEL);
				AppUtils.startActivity(OrderAppraiseActivity.this, intent);
			}
		});
		titleBar.setTitle(R.string.order_detail_travel);
		titleBar.setRightImage(R.drawable.send_rules);

	}

	/**
	 * Each failure branch only logs and dismisses the indicator, so the user stays on the screen
	 * and can press confirm again; only onSuccess closes it.
	 */
	HttpCallback2 requestCallback = new HttpCallback2() {

		@Override
		public void onServiceError(int code) {
			loadingDialog.dismiss();

			AppUtils.log("OrderAppraiseActivity", "serviceError");
		}

		@Override
		public void onNoNetwork() {
			AppUtils.log("OrderAppraiseActivity", "noNetWorkError");
			loadingDialog.dismiss();

		}

		@Override
		public void onResolveError(Exception e) {
			AppUtils.log("OrderAppraiseActivity", "resolveDataError");
			loadingDialog.dismiss();

		}

		@Override
		public void onResponseError(int code) {
			AppUtils.log("OrderAppraiseActivity", "responseError " + code);

			loadingDialog.dismiss();
		}

		@Override
		public void onSuccess(String string) {
			loadingDialog.dismiss();

			AppUtils.log("OrderAppraiseActivity", string);

			AlertUtil.showToast(OrderAppraiseActivity.this, R.color.green, "成功评价");
			// Result code 123 tells the caller the appraisal was submitted; it is set before
			// finish so that it is delivered.
			setResult(123);
			finish();
		}
	};
	TextWatcher contentWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining characters against a limit of 200: 180 typed gives 20, and 215 typed gives
			// -15, shown in the warning color.
			int contentNum = 200 - s.length();

			if (contentNum < 0) {
				contentNumText.setTextColor(getResources().getColor(R.color.red_warn));
			} else {
				contentNumText.setTextColor(getResources().getColor(R.color.text_left_title));
			}

			// Appending to "" turns the int into text; passing the int alone would be read as a
			// string resource id.
			contentNumText.setText(contentNum + "");
		}
	};

	/**
	 * 提交点评
	 */
	public void submitAppraise() {
		// Nothing is sent unless all three star rows, the overall rating and at least five
		// characters are present.
		if (validateInput()) {

			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("uid", AppConfig.userInfo.uid);
			paramsMap.put("order_no", orderNo);
			// Star levels are sent as decimal strings, so level 4 becomes "4".
			paramsMap.put("rate_score1", new StringBuilder().append(starView1.getSelectLevel()).toString());
			paramsMap.put("rate_score2", new StringBuilder().append(starView2.getSelectLevel()).toString());
			paramsMap.put("rate_score3", new StringBuilder().append(starView3.getSelectLevel()).toString());
			paramsMap.put("rate_summary", new StringBuilder().append(summaryScore).toString());
			paramsMap.put("rate_content", contentEdit.getText().toString());

			// The helper posts the map and reports back through requestCallback.
			loadingDialog.post("https://b2b.example/api/app/todo_line_order_comment?d=android&ver=3.6&sign=", paramsMap,
					requestCallback, true, false);
		}

	}

	/**
	 * 检查输入
	 */
	private boolean validateInput() {

		// Level 0 means a star row was left untouched. Checks run in order, and only the first
		// failing one is shown.
		if (starView1.getSelectLevel() == 0 || starView2.getSelectLevel() == 0 || starView3.getSelectLevel() == 0) {
			AlertUtil.showAlert(this, R.string.error_not_select_star, alertLayout);

			return false;
		}
		if (summaryScore == -1) {
			AlertUtil.showAlert(this, R.string.error_not_appraise, alertLayout);

			return false;
		}
		// The minimum is five characters, so "good" (4) fails and "great" (5) passes.
		if (contentEdit.getText().length() < 5) {
			AlertUtil.showAlert(this, R.string.error_appraise_content, alertLayout);

			return false;
		}

		return true;
	}

	// 清除显示的评价
	private void clearSelection() {
		// Deselecting all five labels first keeps at most one label highlighted.
		appraiseView1.setSelected(false);
		appraiseView2.setSelected(false);
		appraiseView3.setSelected(false);
		appraiseView4.setSelected(false);
		appraiseView5.setSelected(false);
	}

	// 选中评价
	private void selectScore(View v) {
		// Maps the tapped label to a score from 1 to 5; any other id leaves summaryScore
		// unchanged.
		switch (v.getId()) {
		case R.id.tv_appraise_1:
			summaryScore = 1;
			break;
		case R.id.tv_appraise_2:
			summaryScore = 2;
			break;
		case R.id.tv_appraise_3:
			summaryScore = 3;
			break;
		case R.id.tv_appraise_4:
			summaryScore = 4;
			break;
		case R.id.tv_appraise_5:
			summaryScore = 5;
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Exact class comparison: the labels are plain TextViews, while a Button is a TextView
		// subclass, so it fails this test and falls through to the id switch.
		if (TextView.class.equals(v.getClass())) {
			clearSelection();
			// Selection is set after clearing, so the tapped label ends up as the only highlighted
			// one.
			v.setSelected(true);
			selectScore(v);
		} else {
			switch (v.getId()) {
			case R.id.btnBack:
				this.finish();
				break;

			case R.id.btnConfirm:

				this.submitAppraise();
				break;

			default:
				break;
			}
		}
	}

}
