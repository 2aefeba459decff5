/*
 * Shows a searchable, paged list of the merchant's transactions, filtered by a start date, an end
 * date and a transaction type. The search button checks the date range, then builds a signed
 * request map and runs it on a QueryTask in the background. The task's result handler either
 * replaces the list (first page) or appends to it (later pages), and it sets the paging fields
 * that the scroll-to-end listener reads to request the next page. On start, a non-empty reversal
 * file on disk makes the screen show a dialog that closes the activity whichever button is
 * pressed. Tapping a row opens the detail screen for that record's LOG_NO.
 */
package com.quarafen.normal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.bank.AppHolder;
import app.bank.TradeItem;
import callback.CancelCallback;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evvorio.utils.BytesImpl;
import com.pos.utils.ErrorMessages;
import com.pos.utils.UserSettings;
import app.model.DatePickerHelper;
import app.model.DatePopup;
import app.model.TransactionAdapter;
import app.model.TransactionRecord;
import net.HttpClientUtil;
import app.payment.AppUtils;
import payment.SignUtils;
import app.payment.XmlMapParser;
import iso8583.FileStore;
import app.codec.StringResources;
import app.ui.CardSelectPopup;
import app.ui.ConfirmDialog;
import app.ui.LoadingDialog;
import app.ui.ProgressDialog2;
import app.util.DateRangeTable;
import app.ui2.TradeQueryView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.DocumentException;

/**
 * The activity is its own click listener, row listener, type-popup callback, date-search listener
 * and date-popup callback, so all user input reaches the methods below.
 */
public class tftjar_QueryTradeActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TypePopup.Callback, DatePickerHelper.SearchListener, DatePopup.TimeCallback {
	
	/**
	 * View tree built in code; every child view is read from its fields in initViews.
	 */
	private TradeQueryView binding = null;

	/**
	 * Paging values are kept as strings because they are copied straight from response fields and
	 * compared with equals.
	 */
	String currentPage="1";
	String pageSize="50";
	/**
	 * -1 differs from any page number a response carries, so the end-of-list check cannot match
	 * until a response has set pageCnt.
	 */
	String totalPages="-1";
	
	private TextView titleView;
	
	private UserSettings loginUser;
	private LinearLayout emptyView;


	private PullToRefreshListView pullListView;
	private ListView listView;
	/**
	 * Null until a query succeeds or a search clears it; handleResult replaces it on the first
	 * page and appends to it on later pages, and the adapter and onItemClick both read it.
	 */
	List<Map<String, String>> records;
	List<TransactionRecord> transactionRecords;
	TransactionAdapter adapter;

	private TextView startDateView;
	private TextView endDateView;
	private RelativeLayout typeLayout;
	private TextView typeSelectView;
	private TextView typeNameView;
	private TextView totalCountView;
	DatePickerHelper selectPopup;
	private TypePopup typePopup;
	CardSelectPopup dialogView;
	String startDate;
	String endDate;
	List<TradeItem> tradeTypes;
	/**
	 * The type code of this item is sent as txnCd; an empty code is the all-transactions entry.
	 */
	TradeItem selectedType;
	/**
	 * Set by onClick just before a DatePopup opens, and read by callbackTime to decide which date
	 * field the picked value belongs to.
	 */
	boolean isStartPick;
	/**
	 * Used only by gotosearch, where a range with zero rows means the start date falls after the
	 * end date.
	 */
	private DateRangeTable dateRange;
	private ProgressDialog2 progressDialog;
	 /**
	  * Appended directly to FileStore.filesRoot, so that root must already end with a path
	  * separator.
	  */
	 private final String reverseFileName = "reverse.txt";

