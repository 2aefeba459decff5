/*
 * Builds the user's operations screen: a header with the company, department, contact name and
 * portrait, a grid of entry tiles, two expandable panels, and an auto-scrolling event carousel,
 * all driven by AppSession.userInfo. onCreate runs in a fixed order: findViews wraps each tile in
 * an OperateItem, initData reads the shop flag and screen width, labels the tiles, binds the
 * header and requests the event list, then click handlers are bound, a connectivity receiver is
 * registered and child-account limits are applied. A successful event response fills the pager and
 * starts a Timer whose task posts message 1000 to the UI handler every 5 s to advance the page.
 * The timer stops in onPause and restarts in onResume. The receiver requests events again when the
 * network returns and no load has succeeded.
 */
package com.pelrirex.xunjia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.mine.ServiceSortActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopComplaintListActivity;
import com.pelrirex.xunjia.common.onlineshop.ShopOrderListActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadOnlinePhotosActivity;
import com.pelrirex.xunjia.adapter.EventPagerAdapter;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.Event;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.frame.ui.WebviewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.distributor.workench.askprice.AskPriceActivity;
import com.pelrirex.xunjia.purchase.FinancialMainActivity;
import com.pelrirex.xunjia.util.ActivityAnimHelper;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.AlertHelper;
import com.pelrirex.xunjia.util.AppSession;
import com.pelrirex.xunjia.util.AppUtil;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.net.ApiRequest;
import com.pelrirex.xunjia.util.net.DataLoader;
import com.pelrirex.xunjia.common.frame.customviews.ChildViewPager;
import com.pelrirex.xunjia.common.frame.customviews.CircleImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 运营中心activity
 */
public class OperateActivity extends Activity implements View.OnClickListener {
    private OperateItem diyItem;// DIY

    private OperateItem noteItem;//点评

    private OperateItem complaintItem;//投诉

    private OperateItem shopItem;//店铺

    private OperateItem dataItem;//店铺数据

    private OperateItem orderItem;//店铺订单

    private OperateItem shopOrderItem;//我的订单

    private OperateItem winportItem;//口岸

    private OperateItem vipGuideItem;//会员指南

    private OperateItem inviteItem;//邀请朋友

    private OperateItem openShopItem;//开通店铺

    private OperateItem photoItem;//上传图片

    private OperateItem serviceRankItem;//服务排行榜

    private OperateItem businessItem;//业务申请

    private OperateItem certsItem;//我的证书

    private OperateItem purchaseManageItem;//采购管理

    private OperateItem massMailingItem;// 群发信息

    private OperateItem shopManageItem;//我的店铺

    private OperateItem lineOrderItem;//线路订单

    private OperateItem airTicketItem;//机票订单

    private OperateItem putOnLineItem;//上架产品

    private OperateItem inquiryItem;//洽谈

    private OperateItem signContractItem;//签协议

    private OperateItem collectionItem;//收藏夹

    private OperateItem financeItem; //财务管理

    private LinearLayout manageLayout;

    private TextView companyText;

    private TextView storeText;

    private TextView nameText;

    private TextView levelText;

    private LinearLayout certLayout;

    /**
     * Filler cell whose visibility and layout weight bindMenuItems sets from hasShop.
     */
    private TextView otherFillText;

    /**
     * Container passed to AlertHelper.showAlert for the purchase-management alerts; the
     * child-account tip looks up R.id.rlAlert by id instead.
     */
    private RelativeLayout alertLayout;

    /**
     * Registered in onCreate and unregistered in onDestroy, so the two calls always pair over the
     * activity's life.
     */
    private NetworkChangeReceiver networkReceiver;

    // 加载管理
    private DataLoader loadingHelper;
    // 轮播
    private ChildViewPager eventPager;

    /**
     * Created together with slideTask in startSlideTimer and nulled by cancelSlideTimer; both are
     * null whenever no auto-slide is running.
     */
    private Timer slideTimer;

    private TimerTask slideTask;

    /**
     * Stays null until showEvents runs; startSlideTimer does nothing while it is null, so no timer
     * runs before the first successful event load.
     */
    private EventPagerAdapter eventAdapter;

    private CircleImageView portraitView;

    /**
     * Handed to AppUtil.showCertMask as the place to show the certification notice.
     */
    private ViewStub errorStub;

    /**
     * Becomes true only after a successful response has been parsed and shown; failures leave it
     * false so the network receiver can retry.
     */
    private boolean eventLoaded = false;

    /**
     * True from the moment a request is sent until any callback arrives; it keeps the receiver
     * from sending a second request in parallel.
     */
    private boolean eventLoading = false;

