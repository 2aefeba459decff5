/*
 * Declares the loading-capable view that is handed the stored system message together with its
 * business-message kind.
 */
package com.pelrirex.xunjia.ui.main.view;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.model.MessageSystem;
import com.pelrirex.basemodule.base.model.ILoadingView;

/**
 * 经营消息：每一类消息拉取入库后回调。
 */
public interface IBusMsgView extends ILoadingView {

    void onBusMsg(MessageSystem messageSystem, TypeBusMsg msg);
}
