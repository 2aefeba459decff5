/*
 * Runs the supplier workbench tab: a header with the user's name, company and avatar, an
 * auto-scrolling ad carousel, a dismissible notice bar and a grid of menu entries. initChild
 * creates the shared HttpRequester and then starts three requests: the menu setup fires the
 * home-data request, and the ad and notice requests follow. Each answer updates the views through
 * its own callback. Home data is merged into the stored menu by list position to decide which red
 * badges show, and the result is saved per user. The flags adLoaded and adLoading, a 5-second
 * timeout message and a connectivity receiver together decide when the ad request is retried.
 */
package com.pelrirex.xunjia.common.workench;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.pelrirex.xunjia.common.frame.qrcodescan.CaptureActivity;
import com.pelrirex.xunjia.common.frame.ui.QuickAdapter;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.frame.utils.check.ValueChecker;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.message_new.ui.MessageHelper;
import com.pelrirex.xunjia.common.workench.menu.MenuStore;
import com.pelrirex.xunjia.common.workench.model.AdEvent;
import com.pelrirex.xunjia.common.workench.model.HomeData;
import com.pelrirex.xunjia.common.workench.model.MenuItem;
import com.pelrirex.xunjia.common.workench.model.Notice;
import com.pelrirex.xunjia.distributor.workench.askprice.PublishActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click listener for the header, scan, note and ad-retry views. It also acts as a
 * MessageHelper signal listener, which is registered in onCreateView and removed in onDestroyView.
 */
public class WorkenchFragmentSupplierII extends BaseTabFragment implements View.OnClickListener, MessageHelper.SignalListener {
    public static final String TAG = WorkenchFragmentSupplierII.class.getSimpleName();
    /**
     * Container that initChild hands to the HttpRequester, so request alerts appear inside this
     * layout.
     */
    private LinearLayout alertLayout5;
    /**
     * Certification overlay that initChild fills through AppLog.updateCertificationView when all
     * three certification masks are present.
     */
    private View operateErrorView;
    private ImageView adLoadErrorImage;
    private MyGridView menuGrid;
    private MyScrollView contentScroll;
    QuickAdapter<MenuItem> menuAdapter;
    private TextView topRightText;
    private RelativeLayout noteLayout;
    private ImageView closeNoteImage;
    private View paddingView;
    private TextView noteText;
    private boolean hasShop;
    private AdEventAdapter adEventAdapter;
    private AutoScrollViewPager adViewPager;
    private CirclePageIndicator adIndicator;
    private RelativeLayout adLayout;
    private ImageView adNoneImage;
    private ProgressBar adLoadingProgress;
    /**
     * Created with the no-argument constructor, so it is bound to the thread that builds the
     * fragment. It receives the ad and home timeout message 101 and runs the posted scroll-to-top
     * runnables.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 101 arrives 5 seconds after loadAdData or loadHome starts. It hides the
            // spinner whatever the request's outcome, and it shows the error image unless an ad
            // list has already been shown.
            case 101:
                WorkenchFragmentSupplierII.this.adLoadingProgress.setVisibility(View.GONE);
                if (!WorkenchFragmentSupplierII.this.adLoaded) {
                    WorkenchFragmentSupplierII.this.adLoadErrorImage.setVisibility(View.VISIBLE);
                } else {
                    WorkenchFragmentSupplierII.this.adLoadErrorImage.setVisibility(View.GONE);
                }
            default:
                return;
            }
        }
    };
    /**
     * Filled only by a successful home-data response. Until then the header click does nothing,
     * because onClick checks it for emptiness.
     */
    public String homePage;
    /**
     * Set to true only in the ad success path, after showAds. The timeout handler reads it to
     * choose the error image, and the network receiver reads it to decide whether to retry.
     */
    private boolean adLoaded = false;
    /**
     * True from the start of loadAdData until any adCallback method runs. It stops the network
     * receiver from starting a second ad request while one is pending.
     */
    private boolean adLoading = false;

    private NetworkChangeReceiver networkReceiver;
    /**
     * Created in initChild. loadAdData, loadNotice and loadHome all use it, so none of them may
     * run before initChild.
     */
    private HttpRequester requestHelper;
    private View rootView6;
    /**
     * Null until homeCallback parses a response. The grid click handler checks it before mirroring
     * badge changes and saving them.
     */
    private HomeData homeData;
    private int zoneId;
    /**
     * Stays 0 until initChild measures the screen. showAds derives the carousel size from it, and
     * showAds only runs once an ad response has arrived.
     */
    private int screenWidth = 0;

