/*
 * Hosts a hybrid shop web page in a fragment, with a native navigation bar above a HybridWebView
 * and an error view that replaces it when offline or on load failure. The page talks to native
 * code through EventBus events, which update the bar, show toasts and dialogs or open a new web
 * activity. Native clicks go back to the page as JavaScript calls. Events are handled only between
 * onResume and onPause, when the fragment is registered. A URL containing "finance" first fetches
 * a cookie through the presenter, and success(String) stores it and loads the index page.
 */
package com.pelrirex.xunjia.ui.procure;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.IWebBaseView;
import com.pelrirex.xunjia.ui.base.WebBasePresenter;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.example.hybrid.action.HybridActionRemoveAllView;
import com.example.hybrid.action.HybridActionRemoveViewTag;
import com.example.hybrid.action.HybridActionRightButton;
import com.example.hybrid.action.HybridActionSegmentTitle;
import com.example.hybrid.action.HybridActionSetClickable;
import com.example.hybrid.action.HybridActionShowDialog;
import com.example.hybrid.action.HybridActionShowToast;
import com.example.hybrid.action.HybridActionTitle;
import com.example.hybrid.core.HybridAutoLoginManager;
import com.example.hybrid.core.HybridJsFunctionHelper;
import com.example.hybrid.core.HybridWebChromeClient;
import com.example.hybrid.core.HybridWebViewClient;
import com.example.hybrid.db.HybridSpCache;
import com.example.hybrid.interfaces.HybridWebViewListener;
import com.example.hybrid.param.HybridPageStartForResult;
import com.example.hybrid.param.HybridTitle;
import com.example.hybrid.ui.HybridWebViewActivity;
import com.example.hybrid.utils.HybridCommUtil;
import com.example.hybrid.utils.HybridMoreToolUtil;
import com.example.hybrid.utils.HybridStringUtils;
import com.example.hybrid.utils.HybridTitleToolUtil;
import com.example.hybrid.widget.HybridAlertFragment;
import com.example.hybrid.widget.HybridErrorView;
import com.example.hybrid.widget.HybridNavigationView;
import com.example.hybrid.widget.HybridToolShareDialogFragment;
import com.example.hybrid.widget.HybridToolShareListAdapter;
import com.example.hybrid.widget.HybridWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ProcureFragment extends BaseFuncFragment<WebBasePresenter> implements IWebBaseView, HybridWebViewListener {
	// This page's own url: the shared "url" is cleared when a web page opened from here closes.
	private static final String INDEX_URL = "https://m.shop.example/index/app_index";
	/**
	 * Filled from the layout in init and destroyed and nulled in onDestroy; every page load and
	 * JavaScript call goes through it.
	 */
	private HybridWebView hybridWebView;
	/**
	 * Takes the web view's place when offline or after a load error; touching it retries the index
	 * URL.
	 */
	private HybridErrorView hybridErrorView;
	/**
	 * Native title bar whose button callbacks are forwarded to page JavaScript in setListener.
	 */
	private HybridNavigationView hybridNavView;
	/**
	 * Assigned in setListener and handed to each tool dialog opened by right button type 2.
	 */
	private HybridToolShareDialogFragment.DialogListener dialogListener;

	public static ProcureFragment newInstance() {
		return new ProcureFragment();
	}

	@Override
	protected WebBasePresenter getPresenter() {
		// The presenter reports its cookie fetch back through success(String).
		return new WebBasePresenter(this);
	}

	/**
	 * Initializes WebControllerUtil as a side effect before returning the layout.
	 */
	@Override
	public int getLayoutId() {
		// NOTE:  初始化webview工具类
		WebControllerUtil.getInstance(getActivity()).initData();
		return R.layout.fragment_web_page;
	}

	/**
	 * Views are looked up before initWebView and loadUrl, because both use hybridWebView and
	 * hybridErrorView.
	 */
	@Override
	public void init() {
		hybridNavView = findView(R.id.hybridNavView);
		// The "back" entry is added as GONE, so this page shows no back button in the bar.
		hybridNavView.appendNavigation("back", View.GONE);
		hybridNavView.setDensity(HybridCommUtil.getDensity(getActivity()));
		hybridWebView = findView(R.id.hybridWebView);
		hybridErrorView = findView(R.id.hybridErrorView);
		initWebView(hybridWebView);
		loadUrl("https://m.shop.example/index/app_index");
	}

	/**
	 * Both clients get this fragment as the listener for the callbacks it implements below.
	 */
	private void initWebView(final HybridWebView hybridWebView) {
		HybridWebViewClient client = new HybridWebViewClient(hybridWebView, getActivity(), ProcureFragment.this);
		HybridWebChromeClient chromeClient = new HybridWebChromeClient(getActivity(), ProcureFragment.this);
		hybridWebView.setWebViewClient(client);
		hybridWebView.setWebChromeClient(chromeClient);
		hybridWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// A back press is consumed only when the page has history; otherwise false lets
				// the key reach the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK && hybridWebView.canGoBack()) {  //表示按返回键 时的操作
						hybridWebView.goBack();   //后退
						return true;    //已处理
					}
				}
				return false;
			}
		});
	}


	/**
	 * Three outcomes. Offline: hide the page and show the no-network layout. A URL containing
	 * "finance": only start the cookie fetch, with no load here. Otherwise: show the page, tag the
	 * URL, sync cookies, then load it with the extra headers. Cookie sync must come before the
	 * load so the request carries them.
	 */
	private void loadUrl(String url) {
		if (!AppContext.isNetworkAvailable()) {
			hybridWebView.setVisibility(View.GONE);
			hybridErrorView.showNoNetworkLayout();
		} else {
			// A plain substring test, so "finance" anywhere in the URL, including a query, takes
			// this branch.
			if (url.contains("finance")) {
				// NOTE:  打开财务管理，先获取cookie
				mPresenter.fetchWebAuthCookie();
			} else {
				//  普通网页加载，直接访问 URL
				//设备在线、非财务管理，正常加载网页
				hybridWebView.setVisibility(View.VISIBLE);
				hybridErrorView.setErrorLayoutVisible(View.GONE);
				// The tagged URL, not the raw one, is used for both the cookie sync and the load,
				// so they match.
				String loadUrl = Util.addUrlTag(url);
				//NOTE: 同步授权cookie
				HybridAutoLoginManager.getInstance(getActivity()).synCookies(loadUrl);
				//NOTE: 加载网页时附加请求头
				hybridWebView.loadUrl(loadUrl, HybridAutoLoginManager.getInstance(getActivity()).getExtraHeader());
			}
		}
	}

	/**
	 * Wires the nav bar's callbacks to page JavaScript, builds the tool dialog listener and makes
	 * the error view retry on tap.
	 */
	@Override
	public void setListener() {
		// NOTE: HybridNavigatorView的回调监听
		hybridNavView.setNavigationAction(new HybridNavigationView.NavigationAction() {
			@Override
			public void setJSTag(String fnName) {
				// NOTE: 添加tag
				HybridJsFunctionHelper.callJsFunction(hybridWebView, "jsCallNativeCallback", "", fnName, null);
			}

			@Override
			public void removeAllButton(String fnName) {
				// NOTE: 移除所有按钮
				JSONObject jsonObject = HybridStringUtils.getJsonObject("errno", "0");
				// Uses the four-argument overload, replying to fnName with a JSON object built
				// from the errno/"0" pair.
				HybridJsFunctionHelper.callJsFunction(hybridWebView, "jsCallNativeCallback", fnName, jsonObject);
			}

			@Override
			public void segmentTitle(String fnName, JSONObject jsonObject) {
				// NOTE: 切换tag
				HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", "", fnName, jsonObject);
			}

			// Closes through the activity, not the web history; web history back is handled by the
			// key listener.
			@Override
			public void leftViewClick() {
				getActivity().onBackPressed();
			}

			// Type 1 asks the page for share data through page.getShareData with a fresh
			// "JAVA_SH_" callback id. Type 2 opens the tool dialog and sends the same request. Any
			// other type calls fnName directly.
			@Override
			public void rightViewClick(String fnName, int type) {
				switch (type) {
					case 1:
						//NOTE: 分享，向网页获取分享数据
						HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", HybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
						break;
					case 2:
						// NOTE: 工具
						HybridToolShareDialogFragment dialogFragment = HybridToolShareDialogFragment.newInstance(false, true);
						dialogFragment.show(getActivity().getFragmentManager(), "");
						// The field is read at click time, after setListener has assigned it
						// below.
						dialogFragment.setDialogListener(dialogListener);
						HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", HybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
						break;
					default:
						HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", "", fnName, null);
						break;
				}
			}

			// Unlike the default right-button case, this passes the callbackId supplied by the nav
			// bar.
			@Override
			public void titleClickableClick(String fnName, String callbackId) {
				HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", callbackId, fnName, null);
			}
		});

		//更多点击回调监听
		dialogListener = new HybridToolShareDialogFragment.DialogListener() {
			// Copy, open in browser and more all act on INDEX_URL, not on the page the web view
			// currently shows.
			@Override
			public void onClickCopy() {
				// NOTE: 复制
				HybridMoreToolUtil.copyTool(getActivity(), INDEX_URL);
			}

			// Goes through loadUrl, so the offline check applies and any page navigated to is
			// replaced by the index.
			@Override
			public void onClickRefresh() {
				// NOTE: 刷新
				loadUrl("https://m.shop.example/index/app_index");
			}

			@Override
			public void onClickWeb() {
				// NOTE: 跳转浏览器
				HybridMoreToolUtil.gotoBrowser(getActivity(), INDEX_URL);
			}

			@Override
			public void onClickMore() {
				// NOTE: 更多
				HybridMoreToolUtil.moreTool(getActivity(), INDEX_URL);
			}

			@Override
			public void onClickShare(HybridToolShareListAdapter.ShareEntity shareEntity) {
				// NOTE: 分享
				HybridMoreToolUtil.share(shareEntity);
			}
		};

		// Returning true for every event lets the error view consume all touches. Reloading only
		// on ACTION_UP gives one retry per tap, not one per move event.
		hybridErrorView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Retries this page's own URL.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					loadUrl(INDEX_URL);
				}
				return true;
			}
		});
	}

	@Override
	public void goBackClose(WebView webView) {
	}

	/**
	 * Hides the page and shows the network error layout; a tap then retries through the touch
	 * listener.
	 */
	@Override
	public void webViewError() {
		hybridWebView.setVisibility(View.GONE);
		hybridErrorView.showNetworkErrorLayout();
	}

	@Override
	public void setTitle() {
		HybridTitleToolUtil.setTitle(hybridNavView);
	}

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> valueCallback, String accept) {
	}

	/**
	 * Returns false and keeps no reference to filePathCallback.
	 */
	@Override
	public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> filePathCallback, String acceptType) {
		return false;
	}

	@Override
	public void success(String cookie) {
		// NOTE:  将获取到的财务管理Cookie， 同步到SP中
		HybridSpCache.putString("time_cookie", cookie);
		// The index URL contains no "finance", so this takes the normal load path and does not
		// fetch the cookie again.
		loadUrl("https://m.shop.example/index/app_index");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sets "url" again on each resume, since it is cleared when a web page opened from here
		// closes.
		HybridMoreToolUtil.putMap("url", "https://m.shop.example/index/app_index");
		// Matched by unregister in onPause; registering twice without it would make EventBus
		// throw.
		EventBus.getDefault().register(this);
		MobclickAgent.onPageStart("ProcureFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
		MobclickAgent.onPageEnd("ProcureFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared map, then removes child views and destroys the web view before
		// dropping the reference.
		HybridMoreToolUtil.clearMap();
		if (hybridWebView != null) {
			hybridWebView.removeAllViews();
			hybridWebView.destroy();
			hybridWebView = null;
		}
	}

	/**
	 * With no threadMode given, EventBus runs these handlers on the thread that posts the event.
	 */
	@Subscribe
	public void onEventMainThread(HybridActionTitle.HybridParamTitle hybridParamTitle) {
		hybridNavView.setNavigationTitle(hybridParamTitle);
	}

	@Subscribe
	public void onEventMainThread(HybridActionRightButton.HybridParamRightButton hybridParamRightButton) {
		hybridNavView.setRightButton(hybridParamRightButton);
	}

	@Subscribe
	public void onEventMainThread(HybridActionSegmentTitle.HybridParamSegmentTitle hybridParamSegmentTitle) {
		hybridNavView.setSegmentTitle(hybridParamSegmentTitle);
	}

	@Subscribe
	public void onEventMainThread(HybridActionShowToast.HybridParamShowToast hybridParamShowToast) {
		ToastUtil.showToast(hybridParamShowToast.getMessage());
	}

	@Subscribe
	public void onEventMainThread(HybridActionShowDialog.HybridParamShowDialog hybridParamShowDialog) {
		HybridAlertFragment.showDialog(hybridParamShowDialog, getActivity(), hybridWebView);
	}

	@Subscribe
	public void onEventMainThread(HybridActionRemoveViewTag.HybridParamRemoveViewTag hybridParamRemoveViewTag) {
		hybridNavView.removeRightButtonByTag(hybridParamRemoveViewTag, hybridWebView);
	}

	@Subscribe
	public void onEventMainThread(HybridActionRemoveAllView.HybridParamRemoveAllView hybridParamRemoveAllView) {
		hybridNavView.removeAllButton(hybridParamRemoveAllView.getCallbackId(), hybridWebView);
	}

	@Subscribe
	public void onEventMainThread(HybridActionSetClickable.HybridParamSetClickable hybridParamSetClickable) {
		hybridNavView.setTitleClickable(hybridParamSetClickable, hybridWebView);
	}

	@Subscribe
	public void onEventMainThread(HybridTitle hybridTitle) {
		setTitle();
	}

	/**
	 * Opens HybridWebViewActivity with the event's bundle under request code 1001.
	 */
	@Subscribe
	public void onEventMainThread(HybridPageStartForResult hybridPageStart) {
		Intent intent = new Intent(getActivity(), HybridWebViewActivity.class);
		intent.putExtras(hybridPageStart.getBundle());
		startActivityForResult(intent, 1001);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 10086 is handled. It reports a share result to
		// ui.share.callbackHandler with success "false" and platform "unknown", and results for
		// 1001 fall through.
		if (requestCode == 10086) {
			Map<String, String> stringMap = new HashMap<>();
			stringMap.put("success", "false");
			stringMap.put("platform", "unknown");
			JSONObject jsonObject = HybridStringUtils.getJsonObject(stringMap);
			HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", "", "ui.share.callbackHandler", jsonObject);
		}
	}
}
