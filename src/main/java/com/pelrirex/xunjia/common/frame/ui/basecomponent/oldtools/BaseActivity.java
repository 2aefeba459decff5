/*
 * Base activity that runs subclass setup in a fixed order from onCreate: initParams, initViews,
 * initData, then initListeners. It reports pause, resume and touch events to Bugtags. It also
 * creates shared helpers (a LoadingDialog, a TitleBar, an AlertView and a StringBuffer) lazily on
 * first request, and it releases the loading dialog on destroy. A subclass whose initViews looks
 * up views must set its content view before calling super.onCreate.
 */
package com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bugtags.library.Bugtags;
import com.pelrirex.xunjia.common.frame.customviews.AlertView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 这个基类上续需要用到Fragment 就用它
 */
public abstract class BaseActivity extends FragmentActivity {

    protected LoadingDialog dataHelper = null;
    protected HttpRequest requestHelper = null;
    protected StringBuffer stringBuffer = null;
    protected TitleBar loadingHelper = null;
    protected AlertView overlayView = null;

    public enum DataType {
        GetType, GetType1, GetType2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.logInfo("BaseActivity", "onCreate");
        // The order matters: views are found before data fills them, and listeners are attached
        // last.
        initParams();
        initViews();
        initData();
        initListeners();
    }

    /**
     * One buffer per activity, created on the first call and then reused, so text appended by
     * earlier callers is still there.
     */
    public StringBuffer getStringBuffer() {
        if (stringBuffer == null) {
            stringBuffer = new StringBuffer();
        }
        return stringBuffer;
    }

    public void pushActivity(String tag, Activity activity) {
        // Registers this activity under the tag in the shared ActivityStack; removeActivity takes
        // it out again by the same tag.
        ActivityStack.getInstance().add(tag, activity);
    }

    public void removeActivity(String tag) {
        ActivityStack.getInstance().remove(tag);
    }

    /**
     * Created on the first call with that call's tag; later calls return the same instance
     * whatever tag they pass.
     */
    public LoadingDialog getLoadingDialog(String tag) {
        if (dataHelper == null) {
            dataHelper = new LoadingDialog(this, tag);
        }
        return dataHelper;
    }

    /**
     * Same pattern: the activity and listener from the first call are kept, and later arguments
     * are ignored.
     */
    public TitleBar getTitleBar(Activity act, TitleBar.TitleBarListener listener) {
        if (loadingHelper == null) {
            loadingHelper = new TitleBar(act, listener);
        }
        return loadingHelper;
    }

    /**
     * Built once from the first call's arguments; later calls return that view regardless of the
     * parent or resId they pass.
     */
    public AlertView getOverlayView(Activity act, ViewGroup parent, int resId) {
        if (overlayView == null) {
            overlayView = new AlertView(act, parent, resId);

        }
        return overlayView;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A helper exists only if getLoadingDialog was called, so it is released only then.
        if (dataHelper != null) {
            dataHelper.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to Bugtags before the normal dispatch, whose result is returned
        // unchanged.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    public <T extends View> T findView(int id) {
        T t;
        try {
            t = (T) findViewById(id);
        } catch (ClassCastException ex) {
            ex.printStackTrace();
            t = null;
        }
        return t;
    }

    /**
     * The parameters of a request of the given kind; screens that send requests override it.
     */
    public Map<String, String> getRequestParams(DataType type) {
        return new HashMap<String, String>();
    }

    public abstract void initParams();

    public abstract void initViews();

    public abstract void initData();

    public abstract void initListeners();
}
