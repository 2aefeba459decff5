/*
 * Fetches a shop review's detail and posts a reply to a review, each as an RxJava Observable built
 * on DataManager. Both methods check connectivity first, then send a string map and pass the
 * result through unchanged. The class extends no base class and keeps no state beyond its lazily
 * created singleton.
 */
package com.pelrirex.api.manager;

import com.pelrirex.api.DataManager;
import com.pelrirex.api.exception.NoNetWorkException;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.onlinestore.ReviewDetail;
import com.pelrirex.network.utils.AppContext;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.functions.Func1;

public class OnlineStoreManager {

    private static final String TAG = "OnlineStoreManager";
    private static volatile OnlineStoreManager instance;

    /**
     * Lazily creates the single shared instance with double-checked locking on the volatile field.
     */
    public static OnlineStoreManager getInstance() {
        if (instance == null) {
            synchronized (OnlineStoreManager.class) {
                if (instance == null) {
                    instance = new OnlineStoreManager();
                }
            }
        }

        return instance;
    }

    public Observable<ReviewDetail> getShopReviewDetail(String uid, int type, int id) {
        if (!AppContext.isNetworkAvailable()) return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        map.put("tuid", uid); // 被查询人的uid（也就是点评人的uid）
        // With a single uid argument, the querying user and the queried reviewer are always the
        // same person in this request.
        map.put("my_uid", uid); // 查询人的uid
        map.put("type", type + "");
        map.put("id", id + "");
        return DataManager.getShopReviewDetail(map).flatMap(new Func1<ReviewDetail, Observable<ReviewDetail>>() {
            @Override
            public Observable<ReviewDetail> call(ReviewDetail reviewDetail) {
                return Observable.just(reviewDetail);
            }
        });
    }

    /**
     * 回复点评
     */
    public Observable<TypeConverInfo> replyReview(String uid, int type, int new_review_id, String reply) {
        if (!AppContext.isNetworkAvailable()) return Observable.error(new NoNetWorkException());
        Map<String, String> map = new HashMap<>();
        map.put("my_uid", uid); // 查询人的uid
        map.put("type", type + "");
        // The review being replied to travels under "id", the same key getShopReviewDetail uses
        // for the review it looks up.
        map.put("id", new_review_id + "");
        map.put("reply", reply);
        return DataManager.replyReview(map).flatMap(new Func1<TypeConverInfo, Observable<TypeConverInfo>>() {
            @Override
            public Observable<TypeConverInfo> call(TypeConverInfo typeConverInfo) {
                return Observable.just(typeConverInfo);
            }
        });
    }
}