	 private ConfirmDialog reverseDialog = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before setContentView, as Android requires for
		// requestWindowFeature.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		binding = new TradeQueryView(this);
		super.onCreate(savedInstanceState);
		setContentView(binding);
		// The reversal check runs before the views are set up, yet setup still follows, so the
		// screen is built beneath the dialog until the dialog finishes the activity.
		if(checkReverse() == true){
			reverseDialog = new ConfirmDialog(this, "上笔收款交易可疑，请到交易收款处冲正（点击交易收款-输入任意金额-点击确定-连接POS设备即可）", null, new CancelCallback() {
				@Override
				public void onConfirm() {
					finish();
				}
				@Override
				public void onCancel() {
					finish();
				}
			});
			reverseDialog.show();
		}
		initViews();
		initData();
		setListeners();
	}
	
	
	// Returns true when a non-empty reversal record file is present.
	public boolean checkReverse(){
		// init must run before getInstance so that filesRoot points at this context's storage.
		FileStore.init(this);
		FileStore fileStore = FileStore.getInstance();
		String filePathString = fileStore.filesRoot + reverseFileName;
		File files = new File(filePathString);
		if(!files.exists()){
			return false;
		}else{
			FileInputStream in = null;
			try {
					in=new FileInputStream(files);
					// available() stands in for the file length and a single read fills the
					// buffer.
					byte [] buf = new byte[in.available()];
					in.read(buf,0,buf.length);
					BytesImpl distData = new BytesImpl(buf); 
					// The content is trimmed, so a file holding only whitespace counts as empty.
					String file = distData.getString(buf.length).trim();
					in.close();
					if(file == null || file.trim().equals("")){
						// deleteOnExit only schedules removal for when the VM exits; the file
						// stays on disk for now.
						files.deleteOnExit();
						return false;
					}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
			}		
		}
		// An exception while reading falls through to this line, so a file that exists but cannot
		// be read counts as a pending reversal.
		return true;
	}
	
	
	private void setListeners() {
		// Pull gestures are disabled in initViews, so scrolling to the last row is the only
		// trigger for loading more pages.
		pullListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// load the next page unless the last one is already shown
				if(totalPages.equals(currentPage))
					return;
				// The loading flag keeps one page request in flight at a time. handleResult clears
				// it once the response has been handled, whether it succeeded or not.
				if(!loading){
					loading=true;
				System.out.println("加载中");		
				// Same fields as the first-page query in onClick, except that pageNo comes from
				// nextPage, which handleResult sets.
				Map<String, String> params = new HashMap<String, String>();
        		params.put("characterSet", "02");
        		params.put("signType", "MD5");
        		params.put("type", "QryTxnList");
        		params.put("version", "1.0.0");
        		params.put("merchantId", AppHolder.state.merchantId);
        		params.put("requestId", String.valueOf(System.currentTimeMillis()));
        		params.put("startDt", startDate);
        		params.put("endDT", endDate);
        		params.put("trmNo", AppHolder.state.terminalNo);
        		params.put("mobilelNo", loginUser.getUserName());
        		params.put("txnCd", selectedType.getType());
        		params.put("txnSts", "");
        		params.put("cardNo", "");
        		params.put("pageNo",nextPage);
        		params.put("recNum",pageSize);
        		// The second argument names the keys, in order, that go into the signature, joined
        		// with the signKey; hmac is added only afterwards, so it is not part of the signed
        		// data.
        		String hmac = SignUtils.signParamsWithKey(params, "characterSet+signType+type+version" +
						"+merchantId+requestId +startDt+endDT+trmNo+mobilelNo+txnCd+txnSts+cardNo+pageNo+recNum", AppHolder.state.signKey);
        		params.put("hmac", hmac);
        		// onPostExecute runs later on the UI thread, so the dismiss in handleResult still
        		// comes after this show.
        		new QueryTask().execute(params);
        		progressDialog.setMessage("数据加载中");
        		progressDialog.show();
			}
			}
		});

		listView.setOnItemClickListener(this);
		startDateView.setOnClickListener(this);
		endDateView.setOnClickListener(this);
		typeSelectView.setOnClickListener(this);
		typeLayout.setOnClickListener(this);
	}

	private void initViews() {
		dateRange = new DateRangeTable();
		tradeTypes = new ArrayList<TradeItem>();
		// The empty code matches the default selectedType set in initData, which is how "all
		// types" is sent.
		TradeItem allTypeItem = new TradeItem("", "全部交易");
		TradeItem allIncomeItem = new TradeItem("MIX2020", "交易收款");
		TradeItem allExpenseItem = new TradeItem("MIX2030", "交易撤销");
		tradeTypes.add(allTypeItem);
		tradeTypes.add(allIncomeItem);
		tradeTypes.add(allExpenseItem);

		typePopup = new TypePopup(this, 4, tradeTypes);
		typePopup.setCallback(this);
		// layout
		binding.summaryRow.setVisibility(View.GONE);
		emptyView = binding.emptyView;
		typeLayout = binding.categoryRow;
		startDateView = binding.startDateText;
		endDateView = binding.endDateText;
		// header
		titleView = binding.header.titleText;
		totalCountView = binding.countText;
		typeSelectView = binding.searchButton;
		typeNameView = binding.categoryValue;

		binding.header.leftIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		
		pullListView = binding.listView;
		listView = pullListView.getRefreshableView();
		// Long-pressing a row can open a context menu registered on the inner ListView, not on the
		// pull wrapper.
		registerForContextMenu(listView);
		// The empty view shows whenever the adapter reports no rows, including before any search
		// has run.
		listView.setEmptyView(emptyView);
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		if (progressDialog == null) {
			progressDialog = new ProgressDialog2(tftjar_QueryTradeActivity.this);
		}
	}

	private void initData() {

		// Supplies the user name that is sent as mobilelNo in every query.
		loginUser = UserSettings.getInstance(this);

		selectedType = new TradeItem("", "全部交易");
		// Both bounds start at today in yyyyMMdd form, which the request and the date checks use;
		// the text views show the same dates converted to yyyy-MM-dd.
		startDate = AppUtils.getCurrentTimeText();
		endDate = AppUtils.getCurrentTimeText();
		startDateView.setText(AppUtils.convertDateFormat(startDate, "yyyyMMdd", "yyyy-MM-dd"));
		endDateView.setText(AppUtils.convertDateFormat(endDate, "yyyyMMdd", "yyyy-MM-dd"));
		titleView.setText("交易查询");
		typeSelectView.setVisibility(View.VISIBLE);

        // records is still null at this point; the adapter gets real data only through setData in
        // handleResult.
        adapter = new TransactionAdapter(this, records);
		listView.setAdapter(adapter);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent paramKeyEvent) {
		// Only the back key is handled here; it closes the screen without asking.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, paramKeyEvent);
		}
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case 196610: // pick start date
			isStartPick = true;
			DatePopup datePopup = new DatePopup(tftjar_QueryTradeActivity.this, startDateView.getText().toString());
			datePopup.setCallback(this);
			datePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case 196611: // pick end date
			isStartPick = false;
			DatePopup popup = new DatePopup(tftjar_QueryTradeActivity.this, endDateView.getText().toString());
			popup.setCallback(this);
			popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case 196612: // pick transaction type
			if (!typePopup.isShowing()) {
				typePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			}
			break;
		case 196609: // validate the date range and query the first page
			// Start date plus one calendar month is the latest end date allowed; isOverOneMonth
			// below compares against it.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(AppUtils.parseDate(startDate, "yyyyMMdd"));
			calendar.add(Calendar.MONTH, 1);
			System.out.println(calendar.getTime());
			// A negative whole-day difference means the end date is before the start date.
			if(getDayDiff() < 0){
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "起始日期不能大于终止日期", null);
				dialog.show();
				 return;
			}
			else if(isOverOneMonth(calendar.getTime())){
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "起止日期超过一个月", null);
				dialog.show();
                return;
			}
			else if(isBeyondOneYear(AppUtils.parseDate(startDate, "yyyyMMdd"))){
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "查询日期必须在一年内", null);
				dialog.show();
				return;
			}
			else if(isStartDateInFuture()){
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "起止日期不能超过今天", null);
				dialog.show();
				return;
			}
			else if(isEndDateInFuture()){
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "终止日期不能超过今天", null);
				dialog.show();
                return;
			}
			// Makes handleResult replace the list and reset the paging fields instead of
			// appending.
			firstPage = true;
		    Map<String, String> params = new HashMap<String, String>();
    		params.put("characterSet", "02");
    		params.put("signType", "MD5");
    		params.put("type", "QryTxnList");
    		params.put("version", "1.0.0");
    		params.put("merchantId", AppHolder.state.merchantId);
    		params.put("requestId", String.valueOf(System.currentTimeMillis()));
    		params.put("startDt", startDate);
    		params.put("endDT", endDate);
    		params.put("trmNo", AppHolder.state.terminalNo);
    		params.put("mobilelNo", loginUser.getUserName());
    		params.put("txnCd", selectedType.getType());
    		params.put("txnSts", "");
    		params.put("cardNo", "");
    		params.put("pageNo","1");
    		params.put("recNum",pageSize);
    		String hmac = SignUtils.signParamsWithKey(params, "characterSet+signType+type+version" +
					"+merchantId+requestId +startDt+endDT+trmNo+mobilelNo+txnCd+txnSts+cardNo+pageNo+recNum", AppHolder.state.signKey);
    		params.put("hmac", hmac);
    		// Old rows are cleared before the new request, so stale results vanish while it loads.
    		if(records!=null)
    		{
    			records.clear();
    			adapter.setData(records);
    		}
    		QueryTask queryTask=new QueryTask();
    		progressDialog.setMessage("数据加载中...");
    		progressDialog.show();
    		queryTask.execute(params);
			break;
		default:
			break;
		}		
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {	
		Intent intent = new Intent(this, tftjar_QueryDetailActivity.class);
		// The click position is reduced by one before indexing records, and that record's LOG_NO
		// is passed to the detail screen.
		intent.putExtra("LOG_NO", records.get(index-1).get("LOG_NO"));
		startActivity(intent);
	}
	
	@Override
	public void gotosearch(TextView view, String dateString) {
		if (view.getId() == startDateView.getId()) {
			dateRange.buildDateRange(AppUtils.convertDateFormat(dateString, "yyyy-MM-dd", "yyyyMMdd") , endDate);
			System.out.println(dateRange.getRowCount());
			if (dateRange.getRowCount() == 0) {
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "起始日期不能大于终止日期", null);
				dialog.show();
				return;
			} else {
				startDateView.setText(dateString);
				// view is the start field, already set to dateString, so this stores the picked
				// date without dashes.
				startDate = view.getText().toString().replace("-", "");
			}
		} else {
			dateRange.buildDateRange(startDate, AppUtils.convertDateFormat(dateString, "yyyy-MM-dd", "yyyyMMdd"));
			System.out.println(dateRange.getRowCount());
			if (dateRange.getRowCount() == 0) {
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, "终止日期不能小于起始日期", null);
				dialog.show();
				return;
			} else {
				endDateView.setText(dateString);
				endDate = view.getText().toString().replace("-", "");
			}
		}
	}

	/**
	 * True from a new search until its first successful response is handled.
	 */
	boolean firstPage=true;
	private boolean loading=false;
	/**
	 * Null until a first page has been handled; it is then always one more than the pageNo of the
	 * last response.
	 */
	String nextPage;
	
	@Override
	public void onFinishBtnClick() {		
		// Only the selection is stored and shown; no query is sent until the search button is
		// pressed.
		selectedType = (TradeItem) typePopup.getSelectedItem();
		typeNameView.setText(selectedType.getName());
	}

	@Override
	public void callbackTime(String time) {
		// Stores the picked date without any order check; the checks in onClick catch a reversed
		// or too-long range at search time.
		if (isStartPick) {
			startDateView.setText(time);
			startDate = time.replace("-", "");
		} else {
			endDateView.setText(time);
			endDate = time.replace("-", "");
		}
	}



