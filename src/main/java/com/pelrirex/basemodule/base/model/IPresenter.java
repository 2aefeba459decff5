/*
 * Contract with one method, detachView, for presenters that can be detached.
 */
package com.pelrirex.basemodule.base.model;

public interface IPresenter {
    void detachView();
}
