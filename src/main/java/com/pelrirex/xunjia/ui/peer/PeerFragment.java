package com.pelrirex.xunjia.ui.peer;

import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.manager.ContactsManager;
import com.pelrirex.api.manager.GreenDaoManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.ContactsInfo;
import com.pelrirex.api.manager.model.User;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.basemodule.base.BaseFuncFragment;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.view.IContactsView;
import com.pelrirex.xunjia.ui.main.eventbus.PeerEventBus;
import com.pelrirex.xunjia.ui.peer.event.UpdateFriendEvent;
import com.pelrirex.xunjia.ui.peer.presenter.PeerPresenter;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.indexablerv.IndexableAdapter;
import me.yokeyword.indexablerv.IndexableHeaderAdapter;
import me.yokeyword.indexablerv.IndexableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Contacts tab. Lists the current user's contacts in an indexed list, with one fixed header row
 * that opens new peer notices, and keeps the list in step with friend added and deleted events.
 */
public class PeerFragment extends BaseFuncFragment<PeerPresenter> implements IContactsView{

    private ImageView ivMgsImportRight;
    private ContactInfoAdapter contactInfoAdapter;
    private IndexableLayout indexableLayout;

    public static PeerFragment newInstance() {
        return new PeerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PeerFragment");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PeerFragment");
    }

    @Override
    protected PeerPresenter getPresenter() {
        return new PeerPresenter(this);
    }

    @Override
    public int getLayoutId() {
        // Registers this fragment for EventBus as a side effect of layout lookup. The matching
        // unregister is in onDestroy, so the two @Subscribe methods receive events for the whole
        // fragment lifetime.
        EventBus.getDefault().register(this);
        return R.layout.fragment_peer;
    }

    @Override
    public void init() {
        // Must be assigned before bindIndexableLayout, which configures this view.
        indexableLayout = (IndexableLayout) findView(R.id.peer_list);
        initTitle();
        mPresenter.getContactList(UserManager.getInstance().getUser());
        bindIndexableLayout();
    }

    private void bindIndexableLayout() {
        indexableLayout.setLayoutManager(new LinearLayoutManager(getActivity()));
        contactInfoAdapter = new ContactInfoAdapter(getActivity());

        indexableLayout.setAdapter(contactInfoAdapter);
        indexableLayout.setCompareMode(0);

        //设置Material Design风格
        indexableLayout.setOverlayStyle_MaterialDesign(R.color.main_important_orange);

        //设置仿IOS HUD效果
        indexableLayout.setOverlayStyle_Center();

        // One empty entry gives exactly one header row. Its content is built entirely in
        // onCreateContentViewHolder, so the string itself is never displayed.
        List<String> strings = new ArrayList<>(1);
        strings.add("");
        HeaderAdapter headerAdapter = new HeaderAdapter(null, null, strings);
        indexableLayout.addHeaderAdapter(headerAdapter);
    }

    /**
     * Header row with the new peer entry and its unread badge. onBindContentViewHolder does
     * nothing, so the badge state is only set when the holder is created.
     */
    private class HeaderAdapter extends IndexableHeaderAdapter<String> {

        public HeaderAdapter(String indexTitle, String tag, List<String> datas) {
            super(indexTitle, tag, datas);
        }

        @Override
        public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_no_peer, parent, false);
            final HeaderVH headerVH = new HeaderVH(view);
            headerVH.rlPeerNew.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opening the notices page counts as reading them. They are marked read in the
                    // database for the current uid, the badge is hidden, and a PeerEventBus is
                    // posted so other subscribers can refresh their own counts.
                    LaunchUtil.launchActivity(getActivity(), PeerNewActivity.class);
                    GreenDaoManager.getInstance().updateMessageNoticesReadByUserId(UserManager.getInstance().getUser().uid);
                    headerVH.tvUnReadNum.setVisibility(View.GONE);
                    EventBus.getDefault().post(new PeerEventBus());
                }
            });

            // The count is the size of the unread notice list for the current user, for example 3
            // unread rows gives 3.
            int unReadNum = GreenDaoManager.getInstance().queryMessageNoticesUnReadByUserId(UserManager.getInstance().getUser().uid).size();
            if (unReadNum > 0) {
                headerVH.tvUnReadNum.setVisibility(View.GONE);
                headerVH.tvUnReadNum.setText(String.valueOf(unReadNum));
            }else{
                headerVH.tvUnReadNum.setVisibility(View.GONE);
            }
            return headerVH;
        }

        @Override
        public void onBindContentViewHolder(RecyclerView.ViewHolder holder, String entity) {

        }

        @Override
        public int getItemViewType() {
            return 1;
        }

        class HeaderVH extends RecyclerView.ViewHolder{
            TextView tvUnReadNum;
            RelativeLayout rlPeerNew;

            public HeaderVH(View itemView) {
                super(itemView);
                tvUnReadNum = (TextView) itemView.findViewById(R.id.tvUnReadNum);
                rlPeerNew = (RelativeLayout)itemView.findViewById(R.id.rlPeerNew);
            }
        }
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findView(R.id.tvTitle);
        tvTitle.setText("同行");
        findView(R.id.ivBack).setVisibility(View.GONE);
        ivMgsImportRight = (ImageView) findView(R.id.ivMgsImportRight);
        ivMgsImportRight.setVisibility(View.VISIBLE);
        ivMgsImportRight.setImageResource(R.drawable.icon_peer_search_add);
    }

    @Override
    public void setListener() {
        findView(R.id.tvSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchUtil.launchActivity(getActivity(), PeerFilterActivity.class);
            }
        });

        ivMgsImportRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchUtil.launchActivity(v.getContext(), AddPeerActivity.class);
            }
        });

        contactInfoAdapter.setOnItemContentClickListener(new IndexableAdapter.OnItemContentClickListener<ContactInfo>() {
            @Override
            public void onItemClick(View v, int originalPosition, int currentPosition, ContactInfo entity) {
                // Only the uid is put into the PeerNewInfo. OtherHomePageActivity gets nothing
                // else about the contact.
                Bundle bundle = new Bundle();
                PeerNewInfo info = new PeerNewInfo();
                info.setUid(entity.getUid());
                bundle.putSerializable("peerNewInfo", info);
                LaunchUtil.launchActivity(getActivity(), OtherHomePageActivity.class, bundle);
            }
        });
    }

    /**
     * Only DELETE_FRIEND is handled and other statuses are ignored. The adapter is reset to the
     * list returned after the contact is removed by uid.
     */
    @Subscribe
    public void updateContactInfoAdapter(UpdateFriendEvent event) {
        if (UpdateFriendEvent.FriendStatus.DELETE_FRIEND == event.friendStatus) {
            List<ContactInfo> list = ContactsManager.getInstance().deleteContactInfoById(event.uid);
            contactInfoAdapter.setDatas(list);
        }
    }

    /**
     * Receives the PeerNewInfo posted after a friend request succeeds. It is copied field by field
     * into a ContactInfo and stored in the database.
     */
    @Subscribe
    public void updatePeerNewAdapter(PeerNewInfo info) {
        if (info != null) {
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.setUid(info.getUid());
            contactInfo.setName(info.getName());
            contactInfo.setSex(info.getSex());
            contactInfo.setPosition(info.getPosition());
            contactInfo.setCompany(info.getCompany());
            contactInfo.setDepartment(info.getDepartment());
            contactInfo.setRelation(info.getRelation());
            contactInfo.setBusi_type(info.getBusi_type());
            contactInfo.setAuth_flag(info.getAuth_flag());
            contactInfo.setFrom_city(info.getFrom_city());
            contactInfo.setCellphone(info.getCellphone());
            contactInfo.setTelphone(info.getTelphone());
            contactInfo.set_telphone(info.get_telphone());
            contactInfo.setGroup(info.getGroup());
            contactInfo.set_group(info.get_group());
            contactInfo.setUser_id(info.getUser_id());
            GreenDaoManager.getInstance().insertContact(contactInfo);

            ContactsInfo contactsInfo = ContactsManager.getInstance().getContactsInfo();
            // The new contact is added to the cached list only when that list already has entries.
            // When the cache is null or empty, only the database gets the row and the adapter is
            // left unchanged.
            if (contactsInfo != null && contactsInfo.list != null&&!contactsInfo.list.isEmpty()) {
                contactsInfo.list.add(contactInfo);
                contactInfoAdapter.setDatas(contactsInfo.list);
            }
        }

    }

    /**
     * The user argument is not read here; the list comes from the ContactsManager cache. A null or
     * empty cache leaves the adapter's current data in place.
     */
    @Override
    public void getContactList(User user) {
        ContactsInfo contactsInfo = ContactsManager.getInstance().getContactsInfo();
        if (contactsInfo != null && contactsInfo.list != null&&!contactsInfo.list.isEmpty()) {
            contactInfoAdapter.setDatas(contactsInfo.list);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
