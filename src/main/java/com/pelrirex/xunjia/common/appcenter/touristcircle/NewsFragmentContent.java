/*
 * Shows one column of travel news as a pull-to-refresh list with an auto-rotating top banner,
 * filling it first from the offline store and then from the server. The dataMode value (CACHE,
 * ONLINE or END) decides where the next page comes from when the last row becomes visible. offset,
 * maxId, sinceId and lastItemId track the boundary between cached and fetched items. Server
 * replies reach newsCallback, which posts to the handler so that applyTravelNew or
 * appendPendingItems can merge them, and background threads then persist them. Read and review
 * counts are fetched in separate requests and written back into the shared itemList and the store.
 */
package com.pelrirex.xunjia.common.appcenter.touristcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.NewsPaper;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNew;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewData;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewReviewsCount;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewReviewsCountDataItem;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewSection;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewTopDataItem;
import com.pelrirex.xunjia.common.frame.customviews.ChildViewPager;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper.ApiCallback;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.OfflineNewsStore;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

/**
 * One instance serves one column, chosen by the pager position passed to newInstance. Several
 * background threads and the UI thread read and write the same fields (itemList, offset, dataMode,
 * maxId, sinceId, pendingItems).
 */
public class NewsFragmentContent extends Fragment {
    /**
     * Used as the log tag and also as the page name passed to the analytics page start and end
     * calls in onResume and onPause.
     */
    private static final String TAG = "NewsFragmentContent";
    /** 第几页 */
    private int position;
    /** 新闻类型 */
    private String newsColumn;
    /** intent参数标记 */
    private static final String ARG_POSITION = "position";
    /** 网络请求 */
    private HttpRequester httpRequester;
    /** 新闻列表头部广告 */
    private List<TravelNewTopDataItem> topItems;
    /** 新闻列表 */
    private PullToRefreshListView pullListView;
    /** 新闻列表头部广告PagerAdapter */
    private NewsTopAdapter topAdapter;
    /** 新闻列表头部广告 */
    private ChildViewPager topPager;
    /** 新闻列表已被点击 */
    private boolean isItemClicked = false;
    /** 数据的来源 */
    private DataMode dataMode = DataMode.ONLINE;
    /** 新闻列表头部title */
    private TextView topTitle;
    /** 列表适配器 */
    private NewsListAdapter listAdapter;
    /** 新闻最后一条的id */
    private String lastItemId = "";
    /** 新闻列表偏移量 */
    private int offset = 0;
    /** 新闻列表每次请求条目 */
    private int pageSize = 10;
    /** ListView */
    private ListView contentListView;
    /** RootView */
    private View rootView;
    /** 下拉刷新提示 */
    private LinearLayout alertLayout;
    /** 本地缓存中列表数量 */
    private int cacheCount;
    /** 根据缓存时间判断需要刷新 */
    private boolean needUpdate = false;
    /** 是否有下一页 */
    private boolean hasNextPage;
    /** 网上请求到新闻转换成对象 */
    private TravelNew travelNew;
    /** 标签头部条目 */
    private View topView;
    /** 根据日期分开新闻 */
    private TravelNewSection section;
    /** 缓存新闻管理 */
    private OfflineNewsStore newsCacheManager;
    /** 从缓存中获取到的新闻 */
    private List<TravelNewDataItem> pendingItems;
    /** 信息管理缓存 */
    private MessageStore messageManager;
    /** 当前点击的新闻条目 */
    private int clickedPosition;
    private LinearLayout hotContainer;
    /** 头布局 */
    private View hotHeader;
    /** 早报 */
    private NewsPaper newsPaper;
    /**
     * Together with hotDate, this shows the stored newspaper's content and date in the extra
     * header that only column "1" gets.
     */
    private TextView hotContent;
    private TextView hotDate;
    /**
     * The action-bar pull-to-refresh container that wraps contentListView. refreshFromTop switches
     * its spinner on and finishRefresh switches it off.
     */
    private PullToRefreshLayout refreshLayout;
    /** 图片路径前缀 */
    private String imgBase;
    /** 连接前缀 */
    private String linkBase;

    /**
     * 获取阅读数回调
     */
    private ApiCallback viewCountCallback = new ApiCallback() {

        // Every failure path is ignored, so after a failed request the view counts simply keep
        // their previous values.
        @Override
        public void onParseError(Exception e) {
        }

        @Override
        public void onBusinessError(int error_code) {
        }

        @Override
        public void onSuccess(String response_json_string) {
            AppLog.logDebug(TAG, "response_json_string = "
                    + response_json_string);
            // The reply is parsed into TravelNewReviewsCount, and its list is matched by id
            // against itemList in applyViewCounts.
            TravelNewReviewsCount count = AppLog.fromJson(
                    response_json_string, TravelNewReviewsCount.class);
            applyViewCounts(count.data.list);
        }

        @Override
        public void onServiceError(int http_status_code) {
        }

        @Override
        public void onNoNetwork() {
        }
    };

    /**
     * Has the same shape as viewCountCallback, but the parsed counts go to applyReviewCounts,
     * which writes rCount and refreshes its timestamp. All errors are ignored here as well.
     */
    private ApiCallback reviewCountCallback = new ApiCallback() {

        @Override
        public void onParseError(Exception e) {
        }

        @Override
        public void onBusinessError(int error_code) {
        }

        @Override
        public void onSuccess(String response_json_string) {
            AppLog.logDebug(TAG, "response_json_string = "
                    + response_json_string);
            TravelNewReviewsCount count = AppLog.fromJson(
                    response_json_string, TravelNewReviewsCount.class);
            // Only the count list is used. applyReviewCounts consumes it by removing each entry as
            // it is matched.
            applyReviewCounts(count.data.list);
        }

        @Override
        public void onServiceError(int http_status_code) {
        }

        @Override
        public void onNoNetwork() {
        }
    };

