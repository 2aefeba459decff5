/*
 * Callbacks that MCMessagePresenter invokes on its view after message and token requests succeed.
 */
package com.pelrirex.xunjia.lyt.msg.view;

import cncn.mochou.manage.model.MCMessageUnread;

import com.pelrirex.xunjia.ui.launch.view.ILaunchView;

public interface IMCMsgView extends ILaunchView {

    void update();

    void msgRead(MCMessageUnread data);

    void getMCToken();
}
