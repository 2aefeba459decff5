/*
 * Fragment presenter that fetches the web auth cookie through UserManager and passes it to its
 * IWebBaseView as a JSON string.
 */
package com.pelrirex.xunjia.ui.base;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.web.WebCookieInfo;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.base.BaseFragmentPresenter;
import com.pelrirex.basemodule.base.model.ISubscribeSuccess;
import com.pelrirex.xunjia.R;
import com.google.gson.Gson;

public class WebBasePresenter extends BaseFragmentPresenter<IWebBaseView> {
    public WebBasePresenter(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * Overwrites error.msg in place with the fragment's auto-login error string, whatever the
     * original message was.
     */
    @Override
    public void dealError(ErrorThrowable error) {
        error.msg = mBaseFragment.getString(R.string.error_auto_login);
    }

    /**
     * The request is registered through addSubscribe. On success the WebCookieInfo is serialised
     * into JSON with a new Gson instance and passed to mView.success.
     */
    public void fetchWebAuthCookie(){
        addSubscribe(UserManager.getInstance().fetchWebAuthCookie()
                .subscribe(getSubscriber(new ISubscribeSuccess<WebCookieInfo>() {
                    @Override
                    public void onSuccess(WebCookieInfo body) {
                        mView.success(new Gson().toJson(body));
                    }
                })));
    }
}
