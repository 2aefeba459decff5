/*
 * Receives mark-as-read results, with all set to true for a read-all request and false for a
 * single message.
 */
package com.pelrirex.xunjia.ui.message.view;

import com.pelrirex.api.event.TypeBusMsg;
import com.pelrirex.api.manager.model.db.MessageBusiness;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IMsgView extends ILoadingView{
    void success(MessageBusiness messageBusiness, TypeBusMsg typeBusMsg, boolean all);
}
