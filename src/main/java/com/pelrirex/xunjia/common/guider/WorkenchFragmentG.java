/*
 * Runs a guide's workbench tab: it shows a header with name, city and avatar, three counters, a
 * menu grid backed by the shared MenuStore, and a rotating ad pager. initView2 finds and wires the
 * views, then initChild creates the HTTP helper, builds the menu and sends the home request,
 * requests ads and applies the certification overlay. The home response fills the counters, keeps
 * the two URLs used by the header and top-right clicks, and saves the menu to a cache file chosen
 * by account type. Ad state lives in adLoaded and adRequesting, which are shared by loadAd,
 * adCallback, the 5-second timeout handler and a connectivity receiver that retries the ad
 * request.
 */
package com.pelrirex.xunjia.common.guider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.AutoScrollViewPager;
import com.pelrirex.xunjia.common.frame.customviews.CirclePageIndicator;
import com.pelrirex.xunjia.common.frame.customviews.MyGridView;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.workench.AdEventAdapter;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;
import com.pelrirex.xunjia.common.workench.model.AdEvent;
import com.pelrirex.xunjia.common.workench.model.HomeDataGuide;
import com.pelrirex.xunjia.common.workench.model.MenuItem;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

/**
 * One onClick serves every view given this listener in initView2 and dispatches on the view id;
 * ids with no case fall through to default and do nothing.
 */
public class WorkenchFragmentG extends BaseTabFragment implements View.OnClickListener {

    public static final String TAG = WorkenchFragmentG.class.getSimpleName();

    /**
     * Copy of the base class's rootView taken in initView2, so onResume can only use it after
     * initView2 has run.
     */
    private View rootView2;

    private AutoScrollViewPager adPager;
    private CirclePageIndicator adIndicator;
    private RelativeLayout adLayout;
    private LinearLayout alertLayout2;
    private MyGridView menuGrid;
    private MyScrollView contentScroll;
    private TextView teamValue, appointValue, dayValue;
    private ImageView adNoneImage;
    private ProgressBar adLoadingBar;
    private ImageView adLoadErrorImage;

    private View paddingView;

    private View certErrorView;

    /**
     * Built over MenuStore's shared menuItems list, so notifyDataSetChanged after the store
     * changes is enough to redraw the grid.
     */
    QuickAdapter<MenuItem> menuAdapter;

    /**
     * Stays 0 unless the user's zoneId string is non-empty; Integer.valueOf throws
     * NumberFormatException on non-numeric text.
     */
    private int zoneId; //城市Id
    private HttpRequester httpHelper;

    /**
     * Set true only in adCallback.onSuccess and never reset, so once an ad list is shown the
     * receiver stops retrying.
     */
    private boolean adLoaded = false;
    /**
     * True from loadAd until any adCallback method runs, so the receiver starts no second request
     * while one is pending.
     */
    private boolean adRequesting = false;

    /**
     * Filled in initChild before loadAd; showAd derives the pager height from it, so a zero width
     * would give a zero height.
     */
    private int screenWidth = 0;

    private String homePageUrl, marketUrl; //首页地址,自我推广地址
    private NetworkReceiver networkReceiver; // 网络监听广播接收器

    // 101: 广告加载超时后隐藏进度条, 未加载成功时显示错误图
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 101 arrives about 5 s after each loadAd. It always hides the spinner,
                // and it shows the error image when no ad has loaded yet, even if the request is
                // still pending.
                case 101:
                    adLoadingBar.setVisibility(View.GONE);
                    if (!adLoaded) {
                        adLoadErrorImage.setVisibility(View.VISIBLE);
                    } else {
                        adLoadErrorImage.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_workench_guider_ii, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, using the same activity as context both
        // times.
        registerNetworkReceiver();
    }


