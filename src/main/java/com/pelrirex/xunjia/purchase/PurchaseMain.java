/*
 * Shows portal pages in a WebView and decides where each tapped link goes: a native screen, the
 * system browser, a new instance of this activity, or the same WebView. It keeps the title bar,
 * the supplier bar and the error view in step with the loaded URL. The getExtraData, initViews,
 * initData and setListeners overrides read the intent extras, bind the views, start the first load
 * and attach the click handlers. Pages that need login go through a stored or freshly fetched
 * token, which is signed into an auto-login URL. Three broadcast receivers, registered only while
 * the activity is attached to a window, carry tip text, close requests and copy results. Tips
 * reach the screen through a Handler.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.CalendarSelectorActivity1;
import com.pelrirex.xunjia.CertificationActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dlg.AgreeDialog;
import com.pelrirex.xunjia.model.other.AutoLoginToken;
import com.pelrirex.xunjia.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.resouce.DeviceInfo;
import com.pelrirex.xunjia.util.ImageUtils;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.SignUtils;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.views.CenterPictureTextView;
import com.xinxin.tool.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseMain extends BaseActivity {

	private static final String TAG = "PurchaseMain";

	/* 提示信息显示区域 */
	private LinearLayout tipLayout;
	/* 页面回调 */
	private PurchaseCallback callback;
	/* 产品id */
	private String productId = "";
	/* 网页标题栏信息 */
	private ImageView backButton, rightButton;
	/**
	 * Price and stock entry in the title bar, visible only on price-list pages. Its visibility
	 * also decides whether onActivityResult reloads the page.
	 */
	private TextView rightText;
	private TextView titleView;
	/**
	 * Last title reported by the WebChromeClient. handlePageLoaded skips its callbacks while this
	 * is empty or equals the 404 title.
	 */
	private String pageTitle;
	/* webview */
	private WebView webView;
	/* 网页地址 */
	private String currentUrl;
	/* 是否需要登陆 */
	private boolean needLogin;
	/* 网络异常视图 */
	private LinearLayout networkErrorLayout;
	/* 网络异常重新加载 */
	private CenterPictureTextView warmRefreshView;
	/* 进入当前页的来源 */
	private String fromPage;
	/* 标志是否打开新网页 */
	private static boolean openNewPage = false;
	/* 购拍的底部栏 */
	private PurchaseBottom bottomBar;
	/* 对话框 */
	private AlertDialog progressDialog;

	/**
	 * Does nothing when no dialog exists, so onPageFinished and every error path can call it
	 * freely. Nulling the field makes the next showProgressDialog build a fresh dialog.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Reuses the dialog while it is still referenced, so repeated loads do not stack several
	 * dialogs.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = AppUtils.createProgressDialog(this, "");
		}
		progressDialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so any view lookups the base class makes during
		// creation already find these views.
		setContentView(R.layout.activity_purchase_main);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		// All three receivers are registered here and unregistered in onDetachedFromWindow, so
		// broadcasts are only handled while the window is attached.
		super.onAttachedToWindow();

		// 注册提示更新广播
		registerTipUpdateReceiver();
		// 注册关闭窗口
		registerCloseWindowReceiver();
		// 注册复制线路回调
		registerCopyResultReceiver();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// 取消提示更新广播
		unregisterTipUpdateReceiver();
		// 取消关闭窗口
		unregisterCloseWindowReceiver();
		// Unregisters the copy-result receiver registered in onAttachedToWindow, keeping
		// registrations paired one to one.
		unregisterCopyResultReceiver();
	}

	/**
	 * 复制线路结果回调, 通知底部栏
	 */
	private BroadcastReceiver copyResultReceiver = new BroadcastReceiver() {

		// bottomBar is only created in initData, so a broadcast arriving before then is dropped.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (bottomBar != null)
				bottomBar.shareXianlu();
		}

	};

	private void registerCopyResultReceiver() {
		if (copyResultReceiver != null) {
			IntentFilter filter = new IntentFilter(
					"com.pelrirex.xunjia.CopyGuidanceActivity.ACTION_RESULT");
			registerReceiver(copyResultReceiver, filter);
		}
	}

	private void unregisterCopyResultReceiver() {
		if (copyResultReceiver != null) {
			unregisterReceiver(copyResultReceiver);
		}
	}

	/**
	 * 用于关闭当前页面
	 */
	private final static String ACTION_CLOSE_WINDOW = "com.pelrirex.xunjia.purchase.ACTION_CLOSE_WINDOW";

	private BroadcastReceiver closeWindowReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A close broadcast reaches every attached instance of this activity. Only instances
			// opened without needLogin finish, so a login-backed page survives while the detail
			// pages stacked on it close.
			if (ACTION_CLOSE_WINDOW.equals(action)) {
				AppUtils.logDebug(TAG, "action:" + action);

				if (!needLogin) {
					((PurchaseMain) context).finish();
				}
			}
		}
	};

	private void registerCloseWindowReceiver() {
		if (closeWindowReceiver != null) {
			IntentFilter filter = new IntentFilter(ACTION_CLOSE_WINDOW);
			registerReceiver(closeWindowReceiver, filter);
		}
	}

	private void unregisterCloseWindowReceiver() {
		if (closeWindowReceiver != null) {
			unregisterReceiver(closeWindowReceiver);
		}
	}

	// 定义提示信息更新标识
	public final static String ACTION_TIP_UPDATE = "com.pelrirex.xunjia.purchase.ACTION_TIP_UPDATE";

	/**
	 * 提示信息更新
	 */
	private BroadcastReceiver tipUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_TIP_UPDATE.equals(action)) {
				// A non-empty message is shown as a tip. A "color" extra of 1 selects the colored
				// tip and anything else, including absence, gives the plain one.
				String message = intent.getStringExtra("message");
				AppUtils.logDebug(TAG, "onReceive " + message);
				if (!TextUtils.isEmpty(message)) {
					// The tip goes through messageHandler instead of being shown directly, so the
					// display code lives in handleMessage next to the error handling.
					Message msg = new Message();
					msg.what = tipMessageWhat;
					msg.obj = message;
					msg.arg1 = intent.getIntExtra("color", 0);
					messageHandler.sendMessage(msg);
				}

				// A missing or zero sign_status is ignored. Positive values are forwarded with
				// type -1.
				int signStatus = intent.getIntExtra("sign_status", 0);
				AppUtils.logDebug(TAG, "signStatus " + signStatus);
				if (signStatus > 0 && callback != null) {
					callback.onSignStatus(-1, signStatus);
				}
			}
		}
	};

	private void registerTipUpdateReceiver() {
		if (tipUpdateReceiver != null) {
			IntentFilter filter = new IntentFilter(ACTION_TIP_UPDATE);
			registerReceiver(tipUpdateReceiver, filter);
		}
	}

	private void unregisterTipUpdateReceiver() {
		if (tipUpdateReceiver != null) {
			unregisterReceiver(tipUpdateReceiver);
		}
	}

	/**
	 * The positive value 16 keeps tip messages apart from WebViewClient error codes, which are
	 * negative and arrive in the same handler as "what" values.
	 */
	private final int tipMessageWhat = 16;
	/**
	 * 消息处理
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// onReceivedError posts the raw WebView error code. Every code except the tip marker
			// therefore ends in the default branch, which shows the error view and reports
			// ERROR_HOST_LOOKUP no matter which error happened.
			switch (msg.what) {
			case WebViewClient.ERROR_HOST_LOOKUP: // 主机找不到
				showNetworkError(WebViewClient.ERROR_HOST_LOOKUP);
				break;
			case tipMessageWhat:
				String message = String.valueOf(msg.obj);
				if (!TextUtils.isEmpty(message)) {
					if (msg.arg1 == 1) {
						AlertUtil.showColoredTip(PurchaseMain.this, message, tipLayout);
					} else {
						AlertUtil.showTip(PurchaseMain.this, message, tipLayout);
					}
				}
				break;
			default:
				showNetworkError(WebViewClient.ERROR_HOST_LOOKUP);
				break;
			}

		}
	};

	/**
	 * 保存产品id, 供应商时显示或隐藏供应商操作栏
	 * 
	 * @param visibility
	 * @param productId
	 */
	public void showProviderBar(int visibility, String productId) {
		// The id is stored even when the bar is not shown. The supplier bar changes only for a
		// non-empty id and a supplier user. Visibility values other than VISIBLE and GONE leave it
		// untouched.
		this.productId = productId;
		if (!TextUtils.isEmpty(productId) && isSupplier()) {
			if (visibility == View.VISIBLE) {
				if (bottomBar != null) {
					bottomBar.hideBottom();
				}
				findViewById(R.id.llyt_provider).setVisibility(View.VISIBLE);
			} else if (visibility == View.GONE) {
				findViewById(R.id.llyt_provider).setVisibility(View.GONE);
			}
		} else {
			rightText.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断当前是否是供应商
	 */
	boolean isSupplier() {
		// Needs AppConfig.userInfo and its b2b_type to be non-null. Type "1", in any letter case,
		// counts as supplier.
		boolean isSupplier = AppConfig.userInfo.b2b_type.equalsIgnoreCase("1");
		return isSupplier;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llyt_price_stock:
				if (!TextUtils.isEmpty(productId)) {
					Intent calendar = new Intent(PurchaseMain.this,
							CalendarSelectorActivity1.class);
					calendar.putExtra("serializable", productId);
					calendar.putExtra("resultSerializable", false);

					// The calendar opens on a one-year window. For example, if today formats as
					// the start date, end is today plus 365 days. Both checkedTime and
					// sendTeamTime get today's date.
					String format = getString(R.string.from_date_format);
					SimpleDateFormat sdf = new SimpleDateFormat(format,
							Locale.getDefault());
					Calendar now = Calendar.getInstance(Locale.getDefault());

					String content = sdf.format(now.getTime());
					Calendar end = Calendar.getInstance(Locale.getDefault());
					end.add(Calendar.DATE, 365);
					String destory_time = sdf.format(end.getTime());

					calendar.putExtra("checkedTime", sdf.format(now.getTime()));
					calendar.putExtra("sendTeamTime", content);
					calendar.putExtra("destory_time", destory_time);
					calendar.putExtra("calendar_title",
							getString(R.string.providers_price_store));
					// Request code 1 is the only difference from the tv_right entry below, which
					// uses 2. onActivityResult does not look at the code.
					AppUtils.startActivityForResult(PurchaseMain.this, calendar, 1);
				}
				break;

			// The dialog labels are swapped. The cancel slot shows the confirm-hide text and the
			// ok slot shows cancel. The ok click only dismisses, and hideProductLine runs only
			// when llCancel is clicked.
			case R.id.llyt_hide_line:
				// 隐藏线路
				final AgreeDialog dialog = new AgreeDialog(PurchaseMain.this);
				// 覆盖确定OK事件
				dialog.getOkLayout().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setCancelText(R.string.providers_hide_line_ok)
						.setOkText(R.string.cancel).setDismissOnClick(false)
						.setInfoText(R.string.providers_hide_line_info);
				dialog.setOnAgreeClickListener(new AgreeDialog.OnAgreeClickListener() {
					@Override
					public void onClick2(View v) {
						dialog.dismiss();
						switch (v.getId()) {
						case R.id.llCancel:
							hideProductLine();
							break;

						default:
							break;
						}
					}
				});
				dialog.show();
				break;

			case R.id.tv_right:
				if (!TextUtils.isEmpty(productId)) {
					Intent calendar = new Intent(PurchaseMain.this,
							CalendarSelectorActivity1.class);
					calendar.putExtra("serializable", productId);
					calendar.putExtra("resultSerializable", false);

					String format = getString(R.string.from_date_format);
					SimpleDateFormat sdf = new SimpleDateFormat(format,
							Locale.getDefault());
					Calendar now = Calendar.getInstance(Locale.getDefault());

					String content = sdf.format(now.getTime());
					Calendar end = Calendar.getInstance(Locale.getDefault());
					end.add(Calendar.DATE, 365);
					String destory_time = sdf.format(end.getTime());

					calendar.putExtra("checkedTime", sdf.format(now.getTime()));
					calendar.putExtra("sendTeamTime", content);
					calendar.putExtra("destory_time", destory_time);
					calendar.putExtra("calendar_title",
							getString(R.string.providers_price_store));
					AppUtils.startActivityForResult(PurchaseMain.this, calendar, 2);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Does nothing for an empty product id. On success it returns result code 4 with
	 * hideSucceed=true to the caller and finishes. Every failure only hides the loading indicator,
	 * and the page stays open.
	 */
	void hideProductLine() {
		if (!TextUtils.isEmpty(productId)) {
			httpHelper = createHttpHelper("");
			httpHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));

			Map<String, String> params = new HashMap<String, String>();
			// "show"=0 is the parameter sent to hide the line.
			params.put("show", "0");
			params.put("product_id", productId);

			String url = "http://b2b.tradeportal.example/api/app/set_sup_product_status?d=android&ver=3.6&sign=";
			httpHelper.sendRequest(url, params, new ImageUtils.HttpCallbacks() {
				@Override
				public void serviceError(int error_code) {
					httpHelper.hideLoading();
				}

				@Override
				public void responseSuccessed(String result) {
					httpHelper.hideLoading();
					Intent intent = new Intent();
					intent.putExtra("hideSucceed", true);
					PurchaseMain.this.setResult(4, intent);
					PurchaseMain.this.finish();
				}

				@Override
				public void responseError(int error_code) {
					httpHelper.hideLoading();
				}

				@Override
				public void resolveDataError(Exception e) {
					httpHelper.hideLoading();
				}

				@Override
				public void noNetWorkError() {
					httpHelper.hideLoading();
				}
			}, true, false);
		}
	}

	/**
	 * 显示网络错误视图
	 * 
	 * @param errorCode
	 */
	protected void showNetworkError(int errorCode) {
		// INVISIBLE keeps the WebView's layout space while the error layout is shown. Reloading
		// through the back or refresh buttons makes it visible again.
		networkErrorLayout.setVisibility(View.VISIBLE);
		updateRightButton(currentUrl);
		webView.setVisibility(View.INVISIBLE);
		dismissProgressDialog();

		if (callback != null) {
			callback.onError(errorCode);
		}
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy, whether from finish, a close broadcast or the system, so the
		// bottom bar's purchase data is refreshed each time.
		super.onDestroy();
		if (bottomBar != null) {
			bottomBar.refreshMyPurchase();
		}
	}

	/**
	 * 判断是否为认证链接
	 * 
	 * @param url
	 * @return
	 */
	private boolean isCertificationUrl(String url) {
		// Plain substring matching on five certification paths. Query strings or hosts do not
		// matter.
		boolean is = false;
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("/applink/cert/busi_shop_open_auth")
					|| url.contains("/applink/cert/busi_lisence")
					|| url.contains("/applink/cert/busi_permission")
					|| url.contains("/applink/cert/personal_id_back")
					|| url.contains("/applink/cert/personal_id_front")) {
				is = true;
			}
		}
		return is;
	}

	/**
	 * 如果是买家进入我的购拍
	 * 
	 * @param type
	 */
	private void openMyPurchase(int type) {
		// Nothing happens when there is no user or the type is empty. Type "1" shows a tip, "2"
		// opens the list, and any other value shows the not-certified tip. The type argument is
		// ORed into the intent's flag bits.
		if (AppConfig.userInfo != null && !TextUtils.isEmpty(AppConfig.userInfo.b2b_type)) {
			if ("1".equals(AppConfig.userInfo.b2b_type)) {
				sendTipUpdate(getResources().getString(
						R.string.error_mypurchase_is_supplier));
			} else if ("2".equals(AppConfig.userInfo.b2b_type)) {
				ActivityTransition.setAnimations(R.anim.slide_in_right,
						R.anim.alpha_out_left);
				Intent intent = new Intent(this, MyPurchaseActivity.class);
				intent.addFlags(type);
				AppUtils.startActivity(this, intent);
			} else {
				sendTipUpdate(getResources().getString(
						R.string.error_mypurchase_not_cert));
			}
		}
	}

	/**
	 * 统一处理连接响应
	 * 
	 * @param url
	 * @return
	 */
	private boolean handleAppLink(String url) {
		// Checks run in this order and the first match wins. A true return means the link was
		// handled natively and the WebView must not load it. For example, a URL containing both a
		// certification path and "air_tickets" opens certification.
		boolean shouldOverride = false;
		if (!TextUtils.isEmpty(url)) {
			AppUtils.logDebug(TAG, "appLink[url:" + url + "]");
			if (isCertificationUrl(url)) {
				AppUtils.logDebug(TAG, "enter certificationActivity.");
				Intent intent = new Intent(this, CertificationActivity.class);
				AppUtils.startActivity(this, intent);

				shouldOverride = true;
			} else if (url.contains("/applink/list/qiatan_list")) {
				// 洽谈列表
				openMyPurchase(3);

				shouldOverride = true;
			} else if (url.contains("/applink/list/supplier_list")) {
				// 供应商列表
				openMyPurchase(4);

				shouldOverride = true;
			} else if (url.contains("/applink/list/colle_list")) {
				// 收藏列表
				openMyPurchase(5);

				shouldOverride = true;
			} else if (url.contains("air_tickets")) {
				// 机票查询
				openAirTicketQuery();

				// "air_tickets" is matched anywhere in the URL, not only as a path segment.
				shouldOverride = true;
			} else if (url.startsWith("tel:")) {
				// 拨电话
				AppUtils.callPhone(url, this);
				shouldOverride = true;
			}
		}
		return shouldOverride;
	}

	/**
	 * 机票查询
	 */
	private void openAirTicketQuery() {
		// Uses the same role gate as openMyPurchase: only type "2" opens the ticket screen, and
		// the other non-empty types show a tip.
		if (AppConfig.userInfo != null && !TextUtils.isEmpty(AppConfig.userInfo.b2b_type)) {
			if ("1".equals(AppConfig.userInfo.b2b_type)) {
				// 供应商
				sendTipUpdate(getResources().getString(
						R.string.error_mypurchase_airticket));
			} else if ("2".equals(AppConfig.userInfo.b2b_type)) {
				// 买家
				ActivityTransition.setAnimations(R.anim.slide_in_right,
						R.anim.alpha_out_left);
				Intent airCalendar = new Intent(this, TicketQueryActivity.class);
				AppUtils.startActivity(this, airCalendar);
			} else {
				// 其他
				sendTipUpdate(getResources().getString(
						R.string.error_mypurchase_not_cert));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with Analytics.onPause below, so each visible period of this page is reported
		// under the same name.
		Analytics.onResume(this, "PurchaseMain");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Analytics.onPause(this, "PurchaseMain");
	}

	/**
	 * 获取进入当前页来源
	 * 
	 * @return
	 */
	public String getFromPage() {
		return fromPage;
	}

	/**
	 * 加载带有需要登陆属性的页面
	 * 
	 * @param url
	 * @param nelLogin
	 */
	private void loadUrlWithLogin(String url, boolean nelLogin) {
		// An empty URL does nothing, not even the dialog. Otherwise the progress dialog shows
		// first and is dismissed by onPageFinished or an error path. A login page reuses the
		// stored token if it was saved under 120000 ms (two minutes) ago. For example, 90000 ms
		// reuses it and 150000 ms fetches a new one.
		if (!TextUtils.isEmpty(url)) {
			showProgressDialog();
			if (nelLogin) {
				if (AppConfig.userInfo != null) {
					long loginTime = PrefUtil.getTokenTime(this, AppConfig.userInfo.uid);
					long during_time = System.currentTimeMillis() - loginTime;
					AppUtils.logDebug(TAG, "during_time = " + during_time
							+ " out_time = 120000");
					if (during_time > 120000L) {
						// The token request carries no URL. Its success callback loads currentUrl,
						// which every shown caller passes here anyway.
						requestLoginToken();
					} else {
						loadAutoLoginUrl(
								PrefUtil.getToken(this, AppConfig.userInfo.uid), url);
					}
				} else {
					loadPage(url);
				}
			} else {
				loadPage(url);
			}
		}
	}

	/**
	 * 开始登陆，加载登陆后网页
	 * 
	 * @param token
	 * @param url
	 */
	private void loadAutoLoginUrl(String token, String url) {
		// The timestamp is seconds adjusted by the server offset. For example, 1000 s with offset
		// "30" gives "970". A non-numeric offset makes Long.parseLong throw. The signature covers
		// token, time, uuid and uid concatenated in that order, so changing the order changes the
		// sign.
		String token_org = token;
		AppUtils.logDebug(TAG, "token_org loaded.");
		long time_now = System.currentTimeMillis() / 1000;
		long time_diff = time_now - Long.parseLong(AppConfig.serverTimeOffset);
		String time = String.valueOf(time_diff);
		String uuid = DeviceInfo.getUuid();
		String uid = AppConfig.userInfo.uid;
		String str_info = token_org + time + uuid + uid;
		String token_end = SignUtils.sign(str_info);
		String defaulturl = url;

		// Keeps the unsigned token under this uid for reuse by loadUrlWithLogin.
		PrefUtil.saveToken(this, token_org, uid);

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("time", time);
		params.put("uuid", uuid);
		params.put("token", token_end);
		params.put("defaulturl", defaulturl);

		String alogin_url = "http://www.tradeportal.example/alogin?d=android&ver=3.6&sign="
				+ AppUtils.signParams(AppUtils.buildParams(params));
		loadPage(alogin_url);
	}

	/**
	 * Callbacks for the get_token request. Success signs the new token into the auto-login URL.
	 * Response, parse and service errors all show the error view with ERROR_HOST_LOOKUP.
	 */
	private ImageUtils.HttpCallbacks requestCallback = new ImageUtils.HttpCallbacks() {
		@Override
		public void responseSuccessed(String result) {
			AppUtils.logDebug(TAG, "responseSuccessed.");
			AutoLoginToken auther = (AutoLoginToken) AppUtils.fromJson(result, AutoLoginToken.class);
			// Assumes the parsed response and its data are non-null. A missing data block fails
			// here before hideLoading runs.
			String token_org = auther.data.token;
			AppUtils.logDebug(TAG, "token received.");
			loadAutoLoginUrl(token_org, currentUrl);

			httpHelper.hideLoading();
		}

		@Override
		public void responseError(int error_code) {
			AppUtils.logDebug(TAG, "error_code." + error_code);
			showNetworkError(WebViewClient.ERROR_HOST_LOOKUP);

			httpHelper.hideLoading();
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.logDebug(TAG, "resolveDataError." + e);
			showNetworkError(WebViewClient.ERROR_HOST_LOOKUP);

			httpHelper.hideLoading();
		}

		@Override
		public void serviceError(int error_code) {
			AppUtils.logDebug(TAG, "enter serviceError.");
			showNetworkError(WebViewClient.ERROR_HOST_LOOKUP);

			httpHelper.hideLoading();
		}

		@Override
		public void noNetWorkError() {
			AppUtils.logDebug(TAG, "enter noNetWorkError.");

			// Unlike the other failures, this path builds the error view itself and does not call
			// callback.onError. It also clears openNewPage, so the next link tap loads in place.
			updateRightButton(currentUrl);
			setOpenNewPage(false);

			networkErrorLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.INVISIBLE);
			dismissProgressDialog();

			httpHelper.hideLoading();
		}
	};

	/**
	 * 请求登陆token
	 */
	private void requestLoginToken() {
		// Replaces the shared httpHelper field, which the request callbacks read when they hide
		// loading.
		httpHelper = createHttpHelper("");
		httpHelper.setAlertLayout((LinearLayout) findViewById(R.id.llAlert));

		String checkTokenUrl = "http://www.tradeportal.example/portalsoft.php/portalsoft/api/get_token?d=android&ver=3.6&sign=";
		// GET parameters contain only uid, taken from AppConfig.userInfo.
		httpHelper.sendRequest(checkTokenUrl, getRequestParams(BaseActivity.RequestType.GetType), requestCallback, true,
				true);
	}

	/**
	 * 加载页面
	 * 
	 * @param url
	 */
	private void loadPage(String url) {
		// url must be non-null. Matching pages get the fapp marker: "…/xianlu/info?id=7" becomes
		// "…&fapp" and "…/supplier/index" becomes "…?fapp".
		AppUtils.logDebug(TAG, "url:" + url);
		if (needsFappParam(url)) {
			webView.loadUrl(url + (url.contains("?") ? "&fapp" : "?fapp"));
		} else {
			webView.loadUrl(url);
		}

		// The price-list check runs on the URL actually loaded. For a login page that is the
		// auto-login URL, so the target's path does not count.
		if (url.contains("/xianlu/price_list")) {
			rightText.setVisibility(View.VISIBLE);
		} else {
			rightText.setVisibility(View.GONE);
		}

		if (url.contains("/xianlu/price_list")) {
			// bottomBar must already exist, which is why initData creates it before the first
			// load.
			bottomBar.hideBottom();
		}
	}

	/**
	 * Paths listed here get the fapp marker in loadPage. Adding a path changes every URL loaded
	 * for it.
	 */
	private boolean needsFappParam(String url) {
		if (!TextUtils.isEmpty(url)
				&& (url.contains("/supplier/info")
						|| url.contains("/supplier/index")
						|| url.contains("/xianlu/info")
						|| url.contains("/xianlu/index")
						|| url.contains("/xianlu/price_list")
						|| url.contains("/search/index/xianlu")
						|| url.contains("/supplier/lines") || url
						.contains("/xianlu/qrcode"))) {
			return true;
		}
		return false;
	}

	/**
	 * 设置标题栏
	 */
	private void setupTitleBar() {
		// Runs once in initData. Later page changes update the title through onReceivedTitle, not
		// here.
		updateBackIcon();
		titleView.setText(R.string.purchase_title);
		rightButton.setImageResource(R.drawable.btn_purchase);
	}

	/**
	 * 更新后退图标
	 */
	private void updateBackIcon() {
		// The home URL, with or without the fapp marker, and an empty URL show the refresh icon.
		// Any other start URL shows back. This matches onBackClick, which reloads on home and
		// finishes elsewhere.
		if (!TextUtils.isEmpty(currentUrl)) {
			if ("http://m.tradeportal.example/".equals(currentUrl)
					|| "http://m.tradeportal.example/?fapp"
							.equals(currentUrl)) {
				backButton.setImageResource(R.drawable.btn_refresh);
			} else {
				backButton.setImageResource(R.drawable.btn_back);
			}
		} else {
			backButton.setImageResource(R.drawable.btn_refresh);
		}
	}

	/**
	 * 更新右边按钮
	 * 
	 * @param currentUrl
	 */
	private void updateRightButton(String currentUrl) {
		// The my-purchase button shows only on the home URL when the page was not opened from
		// collection or contract. An empty URL leaves the buttons as they are.
		if (!TextUtils.isEmpty(currentUrl)) {
			if ("http://m.tradeportal.example/".equals(currentUrl)
					|| "http://m.tradeportal.example/?fapp"
							.equals(currentUrl)) {
				if (isSpecialPage()) {
					rightButton.setVisibility(View.GONE);
					findViewById(R.id.ivTitleRight).setVisibility(View.GONE);
				} else {
					rightButton.setVisibility(View.VISIBLE);
				}
			} else {
				rightButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置是否打开新网页
	 * 
	 * @param openNewPage
	 */
	private void setOpenNewPage(boolean openNewPage) {
		// The field is static, so this changes the flag for every instance of this activity in the
		// process, not only the current one.
		this.openNewPage = openNewPage;
	}

	/**
	 * 打开新窗口
	 * 
	 * @param url
	 */
	private void openNewPurchasePage(String url) {
		// The new instance always starts without login and carries the product id. It gets no
		// "from" extra, so it is never a special page. It also gets no mOpenNewPage extra, so
		// getExtraData resets the shared flag to true.
		if (!TextUtils.isEmpty(url)) {
			ActivityTransition.setAnimations(R.anim.slide_in_right,
					R.anim.alpha_out_left);
			Intent intent = new Intent(this, PurchaseMain.class);
			intent.putExtra("mUrl", url);
			intent.putExtra("needLogin", false);
			if (!TextUtils.isEmpty(productId)) {
				intent.putExtra("serializable", productId);
			}
			AppUtils.startActivity(PurchaseMain.this, intent);
		}
	}

	/**
	 * 配置WebView
	 */
	private void configureWebViews() {
		configureWebView(webView);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				StringBuffer sb = new StringBuffer();
				sb.append("onReceivedError,").append("errorCode:")
						.append(errorCode).append(";description:")
						.append(description).append(";failingUrl:")
						.append(failingUrl);
				AppUtils.logDebug(TAG, sb.toString());

				// The raw error code becomes the handler's "what". See the handler's default
				// branch.
				messageHandler.sendEmptyMessage(errorCode);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppUtils.logDebug(TAG, "shouldOverrideUrlLoading, url:" + url);
				// With the flag false, finance and single-entry pages load in place. Any other URL
				// sets the flag: supplier info opens a new window, and the rest load in place. So
				// the first ordinary tap stays here and the next one opens a new window. With the
				// flag true, the home URL triggers handleHomeUrl, special pages load in place, and
				// everything else opens a new window.
				boolean shouldOverride = true;
				if (!handleAppLink(url)) {
					// An external page goes to the system browser and shouldOverride stays true,
					// so the WebView does not also load it.
					if (isExternalPage(url)) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else if (!openNewPage) {
						AppUtils.logDebug(TAG, "shouldOverrideUrlLoading is not jump.");
						if (url.contains("/finance/home")
								|| url.contains("entwap/single")) {
							shouldOverride = false;
						} else {
							setOpenNewPage(true);
							if (isSupplierInfoUrl(url)) {
								AppUtils.logDebug(TAG, "shouldOverrideUrlLoading is jump.");
								openNewPurchasePage(url);
							} else {
								shouldOverride = false;
							}
						}
					} else {
						if ("http://m.tradeportal.example/".equals(url)) {
							shouldOverride = handleHomeUrl(url);
						} else if (isSpecialPage()) {
							shouldOverride = false;
						} else {
							AppUtils.logDebug(TAG, "shouldOverrideUrlLoading is jump.");
							openNewPurchasePage(url);
						}
					}
				}
				return shouldOverride;
			}

			// Only http and https URLs on hosts outside the portal's own domain count. A null host
			// also counts as external. Other schemes fall through to the in-app rules.
			private boolean isExternalPage(String url) {
				Uri uri = Uri.parse(url);
				String host = uri.getHost();
				return ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
						&& (host == null || !host.endsWith(".tradeportal.example"));
			}

			private boolean isSupplierInfoUrl(String url) {
				boolean is = false;
				if (!TextUtils.isEmpty(url)
						&& url.contains("/supplier/info")) {
					is = true;
				}
				return is;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				AppUtils.logDebug(TAG, "onPageStarted, url:" + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AppUtils.logDebug(TAG, "onPageFinished, url:" + url);

				dismissProgressDialog();
				// Images are blocked when the WebView is configured and unblocked as each page
				// finishes, so text appears before images load.
				webView.getSettings().setBlockNetworkImage(false);
				updateRightButton(url);
				handlePageLoaded(url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				AppUtils.logDebug(TAG, "onProgressChanged, newProgress:"
						+ newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				AppUtils.logDebug(TAG, "onReceivedTitle, title:" + title);
				// Stored even when empty, so handlePageLoaded skips pages that report no title.
				pageTitle = title;

				if (!TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}
			}
		});
	}

	/**
	 * 是否从收藏或签约页面进入
	 * 
	 * @return
	 */
	private boolean isSpecialPage() {
		// Exact, case-sensitive match on the "from" extra. A null fromPage counts as not special.
		if ("CollectionFragment".equals(fromPage)
				|| "SignContractFragment".equals(fromPage)) {
			return true;
		}

		return false;
	}

	/**
	 * 点击从详情返回主页
	 * 
	 * @param url
	 * @return
	 */
	private boolean handleHomeUrl(String url) {
		// Always returns false, so the WebView goes on to load the home URL in place. From a
		// special page it reports an error. Otherwise it broadcasts a close, which finishes every
		// attached instance that was opened without needLogin.
		if (!TextUtils.isEmpty(url)) {
			if (isSpecialPage()) {
				if (callback != null) {
					callback.onError(WebViewClient.ERROR_HOST_LOOKUP);
				}
			} else {
				sendBroadcast(new Intent(PurchaseMain.ACTION_CLOSE_WINDOW));
			}
		} else {
			AppUtils.logDebug(TAG, "url is null.");
		}
		return false;
	}

	/**
	 * 页面加载完成后通知回调
	 * 
	 * @param url
	 */
	private void handlePageLoaded(String url) {
		// Skips untitled and 404 pages. Line and supplier detail pages report their URL and the
		// stored product id. An index page reached from a special source reports an error.
		if (!TextUtils.isEmpty(pageTitle)
				&& !"404 Page Not Found".equals(pageTitle)) {
			if (url.contains("/xianlu/info")
					|| url.contains("/supplier/info")) {
				if (callback != null) {
					callback.onSupplierInfo(url, productId);
				}
			}
			if (isSpecialPage() && url.contains("/xianlu/index")) {
				if (callback != null) {
					callback.onError(WebViewClient.ERROR_HOST_LOOKUP);
				}
			}
		}
	}

	/**
	 * 配置WebView
	 * 
	 * @param wv
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView wv) {
		if (wv != null) {
			// JavaScript is needed for the bridge below. Images start blocked until
			// onPageFinished.
			wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setBlockNetworkImage(true);
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setUseWideViewPort(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			// The bridge receives the callback held at this moment. A callback set later through
			// setPurchaseCallback does not replace the one already passed.
			wv.addJavascriptInterface(new JsWriteApp(callback), "JsWriteApp");
		}
	}

	/**
	 * 价格库存入口可见时刷新页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from any request reloads the page while the price and stock entry is visible,
		// so a price-list page shows the prices just edited.
		if (rightText.getVisibility() == View.VISIBLE) {
			webView.reload();
		}
	}

	/**
	 * 发送提示更新消息
	 * 
	 * @param message
	 */
	public void sendTipUpdate(String message) {
		// No "color" extra is set, so the plain tip is shown. Every attached instance's receiver
		// gets this broadcast.
		Intent intent = new Intent();
		intent.setAction(PurchaseMain.ACTION_TIP_UPDATE);
		intent.putExtra("message", message);
		sendBroadcast(intent);
	}

	/**
	 * 我的购拍
	 */
	private void onMyPurchaseClick() {
		// Same role gate as openMyPurchase. An empty type only logs, and a null user does nothing.
		if (AppConfig.userInfo != null) {
			if (!TextUtils.isEmpty(AppConfig.userInfo.b2b_type)) {
				if ("1".equals(AppConfig.userInfo.b2b_type)) {
					sendTipUpdate(getResources().getString(
							R.string.error_mypurchase_is_supplier));
				} else if ("2".equals(AppConfig.userInfo.b2b_type)) {
					AppUtils.logDebug(TAG, "enter MyPurchaseActivity.");
					ActivityTransition.setAnimations(R.anim.slide_in_right,
							R.anim.alpha_out_left);
					Intent intent = new Intent(PurchaseMain.this,
							MyPurchaseActivity.class);
					AppUtils.startActivity(PurchaseMain.this, intent);
				} else {
					sendTipUpdate(getResources().getString(
							R.string.error_mypurchase_not_cert));
				}
			} else {
				AppUtils.logDebug(TAG,
						"valiEnterMyChase fail. please refresh.");
			}
		}
	}

	/**
	 * 设置页面回调
	 * 
	 * @param callback
	 */
	public void setPurchaseCallback(PurchaseCallback callback) {
		// Must be called before initData configures the WebView for the JavaScript bridge to
		// receive this callback.
		this.callback = callback;
	}

	/**
	 * 返回, 在主页时重新加载
	 */
	private void onBackClick() {
		// Only a non-empty URL reacts. For the home URL with or without fapp, none of the fapp
		// paths match, so the page reloads with the login check and the flag cleared. Any other
		// start URL finishes the activity.
		if (!TextUtils.isEmpty(currentUrl)) {
			if ("http://m.tradeportal.example/".equals(currentUrl)
					|| "http://m.tradeportal.example/?fapp"
							.equals(currentUrl)) {
				if (needsFappParam(currentUrl)) {
					AppUtils.finishActivity(PurchaseMain.this);
				} else {
					webView.setVisibility(View.VISIBLE); 
					networkErrorLayout.setVisibility(View.GONE);
					loadUrlWithLogin(currentUrl, needLogin);
					setOpenNewPage(false);
				}
			} else {
				AppUtils.finishActivity(PurchaseMain.this);
			}
		}
	}

	/**
	 * 重新加载页面
	 */
	private void onRefreshClick() {
		// Unlike the back button, this reload leaves the open-new-page flag as it is.
		webView.setVisibility(View.VISIBLE);
		networkErrorLayout.setVisibility(View.GONE);
		loadUrlWithLogin(currentUrl, needLogin);
	}

	@Override
	public void getExtraData() {
		// A missing mOpenNewPage defaults to true, which sets the shared static flag. The
		// serializable extra may be null, replacing the "" default; the isEmpty checks treat both
		// alike.
		currentUrl = getIntent().getStringExtra("mUrl");
		needLogin = getIntent().getBooleanExtra("needLogin", false);
		fromPage = getIntent().getStringExtra("from");
		openNewPage = getIntent().getBooleanExtra("mOpenNewPage", true);
		AppUtils.logDebug(TAG, "getExterData start. mCurrentUrl:" + currentUrl
				+ ";mNeedLogin:" + needLogin);

		productId = getIntent().getStringExtra("serializable");
	}

	@Override
	public void initViews() {
		// Every view used later is bound here, so initData needs this to have run first.
		backButton = (ImageView) findViewById(R.id.ivBack);
		rightText = (TextView) findViewById(R.id.tv_right);
		titleView = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.apm_webview_load);
		rightButton = (ImageView) findViewById(R.id.ivPurchaseRight);
		networkErrorLayout = (LinearLayout) findViewById(R.id.llWarnNetworkError);
		tipLayout = (LinearLayout) findViewById(R.id.tvTip);
		warmRefreshView = (CenterPictureTextView) findViewById(R.id.purchase_warm_refresh);
		findViewById(R.id.llyt_price_stock).setOnClickListener(clickListener);
		ImageView mImageStock = (ImageView) findViewById(R.id.iv_provider_travle_line_price);
		ImageView mImageHide = (ImageView) findViewById(R.id.iv_provider_travle_line_hide);
		mImageStock.setBackgroundDrawable(ImageLoader.createSelector(this,
				R.drawable.ic_provider_travle_line_price_nomal,
				R.drawable.ic_provider_travle_line_price_press));
		mImageHide.setBackgroundDrawable(ImageLoader.createSelector(this,
				R.drawable.ic_provider_travle_line_hide_nomal,
				R.drawable.ic_provider_travle_line_hide_press));
		findViewById(R.id.llyt_hide_line).setOnClickListener(clickListener);
		findViewById(R.id.tv_right).setOnClickListener(clickListener);
	}

	@Override
	public void initData() {
		setupTitleBar();
		// Created before the first load because loadPage may call hideBottom on price-list pages.
		bottomBar = new PurchaseBottom(this);
		loadUrlWithLogin(currentUrl, needLogin);
		configureWebViews();
	}

	@Override
	public void setListeners() {
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMyPurchaseClick();
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick();
			}
		});

		warmRefreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRefreshClick();
			}
		});

		// Returning true consumes every long press, which suppresses the WebView's default
		// long-press handling.
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	/**
	 * 网络请求的参数封装
	 * 
	 * @param type
	 * @return 参数集合
	 */
	public Map<String, String> getRequestParams(BaseActivity.RequestType type) {
		// Only GET requests get uid. AppConfig.userInfo must be non-null for them.
		Map<String, String> params = new HashMap<String, String>(2);
		if (BaseActivity.RequestType.GetType == type) {
			params.put("uid", AppConfig.userInfo.uid);
		}
		return params;
	}

	/**
	 * 购拍的回调
	 */
	public static interface PurchaseCallback {
		/**
		 * Called in this file with ERROR_HOST_LOOKUP for error views, for the home URL from a
		 * special page, and for an index page opened from a special page.
		 */
		public void onError(int errorCode);
		
		/**
		 * The tip receiver calls this with type -1 and a positive status.
		 */
		public void onSignStatus(int type, int signStatus);

		public void onUrlChanged(String url);

		public void onSupplierInfo(String url, String id);

		public void onTitleChanged(String title);

		public void onPageStarted2(String url);

		public void onPageFinished2(String url);

		public void onTipShown(String message);

	}

}
