/*
 * Pulls business and peer messages from the server's list endpoints, saves them through
 * MessageStore, reports unread counts to callers, and posts read marks back to the server.
 * Incremental fetches resume from a per-user server time and highest id held in AppPrefs. When the
 * store has no rows for the user, both values are reset to "0", which turns the next fetch into a
 * first-time load. Each successful response is parsed and saved on a new thread. While the
 * server's load_completed flag is not "1", a chain of older-page requests (fetchBusinessMore /
 * fetchPeerMore) follows, each bounded by the lowest id of the previous page. The maxId field is
 * shared by concurrent per-type requests and is only read or raised while holding this instance's
 * lock.
 */
package com.pelrirex.xunjia.common.message_new.fetch;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.pelrirex.gd.db.MessageBusiness;
import com.pelrirex.gd.db.MessagePeer;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.message_new.model.MessageBusinessInfo;
import com.pelrirex.xunjia.common.message_new.model.MessagePeerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFetcher {
    private Activity activity;
    /**
     * Shared by every request this object makes, including the recursive paging calls, which all
     * go to the same requester.
     */
    private HttpRequester httpRequester;
    /**
     * Taken from MessageStore.getInstance in the constructor; all saves, counts and read-marks
     * below go through this one store.
     */
    private MessageStore messageStore;
    private List<MessageBusiness> messageBusinessList;
    private List<MessagePeer> messagePeerList;

    /**
     * Highest first-item id seen across fetchBusinessByType responses. Those responses arrive on
     * separate threads, so it is compared and raised inside synchronized (MessageFetcher.this). It
     * starts at 0 and is never lowered, so a later first-time load on the same instance cannot
     * store a smaller max id than an earlier one.
     */
    private int maxId = 0;
    /**
     * Receives the business unread count read back from the store after a save, or -1 when the
     * response held no messages or more pages are still to come. The -1 path runs on the worker
     * thread started in onSuccess, not on the UI thread.
     */
    public interface BusinessCallback {
        void onResult(int unreadCount);
    }

    /**
     * viewGroup may be null; only a non-null one is handed to the requester through setContainer.
     */
    public MessageFetcher(Activity activity, ViewGroup viewGroup) {
        this.activity = activity;
        httpRequester = new HttpRequester(activity, null);// 初始化httpRequester
        if(viewGroup != null) {
            httpRequester.setContainer(viewGroup);
        }
        messageStore = MessageStore.getInstance(activity);
        messageBusinessList = new ArrayList<>();
        messagePeerList = new ArrayList<>();
    }

    /**
     * Runs only when AppConfig.currentUser is set, and otherwise returns silently without calling
     * back. With a stored time it makes one incremental request of up to 50 messages and may start
     * a paging chain. With time "0" it starts the six per-type requests instead, and the callback
     * is not used on that path.
     */
    public void fetchBusinessNew(final BusinessCallback callback) {
        if(AppConfig.currentUser != null) {

            CommUtil.logDebug("MainActivity", "devtag----getMsgBusinessNew() ---> 获取50条最近系统推送消息");
            // For this user id no messages are requested. Only syncIntervalFromInternet runs, and
            // the callback is never invoked.
            if (AppConfig.userId.equals("-158")) {
                CommUtil.syncIntervalFromInternet(activity);
                return;
            }
            // An empty local table forces both prefs back to "0". The since value read just below
            // is then "0", and the else branch at the end reloads everything per type, even if
            // stale prefs from an earlier session remain.
            long size = MessageStore.getInstance(activity).countBusiness(AppConfig.currentUser.uid);
            if (size <= 0) {
                AppPrefs.setLatestMsgBusinessTime(activity, "0", AppConfig.currentUser.uid);
                AppPrefs.setLastMsgBusinessMaxId(activity, "0", AppConfig.currentUser.uid);
            }
            //获取50条最近系统推送消息
            Map<String, String> paramsMap = new HashMap<>();
            // Read after the possible reset above, so it reflects that reset. It is captured as
            // final because the worker thread and the store callback compare it again later.
            final String since = AppPrefs.getLatestMsgBusinessTime(activity, AppConfig.currentUser.uid);
            CommUtil.logError("MainActivity", "devtag----当前请求时间：" + DateUtils.formatTime(since));
            final String idLastRefreshMax = AppPrefs.getLastMsgBusinessMaxId(activity, AppConfig.currentUser.uid);
            CommUtil.logDebug("MainActivity", "devtag----Business New ---> from_msg_id: " + idLastRefreshMax + ", since: " + since + ", size: " + size);

            // Incremental case: from_msg_id is the highest id already stored and since is the last
            // server time, so the server returns newer messages, at most 50 per page.
            if(!"0".equals(since)) {
                paramsMap.put("from_msg_id", idLastRefreshMax);
                paramsMap.put("since", since);
                paramsMap.put("msg_count", "50");

                httpRequester.request(ApiUrls.baseUrl + ApiUrls.businessListPath, paramsMap, new ApiRequestHelper.ApiCallback() {
                    @Override
                    public void onSuccess(final String resStr) {
                        // Parsing and saving happen on a fresh thread so that the JSON work and
                        // database writes stay off the thread that delivered onSuccess.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CommUtil.logDebug("MainActivity", "devtag----response_json_string Business ---> " + resStr);
                                final MessageBusinessInfo rd = CommUtil.fromJson(resStr, MessageBusinessInfo.class);
                                // An empty or unparsable body reports -1 and returns before the
                                // prefs are touched. The next call therefore repeats the same
                                // since and from_msg_id.
                                if(rd == null || rd.data == null || rd.data.messages == null || rd.data.messages.size() == 0){//未获取到任何数据
                                    if(callback != null)
                                        callback.onResult(-1);
                                    CommUtil.logDebug("MainActivity", "devtag----Business new 未获取到任何数据。。。。");
                                    return;
                                }

                                // recent_read is a comma-separated id list. Those ids are marked
                                // read in the local store before the new page is saved. For
                                // example, "12,15" becomes {"12","15"}.
                                if (!TextUtils.isEmpty(rd.data.recent_read)) {
                                    String[] recentRead = rd.data.recent_read.split(",");
                                    if(AppConfig.currentUser != null) {
                                        MessageFetcher.this.messageStore.markBusinessReadByIds(AppConfig.currentUser.uid, recentRead);
                                    }
                                }

                                List<MessageBusinessInfo.MessageBusiness> dataList = rd.data.messages;
                                //存储到数据库
                                MessageFetcher.this.messageStore.saveBusinessMessages(dataList, AppConfig.currentUser.uid, new MessageStore.CountCallback() {
                                    @Override
                                    public void onCountChanged(MessageStore.CountCallback.UnreadCounts counts) {
                                        // Only a finished load reports the real unread count. When
                                        // load_completed is not "1", this reports -1, and the
                                        // final count comes later from the last page of the
                                        // fetchBusinessMore chain, which reuses the same callback.
                                        if(!"0".equals(since) && "1".equals(rd.data.load_completed)) {
                                            if(callback != null) {
                                                callback.onResult(counts.businessUnread);
                                            }
                                        } else {
                                            if(callback != null)
                                                callback.onResult(-1);
                                        }
                                        CommUtil.logDebug("MainActivity", "devtag----Business new 数据存储完成 ------ load_completed = " + rd.data.load_completed + ", since = " + since);
                                    }
                                });

                                // The code treats the list as ordered with the highest id at index
                                // 0 and the lowest id at the end. The stored max id and the next
                                // page bound both depend on that order.
                                CommUtil.logDebug("MainActivity", "devtag----Business new list.size(): " + dataList.size() + ", minId: " + dataList.get(dataList.size() - 1).id + ", maxId: " + dataList.get(0).id);

                                //最大还没取完，继续取
                                if(!"0".equals(since)) {
                                    if (!"1".equals(rd.data.load_completed)) {
                                        CommUtil.logDebug("MainActivity", "devtag----Business 再次获取数据 ------ load_completed = " + rd.data.load_completed);
                                        // The lowest id of this page becomes the upper bound of
                                        // the next request, so each page in the chain moves
                                        // further back.
                                        final String idLastRequestMin = dataList.get(dataList.size() - 1).id;
                                        CommUtil.logDebug("MainActivity", "devtag----idLastRefreshMax: " + idLastRefreshMax + ", idLastRequestMin" + idLastRequestMin);
                                        // Paging continues only while a gap remains above the
                                        // stored max id. Example: stored max "1000", page ids 1120
                                        // down to 1071, load_completed "0", so
                                        // fetchBusinessMore("1000","1071") runs. A non-numeric id
                                        // makes parseInt throw, which ends this thread before the
                                        // prefs below are written.
                                        if (Integer.parseInt(idLastRefreshMax) < Integer.parseInt(idLastRequestMin)) {
                                            MessageFetcher.this.fetchBusinessMore(idLastRefreshMax, idLastRequestMin, callback);
                                        }
                                    } else {
                                        CommUtil.logDebug("MainActivity", "devtag----Business 数据获取完成 ------ load_completed = " + rd.data.load_completed);
                                    }
                                } else {
                                    CommUtil.logDebug("MainActivity", "devtag----Business 初次获取数据，不在继续获取了 ------ ");
                                }

                                // These prefs are written right after the paging chain is started.
                                // The next fetchBusinessNew therefore resumes from this page's
                                // newest id and server time, even while older pages are still
                                // arriving.
                                CommUtil.logError("MainActivity", "devtag----设置请求时间：" + DateUtils.formatTime(rd.data.time));
                                AppPrefs.setLatestMsgBusinessTime(activity, rd.data.time, AppConfig.currentUser.uid);
                                AppPrefs.setLastMsgBusinessMaxId(activity, dataList.get(0).id, AppConfig.currentUser.uid);
                            }
                        }).start();
                    }

                    // None of the failure callbacks forwards anything to the caller. On a service,
                    // business, parse or network error the BusinessCallback is never invoked.
                    @Override
                    public void onServiceError(int errorCode) {

                    }

                    @Override
                    public void onBusinessError(int errorCode) {

                    }

                    @Override
                    public void onParseError(Exception e) {

                    }

                    @Override
                    public void onNoNetwork() {

                    }

                }, true, false);
            } else {
                // First-time load: six requests, one per type number, with 200 or 50 messages
                // each. They run concurrently, and each one updates maxId and the prefs when its
                // save completes.
                fetchBusinessByType(0, "200");
                fetchBusinessByType(4, "50");
                fetchBusinessByType(3, "50");
                fetchBusinessByType(1, "200");
                fetchBusinessByType(2, "200");
                fetchBusinessByType(5, "50");
            }
        }
    }

    /**
     * Fetches older business messages between fromMsgId, a fixed lower bound for the whole chain,
     * and lastMsgId, an upper bound that drops with each page. It recurses from the worker thread
     * until the server reports completion or the pages reach fromMsgId. The prefs are not changed
     * here.
     */
    private void fetchBusinessMore(final String fromMsgId, final String lastMsgId, final BusinessCallback callback) {
        if(AppConfig.currentUser != null) {

            CommUtil.logDebug("MainActivity", "getMsgBusinessMore() ---> 获取50条历史更多系统推送消息");
            // Same user-id short-circuit as fetchBusinessNew. It can also stop a chain already in
            // progress, leaving the callback uncalled.
            if (AppConfig.userId.equals("-158")) {
                CommUtil.syncIntervalFromInternet(activity);
                return;
            }
            //获取50条历史更多系统推送消息
            Map<String, String> paramsMap = new HashMap<>();
            // Both ids are sent as given. The server is asked for up to 50 messages older than
            // lastMsgId but newer than fromMsgId.
            paramsMap.put("from_msg_id", fromMsgId);
            paramsMap.put("last_msg_id", lastMsgId);
            paramsMap.put("msg_count", "50");
            CommUtil.logDebug("MainActivity", "Business New ---> from_msg_id: " + fromMsgId + ", last_msg_id: " + lastMsgId);
            httpRequester.request(ApiUrls.baseUrl + ApiUrls.businessListPath, paramsMap, new ApiRequestHelper.ApiCallback() {
                @Override
                public void onSuccess(final String resStr) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommUtil.logDebug("MainActivity", "response_json_string busi ---> " + resStr);
                            final MessageBusinessInfo rd = CommUtil.fromJson(resStr, MessageBusinessInfo.class);

                            // An empty page ends the chain and reports -1, so the caller never
                            // receives a count from the store in that case.
                            if (rd == null || rd.data == null || rd.data.messages == null || rd.data.messages.size() == 0) {//未获取到任何数据
                                if (callback != null)
                                    callback.onResult(-1);
                                CommUtil.logDebug("MainActivity", "Business more 未获取到任何数据。。。。");
                                return;
                            }

                            List<MessageBusinessInfo.MessageBusiness> dataList = rd.data.messages;

                            // If the user logged out while the request was in flight, the page is
                            // dropped without saving and without a callback.
                            if (AppConfig.currentUser == null) {
                                return;
                            }
                            //存储到数据库
                            MessageFetcher.this.messageStore.saveBusinessMessages(dataList, AppConfig.currentUser.uid, new MessageStore.CountCallback() {
                                @Override
                                public void onCountChanged(MessageStore.CountCallback.UnreadCounts counts) {
                                    // Only the page that completes the load reports the unread
                                    // count. Intermediate pages report nothing, so a caller sees
                                    // exactly one value from a chain that finishes normally.
                                    if ("1".equals(rd.data.load_completed)) {
                                        if (callback != null) {
                                            callback.onResult(counts.businessUnread);
                                        } else if (callback != null) {
                                            callback.onResult(-1);
                                        }
                                    }
                                    CommUtil.logDebug("MainActivity", "------ Business more 数据存储完成 ------ load_completed = " + rd.data.load_completed);
                                }
                            });
                            CommUtil.logDebug("MainActivity", "Business more list.size(): " + dataList.size() + ", minId: " + dataList.get(dataList.size() - 1).id + ", maxId: " + dataList.get(0).id);

                            //最大还没取完，继续取
                            if (!"1".equals(rd.data.load_completed)) {
                                CommUtil.logDebug("MainActivity", "------ Business 再次获取数据 ------ load_completed = " + rd.data.load_completed);
                                // The next upper bound is this page's lowest id. Example: a page
                                // 1070 down to 1021 leads to a request with last_msg_id "1021".
                                final String idLastRequestMin = dataList.get(dataList.size() - 1).id;
                                CommUtil.logDebug("MainActivity", "idMin: " + fromMsgId + ", idLastRequestMin" + idLastRequestMin);
                                // fromMsgId stays the same through every recursive call, so the
                                // chain stops once a page's lowest id is at or below it. Example:
                                // bound 1000, lowest 998, so no further request is made.
                                if (Integer.parseInt(fromMsgId) < Integer.parseInt(idLastRequestMin)) {
                                    MessageFetcher.this.fetchBusinessMore(fromMsgId, idLastRequestMin, callback);
                                }
                            } else {
                                CommUtil.logDebug("MainActivity", "------ Business 数据获取完成 ------ load_completed = " + rd.data.load_completed);
                            }
                        }
                    }).start();
                }

                @Override
                public void onServiceError(int errorCode) {

                }

                @Override
                public void onBusinessError(int errorCode) {

                }

                @Override
                public void onParseError(Exception e) {

                }

                @Override
                public void onNoNetwork() {

                }

            }, true, false);
        }
    }

    /**
     * Requests the newest messages of one type, with no since or from id. This is the first-time
     * load path. The shared maxId keeps the highest id across all types, whatever order the
     * concurrent responses arrive in. No callback is involved, and failures are only logged.
     */
    public void fetchBusinessByType(int type, String msgSize) {
        Map<String, String> paramsMap = new HashMap<>();
        // type is sent as its decimal string, for example 4 becomes "4".
        paramsMap.put("type", type+"");
        paramsMap.put("msg_count", msgSize);

        httpRequester.request(ApiUrls.baseUrl + ApiUrls.businessListPath, paramsMap, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onSuccess(final String resStr) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final MessageBusinessInfo rd = CommUtil.fromJson(resStr, MessageBusinessInfo.class);
                        if(rd == null || rd.data == null || rd.data.messages == null || rd.data.messages.size() == 0){//未获取到任何数据
                            return;
                        }

                        List<MessageBusinessInfo.MessageBusiness> dataList = rd.data.messages;
                        // The type parameter is read here from the worker thread. It is captured
                        // as effectively final by the anonymous classes.
                        CommUtil.logDebug("MainActivity", "devtag----Business new list.size(): " + dataList.size() + ", minId: " + dataList.get(dataList.size() - 1).id + ", tempMaxId: " + dataList.get(0).id + ", mMaxId: " + maxId + ", type: " + type);

                        // Example: responses whose first ids are 530, 812 and 77 arrive in any
                        // order. maxId ends at 812 because each arrival only raises it.
                        int tempMax = Integer.parseInt(dataList.get(0).id);
                        synchronized (MessageFetcher.this) {
                            if(tempMax > maxId) {
                                maxId = tempMax;
                            }
                        }
                        //存储到数据库
                        MessageFetcher.this.messageStore.saveBusinessMessages(dataList, AppConfig.currentUser.uid, new MessageStore.CountCallback() {
                            @Override
                            public void onCountChanged(MessageStore.CountCallback.UnreadCounts counts) {
                                // The value is written while holding the lock, so this write
                                // cannot interleave with another thread raising maxId. Whichever
                                // save finishes last writes the highest value seen so far.
                                synchronized (MessageFetcher.this) {
                                    AppPrefs.setLastMsgBusinessMaxId(activity, maxId + "", AppConfig.currentUser.uid);
                                }
                                // The stored time comes from whichever type's save finishes last.
                                // The next fetchBusinessNew uses that time as since.
                                if(rd != null)
                                    AppPrefs.setLatestMsgBusinessTime(activity, rd.data.time, AppConfig.currentUser.uid);
                            }
                        });

                    }
                }).start();
            }

            // For the per-type requests, errors are logged and nothing else happens. The prefs
            // stay "0" if every type fails, and the next call retries the full load.
            @Override
            public void onServiceError(int errorCode) {
                CommUtil.logDebug("MainActivity", "devtag----Business new serviceError code: " + errorCode);
            }

            @Override
            public void onBusinessError(int errorCode) {
                CommUtil.logDebug("MainActivity", "devtag----Business new responseError code: " + errorCode);
            }

            @Override
            public void onParseError(Exception e) {
                CommUtil.logDebug("MainActivity", "devtag----Business new resolveDataError e.getMessage(): " + e.getMessage());
            }

            @Override
            public void onNoNetwork() {
                CommUtil.logDebug("MainActivity", "devtag----Business new noNetWorkError");
            }

        }, true, false);
    }

    /**
     * Receives the peer unread count after a completed incremental load, or -1 when a response had
     * no messages. It is not called after a first-time load or for pages that are not the last.
     */
    public interface PeerCallback {
        void onResult(int unreadCount);
    }

    /**
     * Peer counterpart of fetchBusinessNew. The first-time load here is a single request of 200
     * messages on the same code path, not one request per type. After either kind of request, this
     * method writes the server time and the newest id to the peer prefs.
     */
    public void fetchPeerNew(final PeerCallback callback) {
        if(AppConfig.currentUser != null) {

            CommUtil.logDebug("MainActivity", "devtag----getMsgPeerNew() ---> 获取50条最近系统推送消息");
            if (AppConfig.userId.equals("-158")) {
                CommUtil.syncIntervalFromInternet(activity);
                return;
            }
            long size = MessageStore.getInstance(activity).countPeer(AppConfig.currentUser.uid);
            if (size <= 0) {
                AppPrefs.setLatestMsgPeerTime(activity, "0", AppConfig.currentUser.uid);
                AppPrefs.setLastMsgPeerMaxId(activity, "0", AppConfig.currentUser.uid);
            }
            //获取50条最近系统推送消息
            Map<String, String> paramsMap = new HashMap<>();
            final String since = AppPrefs.getLatestMsgPeerTime(activity, AppConfig.currentUser.uid);
            final String idLastRefreshMax = AppPrefs.getLastMsgPeerMaxId(activity, AppConfig.currentUser.uid);
            // With time "0", only msg_count is sent, so the server returns the latest 200
            // messages. With a stored time, the request resumes from the stored max id in pages of
            // 50.
            if(!"0".equals(since)) {
                paramsMap.put("from_msg_id", idLastRefreshMax);
                paramsMap.put("since", since);
                paramsMap.put("msg_count", "50");
            } else {
                paramsMap.put("msg_count", "200");
            }
            CommUtil.logDebug("MainActivity", "devtag----Peer New ---> from_msg_id: " + idLastRefreshMax + ", since: " + since + ", size: " + size);
            httpRequester.request(ApiUrls.baseUrl + ApiUrls.peerListPath, paramsMap, new ApiRequestHelper.ApiCallback() {
                @Override
                public void onSuccess(final String resStr) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommUtil.logDebug("MainActivity", "devtag----response_json_string Peer ---> " + resStr);
                            final MessagePeerInfo rd = CommUtil.fromJson(resStr, MessagePeerInfo.class);
                            if(rd == null || rd.data == null || rd.data.messages == null || rd.data.messages.size() == 0){//未获取到任何数据
                                if(callback != null)
                                    callback.onResult(-1);
                                CommUtil.logDebug("MainActivity", "devtag----Peer new 未获取到任何数据。。。。");
                                return;
                            }
                            // The user is rechecked on the worker thread. A logout during the
                            // request drops the response without a callback.
                            if (AppConfig.currentUser == null) {
                                return;
                            }
                            // The ids listed in recent_read are marked read locally before the new
                            // page is saved, as in the business flow.
                            if (!TextUtils.isEmpty(rd.data.recent_read)) {
                                String[] recentRead = rd.data.recent_read.split(",");
                                MessageFetcher.this.messageStore.markPeerReadByIds(AppConfig.currentUser.uid, recentRead);
                            }
                            List<MessagePeerInfo.MessagePeer> dataList = rd.data.messages;
                            //存储到数据库
                            MessageFetcher.this.messageStore.savePeerMessages(dataList, AppConfig.currentUser.uid, new MessageStore.CountCallback() {
                                @Override
                                public void onCountChanged(MessageStore.CountCallback.UnreadCounts counts) {
                                    // Unlike the business flow, this sends no -1 for an incomplete
                                    // or first-time load. The callback fires only when an
                                    // incremental load is complete.
                                    if(!"0".equals(since) && "1".equals(rd.data.load_completed)) {
                                        if(callback != null) {
                                            callback.onResult(counts.peerUnread);
                                        }
                                    }
                                    CommUtil.logDebug("MainActivity", "devtag----Peer new 数据存储完成 ------ load_completed = " + rd.data.load_completed);
                                }
                            });
                            CommUtil.logDebug("MainActivity", "devtag----Peer new list.size(): " + dataList.size() + ", minId: " + dataList.get(dataList.size() - 1).id + ", maxId: " + dataList.get(0).id);

                            //最大还没取完，继续取
                            if(!"0".equals(since)) {
                                if (!"1".equals(rd.data.load_completed)) {
                                    CommUtil.logDebug("MainActivity", "devtag----Peer 再次获取数据 ------ load_completed = " + rd.data.load_completed);
                                    final String idLastRequestMin = dataList.get(dataList.size() - 1).id;
                                    CommUtil.logDebug("MainActivity", "devtag----idLastRefreshMax: " + idLastRefreshMax + ", idLastRequestMin" + idLastRequestMin);
                                    // Same gap rule as the business flow. Paging runs only while
                                    // the stored max id is below the page's lowest id.
                                    if (Integer.parseInt(idLastRefreshMax) < Integer.parseInt(idLastRequestMin)) {
                                        MessageFetcher.this.fetchPeerMore(idLastRefreshMax, idLastRequestMin, callback);
                                    }
                                } else {
                                    CommUtil.logDebug("MainActivity", "devtag----Peer 数据获取完成 ------ load_completed = " + rd.data.load_completed);
                                }
                            } else {
                                CommUtil.logDebug("MainActivity", "devtag----Peer 初次获取数据，不在继续获取了 ------ ");
                            }

                            // This runs for both first-time and incremental loads once a non-empty
                            // page is saved. The stored newest id is this page's index-0 id.
                            AppPrefs.setLatestMsgPeerTime(activity, rd.data.time, AppConfig.currentUser.uid);
                            AppPrefs.setLastMsgPeerMaxId(activity, dataList.get(0).id, AppConfig.currentUser.uid);
                        }
                    }).start();
                }

                @Override
                public void onServiceError(int errorCode) {

                }

                @Override
                public void onBusinessError(int errorCode) {

                }

                @Override
                public void onParseError(Exception e) {

                }

                @Override
                public void onNoNetwork() {

                }

            }, true, false);
        }
    }


    /**
     * Fetches older peer messages between a fixed lower bound and a falling upper bound, mirroring
     * fetchBusinessMore. It recurses from the worker thread and leaves the peer prefs unchanged.
     */
    private void fetchPeerMore(final String fromMsgId, final String lastMsgId, final PeerCallback callback) {
        if(AppConfig.currentUser != null) {

            CommUtil.logDebug("MainActivity", "getMsgPeerMore() ---> 获取50条历史更多系统推送消息");
            if (AppConfig.userId.equals("-158")) {
                CommUtil.syncIntervalFromInternet(activity);
                return;
            }
            //获取50条历史更多系统推送消息
            Map<String, String> paramsMap = new HashMap<>();
            // The server is asked for up to 50 peer messages older than lastMsgId and newer than
            // fromMsgId.
            paramsMap.put("from_msg_id", fromMsgId);
            paramsMap.put("last_msg_id", lastMsgId);
            paramsMap.put("msg_count", "50");
            CommUtil.logDebug("MainActivity", "Peer New ---> from_msg_id: " + fromMsgId + ", last_msg_id: " + lastMsgId);
            httpRequester.request(ApiUrls.baseUrl + ApiUrls.peerListPath, paramsMap, new ApiRequestHelper.ApiCallback() {
                @Override
                public void onSuccess(final String resStr) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommUtil.logDebug("MainActivity", "response_json_string busi ---> " + resStr);
                            final MessagePeerInfo rd = CommUtil.fromJson(resStr, MessagePeerInfo.class);
                            // An empty page ends the chain and reports -1 to the caller.
                            if(rd == null || rd.data == null || rd.data.messages == null || rd.data.messages.size() == 0) {//未获取到任何数据
                                if (callback != null)
                                    callback.onResult(-1);
                                CommUtil.logDebug("MainActivity", "Peer more 未获取到任何数据。。。。");
                                return;
                            }
                            List<MessagePeerInfo.MessagePeer> dataList = rd.data.messages;
                            //存储到数据库
                            MessageFetcher.this.messageStore.savePeerMessages(dataList, AppConfig.currentUser.uid, new MessageStore.CountCallback() {
                                @Override
                                public void onCountChanged(MessageStore.CountCallback.UnreadCounts counts) {
                                    // Only the final page, with load_completed "1", reports the
                                    // peer unread count. Earlier pages stay silent.
                                    if ("1".equals(rd.data.load_completed)) {
                                        if (callback != null) {
                                            callback.onResult(counts.peerUnread);
                                        }
                                    }
                                    CommUtil.logDebug("MainActivity", "------ Peer more 数据存储完成 ------ load_completed = " + rd.data.load_completed);
                                }
                            });
                            CommUtil.logDebug("MainActivity", "Peer more list.size(): " + dataList.size() + ", minId: " + dataList.get(dataList.size() - 1).id + ", maxId: " + dataList.get(0).id);

                            //最大还没取完，继续取
                            if (!"1".equals(rd.data.load_completed)) {
                                CommUtil.logDebug("MainActivity", "------ Peer 再次获取数据 ------ load_completed = " + rd.data.load_completed);
                                final String idLastRequestMin = dataList.get(dataList.size() - 1).id;
                                CommUtil.logDebug("MainActivity", "idMin: " + fromMsgId + ", idLastRequestMin" + idLastRequestMin);
                                // The lower bound does not change through the chain. Recursion
                                // stops when the lowest id of a page is not above fromMsgId.
                                if (Integer.parseInt(fromMsgId) < Integer.parseInt(idLastRequestMin)) {
                                    MessageFetcher.this.fetchPeerMore(fromMsgId, idLastRequestMin, callback);
                                }
                            } else {
                                CommUtil.logDebug("MainActivity", "------ Peer 数据获取完成 ------ load_completed = " + rd.data.load_completed);
                            }
                        }
                    }).start();
                }

                @Override
                public void onServiceError(int errorCode) {

                }

                @Override
                public void onBusinessError(int errorCode) {

                }

                @Override
                public void onParseError(Exception e) {

                }

                @Override
                public void onNoNetwork() {

                }

            }, true, false);
        }
    }

    /**
     * Receives the number of messages saved from one history page, or -1 when the server returned
     * none.
     */
    public interface BusinessHistoryCallback {
        void onResult(int unreadCount);
    }
    /**
     * Loads one page of up to 50 older business messages of the given type, below the earliest id
     * stored for that type. It makes a single request with no paging chain, leaves the AppPrefs
     * values untouched, and does nothing without a current user.
     */
    public void fetchBusinessHistory(String type, final BusinessHistoryCallback callback) {
        if(AppConfig.currentUser != null) {

            CommUtil.logDebug("MainActivity", "getMsgBusinessHistory() ---> 获取type类型的系统消息历史记录50条");
            if (AppConfig.userId.equals("-158")) {
                CommUtil.syncIntervalFromInternet(activity);
                return;
            }
            // The bound comes from the local store. Each call therefore continues below whatever
            // the previous history call saved.
            String lastMsgId = messageStore.getEarliestBusinessMsgId(AppConfig.currentUser.uid, type);
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("type", type);
            paramsMap.put("last_msg_id", lastMsgId);
            paramsMap.put("msg_count", "50");
            CommUtil.logDebug("MainActivity", "BusinessHistory ---> type: " + type + ", last_msg_id: " + lastMsgId);

            httpRequester.request(ApiUrls.baseUrl + ApiUrls.businessListPath, paramsMap, new ApiRequestHelper.ApiCallback() {
                @Override
                public void onSuccess(final String resStr) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommUtil.logDebug("MainActivity", "BusinessHistory response_json_string ---> " + resStr);
                            final MessageBusinessInfo rd = CommUtil.fromJson(resStr, MessageBusinessInfo.class);

                            // An empty page reports -1, which lets a caller tell that nothing
                            // older was returned.
                            if (rd == null || rd.data == null || rd.data.messages == null || rd.data.messages.size() == 0) {//未获取到任何数据
                                if (callback != null)
                                    callback.onResult(-1);
                                CommUtil.logDebug("MainActivity", "BusinessHistory 未获取到任何数据。。。。");
                                return;
                            }

                            List<MessageBusinessInfo.MessageBusiness> dataList = rd.data.messages;
                            CommUtil.logDebug("MainActivity", "BusinessHistory list.size(): " + dataList.size() + ", minId: " + dataList.get(dataList.size() - 1).id + ", maxId: " + dataList.get(0).id);
                            MessageFetcher.this.messageStore.saveBusinessMessages(dataList, AppConfig.currentUser.uid, new MessageStore.CountCallback() {
                                @Override
                                public void onCountChanged(MessageStore.CountCallback.UnreadCounts counts) {
                                    if (callback != null) {
                                        // This reports the size of the saved page, not the store's
                                        // unread counts. Example: 50 messages returned gives
                                        // onResult(50).
                                        callback.onResult(dataList.size());
                                    }
                                    CommUtil.logDebug("MainActivity", "------ BusinessHistory 数据存储完成 ------ load_completed = " + rd.data.load_completed);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onServiceError(int errorCode) {

                }

                @Override
                public void onBusinessError(int errorCode) {

                }

                @Override
                public void onParseError(Exception e) {

                }

                @Override
                public void onNoNetwork() {

                }

            }, true, false);
        }
    }

    /**
     * Sends a read mark with msg_type "1" and last_msg_id. The response and every error are
     * ignored, and the local store is not updated by this call.
     */
    public void markBusinessRead(String lastMsgId) {

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("msg_type", "1");
        paramsMap.put("last_msg_id", lastMsgId);
        httpRequester.request(ApiUrls.baseUrl + ApiUrls.markReadPath,
        paramsMap,
        new ApiRequestHelper.ApiCallback() {
            @Override
            public void onSuccess(String resStr) {

            }

            @Override
            public void onServiceError(int errorCode) {

            }

            @Override
            public void onBusinessError(int errorCode) {
            }

            @Override
            public void onParseError(Exception e) {
            }

            @Override
            public void onNoNetwork() {
            }
        }, true, false);
    }

    /**
     * Same read request as markBusinessRead, with msg_type "1", plus to_uid to name the other
     * party. Results are ignored.
     */
    public void markPeerRead(String toUid, String lastMsgId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("msg_type", "1");
        paramsMap.put("to_uid", toUid);
        paramsMap.put("last_msg_id", lastMsgId);
        httpRequester.request(ApiUrls.baseUrl + ApiUrls.markReadPath,
                paramsMap,
                new ApiRequestHelper.ApiCallback() {
                    @Override
                    public void onSuccess(String resStr) {

                    }

                    @Override
                    public void onServiceError(int errorCode) {

                    }

                    @Override
                    public void onBusinessError(int errorCode) {
                    }

                    @Override
                    public void onParseError(Exception e) {
                    }

                    @Override
                    public void onNoNetwork() {
                    }
                }, true, false);
    }

    /**
     * Sends a read mark with msg_type "2" for one type. isLastMsgId decides whether ids goes out
     * as last_msg_id or as msg_ids. The string is passed through unchanged, and any result or
     * error is ignored.
     */
    public void markRead(String type, String ids, boolean isLastMsgId) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("msg_type", "2");
        paramsMap.put("type", type);
        if(isLastMsgId) {
            paramsMap.put("last_msg_id", ids);
        } else {
            paramsMap.put("msg_ids", ids);
        }
        httpRequester.request(ApiUrls.baseUrl + ApiUrls.markReadPath,
            paramsMap,
            new ApiRequestHelper.ApiCallback() {
                @Override
                public void onSuccess(String resStr) {
                }

                @Override
                public void onServiceError(int errorCode) {
                }

                @Override
                public void onBusinessError(int errorCode) {
                }

                @Override
                public void onParseError(Exception e) {
                }

                @Override
                public void onNoNetwork() {
                }
            }, true, false);
    }
}