// Whole days from the start date to the end date.
private Double getDayDiff(){
	
	GregorianCalendar gc1 = new GregorianCalendar();
	Date temp = AppUtils.parseDate(startDate, "yyyyMMdd");
    gc1.setTime(temp);

    GregorianCalendar gc2 = new GregorianCalendar();
    Date temp2 = AppUtils.parseDate(endDate,"yyyyMMdd");
	gc2.setTime(temp2);
	// The subtraction and division are done on longs before widening to double, so partial days
	// truncate toward zero: 36 hours gives 1.0 and minus 36 hours gives -1.0.
	double dayDiff = (gc2.getTimeInMillis() - gc1.getTimeInMillis())/(24*3600000);
	return dayDiff;
}

// Whether the end date lies at least one whole day after the given date.
private boolean isOverOneMonth(Date startDate){
GregorianCalendar gc1 = new GregorianCalendar();
gc1.setTime(startDate);

GregorianCalendar gc2 = new GregorianCalendar();
Date temp2 = AppUtils.parseDate(endDate, "yyyyMMdd");
gc2.setTime(temp2);
double dayDiff = (gc2.getTimeInMillis() - gc1.getTimeInMillis())/(24*3600000);

// A difference of exactly 0 (end equals the given date) returns false.
return dayDiff > 0.0;
}



