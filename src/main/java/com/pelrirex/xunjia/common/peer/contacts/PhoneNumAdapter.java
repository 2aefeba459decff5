/*
 * Shows a flat list of phone contacts. Each row has a name, a status, a round avatar and an action
 * area chosen by the contact's relation code. getView reuses the holder stored in the row tag,
 * binds text through bindItem and bindRelation, then loads the avatar. Rows with relation "0" or
 * "3" start AddGroupActivity for a result with request code 9999, passing the row position in a
 * bundle and the group list read from MessageStore for the current user.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.linechat.views.CircleImageView;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;
import com.pelrirex.xunjia.common.peer_new.ui.AddGroupActivity;

import java.util.List;

/**
 * 说 明：通讯录手机联系人列表Adapter
 */
public class PhoneNumAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Activity activity = null;
    private HttpRequester helper = null;
    private List<PhoneNumInfo> phoneList = null;
    /**
     * The last row whose relation label was tapped, starting at -1; it is also sent to
     * AddGroupActivity as the position extra.
     */
    private int selectedPosition = -1;
    private LinearLayout container;
    private AQuery imageLoader = null;

    public PhoneNumAdapter(Activity activity,
            List<PhoneNumInfo> phoneNumlist,
            LinearLayout container) {
        // 设置引用
        this.activity = activity;
        // 获取LayoutInflater实例
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, so a caller that changes it must notify the adapter for
        // rows to update.
        phoneList = phoneNumlist;
        helper = new HttpRequester(activity, null);
        this.container = container;
        helper.setContainer(this.container);
        imageLoader = new AQuery(activity);
    }

    @Override
    public int getCount() {
        // Requires a non-null list; this method has no empty fallback.
        return phoneList.size();
    }

    @Override
    public Object getItem(int index) {
        return getPhoneNum(index);
    }

    public PhoneNumInfo getPhoneNum(int index) {
        return phoneList.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        PhoneViewHolder holder = null;
        if (convertView == null) {
            // 获取列表项View
            holder = new PhoneViewHolder();
            convertView = inflater.inflate(
                    R.layout.item_contacts_add_phone_new, null);
            // 获取结构组件
            holder.inviteLayout = (LinearLayout) convertView
                    .findViewById(R.id.llInvite);
            holder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            holder.statusView = (TextView) convertView
                    .findViewById(R.id.tvStatus);
            holder.inviteView = (TextView) convertView
                    .findViewById(R.id.tvInvite);
            holder.addedView = (TextView) convertView
                    .findViewById(R.id.tvAdded);
            holder.relationView = (TextView) convertView
                    .findViewById(R.id.tvRelation);
            holder.iconView = (CircleImageView) convertView
                    .findViewById(R.id.ivPersonalIcon);
            // 获取ViewHolder
            convertView.setTag(holder);
        } else {
            holder = (PhoneViewHolder) convertView.getTag();
        }

        // 绑定数据
        bindItem(index, holder);
        // When uid is null the URL stays empty, and the loader is still called with the empty URL
        // and the ic_personal resource.
        String url = "";
        if (phoneList.get(index).uid != null) {
            url = CommUtil.formatDuration(phoneList.get(index).uid,
                    ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");
        }
        ImageUtils2.displayRoundedImage(imageLoader, convertView, parent, url,
                index, R.id.ivPersonalIcon, 0, R.drawable.ic_personal, true);

        return convertView;
    }

    private void bindItem(final int index, PhoneViewHolder holder) {
        // 绑定数据
        holder.nameView.setText(phoneList.get(index).name);
        holder.statusView.setText(phoneList.get(index).status);

        bindRelation(index, holder, phoneList.get(index).relation);
    }

    private void bindRelation(final int index, PhoneViewHolder holder,
            String relation) {
        // Relation "0" and "3" show a clickable label with different text, "2" a disabled label,
        // "5" the invite area and "1" the added label. Each branch that shows one area hides the
        // other two. Calling equals on the constant means a null or unknown relation matches no
        // branch and leaves the row's views as last bound.
        if ("0".equals(relation)) {
            holder.relationView.setVisibility(View.VISIBLE);
            holder.inviteLayout.setVisibility(View.GONE);
            holder.addedView.setVisibility(View.GONE);
            holder.relationView
                    .setText(R.string.contacts_address_type_unfamiliar);
            holder.relationView.setEnabled(true);
            holder.relationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On tap, uid and relation are read from the list through the captured index,
                    // not from values copied at bind time.
                    selectedPosition = index;
                    openAddGroup(phoneList.get(index).uid,
                            phoneList.get(index).relation,
                            selectedPosition);
                }
            });
        } else if ("3".equals(relation)) { // 接受
            holder.relationView.setVisibility(View.VISIBLE);
            holder.inviteLayout.setVisibility(View.GONE);
            holder.addedView.setVisibility(View.GONE);
            holder.relationView
                    .setText(R.string.contacts_address_type_accept);
            holder.relationView.setEnabled(true);
            holder.relationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedPosition = index;
                    openAddGroup(phoneList.get(index).uid,
                            phoneList.get(index).relation,
                            selectedPosition);
                }
            });
        } else if ("2".equals(relation)) { // 关注
            bindAttention(holder);
        } else if ("5".equals(relation)) { // 邀请
            holder.relationView.setVisibility(View.GONE);
            holder.inviteLayout.setVisibility(View.VISIBLE);
            holder.addedView.setVisibility(View.GONE);
        } else if ("1".equals(relation)) { // 已经添加
            bindAdded(holder);
        }
    }

    private void openAddGroup(String uid, String relation,
            int position) {
        // The position goes into the bundle and 9999 is the request code, so the returned result
        // can be matched to the tapped row.
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The group list comes from getContactsData, so stored contacts data for the current user
        // must exist before a tap.
        CommUtil.startActivityForResultWithAnim(activity,
                AddGroupActivity.createIntent(activity, uid, relation,
                        getContactsData().groupinfo, bundle),
                9999);
    }

    @TargetApi(16)
    private void bindAttention(PhoneViewHolder holder) {
        holder.relationView.setVisibility(View.VISIBLE);
        holder.inviteLayout.setVisibility(View.GONE);
        holder.addedView.setVisibility(View.GONE);
        holder.relationView
                .setText(R.string.contacts_address_type_attention);
        // Disabled, so the attention label does not respond as a button.
        holder.relationView.setEnabled(false);
    }

    private void bindAdded(PhoneViewHolder holder) {
        holder.relationView.setVisibility(View.GONE);
        holder.inviteLayout.setVisibility(View.GONE);
        holder.addedView.setVisibility(View.VISIBLE);
    }

    class PhoneViewHolder {
        public TextView nameView;
        public TextView statusView;
        public TextView inviteView;
        public TextView addedView;
        public TextView relationView;
        public LinearLayout inviteLayout;
        public CircleImageView iconView;
    }

    /**
     * Reads the stored contacts data for AppConfig.currentUser.uid. Both branches return the same
     * value, which is null when nothing is stored.
     */
    private ContactsData getContactsData() {
        ContactsData info = null;
        info = MessageStore.getInstance(activity).getContactsData(
                AppConfig.currentUser.uid);
        if (info == null) {
            return null;
        } else
            return info;
    }
}
