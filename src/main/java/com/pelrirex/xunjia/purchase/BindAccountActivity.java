/*
 * Collects an account number and holder name, checks that both are filled in, and posts them to a
 * bind endpoint together with the account type read from the launching intent. onCreate builds the
 * labels and submit button, then reads that type, which also decides the title. A tap on the
 * button runs validation and then the request. A response whose JSON status is 1 sets RESULT_OK
 * with the server's "msg" and finishes, so the caller gets the message through its activity
 * result.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.util.AlertHelper;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindAccountActivity extends OrderBaseActivity implements
		View.OnClickListener {

	private TitleBar titleBar;

	private EditText accountInput;
	private EditText accountNameInput;

	private Button submitButton;
	/**
	 * A fresh DataLoader is stored here on every submit. The callbacks read this field rather than
	 * a local, so each one dismisses the dialog of the most recent loader.
	 */
	private DataLoader requester;
	/**
	 * Account type as text, sent as the "checked" parameter. It is set in loadInitData during
	 * onCreate, before the user can tap submit.
	 */
	private String accountId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_account);
		bindViews();
		loadInitData();
	}

	private void bindViews() {
		clearTextBuilder();
		// textBuilder belongs to the base class and is reused. clearTextBuilder empties it so this
		// label does not carry text left from earlier use. The label shows a dark prompt followed
		// by a grey hint.
		this.textBuilder.append("<font color=\"#111111\">")
				.append(this.getString(R.string.save_message_account))
				.append("</font>")
				.append("<font color=\"#999999\">")
				.append(this.getString(R.string.save_message_account_1))
				.append("</font>");

		TextView tvEnableBal = (TextView) findViewById(R.id.tvEnableBal);
		tvEnableBal.setText(Html.fromHtml(textBuilder.toString()));

		accountInput = (EditText) findViewById(R.id.etAccount);

		// Cleared again so the name label does not start with the account label's HTML.
		clearTextBuilder();
		this.textBuilder
				.append("<font color=\"#111111\">")
				.append(this.getString(R.string.save_message_name))
				.append("</font>")
				.append("<font color=\"#999999\">")
				.append(this.getString(R.string.save_message_name_1))
				.append("</font>");

		TextView tvNameHit = (TextView) findViewById(R.id.tvNameHit);
		tvNameHit.setText(Html.fromHtml(textBuilder.toString()));

		accountNameInput = (EditText) findViewById(R.id.etAccountName);

		submitButton = (Button) findViewById(R.id.btnNow);
		submitButton.setOnClickListener(this);
	}

	private void loadInitData() {

		titleBar = new TitleBar(this,
				new TitleBar.TitleBarListener() {
					@Override
					public void onAction() {
					}
				});

		// A missing extra defaults to 2. For example, with no "accountId" extra the value becomes
		// "2", which checkAccountId turns into the payment-binding title.
		accountId = String.valueOf(getIntent().getIntExtra("accountId", 2));
		checkAccountId(accountId);
	}

	private void checkAccountId(String accountId) {

		// Only account type "2" changes the title
		if ("2".equals(accountId)) {
			titleBar.setTitle(R.string.bind_pay_ment);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.log("BindAccountActivity", "onResume");
		Analytics.onResume(this, "BindAccountActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtil.log("BindAccountActivity", "onPause");
		Analytics.onPause(this, "BindAccountActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.log("BindAccountActivity", "onDestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNow:
			submitForm();
			break;
		}
	}

	private void submitForm() {

		String account = accountInput.getText().toString().trim();
		String accountName = accountNameInput.getText().toString().trim();

		// The checks run in order, so with both fields blank only the empty-account alert appears.
		// Because the input is trimmed, text made only of spaces counts as empty.
		if (TextUtils.isEmpty(account)) {
			AlertHelper.showAlert(this, R.string.error_account_empty,
					(LinearLayout) findViewById(R.id.llAlert));
		} else if (TextUtils.isEmpty(accountName)) {
			AlertHelper.showAlert(this, R.string.error_account_name_empty,
					(LinearLayout) findViewById(R.id.llAlert));
		}  else {
			bindAccount(account, accountName );
		}

	}

	private void bindAccount(String account, String accountName ) {

		// The server receives the account type under "checked" and the holder name under
		// "username".
		Map<String, String> params = new HashMap<>();
		params.put("checked", accountId);
		params.put("account", account);
		params.put("username", accountName);
		requester = new DataLoader(this, "");
		requester.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));
		// Only onResponseSuccess carries the flow on. Every error callback just logs and dismisses
		// the loading dialog, which leaves the form filled in so the user can submit again.
		requester.request(ApiUrls.baseUrl + ApiUrls.BIND_ENCHASHMENT_ACCOUNT + "?d=android&ver=3.6&sign=",
				params, new ApiRequest.ApiCallback() {

			@Override
			public void onResponseSuccess(String data) {
				AppUtil.log("BindAccountActivity", "responseSuccessed->" + data);
				requester.dismissDialog();
				handleBindResult(data);
			}

			@Override
			public void onResponseError(String data) {
				AppUtil.log("BindAccountActivity", "responseError->" + data);
				requester.dismissDialog();
			}

			@Override
			public void onNoNetworkError() {
				AppUtil.log("BindAccountActivity", "noNetWorkError");
				requester.dismissDialog();
			}

			@Override
			public void onServiceError() {
				AppUtil.log("BindAccountActivity", "serviceError");
				requester.dismissDialog();
			}

			@Override
			public void onResolveDataError(Exception e) {
				AppUtil.log("BindAccountActivity", "resolveDataError->" + e);
				requester.dismissDialog();
			}

		});

	}

	protected void handleBindResult(String data) {

		// An empty body is ignored. With a body like {"status":1,"msg":"done"}, the result intent
		// carries "done" and the activity closes. Any other status, a missing key or malformed
		// JSON ends in the catch, and the screen stays as it was.
		if (!TextUtils.isEmpty(data)) {

			try {
				JSONObject object = new JSONObject(data);

				int status = object.getInt("status");
				if (1 == status) {
					Intent intent = new Intent();
					intent.putExtra("msg", object.getString("msg"));
					this.setResult(Activity.RESULT_OK, intent);
					AppUtil.finishActivity(this);
				}

			} catch (Exception e) {

			}
		}
	}

}