    /**
     * Supplier roles, each paired with a label and a string code. openPublish only lets the TRAVEL
     * code "1" publish.
     */
    public static enum SupplierType {
        TRAVEL("旅行社", "1"), SCENIC("景区", "2"), GUIDE("导游", "3"), HOTEL("酒店", "4"), CAR("车队", "5"), TICKET("票务", "6"), ORG("政务", "7"), OTHER("其他", "20");
        public String label;
        public String code;

        SupplierType(String label, String code) {
            this.label = label;
            this.code = code;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Pairs with removeListener in onDestroyView, so onSignal only fires while this fragment's
        // view exists.
        MessageHelper.getInstance().addListener(this);

        return super.createView(inflater, container, R.layout.fragment_workench_supplier_ii, true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on the host activity here and unregistered in onDestroy.
        registerNetworkReceiver();
    }

    @Override
    public void initView2() {
        super.initView2();
        // Keeps the base class's root view in a field of this class. The rest of initView2 and
        // onResume look views up through this field.
        rootView6 = rootView;
        adViewPager = (AutoScrollViewPager) rootView6.findViewById(R.id.adView);
        adIndicator = (CirclePageIndicator) rootView6.findViewById(R.id.adCircle);
        adLayout = (RelativeLayout) rootView6.findViewById(R.id.adRtly);
        operateErrorView = rootView6.findViewById(R.id.action_operate_error);
        // Consuming every touch stops taps from reaching the views under the certification overlay
        // while it is shown.
        operateErrorView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        alertLayout5 = (LinearLayout) rootView6.findViewById(R.id.llAlert);
        adNoneImage = (ImageView) rootView6.findViewById(R.id.ivAdNone);
        adLoadingProgress = (ProgressBar) rootView6.findViewById(R.id.pbAdLoading);
        adLoadErrorImage = (ImageView) rootView6.findViewById(R.id.ivAdLoadError);
        paddingView = findView(R.id.padding);
        menuGrid = (MyGridView) findView(R.id.gvMenu);
        contentScroll = (MyScrollView) findView(R.id.svContent);
        noteLayout = (RelativeLayout) findView(R.id.rlNote);
        noteText = (TextView) findView(R.id.tvNote);
        closeNoteImage = (ImageView) findView(R.id.ivCloseNote);
        topRightText = (TextView) findView(R.id.tvTopRight);
        closeNoteImage.setOnClickListener(this);
        topRightText.setOnClickListener(this);
        ((TextView) rootView6.findViewById(R.id.tvName)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.contact_name));
        ((TextView) rootView6.findViewById(R.id.tvJob)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.company));
        // A header tap opens homePage in the web view, but only after home data has supplied it.
        rootView6.findViewById(R.id.llHead).setOnClickListener(this);
        // Both the empty-ad image and the error image retry the ad request when tapped.
        adNoneImage.setOnClickListener(this);
        adLoadErrorImage.setOnClickListener(this);
    }

    @Override
    public void initChild() {
        // Must come before setupMenu, because setupMenu ends by calling loadHome, which sends its
        // request through requestHelper.
        requestHelper = new HttpRequester(getActivity());
        requestHelper.setContainer(alertLayout5);
        setupMenu();
        if (ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
            // Only the exact string "1" counts as having a shop. A null or empty value leaves
            // hasShop false.
            hasShop = !TextUtils.isEmpty(AppConfig.currentUser.hasShop) && AppConfig.currentUser.hasShop.equals("1");
        }
        // Measured before loadAdData so that showAds, which runs later from the ad callback, has a
        // real width to size the carousel.
        screenWidth = AppLog.getScreenWidth(getActivity());
        // The ad and notice requests both show the shared ad spinner. Only the ad request queues
        // its own 5-second timeout.
        loadAdData();
        loadNotice();
        if (ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
            // Child accounts skip the certification overlay entirely.
            if (!this.isChild) {
                // If any one of the three masks is empty, the overlay and the padding are left as
                // the layout declares them.
                if (ValueChecker.isAnyEmpty(AppConfig.currentUser.certMask, AppConfig.currentUser.certProcessingMask, AppConfig.currentUser.certFailedMask)) {
                    // do nothing
                } else {
                    AppLog.updateCertificationView(getActivity(), operateErrorView, AppConfig.currentUser.certMask, AppConfig.currentUser.certProcessingMask, AppConfig.currentUser.certFailedMask);
                    // The padding view is shown only when AppLog.isCertMaskPresent rejects the
                    // parsed certMask.
                    if (!AppLog.isCertMaskPresent(ValueChecker.parseIntOrZero(AppConfig.currentUser.certMask))) {
                        paddingView.setVisibility(View.VISIBLE);
                    } else {
                        paddingView.setVisibility(View.GONE);
                    }
                }
            }
            // zoneId is overwritten only when the user record carries a non-empty zone.
            if (!ValueChecker.isEmpty(AppConfig.currentUser.zoneId)) {
                zoneId = ValueChecker.parseIntOrZero(AppConfig.currentUser.zoneId);
            }
        }
        // Passing true selects the icon display path of loadHeadImage rather than the placeholder
        // path.
        loadHeadImage(true);
    }
    
