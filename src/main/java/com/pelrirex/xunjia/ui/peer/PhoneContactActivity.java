/*
 * Lists the phone's contacts together with each contact's relation to the current user, using a
 * presenter-driven chain of callbacks. init asks the presenter for phone numbers, and
 * getPhoneNumSuc then requests relations only when both results are non-null.
 * getContactRelationSuc builds a PhoneContactAdapter whose callbacks open a home page, send an SMS
 * invite, open friend verification or accept an exchange, depending on the relation code. A
 * successful accept is posted on the EventBus.
 */
package com.pelrirex.xunjia.ui.peer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.ContactRelate;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.presenter.PhoneContactPresenter;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IPhoneContact;
import com.pelrirex.xunjia.util.LaunchUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PhoneContactActivity extends BaseTitleBarActivity<PhoneContactPresenter> implements IPhoneContact {
    private RecyclerView recycleView;
    private TextView tvNoResult;

    /**
     * Supplies the presenter bound to this view; the calls below go through mPresenter.
     */
    @Override
    public PhoneContactPresenter getPresenter() {
        return new PhoneContactPresenter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_contacts;
    }

    @Override
    public void init() {
        recycleView = findView(R.id.recycleView);
        tvNoResult = findView(R.id.tvNoResult);
        // Starts the chain; nothing is shown until getPhoneNumSuc and then getContactRelationSuc
        // call back.
        mPresenter.getPhoneNum();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText("手机联系人");
    }


    /**
     * Row taps are wired through the adapter callbacks built in getContactRelationSuc, so nothing
     * is registered here.
     */
    @Override
    public void setListener() {

    }


    /**
     * Null until relations arrive, and replaced by a new adapter on each later success.
     */
    PhoneContactAdapter phoneContactAdapter;

    @Override
    public void getContactRelationSuc(List<ContactRelate.CRItem> list) {
        phoneContactAdapter = new PhoneContactAdapter(list, this, new PhoneContactAdapter.ICall() {
            @Override
            public void callOtherHomePage(ContactRelate.CRItem crItem) {
                // A uid of 0 or below opens nothing. Otherwise the uid alone is wrapped in a
                // PeerNewInfo and passed under the "peerNewInfo" key.
                if (Integer.valueOf(crItem.u) <= 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                PeerNewInfo peerNewInfo = new PeerNewInfo();
                peerNewInfo.setUid(crItem.u);
                bundle.putSerializable("peerNewInfo", peerNewInfo);
                LaunchUtil.launchActivity(PhoneContactActivity.this, OtherHomePageActivity.class, bundle);
            }

            @Override
            public void callRelate(ContactRelate.CRItem crItem) {
                //添加好友
                int relation = crItem.r;
                final Bundle bundle = new Bundle();
                PeerNewInfo peerNewInfo = new PeerNewInfo();
                // The uid is set before branching because the verify, accept and home-page
                // branches all need it.
                peerNewInfo.setUid(crItem.u);
                if (TypeCertRelation.NOT_OPEN.getCode() == relation) {
                    //对方非▪️▪️▪️用户

                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + crItem.p));
                    // The sms_body extra pre-fills the message with the share text, addressed to
                    // the contact's number from crItem.p.
                    smsIntent.putExtra("sms_body", getResources().getString(R.string.share_app_content));
                    startActivity(smsIntent);

                } else if (TypeCertRelation.NO_NO.getCode() == relation) {
                    //未添加

                    bundle.putSerializable("peerNewInfo", peerNewInfo);
                    // A NO_NO relation opens friend verification with the peer's uid.
                    LaunchUtil.launchActivity(PhoneContactActivity.this, PeerFriendVerifyActivity.class, bundle);

                } else if (TypeCertRelation.NO_YES.getCode() == relation) {
                    //对方添加我

                    mPresenter.acceptExchange(UserManager.getInstance().getUser().uid, peerNewInfo, null);

                } else {
                    //查看主页

                    bundle.putSerializable("peerNewInfo", peerNewInfo);
                    // YES_YES, YES_NO and any code not matched above open the peer's home page.
                    LaunchUtil.launchActivity(PhoneContactActivity.this, OtherHomePageActivity.class, bundle);
                }
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        // setHasFixedSize tells RecyclerView that content changes will not alter the list's own
        // size, so it can skip re-measuring.
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(phoneContactAdapter);
    }


    @Override
    public void getPhoneNumSuc(String decodeStr, List<ContactRelate.CRItem> pnbjs) {
        // Either value being null shows the no-result text. A non-null but empty list still goes
        // on to the relation request.
        if (decodeStr != null && pnbjs != null) {
            mPresenter.getContactRelation(decodeStr, pnbjs);
        } else {
            tvNoResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void acceptExchangeSuc(PeerNewInfo peerNewInfo) {
        // Posts the accepted peer so that EventBus subscribers can react. This screen's list is
        // not refreshed here.
        EventBus.getDefault().post(peerNewInfo);
    }

}
