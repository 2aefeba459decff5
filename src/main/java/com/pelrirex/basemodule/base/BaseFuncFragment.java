/*
 * Base fragment backed by a BaseFragmentPresenter. It creates the presenter through getPresenter,
 * detaches it on destroy, and maps the loading and error callbacks to the fragment's dialog and a
 * toast.
 */
package com.pelrirex.basemodule.base;

import android.os.Bundle;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.basemodule.BaseFragment;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.model.ILoadingView;

public abstract class BaseFuncFragment<T extends BaseFragmentPresenter> extends BaseFragment implements ILoadingView {
    protected T mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate; it stays null unless a subclass overrides getPresenter.
        mPresenter = getPresenter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showError(ErrorThrowable error) {
        ToastUtil.showToast(error.msg);
    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }


    public void initData(){

    }
    protected T getPresenter() {
        return null;
    }
}
