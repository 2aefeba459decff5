/*
 * Activity-bound presenter whose dealError override has an empty body, so it does nothing with the
 * error it receives.
 */
package com.pelrirex.xunjia.ui.base;

import android.app.Activity;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.basemodule.base.BasePresenter;

public class TabBasePresenter extends BasePresenter{
    public TabBasePresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void dealError(ErrorThrowable error) {
    }
}