    /**
     * Counts timer ticks and is reduced modulo the page count on use, so it can grow without
     * bound; a tap resets it to the tapped page.
     */
    private int currentEventIndex = 0;

    private LinearLayout shopManageLayout;

    private LinearLayout purchaseManageLayout;

    /**
     * Set in initScreenAndShop and read by bindShopItems, bindMenuItems and bindShopMenuClicks, so
     * initData must run before bindAllClicks.
     */
    private boolean hasShop;

    /**
     * Starts true, so child-only blocking treats the user as a child account until
     * applyChildLimits reads ischild.
     */
    private boolean isChild = true;

    /**
     * Constructed with the activity on the main thread, so it handles messages there; the timer
     * thread only posts message 1000 and all paging happens here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                // An empty or missing adapter would make the modulo below divide by zero, so the
                // tick is dropped. Example: with 3 pages and index 4, page 1 is selected and the
                // index becomes 5.
                if (eventAdapter == null || eventAdapter.getCount() == 0) {
                    break;
                }
                eventPager.setCurrentItem(currentEventIndex
                    % eventAdapter.getCount(), true);
                // Incremented after use, so the first tick after a restart at index 0 re-selects
                // page 0 and only the second tick moves to page 1.
                currentEventIndex++;
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operate);

        onInitEmpty();

        findViews();
        // Must come after findViews, which fills every OperateItem, and before bindAllClicks,
        // which reads hasShop.
        initData();

        bindAllClicks();

        trackPage("onCreate");

        // 注册网络监听
        registerNetworkReceiver();

        // Runs last, so isChild keeps its initial true until here; showCertMask reads ischild
        // directly for that reason.
        applyChildLimits();
    }

    private void registerNetworkReceiver() {
        // The action string is the platform connectivity-change broadcast; each delivery runs
        // NetworkChangeReceiver.onReceive on the main thread.
        IntentFilter networkFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        networkReceiver = new NetworkChangeReceiver();
        // 自定义的网络变化接收 NetworkChangeReceiver
        registerReceiver(networkReceiver, networkFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(networkReceiver);

    }

    private void trackPage(String page) {
    }

    /**
     * bind all clicks
     */
    private void bindAllClicks() {
        // The shop tiles receive listeners only when hasShop is already true; otherwise they stay
        // without a click handler.
        bindMenuClicks();
        bindShopMenuClicks();

        findViewById(R.id.ivPersonalPage).setOnClickListener(this);
        findViewById(R.id.ivPortrait).setOnClickListener(this);

        // Positions 0 through 5 reach MyPurchaseActivity.createIntent unchanged as bId, one per
        // purchase-panel tile.
        bindItemClick(lineOrderItem, 0);
        bindItemClick(airTicketItem, 1);
        bindItemClick(putOnLineItem, 2);

        bindItemClick(inquiryItem, 3);
        bindItemClick(signContractItem, 4);// 签协议
        bindItemClick(collectionItem, 5);// 收藏夹

    }

