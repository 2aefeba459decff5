/*
 * View callback receiving the PeerNewInfo after a send succeeds, on top of ILoadingView.
 */
package com.pelrirex.xunjia.ui.peer.view;

import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IPeerFriendVerifyView extends ILoadingView {
    void sendSuc(PeerNewInfo peerNewInfo);
}
