/*
 * View callbacks: sucess receives the loaded review, success reports a posted reply.
 */
package com.pelrirex.xunjia.ui.message.detail;

import com.pelrirex.api.manager.model.onlinestore.ReviewDetail;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IDetail extends ILoadingView {
    void sucess(ReviewDetail review);
    void success();
}