    /**
     * Runs on every onResume. The cast requires the host activity to be a MainActivity, or it
     * throws ClassCastException.
     */
    private void registerMainListener() {
        ((MainActivity) getActivity()).setStatusListener(new MainActivity.StatusListener() {
            @Override
            public void onStatusChanged() {
            }
        });
    }
    
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
        case R.id.llHead:
            // Header taps are recorded in analytics and open the home page, but only once homePage
            // is non-empty.
            if (!ValueChecker.isEmpty(homePage)) {
                AnalyticsUtils.onEventWithLabel(getActivity(), "tSupplierWorkbenchHeader", "头像");
                CommonWebViewActivity.start2(activity, homePage, true);
            }
            break;
        case R.id.tvTopRight:
            AnalyticsUtils.onEventWithLabel(getActivity(), "tSupplierWorkbenchHeader", "扫一扫");
            // Opens the QR scanner through AppLog's animated start helper.
            AppLog.startActivityWithAnim(getActivity(), new Intent(getActivity(), CaptureActivity.class));
            break;
        case R.id.ivCloseNote:
            // Hides the note, then posts the scroll so it runs after the layout has had a chance
            // to reflow without the note.
            noteLayout.setVisibility(View.GONE);
            handler.post(new Runnable() {
                public void run() {
                    contentScroll.fullScroll(View.FOCUS_UP);
                }
            });
            break;
        case R.id.ivAdNone:
        case R.id.ivAdLoadError:
            loadAdData();
            break;
        default:
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts auto-scroll with a 3000 ms delay, but only for a visible pager, mirroring the
        // stop in onPause.
        if (adViewPager.getVisibility() == View.VISIBLE) {
            adViewPager.startAutoScrollDelayed(3000);
        }
        
