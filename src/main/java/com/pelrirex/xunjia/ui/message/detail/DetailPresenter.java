/*
 * Loads one review's detail and posts a reply for the signed-in user through OnlineStoreManager,
 * passing results to the attached IDetail view. Each request's subscription is handed to
 * addSubscribe. The user's uid is read from UserManager when the call is made. dealError is empty,
 * so on failure this class calls no view method.
 */
package com.pelrirex.xunjia.ui.message.detail;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.OnlineStoreManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.api.manager.model.onlinestore.ReviewDetail;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;

public class DetailPresenter extends BasePresenter<IDetail> {
    /**
     * 构造函数必须传入当前附属的Activity
     *
     * @param activity 当前附属的Activity
     */
    public DetailPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Intentionally empty here: a failed load or reply calls back neither sucess nor success.
     */
    @Override
    public void dealError(ErrorThrowable e) {

    }


    /**
     * code selects the kind of message and id the record; the loaded ReviewDetail goes to the
     * view's sucess callback.
     */
    public void getShopReviewDetail(int code, int id) {
        addSubscribe(OnlineStoreManager.getInstance()
                .getShopReviewDetail(UserManager.getInstance().getUser().uid, code, id)
                .subscribe(getSubscriber(new ISubscribeSuccess<ReviewDetail>() {
                    @Override
                    public void onSuccess(ReviewDetail reviewDetail) {
                        mView.sucess(reviewDetail);
                    }
                })));

    }

    /**
     * Sends content as given; on success only success() is called, and the returned TypeConverInfo
     * is not used.
     */
    public void replyReview(int code, int id, String content) {
        addSubscribe(OnlineStoreManager.getInstance()
                .replyReview(UserManager.getInstance().getUser().uid, code, id, content)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        mView.success();
                    }
                })));

    }
}