    /**
     * sinceId and maxId bound the range already fetched online. maxId is the id of the last
     * (oldest) item received, and sinceId is the newest id at the time of that fetch. Both are
     * sent as sinceID and maxID when more items are loaded online. loadSectionBounds sets both to
     * "0" when the store holds no section.
     */
    private String sinceId = "";
    private String maxId = "";

    /**
     * 新闻数据来源
     */
    private static enum DataMode {
        /**
         * CACHE means the next page comes from the offline store at the current offset. ONLINE
         * means it comes from the server using sinceId and maxId. END means no more pages, so the
         * footer shows "no more" and onLastItemVisible does nothing.
         */
        CACHE, ONLINE, END
    }

    /**
     * 新闻列表条目集合
     */
    private List<TravelNewDataItem> itemList = new ArrayList<TravelNewDataItem>();

    /**
     * 新闻头部条目集合
     */
    private List<TravelNewTopDataItem> topList = new ArrayList<TravelNewTopDataItem>();

    /**
     * 新闻列表头部轮播条目个数
     */
    private int topCount = 0;

    /**
     * 首页最新新闻
     */
    private String newestTopId = "0";
    /**
     * 当前新闻请求状态，是否已经有请求在执行
     */
    private boolean isRequesting = false;

    /**
     * 新闻列表头部广告位置
     */
    private int topIndex = 0;

    /**
     * 新闻列表翻动事件
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // Keeps the banner caption and the "n/total" indicator in step with the page. It also
        // tells the ChildViewPager whether the last page is showing.
        @Override
        public void onPageSelected(int position) {
            updateTopTitle(position);
            setLastPageFlag(position);
        }

        @Override
        public void onPageScrolled(int position,
                                   float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * 点击头部轮播图打开详情
     */
    private ChildViewPager.OnSingleTouchListener singleTouchListener = new ChildViewPager.OnSingleTouchListener() {

        // Builds a TravelNewDataItem from the banner item on the current page so the same detail
        // screen as a list row can be used. Storing index in topIndex lets onActivityResult with
        // request code 0 update that banner item. It also moves the auto-rotation, which reads
        // topIndex, to the tapped page.
        @Override
        public void onSingleTap() {
            // 点击头部事件
            int index = topPager.getCurrentItem();
            TravelNewDataItem item = new TravelNewDataItem();
            TravelNewTopDataItem topItem = topList.get(index);
            // 跳转到具体页面，阅读数
            item.id = topItem.id;
            item.rCount = topItem.rCount;
            // 标题
            item.title = topItem.title;
            // flag
            item.flag = topItem.flag;
            // 图片
            if (!TextUtils.isEmpty(topItem.imgPath)) {
                // Banner image paths are stored relative. The detail page gets the full path,
                // while topList keeps the relative one.
                item.imgPath = imgBase + topItem.imgPath;
            }
            // 跳转地址
            item.linkPath = topItem.linkPath;

            item.summary = topItem.summary;

            topIndex = index;
            // 跳转到详情页面
            ImageView image = (ImageView) topPager.findViewWithTag(topList
                    .get(index));
            image.setDrawingCacheEnabled(true);
            byte[] bytes = ImageUtils2.toJpegBytes(image.getDrawingCache());
            // The detail page opens only when the image's drawing cache converts to non-null JPEG
            // bytes. Otherwise the tap does nothing and the drawing cache stays enabled.
            if (bytes != null) {
                // Request code 0 marks a banner item in onActivityResult.
                openDetail(item, 0);
                image.setDrawingCacheEnabled(false);
            }
        }
    };

    /**
     * Drives the banner rotation. It is created in onResume by startRefreshTimer and cancelled in
     * onPause, so at most one runs while the fragment is resumed.
     */
    private Timer refreshTimer;

    private TimerTask refreshTask;

    /**
     * 取得NewsFragmentContent的实例
     */
    public static NewsFragmentContent newInstance(int position) {
        // The position is stored in the arguments Bundle rather than a field, so onCreate can read
        // it back when the fragment is re-created.
        AppLog.logDebug(TAG, "newInstance");
        NewsFragmentContent nfc = new NewsFragmentContent();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        nfc.setArguments(b);
        return nfc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 列表条目位置
        position = getArguments().getInt(ARG_POSITION);
        AppLog.logDebug(TAG, "onCreate position = " + position);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each new view hierarchy starts without a banner header. Clearing topView lets
        // setupTopHeader inflate and add a new one.
        rootView = inflater.inflate(R.layout.fragment_news, null);
        topView = null;
        // The order matters: findListViews sets up pullListView, contentListView and alertLayout,
        // which setupContent and bindListeners both use.
        findListViews();
        setupContent();
        bindListeners();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLog.logDebug(TAG, "onResume  " + position);
        // 友盟统计
        AnalyticsUtils.onPageStartOnly(getActivity(), TAG);

        AppLog.logDebug(TAG, "----isclick---" + isItemClicked);

        // isItemClicked is set by a list-row tap. On return from that detail page, only the view
        // count of the row at clickedPosition is requested again.
        if (isItemClicked) {
            requestViewCounts(itemList);
        }
        // Restarts the banner rotation. The matching stopRefreshTimer call in onPause keeps a
        // second timer from running alongside.
        startRefreshTimer();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppLog.logDebug(TAG, "onPause" + position);
        AnalyticsUtils.onPageEndOnly(getActivity(), TAG);
        if (pullListView.isRefreshing()) {
        }
        // Stops any pull-to-refresh spinner so it is not left spinning when the user comes back.
        finishRefresh();
        stopRefreshTimer();
    }

    /**
     * Creates a daemon Timer whose task first fires after 10000 ms and then every 10000 ms. The
     * task runs on the timer thread, so it only sends message 0 and the handler moves the pager.
     */
    private void startRefreshTimer() {
        refreshTask = new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        refreshTimer = new Timer(true);
        refreshTimer.schedule(refreshTask, 10000L,
                10000L);
    }

