/*
 * Runs a workbench tab that shows an ad carousel, a one-line notice, three summary counters, a
 * grid of menu shortcuts with red-dot badges, and a top-right popup with scan, share and bind
 * actions. onCreate registers a connectivity receiver, onCreateView registers a MessageHelper
 * listener, and initView2 binds views. initChild then creates the shared HttpRequester and starts
 * the home-data, ad and notice requests; setupMenu sends the home-data request first. Each
 * request's callback updates the views on return. The home-data callback merges server badges with
 * the badges stored in MenuStore and saves the result to a per-user menu file. The adLoaded and
 * adLoading flags are shared by the receiver, the ad callback and the timeout handler, so ads are
 * fetched again only when neither a success nor a pending request exists.
 */
package com.pelrirex.xunjia.common.workench;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.BaseTabFragment;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.customviews.AutoScrollViewPager;
import com.pelrirex.xunjia.common.frame.customviews.CirclePageIndicator;
import com.pelrirex.xunjia.common.frame.customviews.MyGridView;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;
import com.pelrirex.xunjia.common.frame.share.ShareLauncher;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.pelrirex.xunjia.common.purchase.MainPurchaseFragment;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;
import com.pelrirex.xunjia.common.workench.model.AdEvent;
import com.pelrirex.xunjia.common.workench.model.HomeData;
import com.pelrirex.xunjia.common.workench.model.MenuItem;
import com.pelrirex.xunjia.common.workench.model.Notice;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on the header, the counters, the ad placeholders and the note close icon. It also
 * receives MessageHelper signals, but acts only on 1006.
 */
public class WorkenchFragmentII extends BaseTabFragment implements View.OnClickListener, MessageHelper.SignalListener {

    /**
     * The carousel auto-scrolls only while it is visible: onResume starts it and onPause stops it
     * under the same visibility check.
     */
    private AutoScrollViewPager adPager;
    /**
     * Hidden by showAdEvents when exactly one ad is returned.
     */
    private CirclePageIndicator adIndicator;
    private RelativeLayout adLayout;
    /**
     * Set in initView2 to the base class's rootView; all later lookups by id go through it.
     */
    private View rootView5;
    /**
     * Overlay whose touch listener consumes every touch; CommUtil.updateCertificationView decides
     * what it shows.
     */
    private View certErrorView;
    /**
     * Rebuilt on every successful ad response, so the pager never keeps the adapter from an
     * earlier response.
     */
    private AdEventAdapter adEventAdapter;

    // View
    private TextView visitorValue;
    /**
     * Filled from homeData.data.total, or set to "0" when that block is absent.
     */
    private TextView orderValue;
    private TextView newCustomerValue;

    // URLs
    private String marketYourselfUrl;
    /**
     * Set by homeDataCallback through nullToEmpty; before the first successful response it is
     * null. Every click handler that reads these URLs checks for empty first.
     */
    private String homePageUrl;
    private String bindGuestUrl;

    private LinearLayout visitorLayout;
    private LinearLayout orderLayout;
    private LinearLayout newCustomerLayout;

    /**
     * Anchor view for the popup, which showPopup drops down beneath it.
     */
    private TextView topRightText;
    private PopupWindow popupWindow;
    /**
     * Holds the last parsed home-data response. It is assigned before the empty check in
     * homeDataCallback, so a response without data replaces an earlier good one. The grid click
     * then skips its badge bookkeeping.
     */
    private HomeData homeData;

    /**
     * Built in setupMenu over MenuStore.getInstance().menuItems as they stand at that moment;
     * homeDataCallback and the grid click call notifyDataSetChanged on it.
     */
    QuickAdapter<MenuItem> menuAdapter;
    /**
     * Created at the start of initChild; loadAdEvents, loadNotice and loadHomeData all send
     * through it, with alertLayout4 as its container.
     */
    private HttpRequester requester;
    private MyGridView menuGrid;
    private MyScrollView contentScroll;

    private RelativeLayout noteLayout;
    private TextView noteText;
    private ImageView closeNoteImage;

    /**
     * Registered on the activity in onCreate and unregistered from the activity in onDestroy; the
     * two calls must stay paired.
     */
    private NetworkReceiver networkReceiver;
    private LinearLayout alertLayout4;
    private ImageView adNoneImage;
    private ProgressBar adProgressBar;
    private ImageView adErrorImage;
    /**
     * Made visible only when none of the three certification masks has restricted flags; otherwise
     * it is gone.
     */
    private View certPaddingView;

    /**
     * True only when the user's hasShop string equals "1"; computed in initChild.
     */
    private boolean hasShop = false;
    /**
     * Parsed from the user's zoneId string. An empty or non-numeric value leaves it at its
     * previous value, which starts at 0.
     */
    private int zoneId;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs the
     * fragment. The timeout thread in loadAdEvents sends its message here, so the view changes in
     * case 101 run on that looper, not on the sleeping thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Timeout step, 5 s after loadAdEvents or loadHomeData. The spinner is always hidden. The error
                // image stays up only if no ad response has succeeded by then.
                case 101:
                    adProgressBar.setVisibility(View.GONE);
                    if (!adLoaded) {
                        adErrorImage.setVisibility(View.VISIBLE);
                    } else {
                        adErrorImage.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    };

