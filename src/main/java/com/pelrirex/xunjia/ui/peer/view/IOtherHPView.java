/*
 * Success callbacks a view receives for fetched OtherInfo, a friend deletion and an accepted
 * exchange, on top of ILoadingView.
 */
package com.pelrirex.xunjia.ui.peer.view;

import com.pelrirex.api.manager.model.FriendInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.OtherInfo;
import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IOtherHPView  extends ILoadingView {
    void success(OtherInfo otherInfo);
    void deleteSuc(FriendInfo friendInfo);

    void acceptExchangeSuc(PeerNewInfo peerNewInfo);
}
