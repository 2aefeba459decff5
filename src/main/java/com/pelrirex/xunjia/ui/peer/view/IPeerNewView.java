/*
 * View callbacks delivering fetched PeerNewsInfo, a uid string with its friend MessageNotice list,
 * and a PeerNewInfo after an exchange is accepted.
 */
package com.pelrirex.xunjia.ui.peer.view;

import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.PeerNewsInfo;
import com.pelrirex.basemodule.base.model.ILoadingView;

import java.util.List;

public interface IPeerNewView extends ILoadingView
{
    void getPeerNewsInfo(PeerNewsInfo peerNewsInfo);

    void getFriendUids(String uids, List<MessageNotice> lstFrendMsgRes);
    void acceptExchangeSuc(PeerNewInfo peerNewInfo);
}
