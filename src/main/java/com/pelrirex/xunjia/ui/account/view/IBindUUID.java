/*
 * View callback that hands back a User once the UUID binding succeeds.
 */
package com.pelrirex.xunjia.ui.account.view;

import com.pelrirex.api.manager.model.User;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IBindUUID extends ILoadingView {
    void bindUUIDSuc(User body);
}
