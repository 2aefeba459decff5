/*
 * Gives every screen a fixed start-up order and an RxJava lifecycle. onCreate emits CREATE, may
 * tint the status bar, then calls getExtra, builds and sets the content view, and only then calls
 * init and setListener. Each later callback pushes its event into one shared BehaviorSubject,
 * which bindToLifecycle, bindUntilEvent and ClickView use to end subscriptions. One lazily built
 * progress dialog is reused and dismissed on destroy, and permission answers, immediate or later,
 * all end in handlerPermissionResult.
 */
package com.pelrirex.basemodule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of the v3 screens: inflates getLayoutId(), then runs getExtra → init → setListener;
 * gives a loading dialog, runtime-permission requests and RxLifecycle binding.
 */
public abstract class BaseActivity extends FragmentActivity implements LifecycleProvider<ActivityEvent> {

    /**
     * BehaviorSubject replays the latest event to new subscribers, so a binding made inside init
     * already knows the activity is at CREATE.
     */
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    private View mBaseContentView;
    private Dialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(ActivityEvent.CREATE);
        StatusBarValue statusBar = getStatusBar();
        // Window.setStatusBarColor exists from API 21, so older devices keep the default colour; a
        // null value or enable false skips tinting.
        if (statusBar != null && statusBar.enable && Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(statusBar.colorId));
        }
        // getExtra runs before the view is built, and init runs after setContentView, so init can
        // find views; setListener comes last, once init has set them up.
        getExtra();
        mBaseContentView = createContentView();
        setContentView(mBaseContentView);
        init();
        setListener();
    }

    /**
     * The view set as content; subclasses that add a frame (title bar) override it.
     */
    protected View createContentView() {
        // Inflating with a null parent drops the root element's layout_* attributes.
        return LayoutInflater.from(this).inflate(getLayoutId(), null);
    }

    public View getBaseContentView() {
        return mBaseContentView;
    }

    public abstract int getLayoutId();

    public abstract void init();

    public abstract void setListener();

    public void getExtra() {
    }

    public StatusBarValue getStatusBar() {
        return null;
    }

    /**
     * Clicks of the view, at most one per 500 ms, until the activity is destroyed.
     */
    public Observable<Void> ClickView(View view) {
        return RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).compose(this.<Void>bindToLifecycle());
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // The cast is unchecked: asking for the wrong view type throws ClassCastException where
        // the result is assigned, and a missing id returns null.
        return (V) findViewById(id);
    }

    public void showLoadingDialog() {
        // No dialog is shown once the activity is finishing, since its window is about to go away.
        if (isFinishing()) {
            return;
        }
        // Built once and reused; the isShowing check below keeps repeated calls from stacking
        // shows.
        if (mLoadingDialog == null) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.hybrid_loading));
            dialog.setCanceledOnTouchOutside(false);
            mLoadingDialog = dialog;
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        // Safe to call before any show, because the dialog may still be null.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Asks for the permissions not yet granted; the answer (or an immediate true when all are
     * granted) goes to handlerPermissionResult.
     */
    public void requestDangerousPermissions(String[] permissions, int requestCode) {
        List<String> needs = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                needs.add(permission);
            }
        }
        // When every permission is already granted, no system dialog opens and the result is
        // reported synchronously with true.
        if (needs.isEmpty()) {
            handlerPermissionResult(requestCode, true);
        } else {
            requestPermissions(needs.toArray(new String[needs.size()]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as after a cancelled request, counts as not granted; a single
        // denial among several also gives false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        handlerPermissionResult(requestCode, granted);
    }

    /**
     * @return true when the request code was handled
     */
    public boolean handlerPermissionResult(int requestCode, boolean isOpen) {
        // Default handles nothing; subclasses override it and match their own request codes.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @Override
    protected void onPause() {
        // PAUSE and STOP are emitted before super, so subscriptions bound to those events end
        // before the activity itself pauses or stops.
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        // Dismisses the dialog before super.onDestroy so it does not outlive the activity's
        // window.
        closeLoadingDialog();
        super.onDestroy();
    }

    @Override
    public final Observable<ActivityEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(ActivityEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        // Ends the stream at the event matching the one current when subscribing: CREATE ends at
        // DESTROY, START at STOP, RESUME at PAUSE.
        return RxLifecycleAndroid.bindActivity(lifecycleSubject);
    }
}