    @Override
    public void initView2() {
        super.initView2();
        rootView2 = this.rootView;

        adPager = (AutoScrollViewPager) rootView2.findViewById(R.id.adView);
        adIndicator = (CirclePageIndicator) rootView2.findViewById(R.id.adCircle);
        adLayout = (RelativeLayout) rootView2.findViewById(R.id.adRtly);

        certErrorView = rootView2.findViewById(R.id.action_operate_error);
        // Returning true consumes every touch on the certification overlay, so views under it
        // receive none while it is visible.
        certErrorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });


        alertLayout2 = (LinearLayout) rootView2.findViewById(R.id.llAlert);
        adNoneImage = (ImageView) rootView2.findViewById(R.id.ivAdNone);
        adLoadingBar = (ProgressBar) rootView2.findViewById(R.id.pbAdLoading);
        adLoadErrorImage = (ImageView) rootView2.findViewById(R.id.ivAdLoadError);

        paddingView = findView(R.id.padding);

        menuGrid = (MyGridView) findView(R.id.gvMenu);
        contentScroll = (MyScrollView) findView(R.id.svContent);
        appointValue = (TextView) findView(R.id.tvAppointValue);
        teamValue = (TextView) findView(R.id.tvTeamValue);
        dayValue = (TextView) findView(R.id.tvDayValue);

        findView(R.id.llApponit).setOnClickListener(this);
        findView(R.id.llTeam).setOnClickListener(this);
        findView(R.id.llDays).setOnClickListener(this);
        findView(R.id.tvTopRight).setOnClickListener(this);

        ((TextView) rootView2.findViewById(R.id.tvName)).setText(AppConfig.currentUser.contact_name);
        ((TextView) rootView2.findViewById(R.id.tvJob)).setText(AppConfig.currentUser.from_city + "导游");

        // The header opens homePageUrl; see onClick.
        findView(R.id.llHead).setOnClickListener(this);

        adNoneImage.setOnClickListener(this);
        adLoadErrorImage.setOnClickListener(this);
    }

    @Override
    public void initChild() {
        // Must exist before initMenu and loadAd because both send through it; the alert layout set
        // here is the container the helper is given.
        httpHelper = new HttpRequester(getActivity());
        httpHelper.setContainer(alertLayout2);

        initMenu();

        // The width is taken before loadAd so it is ready when the ad response later reaches
        // showAd.
        screenWidth = CommUtil.getScreenWidth(getActivity());
        loadAd();

        // The overlay is only updated for non-child accounts with all three mask strings
        // non-empty; Integer.parseInt below throws NumberFormatException on non-numeric masks.
        if (!isChild && !TextUtils.isEmpty(AppConfig.currentUser.certMask) && !TextUtils.isEmpty(AppConfig.currentUser.certProcessingMask) && !TextUtils.isEmpty(AppConfig.currentUser.certFailedMask)) {
            CommUtil.updateCertificationViewGuide(getActivity(), certErrorView,
                    AppConfig.currentUser.certMask,
                    AppConfig.currentUser.certProcessingMask,
                    AppConfig.currentUser.certFailedMask);
            // The padding shows when any of three checks holds: certMask has no restricted flags,
            // or the processing or failed mask has some. It is hidden only when all three are
            // false.
            if (CommUtil.hasNoRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certMask)) || CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certProcessingMask)) || CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certFailedMask))) {

                paddingView.setVisibility(View.VISIBLE);
            } else {
                paddingView.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(AppConfig.currentUser.zoneId))
            zoneId = Integer.valueOf(AppConfig.currentUser.zoneId);


        loadHead();
    }

    private void loadHead() {
        // Builds the avatar URL from the uid and a pattern with two %s slots under BASE_URL.
        String url = CommUtil.formatDuration(AppConfig.currentUser.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");

        // Picasso loads asynchronously into ivHead; reloadHead calls this again to refresh it.
        Picasso.with(getActivity()).load(url).into((ImageView) findView(R.id.ivHead));
    }


    private void initMenu() {
        // The default menu is built first because the icon fallback in convert indexes
        // defaultMenuItems. The cache read next depends on the account: a null user or a non-child
        // with b2b_type "0" reads menu_g.data, a child reads menu_gc.data, and any other b2b_type
        // reads no cache.
        MenuStore.getInstance().buildDefaultMenu(getActivity(), 102);
        if (AppConfig.currentUser == null) {
            MenuStore.getInstance().loadMenu(getActivity(), "menu_g.data");
        } else if ("0".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
            MenuStore.getInstance().loadMenu(getActivity(), "menu_g.data");
        } else if ("0".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
            MenuStore.getInstance().loadMenu(getActivity(), "menu_gc.data");
        }
        MenuStore.getInstance().refreshMenuItems();
        menuAdapter = new QuickAdapter<MenuItem>(getActivity(), R.layout.item_workench_menu_ii,
                MenuStore.getInstance().menuItems) {
            @Override
            protected void convert(ViewHolder vh, MenuItem item, int position) {
                vh.setText(R.id.tvItemInfo, item.name);
                // Icon choice: a non-empty icon_url loads remotely; otherwise type_id <= 0 uses
                // the default at the same position, else the default at type_id - 1 (type_id 3
                // gives defaultMenuItems index 2), so type_id must not exceed the default list's
                // size.
                if (TextUtils.isEmpty(item.icon_url)) {
                    if (item.type_id <= 0) {
                        vh.setImageRes(R.id.ivItemIcon, MenuStore.getInstance().defaultMenuItems.get(position).resId);
                    } else {
                        vh.setImageRes(R.id.ivItemIcon, MenuStore.getInstance().defaultMenuItems.get(item.type_id - 1).resId);
                    }
                } else {
                    vh.setImageUrl(R.id.ivItemIcon, item.icon_url, false);
                }
            }
        };
        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same list the adapter shows, so position matches the tapped cell.
                MenuItem menuItem = MenuStore.getInstance().menuItems.get(position);
                if (menuItem != null && !TextUtils.isEmpty(menuItem.name)) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tGuiderWorkbenchItems", menuItem.name);
                }
                // An empty url means the item has not been filled from the server yet, so a
                // loading toast is shown and the home data is requested again.
                if (TextUtils.isEmpty(menuItem.url)) {
                    ToastHelper.showErrorToast(getActivity(), getString(R.string.workench_now_loading), alertLayout);
                    loadMenu();
                } else {
                    CommonWebViewActivity.start2(getActivity(), menuItem.url, true);
                }

            }
        });

        // First home request; later ones come from taps on items that have no url.
        loadMenu();
    }

    private void loadMenu() {
        Map<String, Object> bodyMap = new HashMap<String, Object>();

        // When an ad request is still pending, the ad spinner is shown again and the error image
        // hidden while the menu reloads.
        if (adRequesting) {
            adLoadingBar.setVisibility(View.VISIBLE);
            adLoadErrorImage.setVisibility(View.GONE);
        }

        httpHelper.send(ApiUrls.BASE_URL + ApiUrls.GUIDE_HOME, bodyMap, menuCallback, true, false);
    }

    /**
     * Reads homeData.data without a null check. The error callbacks do nothing, so the counters
     * keep their last text and the URLs stay null after a failed request.
     */
    ApiRequestHelper.ApiCallback menuCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onSuccess(String response) {
            CommUtil.logDebug(TAG, response);
            HomeDataGuide homeData = CommUtil.fromJson(response, HomeDataGuide.class);

            // Empty or missing counts show as "0".
            setTextOrZero(homeData.data.appointment, appointValue);
            setTextOrZero(homeData.data.team, teamValue);
            setTextOrZero(homeData.data.day, dayValue);

            homePageUrl = homeData.data.homePage;
            marketUrl = homeData.data.marketYourself;


            // Unlike initMenu, every account gets a save path: a child with b2b_type "0" saves to
            // menu_gc.data and every other case falls back to menu_g.data.
            String cachePath = "menu_g.data";
            if (AppConfig.currentUser == null) {
                cachePath = "menu_g.data";
            } else if ("0".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                cachePath = "menu_g.data";
            } else if ("0".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                cachePath = "menu_gc.data";
            } else if ("0".equals(AppConfig.currentUser.b2b_type)) {
                cachePath = "menu_g.data";
            }
            MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, cachePath);

            // Notified after saving so the grid redraws from MenuStore's list.
            menuAdapter.notifyDataSetChanged();

            // Posted so the scroll runs after the grid's relayout has been queued, returning the
            // content to the top.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    contentScroll.fullScroll(ScrollView.FOCUS_UP);
                }
            });

        }

        @Override
        public void onServiceError(int errorCode) {
        }

        @Override
        public void onParseError(Exception error) {
        }

        @Override
        public void onNoNetwork() {
        }

        @Override
        public void onBusinessError(int errorCode) {
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        // Auto-scroll resumes only when the pager is visible, after a 3000 ms delay; onPause stops
        // it under the same check.
        if (adPager.getVisibility() == View.VISIBLE) {
            adPager.startAutoScrollDelayed(3000);
        }

        // The listener is set again on each resume, so the activity's status changes reach
        // whichever fragment last resumed. The name is reset because it may have changed while the
        // fragment was away.
        registerMainCallback();
        ((TextView) rootView2.findViewById(R.id.tvName)).setText(AppConfig.currentUser.contact_name);
    }

    /**
     * Empty or null content shows "0" instead of a blank field.
     */
    private void setTextOrZero(String content, TextView tx) {
        if (TextUtils.isEmpty(content)) {
            tx.setText("0");
        } else {
            tx.setText(content);
        }
    }

    private void registerMainCallback() {
        ((MainActivity) getActivity()).setStatusListener(new MainActivity.StatusListener() {

            @Override
            public void onStatusChanged() { // 刷新操作
                // isChild is recomputed from the current user before repeating initChild's
                // certification check. When the conditions fail, the overlay and padding keep
                // their previous state.
                isChild = (AppConfig.currentUser.ischild == 1);
                if (!isChild && !TextUtils.isEmpty(AppConfig.currentUser.certMask) && !TextUtils.isEmpty(AppConfig.currentUser.certProcessingMask) && !TextUtils.isEmpty(AppConfig.currentUser.certFailedMask)) {
                    CommUtil.updateCertificationViewGuide(getActivity(), certErrorView,
                            AppConfig.currentUser.certMask,
                            AppConfig.currentUser.certProcessingMask,
                            AppConfig.currentUser.certFailedMask);
                    if (CommUtil.hasNoRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certMask)) || CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certProcessingMask)) || CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certFailedMask))) {

                        paddingView.setVisibility(View.VISIBLE);
                    } else {
                        paddingView.setVisibility(View.GONE);
                    }
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adPager.getVisibility() == View.VISIBLE) {
            adPager.stopAutoScroll();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(networkReceiver);
    }
    private void registerNetworkReceiver(){
        //广播接收,第一次广平没加载上来,判断网络是否为链接状态,再次请求广告接口
        IntentFilter filter = new  IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        getActivity().registerReceiver(networkReceiver, filter );
    }

    /**
     * An inner class, so it reads and drives the fragment's ad flags directly.
     */
    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Retries only when mobile or Wi-Fi is connected, no ad list has loaded and no ad
            // request is pending.
            if(((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected())) && !adLoaded && !adRequesting){
                loadAd();
            }
        }
    }

    private void loadAd() { // 加载广告
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        // Flag and spinner are set before sending, so a broadcast arriving meanwhile sees the
        // request as pending.
        adRequesting = true;
        adLoadingBar.setVisibility(View.VISIBLE);
        adLoadErrorImage.setVisibility(View.GONE);
        httpHelper.send(ApiUrls.BASE_URL + ApiUrls.AD_LIST, bodyMap, adCallback, true, false);

        // A background thread sleeps 5 s, then sends 101 to the handler on the thread that built
        // it. Each loadAd starts its own timer, so repeated taps queue several messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5*1000);
                    handler.sendEmptyMessage(101);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    ApiRequestHelper.ApiCallback adCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onSuccess(String response) {
            // Cleared first so the flags reflect a finished request whatever showAd does.
            adRequesting = false;
            AdEvent adEvent = CommUtil.fromJson(response, AdEvent.class);
            CommUtil.logDebug("广告", "response_json_string" + response);
            adLayout.setVisibility(View.VISIBLE);
            showAd(adEvent);
            // Set after showAd, so later timeout messages hide the error image and the receiver
            // stops retrying.
            adLoaded = true;
            adNoneImage.setVisibility(View.GONE);
            adLoadingBar.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.GONE);
        }

        @Override
        public void onServiceError(int errorCode) {
            // All four failure paths do the same thing: clear the pending flag, hide the spinner
            // and show the tappable error image.
            adRequesting = false;
            adLoadingBar.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onParseError(Exception error) {
            adRequesting = false;
            adLoadingBar.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNoNetwork() {
            adRequesting = false;
            adLoadingBar.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBusinessError(int errorCode) {
            adRequesting = false;
            adLoadingBar.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }
    };

    private void showAd(AdEvent event) { // 广告页面
        // Margins are converted from dp to pixels for the current display density.
        int hMargin = CommUtil.dpToPx(getActivity(), 15);
        int topMargin = CommUtil.dpToPx(getActivity(), 10);
        int bottomMargin = CommUtil.dpToPx(getActivity(), 5);
        int pagerWidth = screenWidth - hMargin * 2;
        // The height follows the full screen width, e.g. 1080 px / 3.1122448979591835 ≈ 347.02,
        // truncated to 347.
        int pagerHeight = (int) (screenWidth / 3.1122448979591835);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(pagerWidth, pagerHeight);
        layoutParams.leftMargin = hMargin;
        layoutParams.rightMargin = hMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.topMargin = topMargin;
        // The adapter gets this fragment and the parsed list; event.data.list must be non-null,
        // since its size is read below.
        AdEventAdapter adAdapter = new AdEventAdapter(this, event.data.list);
        adPager.setAdapter(adAdapter);
        adIndicator.setViewPager(adPager);
        adPager.setCycle(true);
        adPager.setDirection(3000);
        adPager.setInterval(3000);
        adPager.setStopScrollWhenTouch(true);
        // With zero or one ad there is nothing to page between, so the dots are hidden.
        if (event.data.list.size() <= 1) {
            adIndicator.setVisibility(View.GONE);
        } else {
            adIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTopRight:
                onTopRightClick();
                break;
            case R.id.llHead:
                // homePageUrl is null until a home response succeeds, so earlier taps do nothing.
                if (!TextUtils.isEmpty(homePageUrl)) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tGuiderWorkbenchHeader", "头像");
                    CommonWebViewActivity.start2(getActivity(), homePageUrl, true);
                }
                break;
            // Both ad placeholders retry directly, without checking adRequesting.
            case R.id.ivAdNone:
            case R.id.ivAdLoadError:
                loadAd();
                break;
            default:
                break;
        }
    }

    private void onTopRightClick() {
        if (!TextUtils.isEmpty(marketUrl)) {
            AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchHeader", "扫一扫");
            // The URL is decoded before parsing, so its encoded query values become readable
            // parameters.
            Uri uri = Uri.parse(Uri.decode(marketUrl));
            // Only this scheme is treated as a share request; any other URL opens in the in-app
            // web view.
            if ("xxxlt".equals(uri.getScheme())) { // 尝试分享
                String title = uri.getQueryParameter("title");
                String content = uri.getQueryParameter("content");
                String imgurl = uri.getQueryParameter("imgurl");
                String weblink = uri.getQueryParameter("weblink");

                CommUtil.logDebug("SHARE", "tester ---- weblink : " + weblink);

                // A missing content or weblink parameter is null, and Java string concatenation
                // turns it into the text "null".
                ShareLauncher.shareWithType(getActivity(), 0, title, content + weblink, imgurl, weblink);
            } else {
                CommonWebViewActivity.start2(getActivity(), marketUrl, true);
            }
        }
    }

    /**
     * Public so other components can refresh the avatar after it changes.
     */
    public void reloadHead() {

        loadHead();
    }
}