// Whether the given date lies at least one whole day before today one year ago.
private boolean isBeyondOneYear(Date startDate){
	GregorianCalendar gc1 = new GregorianCalendar();
	gc1.setTime(startDate);
	
	Calendar calendar = Calendar.getInstance();
	// Today is parsed from its yyyyMMdd text, which drops the time of day before one year is
	// subtracted.
	calendar.setTime(AppUtils.parseDate(AppUtils.getCurrentTimeText(), "yyyyMMdd"));
	calendar.add(Calendar.YEAR, -1);
	GregorianCalendar gc2 = new GregorianCalendar();
	gc2.setTime(calendar.getTime());
	double dayDiff = (gc2.getTimeInMillis() - gc1.getTimeInMillis())/(24*3600000);
	
	// A start exactly one year back gives 0 and is allowed; one day earlier gives 1 and returns
	// true.
	return dayDiff > 0.0;
}

/**
 * Today minus the end date in whole days; a negative value means the end date is after today.
 */
private boolean isEndDateInFuture(){
	GregorianCalendar gc1 = new GregorianCalendar();
	Date temp = AppUtils.parseDate(endDate, "yyyyMMdd");
    gc1.setTime(temp);

    GregorianCalendar gc2 = new GregorianCalendar();
    Date temp2 = AppUtils.parseDate(AppUtils.getCurrentTimeText(),"yyyyMMdd");
	gc2.setTime(temp2);
	double dayDiff = (gc2.getTimeInMillis() - gc1.getTimeInMillis())/(24*3600000);
	System.out.println("\n" + "相差"+ dayDiff +"天");
	return dayDiff < 0.0;
}

