/*
 * Shows an account's balances and its transaction records, all from one balance request. Zero
 * placeholders are drawn first, then a successful response is parsed into accountInfo, which fills
 * the balance texts and a record list whose rows expand to show a note. accountInfo is shared
 * state: the click handlers read it to open the top-up/withdrawal, frozen-funds and full-records
 * screens, and each of them does nothing until it has been filled. A failed or unreadable response
 * shows an error layout, and a response without data shows an empty-state layout.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.model.purchase.AccountInfo;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.util.DateFormatter;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;

import java.util.HashMap;
import java.util.Map;

public class FinancialMainActivity extends OrderBaseActivity implements
		View.OnClickListener {

	private TitleBar titleBar;
	private DataLoader requester;

	private TextView tvTotal;
	private TextView tvAvailable;
	private TextView tvFreeze;
	private TextView tvNowCZ;
	private TextView tvFindMsg;
	private TextView tvGoldConins;
	private ImageView ivNote;
	private Button btnChongz;
	private Button btnTixian;
	private TextView tvFindAllNum;
	private FullDisplayListView lvRecords;

	private LinearLayout llWarnNetworkError;
	private LinearLayout llNullData;

	private ScrollView scrollView;

	/**
	 * Built over accountInfo.data.list itself. Changing a record's checked flag in that list and
	 * calling notifyDataSetChanged is therefore enough to redraw the rows.
	 */
	private BaseListAdapter<AccountInfo.Record> recordAdapter;
	/**
	 * Labels for record types, indexed by Record.type. They are loaded in loadBalance before the
	 * request goes out, so they are ready when rows are bound.
	 */
	private String[] recordNames;

	/**
	 * Stays null until a response parses. openRecords, openTopupWithdrawal and openFreeze check
	 * it, together with its data, and return early if it is missing.
	 */
	protected AccountInfo accountInfo;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.log("FinancialMainActivity", "onDestroy");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtil.log("FinancialMainActivity", "onCreate");
		setContentView(R.layout.activity_financial);
		titleBar = new TitleBar(this,
				new TitleBar.TitleBarListener() {
					@Override
					public void onAction() {
					}
				});
		this.titleBar.setTitle(getString(R.string.caiwu_manager));
			// The loader is created before bindViews and loadBalance because loadBalance sends its
			// request through it. Cancelling the loading dialog closes the whole screen instead of
			// leaving it without data.
			requester = new DataLoader(this, "");
			this.requester
					.setAlertLayout((LinearLayout) this.findViewById(R.id.llAlert));

			requester.setLoaderListener(new DataLoader.LoaderListener() {

				@Override
				public void onCancel() {
					requester.dismissDialog();
					AppUtil.finishActivity(FinancialMainActivity.this);
				}
			});

		// bindViews has to run first, because loadBalance and bindClickListeners both use the view
		// fields it sets.
		bindViews();
		loadBalance();
		bindClickListeners();
	}

	private void bindClickListeners() {
		tvNowCZ.setOnClickListener(this);
		tvFindMsg.setOnClickListener(this);
		ivNote.setOnClickListener(this);
		btnChongz.setOnClickListener(this);
		btnTixian.setOnClickListener(this);
		tvFindAllNum.setOnClickListener(this);

		lvRecords.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				selectItem(position);
			}

			// Toggles the tapped record and collapses all others
			void selectItem(int position) {

				// This works like an accordion. Given three records with record 1 expanded,
				// tapping 1 collapses all three, while tapping 2 expands 2 and collapses 1. The
				// ListView position is used as an index into the same list the adapter was built
				// from.
				int recordSize = accountInfo.data.list.size();
				for (int i = 0; i < recordSize; i++) {
					if (position == i) {
						accountInfo.data.list.get(i).checked = !accountInfo.data.list
								.get(i).checked;
					} else {
						accountInfo.data.list.get(i).checked = false;
					}
				}
				recordAdapter.notifyDataSetChanged();

			}

		});
	}

	private void loadBalance() {

		// Placeholders, such as a count of 0 and zero amounts, fill the screen until the response
		// arrives, and stay if it never does.
		tvFindAllNum.setText(String.format(getString(R.string.find_all), 0));
		recordNames = getResources().getStringArray(R.array.records_names);

		showAmount(getString(R.string.total_balance), 0, tvTotal);
		showAmount(getString(R.string.available_balance), 0, tvAvailable);
		showAmount(getString(R.string.fz_balance), 0, tvFreeze);
		showAmount(getString(R.string.gold_conins), 0, tvGoldConins);

		Map<String, String> params = new HashMap<>();
		// The balance request always sends type "1".
		params.put("type", "1");
		this.requester.request(ApiUrls.baseUrl + ApiUrls.ACCOUNT_BALANCE + "?d=android&ver=3.6&sign=",
				params, new ApiRequest.ApiCallback() {

			@Override
			public void onResponseSuccess(String data) {
				AppUtil.log("FinancialMainActivity",
						"responseSuccessed(result->" + data + ")");
				requester.dismissDialog();

				// Parsing runs only after the loading dialog is dismissed, so a parse failure
				// leaves no dialog on screen.
				parseBalance(data);
			}

			@Override
			public void onResponseError(String data) {
				AppUtil.log("FinancialMainActivity", "responseError(e->" + data
						+ ")");
				requester.dismissDialog();
				// Each failure callback shows the same network-error layout, so the user cannot
				// tell the kinds of failure apart.
				showStateLayout(llWarnNetworkError, true, scrollView);
			}

			@Override
			public void onNoNetworkError() {
				AppUtil.log("FinancialMainActivity", "noNetWorkError()");
				requester.dismissDialog();
				showStateLayout(llWarnNetworkError, true, scrollView);
			}

			@Override
			public void onServiceError() {
				AppUtil.log("FinancialMainActivity", "serviceError()");
				requester.dismissDialog();
				showStateLayout(llWarnNetworkError, true, scrollView);
			}

			@Override
			public void onResolveDataError(Exception e) {
				AppUtil.log("FinancialMainActivity", "resolveDataError(e->" + e
						+ ")");
				requester.dismissDialog();
				showStateLayout(llWarnNetworkError, true, scrollView);
			}

			// An empty body or a null "data" shows the empty-state layout. A filled response hides
			// both state layouts, then shows balances and records. An exception anywhere in
			// parsing or display shows the error layout, as onResolveDataError does.
			private void parseBalance(String data) {

				try {
					if (!TextUtils.isEmpty(data)) {
						accountInfo = AppUtil.parseJson(data,
								AccountInfo.class);
						if (null == accountInfo.data) {
							showStateLayout(llNullData, true, scrollView);
						} else {

							showStateLayout(llNullData, false, scrollView);
							showStateLayout(llWarnNetworkError, false, scrollView);
							showBalance();
							bindRecords();
						}
					} else {
						showStateLayout(llNullData, true, scrollView);
					}
				} catch (Exception e) {
					AppUtil.log("FinancialMainActivity", "resolveDataError(e->" + e
							+ ")");
					showStateLayout(llWarnNetworkError, true, scrollView);
				}
			}
		});

	}

	protected void bindRecords() {

		// Each row is drawn in three steps: date and type, signed amount, then the note that
		// expands and collapses.
		recordAdapter = new BaseListAdapter<AccountInfo.Record>(this,
				R.layout.item_jiaoyi_record, accountInfo.data.list) {

			@Override
			protected void convert(ViewHolder holder, AccountInfo.Record t, int position) {
				bindTime(holder, t, position);

				bindBalance(holder, t);

				bindNote(holder, t);
			}

			private void bindNote(ViewHolder holder, AccountInfo.Record t) {

				// The note text and its divider show only while the record is checked, which is
				// what selectItem toggles.
				holder.setVisible(R.id.tvNote, t.checked);
				holder.setVisible(R.id.vIJRGrap1, t.checked);
				holder.setText(R.id.tvNote, t.note);
				((TextView) holder.getView(R.id.tvNote))
						.setTextColor(getResources().getColor(
								R.color.text_black_light));
			}

			@SuppressLint("ResourceAsColor")
			private void bindBalance(ViewHolder holder, AccountInfo.Record t) {

				TextView tvBalance = (TextView) holder.getView(R.id.tvBalance);
				tvBalance.setBackgroundResource(R.color.white);
				// textBuilder is shared with the rest of the activity, so it is cleared before
				// each row's amount is built.
				textBuilder.delete(0, textBuilder.length());
				// A type_balance of 0 gets a "-" sign and 1 gets a "+" sign, each with its own
				// colour. Any other value gets no sign and no text colour set here. For example, a
				// balance of 5 with type_balance 1 shows "+" followed by 5 formatted through
				// order_detail_total_price.
				if (t.type_balance == 0) {
					tvBalance.setTextColor(getResources().getColor(
							R.color.record_balance_color));
					textBuilder.append("-");
				} else if (t.type_balance == 1) {
					tvBalance.setTextColor(getResources().getColor(
							R.color.record_balance_color1));
					textBuilder.append("+");
				}

				textBuilder.append(String.format(getString(R.string.order_detail_total_price), t.balance));
				tvBalance.setText(textBuilder.toString().trim());
			}

			@SuppressLint("ResourceAsColor")
			private void bindTime(ViewHolder holder, AccountInfo.Record t, int position) {

				TextView tvTime = (TextView) holder.getView(R.id.tvTime);
				tvTime.setBackgroundResource(R.color.white);
				tvTime.setTextColor(getResources().getColor(
						R.color.text_black_light));
				tvTime.setText(DateFormatter.formatDate(t.createTime));
				// The leading icon follows the expanded state: financial_zk when checked,
				// financial_sq when not.
				if (t.checked) {
					tvTime.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.financial_zk, 0, 0, 0);
				} else {
					tvTime.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.financial_sq, 0, 0, 0);
				}

				TextView tvRight = (TextView) holder.getView(R.id.tvType);
				tvRight.setBackgroundResource(R.color.white);
				tvRight.setTextColor(getResources().getColor(
						R.color.text_black_light));
				// The type label is picked by position in records_names. A type of 0, for
				// instance, shows the array's first entry.
				tvRight.setText(recordNames[t.type]);
			}

		};

		lvRecords.setAdapter(recordAdapter);

		// After the records are bound, the view scrolls back to the top so the balances are
		// visible again.
		scrollView.smoothScrollTo(0, 0);

	}

	protected void showBalance() {

		showAmount(getString(R.string.total_balance),
				accountInfo.data.total_balance, tvTotal);
		showAmount(getString(R.string.available_balance),
				accountInfo.data.available_balance, tvAvailable);
		showAmount(getString(R.string.fz_balance),
				accountInfo.data.fz_balance, tvFreeze);
		showAmount(getString(R.string.gold_conins),
				accountInfo.data.gold_conins, tvGoldConins);

		// The link text shows the server's record_total. openRecords reads this same value to
		// decide whether the full list can be opened.
		tvFindAllNum.setText(String.format(getString(R.string.find_all),
				accountInfo.data.record_total));
	}

	private void bindViews() {
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvAvailable = (TextView) findViewById(R.id.tvAvailable);
		tvFreeze = (TextView) findViewById(R.id.tvFreeze);
		tvNowCZ = (TextView) findViewById(R.id.tvNowCZ);
		tvFindMsg = (TextView) findViewById(R.id.tvFindMsg);
		tvGoldConins = (TextView) findViewById(R.id.tvGoldConins);
		ivNote = (ImageView) findViewById(R.id.ivNote);
		btnChongz = (Button) findViewById(R.id.btnChongz);
		btnTixian = (Button) findViewById(R.id.btnTixian);
		tvFindAllNum = (TextView) findViewById(R.id.tvFindAllNum);
		lvRecords = (FullDisplayListView) findViewById(R.id.lvRecords);
		llWarnNetworkError = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		llNullData = (LinearLayout) findViewById(R.id.llNullData);
		scrollView = (ScrollView) findViewById(R.id.svData);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.log("FinancialMainActivity", "onResume");
		Analytics.onResume(this, "FinancialMainActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtil.log("FinancialMainActivity", "onPause");
		Analytics.onPause(this, "FinancialMainActivity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvNowCZ:
			// tvNowCZ and btnChongz both open the same screen in top-up mode, and btnTixian opens
			// it in withdrawal mode.
			openTopupWithdrawal(TopupWithdrawal.EntranceType.TopUp);
			break;
		case R.id.tvFindMsg:
			openFreeze();
			break;
		case R.id.ivNote:
			showNoteDialog();
			break;
		case R.id.btnChongz:
			openTopupWithdrawal(TopupWithdrawal.EntranceType.TopUp);
			break;
		case R.id.btnTixian:
			openTopupWithdrawal(TopupWithdrawal.EntranceType.Withdrawal);
			break;
		case R.id.tvFindAllNum:
			openRecords();
			break;
		}
	}

	private void openRecords() {
		// Nothing opens until a response has shown at least one record. The total is passed on to
		// the records screen.
		if (accountInfo != null && accountInfo.data != null
				&& accountInfo.data.record_total > 0) {
			Intent intent = new Intent(FinancialMainActivity.this,
					FinancialRecordActivity.class);
			intent.putExtra("record_total", accountInfo.data.record_total);
			AppUtil.startActivity(FinancialMainActivity.this, intent);
		}

	}

	private void openTopupWithdrawal(TopupWithdrawal.EntranceType entranceType) {
		// Before the balance response arrives, a tap here does nothing. Afterwards, the next
		// screen receives the entry mode, the available balance and free_poundage.
		if (accountInfo == null || accountInfo.data == null) return;
		Intent intent = new Intent(FinancialMainActivity.this,
				TopupWithdrawal.class);
		intent.putExtra("Entrance", entranceType);
		intent.putExtra("available_balance", accountInfo.data.available_balance);
		intent.putExtra("free_poundage", accountInfo.data.free_poundage);
		AppUtil.startActivity(FinancialMainActivity.this, intent);
	}

	private void openFreeze() {
		// The frozen-funds screen receives the frozen total and each fz_ breakdown value from the
		// same response.
		if (accountInfo == null || accountInfo.data == null) return;
		Intent intent = new Intent(FinancialMainActivity.this,
				FreezeActivity.class);
		intent.putExtra("fz_balance", accountInfo.data.fz_balance);
		intent.putExtra("fz_xl", accountInfo.data.fz_xl);
		intent.putExtra("fz_xl_num", accountInfo.data.fz_xl_num);
		intent.putExtra("fz_mp", accountInfo.data.fz_mp);
		intent.putExtra("fz_mp_num", accountInfo.data.fz_mp_num);
		intent.putExtra("fz_dealing", accountInfo.data.fz_dealing);
		AppUtil.startActivity(FinancialMainActivity.this, intent);
	}

	@SuppressLint("ResourceAsColor")
	private void showNoteDialog() {
		// The note dialog has only an OK button, since cancel is hidden, and tapping OK just
		// dismisses it.
		final AgreeDialog dialog = new AgreeDialog(this);
		dialog.setTitleTextRes(R.string.xinxin_cold_note);
		dialog.hideCancelButton();
		dialog.setOkTextRes(R.string.xinxin_ok);
		dialog.setOkTextColor(R.color.xinxin_blue_color);
		dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
