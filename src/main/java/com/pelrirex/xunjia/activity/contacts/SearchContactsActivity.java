/*
 * Collects contact-search criteria (a keyword, a province and city, a business type and a
 * position) and sends them as one search request, opening SearchContactsResultActivity with the
 * parsed first page on success. Province and city are picked in AreasSearchActivity and come back
 * through onActivityResult, which also switches the city row between its disabled and enabled
 * styles. Business type and position are picked from single-choice dialogs whose chosen indexes
 * are kept in pTypeIndex and positionIndex. startSearch reads the criteria back from the row
 * texts, so the displayed text is the shared state, and a row still showing the no_limit string is
 * left out of the request.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.AreasSearchActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.ChoiceListAdapter;
import com.pelrirex.xunjia.dlg.FilterDialog;
import com.pelrirex.xunjia.model.CityInfo;
import com.pelrirex.xunjia.model.contacts.SearchContactsResult;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class SearchContactsActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout alertLayout; // 提示信息
	private TextView cityTitleText;
	private TextView cityText;
	private TextView provinceText;
	private TextView pTypeText;
	private TextView positionText;
	private TextView titleText;

	private LinearLayout mainLayer;
	private LinearLayout cityLayout;

	private AutoCompleteTextView keywordInput;

	/**
	 * Looked up by name in onActivityResult; startSearch reads zone_id from whichever one the
	 * displayed texts say is chosen.
	 */
	private CityInfo provinceInfo;
	private CityInfo cityInfo;

	/**
	 * Filled by startSearch and forwarded to the result activity, so it can request further pages
	 * with the same criteria.
	 */
	private String keyword;
	private String position;
	private String busiType;
	private String zoneCode;

	private FilterDialog filterDialog;
	private HttpRequester requestHelper;
	/**
	 * Indexes of the last chosen items in the business-type and position dialogs, used to
	 * preselect that item when the dialog is reopened; both start at the first entry.
	 */
	private int pTypeIndex = 0;
	private int positionIndex = 0;

	/**
	 * Treats a press in the rightmost 38 pixels of the input as a tap on the clear icon. For a
	 * 500-pixel-wide field, x = 470 clears the text and consumes the event, while x = 400 falls
	 * through to normal editing. Nothing is consumed when the field is already empty, which
	 * matches the icon being hidden then.
	 */
	private View.OnTouchListener keywordTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int actionType=event.getAction();
			boolean consumed=false;
			switch (actionType){
				case MotionEvent.ACTION_DOWN:
					// 点击右侧清除图标时清空输入
					if ((int)event.getX()>v.getWidth()-38&&!TextUtils.isEmpty(keywordInput.getText())){
						keywordInput.setText("");
						consumed=true;
					}
					break;
				default:
					break;
			}
			return consumed;
		}
	};

	/**
	 * Shows the clear icon at the right end only while the field has text, so the icon matches the
	 * region that keywordTouchListener reacts to.
	 */
	TextWatcher keywordTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count){
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after){	
		}
		@Override
		public void afterTextChanged(Editable s){
			if (!TextUtils.isEmpty(s)){
				keywordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_clear), null);
			} else{
				keywordInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	};

	/**
	 * Every path calls hideProgress. Only onFailure also shows a message: -1 is shown as an empty
	 * result and any other failure type as a network error.
	 */
	private HttpCallbacks.HttpCallback2 searchCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onError(int statusCode) {
			// 取消进度显示
			requestHelper.hideProgress();
		}

		@Override
		public void onSuccess(String result) {
			AppUtils.logD("SearchContactsActivity", "response_json_string=" + result);
			// The parsed result is handed to the result activity as its first page, together with
			// the criteria saved by startSearch.
			SearchContactsResult ssr = (SearchContactsResult) AppUtils.parseJson(result,
					SearchContactsResult.class);
			requestHelper.hideProgress();
			Intent i = SearchContactsResultActivity.createIntent(
					SearchContactsActivity.this, ssr, busiType, position,
					zoneCode, keyword);
			AppUtils.startActivity(SearchContactsActivity.this, i);
		}

		@Override
		public void onFailure(int failureType) {
			requestHelper.hideProgress();
			if (failureType == -1) {
				AlertUtil.showAlert(SearchContactsActivity.this,
						R.string.null_result, alertLayout);
			} else {
				AlertUtil.showAlert(SearchContactsActivity.this,
						R.string.network_error, alertLayout);
			}
		}

		@Override
		public void onException(Exception e) {
			requestHelper.hideProgress();
		}

		@Override
		public void onNoNetwork() {
			requestHelper.hideProgress();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_search_contacts);
		// resetCityFilterStyle below needs cityLayout and the city texts to be assigned already
		// when it runs.
		super.onCreate(savedInstanceState);
		// The city row starts disabled; onActivityResult enables it only after a real province is
		// picked.
		resetCityFilterStyle();
		// Paired with the onEventEnd call in onDestroy, which uses the same event id and label.
		Analytics.onEventBegin(this, "XAB", "找同行");
	}

	/**
	 * Greys the city row and makes it unclickable; setCityFilterEnabled below mirrors it with the
	 * selector background and black text.
	 */
	private void resetCityFilterStyle() {
		cityLayout.setClickable(false);
		// The padding is saved first because setBackgroundResource can replace it with the
		// drawable's own padding; restoring it keeps the row's layout the same in both styles.
		int oldPB = cityLayout.getPaddingBottom(), oldPL = cityLayout
				.getPaddingLeft(), oldPR = cityLayout.getPaddingRight(), oldPT = cityLayout
				.getPaddingTop();
		cityLayout.setBackgroundResource(R.drawable.bg_main_block_bottom);
		cityLayout.setPadding(oldPL, oldPT, oldPR, oldPB);
		cityText.setTextColor(getResources().getColor(R.color.text_hint));
		cityTitleText.setTextColor(getResources().getColor(R.color.text_hint));
	}

	private void setCityFilterEnabled() {
		cityLayout.setClickable(true);
		int oldPB = cityLayout.getPaddingBottom(), oldPL = cityLayout
				.getPaddingLeft(), oldPR = cityLayout.getPaddingRight(), oldPT = cityLayout
				.getPaddingTop();
		cityLayout.setBackgroundResource(R.drawable.bg_main_block_bottom_selector);
		cityLayout.setPadding(oldPL, oldPT, oldPR, oldPB);
		cityText.setTextColor(getResources().getColor(R.color.text_black));
		cityTitleText.setTextColor(getResources().getColor(R.color.text_black));
	}

	@Override
	public void initData() {
	}

	@Override
	public void findViews() {
		alertLayout = (LinearLayout) this.findViewById(R.id.llAlert);
		mainLayer = (LinearLayout) this.findViewById(R.id.llMainLayer);
		cityLayout = (LinearLayout) this.findViewById(R.id.llSearchCity);
		cityText = (TextView) findViewById(R.id.tvSearchCity);
		titleText = (TextView) findViewById(R.id.tvTitle);
		provinceText = (TextView) findViewById(R.id.tvSearchProvince);
		pTypeText = (TextView) findViewById(R.id.tvSearchBusiType);
		positionText = (TextView) findViewById(R.id.tvSearchPosition);
		cityTitleText = (TextView) findViewById(R.id.tvSearchCityTitle);
		keywordInput=(AutoCompleteTextView)findViewById(R.id.actvContactsSearch);
	}

	@Override
	public void initViews() {
		// The search callback calls hideProgress on this helper, so it must exist before any
		// search is started.
		requestHelper = new HttpRequester(this, "");
		requestHelper.setAlertView(alertLayout);
		AppUtils.applyBackground((Context) this, (View) this.findViewById(R.id.llBg));
		titleText.setText(R.string.contacts_header_search);
		keywordInput.clearFocus();
	}

	@Override
	public void bindListeners() {
		mainLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				AppUtils.logD("SearchContactsActivity", "llMainLayer onTouch"+event.getAction() + keywordInput.isFocused());
				// A press on the layer while the input has focus hides the soft keyboard and drops
				// focus, and the touch is consumed so it goes no further.
				if (event.getAction() == MotionEvent.ACTION_DOWN && keywordInput.isFocused()) {
					// 获得InputMethodManager
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//隐藏输入法
					imm.hideSoftInputFromWindow(SearchContactsActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					keywordInput.clearFocus();
					return true;
				}
				return false;
			}
		});
		keywordInput.addTextChangedListener(keywordTextWatcher);
		keywordInput.setOnTouchListener(keywordTouchListener);
		findViewById(R.id.llSearchProvince).setOnClickListener(this);
		findViewById(R.id.llSearchCity).setOnClickListener(this);
		findViewById(R.id.llSearchBusiType).setOnClickListener(this);
		findViewById(R.id.llSearchPosition).setOnClickListener(this);
		findViewById(R.id.btnSearchContacts).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	// Back页面事件
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			AppUtils.finishActivity(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		MessageDao di = MessageDao.getInstance(this);
		// Both area pickers are started with request code 0, so the result code tells them apart:
		// 0 carries a city name, 1 a province name.
		if (resultCode == 0 && data != null) {
			String cityName = data.getStringExtra("city_name");
			cityInfo = di.getCityByName(cityName);
			cityText.setText(cityName);
		}
		if (resultCode == 1 && data != null) {
			String provinceName = data.getStringExtra("province_name");
			provinceInfo = di
					.getProvinceByName(provinceName);
			provinceText.setText(provinceName);
			// A new province makes the old city meaningless, so the city text goes back to
			// no_limit. cityInfo itself is not cleared, but startSearch ignores it while the city
			// text is no_limit.
			cityText.setText(getResources().getString(R.string.no_limit));
			// The city row is enabled only for a real province; choosing no_limit as the province
			// disables it again.
			if (!provinceName.equals(getResources().getString(R.string.no_limit)))
				setCityFilterEnabled();
			else
				resetCityFilterStyle();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack:
				AppUtils.finishActivity(this);
				break;
			case R.id.llSearchProvince: {
				Intent i = AreasSearchActivity.createIntent(SearchContactsActivity.this,
						false, 0);
				AppUtils.startActivityForResult(SearchContactsActivity.this, i, 0);
			}
			break;
			case R.id.llSearchCity: {
				MessageDao db = MessageDao.getInstance(this);
				// The province id is looked up from the displayed province name so the city picker
				// is opened for the chosen province.
				int provinceId = db.getProvinceId(provinceText.getText()
						.toString());
				Intent i = AreasSearchActivity.createIntent(SearchContactsActivity.this,
						true, provinceId);
				AppUtils.startActivityForResult(SearchContactsActivity.this, i, 0);
			}
			break;
			case R.id.llSearchBusiType: {
				// Dialog type 2 means business type and 1 means position; the same numbers select
				// the array, title and stored index in the helpers below.
				showFilterDialog(2);
			}
			break;
			case R.id.llSearchPosition: {
				showFilterDialog(1);
			}
			break;
			case R.id.btnSearchContacts: {
				startSearch();
			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "SearchContactsActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPageEnd(this, "SearchContactsActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Analytics.onEventEnd(this, "XAB", "找同行");
	}

	private void startSearch() {
		// When AppConfig.status equals this code, no request is sent and a status notice is shown
		// instead.
		if (AppConfig.status.equals("-158")) {
			AppUtils.showStatusNotice(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			// Always asks for the first page; later pages are requested by the result activity.
			params.put("page_index", "0");
			if (AppConfig.user != null)
				params.put("uid", AppConfig.user.uid);
			keyword = keywordInput.getText().toString().trim();
			params.put("keyword", keyword);
			// Reset so that values from a previous search never carry into this one when a filter
			// is now no_limit.
			position = "";
			zoneCode = "";
			// Zone rule: a chosen city wins, otherwise a chosen province is used, and with both at
			// no_limit no zonecode is sent and zoneCode stays empty. For example, a chosen
			// province with city no_limit sends the province's zone_id.
			if (cityText.getText().toString()
					.equals(getResources().getString(R.string.no_limit))) {
				if (!provinceText.getText().toString()
						.equals(getResources().getString(R.string.no_limit))) {
					zoneCode = "" + provinceInfo.zone_id;
					params.put("zonecode", zoneCode);
				}
			} else {
				zoneCode = "" + cityInfo.zone_id;
				params.put("zonecode", zoneCode);
			}
			// busiType and position are kept even when they equal no_limit, because the result
			// activity compares them with no_limit itself before adding them to its page requests.
			busiType = pTypeText.getText().toString().trim();
			if (!busiType.equals(getResources().getString(R.string.no_limit)))
				params.put("busi_type", busiType);
			position = positionText.getText().toString().trim();
			if (!position.equals(getResources().getString(R.string.no_limit)))
				params.put("position", position);
			requestHelper.sendRequest("http://api.example/app.php/app/api/search_contact?d=android&ver=3.6&sign=",
					params, searchCallback, true, false);
		}
	}

	/**
	 * Builds a fresh dialog on each call. The content view is set on the dialog's window after
	 * show(), and the title, list and cancel views are looked up in that window only afterwards,
	 * so the lookups depend on that order.
	 */
	private void showFilterDialog(int type) {
		filterDialog = new FilterDialog(this, R.style.dialog_mohu);
		filterDialog.setCanceledOnTouchOutside(true);
		filterDialog.show();
		Window dialogWindow = filterDialog.getWindow();
		dialogWindow.setContentView(R.layout.dlg_single_choice);
		final int dlgType = type;
		setFilterDialogTitle(dlgType, dialogWindow);
		ListView choices = (ListView) dialogWindow
				.findViewById(R.id.lvSingleChoice);
		final ChoiceListAdapter adapter = createChoiceAdapter(dlgType);
		choices.setAdapter(adapter);
		bindChoiceClick(choices, adapter, dlgType, filterDialog);
		// Applied after the adapter is bound so the list opens with the last pick highlighted.
		applyCurrentSelection(adapter, dlgType);
		LinearLayout cancel = (LinearLayout) dialogWindow
				.findViewById(R.id.llCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				filterDialog.dismiss();
			}
		});
	}

	private void applyCurrentSelection(ChoiceListAdapter adapter, int type) {
		switch (type) {
			case 1: {
				adapter.setSelectedIndex(positionIndex);
			}
			break;
			case 2: {
				adapter.setSelectedIndex(pTypeIndex);
			}
			break;
			default:
				break;
		}
	}

	private void bindChoiceClick(ListView choices,
								 final ChoiceListAdapter adapter, final int type, final FilterDialog dialog) {
		choices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The clicked position is stored for preselection next time and also used to read
				// the item text shown in the row; startSearch later sends that text.
				switch (type) {
					case 1:
						positionIndex = position;
						positionText.setText(adapter.getItems()[position]);
						break;
					case 2:
						pTypeIndex = position;
						pTypeText.setText(adapter.getItems()[position]);
						break;
					default:
						break;
				}
				// Any pick closes the dialog; the cancel row closes it without changing anything.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns null for types other than 1 and 2; onClick only passes those two.
	 */
	private ChoiceListAdapter createChoiceAdapter(int type) {
		ChoiceListAdapter adapter = null;
		if (type == 2) {
			adapter = new ChoiceListAdapter(this, getResources()
					.getStringArray(R.array.dlg_busi_type));
		} else if (type == 1) {
			adapter = new ChoiceListAdapter(this, getResources()
					.getStringArray(R.array.dlg_position));
		}
		return adapter;
	}

	private void setFilterDialogTitle(int type, Window dialogWindow) {
		TextView title = (TextView) dialogWindow.findViewById(R.id.tvTitle);
		if (type == 2) {
			title.setText(R.string.search_contacts_busi_type);
		} else if (type == 1) {
			title.setText(R.string.search_contacts_position);
		}
	}

}
