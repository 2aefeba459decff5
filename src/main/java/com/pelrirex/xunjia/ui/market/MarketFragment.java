/*
 * Hosts the marketing tools web page inside a hybrid web view, with a native navigation bar that
 * the page drives through events. Every load goes through loadUrl. With no network it shows the
 * no-network layout. A url containing "finance" is parked in pendingUrl until the presenter's
 * auth-cookie fetch calls success. Any other url goes straight to showPage, which syncs cookies
 * and loads with extra headers. Page-side actions arrive as EventBus events only between onResume
 * and onPause, and the navigation bar callbacks answer the page through HybridJsFunctionHelper.
 */
package com.pelrirex.xunjia.ui.market;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.pelrirex.api.utils.Util;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;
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

/**
 * The presenter from getPresenter and the web clients built in initWebView both call back into
 * this instance, so the view fields must be set in init before either can fire.
 */
public class MarketFragment extends BaseFuncFragment<WebBasePresenter>
        implements IWebBaseView, HybridWebViewListener {

    private static final String TAG = "MarketFragment";
    // This page's own url: the shared "url" is cleared when a web page opened from here closes.
    private static final String MYTOOLS_URL = "http://app.market-site.example/app/marketing/mytools";
    private HybridWebView hybridWebView;
    private HybridNavigationView hybridNavView;
    private HybridErrorView hybridErrorView;
    /**
     * Set only in the "finance" branch of loadUrl and cleared in success before loading, so a
     * later success with no new request loads nothing.
     */
    private String pendingUrl;


    /**
     * 分享dialog接口
     */
    public HybridToolShareDialogFragment.DialogListener dialogListener;


    public static MarketFragment newInstance() {
        return new MarketFragment();
    }

    @Override
    protected WebBasePresenter getPresenter() {
        // Each call builds a new presenter bound to this view; loadUrl reaches it through
        // mPresenter.
        return new WebBasePresenter(this);
    }

    @Override
    public int getLayoutId() {
        // Runs the web controller setup as a side effect before the layout id is handed back.
        WebControllerUtil.getInstance(getActivity()).initData();
        return R.layout.fragment_web_page;
    }

    @Override
    public void init() {
        // 初始化导航控件
        hybridNavView = (HybridNavigationView) findView(R.id.hybridNavView);
        // The back entry is added but hidden, so leftViewClick has nothing visible to trigger it.
        hybridNavView.appendNavigation("back", View.GONE);
        hybridNavView.setDensity(HybridCommUtil.getDensity(getActivity()));
        // 初始化webView
        hybridWebView = (HybridWebView) findView(R.id.hybridWebView);
        hybridErrorView = (HybridErrorView) findView(R.id.hybridErrorView);
        // Clients and key handling are attached before the first loadUrl, so the initial page
        // already reports errors and titles here.
        initWebView(hybridWebView);

        // This url has no "finance" in it, so with a network it is shown directly without waiting
        // for a cookie.
        loadUrl("http://app.market-site.example/app/marketing/mytools");
    }

    private void initWebView(final HybridWebView hybridWebView) {


        HybridWebViewClient webViewClient = new HybridWebViewClient(hybridWebView, getActivity(), this);
        HybridWebChromeClient webChromeClient = new HybridWebChromeClient(getActivity(), this);

        hybridWebView.setWebViewClient(webViewClient);
        hybridWebView.setWebChromeClient(webChromeClient);
        // Back on key-down is consumed only while the web view has history. Returning false
        // otherwise, and for every key-up, lets the key reach the activity, so back leaves the
        // screen once history is empty.
        hybridWebView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                // 是否是按下（而非松开）事件
                boolean flag = event.getAction() == KeyEvent.ACTION_DOWN;

                if (flag) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (hybridWebView.canGoBack()) {
                            hybridWebView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void setListener() {
        hybridNavView.setNavigationAction(new HybridNavigationView.NavigationAction() {
            @Override
            public void setJSTag(String jsTag) {
                // Forwards the tag to the page through jsCallNativeCallback with an empty first
                // argument and no parameters.
                HybridJsFunctionHelper.callJsFunction(hybridWebView, "jsCallNativeCallback",
                        "", jsTag, null);
            }

            @Override
            public void leftViewClick() {

            }

            @Override
            public void removeAllButton(String callbackId) {
                // Replies to the page's callback with errno "0" as the result of the remove-all
                // request.
                JSONObject paramJson = HybridStringUtils.getJsonObject("errno", "0");
                HybridJsFunctionHelper.callJsFunction(hybridWebView, "jsCallNativeCallback",
                        callbackId, paramJson);
            }

            @Override
            public void segmentTitle(String callbackId, JSONObject segmentObject) {
                HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", "",
                        callbackId, segmentObject);
            }

            @Override
            public void rightViewClick(String callbackId, int shareType) {
                // Type 1 only asks the page for share data. Type 2 does the same and also opens
                // the native share dialog. Both use a fresh callback id prefixed "JAVA_SH_". Any
                // other type just invokes the page's own callbackId.
                switch (shareType) {
                    case 1:
                        HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", HybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
                        break;
                    case 2:
                        HybridToolShareDialogFragment shareDialog = HybridToolShareDialogFragment.newInstance(false, true);
                        shareDialog.show(getActivity().getFragmentManager(), "");
                        // The dialog gets the dialogListener field, which setListener assigns
                        // further down. It is read only when a button is clicked, by which time it
                        // is set.
                        shareDialog.setDialogListener(dialogListener);
                        HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", HybridJsFunctionHelper.getCallbackId("JAVA_SH_"), "page.getShareData", null);
                        break;
                    default:
                        HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", "", callbackId, null);
                        break;
                }

            }

            @Override
            public void titleClickableClick(String functionName, final String callbackId) {
                HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", callbackId, functionName, null);
            }
        });

        // Every dialog action works on the fixed MYTOOLS_URL, not on whatever page the web view
        // has navigated to.
        dialogListener = new HybridToolShareDialogFragment.DialogListener() {
            @Override
            public void onClickCopy() {
                HybridMoreToolUtil.copyTool(getActivity(), MYTOOLS_URL);
            }

            @Override
            public void onClickRefresh() {
                // Refresh goes through loadUrl, so the network check runs again.
                loadUrl("http://app.market-site.example/app/marketing/mytools");
            }

            @Override
            public void onClickWeb() {
                HybridMoreToolUtil.gotoBrowser(getActivity(), MYTOOLS_URL);
            }

            @Override
            public void onClickMore() {
                HybridMoreToolUtil.moreTool(getActivity(), MYTOOLS_URL);
            }

            @Override
            public void onClickShare(HybridToolShareListAdapter.ShareEntity content) {
                HybridMoreToolUtil.share(content);
            }
        };

        // Tapping the error view reloads on ACTION_UP. Returning true for every event claims the
        // gesture from its ACTION_DOWN, which is what lets ACTION_UP arrive here.
        hybridErrorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    loadUrl(MYTOOLS_URL);
                }
                return true;
            }
        });
    }

    @Override
    public boolean openFileChooserCallBackLollipoPlus(ValueCallback<Uri[]> uriChooser, String title) {
        return false;
    }

    @Override
    public void success(String token) {
        // The token is cached before the pending page loads. The url is taken and cleared before
        // showPage runs. If the web view was already destroyed, the url stays pending and nothing
        // loads.
        HybridSpCache.putString("time_cookie", token);
        if (pendingUrl != null && hybridWebView != null) {
            String url = pendingUrl;
            pendingUrl = null;
            showPage(url);
        }
    }

    @Override
    public void webViewError() {
        // Hides the page and swaps in the network-error layout; the touch listener on that layout
        // is the way back to a load.
        hybridWebView.setVisibility(View.GONE);
        hybridErrorView.showNetworkErrorLayout();
    }

    @Override
    public void setTitle() {
        HybridTitleToolUtil.setTitle(hybridNavView);
    }

    @Override
    public void goBackClose(WebView webView) {
        NetWorkLog.d(TAG, "goBackClose" + "( " + webView.toString() + ")");
    }

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uriChooser, String title) {
        NetWorkLog.d(TAG, "openFileChooserCallBack" + "(" + uriChooser + "," + title + ")");
    }


    /**
     * Example: ".../finance/list" while online sets pendingUrl and asks the presenter for the
     * cookie. The mytools url goes straight to showPage. With no network neither happens.
     */
    private void loadUrl(String url) {
        if (!AppContext.isNetworkAvailable()) {
            hybridWebView.setVisibility(View.GONE);
            hybridErrorView.showNoNetworkLayout();
        } else if (url.contains("finance")) {
            pendingUrl = url;
            mPresenter.fetchWebAuthCookie();
        } else {
            showPage(url);
        }
    }

    private void showPage(String url) {
        hybridWebView.setVisibility(View.VISIBLE);
        hybridErrorView.setErrorLayoutVisible(View.GONE);
        // The tagged url is used for both the cookie sync and the load, so the cookies are set for
        // the exact url that is requested.
        String urlT = Util.addUrlTag(url);
        // 同步cookie
        HybridAutoLoginManager.getInstance(getActivity()).synCookies(urlT);
        // 加载webView
        hybridWebView.loadUrl(urlT, HybridAutoLoginManager.getInstance(getActivity()).getExtraHeader());
    }


    @Override
    public void onResume() {
        super.onResume();
        // Put back on every resume, after onDestroy's clearMap or a child page clearing it, so the
        // share tools see this page's url.
        HybridMoreToolUtil.putMap("url", "http://app.market-site.example/app/marketing/mytools");
        // Registration is tied to resume and pause, so page events posted while this fragment is
        // paused are not delivered to it.
        EventBus.getDefault().register(this);
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared map is emptied, then the web view's children are removed before it is
        // destroyed. The field is nulled so a late success skips loading.
        HybridMoreToolUtil.clearMap();
        if (hybridWebView != null) {
            hybridWebView.removeAllViews();
            hybridWebView.destroy();
            hybridWebView = null;
        }
    }


    @Subscribe
    public void onEventMainThread(HybridActionTitle.HybridParamTitle intent) {
        // Title changes requested by the page go straight to the navigation bar.
        hybridNavView.setNavigationTitle(intent);
    }

    @Subscribe
    public void onEventMainThread(HybridActionRightButton.HybridParamRightButton event) {
        // The navigation bar builds the right button; its clicks come back through rightViewClick.
        hybridNavView.setRightButton(event);
    }

    @Subscribe
    public void onEventMainThread(HybridActionSegmentTitle.HybridParamSegmentTitle event) {
        // Segment clicks return to the page through the segmentTitle callback above.
        hybridNavView.setSegmentTitle(event);
    }

    @Subscribe
    public void onEventMainThread(HybridActionShowToast.HybridParamShowToast event) {
        // The toast shows the message text carried by the event.
        ToastUtil.showToast(event.getMessage());
    }

    @Subscribe
    public void onEventMainThread(HybridActionShowDialog.HybridParamShowDialog event) {
        // The web view is passed along so the dialog can answer the page.
        HybridAlertFragment.showDialog(event, getActivity(), hybridWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionRemoveViewTag.HybridParamRemoveViewTag event) {
        // Removes a right button by its tag, giving the bar the web view so it can reply to the
        // page.
        hybridNavView.removeRightButtonByTag(event, hybridWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionRemoveAllView.HybridParamRemoveAllView event) {
        // Only the callback id is passed; the bar answers through removeAllButton, which replies
        // errno "0".
        hybridNavView.removeAllButton(event.getCallbackId(), hybridWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridActionSetClickable.HybridParamSetClickable event) {
        // The title's clickability is set here; clicks come back as titleClickableClick.
        hybridNavView.setTitleClickable(event, hybridWebView);
    }

    @Subscribe
    public void onEventMainThread(HybridTitle event) {
        // A bare title event only re-applies the title through setTitle.
        setTitle();
    }

    @Subscribe
    public void onEventMainThread(HybridPageStartForResult event) {
        // Opens a child web page with the event's bundle as extras, using request code 1001.
        Intent intent1 = new Intent(getActivity(), HybridWebViewActivity.class);
        intent1.putExtras(event.getBundle());
        startActivityForResult(intent1, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 10086 is handled. It always reports a failed share with platform "unknown"
        // to ui.share.callbackHandler, whatever resultCode or data hold.
        if (requestCode == 10086) {
            Map<String, String> map = new HashMap<>();
            map.put("success", "false");
            map.put("platform", "unknown");
            JSONObject paramJson = HybridStringUtils.getJsonObject(map);
            HybridJsFunctionHelper.callJsFunction(hybridWebView, "nativeCallJs", "", "ui.share.callbackHandler", paramJson);
        }
    }
}
