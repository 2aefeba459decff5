package com.pelrirex.basemodule.base.model;

import com.pelrirex.api.dao.ErrorThrowable;

/**
 * A view that a presenter drives while a request runs.
 */
public interface ILoadingView {
    void showLoading();

    void hideLoading();

    void showError(ErrorThrowable error);
}