    /**
     * The position is final so the anonymous listener can capture it; each tile keeps its own
     * value.
     */
    private void bindItemClick(OperateItem item, final int position) {
        item.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openPurchase(position);
            }
        });
    }

    /**
     * bind menu clicks
     */
    private void bindMenuClicks() {
        // Every handler below calls ActivityAnimHelper.setPendingTransition with the slide-in pair
        // before starting its target, so the transition is set before the new screen opens.
        vipGuideItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 会员指南
                startActivity(WebviewActivity.createIntent(OperateActivity.this,
                    "http://www.tradesite.example/m/member_guide", 1));
            }
        });
        inviteItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 邀请朋友
                startActivity(WebviewActivity.createIntent(OperateActivity.this,
                    "http://www.tradesite.example/m/invite", 1));
            }
        });

        photoItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 上传图片
                startActivity(new Intent(OperateActivity.this,
                    PhotosLoadOnlinePhotosActivity.class));
            }
        });

        serviceRankItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 服务排行榜
                startActivity(new Intent(OperateActivity.this,
                    ServiceSortActivity.class));
            }
        });

        businessItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 业务申请
                startActivity(new Intent(OperateActivity.this,
                    AskPriceActivity.class));
            }
        });
        certsItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 我的证书
                startActivity(new Intent(OperateActivity.this,
                    CertificationActivity.class));
            }
        });

        // Passes -1 and the user's uid, the same arguments as the shop-order tile, so both tiles
        // open the same list.
        shopOrderItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 我的订单
                startActivity(ShopOrderListActivity.newIntent(OperateActivity.this,
                    -1, AppSession.userInfo.uid));
            }
        });

        massMailingItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                // 群发
                startActivity(PublishGroupMsgActivity.createIntent(OperateActivity.this));
            }
        });

        // 采购管理
        purchaseManageItem.clickIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Only b2b_type "2" opens the panel. Otherwise "1" shows one alert and any other
                // value, including empty, shows the not-certified alert.
                if (isSupplier()) {
                    // The shop panel is closed first so that at most one of the two panels is open
                    // at a time.
                    shopManageLayout.setVisibility(View.GONE);
                    shopManageItem.title.setSelected(false);
                    togglePurchasePanel();
                } else {
                    if ("1".equals(AppSession.userInfo.b2b_type)) {
                        AlertHelper.showAlert(
                            OperateActivity.this,
                            getString(R.string.error_mypurchase_is_supplier),
                            alertLayout);
                    } else {// 未认证
                        AlertHelper.showAlert(OperateActivity.this, getString(R.string.error_mypurchase_not_cert),alertLayout);
                    }
                }

            }
        });
        // 店铺管理
        shopManageItem.clickIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mirrors the purchase handler: the purchase panel closes before the shop panel
                // toggles, so the two never stay open together.
                purchaseManageLayout.setVisibility(View.GONE);
                purchaseManageItem.title.setSelected(false);
                toggleShopPanel();
            }
        });

        financeItem.clickIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                Intent intent = new Intent(OperateActivity.this,
                    FinancialMainActivity.class);
                startActivity(intent);
            }
        });
        // DIY
        diyItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Child accounts get the no-permission tip instead of the DIY page; the same guard
                // is used on the data, note, complaint, shop and winport tiles.
                if (blockChildAccount()) {
                    return;
                }
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,R.anim.alpha_out_left);
                startActivity(WebviewActivity.createIntent(OperateActivity.this, 
                    "http://gw.tradesite.example/m/diy.php", 1));
            }
        });
    }

    /**
     * The current visibility decides the direction; the tile title's selected state always follows
     * the panel, and a fade animation plays either way.
     */
    private void toggleShopPanel() {
        if (shopManageLayout.getVisibility() == View.GONE) {
            shopManageLayout.setVisibility(View.VISIBLE);
            shopManageItem.title.setSelected(true);

            shopManageLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fade_in));
        } else {
            shopManageLayout.setVisibility(View.GONE);
            shopManageItem.title.setSelected(false);

            shopManageLayout.startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.fade_out));
        }

    }

    /**
     * Same toggle as toggleShopPanel, applied to the purchase panel and its title.
     */
    private void togglePurchasePanel() {
        if (purchaseManageLayout.getVisibility() == View.GONE) {
            purchaseManageLayout.setVisibility(View.VISIBLE);
            purchaseManageItem.title.setSelected(true);

            purchaseManageLayout.startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.fade_in));
        } else {
            purchaseManageLayout.setVisibility(View.GONE);
            purchaseManageItem.title.setSelected(false);

            purchaseManageLayout.startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.fade_out));
        }
    }

    /**
     * bind shop menu clicks
     */
    private void bindShopMenuClicks() {
        // Without a shop, none of these five tiles gets a listener, and bindShopItems hides the
        // shop-management entry.
        if (hasShop) {
            dataItem.clickIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (blockChildAccount()) {
                        return;
                    }
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    startActivity(WebviewActivity.createIntent(OperateActivity.this,
                        "http://www.tradesite.example/m/data", 1));
                }
            });

            orderItem.clickIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    // 店铺订单
                    startActivity(ShopOrderListActivity.newIntent(OperateActivity.this,
                        -1,
                        AppSession.userInfo.uid));
                }
            });

            // The note tile and the complaint tile open the same list activity and differ only in
            // the number passed, 1 here and 6 below.
            noteItem.clickIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (blockChildAccount()) {
                        return;
                    }
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    // 点评
                    startActivity(ShopComplaintListActivity.newIntent(
                        OperateActivity.this,
                        1, AppSession.userInfo.uid));
                }
            });

            complaintItem.clickIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (blockChildAccount()) {
                        return;
                    }
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    // 投诉
                    startActivity(ShopComplaintListActivity.newIntent(
                        OperateActivity.this,
                        6, AppSession.userInfo.uid));
                }
            });

            shopItem.clickIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (blockChildAccount()) {
                        return;
                    }
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    // The shop URL comes from the url_shop string resource formatted with
                    // userInfo.id, not uid as most other tiles use.
                    String shopUrl = String.format(getResources().getString(R.string.url_shop).toString(), AppSession.userInfo.id);
                    // 查看店铺
                    startActivity(WebviewActivity.createIntent(OperateActivity.this, 
                        shopUrl, 0));
                }
            });
        }
    }

    /**
     * init data
     */
    private void initData() {
        // Runs first because setupMenus reads hasShop and showEvents later reads screenWidth.
        initScreenAndShop();

        setupMenus();

        bindUserInfo();

        // 加载活动轮播
        loadEvents();
    }

    /**
     * eventLoading is set before the request so a connectivity broadcast arriving meanwhile does
     * not start a second one; the parameter map is sent empty.
     */
    private void loadEvents() {
        eventLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest.request(
            ApiUrls.baseUrl + ApiUrls.EVENT_LIST_V1 + "?d=android&ver=3.6&sign=",
            params, eventCallback);

    }

    /**
     * All four failure paths hide the pager and clear eventLoading but leave eventLoaded false, so
     * the next connectivity broadcast with a live network triggers a new request.
     */
    ApiRequest.ApiCallback eventCallback = new ApiRequest.ApiCallback() {

        @Override
        public void onSuccess(String result) {
            eventLoading = false;
            Event event = AppUtil.fromJson(result,
                Event.class);
            eventPager.setVisibility(View.VISIBLE);
            showEvents(event);
            // Set only after showEvents has built the adapter and started the timer.
            eventLoaded = true;
        }

        @Override
        public void onNoNetwork() {
            eventPager.setVisibility(View.GONE);
            eventLoading = false;
        }

        @Override
        public void onFailure(String msg) {
            eventPager.setVisibility(View.GONE);
            eventLoading = false;
        }

        @Override
        public void onException(Exception exception) {
            eventPager.setVisibility(View.GONE);
            eventLoading = false;
        }

        @Override
        public void onResponseError() {
            eventPager.setVisibility(View.GONE);
            eventLoading = false;
        }
    };

    /**
     * show event data
     */
    private void showEvents(final Event data) {

        // Side and top margins are 15 dp and the bottom margin 5 dp, each converted to pixels for
        // this screen.
        int leftMargin = AppUtil.dip2px(this, 15);
        int topMargin = AppUtil.dip2px(this, 15);

        int bottomMargin = AppUtil.dip2px(this, 5);

        // Example: at 1080 px width with 15 dp converting to 45 px, the pager is 990 px wide, and
        // the height below is 1080 / 3.1122448979591835, truncated to 347 px; the height comes
        // from the full screen width, not from adWidth.
        int adWidth = screenWidth - leftMargin * 2;
        // 高度按屏幕宽度的固定比例计算
        int adHeight = (int) (screenWidth / 3.1122448979591835);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adWidth,
            adHeight);

        lp.leftMargin = leftMargin;
        lp.rightMargin = leftMargin;
        lp.bottomMargin = bottomMargin;
        lp.topMargin = topMargin;

        eventPager.setLayoutParams(lp);

        // A new adapter replaces any earlier one; taps index into the same data.data.list, so
        // pager positions and list indexes match.
        eventAdapter = new EventPagerAdapter(this, data.data.list);
        eventPager.setAdapter(eventAdapter);
        eventPager
            .setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTap() {
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    int index = eventPager.getCurrentItem();
                    // Syncing the index makes the next tick re-select the tapped page and the one
                    // after move on from it.
                    currentEventIndex = index;
                    AppUtil.startActivity(
                        OperateActivity.this,
                        WebviewActivity.createIntent(OperateActivity.this,
                            data.data.list.get(index).url, 1));
                }
            });

        // Restarts the auto-slide from scratch, cancelling any running timer first.
        startSlideTimer();
    }

    /**
     * Cancels the task and the timer and drops both references; calling it when nothing is running
     * does nothing.
     */
    private void cancelSlideTimer() {
        if (slideTask != null) {
            slideTask.cancel();
            slideTask = null;
        }
        if (slideTimer != null) {
            slideTimer.cancel();
            slideTimer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The carousel stops while the screen is not in front; onResume starts it again.
        cancelSlideTimer();
        Analytics.onPageEnd(OperateActivity.this, "OperateActivity");
    }

    /**
     * Does nothing until an adapter exists. Cancelling first keeps exactly one timer posting
     * ticks.
     */
    private void startSlideTimer() {
        if (eventAdapter != null) {
            cancelSlideTimer();
            slideTask = new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1000);
                }
            };
            // The timer thread is a daemon; the first tick comes after 5000 ms and then every 5000
            // ms, and the task only posts a message because views must be touched on the UI
            // thread.
            slideTimer = new Timer(true);
            slideTimer.schedule(slideTask, 5000, 5000);
        }
    }

    /**
     * bind user info
     */
    private void bindUserInfo() {
        companyText.setText(AppSession.userInfo.company);
        storeText.setText(AppSession.userInfo.new_department);
        nameText.setText(AppSession.userInfo.contact_name);

        // onCreate passes true and so uses displayFresh; the flag is cleared right after, so the
        // first onResume does not load the portrait again.
        loadPortrait(true);

        PrefUtil.setPortraitChanged(this, false);
        showCertMask();
        onUserInfoBound();
    }

    /**
     * user info bound
     */
    private void onUserInfoBound() {
    }

    /**
     * load portrait
     */
    private void loadPortrait(boolean reload) {
        // The portrait URL is built from the user's uid by AppUtil.format.
        String url = AppUtil
            .format(AppSession.userInfo.uid,
                "http://www.tradesite.example/uploads/photos/%s/m_%s.png");

        if (reload) {
            ImageLoader.displayFresh(this, url, portraitView);
        } else {
            ImageLoader.displayImage(this, url, portraitView);
        }
    }

    /**
     * Stays 0 until initScreenAndShop runs.
     */
    private int screenWidth = 0;

    /**
     * init screen and shop info
     */
    private void initScreenAndShop() {
        loadingHelper = new DataLoader(this);
        screenWidth = CommUtil.getScreenWidth(this);
        // Only the exact string "1" counts as having a shop; null, empty or any other value gives
        // false.
        if (!TextUtils.isEmpty(AppSession.userInfo.hasShop)
            && AppSession.userInfo.hasShop.equals("1")) {
            hasShop = true;
        } else {
            hasShop = false;
        }
    }

    /**
     * setup menus
     */
    private void setupMenus() {
        // Labels the shop tiles first, then the remaining tiles and their visibility.
        bindShopItems();
        bindMenuItems();
    }

    /**
     * 屏蔽子账号
     */
    private boolean blockChildAccount() {
        // Shows the no-permission tip and returns true for a child account; every caller returns
        // at once in that case.
        if (isChild) {
            String msg = getString(R.string.operate_custom_accounts_no_permission_tip);
            AlertHelper.showTipAlert(OperateActivity.this, R.color.black, msg,
                R.color.white, R.id.rlAlert);
            return true;
        }
        return false;
    }

    /**
     * 子账号限制
     */
    private void applyChildLimits() {
        // Only ischild == 1 marks a child account; any other value clears the initial true.
        isChild = AppSession.userInfo.ischild==1;
        if (isChild) {
            // 子账号隐藏会员指南和证书库
            findViewById(R.id.rlVipGuide).setVisibility(View.GONE);
            findViewById(R.id.rlCerts).setVisibility(View.GONE);
            // With the guide and certificate tiles gone, the "more" cell gets width 0 and weight 3
            // so its row is laid out again without them.
            findViewById(R.id.rlMore).setLayoutParams(
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));
        }
    }

    /**
     * Makes the filler visible and gives it the given weight with wrap_content size; bindMenuItems
     * calls it with 0 when the user has a shop.
     */
    private void setOtherFillWeight(int weight) {
        otherFillText.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);

        otherFillText.setVisibility(View.VISIBLE);
        otherFillText.setLayoutParams(param);
    }

    /**
     * bind menu items
     */
    private void bindMenuItems() {
        // The winport and open-shop tiles end in one of four states: shop and uncertified shows
        // winport and hides open-shop; shop and certified hides winport and shows vEmptyTmp; no
        // shop and certified shows only open-shop; no shop and uncertified shows both.
        if (isCertified()) {
            findViewById(R.id.rlOtherWinport).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlOtherWinport).setVisibility(View.VISIBLE);
        }

        if (hasShop) {
            findViewById(R.id.rlOpenShop).setVisibility(View.GONE);
            findViewById(R.id.rlOtherOrder).setVisibility(View.GONE);
            setOtherFillWeight(0);

        } else {
            // 隐藏填充占位区域
            otherFillText.setVisibility(View.GONE);

            // 快速开通店铺
            findViewById(R.id.rlOpenShop).setVisibility(View.VISIBLE);
            // 开通店铺
            openShopItem.title.setText(R.string.operate_shop_open_shop);
            openShopItem.icon
                .setImageResource(R.drawable.ic_operate_item_open_shop);
            // The open-shop tile gets its listener only on this no-shop branch; with a shop it
            // stays hidden and without a handler.
            openShopItem.clickIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                        R.anim.alpha_out_left);
                    startActivity(WebviewActivity.createIntent(OperateActivity.this,
                        "http://www.tradesite.example/m/apply/apply_shop", 1));
                }
            });

        }

        if (hasShop && !isCertified()) {
            // 如果有店铺，并且未认证通过 -- 增加认证口岸
            findViewById(R.id.rlOtherWinport).setVisibility(View.VISIBLE);
            findViewById(R.id.rlOpenShop).setVisibility(View.GONE);
        }

        if (hasShop && isCertified()) {
            // 如果包含店铺，并且认证通过
            findViewById(R.id.vEmptyTmp).setVisibility(View.VISIBLE);
        }

        // 认证口岸
        winportItem.title.setText(R.string.operate_shop_winport);
        winportItem.icon
            .setImageResource(R.drawable.ic_operate_item_shop_winport);
        // The winport listener is bound whatever the tile's visibility; child accounts get the tip
        // instead.
        winportItem.clickIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (blockChildAccount()) {
                    return;
                }
                ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right,
                    R.anim.alpha_out_left);
                startActivity(WebviewActivity.createIntent(OperateActivity.this,
                    "http://www.tradesite.example/m/apply/apply_winport", 1));
            }
        });

        // 我的证书
        certsItem.title.setText(R.string.operate_other_certs);
        certsItem.icon.setImageResource(R.drawable.ic_operate_item_cert);

        // 邀请朋友
        inviteItem.title.setText(R.string.operate_other_invite);
        inviteItem.icon.setImageResource(R.drawable.ic_operate_item_invite);

        // 服务排行榜
        serviceRankItem.title.setText(R.string.operate_other_service_rank);
        serviceRankItem.icon.setImageResource(R.drawable.ic_operate_item_service_rank);
        // 上传图片
        photoItem.title.setText(R.string.operate_other_photo);
        photoItem.icon.setImageResource(R.drawable.ic_operate_item_photo);
        // 业务申请
        businessItem.title.setText(R.string.operate_other_business);
        businessItem.icon.setImageResource(R.drawable.ic_operate_item_business);
        // 会员指南
        vipGuideItem.title.setText(R.string.operate_other_vipguide);
        vipGuideItem.icon.setImageResource(R.drawable.ic_operate_item_vipguide);

        // 群发
        massMailingItem.title.setText(R.string.publish_groupmsg_title);
        massMailingItem.icon.setImageResource(R.drawable.mass_mailings);

        // 采购管理
        purchaseManageItem.title.setText(R.string.mypurchase_title);
        purchaseManageItem.icon
            .setImageResource(R.drawable.ic_operate_item_purchase);

        // 店铺管理
        shopManageItem.title.setText(R.string.operate_shop_title);
        shopManageItem.icon
            .setImageResource(R.drawable.ic_operate_item_shop_manage);

        // 线路订单
        lineOrderItem.title.setText(R.string.mypurchase_line_order_title);
        lineOrderItem.icon.setImageResource(R.drawable.ic_operate_item_line_order);

        // 机票
        airTicketItem.title.setText(R.string.mypurchase_ticket_order_title);
        airTicketItem.icon.setImageResource(R.drawable.ic_operate_item_air_ticket);

        // 上架
        putOnLineItem.title.setText(R.string.mypurchase_put_on_line_title);
        putOnLineItem.icon.setImageResource(R.drawable.ic_operate_item_put_on_line);

        // 询价
        inquiryItem.title.setText(R.string.mypurchase_inquiry_title);
        inquiryItem.icon.setImageResource(R.drawable.ic_operate_item_qia_tan);

        // 签订协议
        signContractItem.title.setText(R.string.mypurchase_contract_title);
        signContractItem.icon.setImageResource(R.drawable.ic_operate_item_sign);

        // 收藏夹
        collectionItem.title.setText(R.string.mypurchase_collection_title);
        collectionItem.icon.setImageResource(R.drawable.ic_operate_item_collection);

        //财务管理
        financeItem.title.setText(R.string.caiwu_manager);
        financeItem.icon.setImageResource(R.drawable.ic_operate_item_finance);

        diyItem.title.setText(R.string.operate_shop_diy);
        diyItem.icon.setImageResource(R.drawable.ic_operate_item_diy);

    }

    /**
     * bind shop items
     */
    private void bindShopItems() {
        // With a shop, the five shop tiles get their titles and icons; without one they keep the
        // layout's defaults and their parent entry is hidden.
        if (hasShop) {// 订单 数据 点评 投诉 查看

            // 店铺订单
            orderItem.title.setText(R.string.operate_shop_order);
            orderItem.icon.setImageResource(R.drawable.ic_operate_item_order);

            // 店铺数据
            dataItem.title.setText(R.string.operate_shop_data);
            dataItem.icon.setImageResource(R.drawable.ic_operate_item_data);

            // 点评
            noteItem.title.setText(R.string.operate_shop_note);
            noteItem.icon.setImageResource(R.drawable.ic_operate_item_note);

            // 投诉
            complaintItem.title.setText(R.string.operate_shop_complaint);
            complaintItem.icon
                .setImageResource(R.drawable.ic_operate_item_complaint);

            // 查看店铺
            shopItem.title.setText(R.string.operate_shop_look);
            shopItem.icon.setImageResource(R.drawable.ic_operate_item_shop);

        } else {// 无店铺：隐藏店铺管理
            // Hides the shop-management entry and swaps the backgrounds of the two indicator
            // images.
            findViewById(R.id.rlwdgl).setVisibility(View.GONE);
            ImageView ivShowLineOne = (ImageView) findViewById(R.id.ivShowLineOne);
            ivShowLineOne.setBackgroundResource(R.drawable.bg_operate_show_triangle);
            ImageView ivShowLineTwo = (ImageView) findViewById(R.id.ivShowLineTwo);
            ivShowLineTwo.setBackgroundResource(R.drawable.bg_operate_show_line);

        }
    }

    /**
     * 判断用户是否认证，认证返回true,否则返回false
     */
    private boolean isCertified() {
        // True only when cert_status parses to an int above 0. Example: "2" gives true; "0", "-1",
        // null and empty give false, and a non-numeric value such as "abc" throws
        // NumberFormatException, which is caught and gives false.
        boolean isC = false;
        try {
            String certStatus = AppSession.userInfo.cert_status;
            if (!TextUtils.isEmpty(certStatus) && Integer.parseInt(certStatus) > 0) {
                isC = true;
            }
        } catch (Exception e) {
            isC = false;
        }
        return isC;
    }

    /**
     * show cert mask
     */
    private void showCertMask() {

        // Reached from bindUserInfo inside onCreate, before applyChildLimits assigns isChild from
        // the user info, so ischild is read directly here. Child accounts get no notice.
        if (AppSession.userInfo.ischild != 1) {
            // Passes the user's certMask and the error stub to AppUtil.showCertMask.
            AppUtil.showCertMask(this, errorStub, AppSession.userInfo.certMask);
        }

    }

    /**
     * find all views
     */
    private void findViews() {
        // Every id looked up here must exist in activity_operate, since createItem dereferences
        // the parent view without a null check.
        certLayout = (LinearLayout) findViewById(R.id.llCert);
        nameText = (TextView) findViewById(R.id.tvName);
        levelText = (TextView) findViewById(R.id.tvLV);
        companyText = (TextView) findViewById(R.id.tvCompany);
        storeText = (TextView) findViewById(R.id.tvStore);

        // 数据
        dataItem = createItem(R.id.rlData);

        // 订单
        orderItem = createItem(R.id.rlOrder);

        // DIY
        diyItem = createItem(R.id.rlDiy);

        // 点评
        noteItem = createItem(R.id.rlNote);

        // 投诉
        complaintItem = createItem(R.id.rlComplaint);

        // 查看
        shopItem = createItem(R.id.rlShop);

        // 我的订单
        shopOrderItem = createItem(R.id.rlOtherOrder);

        // 认证口岸
        winportItem = createItem(R.id.rlOtherWinport);

        // 会员指南
        vipGuideItem = createItem(R.id.rlVipGuide);

        // 邀请朋友
        inviteItem = createItem(R.id.rlInvite);

        // 开通店铺
        openShopItem = createItem(R.id.rlOpenShop);

        // 上传图片
        photoItem = createItem(R.id.rlPhoto);

        // 服务排行榜
        serviceRankItem = createItem(R.id.rlServiceRank);

        // 业务申请
        businessItem = createItem(R.id.rlBusiness);

        // 我的证书
        certsItem = createItem(R.id.rlCerts);

        purchaseManageItem = createItem(R.id.rlcggl);
        shopManageItem = createItem(R.id.rlwdgl);

        lineOrderItem = createItem(R.id.rlLineOrder);
        airTicketItem = createItem(R.id.rlAirTicket);
        putOnLineItem = createItem(R.id.rlPutOnLine);
        inquiryItem = createItem(R.id.rlQiaTan);
        signContractItem = createItem(R.id.rlSignSupplier);
        collectionItem = createItem(R.id.rlCollection);
        financeItem = createItem(R.id.rlFinance);

        manageLayout = (LinearLayout) findViewById(R.id.llManageUI);
        otherFillText = (TextView) findViewById(R.id.tvOperateOtherFill);

        portraitView = (CircleImageView) findViewById(R.id.ivPortrait);
        eventPager = (ChildViewPager) findViewById(R.id.vpEvent);

        errorStub = (ViewStub) findViewById(R.id.action_operate_error);

        massMailingItem = createItem(R.id.rlMassmailing);

        purchaseManageLayout = (LinearLayout) findViewById(R.id.llPurchaseManageUI);
        shopManageLayout = (LinearLayout) findViewById(R.id.llShopManageUI);

        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
    }

    /**
     * create item by view id
     */
    private OperateItem createItem(int parentId) {
        // Each tile shares the same child ids, so the lookups run on the parent view to find that
        // tile's own title, icon and click icon.
        OperateItem item = new OperateItem();
        View parent = findViewById(parentId);
        item.title = (TextView) parent.findViewById(R.id.tvOperateName);
        item.icon = (ImageView) parent.findViewById(R.id.ivOperateIcon);
        item.clickIcon = (ImageView) parent
            .findViewById(R.id.ivOperateIconClick);
        return item;
    }

    private void onInitEmpty() {

    }

    /**
     * The cache is read for AppSession.userInfo.uid, not the uid argument. An IOException or
     * ClassNotFoundException is printed and leaves contactsAll null, so the intent is built with
     * null contact data.
     */
    private Intent buildPersonalIntent(String uid, String fromUrl) {
        ContactsStore contactsCache = ContactsStore.getInstance(this);
        Contacts contactsAll = null;
        try {
            contactsAll = contactsCache.loadContacts(AppSession.userInfo.uid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return PersonalPageActivity.newIntentWithContact(this, uid, fromUrl, (null != contactsAll) ? contactsAll.data : null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppUtil.log("OperateActivity", "OperateActivity  onResume");

        Analytics.onPageStart(OperateActivity.this, "OperateActivity");
        // Reloads the portrait only when the portrait-changed preference is set, then clears it so
        // later resumes skip the reload.
        if (PrefUtil.isPortraitChanged(this)) {
            loadPortrait(false);
            PrefUtil.setPortraitChanged(this, false);
        }

        // Restarts the carousel that onPause stopped; before the first successful load this does
        // nothing because the adapter is null.
        startSlideTimer();

        // Both panels come back collapsed with unselected titles on every return to the screen.
        resetPanels();
    }

    private void resetPanels() {
        shopManageLayout.setVisibility(View.GONE);
        purchaseManageLayout.setVisibility(View.GONE);
        shopManageItem.title.setSelected(false);
        purchaseManageItem.title.setSelected(false);
    }

    @Override
    public void onClick(View v) {
        // Both the portrait and the personal-page icon open the same page.
        switch (v.getId()) {
        case R.id.ivPortrait:
            openPersonalPage();
            break;
        case R.id.ivPersonalPage:
            openPersonalPage();
            break;
        default:
            break;
        }
    }

    private void openPersonalPage() {
        ActivityAnimHelper.setPendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
        Intent intent = buildPersonalIntent(AppSession.userInfo.uid,
            "");// 个人主页
        // Starts the page for a result with request code 0, and only when an intent was built.
        if (intent != null) {
            startActivityForResult(intent, 0);
        }
    }

    private boolean isSupplier() {

        // Returns true only when userInfo exists and b2b_type is exactly "2"; the checks for empty
        // and "1" never change that outcome.
        return AppSession.userInfo != null
            && !TextUtils.isEmpty(AppSession.userInfo.b2b_type)
            && !"1".equals(AppSession.userInfo.b2b_type)
            && "2".equals(AppSession.userInfo.b2b_type);
    }

    private void openPurchase(int bId) {
        // Opens the purchase screen with bId chosen by the tile's position from bindAllClicks.
        AppUtil.startActivity(OperateActivity.this, MyPurchaseActivity.createIntent(this, bId));
    }

    /**
     * Set to true on the first focus change and never reset.
     */
    private boolean windowFocused = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (!windowFocused) {
        }

        windowFocused = true;
    }

    /**
     * operate item
     */
    class OperateItem {
        /**
         * Filled by createItem from one tile: clickIcon receives the click, and title's selected
         * state marks an open panel.
         */
        public TextView title;
        public ImageView icon;
        public ImageView clickIcon;
    }

    /**
     * network change receiver
     */
    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

            android.net.NetworkInfo mobNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            android.net.NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // The network counts as up if either the mobile or the Wi-Fi network reports
            // connected; a null NetworkInfo counts as down.
            if ((mobNetInfo != null && mobNetInfo.isConnected())
                || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                if (!eventLoaded) {
                    // A request already in flight is not repeated; trackPage still runs for every
                    // connected broadcast while no load has succeeded.
                    if (!eventLoading) {
                        loadEvents();
                    }

                    trackPage("network_connect");
                }
            }
        }

    }
}
