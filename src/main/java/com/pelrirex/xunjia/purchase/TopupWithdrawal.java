/*
 * Runs one screen in two modes, top-up or withdrawal, picked by the "Entrance" extra. onCreate
 * reads the extras, finds the views, sets up the chosen mode and then attaches listeners; each
 * step needs the one before it. An amount comes back under request code 1 and sets the poundage.
 * Top-up checks the amount and opens a signed recharge page in a web view. Withdrawal needs a
 * bound account and goes through PaymentTask, whose callbacks onWithdrawalInfo and
 * onWithdrawSuccess set the account, fee rate and balance. Several methods share the inherited
 * textBuilder, and each clears it before use.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;
import com.pelrirex.xunjia.common.frame.ui.WebviewActivity;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.purchase.entities.purchase.WithdrawalInfo;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AlertHelper;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.frame.customviews.CenterPictureTextView;
import com.pelrirex.xunjia.common.frame.customviews.FullDisplayListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives PaymentTask callbacks for account info and a completed withdrawal.
 */
public class TopupWithdrawal extends OrderBaseActivity implements PaymentTask.PaymentCallback {
	public enum EntranceType {
		TopUp, Withdrawal
	}

	private TitleBar titleBar;
	private FullDisplayListView methodList;
	/**
	 * Stays null if the launching intent has no "Entrance" extra; then no mode branch runs, and
	 * submit, showNote and the mode setup do nothing mode-specific.
	 */
	private EntranceType entrance = null;
	private BaseListAdapter<PaymentMethod> methodAdapter;
	private ArrayList<PaymentMethod> methodItems;
	private CenterPictureTextView agreeView;
	private Button confirmButton;
	private TextView balanceText;
	private RelativeLayout subWithdrawalLayout, balanceLayout;
	/**
	 * Taken from the intent and lowered locally after each withdrawal succeeds; withdrawal input
	 * above it is rejected.
	 */
	private double availableBalance;
	private TextView poundageText, freePoundageText, methodText;
	private View poundageDivider, withdrawalDivider;
	/**
	 * freePoundage is the amount free of fee; poundage is the fee last computed by updatePoundage
	 * and passed to PaymentTask as formatted text.
	 */
	private double freePoundage, poundage;
	private CenterPictureTextView bindAccountView;
	/**
	 * Starts at 2 and is replaced by the account_id of the matching entry in onWithdrawalInfo,
	 * which only accepts id 2.
	 */
	private int accountId = Integer.valueOf("2");
	private TextView accountText;
	/**
	 * Empty or null means no account is bound; this decides whether withdrawal may go ahead and
	 * what the bind button does.
	 */
	private String bindAccount;
	/**
	 * Fee applied to the part of an amount above freePoundage; replaced by the server's proport
	 * value when account info arrives.
	 */
	private double feeRate = 0.005;
	/**
	 * Built in refreshBalanceUi for withdrawal, or on the first showPaymentDialog call if still
	 * null; later dialogs reuse it through update.
	 */
	private PaymentTask submitter;
	private final int codeFirst = 1, codeSecond = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup_withdrawal);
		AppUtil.log("TopupWithdrawal", "onCreate");
		// Must come first, because initEntranceViews branches on entrance and shows
		// availableBalance and freePoundage.
		readExtras();
		findPageViews();
		initEntranceViews();
		bindListeners();
	}

	private void findPageViews() {
		methodList = (FullDisplayListView) findViewById(R.id.lvMethod);
		agreeView = (CenterPictureTextView) findViewById(R.id.tvAgree);
		confirmButton = (Button) findViewById(R.id.btnNow);
		balanceText = (TextView) findViewById(R.id.tvBal);
		balanceLayout = (RelativeLayout) findViewById(R.id.rlBal);
		poundageDivider = findViewById(R.id.vgrap_2);
		poundageText = (TextView) findViewById(R.id.tvPoundage);
		withdrawalDivider = findViewById(R.id.vgrapATW);
		freePoundageText = (TextView) findViewById(R.id.tvFreePoundage);
		methodText = (TextView) findViewById(R.id.tvMethod);
		subWithdrawalLayout = (RelativeLayout) findViewById(R.id.rlItemSubWithdrawal);
		accountText = (TextView) findViewById(R.id.tvISWAccount);
		bindAccountView = (CenterPictureTextView) findViewById(R.id.cpTVPoundage);
	}

	/**
	 * Handles method picking, the note page, submit, account binding and amount entry, which
	 * differ by mode.
	 */
	private void bindListeners() {
		methodList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						switch (position) {
						case 1:// the second payment method cannot be selected
							return;
						default:
							break;
						}
						// Marks only the tapped row as selected: tapping 0 gives row 0 the xz icon
						// and row 1 the q icon. notifyDataSetChanged then redraws the rows.
						int count = methodItems.size();
						for (int index = 0; index < count; index++) {
							PaymentMethod method = methodItems.get(index);
							if (index == position) {
								method.stateIcon = R.drawable.xz;
							} else {
								method.stateIcon = R.drawable.q;
							}
						}
						methodAdapter.notifyDataSetChanged();
					}
				});

		agreeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNote();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});

		bindAccountView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBindClick();
			}

			// With an account bound, this only shows a notice dialog. Without one, it opens
			// BindAccountActivity under request code 2, and onActivityResult shows that result's
			// "msg".
			private void handleBindClick() {
				if (!TextUtils.isEmpty(bindAccount)) {
					showModifyDialog();
				} else {
					Intent intent = new Intent(TopupWithdrawal.this,
							BindAccountActivity.class);
					intent.putExtra("accountId", accountId);
					AppUtil.startForResult(TopupWithdrawal.this, intent, 2);
				}
			}

			@SuppressLint("ResourceAsColor")
			private void showModifyDialog() {
				final AgreeDialog dialog = new AgreeDialog(TopupWithdrawal.this);
				// Clears the shared builder, since other methods leave their HTML in it.
				textBuilder.delete(0, textBuilder.length());
				dialog.setTopTitle(R.string.modify_bind_top);
				textBuilder.append("<br>");
				textBuilder.append(getString(R.string.modify_bind_message));
				dialog.setTitleText(Html.fromHtml(textBuilder.toString().trim()));
				dialog.hideCancelButton();
				dialog.hideAgreeOption();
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
		});

		// Only the prompt title differs by mode; the current amount text is passed in as the
		// starting value.
		balanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (EntranceType.TopUp == entrance) {
					showAmountInput(getString(R.string.please_enter_the_chongzhi_amount_top),
							balanceText.getText().toString().trim(), 9, 1);
				} else {
					showAmountInput(getString(R.string.please_enter_the_withdrawal_amount_top),
							balanceText.getText().toString().trim(), 9, 1);
				}
			}
		});
	}

	/**
	 * Withdrawal stops with an error until onWithdrawalInfo has filled bindAccount.
	 */
	protected void submit() {
		if (EntranceType.TopUp == entrance) {
			openRechargePage();
		} else if (EntranceType.Withdrawal == entrance) {
			if (TextUtils.isEmpty(bindAccount)) {
				AlertHelper.showErrorRes(this, R.string.error_bind_account,
						(LinearLayout) findViewById(R.id.llAlert));
			} else {
				showPaymentDialog();
			}
		}
	}

	/**
	 * The first call passes "1" and accountId to a new PaymentTask. Later calls pass the current
	 * amount and fee to update.
	 */
	private void showPaymentDialog() {
		if (submitter == null) {
			submitter = new PaymentTask(
					this,
					balanceText.getText().toString().trim(),
					String.format(
							getString(R.string.order_detail_total_price_1),
							poundage), "1", String.valueOf(accountId));
		} else {
			submitter
					.update(balanceText.getText().toString().trim(),
							String.format(
									getString(R.string.order_detail_total_price_1),
									poundage), "1", String.valueOf("2"));
		}
	}

	/**
	 * Results without an Intent are ignored, so nothing happens when no data comes back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null == data) {
			return;
		}
		switch (requestCode) {
		case 1:
			String money = data.getStringExtra("info");
			if (!TextUtils.isEmpty(money)) {
				if (EntranceType.Withdrawal == entrance) {
					// Expects a numeric string; Double.valueOf throws NumberFormatException
					// otherwise. Example: with a balance of 500, entering 600 shows
					// money_error_enable and returns before the text or fee changes.
					double enter = Double.valueOf(money);
					if (availableBalance < enter) {
						AlertHelper.showError(TopupWithdrawal.this,
								getString(R.string.money_error_enable),
								(LinearLayout) findViewById(R.id.llAlert));
						return;
					}
				}
				balanceText.setText(money);
			}
			// Runs in both modes and even when the returned amount is empty; an empty field shows
			// error_money_empty.
			updatePoundage();
			break;
		case 2:
			String msg = data.getStringExtra("msg");
			if (!TextUtils.isEmpty(msg)) {
				AlertHelper.showNotice(TopupWithdrawal.this, msg,
						(LinearLayout) findViewById(R.id.llAlert));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Top-up needs at least 100. Example: "99.5" shows balance_error and resets the field to
	 * default_balance; "100" goes ahead with type=2 and money "100.0".
	 */
	protected void openRechargePage() {
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("type", "2");
		String mon = balanceText.getText().toString().trim();
		if (TextUtils.isEmpty(mon)) {
			AlertHelper.showError(this, getString(R.string.balance_error),
					(LinearLayout) findViewById(R.id.llAlert));
			balanceText.setText(getString(R.string.default_balance));
		} else {
			double money = Double.valueOf(mon);
			if (money < 100) {
				AlertHelper.showError(this, getString(R.string.balance_error),
						(LinearLayout) findViewById(R.id.llAlert));
				balanceText.setText(getString(R.string.default_balance));
			} else {
				pairs.put("money", String.valueOf(money));
				AnimUtils.setPendingTransition(R.anim.slide_in_right,
						R.anim.alpha_out_left);
				// The base recharge URL, ending in "sign=", and the parameter pairs go to the
				// inherited buildSignedUrl; the web view is opened with 1 as its last argument.
				startActivity(WebviewActivity.createIntent(
						this,
						buildSignedUrl(ApiUrls.baseUrl + ApiUrls.RECHARGE + "?d=android&ver=3.6&sign=",
								pairs), 1));
			}
		}
	}

	/**
	 * Only sets views and strings for the mode; the title bar's right image opens the same note
	 * page as the agree link.
	 */
	private void initEntranceViews() {
		titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {
			@Override
			public void onRightClick() {
				showNote();
			}
		});
		if (EntranceType.TopUp == entrance) {
			titleBar.setTitle(getString(R.string.account_chongzhi));
			poundageDivider.setVisibility(View.GONE);
			poundageText.setVisibility(View.GONE);
			withdrawalDivider.setVisibility(View.GONE);
			freePoundageText.setVisibility(View.GONE);
			confirmButton.setText(R.string.now_chongzhi_1);
			methodText.setText(R.string.choose_the_way_to_topup);
		} else if (EntranceType.Withdrawal == entrance) {
			titleBar.setTitle(getString(R.string.account_tixian));
			poundageDivider.setVisibility(View.VISIBLE);
			poundageText.setVisibility(View.VISIBLE);
			withdrawalDivider.setVisibility(View.VISIBLE);
			freePoundageText.setVisibility(View.VISIBLE);
			confirmButton.setText(R.string.to_confirm_withdrawal);
			methodText.setText(R.string.money_to_extract);
		}
		titleBar.setRightImage(R.drawable.send_rules);
		refreshBalanceUi();
	}

	/**
	 * Redraws the balance area for the current mode. In withdrawal mode every call also resets the
	 * account line and bind button to their unbound look, recalculates the fee and creates a new
	 * PaymentTask.
	 */
	private void refreshBalanceUi() {
		if (EntranceType.TopUp == entrance) {
			showAmount(getString(R.string.the_current_available_balance),
					availableBalance,
					(TextView) findViewById(R.id.tvEnableBal));
			// Builds a heading in two colours: the main prompt dark, the hint grey.
			resetTextBuilder();
			textBuilder.append("<font color=\"#111111\">");
			textBuilder.append(getString(R.string.please_enter_the_topup_amount));
			textBuilder.append("</font>");
			textBuilder.append("<font color=\"#999999\">");
			textBuilder.append(getString(R.string.please_enter_the_topup_amount_1));
			textBuilder.append("</font>");
			((TextView) findViewById(R.id.tvBalTitle)).setText(Html.fromHtml(textBuilder
					.toString()));
			methodList.setVisibility(View.VISIBLE);
			// Top-up only; withdrawal hides the method list and never builds its adapter.
			initPaymentMethods();
			agreeView.setVisibility(View.VISIBLE);
			subWithdrawalLayout.setVisibility(View.GONE);
		} else if (EntranceType.Withdrawal == entrance) {
			showAmount(getString(R.string.can_cash_balances),
					availableBalance,
					(TextView) findViewById(R.id.tvEnableBal));
			((TextView) findViewById(R.id.tvFreePoundage))
					.setText(String.format(
							getString(R.string.handsfree_fee_limit_now),
							freePoundage));
			resetTextBuilder();
			textBuilder.append("<font color=\"#111111\">");
			textBuilder.append(getString(R.string.please_enter_the_withdrawal_amount));
			textBuilder.append("</font>");
			textBuilder.append("<font color=\"#999999\">");
			textBuilder.append(getString(R.string.please_enter_the_withdrawal_amount_1));
			textBuilder.append("</font>");
			((TextView) findViewById(R.id.tvBalTitle)).setText(Html.fromHtml(textBuilder
					.toString()));
			methodList.setVisibility(View.GONE);
			agreeView.setVisibility(View.GONE);
			subWithdrawalLayout.setVisibility(View.VISIBLE);
			// Shows the "not bound" text until onWithdrawalInfo supplies a real account.
			accountText.setText(String.format(
					getString(R.string.pay_treasure_to_account),
					getString(R.string.pay_not_bing)));
			bindAccountView.setText(R.string.add_the_binding);
			bindAccountView
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.btn_add_binding, 0, 0, 0);
			updatePoundage();

			// Passes "0" and "2" here, unlike the "1" in showPaymentDialog, and registers this
			// activity for the results.
			submitter = new PaymentTask(this, balanceText.getText().toString()
					.trim(), String.format(
					getString(R.string.order_detail_total_price_1), poundage),
					"0", "2");

			submitter.setCallback(this);
		}
	}

	/**
	 * Example: amount 1000, freePoundage 200, feeRate 0.005 gives (1000 − 200) × 0.005 = 4.0. An
	 * amount of 150, at or below 200, gives 0.
	 */
	private void updatePoundage() {
		String value = balanceText.getText().toString().trim();
		if (!TextUtils.isEmpty(value)) {
			double money = Double.valueOf(value);
			if (money > freePoundage) {
				poundage = (money - freePoundage) * feeRate;
			} else {
				poundage = 0;
			}
			textBuilder.delete(0, textBuilder.length());
			textBuilder.append(getString(R.string.poundage_1));
			textBuilder.append(String.format(
					getString(R.string.order_detail_total_price_1), poundage));
			textBuilder.append(getString(R.string.yuan));
			poundageText.setText(textBuilder.toString());
		} else {
			// The fee keeps its last value when the field is empty.
			AlertHelper.showErrorRes(this, R.string.error_money_empty,
					(LinearLayout) findViewById(R.id.llAlert));
		}
	}

	/**
	 * Two fixed methods; row 0 starts selected.
	 */
	private void initPaymentMethods() {
		methodItems = new ArrayList<PaymentMethod>(1);
		PaymentMethod method = new PaymentMethod();
		method.title = getString(R.string.pay_treasure);
		method.stateIcon = R.drawable.xz;
		method.logo = R.drawable.zfb;
		method.showDivider = true;
		methodItems.add(method);

		method = new PaymentMethod();
		method.title = getString(R.string.teng_tenpay);
		method.stateIcon = R.drawable.q;
		method.logo = R.drawable.tft;
		method.showDivider = false;
		methodItems.add(method);

		// Row 1 is drawn greyed out to match the click handler, which ignores taps on it.
		methodAdapter = new BaseListAdapter<PaymentMethod>(this,
				R.layout.item_chongzhi, methodItems) {
			@Override
			protected void bindItem(ViewHolder holder, PaymentMethod item, int position) {
				TextView nameView = (TextView) holder.getView(R.id.tvName);
				nameView.setCompoundDrawablesWithIntrinsicBounds(
						item.stateIcon, 0, item.logo, 0);
				nameView.setText(item.title);
				holder.getView(R.id.vgrap_1).setVisibility(
						item.showDivider ? View.VISIBLE : View.GONE);
				switch (position) {
				case 1:
					((RelativeLayout) holder.getView(R.id.rl_item_chongzhi))
							.setBackgroundColor(getResources().getColor(
									R.color.disenable));
					nameView.setTextColor(getResources().getColor(
							R.color.sort_city_bg));
					break;
				default:
					holder.getView(R.id.rl_item_chongzhi).setBackgroundColor(
							getResources().getColor(R.color.white));
					nameView.setTextColor(getResources().getColor(
							R.color.title_black_color));
					break;
				}
			}
		};
		methodList.setAdapter(methodAdapter);
	}

	/**
	 * The note type is always SPECIALREMIND. Text and top title follow the mode and stay null if
	 * entrance is null.
	 */
	protected void showNote() {
		Intent intent = new Intent(this, ShelvesNoteActivity.class);
		intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE",
				ShelvesNoteActivity.NoteType.SPECIALREMIND);
		String content = null;
		String topTitle = null;
		if (EntranceType.TopUp == entrance) {
			content = getString(R.string.chongzhi_note);
			topTitle = getString(R.string.chongzhi_top);
		} else if (EntranceType.Withdrawal == entrance) {
			content = getString(R.string.tixian_note);
			topTitle = getString(R.string.tixian_top);
		}
		intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_CONTENT", content);
		intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TOP_TITLE", topTitle);
		intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TITLE",
				getString(R.string.tip_title));
		AppUtil.start(this, intent);
	}

	private void readExtras() {
		// Missing amounts default to 0.
		entrance = (EntranceType) getIntent().getSerializableExtra("Entrance");
		availableBalance = getIntent().getDoubleExtra("available_balance", 0);
		freePoundage = getIntent().getDoubleExtra("free_poundage", 0);
	}

	/**
	 * Row model for the method list; stateIcon is the selected or unselected marker, swapped on
	 * tap.
	 */
	private class PaymentMethod {
		String title;
		int stateIcon, logo;
		boolean showDivider = true;
	}

	/**
	 * Paired with onPageEnd in onPause so analytics records the time spent on this page.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppUtil.log("TopupWithdrawal", "onResume");
		Analytics.onPageStart(this, "TopupWithdrawal");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtil.log("TopupWithdrawal", "onPause");
		Analytics.onPageEnd(this, "TopupWithdrawal");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUtil.log("TopupWithdrawal", "onDestroy");
	}

	/**
	 * Takes only the first entry whose account_id is 2 and copies its account and fee rate. If no
	 * entry matches, the fields keep their values.
	 */
	@Override
	public void onWithdrawalInfo(WithdrawalInfo info) {
		if (info != null) {
			if (info.data != null) {
				for (WithdrawalInfo.EnchashmentInfo en : info.data.list) {
					if (en.account_id == Integer.valueOf("2").intValue()) {
						accountId = en.account_id;
						bindAccount = en.account;
						feeRate = en.proport;
						refreshBindButton();
						if (!TextUtils.isEmpty(en.account)) {
							accountText.setText(String.format(
									getString(R.string.pay_treasure_to_account),
									bindAccount));
						} else {
							accountText.setText(String
									.format(getString(R.string.pay_treasure_to_account),
											getString(R.string.pay_not_bing)));
						}
						// Returns at the first match, so later entries with id 2 are ignored.
						return;
					}
				}
			} else {
				// With no data, the fee rate goes back to the default 0.005.
				feeRate = 0.005;
			}
		} else {
			AppUtil.log("TopupWithdrawal", "the info is empty!");
		}
	}

	/**
	 * A bound account offers "modify"; otherwise "add".
	 */
	private void refreshBindButton() {
		if (!TextUtils.isEmpty(bindAccount)) {
			bindAccountView.setText(R.string.modify_the_binding);
			bindAccountView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.btn_modify_binding, 0, 0, 0);
		} else {
			bindAccountView.setText(R.string.add_the_binding);
			bindAccountView
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.btn_add_binding, 0, 0, 0);
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onWithdrawSuccess(String inputMoney) {
		// Expects a numeric string. Example: balance 500 and input "120" leave 380, which
		// refreshBalanceUi then shows.
		availableBalance -= Double.parseDouble(inputMoney);
		refreshBalanceUi();
		final AgreeDialog dialog = new AgreeDialog(TopupWithdrawal.this);
		// Reuses the shared builder; the success text quotes the amount still in balanceText.
		textBuilder.delete(0, textBuilder.length());
		dialog.setTopTitle(R.string.withdrawal_suc);
		textBuilder.append("<br>");
		textBuilder.append(String.format(getString(R.string.withdrawal_suc_1),
				balanceText.getText().toString().trim()));
		textBuilder.append("<br>");
		textBuilder.append(getString(R.string.withdrawal_suc_2));
		textBuilder.append("<br>");

		textBuilder.append("<font color=\"#999999\">");

		textBuilder.append(getString(R.string.withdrawal_suc_3));
		textBuilder.append("</font><br>");
		textBuilder.append(getString(R.string.withdrawal_suc_4));

		// Trimming drops edge whitespace before Html.fromHtml parses the markup; the dialog shows
		// only an OK button, which dismisses it.
		dialog.setTitleText(Html.fromHtml(textBuilder.toString().trim()));
		dialog.hideAgreeOption();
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
