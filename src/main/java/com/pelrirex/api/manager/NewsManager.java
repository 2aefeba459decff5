/*
 * Wraps three news endpoints as RxJava Observables over DataManager: the paged article list, the
 * paged comment list for one article, and posting a comment. Each method first checks connectivity
 * and fails fast with NoNetWorkException. It then packs its arguments into a string map whose keys
 * are the request fields and re-emits the DataManager results unchanged. The instance is a lazily
 * created singleton with no per-instance state, so clearCache has nothing to drop.
 */
package com.pelrirex.api.manager;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.industry.News;
import com.pelrirex.api.manager.model.industry.NewsReview;
import com.pelrirex.network.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class NewsManager extends WithClearBaseManager {

    private static final String TAG = "NewsManager";
    private static volatile NewsManager instance;

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and
     * volatile on instance makes the constructed object visible to other threads.
     */
    public static NewsManager getInstance() {
        if (instance == null) {
            synchronized (NewsManager.class) {
                if (instance == null) {
                    instance = new NewsManager();
                }
            }
        }
        return instance;
    }


    /**
     * 获得资讯列表
     **/
    public Observable<News> getNewsList(int page, int pageSize, String sinceID, String maxID, int mColumn) {
        // Fails before any request is built, so subscribers get NoNetWorkException in onError
        // instead of a transport error.
        if (!AppContext.isNetworkAvailable()) return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        // Numbers become strings by concatenation, e.g. page 3 becomes "3"; sinceID and maxID go
        // in exactly as given, null included.
        map.put("page", page + "");
        map.put("pageSize", pageSize + "");
        map.put("sinceID", sinceID);
        map.put("maxID", maxID);
        map.put("column", mColumn + "");
        return DataManager.getNewsList(map)
                .flatMap(new Func1<News, Observable<News>>() {
                    @Override
                    public Observable<News> call(News data) {
                        // Identity mapping: each item from DataManager passes through unchanged.
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 获得资讯评论列表
     **/
    public Observable<NewsReview> getNewsReviewList(String newsID, int page, int pageSize, String sinceID, String maxID) {
        if (!AppContext.isNetworkAvailable()) return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        // The article id is sent under "id" here, while postNewsReview sends it under "newsID".
        map.put("id", newsID);
        map.put("page", page + "");
        map.put("pageSize", pageSize + "");
        map.put("sinceID", sinceID);
        map.put("maxID", maxID);
        return DataManager.getNewsReviewList(map)
                .flatMap(new Func1<NewsReview, Observable<NewsReview>>() {
                    @Override
                    public Observable<NewsReview> call(NewsReview data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * 提交新闻评论
     **/
    public Observable<TypeConverInfo> postNewsReview(String newsID, String my_uid, String review, String replyReviewID, String toID, String atUIDs) {
        if (!AppContext.isNetworkAvailable()) return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        map.put("newsID", newsID);
        map.put("uid", my_uid);
        map.put("review", review);
        map.put("replyReviewID", replyReviewID);
        map.put("toID", toID);
        map.put("atUIDs", atUIDs);
        return DataManager.postNewsReview(map)
                .flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
                    @Override
                    public Observable<TypeConverInfo> call(TypeConverInfo data) {
                        return Observable.just(data);
                    }
                });
    }

    /**
     * Nothing is cached by this manager, so there is nothing to clear.
     */
    @Override
    void clearCache() {
    }
}