/**
 * The same comparison as isEndDateInFuture, applied to the start date.
 */
private boolean isStartDateInFuture(){
	GregorianCalendar gc1 = new GregorianCalendar();
	Date temp = AppUtils.parseDate(startDate, "yyyyMMdd");
    gc1.setTime(temp);

    GregorianCalendar gc2 = new GregorianCalendar();
    Date temp2 = AppUtils.parseDate(AppUtils.getCurrentTimeText(),"yyyyMMdd");
	gc2.setTime(temp2);
	double dayDiff = (gc2.getTimeInMillis() - gc1.getTimeInMillis())/(24*3600000);
	System.out.println("\n" + "相差"+ dayDiff +"天");
	return dayDiff < 0.0;
}



	@Override
	public void onCancel() {

	}
	
	/**
	 * doInBackground runs the HTTP post on a worker thread, and onPostExecute passes the map to
	 * handleResult on the UI thread; any exception becomes a null result.
	 */
	private class QueryTask extends AsyncTask<Map<String, String>, String, Map<String,String>>{
		
		@Override
		protected Map<String,String> doInBackground(Map<String, String>... params) {	
			Map<String, String> response = null;
			try {
					response = HttpClientUtil.postWithShortTimeout(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;
		}
		
		@Override
		protected void onPostExecute(Map<String, String> result) {
			handleResult(result);
			super.onPostExecute(result);
		}
		
		
		/**
		 * A null response shows a network-error dialog, a returnCode other than 000000 shows the
		 * looked-up server message, and success fills or extends the list; every path then resets
		 * loading and closes the progress dialog.
		 */
		protected void handleResult(Map<String, String> response) {
			if (response != null) {
				if (response.get("returnCode").equals("000000")) {
					try {
						// First page: the list is replaced, the summary row is shown and the total
						// count and page count come from the response.
						if (firstPage) {
							binding.summaryRow.setVisibility(View.VISIBLE);
							System.out.println("trade--------------"+response.get("totRecNum"));
							// Empty respTxnData yields an empty list, so the empty view appears
							// instead of a parse attempt.
							if (AppUtils.isEmptyString(response.get("respTxnData")))
								records=new ArrayList<Map<String,String>>();
							else
								records = XmlMapParser.parseToList(response.get("respTxnData"));
							adapter.setData(records);
							firstPage=false;							
							totalCountView.setText(response.get("totRecNum"));
							totalPages=response.get("pageCnt");
							currentPage=response.get("pageNo");
							// The next page is the response's pageNo plus one, for example pageNo
							// "1" gives nextPage "2"; once currentPage equals pageCnt, the scroll
							// listener stops requesting.
							int nextP=Integer.parseInt(response.get("pageNo"))+1;
							nextPage=String.valueOf(nextP);
						} else {
							List<Map<String, String>> temp=new ArrayList<Map<String, String>>();
							if(AppUtils.isEmptyString(response.get("respTxnData")))
								temp=new ArrayList<Map<String,String>>();
							else
								temp = XmlMapParser.parseToList(response.get("respTxnData"));
							// Later pages are appended to the same list, so rows already shown
							// keep their positions.
							records.addAll(temp);
							adapter.setData(records);
							currentPage=response.get("pageNo");
							int nextP=Integer.parseInt(response.get("pageNo"))+1;
							nextPage=String.valueOf(nextP);
							System.out.println("下一页--- "+nextPage);
						}
						loading=false;
					} catch (DocumentException e) {
						e.printStackTrace();
					}
				} else {
					LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, ErrorMessages.lookupMessage(response.get("returnCode"), response.get("message")), null);
					dialog.show();
				}
			} else {
				LoadingDialog dialog = new LoadingDialog(tftjar_QueryTradeActivity.this, StringResources.getNetworkErrorMessage(), null);
				dialog.show();
				System.out.println("返回为空");
			}
			loading=false;
			progressDialog.dismiss();
			// Resets the pull-to-refresh widget's internal state after each response.
			pullListView.onRefreshComplete();
		}

	}
}
