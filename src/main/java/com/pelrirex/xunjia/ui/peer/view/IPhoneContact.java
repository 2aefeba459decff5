/*
 * View callbacks delivering a phone number with contact relations, a contact-relation list alone,
 * and a PeerNewInfo after an accepted exchange.
 */
package com.pelrirex.xunjia.ui.peer.view;

import com.pelrirex.api.manager.model.ContactRelate;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.base.model.ILoadingView;

import java.util.List;

public interface IPhoneContact extends ILoadingView
{
    void getPhoneNumSuc(String phoneNum,List<ContactRelate.CRItem> conRelList);

    void getContactRelationSuc(List<ContactRelate.CRItem> conRelList);
    void acceptExchangeSuc(PeerNewInfo peerNewInfo);
}