        //注册在MainActivity的回调方法
        registerMainListener();
        //重新设置名字
        ((TextView) rootView6.findViewById(R.id.tvName)).setText(ValueChecker.nullToEmpty(AppConfig.currentUser.contact_name));
    }

    // 暂停时自动滚动暂停
    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume: scrolling stops only if the pager is visible, the same condition
        // that started it.
        if (adViewPager.getVisibility() == View.VISIBLE) {
            adViewPager.stopAutoScroll();
        }
    }

    private void registerNetworkReceiver() {
        // Listens for connectivity changes. The receiver is registered on the host activity, so it
        // needs getActivity() to be non-null at this point.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        getActivity().registerReceiver(networkReceiver, intentFilter);
    }

    /**
     * Marks the ad request as pending, shows the spinner, hides the error image and sends the
     * request. A background thread then posts message 101 after 5 seconds. Each call starts its
     * own thread, so repeated retries each queue a separate timeout message.
     */
    private void loadAdData() {
        HashMap<String, String> params = new HashMap<String, String>();
        adLoading = true;
        adLoadingProgress.setVisibility(View.VISIBLE);
        adLoadErrorImage.setVisibility(View.GONE);
        // The request carries an empty parameter map, and its answer goes to adCallback.
        requestHelper.request(ApiConfig.baseUrl + ApiConfig.adEventPath, params, adCallback, true, false);
        new Thread(new Runnable() {//5s 超时
            @Override
            public void run() {
                try {
                    // Sleeping happens on the background thread, so the UI stays responsive.
                    // sendEmptyMessage delivers 101 to the handler's thread.
                    Thread.sleep(5000);
                    handler.sendEmptyMessage(101);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Every failure path clears adLoading, hides the spinner and shows the error image, so a tap
     * on that image or a network change can retry. Only a success with non-empty data sets
     * adLoaded.
     */
    ApiRequestHelper.ApiCallback adCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onNoNetwork() {
            adLoading = false;
            adLoadingProgress.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onServiceError(int flag) {
            adLoading = false;
            adLoadingProgress.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(String result) {
            adLoading = false;

            AdEvent data = AppLog.fromJson(result, AdEvent.class);
            // A response that parses to null, or has null data, is handled like a failure.
            // adLoading was already cleared above it.
            if (ValueChecker.isEmpty(data) || ValueChecker.isEmpty(data.data)) {
                adLoadingProgress.setVisibility(View.GONE);
                adLoadErrorImage.setVisibility(View.VISIBLE);
                return;
            }
            // The ad layout is made visible before showAds sets the adapter, and adLoaded is set
            // only after the ads are in place.
            adLayout.setVisibility(View.VISIBLE);
            showAds(data);
            adLoaded = true;
            adNoneImage.setVisibility(View.GONE);
            adLoadingProgress.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.GONE);
            // Posted so the scroll to the top runs after the new carousel height has been laid
            // out.
            handler.post(new Runnable() {
                public void run() {
                    contentScroll.fullScroll(View.FOCUS_UP);
                }
            });
        }

        @Override
        public void onBusinessError(int errCode) {
            adLoading = false;
            adLoadingProgress.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onParseError(Exception e) {
            adLoading = false;
            adLoadingProgress.setVisibility(View.GONE);
            adLoadErrorImage.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Sizes the pager from the screen width. The width is screenWidth minus a 15dp margin on each
     * side, and the height is screenWidth divided by a fixed constant and then truncated. Example:
     * with screenWidth 1080 and 15dp giving 45px, w = 1080 - 90 = 990 and h = (int)(1080 /
     * 3.1122...) = 347. The top margin is 10dp and the bottom margin is 5dp.
     */
    private void showAds(AdEvent data) {
        int pW = AppLog.dpToPx(getActivity(), 15.0F);
        int pHn = AppLog.dpToPx(getActivity(), 10.0F);
        int pHb = AppLog.dpToPx(getActivity(), 5.0F);
        int w = screenWidth - (pW * 2);
        int h = (int) (screenWidth / 3.1122448979591835);
        LinearLayout.LayoutParams linPar = new LinearLayout.LayoutParams(w, h);
        linPar.leftMargin = pW;
        linPar.rightMargin = pW;
        linPar.bottomMargin = pHb;
        linPar.topMargin = pHn;
        adViewPager.setLayoutParams(linPar);
        // A new adapter is built on each success, with this fragment and the list from the
        // response.
        adEventAdapter = new AdEventAdapter(this, data.data.list);
        adViewPager.setAdapter(adEventAdapter);
        adIndicator.setViewPager(adViewPager);
        adViewPager.setCycle(true);
        adViewPager.setDirection(3000);
        adViewPager.setInterval(3000L);// 设置动画间隔为3秒。
        adViewPager.setStopScrollWhenTouch(true);// 滑动是否暂停
        // The page indicator is hidden when there are zero or one ads, since there is nothing to
        // page between.
        if (data.data.list.size() <= 1) {
            adIndicator.setVisibility(View.GONE);
        } else {
            adIndicator.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Checks the conditions for publishing in order, and the first one that fails shows its toast.
     * No logged-in user gives the logout warning. An empty role or auth_flag gives the auth error.
     * A role other than "1" gives the role error. An auth_flag of "0" gives the auth error.
     * Example: role "1" with auth_flag "2" passes every check and opens PublishActivity with
     * request code 0.
     */
    public static void openPublish(Activity activity, ViewGroup view) {
        if (AppConfig.currentUser == null) {
            ToastHelper.showErrorToastRes(activity, R.string.control_logout_warn, view);
        } else {
            AppLog.logDebug(TAG, "role = " + AppConfig.currentUser.role + " auth_flag = " + AppConfig.currentUser.auth_flag);
            if (TextUtils.isEmpty(AppConfig.currentUser.role) || TextUtils.isEmpty(AppConfig.currentUser.auth_flag)) {
                ToastHelper.showErrorToastRes(activity, R.string.error_publish_auth, view);
            } else if (!AppConfig.currentUser.role.equals(SupplierType.TRAVEL.code)) {
                ToastHelper.showErrorToastRes(activity, R.string.error_publish_role, view);
            } else if (AppConfig.currentUser.auth_flag.equals("0")) {
                ToastHelper.showErrorToastRes(activity, R.string.error_publish_auth, view);
            } else {
                // Sets the two animation resources before the activity is started.
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                AppLog.startActivityForResultWithAnim(activity, PublishActivity.newIntent(activity, 2), 0);
            }
        }
    }

    /**
     * Builds the avatar URL by passing the uid, or an empty string when the uid is null, together
     * with a template holding two %s placeholders, to AppLog.formatDuration. The clip flag then
     * picks the icon display call or the placeholder display call.
     */
    private void loadHeadImage(boolean clip) {
        String url = AppLog.formatDuration(ValueChecker.nullToEmpty(AppConfig.currentUser.uid), ApiConfig.baseUrl + "/uploads/photos/%s/m_%s.png");
        if (clip) {
            ImageLoadUtil.displayIconImage(this.getActivity(), url, (ImageView) findView(R.id.ivHead));
        } else {
            ImageLoadUtil.displayPlaceholderImage(this.getActivity(), url, (ImageView) findView(R.id.ivHead));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Removed here, in onDestroyView, to match the addListener call in onCreateView.
        MessageHelper.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from getActivity(), which has to be the same activity that onCreate
        // registered on.
        this.getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * Builds the default menu first, then loads the user's stored menu over it. An empty b2b_type,
     * or b2b_type "1" with ischild 0, uses the key "menu_s.data" plus the uid. b2b_type "1" with
     * ischild 1 uses "menu_sc.data" plus the uid. Any other combination keeps only the default
     * menu. The same key rules are used again when saving.
     */
    private void setupMenu() {
        MenuStore.getInstance().buildDefaultMenu(getActivity(), 101);
        if (ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
            if (ValueChecker.isAnyEmpty(AppConfig.currentUser.b2b_type)) {
                MenuStore.getInstance().loadMenu(getActivity(), "menu_s.data" + AppConfig.currentUser.uid);
            } else if ("1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                MenuStore.getInstance().loadMenu(getActivity(), "menu_s.data" + AppConfig.currentUser.uid);
            } else if ("1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                MenuStore.getInstance().loadMenu(getActivity(), "menu_sc.data" + AppConfig.currentUser.uid);
            }
        }
        MenuStore.getInstance().refreshMenuItems();
        // The adapter is built over MenuStore's menuItems list, and the click handler also indexes
        // that list. Adapter positions therefore match the store's positions.
        menuAdapter = new QuickAdapter<MenuItem>(getActivity(), R.layout.item_workench_menu_ii, MenuStore.getInstance().menuItems) {
            @Override
            protected void convert(ViewHolder helper, MenuItem item, int position) {

                helper.setText(R.id.tvItemInfo, item.name);

                // With no icon URL, the default icon is picked by position when type_id is 0 or
                // less, and by type_id - 1 otherwise. Example: type_id 3 uses defaultMenuItems
                // index 2.
                if (TextUtils.isEmpty(item.icon_url)) {
                    if (item.type_id <= 0) {
                        helper.setImageRes(R.id.ivItemIcon, MenuStore.getInstance().defaultMenuItems.get(position).resId);
                    } else {
                        helper.setImageRes(R.id.ivItemIcon, MenuStore.getInstance().defaultMenuItems.get(item.type_id - 1).resId);
                    }
                } else if ("-".equals(item.icon_url)) {
                    helper.setImageRes(R.id.ivItemIcon, 0);
                } else {
                    helper.setImageUrl(R.id.ivItemIcon, item.icon_url, R.drawable.ic_0_all_def, false);
                }

                // 根据接口返回值显示小红点
                if (!ValueChecker.isListEmpty(item.badge)) {
                    AppLog.logError(TAG, "0812--------mAdapter--------" + "type: " + item.badge.get(0).type + ", timestamp: " + item.badge.get(0).timestamp + ", isClicked: " + item.badge.get(0).isClicked + ", isVisible: " + item.badge.get(0).isVisible);
                    // The badge shows only when the first badge has type 1 and isVisible 1.
                    // INVISIBLE keeps the badge's space in the cell so the layout does not shift.
                    if (item.badge.get(0).type == 1 && item.badge.get(0).isVisible == 1) {
                        helper.getView(R.id.ivItemBadge).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.ivItemBadge).setVisibility(View.INVISIBLE);
                    }
                } else {
                    helper.getView(R.id.ivItemBadge).setVisibility(View.INVISIBLE);
                }
            }
        };

        menuGrid.setAdapter(menuAdapter);
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the store by grid position, the same list the adapter
                // draws from.
                MenuItem record = MenuStore.getInstance().menuItems.get(position);
                // Analytics receives the item's name as its label, but only when the record and
                // its name are non-empty.
                if (ValueChecker.isNoneEmpty(record) && ValueChecker.isNoneEmpty(new Object[]{record.name})) {
                    AnalyticsUtils.onEventWithLabel(getActivity(), "tSupplierWorkbenchItems", record.name);
                }
                // An item without a URL shows a loading toast and requests the home data again, so
                // the menu can be filled in from the server.
                if (ValueChecker.isEmpty(record.url)) {
                    ToastHelper.showErrorToast(getActivity(), getString(R.string.workench_now_loading), alertLayout);
                    loadHome();
                } else if (!"-".equals(record.url)) {
                	// 点击后隐藏小红点：badge.isVisible=0，设置点击isClicked = 1，然后写入store
                    if (!ValueChecker.isListEmpty(record.badge)) {
                        // Marks the first badge as clicked and hidden in memory, then redraws the
                        // grid so the dot disappears at once.
                        record.badge.get(0).isClicked = 1;
                        record.badge.get(0).isVisible = 0;
                        menuAdapter.notifyDataSetChanged();
                        AppLog.logError(TAG, "0812--------OnItemClick--------" + "type: " + record.badge.get(0).type + ", timestamp: " + record.badge.get(0).timestamp + ", isClicked: " + record.badge.get(0).isClicked + ", isVisible: " + record.badge.get(0).isVisible);
                        // This mirrors the click into homeData so saveMenu below stores the hidden
                        // state. It applies only once homeCallback has filled homeData, and assumes
                        // index_nav lines up with menuItems by position.
                        if (homeData != null && homeData.data != null) {
                            homeData.data.index_nav.get(position).badge.get(0).isClicked = 1;
                            homeData.data.index_nav.get(position).badge.get(0).isVisible = 0;
                        }
                        // Saves under the same per-user key rules as setupMenu. If homeData has
                        // not arrived yet, this save is skipped and the hidden state is kept in
                        // memory only.
                        if (homeData != null && homeData.data != null && ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
                            if (ValueChecker.isAnyEmpty(AppConfig.currentUser.b2b_type)) {
                                MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_s.data" + AppConfig.currentUser.uid);
                            } else if ("1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                                MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_s.data" + AppConfig.currentUser.uid);
                            } else if ("1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                                MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_sc.data" + AppConfig.currentUser.uid);
                            }
                        }
                    }
                    // Items whose URL is "-" skip the badge update and open nothing. Any other URL
                    // opens in the web view.
                    CommonWebViewActivity.start2(getActivity(), record.url, true);
                }
            }
        });
        // Called after the adapter and click listener are in place, so the grid is ready when
        // homeCallback notifies it.
        loadHome();
    }

    /**
     * Shows the shared spinner and hides the error image before sending the request. Unlike
     * loadAdData and loadHome, it queues no timeout message.
     */
    private void loadNotice() {
        HashMap<String, String> params = new HashMap<String, String>();
        adLoadingProgress.setVisibility(View.VISIBLE);
        adLoadErrorImage.setVisibility(View.GONE);
        requestHelper.request(ApiConfig.baseUrl + ApiConfig.noticePath, params, noticeCallback, true, false);
    }

    /**
     * Queues timeout message 101 straight on the handler with a 5000 ms delay, instead of using a
     * background thread.
     */
    private void loadHome() {
        HashMap<String, String> params = new HashMap<String, String>();
        adLoadingProgress.setVisibility(View.VISIBLE);
        adLoadErrorImage.setVisibility(View.GONE);
        requestHelper.request(ApiConfig.baseUrl + ApiConfig.homeDataPath, params, homeCallback, true, false);
        handler.sendEmptyMessageDelayed(101, 5000);
    }

    /**
     * All failure callbacks do nothing, so a failed notice request leaves the notice bar as it
     * was.
     */
    ApiRequestHelper.ApiCallback noticeCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onNoNetwork() {
        }

        @Override
        public void onServiceError(int flag) {
        }

        @Override
        public void onSuccess(String result) {
            final Notice notice = AppLog.fromJson(result, Notice.class);
            // 设置本地最后更新时间
            if (MenuStore.getInstance().lastUpdateTime < notice.data.addtime) {
                MenuStore.getInstance().lastUpdateTime = notice.data.addtime;
                noteLayout.setVisibility(View.VISIBLE);
                noteText.setText(notice.data.title);
                // The listener captures the final notice, so a tap opens that notice's URL even if
                // a later response arrives.
                noteText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                        CommonWebViewActivity.start2(getActivity(), notice.data.url, false);
                    }
                });
            }

            // The scroll to the top is posted whether or not the notice bar was shown.
            handler.post(new Runnable() {
                public void run() {
                    contentScroll.fullScroll(View.FOCUS_UP);
                }
            });
        }

        @Override
        public void onBusinessError(int errCode) {
        }

        @Override
        public void onParseError(Exception e) {
        }
    };

    /**
     * Failures are ignored here. On success, the server's menu badges are merged with the stored
     * ones, the result is saved under the user's key and the grid is redrawn.
     */
    ApiRequestHelper.ApiCallback homeCallback = new ApiRequestHelper.ApiCallback() {

        @Override
        public void onNoNetwork() {
        }

        @Override
        public void onServiceError(int flag) {
        }

        @Override
        public void onSuccess(String result) {
            // The menu is saved after the badge merge below, so this save stores the merged
            // badge values.
            homeData = AppLog.fromJson(result, HomeData.class);

            // 小红点逻辑，比较服务端返回值与本地值
            AppLog.logError(TAG, "0812----------------小红点逻辑开始--------");

            // When the parsed data is missing, the merge is skipped, but the save and redraw below
            // still run.
            if (ValueChecker.isNoneEmpty(homeData) && ValueChecker.isNoneEmpty(homeData.data)) {
                // homePage is filled here, which enables the header click.
                homePage = homeData.data.homePage;
                ArrayList<MenuItem> items = homeData.data.index_nav;// homeData为从服务端请求回来的值
                if (items != null && items.size() > 0) {
                	// Walks the server items in order. Each new value is written into the server's
                	// own badge objects, which are the objects that get saved.
                	for (int i = 0; i< items.size(); i++) {
	                    // Server items are paired with stored menu items by position, not by any
	                    // id, in the same order. An item past the end of the stored list has no old
	                    // badge. Only the first badge of each list is ever compared.
	                    ArrayList<MenuItem.Badge> badgeOld = i < MenuStore.getInstance().menuItems.size() ? MenuStore.getInstance().menuItems.get(i).badge : null;
	                    ArrayList<MenuItem.Badge> badgeNew = items.get(i).badge;
	                    // Server items without a badge are left untouched.
	                    if (badgeNew != null && badgeNew.size() > 0) {
	                        AppLog.logError(TAG, "0812----------------badgeNew.type: " + badgeNew.get(0).type + ", badgeNew.timestamp: " + badgeNew.get(0).timestamp + ", badgeNew.isClicked: " + badgeNew.get(0).isClicked + ", badgeNew.isVisible: " + badgeNew.get(0).isVisible);
	                        if (badgeOld != null && badgeOld.size() > 0) {
	                        	AppLog.logError(TAG, "0812----------------badgeOld.type: " + badgeOld.get(0).type + ", badgeOld.timestamp: " + badgeOld.get(0).timestamp + ", badgeOld.isClicked: " + badgeOld.get(0).isClicked + ", badgeOld.isVisible: " + badgeOld.get(0).isVisible);
	
	                            // Only a type 1 badge on both sides is compared. Any other pairing
	                            // keeps the server's values as they came.
	                            if (badgeNew.get(0).type == 1 && badgeOld.get(0).type == 1) {// badgeNew 和 badgeOld的type都等于1才做判断
	                                AppLog.logError(TAG, "0812-------- badgeNew.get(0).type == 1 && badgeOld.get(0).type == 1 --------");
	                                // A newer server timestamp means new content: the badge is
	                                // shown and the clicked flag is cleared. Example: old 100 and
	                                // new 200 gives isVisible 1 and isClicked 0.
	                                if (badgeNew.get(0).timestamp > badgeOld.get(0).timestamp) { // 当服务端返回的时间戳 > 本地时间戳
	                                    AppLog.logError(TAG, "0812-------- isVisible = 1 --------" + "badgeNew.get(0).timestamp > badgeOld.get(0).timestamp" + "--------" + "New: " + badgeNew.get(0).timestamp + ", Old: " + badgeOld.get(0).timestamp);
	                                    badgeNew.get(0).isVisible = 1;
	                                    badgeNew.get(0).isClicked = 0;
	                                } else if (badgeNew.get(0).timestamp == badgeOld.get(0).timestamp) { // 当服务端返回的时间戳 = 本地时间戳
	                                    AppLog.logError(TAG, "0812-------- badgeNew.get(0).timestamp == badgeOld.get(0).timestamp " + "--------" + "New: " + badgeNew.get(0).timestamp + ", Old: " + badgeOld.get(0).timestamp);
	                                    // With equal timestamps, the local click is kept. A
	                                    // clicked badge stays hidden and clicked, and an unclicked
	                                    // one is shown.
	                                    if (badgeOld.get(0).isClicked != 1) {
	                                        AppLog.logError(TAG, "0812-------- isVisible = 1 ----------------badgeOld.get(0).isClicked != 1");
	                                        badgeNew.get(0).isVisible = 1;
	                                        badgeNew.get(0).isClicked = 0;
	                                    } else {
	                                        AppLog.logError(TAG, "0812-------- isVisible = 1 ----------------badgeOld.get(0).isClicked == 1");
	                                        badgeNew.get(0).isVisible = 0;
	                                        badgeNew.get(0).isClicked = 1;
	                                    }
	                                } else { // 当服务端返回的时间戳 < 本地时间戳
	                                    AppLog.logError(TAG, "0812-------- isVisible = 0 -------- badgeNew.get(0).timestamp < badgeOld.get(0).timestamp " + "--------" + "New: " + badgeNew.get(0).timestamp + ", Old: " + badgeOld.get(0).timestamp);
	                                    // An older server timestamp hides the badge and clears the
	                                    // clicked flag.
	                                    badgeNew.get(0).isVisible = 0;
	                                    badgeNew.get(0).isClicked = 0;
	                                }
	                            } else {
	                                AppLog.logError(TAG, "0812-------- badgeNew.get(0).type != 1 || badgeOld.get(0).type != 1 " + "--------");
	                            }
	
	                        } else {// 如果旧数据中没有当前数据
	                        	// With no stored badge to compare, a type 1 server badge is shown
	                        	// and marked unclicked.
	                        	if (badgeNew.get(0).type == 1) {
	                        		AppLog.logError(TAG, "0812-------- isVisible = 1 --------" + "badgeOld == null");
	                        		badgeNew.get(0).isVisible = 1;
	                        		badgeNew.get(0).isClicked = 0;
	                        	}
	                        }
	                    }
                	}
                } else {
                    AppLog.logError(TAG, "0812-------- items == null --------");
                }

            } else {
                AppLog.logError(TAG, "0812-------- homeData.data == null --------");
            }
            AppLog.logError(TAG, "0812----------------小红点逻辑结束--------");
            // 保存Menu到本地
            if (ValueChecker.isNoneEmpty(AppConfig.currentUser)) {
                // Saves the merged list under the same three key rules as setupMenu. An account
                // type that matches none of the rules is not saved.
                if (ValueChecker.isAnyEmpty(AppConfig.currentUser.b2b_type)) {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_s.data" + AppConfig.currentUser.uid);
                } else if ("1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 0) {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_s.data" + AppConfig.currentUser.uid);
                } else if ("1".equals(AppConfig.currentUser.b2b_type) && AppConfig.currentUser.ischild == 1) {
                    MenuStore.getInstance().saveMenu(getActivity(), homeData.data.index_nav, "menu_sc.data" + AppConfig.currentUser.uid);
                }
            }
            // Redraws the grid from the adapter's list.
            menuAdapter.notifyDataSetChanged();
            // Posted so the scroll to the top runs after the grid has been laid out again.
            handler.post(new Runnable() {
                public void run() {
                    contentScroll.fullScroll(View.FOCUS_UP);
                }
            });
        }

        @Override
        public void onBusinessError(int errCode) {
        }

        @Override
        public void onParseError(Exception e) {
        }
    };

    /**
     * On each connectivity change, retries the ad request when the mobile or Wi-Fi network is
     * connected and ads are neither loaded nor already loading. Because && binds tighter than ||,
     * the condition reads as (mobile present and connected) or (Wi-Fi present and connected).
     */
    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!ValueChecker.isEmpty(mobNetwork) && mobNetwork.isConnected() || !ValueChecker.isEmpty(wifiNetwork) && wifiNetwork.isConnected()) {
                // Both flags have to be false, so a shown carousel or a pending request never
                // triggers a second request.
                if (!adLoaded && !adLoading) {
                    loadAdData();
                }
            }
        }
    }

    /**
     * Signal 1006 reloads the home data, which merges and saves the menu badges again. All other
     * codes are ignored.
     */
    @Override
    public void onSignal(int code, Bundle bundle) {
        switch (code) {
        case 1006:
            loadHome();
            break;
        default:
            break;
        }
        
    }

    /**
     * Reports 302 to MessageHelper as this listener's signal type.
     */
    @Override
    public int getSignalType() {
        return 302;
    }
}
