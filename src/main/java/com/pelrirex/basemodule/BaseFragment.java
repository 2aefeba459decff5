/*
 * Base for fragments that inflate the layout given by getLayoutId, then call init and then
 * setListener once the view exists, so both can use findView on mRootView. Each lifecycle callback
 * pushes its FragmentEvent into lifecycleSubject, which lifecycle, bindUntilEvent and
 * bindToLifecycle read to end Rx streams at the matching moment. Start-side events are sent after
 * the super call, end-side events before it. One ProgressDialog is built lazily, reused, and
 * closed when the view is destroyed.
 */
package com.pelrirex.basemodule;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jakewharton.rxbinding.view.RxView;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.trello.rxlifecycle.android.RxLifecycleAndroid;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Base of the v3 fragments: inflates getLayoutId(), then runs init → setListener once the view
 * exists; gives findView, a loading dialog and RxLifecycle binding.
 */
public abstract class BaseFragment extends Fragment implements LifecycleProvider<FragmentEvent> {

    /**
     * A BehaviorSubject replays the latest event to each new subscriber, which bindToLifecycle
     * needs to pick the matching end event.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    protected View mRootView;
    private Dialog mLoadingDialog;

    public abstract int getLayoutId();

    public abstract void init();

    public abstract void setListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; the view is kept for findView and getRootView.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        // init runs before setListener, so listeners can rely on views and state set up in init.
        init();
        setListener();
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * Clicks of the view, at most one per 500 ms, until the fragment is destroyed.
     */
    public Observable<Void> clickView(View view) {
        // throttleFirst passes a click and drops others for the next 500 ms, so taps at 0, 200 and
        // 600 ms give clicks at 0 and 600; bound in onViewCreated, the stream ends at
        // DESTROY_VIEW.
        return RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS).compose(this.<Void>bindToLifecycle());
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int id) {
        // Returns null before onCreateView; the cast is unchecked, so a wrong V fails only at the
        // caller's assignment.
        return mRootView == null ? null : (V) mRootView.findViewById(id);
    }

    public void showLoadingDialog() {
        // Nothing is shown for a missing or finishing activity, so the call is then a no-op.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.hybrid_loading));
            dialog.setCanceledOnTouchOutside(false);
            mLoadingDialog = dialog;
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleSubject.onNext(FragmentEvent.START);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
        super.onPause();
    }

    @Override
    public void onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
        // Closing here keeps the dialog from outliving the fragment's view.
        closeLoadingDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        super.onDestroy();
    }

    @Override
    public final Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    @Override
    public final <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Override
    public final <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycleAndroid.bindFragment(lifecycleSubject);
    }
}