    /**
     * Both objects are cancelled and cleared. The null checks let this run when no timer was
     * started, and the next onResume creates fresh ones.
     */
    private void stopRefreshTimer() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Reads the cache only when the list is still empty. In that case it loads the banner items,
     * the section bounds and the first cache page (pageSize rows from offset) on a background
     * thread, then hands them to onDataLoaded on the UI thread. Example: with 25 cached rows,
     * offset 0 and pageSize 10, the first 10 rows are read. When the list already has items, only
     * the footer is refreshed.
     */
    public void loadData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (itemList.size() == 0) {
                    topItems = newsCacheManager
                            .getNewsTopList(newsColumn);
                    loadSectionBounds();
                    setPendingItems(newsCacheManager.getNewsItems(
                            newsColumn, pageSize, offset, maxId, lastItemId));

                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            onDataLoaded(pendingItems);
                        }
                    });
                } else {
                    // 重新设置footview
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            updateFooterState();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 设置缓存条目
     *
     * @param mCacheCount
     */
    private void setCacheCount(int mCacheCount) {
        this.cacheCount = mCacheCount;
    }

    /**
     * 界面设置
     *
     * @param items
     */
    private void onDataLoaded(List<TravelNewDataItem> items) {
        // 缓存不为空
        if (items != null && items.size() > 0) {
            // countNewsItems gives the number of cached rows in the current range. applyLoadedData
            // compares that number with offset to choose the data mode.
            setCacheCount(newsCacheManager.countNewsItems(newsColumn,
                    maxId, lastItemId));
            applyLoadedData();
            AppLog.logDebug(TAG, "mIsNeedUpdate = " + needUpdate);
            // 需要更新
            if (needUpdate) {
                // needUpdate comes from isCacheStale in initData. A stale cache is still shown
                // right away, and a refresh from the top is started on top of it.
                refreshFromTop();
            }
        } else {
            // With an empty cache, the list is always filled from the server.
            refreshFromTop();
        }
    }

    /**
     * 设置数据来源
     *
     * @param mode
     */
    private void setDataMode(DataMode mode) {
        this.dataMode = mode;
    }

    /**
     * 处理缓存数据
     */
    private void applyLoadedData() {

        // onTopLoaded posts the banner update to the UI thread.
        onTopLoaded(imgBase, topItems);

        itemList.clear();
        itemList.addAll(pendingItems);

        // offset counts the cached rows already shown, so the next cache page starts after them.
        offset = pendingItems.size();

        // Example: cacheCount 25 with offset 10 gives CACHE. cacheCount 10 with offset 10 gives
        // END when no section is stored, and ONLINE when one is, since older news then lies beyond
        // the cached range on the server.
        if (cacheCount > offset) {
            setDataMode(DataMode.CACHE);
        } else if (section == null) {
            setDataMode(DataMode.END);
        } else {
            setDataMode(DataMode.ONLINE);
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                listAdapter.notifyDataSetChanged();
                // Review counts are requested for the whole list, but collectStaleIds only sends
                // ids whose counts are older than ten minutes.
                requestReviewCounts(itemList);
            }
        });

        // Must follow the itemList fill above, because computeNewestTopId reads itemList.get(0).
        computeNewestTopId();

        updateFooterState();
    }

    /**
     * Requests the view count of a single item, the one at clickedPosition from the last list-row
     * tap. The id is looked up on a background thread and the HTTP request is then issued from the
     * UI thread. Errors are not shown to the user for this request.
     */
    private void requestViewCounts(final List<TravelNewDataItem> list) {
        new Thread(new Runnable() {

            public void run() {
                TravelNewDataItem item = list.get(clickedPosition);
                AppLog.logDebug(TAG, "====current position"
                        + clickedPosition);
                if (!TextUtils.isEmpty(item.id)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("newsIDs", item.id);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                httpRequester.setShowErrors(false);
                                httpRequester.request(ApiUrls.baseUrl
                                                + ApiUrls.viewCountPath, params,
                                        viewCountCallback,
                                        true, false);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 添加阅读数和评论数
     */
    private void requestReviewCounts(final List<TravelNewDataItem> list) {
        // Sends one request for every item whose counts are stale, with the ids joined by commas.
        // When no item is stale, no request is made at all.
        new Thread(new Runnable() {

            public void run() {
                String staleIds = collectStaleIds(list);
                // staleIDs
                if (!TextUtils.isEmpty(staleIds)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("newsIDs", staleIds);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                httpRequester.setShowErrors(false);
                                httpRequester.request(ApiUrls.baseUrl
                                                + ApiUrls.reviewCountPath, params,
                                        reviewCountCallback,
                                        true, false);
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * 添加阅读数和评论数
     */
    private void applyReviewCounts(final List<TravelNewReviewsCountDataItem> list) {
        // Runs the matching on a background thread, synchronized on the fragment so that it and
        // applyViewCounts do not interleave. It walks a copy of itemList so the loop reads a
        // snapshot of the items. Each match sets rCount, stamps rc_update_time so collectStaleIds
        // skips the item for ten minutes, and saves the item.
        final OfflineNewsStore instance = OfflineNewsStore
                .getInstance(getActivity());
        new Thread(new Runnable() {

            public void run() {
                synchronized (NewsFragmentContent.this) {
                    // 开销比较大的操作放到这里
                    List<TravelNewDataItem> clone = new ArrayList<TravelNewDataItem>();
                    clone.addAll(itemList);

                    for (TravelNewDataItem item : clone) {
                        // takeCountById removes each matched entry from the reply list. Example:
                        // with reply [A:5, B:3] and itemList [B, A], B takes 3, the reply becomes
                        // [A:5], and A then takes 5.
                        String count = takeCountById(list, item.id);
                        if (!TextUtils.isEmpty(count)) {
                            item.rCount = count;
                            item.rc_update_time = System
                                    .currentTimeMillis();
                            instance.updateNewsItem(item);
                        }
                    }
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }
        }).start();

    }

    /**
     * 更新阅读数
     */
    private void applyViewCounts(
            final List<TravelNewReviewsCountDataItem> viewCountList) {
        // Works like applyReviewCounts but writes vCount. It leaves rc_update_time untouched, so
        // view counts have no effect on which items count as stale.
        final OfflineNewsStore instance = OfflineNewsStore
                .getInstance(getActivity());
        new Thread(new Runnable() {

            public void run() {
                synchronized (NewsFragmentContent.this) {
                    // 开销比较大的操作放到这里
                    List<TravelNewDataItem> clone = new ArrayList<TravelNewDataItem>();
                    clone.addAll(itemList);
                    for (TravelNewDataItem item : clone) {
                        // The reply list shrinks as entries are matched, so when two rows share an
                        // id, only the first one gets the count.
                        String count = takeCountById(viewCountList,
                                item.id);
                        if (!TextUtils.isEmpty(count)) {
                            item.vCount = count;
                            instance.updateNewsItem(item);
                        }
                    }
                }
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            listAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 取得阅读数
     *
     * @param list
     * @param id
     * @return
     */
    private String takeCountById(List<TravelNewReviewsCountDataItem> list,
                                 String id) {
        // Returns "" when no entry matches, and the callers treat that as "no update" through
        // TextUtils.isEmpty. The id must be non-null, since equals is called on it.
        String result = "";

        for (TravelNewReviewsCountDataItem item : list) {
            if (id.equals(item.id)) {
                result = item.ct;
                // The matched entry is removed while a for-each loop is running over the list. The
                // break right after it ends the loop before the iterator advances again.
                list.remove(item);
                break;
            }
        }

        return result;
    }

    /**
     * 遍历列表，超出读取有效时间的条目id返回
     *
     * @param list
     * @return
     */
    private String collectStaleIds(List<TravelNewDataItem> list) {
        // Collects the ids of items whose counts were last refreshed more than 600000 ms (ten
        // minutes) ago, in list order, joined by commas. Example: two stale items with ids 12 and
        // 15 give "12,15". An item whose rc_update_time is 0 always qualifies.
        StringBuffer ids = new StringBuffer();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            TravelNewDataItem item = list.get(i);

            long during = System.currentTimeMillis() - item.rc_update_time;
            AppLog.logDebug(TAG, "during = " + during);
            if (during > 600000L) {
                if (ids.length() > 0) {
                    ids.append(",");
                }
                ids.append(item.id);
            }
        }
        AppLog.logDebug(TAG, "ids = " + ids.toString());
        return ids.toString();
    }

    /**
     * 更新加载更多状态
     */
    private void updateFooterState() {
        // Only END turns load-more off. CACHE and ONLINE both set hasNextPage, which
        // onLastItemVisible checks before loading.
        AppLog.logDebug(TAG, "mDataMode = " + dataMode);
        // 设置加载更多状态
        if (DataMode.END.equals(dataMode)) {
            hasNextPage = false;
            pullListView.showFooterNoMore();
        } else {
            hasNextPage = true;
            pullListView.showFooterMore();
        }
    }

    /**
     * 计算最新的sinceId
     */
    private void computeNewestTopId() {
        // Picks the largest id among the first list row and the banner items, comparing them as
        // ints. Example: a first row of "120" with banner ids "98" and "131" gives "131". itemList
        // must be non-empty here; the only caller is applyLoadedData, which runs after a non-empty
        // cache page.
        if (topItems == null) {
            newestTopId = itemList.get(0).id;
        } else {
            String zeroId = itemList.get(0).id;
            for (TravelNewTopDataItem item : topItems) {
                zeroId = Integer.parseInt(item.id) > Integer.parseInt(zeroId) ? item.id
                        : zeroId;
            }
            newestTopId = zeroId;
        }
    }

    /**
     * 设置从缓存获取到的数据
     *
     * @param travelNewCache
     */
    private void setPendingItems(List<TravelNewDataItem> travelNewCache) {
        this.pendingItems = travelNewCache;
    }

    /**
     * 设置按天分开的数据
     *
     * @param travelNewSection
     */
    private void setSection(TravelNewSection travelNewSection) {
        this.section = travelNewSection;
    }

    /**
     * 取得新闻最大id和最小id
     */
    private void loadSectionBounds() {
        // Loads the stored range for this column. Without one, both bounds become "0".
        setSection(newsCacheManager
                .getNewNewsSinceIdMaxId(newsColumn));

        if (section != null) {
            maxId = section.maxID;
            sinceId = section.sinceID;
        } else {
            maxId = "0";
            sinceId = "0";
        }
    }

    /**
     * 从最开始刷新
     */
    private void refreshFromTop() {
        // Skips the refresh while the list is already refreshing. Setting isRefresh routes the
        // reply, through handler message 1, to applyTravelNew. The request sends newestTopId as
        // sinceID and an empty maxID.
        if (!pullListView.isRefreshing()) {
            refreshLayout.setRefreshing(true);

            isRefresh = true;
            requestNewsPage(newestTopId, "");
        }
    }

    private void bindListeners() {
        // 列表条目点击事件
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AppLog.logDebug(TAG, "---->>>点击位置" + position
                        + "---mtype:" + newsColumn);
                // The header views (the banner and, in column "1", the newspaper header) are
                // subtracted to turn the list position into an index into itemList.
                int headerSize = contentListView.getHeaderViewsCount();
                clickedPosition = position - headerSize;
                // In column "1", list position 2 opens the stored newspaper link when a newspaper
                // exists. isItemClicked is cleared so that onResume does not request view counts
                // for a news row.
                if ("1".equals(newsColumn) && position == 2 && newsPaper != null) {
                    isItemClicked = false;
                    CommonWebViewActivity.start2(getActivity(), newsPaper.link, true);
                } else {
                    // 列表条目点击之后，显示或减掉评论 阅读等
                    isItemClicked = true;
                    // 点击之后变灰色
                    TravelNewDataItem item = itemList.get(clickedPosition);
                    // The read flag is also saved to the store, so the greyed-out state remains
                    // after the list is reloaded from the cache.
                    item.read = "1";
                    newsCacheManager.updateNewsItemRead(item, "1");
                    listAdapter.notifyDataSetChanged();

                    // The detail page gets a copy, so the list item keeps its relative path.
                    item = AppLog.fromJson(item.toJson(), TravelNewDataItem.class);
                    // 图片
                    if (!TextUtils.isEmpty(item.imgPath)) {
                        // Only the copy gets the imgBase prefix, which is added only when a
                        // relative path exists.
                        item.imgPath = imgBase + item.imgPath;
                    }

                    // 阅读页面
                    openDetail(item, 1);
                }
            }
        });
        // The guards stop a second page from loading while a request is running, and nothing loads
        // in END mode. Clearing isRefresh makes a network reply go to appendPendingItems, which
        // appends it instead of merging it at the top.
        pullListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                        AppLog.logDebug(TAG, "mHasNextPage = "
                                + hasNextPage + " mDataMode = " + dataMode);
                        if (hasNextPage && !isRequesting) {
                            pageSize = 10;
                            isRefresh = false;
                            // 缓存中有数据
                            if (DataMode.CACHE.equals(dataMode)) {
                                // 请求数据库中离线的数据
                                loadCachePage();
                            } else if (DataMode.ONLINE.equals(dataMode)) {
                                // 网络获取数据
                                requestNewsPage(sinceId, maxId);
                            }
                        }
                    }
                });
    }

    /**
     * 在线情况下加载缓存
     */
    private void loadCachePage() {
        // Reads the next cache page on a background thread and advances offset by its size. It
        // then picks the mode the same way applyLoadedData does. On the UI thread it appends the
        // page and requests counts for the new rows only. Example: with cacheCount 25, offset goes
        // 10 to 20 and stays CACHE, then 20 to 25 and becomes ONLINE or END.
        AppLog.logDebug(TAG, "getTravelNewCache");
        new Thread(new Runnable() {

            @Override
            public void run() {
                setPendingItems(newsCacheManager.getNewsItems(
                        newsColumn, pageSize, offset, maxId, lastItemId));
                offset += pendingItems.size();

                AppLog.logDebug(TAG, "mCacheCount = " + cacheCount
                        + " mOffset = " + offset + " mTravelNewSection = "
                        + section);

                if (cacheCount > offset) {
                    setDataMode(DataMode.CACHE);
                } else if (section != null) {
                    setDataMode(DataMode.ONLINE);
                } else {
                    setDataMode(DataMode.END);
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        itemList.addAll(pendingItems);
                        finishLoading();
                        requestReviewCounts(pendingItems);
                    }
                });
            }
        }).start();
    }

    /**
     * Runs setupListConfig first so the header views exist before setupAdapter attaches the
     * adapter.
     */
    private void setupContent() {
        // 初始化ListView
        setupListConfig();
        // 设置适配器
        setupAdapter();
    }

    private void setupAdapter() {
        // The adapter receives itemList and imgBase. The rest of the class changes itemList and
        // then calls notifyDataSetChanged.
        listAdapter = new NewsListAdapter(getActivity(), itemList, newsColumn);
        listAdapter.setImagePrefix(imgBase);
        contentListView.setDividerHeight(0);
        contentListView.setAdapter(listAdapter);
    }

    /**
     * The list's own pull mode is disabled because pulling is handled by refreshLayout. The
     * load-more footer can be tapped. The banner header is set up and then refreshed.
     */
    private void setupListConfig() {
        contentListView.setFastScrollEnabled(true);
        contentListView.setSelector(R.drawable.item_click);
        // 网络请求错误时的显示在这个布局
        httpRequester.setContainer(alertLayout);
        // 设置模式
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        // 底部加载更多是否可以手动点击
        pullListView.setFooterLoadingViewClick(true);
        // 设置头部
        setupTopHeader();
        // 配置头部信息
        refreshTopPager();
    }

    private void setupTopHeader() {
        int headerSize = contentListView.getHeaderViewsCount();
        topCount = topList.size();
        // The header is added only once per view. topView must be null, the list may have at most
        // two header views, and the banner must have items. On a first start topList is still
        // empty, so the banner is added later, when applyTopItems calls this again.
        if (topView == null && headerSize <= 2 && topCount > 0) {
            topView = getActivity().getLayoutInflater().inflate(
                    R.layout.item_news_top, null);
            topPager = (ChildViewPager) topView.findViewById(R.id.vpNewTop);
            topTitle = (TextView) topView.findViewById(R.id.tvNewsTopTitle);

            indicator = (TextView) topView.findViewById(R.id.tvIndicator);

            contentListView.addHeaderView(topView);

            // 热点新闻
            if ("1".equals(newsColumn)) {

                hotHeader = getActivity().getLayoutInflater().inflate(
                        R.layout.item_new_content_type1, null);

                // 测量控件，获取宽高
                hotHeader.measure(0, 0);
                int height = hotHeader.getMeasuredHeight();
                // 设置页面边距
                hotHeader.setPadding(0, -height, 0, 0);
                hotContainer = (LinearLayout) hotHeader.findViewById(R.id.ll_content);
                hotContent = (TextView) hotHeader.findViewById(R.id.tvHotNewsContent);
                hotDate = (TextView) hotHeader.findViewById(R.id.tvHotNewsDate);

                if (newsPaper != null && !TextUtils.isEmpty(newsPaper.date)) {
                    hotContent.setText(newsPaper.content);
                    hotDate.setText(newsPaper.date);

                    hotHeader.setPadding(0, 0, 0, 0);
                }

                contentListView.addHeaderView(hotHeader);
            }
            // The banner adapter is created only together with its header, so topAdapter exists
            // whenever the banner has been added.
            setupTopAdapter();
        }
    }

    /**
     * Builds the banner adapter from topList and imgBase and attaches it to the pager created in
     * setupTopHeader.
     */
    private void setupTopAdapter() {
        topAdapter = new NewsTopAdapter(getActivity(), topList);
        topAdapter.setImageBaseUrl(imgBase);
        topPager.setAdapter(topAdapter);
    }

    private void findListViews() {
        pullListView = (PullToRefreshListView) rootView
                .findViewById(R.id.mlvTravelNew);
        // 提示框布局
        alertLayout = (LinearLayout) rootView.findViewById(R.id.llAlert);
        // 新闻ListView
        contentListView = pullListView.getRefreshableView();

        // Registers contentListView as the pullable child of the action-bar refresh layout.
        setupRefreshLayout();
    }

    private void setupRefreshLayout() {
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(contentListView).setup(refreshLayout);
    }

    private void initData() {
        AppLog.logDebug(TAG, "initCustomData");
        // The column id is the integer at this pager position in the news_content array, turned
        // into a string such as "1".
        newsColumn = String
                .valueOf(getResources().getIntArray(R.array.news_content)[position]);
        // 新闻缓存管理
        newsCacheManager = OfflineNewsStore
                .getInstance(getActivity());

        // 私信消息缓存管理
        messageManager = MessageStore.getInstance(getActivity());

        topCount = 0;
        // 网络请求对象
        httpRequester = new HttpRequester(getActivity());
        // Computed once per creation. When true, a successful or empty refresh records the refresh
        // day again.
        needUpdate = isCacheStale();

        // Both prefixes come from the preferences for this column until a server reply replaces
        // them.
        setLinkBase(AppPrefs.getNewsLinkBase(getActivity(), newsColumn));
        setImgBase(AppPrefs.getNewsImgBase(getActivity(), newsColumn));
        newsPaper = AppPrefs.getNewsPaper(getActivity());
    }

    /**
     * 判断缓存是否过期
     *
     * @return
     */
    private boolean isCacheStale() {
        // A stored value of -1 means no refresh day was saved, which counts as stale. Otherwise
        // DateUtils.isExpired decides.
        long lastDay = AppPrefs.getNewsLastDay(getActivity(), newsColumn);
        long current = System.currentTimeMillis();
        return lastDay == -1 ? true : DateUtils.isExpired(lastDay, current);
    }

    /**
     * The pager chose this column: its news are loaded (cache first, then online).
     */
    public void onSelected() {
        // Starts loading only the first time. After that, loadData just refreshes the footer.
        loadData();
    }

    /**
     * The pager left this column: a running pull-to-refresh is ended.
     */
    public void onDeselected() {
        finishRefresh();
    }

    /**
     * 结束新闻列表加载
     */
    public void finishRefresh() {

        // Ends only the action-bar spinner. finishLoading also ends the list's own refresh and
        // clears the request flag.
        refreshLayout.setRefreshComplete();
    }

    /**
     * 通过网络请求新闻
     *
     * @param sinceId
     * @param maxId
     */
    private void requestNewsPage(String sinceId, String maxId) {
        // isRequesting allows only one news request at a time and is cleared in finishLoading. The
        // page number is always "0" and the size is always "10"; the position comes from sinceID
        // and maxID. Unlike the count requests, this one shows errors.
        if (!isRequesting) {
            isRequesting = true;
            httpRequester.setShowErrors(true);
            Map<String, String> params = new HashMap<String, String>();

            params.put("page", "0");
            params.put("pageSize", "10");
            params.put("column", newsColumn);
            params.put("sinceID", sinceId);
            params.put("maxID", maxId);

            httpRequester.request(ApiUrls.baseUrl + ApiUrls.newsListPath,
                    params, newsCallback, true, false);
        }

    }

    /**
     * 请求回调
     */
    private ApiCallback newsCallback = new ApiCallback() {
        @Override
        public void onParseError(Exception e) {
            finishLoading();
        }

        @Override
        public void onBusinessError(int error_code) {
            AppLog.logDebug(TAG, "error_code = " + error_code);
            // 网络请求正常，但是没有数据
            if (error_code == -1) {
                if (needUpdate) {
                    AppPrefs.saveNewsLastDay(getActivity(), newsColumn);
                }
                ToastHelper.showColoredToastRes(getActivity(), R.color.transparent_half_more,
                        R.string.news_update_nothing, R.color.text_orange_toast, alertLayout);
                requestReviewCounts(itemList);
            }
            // Every failure path ends the loading state so that later refreshes and page loads can
            // run.
            finishLoading();
        }

        @Override
        public void onSuccess(String response_json_string) {
            AppLog.logDebug(TAG, "responseSuccessed");
            travelNew = AppLog.fromJson(response_json_string,
                    TravelNew.class);

            // Unlike the failure paths, success does not end loading here. That happens later,
            // after the persist threads finish.
            finishSuccess();
        }

        private void finishSuccess() {
            if (needUpdate) {
                AppPrefs.saveNewsLastDay(getActivity(), newsColumn);
            }
            // Message 1 is sent after a 500 ms delay. The handler then branches on isRefresh.
            handler.sendEmptyMessageDelayed(1, 500);
        }

        @Override
        public void onServiceError(int http_status_code) {
            finishLoading();
        }

        @Override
        public void onNoNetwork() {
            finishLoading();
        }
    };

    /**
     * 显示数据
     */
    private Handler handler = new Handler() {
        // Message 0 advances the banner. Message 1 chooses between message 2 (merge a refresh at
        // the top) and message 3 (append a loaded page). Example for 0: with 3 banner items and
        // topIndex 4, the pager shows page 1 and topIndex becomes 5.
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (topList.size() != 0) {
                        topPager.setCurrentItem(topIndex % topList.size());
                        topIndex++;
                    }
                    break;
                case 1:
                    // 网络请求成功后更新Item
                    if (isRefresh) {
                        handler.sendEmptyMessage(2);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                    break;
                case 2:
                    applyTravelNew();
                    break;
                case 3:
                    appendPendingItems();
                    break;
            }
        }
    };

    /**
     * True for refreshes from the top and false for load-more. It is read when handler message 1
     * arrives to decide how the reply is merged.
     */
    private boolean isRefresh = true;

    /**
     * 应用新的新闻数据
     */
    private void applyTravelNew() {

        // Merges the list first, then updates the prefixes and the banner. After that it saves the
        // prefixes to the preferences and hands the reply to persistTravelNew, which stores it off
        // the UI thread and ends loading.
        if (travelNew != null && travelNew.data != null) {
            mergeData(travelNew.data);
            // 头部需要重新设置
            setImgBase(travelNew.data.imgBase);
            setLinkBase(travelNew.data.linkBase);
            onTopLoaded(travelNew.data.imgBase, travelNew.data.top);
            // 保存数据
            AppPrefs.saveNewsListBase(getActivity(), travelNew, newsColumn);
            // 持久化
            persistTravelNew(travelNew);
        }

    }

    /**
     * 合并数据
     */
    private void mergeData(TravelNewData dataNew) {
        // 本次没有读取到新的信息，需要清屏
        if (dataNew.endofList == null) {
            // When endofList is missing, the reply replaces the whole list and offset restarts at
            // 0.
            itemList.clear();

            offset = 0;

            itemList.addAll(dataNew.list);
        } else {
            // 将新获取的最新信息最新加入
            if (dataNew.list != null) {
                for (int i = 0; i < dataNew.list.size(); i++) {
                    // Newer items are inserted at the front in reply order. Example: existing [C,
                    // D] with new [A, B] gives [A, B, C, D].
                    itemList.add(i, dataNew.list.get(i));
                }
            }
            requestReviewCounts(itemList);

        }
    }

    /**
     * Stores the fetched rows and banner on a background thread. When endofList is "1", the
     * fetched page reaches the cached range and loadCacheOrEnd decides the next mode. Otherwise
     * the mode becomes ONLINE and a new range is saved from the current newestTopId down to the id
     * of the last fetched row.
     */
    private void persistTravelNew(final TravelNew travelNew) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                newsCacheManager.insertNewsList(travelNew.data.list, newsColumn,
                        "0");
                // 顶部新闻集合
                if (travelNew.data.top != null) {
                    newsCacheManager.insertNewsTopList(travelNew.data.top, newsColumn);
                }
                // 确定新闻区间
                // 表明所有的新闻都是最新的
                if (!TextUtils.isEmpty(NewsFragmentContent.this.travelNew.data.endofList)
                        && "1".equals(NewsFragmentContent.this.travelNew.data.endofList)) {
                    // 刷新时本地和网上是已经连接在一起的情形
                    // 此时需要将从缓存中和网络获取的数据合并到一起
                    loadCacheOrEnd();
                } else {
                    setDataMode(DataMode.ONLINE);
                    if (NewsFragmentContent.this.travelNew.data.list != null && NewsFragmentContent.this.travelNew.data.list.size() > 0) {
                        // Example: with newestTopId "120" before the refresh and a reply ending in
                        // "95", the range (120, 95) is stored. The next load-more then sends
                        // sinceID 120 and maxID 95.
                        maxId = NewsFragmentContent.this.travelNew.data.list
                                .get(NewsFragmentContent.this.travelNew.data.list
                                        .size() - 1).id;
                        newsCacheManager.insertNewsSinceIdMaxId(
                                newestTopId, maxId, newsColumn);
                        sinceId = newestTopId;
                    }
                }

                // Recomputed only after the range is stored, so the stored sinceId is the newest
                // id from before this refresh.
                computeNewestTopIdIfAny();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 完成刷新
                            finishLoading();
                            // Runs after finishLoading and shows how many list and banner items
                            // the reply held.
                            toastUpdateCount();

                        }
                    });

                }

            }
        }).start();
    }

    protected void appendPendingItems() {

        // Appends a load-more page to the end of the list, then hands it to persistLoadMore.
        if (travelNew != null && travelNew.data != null) {
            itemList.addAll(travelNew.data.list);
            persistLoadMore(travelNew);
        }
    }

    /**
     * Stores the page on a background thread. When endofList is "1", the online range has reached
     * cached items. The stored range is then deleted, offset resets to 0, the bounds are reloaded
     * and the next mode comes from the cache. Otherwise the mode stays ONLINE and the stored range
     * is extended to the id of the last received row.
     */
    private void persistLoadMore(final TravelNew travelNew) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                newsCacheManager.insertNewsList(travelNew.data.list, newsColumn,
                        "0");

                if (!TextUtils.isEmpty(travelNew.data.endofList) && "1".equals(travelNew.data.endofList)) {
                    // 清除原始的sinceId和maxId
                    newsCacheManager.deleteNewsSinceIdMaxId(sinceId, newsColumn);
                    offset = 0;
                    loadSectionBounds();
                    loadCacheOrEnd();
                } else {
                    setDataMode(DataMode.ONLINE);
                    if (!travelNew.data.list.isEmpty()) {
                        maxId = travelNew.data.list
                                .get(travelNew.data.list.size() - 1).id;
                        newsCacheManager.updateNewsSinceIdMaxId(sinceId,
                                maxId, newsColumn);
                    }
                }

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // 完成刷新
                            finishLoading();
                        }
                    });
                }

            }
        }).start();
    }

    /**
     * 设置连接前缀
     *
     * @param string
     */
    private void setLinkBase(String string) {
        // A null or empty prefix becomes "", so linkBase + item.linkPath in openDetail never
        // starts with "null".
        if (!TextUtils.isEmpty(string)) {
            this.linkBase = string;
        } else {
            linkBase = "";
        }
    }

    /**
     * 头部加载完成后回调
     */
    private void onTopLoaded(final String imgBase, final List<TravelNewTopDataItem> top) {
        // Views must be changed on the UI thread, and the callers include background threads.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                applyTopItems(top);
            }
        });
    }

    /**
     * 应用头部请求过来的图图片
     *
     * @param topList
     */
    private void applyTopItems(List<TravelNewTopDataItem> topList) {
        // A null list leaves the banner unchanged, while an empty list clears it. The newspaper is
        // saved before the header is built, so a new header can show it.
        if (topList != null) {
            this.topList.clear();
            this.topList.addAll(topList);
            // 凌晨早刊
            saveZaobao();
            // 头部视图
            setupTopHeader();
            // 刷新头部
            refreshTopPager();
        }
    }

    private void refreshTopPager() {
        // Each refresh rebinds the listeners and resets the pager to the first page and its
        // caption. topAdapter exists here because a non-empty topList leads setupTopHeader to
        // create it.
        if (topList.size() > 0) {
            topAdapter.notifyDataSetChanged();
            // 添加监听
            bindTopPagerListeners();
            // index = 0
            updateTopTitle(0);
            topPager.setCurrentItem(0);
        }
    }

    private void setLastPageFlag(int position) {
        // topCount is the banner size recorded in setupTopHeader. The pager is told when the last
        // page is shown.
        if (position == topCount - 1) {
            topPager.setValueLast(true);
        } else {
            topPager.setValueLast(false);
        }
    }

    private void bindTopPagerListeners() {
        topPager.setOnPageChangeListener(pageChangeListener);
        topPager.setOnSingleTouchListener(singleTouchListener);
    }

    /**
     * 打开详情页面
     *
     * @param item
     */
    private void openDetail(TravelNewDataItem item, int requestCode) {
        // The URL is linkBase followed by the item's linkPath. Request code 0 marks a banner item
        // and 1 marks a list row; onActivityResult uses it to choose which count to update.
        String url = linkBase + item.linkPath;
        AppLog.logDebug(TAG, "url = " + url);
        // 设置动画
        ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);

        Intent intent = NewsDetialActivity.createIntentWithItem(getActivity(), url,
                item);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The "count" extra replaces rCount on the clicked list row (code 1) or on the banner item
        // at topIndex (code 0). Any exception, such as an index past the end of the list, is
        // dropped, and the count stays unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            try {

                String counts = data.getStringExtra("count");
                if (requestCode == 1) {
                    // 返回后重新设置
                    itemList.get(clickedPosition).rCount = counts;
                    listAdapter.notifyDataSetChanged();
                } else if (requestCode == 0) {
                    topList.get(topIndex).rCount = counts;
                }
            } catch (Exception e) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Shows the banner position as "n/total".
     */
    private TextView indicator;

    private void updateTopTitle(int index) {
        // The bounds check skips the update for an index past the banner size. Example: index 0
        // with four items shows "1/4".
        if (topList.size() > index) {
            topTitle.setText(topList.get(index).title);
            indicator.setText((index + 1) + "/" + topList.size());
        }
    }

    /**
     * 设置图片路径前缀
     *
     * @param string
     */
    private void setImgBase(String string) {
        if (!TextUtils.isEmpty(string)) {
            this.imgBase = string;
        } else {
            imgBase = "";
        }
    }

    /**
     * Same rule as computeNewestTopId, but it does nothing when itemList is empty and compares
     * against the current topList instead of the cached topItems. It runs on the persist
     * background thread.
     */
    private void computeNewestTopIdIfAny() {
        if (itemList != null && itemList.size() > 0) {
            if (topList == null) {
                newestTopId = itemList.get(0).id;
            } else {
                String zeroId = itemList.get(0).id;
                for (TravelNewTopDataItem item : topList) {
                    zeroId = Integer.parseInt(item.id) > Integer.parseInt(zeroId) ? item.id
                            : zeroId;
                }
                newestTopId = zeroId;
            }
        }
    }

    /**
     * 更新新闻数量
     */
    protected void toastUpdateCount() {
        try {
            if (travelNew != null && travelNew.data != null) {
                // The message is the begin string, then the count of list plus banner items, then
                // the end string. Example: 8 rows and 3 banner items give 11. Any exception is
                // only logged.
                StringBuffer update = new StringBuffer()
                        .append(getActivity().getResources().getString(R.string.news_update_begin));
                int count = 0;
                if (travelNew.data.list != null) {
                    count += travelNew.data.list.size();
                }
                if (travelNew.data.top != null) {
                    count += travelNew.data.top.size();
                }
                update.append(count)
                        .append(getActivity().getResources()
                                .getString(R.string.news_update_end));
                ToastHelper.showColoredToast(getActivity(),
                        R.color.transparent_half_more, update.toString(), R.color.white,
                        alertLayout);
            }

        } catch (Exception e) {
            AppLog.logError(TAG, "toastUpdateNewsNum->" + e);
        }
    }

    /**
     * 取消刷新状态
     */
    protected void finishLoading() {
        // Ends both refresh indicators and clears isRequesting so new requests can start. It then
        // refreshes the list and the footer for the current data mode.
        finishRefresh();
        isRequesting = false;
        if (pullListView != null) {
            pullListView.onRefreshComplete();
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        updateFooterState();
    }

    /**
     * 从缓存中获取数据
     */
    private void loadCacheOrEnd() {
        if (itemList.size() > 0) {
            // lastItemId marks the last row shown, so the cache count and the next cache page
            // start after it.
            lastItemId = itemList.get(itemList.size() - 1).id;
        }

        setCacheCount(newsCacheManager.countNewsItems(newsColumn,
                maxId, lastItemId));

        // With cached rows left, the mode becomes CACHE and the first cache page is read into
        // pendingItems. Without any, the mode becomes END.
        if (cacheCount > 0) {
            setDataMode(DataMode.CACHE);
            // 将从离线数据拿到的数据存到pendingItems
            setPendingItems(newsCacheManager.getNewsItems(newsColumn,
                    pageSize, offset, maxId, lastItemId));
        } else {
            setDataMode(DataMode.END);
        }
    }

    private void saveZaobao() {
        // Applies only to column "1" and only when a reply with a newspaper exists. The newspaper
        // is saved to the preferences so initData can read it on the next creation.
        if ("1".equals(newsColumn) && travelNew != null && travelNew.data != null) {
            if (travelNew.data.zaobao != null) {
                AppPrefs.saveNewsPaper(getActivity(), travelNew.data.zaobao);
                newsPaper = travelNew.data.zaobao;
            }
        }
    }
}
