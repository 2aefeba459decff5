/*
 * Shows the list of new peers through a chain of presenter callbacks. init asks the presenter for
 * the uid list. getFriendUids then either shows the empty message or asks for those contacts'
 * details, and getPeerNewsInfo builds a PeerNewAdapter over the returned list and installs it. The
 * activity and the adapter share that one list object, so the EventBus handlers below edit its
 * entries in place, save them through GreenDaoManager and redraw only the changed row. Accepting a
 * request goes through the presenter, then acceptExchangeSuc, then an EventBus post.
 */
package com.pelrirex.xunjia.ui.peer;

import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.manager.GreenDaoManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.db.MessageNotice;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.api.manager.model.peer.PeerNewsInfo;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.peer.event.UpdateFriendEvent;
import com.pelrirex.xunjia.ui.peer.presenter.PeerNewPresenter;
import com.pelrirex.xunjia.ui.peer.type.TypeCertRelation;
import com.pelrirex.xunjia.ui.peer.view.IPeerNewView;
import com.pelrirex.xunjia.util.LaunchUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//新的同行
public class PeerNewActivity extends BaseTitleBarActivity<PeerNewPresenter> implements IPeerNewView {

    /**
     * The same list instance the adapter renders; it is assigned in getPeerNewsInfo.
     */
    List<PeerNewInfo> list;
    private RecyclerView recycleView;
    private TextView tvNoResult;

    PeerNewAdapter peerNewAdapter;

    @Override
    public void setListener() {

    }

    @Override
    public PeerNewPresenter getPresenter() {
        return new PeerNewPresenter(this);
    }

    @Override
    public void init() {
        recycleView = findView(R.id.recycleView);
        tvNoResult = findView(R.id.tvNoResult);
        // Starts the load chain. Results come back through getFriendUids.
        mPresenter.getUidArr();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.contacts_header_new);
    }

    @Override
    public void getFriendUids(String uidArr, List<MessageNotice> list) {
        // An empty or null uid string means there is nobody to show. The empty view appears and no
        // contact query is made.
        if (TextUtils.isEmpty(uidArr)){
            tvNoResult.setVisibility(View.VISIBLE);
            return;
        }
        //查询所有新同行的好友信息
        mPresenter.getContactNew(UserManager.getInstance().getUser().uid,uidArr,list);
    }

    @Override
    public void getPeerNewsInfo(PeerNewsInfo info){
        // Keeping this reference lets the event handlers change the entries the adapter displays.
        list = info.list;
        peerNewAdapter = new PeerNewAdapter(list, PeerNewActivity.this, new PeerNewAdapter.ICall() {
            @Override
            public void callOtherHomePage(PeerNewInfo peerNewInfo) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("peerNewInfo",peerNewInfo);
                LaunchUtil.launchActivity(PeerNewActivity.this, OtherHomePageActivity.class,bundle);
            }
            @Override
            public void callRelate(PeerNewInfo peerNewInfo) {
                // Routes the tap by relation. NO_NO opens the friend verification screen, NO_YES
                // accepts directly, and every other code, unknown ones included, opens the
                // profile. A non-numeric relation throws NumberFormatException.
                int relation = Integer.valueOf(peerNewInfo.getRelation());
                if (TypeCertRelation.NO_NO.getCode() == relation) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("peerNewInfo",peerNewInfo);
                    LaunchUtil.launchActivity(PeerNewActivity.this, PeerFriendVerifyActivity.class, bundle);
                }else if (TypeCertRelation.NO_YES.getCode() == relation){
                    //接受好友关系
                    mPresenter.acceptExchange(UserManager.getInstance().getUser().uid,peerNewInfo,null);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("peerNewInfo",peerNewInfo);
                    LaunchUtil.launchActivity(PeerNewActivity.this, OtherHomePageActivity.class, bundle);
                }
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(PeerNewActivity.this));
        recycleView.setHasFixedSize(true);
        recycleView.setAdapter(peerNewAdapter);
    }

    //接受请求成功
    @Override
    public void acceptExchangeSuc(PeerNewInfo peerNewInfo) {
        // Broadcasts the updated entry instead of editing the list here. updatePeerNewAdapter, and
        // any other registered PeerNewInfo subscriber, then reacts to it.
        EventBus.getDefault().post(peerNewInfo);
    }

    @Subscribe
    public void updatePeerNewAdapter(PeerNewInfo peerNewInfo){
        // Null events and an empty list are ignored.
        if (peerNewInfo == null || list.isEmpty()){
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            PeerNewInfo peerNewInfoTmp = list.get(i);
            // Entries are matched by uid, and only the first match is updated before the method
            // returns. The steps run in order: copy the relation, save it, redraw row i.
            if (peerNewInfoTmp.getUid().equals(peerNewInfo.getUid())){
                peerNewInfoTmp.setRelation(peerNewInfo.getRelation());
                GreenDaoManager.getInstance().updatePeerNew(peerNewInfoTmp);
                peerNewAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    //删除好友后修改显示
    @Subscribe
    public void updateContactInfoAdapter(UpdateFriendEvent updateFriendEvent){
        // Only DELETE_FRIEND events are handled. The event's int relation is stored as a string,
        // for example 3 becomes "3", which initRelation in the adapter later parses back.
        if (UpdateFriendEvent.FriendStatus.DELETE_FRIEND == updateFriendEvent.friendStatus){
            for (int i = 0; i < list.size(); i++) {
                PeerNewInfo peerNewInfo = list.get(i);
                if (updateFriendEvent.uid.equals(peerNewInfo.getUid())){
                    peerNewInfo.setRelation(String.valueOf(updateFriendEvent.relation));
                    peerNewAdapter.notifyItemChanged(i);
                    GreenDaoManager.getInstance().updatePeerNew(peerNewInfo);
                    return;
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_contacts;
    }
}