    /**
     * togglePopup shows the popup only when this counter is 0 or below, then sets it to 1. Any
     * other click only decrements it. Trace from 0: the first tap shows the popup (state 1), the
     * second tap only sets 0, and the third tap calls showPopup again.
     */
    private int popupState = 0;

    /**
     * Set true only by a successful ad response and never reset, so once ads have loaded the
     * receiver stops refetching and every later 101 hides the error image.
     */
    private boolean adLoaded = false;
    /**
     * True from loadAdEvents until any adCallback method runs; it stops the receiver from starting
     * a second request while one is pending.
     */
    private boolean adLoading = false;
    /**
     * Read from CommUtil in initChild before loadAdEvents, because showAdEvents sizes the pager
     * from it when the response arrives.
     */
    private int screenWidth = 0;

    /**
     * Refetches ads when connectivity changes and the device has a connection, unless ads already
     * loaded or a request is pending.
     */
    class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectionManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	        NetworkInfo wifi = connectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	        // Only mobile and Wi-Fi are checked; a change that leaves neither connected returns
	        // without doing anything.
	        if (!((gprs != null && gprs.isConnected()) || (wifi != null && wifi.isConnected()))) {
	        	return;
	        }
			if (!adLoaded && !adLoading) {
				loadAdEvents();
			}
		}

	}

    /**
     * The listener added here is removed in onDestroyView, so a recreated view registers once per
     * view lifetime.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MessageHelper.getInstance().addListener(this);
        return super.createView(inflater, container, R.layout.fragment_workench_ii, true);
    }

    /**
     * Registers the connectivity receiver once per fragment instance; getActivity must be non-null
     * at this point.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        registerNetworkReceiver();
    }

    /**
     * The fields assigned here are read by initChild and by every request callback, so this lookup
     * must finish before those run.
     */
    @Override
    public void initView2() {
        super.initView2();

        rootView5 = rootView;
        adPager = (AutoScrollViewPager) rootView5.findViewById(R.id.adView);
        adIndicator = (CirclePageIndicator) rootView5.findViewById(R.id.adCircle);
        adLayout = (RelativeLayout) rootView5.findViewById(R.id.adRtly);

        // 操作未认证的提示层
        certErrorView = rootView5.findViewById(R.id.action_operate_error);
        // Returning true consumes each touch, so taps on the overlay never reach the views beneath
        // it.
        certErrorView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        alertLayout4 = (LinearLayout) rootView5.findViewById(R.id.llAlert);
        adNoneImage = (ImageView) rootView5.findViewById(R.id.ivAdNone);
        adProgressBar = (ProgressBar) rootView5.findViewById(R.id.pbAdLoading);
        adErrorImage = (ImageView) rootView5.findViewById(R.id.ivAdLoadError);
        certPaddingView = findView(R.id.padding);
        menuGrid = (MyGridView) findView(R.id.gvMenu);
        contentScroll = (MyScrollView) findView(R.id.svContent);
        noteLayout = (RelativeLayout) findView(R.id.rlNote);
        noteText = (TextView) findView(R.id.tvNote);
        closeNoteImage = (ImageView) findView(R.id.ivCloseNote);
        closeNoteImage.setOnClickListener(this);

        visitorValue = (TextView) findView(R.id.tvVisitorValue);
        orderValue = (TextView) findView(R.id.tvOrderValue);
        newCustomerValue = (TextView) findView(R.id.tvNewValue);

        visitorLayout = (LinearLayout) findView(R.id.llVisitor);
        orderLayout = (LinearLayout) findView(R.id.llOrder);
        newCustomerLayout = (LinearLayout) findView(R.id.llNew);
        newCustomerLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        visitorLayout.setOnClickListener(this);

        topRightText = (TextView) findView(R.id.tvTopRight);
        topRightText.setOnClickListener(this);

        ((TextView)rootView5.findViewById(R.id.tvName)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.contact_name));
        ((TextView)rootView5.findViewById(R.id.tvJob)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.from_city) + "旅游顾问");
        // Tapping the header block opens homePageUrl, which is empty until home data has arrived.
        rootView5.findViewById(R.id.llHead).setOnClickListener(this);
        adNoneImage.setOnClickListener(this);
        adErrorImage.setOnClickListener(this);
    }

    /**
     * Order matters here. The requester must exist before setupMenu, because setupMenu ends by
     * calling loadHomeData. screenWidth must be set before loadAdEvents so that showAdEvents can
     * size the pager. setupMenu runs even when there is no current user; the ad and notice
     * requests, the certification view and the avatar do not.
     */
    @Override
    public void initChild() {
    	requester = new HttpRequester(getActivity());
        requester.setContainer(alertLayout4);
        setupMenu();

        // Without a current user the carousel, notice, certification view and avatar are never
        // requested in this method.
        if (!ValueChecker.isEmpty(AppConfig.currentUser)) {
            hasShop = !TextUtils.isEmpty(AppConfig.currentUser.hasShop) && AppConfig.currentUser.hasShop.equals("1");

            screenWidth = CommUtil.getScreenWidth(getActivity());
            loadAdEvents();
            loadNotice();

            if (!isChild) {
                // The certification view is updated only when all three masks are non-empty. If
                // any parsed mask has restricted flags, the padding is hidden. A mask that fails
                // to parse counts as 0.
                if (!ValueChecker.isAnyEmpty(AppConfig.currentUser.certMask, AppConfig.currentUser.certProcessingMask, AppConfig.currentUser.certFailedMask)) {
                    CommUtil.updateCertificationView(getActivity(), certErrorView, AppConfig.currentUser.certMask, AppConfig.currentUser.certProcessingMask, AppConfig.currentUser.certFailedMask);
                    if (CommUtil.hasRestrictedFlags(ValueChecker.parseIntOrZero(AppConfig.currentUser.certMask)) ||
                            CommUtil.hasRestrictedFlags(ValueChecker.parseIntOrZero(AppConfig.currentUser.certProcessingMask)) ||
                            CommUtil.hasRestrictedFlags(ValueChecker.parseIntOrZero(AppConfig.currentUser.certFailedMask))) {
                        certPaddingView.setVisibility(View.GONE);
                    } else {
                        certPaddingView.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (!TextUtils.isEmpty(AppConfig.currentUser.zoneId)) {
                try {
                    // A non-numeric string raises an exception that is caught and printed here.
                    zoneId = Integer.valueOf(AppConfig.currentUser.zoneId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            loadAvatar(true);
        }
    }

    /**
     * Called from every onResume. It casts the host to MainActivity, so any other host activity
     * throws ClassCastException. On each status change it recomputes isChild from ischild == 1 and
     * repeats the certification update for non-child users.
     */
    private void refreshCertState() {
        ((MainActivity) getActivity()).setStatusListener(new MainActivity.StatusListener() {
            @Override
            public void onStatusChanged() {
                isChild = AppConfig.currentUser.ischild == 1;

                if (!isChild) {
                    if (!TextUtils.isEmpty(AppConfig.currentUser.certMask) && !TextUtils.isEmpty(AppConfig.currentUser.certProcessingMask) && !TextUtils.isEmpty(AppConfig.currentUser.certFailedMask)) {
                        CommUtil.updateCertificationView(getActivity(), certErrorView, AppConfig.currentUser.certMask, AppConfig.currentUser.certProcessingMask, AppConfig.currentUser.certFailedMask);
                        // Unlike initChild, this code parses the masks with Integer.parseInt,
                        // which throws NumberFormatException on a non-numeric string.
                        if (CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certMask)) ||
                                CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certProcessingMask)) ||
                                CommUtil.hasRestrictedFlags(Integer.parseInt(AppConfig.currentUser.certFailedMask))) {
                            certPaddingView.setVisibility(View.GONE);
                        } else {
                            certPaddingView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Dispatches by view id. The ad placeholder images double as retry buttons, and the three
     * counter tiles share one statistics page.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llHead:
                // Nothing happens and nothing is logged until homeDataCallback has filled
                // homePageUrl.
                if (!TextUtils.isEmpty(homePageUrl)) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchHeader", "头像");
                    CommonWebViewActivity.start2(getActivity(), homePageUrl, true);
                }
                break;
            case R.id.tvTopRight:
                togglePopup();
                break;
            case R.id.llVisitor:
            case R.id.llOrder:
            case R.id.llNew:
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchHeader", "概览");
                openStatistics();
                break;
            // Either placeholder image triggers a fresh ad request, which resets the spinner and
            // error image and starts a new 5 s timeout.
            case R.id.ivAdNone:
            case R.id.ivAdLoadError:
                loadAdEvents();
                break;
            case R.id.ivCloseNote:
                noteLayout.setVisibility(View.GONE);
                // The scroll is posted instead of called directly, so it runs in a later message
                // after the note's removal has been processed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.fullScroll(MyScrollView.FOCUS_UP);
                    }
                });
                break;
        }
    }

    /**
     * Auto-scroll restarts after 3000 ms only when the pager is visible. The name is refreshed
     * from currentUser without nullToEmpty, unlike in initView2.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (adPager.getVisibility() == View.VISIBLE) {
            adPager.startAutoScrollDelayed(3000);
        }
        refreshCertState();

        // 更新姓名
        ((TextView)rootView5.findViewById(R.id.tvName)).setText(AppConfig.currentUser.contact_name);
    }

    @Override
    public void onPause() {
        // Mirrors onResume: auto-scroll is stopped only when the pager is visible.
        super.onPause();

        if (adPager.getVisibility() == View.VISIBLE) {
            adPager.stopAutoScroll();
        }
    }

   // ///////////////////////////////////////////////////////////////
   // //////////////////////广告轮播/////////////////////////////////
   // ///////////////////////////////////////////////////////////////
    private void registerNetworkReceiver() {
		// Listens for CONNECTIVITY_ACTION broadcasts and registers the receiver on the hosting
		// activity.
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new NetworkReceiver();
		getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Shows the spinner, marks a request as pending and sends an empty-parameter request to the ad
     * endpoint. It then starts a thread that sleeps 5 s and sends 101; case 101 hides the spinner
     * and shows or hides the error image according to adLoaded.
     */
    private void loadAdEvents() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        adProgressBar.setVisibility(View.VISIBLE);
        adErrorImage.setVisibility(View.GONE);
        adLoading = true;
        requester.request(ApiUrls.baseUrl + ApiUrls.adEventsPath, params, adCallback, true, false);
        // Each call starts its own thread, so three retries within 5 s deliver three 101 messages.
        // Each one only reapplies the state derived from adLoaded at that moment.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    handler.sendEmptyMessage(101);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Sizes the pager from screenWidth. The width subtracts two side margins; the height divides
     * the full screen width by a fixed ratio. Example: screenWidth 1080 with 15 dp equal to 45 px
     * gives a width of 1080 − 90 = 990 and a height of (int)(1080 / 3.1122…) = 347.
     */
    private void showAdEvents(AdEvent adEvent) {
        int baseMargin = CommUtil.dpToPx(getActivity(), 15);
        int topMargin = CommUtil.dpToPx(getActivity(), 10);
        int bottomMargin = CommUtil.dpToPx(getActivity(), 5);
        int width = screenWidth - baseMargin * 2;
        int height = (int) (screenWidth / 3.1122448979591835);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, height);
        params.leftMargin = baseMargin;
        params.rightMargin = baseMargin;
        params.bottomMargin = bottomMargin;
        params.topMargin = topMargin;
        adPager.setLayoutParams(params);

        // The adapter receives adEvent.data.list directly. The emptiness checks below run only
        // after that list has been handed to the adapter.
        adEventAdapter = new AdEventAdapter(this, adEvent.data.list);
        adPager.setAdapter(adEventAdapter);
        adIndicator.setViewPager(adPager);
        // Turns on cycling and sets a 3000 ms interval; the pager stops scrolling while it is
        // touched.
        adPager.setCycle(true);
        adPager.setDirection(3000);
        adPager.setInterval(3000);
        adPager.setStopScrollWhenTouch(true);

        // A single ad hides the indicator and two or more ads show it. An empty or missing list
        // leaves the indicator's visibility unchanged.
        if (!ValueChecker.isEmpty(adEvent) && !ValueChecker.isEmpty(adEvent.data) && !ValueChecker.isEmpty(adEvent.data.list)) {
            if (adEvent.data.list.size() <= 1) {
                adIndicator.setVisibility(View.GONE);
            } else {
                adIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every failure path clears adLoading and shows the error image while leaving adLoaded false,
     * so the receiver or a tap on the error image can retry.
     */
    ApiRequestHelper.ApiCallback adCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onSuccess(String result) {
            adLoading = false;
            AdEvent adEvent = CommUtil.fromJson(result, AdEvent.class);
            // A response that parses to nothing, or has no data block, counts as a failure:
            // adLoaded stays false.
            if (ValueChecker.isEmpty(adEvent) || ValueChecker.isEmpty(adEvent.data)) {
                adProgressBar.setVisibility(View.GONE);
                adErrorImage.setVisibility(View.VISIBLE);
                return;
            }

            adLayout.setVisibility(View.VISIBLE);
            showAdEvents(adEvent);
            // Set only after showAdEvents has installed the adapter; from here on the receiver no
            // longer refetches.
            adLoaded = true;
            adNoneImage.setVisibility(View.GONE);
            adProgressBar.setVisibility(View.GONE);
            adErrorImage.setVisibility(View.GONE);

            // Posted so the scroll to the top runs after the carousel's new height has been
            // applied.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contentScroll.fullScroll(MyScrollView.FOCUS_UP);
                }
            });
        }


        @Override
        public void onServiceError(int code) {
            adLoading = false;
            adProgressBar.setVisibility(View.GONE);
            adErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBusinessError(int code) {

            adLoading = false;
            adProgressBar.setVisibility(View.GONE);
            adErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onParseError(Exception e) {

            adLoading = false;
            adProgressBar.setVisibility(View.GONE);
            adErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNoNetwork() {
            adLoading = false;
            adProgressBar.setVisibility(View.GONE);
            adErrorImage.setVisibility(View.VISIBLE);
        }

    };

    /**
     * Public entry point for reloading the avatar. It uses the same cached path as initChild.
     */
    public void refreshAvatar() {
        loadAvatar(true);
    }

    /**
     * The avatar URL is built from the user's uid and a fixed upload path on ApiUrls.baseUrl.
     * Every call shown passes true, which takes the displayIconImage branch.
     */
    private void loadAvatar(boolean cacheEnabled) {
        String avatarUrl = CommUtil.formatDuration(AppConfig.currentUser.uid, ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png");
        if (cacheEnabled) {
            ImageUtils2.displayIconImage(getActivity(),
                    avatarUrl,
                    (ImageView) findView(R.id.ivHead));
        } else {
            ImageUtils2.displayPlaceholderImage(getActivity(), avatarUrl,
                    (ImageView) findView(R.id.ivHead));
        }
    }

	/**
	 * Removes the listener added in onCreateView, so signals stop once the view is gone.
	 */
	@Override
	public void onDestroyView() {
        super.onDestroyView();
        MessageHelper.getInstance().removeListener(this);
	}

    /**
     * Unregisters through getActivity, matching the registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * Builds the default menu, then loads a per-user saved menu chosen by b2b_type and ischild.
     * Trace: b2b_type "3" with ischild 0 loads the "menu_d" file, and "2" with ischild 1 loads the
     * "menu_dc" file. "1" with any ischild, or any value other than "2" with ischild 1, matches
     * neither branch and keeps only the defaults. With no user or an empty b2b_type, the "menu_d"
     * file is loaded.
     */
    private void setupMenu() {
        MenuStore.getInstance().buildDefaultMenu(getActivity(), 100);

        if (!ValueChecker.isEmpty(AppConfig.currentUser) && !ValueChecker.isEmpty(AppConfig.currentUser.b2b_type)) {
            if (!"1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                MenuStore.getInstance().loadMenu(getActivity(), "menu_d.data" + AppConfig.currentUser.uid);
            } else if ("2".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                MenuStore.getInstance().loadMenu(getActivity(), "menu_dc.data" + AppConfig.currentUser.uid);
            }
        } else {
            MenuStore.getInstance().loadMenu(getActivity(), "menu_d.data" + AppConfig.currentUser.uid);
        }

        // Rebuilds MenuStore's menuItems after the load; the adapter below takes that list.
        MenuStore.getInstance().refreshMenuItems();

        menuAdapter = new QuickAdapter<MenuItem>(getActivity(), R.layout.item_workench_menu_ii, MenuStore.getInstance().menuItems) {
            @Override
            protected void convert(ViewHolder vh, MenuItem item, int position) {
                vh.setText(R.id.tvItemInfo, item.name);
                // Icon choice: an empty icon_url uses a default resource, "-" clears the image,
                // and any other value is loaded as a URL with a fallback drawable. For defaults, a
                // type_id of 0 or less uses the default at the item's position; otherwise type_id
                // − 1 is used, so type_id 3 maps to index 2.
                if (TextUtils.isEmpty(item.icon_url)) {
                    if (item.type_id <= 0) {
                        vh.setImageRes(R.id.ivItemIcon, MenuStore.getInstance().defaultMenuItems.get(position).resId);
                    } else {
                        vh.setImageRes(R.id.ivItemIcon, MenuStore.getInstance().defaultMenuItems.get(item.type_id - 1).resId);
                    }
                } else if ("-".equals(item.icon_url)) {
                    vh.setImageRes(R.id.ivItemIcon, 0);
                } else {
                    vh.setImageUrl(R.id.ivItemIcon, item.icon_url, R.drawable.ic_0_all_def, false);
                }

                // Only the first badge is read: the dot shows when its type is 1 and isVisible is
                // 1. INVISIBLE rather than GONE keeps the cell layout stable.
                if (!ValueChecker.isListEmpty(item.badge)) {
                    CommUtil.logError("WorkenchFragmentII", "0812--------mAdapter--------type: " + item.badge.get(0).type + ", timestamp: " + item.badge.get(0).timestamp + ", isClicked: " + item.badge.get(0).isClicked + ", isVisible: " + item.badge.get(0).isVisible);
                    if (item.badge.get(0).type == 1 && item.badge.get(0).isVisible == 1) {
                        vh.getView(R.id.ivItemBadge).setVisibility(View.VISIBLE);
                    } else {
                        vh.getView(R.id.ivItemBadge).setVisibility(View.INVISIBLE);
                    }
                } else {
                    vh.getView(R.id.ivItemBadge).setVisibility(View.INVISIBLE);
                }
            }
        };

        menuGrid.setAdapter(menuAdapter);
        // Looks the item up in MenuStore.menuItems by the clicked position, so the grid and that
        // list must stay in the same order.
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = MenuStore.getInstance().menuItems.get(position);
                if (ValueChecker.isNoneEmpty(item) && ValueChecker.isNoneEmpty(item.name)) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchItems", item.name);
                }
                // An item without a URL means the menu has not been fetched yet: it shows a
                // loading toast and requests home data again instead of navigating.
                if (ValueChecker.isEmpty(item.url)) {
                    ToastHelper.showErrorToast(getActivity(), getString(R.string.workench_now_loading), alertLayout);
                    loadHomeData();
                } else {
                    // A "-" URL marks an item that does nothing on click.
                    if ("-".equals(item.url)) {
                        return;
                    } else {
                        // Badge bookkeeping runs only when homeData has a data block and the item
                        // has badges. The first badge is marked clicked and hidden in both the
                        // grid item and homeData's index_nav at the same position, and the merged
                        // list is saved. The next homeDataCallback then compares against this
                        // clicked state.
                        if (!ValueChecker.isEmpty(homeData) && !ValueChecker.isEmpty(homeData.data) && !ValueChecker.isListEmpty(item.badge)) {
                            if (!ValueChecker.isEmpty(item.badge.get(0))) {
                                item.badge.get(0).isClicked = 1;
                                item.badge.get(0).isVisible = 0;
                                menuAdapter.notifyDataSetChanged();

                                // Assumes homeData.data.index_nav lines up with the grid by
                                // position and has a first badge at this index.
                                homeData.data.index_nav.get(position).badge.get(0).isClicked = 1;
                                homeData.data.index_nav.get(position).badge.get(0).isVisible = 0;
                            }
                            // Picks the save file by the same rules as homeDataCallback: only
                            // b2b_type "2" with ischild 1 writes the "menu_dc" file; every other
                            // user writes the "menu_d" file.
                            if (ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
                                if (ValueChecker.isAnyEmpty(AppConfig.currentUser.b2b_type)) {
                                   MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_d.data" + AppConfig.currentUser.uid);
                                } else if ("2".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_d.data" + AppConfig.currentUser.uid);
                                } else if ("2".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_dc.data" + AppConfig.currentUser.uid);
                                } else {
                                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_d.data" + AppConfig.currentUser.uid);
                                }
                            }
                        }
                    }
                    // Opens the item's URL after the badge has been cleared, whether or not
                    // bookkeeping ran.
                    CommonWebViewActivity.start2(getActivity(), item.url, true);
                }
            }
        });

        // Requested at the end of setupMenu, so the home-data request is sent before the ad and
        // notice requests in initChild.
        loadHomeData();
    }

    /**
     * Failures are ignored, so the note simply stays hidden.
     */
    ApiRequestHelper.ApiCallback noticeCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onSuccess(String result) {
        	final Notice notice = CommUtil.fromJson(result, Notice.class);
            // Shows the note only when its addtime is newer than MenuStore.lastUpdateTime, then
            // advances that time. Example: with a stored time of 100, a notice at 150 is shown and
            // the time becomes 150; a later response still at 150 is not shown.
            if (MenuStore.getInstance().lastUpdateTime < notice.data.addtime) {
                MenuStore.getInstance().lastUpdateTime = notice.data.addtime;
                noteLayout.setVisibility(View.VISIBLE);
                noteText.setText(ValueChecker.nullToEmpty(notice.data.title));
                noteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                        CommonWebViewActivity.start2(getActivity(), ValueChecker.nullToEmpty(notice.data.url), false);
                    }

                });
            }

            // Scrolls to the top on every successful response, whether or not the note was shown.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    contentScroll.fullScroll(MyScrollView.FOCUS_UP);
                }
            });
        }


        @Override
        public void onServiceError(int code) {
        }

        @Override
        public void onBusinessError(int code) {

        }

        @Override
        public void onParseError(Exception e) {

        }

        @Override
        public void onNoNetwork() {

        }

    };

    /**
     * Failures do nothing here; the spinner shown by loadHomeData is hidden by the 101 message it
     * queued.
     */
    ApiRequestHelper.ApiCallback homeDataCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onSuccess(String result) {
            homeData = CommUtil.fromJson(result, HomeData.class);
            if (ValueChecker.isEmpty(homeData) || ValueChecker.isEmpty(homeData.data)) {
                return;
            }

            // Each counter is set through string concatenation, so a numeric field is shown as its
            // decimal text.
            if (!ValueChecker.isEmpty(homeData.data.total)) {
                visitorValue.setText("" + homeData.data.total.today_visited);
                newCustomerValue.setText("" + homeData.data.total.new_customers);
                orderValue.setText("" + homeData.data.total.month_order_detail);
            } else {
                visitorValue.setText("0");
                newCustomerValue.setText("0");
                orderValue.setText("0");
            }

            marketYourselfUrl = ValueChecker.nullToEmpty(homeData.data.marketYourself);
            homePageUrl = ValueChecker.nullToEmpty(homeData.data.homePage);
            bindGuestUrl = ValueChecker.nullToEmpty(homeData.data.bindGuest);

            // 小红点设置逻辑
            CommUtil.logError("WorkenchFragmentII", "0812----------------小红点逻辑开始--------");
            if (!ValueChecker.isEmpty(homeData.data)) {
                ArrayList<MenuItem> items = homeData.data.index_nav;

                // When tab_nav has a URL, its title and URL are stored for the purchase tab and
                // signal 1007 is dispatched. When tab_nav has no URL, only the title is cleared.
                // When tab_nav is absent, neither value changes.
                if (!ValueChecker.isEmpty(homeData.data.tab_nav)) {
                    if (!ValueChecker.isEmpty(homeData.data.tab_nav.url)) {
                        MainPurchaseFragment.defaultTitle = homeData.data.tab_nav.title;
                        AppPrefs.setPurchaseUrl(getActivity(), homeData.data.tab_nav.url);
                        CommUtil.logError("WorkenchFragmentII", "采购url:" + homeData.data.tab_nav.url);

                        MessageHelper.getInstance().dispatchSignal(1007, null);
                    } else {
                        MainPurchaseFragment.defaultTitle = "";
                    }
                }

                if (!ValueChecker.isListEmpty(items)) {
                    // The loop pairs each incoming index_nav entry with the stored MenuStore entry
                    // at the same index; an entry past the end of the stored list has no old
                    // badge. Only the first badge of each item is compared.
                    for (int i = 0; i < items.size(); i++) {
                        ArrayList<MenuItem.Badge> badgesOld = i < MenuStore.getInstance().menuItems.size() ? MenuStore.getInstance().menuItems.get(i).badge : null;
                        ArrayList<MenuItem.Badge> badgesNew = items.get(i).badge;

                        if (!ValueChecker.isListEmpty(badgesNew)) {
                            CommUtil.logError("WorkenchFragmentII", "0812----------------badgeNew.type: " + badgesNew.get(0).type + ", badgeNew.timestamp: " + badgesNew.get(0).timestamp + ", badgeNew.isClicked: " + badgesNew.get(0).isClicked + ", badgeNew.isVisible: " + badgesNew.get(0).isVisible);
                            if (!ValueChecker.isListEmpty(badgesOld)) {
                                CommUtil.logError("WorkenchFragmentII", "0812----------------badgeOld.type: " + badgesOld.get(0).type + ", badgeOld.timestamp: " + badgesOld.get(0).timestamp + ", badgeOld.isClicked: " + badgesOld.get(0).isClicked + ", badgeOld.isVisible: " + badgesOld.get(0).isVisible);
                                // When both first badges have type 1, the timestamps decide. A
                                // newer timestamp makes the dot visible and unclicked. An equal
                                // timestamp keeps the old click: unclicked stays visible, clicked
                                // stays hidden. An older timestamp hides it. Example: old 200
                                // clicked, new 200 → hidden and clicked; new 250 → visible again.
                                if (badgesNew.get(0).type == 1 && badgesOld.get(0).type == 1) {
                                    CommUtil.logError("WorkenchFragmentII", "0812-------- badgeNew.get(0).type == 1 && badgeOld.get(0).type == 1 --------");
                                    if (badgesNew.get(0).timestamp > badgesOld.get(0).timestamp) {
                                        CommUtil.logError("WorkenchFragmentII", "0812-------- isVisible = 1 --------badgeNew.get(0).timestamp > badgeOld.get(0).timestamp--------New: " + badgesNew.get(0).timestamp + ", Old: " + badgesOld.get(0).timestamp);
                                        badgesNew.get(0).isVisible = 1;
                                        badgesNew.get(0).isClicked = 0;
                                    } else if (badgesNew.get(0).timestamp == badgesOld.get(0).timestamp) {
                                        CommUtil.logError("WorkenchFragmentII", "0812-------- badgeNew.get(0).timestamp == badgeOld.get(0).timestamp --------New: " + badgesNew.get(0).timestamp + ", Old: " + badgesOld.get(0).timestamp);
                                        if (badgesOld.get(0).isClicked != 1) {
                                            CommUtil.logError("WorkenchFragmentII", "0812-------- isVisible = 1 ----------------badgeOld.get(0).isClicked != 1");
                                            badgesNew.get(0).isVisible = 1;
                                            badgesNew.get(0).isClicked = 0;
                                        } else {
                                            CommUtil.logError("WorkenchFragmentII", "0812-------- isVisible = 1 ----------------badgeOld.get(0).isClicked == 1");
                                            badgesNew.get(0).isVisible = 0;
                                            badgesNew.get(0).isClicked = 1;
                                        }
                                    } else {
                                        CommUtil.logError("WorkenchFragmentII", "0812-------- isVisible = 0 -------- badgeNew.get(0).timestamp < badgeOld.get(0).timestamp --------New: " + badgesNew.get(0).timestamp + ", Old: " + badgesOld.get(0).timestamp);
                                        badgesNew.get(0).isVisible = 0;
                                        badgesNew.get(0).isClicked = 0;
                                    }
                                } else {
                                    // If either badge is of another type, the server's isVisible
                                    // and isClicked values are kept unchanged.
                                    CommUtil.logError("WorkenchFragmentII", "0812-------- badgeNew.get(0).type != 1 || badgeOld.get(0).type != 1 --------");
                                }
                            } else if (badgesNew.get(0).type == 1) {
                                CommUtil.logError("WorkenchFragmentII", "0812-------- isVisible = 1 --------badgeOld == null");
                                badgesNew.get(0).isVisible = 1;
                                badgesNew.get(0).isClicked = 0;
                            }
                        }
                    }
                } else {
                    CommUtil.logError("WorkenchFragmentII", "0812-------- items == null --------");
                }
            } else {
                CommUtil.logError("WorkenchFragmentII", "0812-------- homeData.data == null --------");
            }
            CommUtil.logError("WorkenchFragmentII", "0812----------------小红点逻辑结束--------");

            // Saves the merged index_nav so the next setupMenu or comparison starts from these
            // badge states. Only b2b_type "2" with ischild 1 uses the "menu_dc" file.
            if (ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
                if (ValueChecker.isAnyEmpty(AppConfig.currentUser.b2b_type)) {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_d.data" + AppConfig.currentUser.uid);
                } else if ("2".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_d.data" + AppConfig.currentUser.uid);
                } else if ("2".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_dc.data" + AppConfig.currentUser.uid);
                } else {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_d.data" + AppConfig.currentUser.uid);
                }
            }

            // Asks the grid to rebind; convert reads the badge fields of the list the adapter
            // holds.
            menuAdapter.notifyDataSetChanged();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    contentScroll.fullScroll(MyScrollView.FOCUS_UP);
                }
            });
        }


        @Override
        public void onServiceError(int code) {
        }

        @Override
        public void onBusinessError(int code) {

        }

        @Override
        public void onParseError(Exception e) {

        }

        @Override
        public void onNoNetwork() {

        }

    };

    /**
     * loadNotice and loadHomeData reuse the ad spinner and error image, but only the 101 timeout
     * step (from loadAdEvents, or queued by loadHomeData) hides the spinner again.
     */
    private void loadNotice() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        adProgressBar.setVisibility(View.VISIBLE);
        adErrorImage.setVisibility(View.GONE);
        // Nothing here sends 101, so the spinner shown above depends on a timeout queued by
        // loadAdEvents or loadHomeData.
        requester.request(ApiUrls.baseUrl + ApiUrls.noticePath, params, noticeCallback, true, false);
    }

    private void loadHomeData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        adProgressBar.setVisibility(View.VISIBLE);
        adErrorImage.setVisibility(View.GONE);
        requester.request(ApiUrls.baseUrl + ApiUrls.homeDataPath, params, homeDataCallback, true, false);
        // Queues the timeout on the handler itself, not on a sleeping thread as loadAdEvents does.
        // It reaches the same case 101, which shows the ad error image if no ad has loaded by
        // then, even though this request is for home data.
        handler.sendEmptyMessageDelayed(101, 5000);
    }

    /**
     * Counter-based toggle: a value of 0 or below opens the popup through showPopup and sets 1;
     * any other value is only decremented. The trace appears at the popupState field.
     */
    private void togglePopup() {
        if (popupState <= 0) {
            showPopup();
            popupState = 1;
        } else {
            popupState--;
        }
    }

    /**
     * Creates the popup once and reuses it. The background drawable is set together with
     * outside-touchable, so a tap outside the window dismisses it. If it is already showing, this
     * call dismisses it instead.
     */
    private void showPopup() {
        if (ValueChecker.isEmpty(popupWindow)) {
            popupWindow = new PopupWindow(getActivity());
            View contentView = View.inflate(getActivity(),
                    R.layout.view_pop_workench, null);
            bindPopupItems(contentView);

            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setContentView(contentView);
            popupWindow.setOutsideTouchable(true);
        }

        if (!popupWindow.isShowing()) {
            // Dropped down under the anchor with a vertical offset of −16 pixels, which moves it
            // 16 px up.
            popupWindow.showAsDropDown(topRightText, 0, -16);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Each action dismisses the popup first. Share and bind then act only when homeDataCallback
     * has supplied their URL.
     */
    private void bindPopupItems(View view) {
        TextView scanning = (TextView) view.findViewById(R.id.tvScnning);
        TextView marketSelf = (TextView) view.findViewById(R.id.tvMarketSelf);
        TextView bindingGuest = (TextView) view.findViewById(R.id.tvBindingGuest);

        scanning.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchHeader", "扫一扫");
                popupWindow.dismiss();
                CommUtil.startActivityWithAnim(
                        getActivity(),
                        new Intent(getActivity(), CaptureActivity.class));
            }

        });

        marketSelf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!ValueChecker.isEmpty(marketYourselfUrl)) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchHeader", "推销自己");
                    // The URL is decoded before parsing. When its scheme matches the share scheme
                    // checked here, the title, content, image and link query parameters feed a
                    // native share; any other scheme opens the raw URL in the web view.
                    Uri uri = Uri.parse(Uri.decode(marketYourselfUrl));
                    if ("xxxlt".equals(uri.getScheme())) {
                        String share_title = uri.getQueryParameter("title");
                        String share_content = uri.getQueryParameter("content");
                        String share_logo = uri.getQueryParameter("imgurl");
                        String share_url = uri.getQueryParameter("weblink");

                        CommUtil.logDebug("SHARE", "weblink : " + share_url);
                        // The link is appended to the content with no separator. Example: content
                        // "Hi " and weblink "w" give "Hi w".
                        share_content = share_content + share_url;
                        ShareLauncher.shareWithType(getActivity(), 0, share_title, share_content, share_logo, share_url);
                    } else {
                        CommonWebViewActivity.start2(getActivity(), marketYourselfUrl, true);
                    }
                }
            }

        });

        bindingGuest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (!ValueChecker.isEmpty(bindGuestUrl)) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tTraderWorkbenchHeader", "绑定游客");
                    CommonWebViewActivity.start2(getActivity(), bindGuestUrl, true);
                }
            }

        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * Chooses the debug or production statistics page by ApiUrls.debugMode; both pass through
     * ApiUrls.onApiHost before opening.
     */
    private void openStatistics() {
        if (ApiUrls.debugMode) {
            CommonWebViewActivity.start2(getActivity(),
                    ApiUrls.onApiHost("http://192.168.1.158:750/m/stat.php"), true);
        } else {
            CommonWebViewActivity.start2(getActivity(),
                    ApiUrls.onApiHost("http://gw.example/m/stat.php"), true);
        }
    }

    @Override
    public int getSignalType() {
        return 301;
    }

    /**
     * Only signal 1006 reloads home data; every other value, including the 1007 this class
     * dispatches, is ignored.
     */
    @Override
    public void onSignal(int what, Bundle payload) {
        switch (what){
            case 1006:
                CommUtil.logDebug("WorkenchFragmentII", "0812--------SIGN_WORKENCH_UPDATE--------getNetMenu()");
                loadHomeData();
                break;
            default:
                break;
        }
    }
}
