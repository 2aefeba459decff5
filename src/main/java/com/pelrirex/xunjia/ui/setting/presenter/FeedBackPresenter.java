/*
 * Sends the user's feedback text and contact through UserManager and calls the view's success()
 * once the request succeeds. dealError swaps in its own messages for two error codes.
 */
package com.pelrirex.xunjia.ui.setting.presenter;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.TypeConverInfo;
import com.pelrirex.basemodule.base.BasePresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.ui.base.IBaseView;

public class FeedBackPresenter extends BasePresenter<IBaseView> {

    public FeedBackPresenter(Activity context) {
        super(context);
    }

    @Override
    public void dealError(ErrorThrowable e) {
        // Only codes -1 and 1 get a new message; any other code keeps the message it arrived with.
        switch (e.code) {
            case -1://失败
                e.msg = "失败";
                break;
            case 1:
                e.msg = "成功";
                break;
        }
    }


    public void feedback(String content, String contact){
        // The subscription is registered through addSubscribe, and getSubscriber wraps a handler
        // for success only, so the returned TypeConverInfo is ignored and mView.success() is the
        // only reaction here.
        addSubscribe(UserManager.getInstance().feedBack(content, contact)
                .subscribe(getSubscriber(new ISubscribeSuccess<TypeConverInfo>() {
                    @Override
                    public void onSuccess(TypeConverInfo typeConverInfo) {
                        mView.success();
                    }
                })));
    }


}
