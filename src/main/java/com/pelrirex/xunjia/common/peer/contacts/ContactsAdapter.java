/*
 * Feeds a pinned-header expandable list of contacts grouped by ContactsData.groupinfo. The
 * children of each group are the entries of data.list whose group ids include that group's gid.
 * Group and child rows reuse view holders kept in each row's tag. In select mode the member-count
 * cell becomes a group check indicator and child rows show a check icon; otherwise children get
 * phone and chat buttons, and the phone button opens a dialog whose views are held in adapter
 * fields. getPinnedHeaderState and configurePinnedHeader let PinnedExpandableListView draw a
 * floating group header with the same view ids as the group row.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.PinnedExpandableListView;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageUtils2;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.ArrayList;
import java.util.List;

/**
 * 说 明：通讯录四率界面Adapter
 */
public class ContactsAdapter extends BaseExpandableListAdapter implements
        PinnedExpandableListView.PinnedHeaderAdapter {

    private Activity activity = null;
    /**
     * Source for both levels: groupinfo gives the groups in order and list gives the contacts.
     * Every group and child accessor except getGroupCount and getContactsByGroup reads groupinfo
     * without a null check, so it must be set before the list asks for rows.
     */
    private ContactsData data = null;
    private LayoutInflater inflater = null;
    private AQuery imageLoader = null;
    private Bitmap defaultPhoto = null;
    private PinnedExpandableListView listView = null;
    /**
     * Fixed at construction, and false with the three-argument constructor. It switches group rows
     * to a check indicator and child rows to a check icon in place of the phone and chat buttons.
     */
    private boolean selectMode = false;
    /**
     * Receives taps on a group's check indicator in select mode; while it is null, those taps are
     * only logged.
     */
    private OnGroupCheckListener groupCheckListener = null;

    public ContactsAdapter(Activity activity, ContactsData data,
            PinnedExpandableListView listView) {
        // 设置数据源
        this.data = data;
        // 设置上下文
        this.activity = activity;
        imageLoader = new AQuery(this.activity);
        // 获取LayoutInflater实例
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Cached placeholder bitmap handed to the avatar loader for every child row.
        defaultPhoto = imageLoader.getCachedImage(R.drawable.ic_personal);
        this.listView = listView;
    }

    public ContactsAdapter(Activity activity, ContactsData data,
            PinnedExpandableListView listView, boolean selectMode) {
        this(activity, data, listView);
        this.selectMode = selectMode;
    }

    /**
     * Swaps the source without notifying the list, so the caller must trigger a redraw, as
     * refreshData does.
     */
    public void setData(ContactsData data) {
        this.data = data;
    }

    public void refreshData(ContactsData data) {
        setData(data);
        notifyDataSetChanged();
    }

    // 获取组数目
    @Override
    public int getGroupCount() {
        // Returns 0 when either data or its group list is null, so an adapter built before data
        // arrives shows an empty list.
        return data == null ? 0 : (data.groupinfo == null ? 0
                : data.groupinfo.size());
    }

    /**
     * Builds a new list on each call by scanning every contact and keeping those whose group array
     * contains gid. A contact listed under several gids appears in each matching group, and
     * contacts with a null group array are skipped. The break stops one contact being added twice
     * when its array repeats gid. Order follows data.list.
     */
    private List<ContactInfo> getContactsByGroup(String gid) {
        List<ContactInfo> contacts = new ArrayList<ContactInfo>();
        if (data == null || data.list == null) {
            return contacts;
        }
        for (ContactInfo contact : data.list) {
            if (contact.group == null) {
                continue;
            }
            for (String gid2 : contact.group) {
                if (gid2.equals(gid)) {
                    contacts.add(contact);
                    break;
                }
            }
        }
        return contacts;
    }

    // 获取指定组中的子元素数目
    @Override
    public int getChildrenCount(int groupPosition) {
        // Position -1, which getPinnedHeaderState also handles, gives 0. Otherwise the count comes
        // from a fresh scan, the same one getChild and getChildView use, so the three agree.
        if (groupPosition > -1) {
            GroupItem item = data.groupinfo.get(groupPosition);
            return getContactsByGroup(item.gid).size();
        }
        return 0;
    }

    // 获取指定的组
    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition > -1)
            return data.groupinfo.get(groupPosition);
        return null;
    }

    // 获取指定组中的指定子元素数据
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition > -1) {
            GroupItem item = data.groupinfo.get(groupPosition);
            return getContactsByGroup(item.gid).get(childPosition);
        }
        return null;
    }

    // 获取指定组的ID, 这个组ID必须是唯一的
    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list does not treat ids as
        // lasting across refreshes.
        return groupPosition;
    }

    // 获取指定组中的指定子元素ID
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    // 分组和子项是否会随着刷新而变化
    @Override
    public boolean hasStableIds() {
        return false;
    }

    // 获取显示指定组的视图对象
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder = null;
        // Recycles convertView through the GroupViewHolder in its tag; the member list is built
        // only to pass its size to bindGroupView.
        final GroupItem item = data.groupinfo.get(groupPosition);

        List<ContactInfo> contacts = getContactsByGroup(item.gid);

        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.layout_contact_list_title_item, null);
            groupHolder = new GroupViewHolder();
            groupHolder.arrowIcon = (ImageView) convertView
                    .findViewById(R.id.ivGroupShow);
            groupHolder.memberCountView = (TextView) convertView
                    .findViewById(R.id.tvGroupMemberNum);
            groupHolder.groupNameView = (TextView) convertView
                    .findViewById(R.id.tvGroupName);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        // Binding runs for recycled rows too. The arrow drawable is then chosen from isExpanded:
        // the bottom arrow when open, the closed arrow otherwise.
        bindGroupView(groupHolder, item, contacts.size(), groupPosition);

        if (isExpanded) {
            groupHolder.arrowIcon
                    .setImageResource(R.drawable.ic_right_bottom_arrow);
        } else {
            groupHolder.arrowIcon.setImageResource(R.drawable.icon_arrow_close);
        }
        return convertView;
    }

    /**
     * checkStatus 0 shows the empty box, 1 the full check and any other value the partial check.
     * The icon is drawn as the right compound drawable of the count TextView, not in a separate
     * ImageView.
     */
    private void updateCheckIcon(GroupItem item, TextView checkView) {
        CommUtil.logDebug("ContactsAdapter", "enter show group_item_check.");
        if (item.checkStatus == 0) {// 清空状态
            checkView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.select, 0);
        } else if (item.checkStatus == 1) {// 全选状态
            checkView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.select_hit, 0);
        } else {// 少量选择状态
            checkView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.select_few, 0);
        }
        // Runs after the status branch, so a group with len 0 ends with no icon whatever its
        // status.
        if (item.len == 0) {
            checkView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void bindGroupView(GroupViewHolder viewHolder, final GroupItem item,
            int memberNum, int groupPosition) {
        // In select mode the count text is not set, and a click on the count view passes this
        // group to groupCheckListener. This method never changes checkStatus, so the icon changes
        // only when the row is bound again.
        if (selectMode) {
            updateCheckIcon(item, viewHolder.memberCountView);
            viewHolder.memberCountView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (item != null && groupCheckListener != null) {
                        groupCheckListener.onGroupCheck(item);
                    }
                    CommUtil.logDebug("ContactsAdapter",
                            "viewHolder.ivGroupCheck is clicked.");
                }
            });
        } else {
            // Outside select mode the same view shows the member count; for example, a group of 5
            // contacts shows the text 5.
            viewHolder.memberCountView.setText(String.valueOf(memberNum));
        }
        viewHolder.groupNameView.setText(item.gname);
    }

    /**
     * The click handlers read this field when tapped rather than when bound, so setting it after
     * rows exist still takes effect.
     */
    public void setOnGroupCheckListener(OnGroupCheckListener groupCheckListener) {
        this.groupCheckListener = groupCheckListener;
    }

    // 获取一个视图对象，显示指定组中的指定子元素数据。
    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        GroupItem item = data.groupinfo.get(groupPosition);
        // Finds the contact by rescanning the group, so childPosition must be below
        // getChildrenCount for the same group.
        final ContactInfo info = getContactsByGroup(item.gid).get(childPosition);
        ContactViewHolder childHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_contact_list_child,
                    null);
            childHolder = new ContactViewHolder();
            childHolder.personalIcon = (ImageView) convertView.findViewById(R.id.ivPersonalIcon);
            childHolder.creditIcon = (ImageView) convertView
                    .findViewById(R.id.ivPersonalCredit);
            childHolder.phoneIcon = (ImageView) convertView
                    .findViewById(R.id.ivPhone);
            childHolder.talkIcon = (ImageView) convertView
                    .findViewById(R.id.ivTalk);
            childHolder.companyView = (TextView) convertView
                    .findViewById(R.id.tvCompany);
            childHolder.jobTitleView = (TextView) convertView
                    .findViewById(R.id.tvJobTitle);
            childHolder.nameView = (TextView) convertView
                    .findViewById(R.id.tvName);
            childHolder.busiTypeView = (TextView) convertView
                    .findViewById(R.id.tvBusiType);
            childHolder.jobTitleSecondView = (TextView) convertView
                    .findViewById(R.id.tvJobTitleSecond);
            childHolder.checkIcon = (ImageView) convertView.findViewById(R.id.ivcheck);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ContactViewHolder) convertView.getTag();
        }

        // Text and avatar are bound first, then the credit icon, then the actions for the current
        // mode. Each step also runs on recycled rows, overwriting what the previous contact set in
        // the holder.
        bindChild(childHolder, info, convertView, parent, groupPosition,
                childPosition, isLastChild);

        updateAuthIcon(childHolder, info);
        bindChildActions(childHolder, info);

        return convertView;
    }

    private void updateAuthIcon(ContactViewHolder childHolder,
            final ContactInfo info) {
        CommUtil.logDebug("ContactsAdapter", "auth flag = " + info.auth_flag);
        // auth_flag "2" and "1" show two different credit icons, and "0" hides the icon but keeps
        // its space. Any other value leaves the icon as the recycled row last had it. A null
        // auth_flag throws here, because equals is called on it.
        if (info.auth_flag.equals("2")) {
            childHolder.creditIcon.setVisibility(View.VISIBLE);
            childHolder.creditIcon.setImageResource(R.drawable.ic_cncn);
        } else if (info.auth_flag.equals("1")) {
            childHolder.creditIcon.setVisibility(View.VISIBLE);
            childHolder.creditIcon.setImageResource(R.drawable.ic_xin);
        } else if (info.auth_flag.equals("0")) {
            childHolder.creditIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Checked contacts show the select_few drawable and unchecked ones the empty select drawable;
     * a null view is ignored.
     */
    private void setCheckIcon(ImageView iconView, boolean ischeck) {
        if (iconView != null) {
            iconView.setImageResource(ischeck ? R.drawable.select_few
                    : R.drawable.select);
        }
    }

    private void bindChildActions(ContactViewHolder viewHolder,
            final ContactInfo info) {
        // In select mode the phone and chat buttons are hidden and only the check icon reflects
        // info.isCheck. Otherwise both buttons get listeners that capture this contact.
        if (selectMode) {
            viewHolder.phoneIcon.setVisibility(View.GONE);
            viewHolder.talkIcon.setVisibility(View.GONE);
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
            setCheckIcon(viewHolder.checkIcon, info.isCheck);
        } else {
            viewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showTelDialog(info);
                }
            });
            // 与人脉握手按钮事件监听
            viewHolder.talkIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Sets the transition resources through ScreenSize before starting the chat
                    // screen, which receives the contact's uid, name, auth flag and relation.
                    ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    AnalyticsUtils.onEventWithLabel(
                            activity, "XABAt", "人脉握手");
                    // 点击事件
                    activity.startActivity(MessageChatAcitivty.createIntent(
                            activity, info.uid,
                            info.name, info.auth_flag,
                            info.relation));
                }
            });
        }
    }

    /**
     * Views of the most recent phone dialog. Each showTelDialog call replaces them, and the dialog
     * click handlers read them when tapped, so they always refer to the latest dialog.
     */
    private FilterDialog filterDialog;
    private ImageView closeView;
    private TextView cellText;
    private TextView telText;
    private LinearLayout cellLayout;
    private LinearLayout telLayout;

    private void showTelDialog(final ContactInfo info) {
        // A new dialog is built on every tap on a phone button; it closes on a touch outside as
        // well as through its close button.
        filterDialog = new FilterDialog(activity, R.style.MDialog);
        filterDialog.setCanceledOnTouchOutside(true);

        Window windowDialog = filterDialog.getWindow();
        // The dialog is shown before its window gets the layout, and its views are looked up only
        // after setContentView. setDialogNumbers and bindDialogClicks depend on bindDialogViews
        // having filled the fields first.
        filterDialog.show();
        windowDialog.setContentView(R.layout.dlg_contacts_tel);
        bindDialogViews(windowDialog);
        setDialogNumbers(info);
        bindDialogClicks(info);
    }

    private void setDialogNumbers(final ContactInfo info) {
        // Each line is the shared prefix string followed by the number. Only element 0 of
        // telphone is shown and dialled; an empty list hides the landline row.
        cellText.setText(activity.getResources().getString(
                R.string.dig_onclick_tel)
                + info.cellphone);
        if (info.telphone.isEmpty()) {
            telLayout.setVisibility(View.GONE);
            return;
        }
        telText.setText(activity.getResources().getString(
                R.string.dig_onclick_tel)
                + info.telphone.get(0));
    }

    private void bindDialogViews(Window windowDialog) {
        // All five ids belong to dlg_contacts_tel, so these lookups work only after that layout is
        // set on the window.
        closeView = (ImageView) windowDialog.findViewById(R.id.ivDlgClose);
        cellText = (TextView) windowDialog.findViewById(R.id.tvCell);
        telText = (TextView) windowDialog.findViewById(R.id.tvTel);
        cellLayout = (LinearLayout) windowDialog.findViewById(R.id.llDlgCell);
        telLayout = (LinearLayout) windowDialog.findViewById(R.id.llDlgTel);
    }

    private void bindDialogClicks(final ContactInfo info) {
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                filterDialog.dismiss();
            }
        });

        cellLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(
                        activity, "XABAt", "人脉电话");
                CommUtil.dialPhone(info.cellphone, activity);
                filterDialog.dismiss();

            }
        });

        telLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEventWithLabel(
                        activity, "XABAt", "人脉电话");
                // Dials the first landline number, the same one the dialog shows; this row is
                // hidden when the list is empty.
                CommUtil.dialPhone(info.telphone.get(0), activity);
                filterDialog.dismiss();
            }
        });
    }

    private void bindChild(ContactViewHolder childHolder,
            final ContactInfo info, View convertView, ViewGroup parent,
            int groupPosition, int childPosition, boolean isLastChild) {
        // Fills one child row: phone icon, company, job title, name, business type and avatar.
        childHolder.phoneIcon
                .setImageResource(R.drawable.btn_selector_contacts_phone);
        childHolder.companyView.setText(info.company);
        bindPosition(childHolder, info);
        // 姓名
        childHolder.nameView.setText(info.name);
        bindBusiType(childHolder, info);
        // 用户头像
        loadPhoto(childHolder, info, convertView, parent, groupPosition,
                childPosition, isLastChild);
    }

    private void bindPosition(ContactViewHolder childHolder,
            final ContactInfo info) {
        // A long name plus title moves the title to the second-line view. For example, a
        // 2-character name with a 4-character title totals 6 and stays on the first line, while a
        // 3-character name with a 5-character title totals 8 and uses the second view. Both fields
        // must be non-null.
        if (info.position.length() + info.name.length() > 7) {
            childHolder.jobTitleSecondView.setVisibility(View.VISIBLE);
            childHolder.jobTitleView.setVisibility(View.GONE);
            childHolder.jobTitleSecondView.setText(info.position);
        } else {
            childHolder.jobTitleSecondView.setVisibility(View.GONE);
            childHolder.jobTitleView.setVisibility(View.VISIBLE);
            childHolder.jobTitleView.setText(info.position);
        }
    }

    private void loadPhoto(ContactViewHolder holder,
            final ContactInfo info, View convertView, ViewGroup parent,
            int groupPosition, int childPosition, boolean isLastChild) {
        // The avatar URL is built by CommUtil.formatDuration from the uid and a path pattern with
        // two %s slots under BASE_URL. The loader also receives the list position values and
        // defaultPhoto.
        String url = CommUtil.formatDuration(info.uid,
                ApiUrls.BASE_URL
                        + "/uploads/photos/%s/m_%s.png");
        ImageUtils2.displayLargeRoundedImage(imageLoader, convertView,
                parent, url, groupPosition, childPosition,
                isLastChild, R.id.ivPersonalIcon, 0,
                defaultPhoto);
    }

    private void bindBusiType(ContactViewHolder childHolder,
            final ContactInfo info) {
        // An empty or null busi_type removes the view from the layout rather than leaving a blank
        // gap.
        if (TextUtils.isEmpty(info.busi_type)) {
            childHolder.busiTypeView.setVisibility(View.GONE);
        } else {
            childHolder.busiTypeView.setVisibility(View.VISIBLE);
            childHolder.busiTypeView.setText(info.busi_type);
        }
    }

    // 设置组中的子元素是否可选中
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getPinnedHeaderState(int groupPosition, int childPosition) {
        // The result is 2 on the last child of a group, 0 when the top row is a collapsed group's
        // header or there is no group, and 1 otherwise. Example: a group of 3 children gives
        // childrenCount 2, so childPosition 2 returns 2. For an empty group childrenCount is -1,
        // so its header row (childPosition -1) meets the first test and also returns 2.
        // groupPosition -1 fails the first test and returns 0.
        CommUtil.logDebug("ContactsAdapter", "groupPosition = "
                + groupPosition + " childPosition = " + childPosition);
        // 获取该组的最后一个子条目
        int childrenCount = getChildrenCount(groupPosition) - 1;

        // 条目的状态 : PINNED_HEADER_GONE 隐藏 ( 代码中我们自己写的 ) , PINNED_HEADER_VISIBLE
        // 全部显示 , PINNED_HEADER_PUSHED_UP 显示一部分 ( 一分部分被上一条目的部分占据 )
        if (groupPosition != -1 && childPosition == childrenCount) {
            CommUtil.logDebug("ContactsAdapter", "PINNED_HEADER_PUSHED_UP");
            // 该组的最后一个子条目 : 同时启用上一条目组 ( 此处为一个View )
            return 2;
        } else if ((childPosition == -1 && !listView
                .isGroupExpanded(groupPosition)) || groupPosition == -1) {
            CommUtil.logDebug("ContactsAdapter", "PINNED_HEADER_GONE");
            // 该组折叠状态,隐藏该组条目
            return 0;
        } else {
            CommUtil.logDebug("ContactsAdapter", "PINNED_HEADER_VISIBLE");
            // 该组展开状态下, 全部显示 ; 也有可能是该组为空没有子条目 , 只有一个父条目, 也就是这里的childPosition == -1
            return 1;
        }
    }

    @Override
    public void configurePinnedHeader(View headerView, int groupPosition,
            int childPosition, int alpha) {
        // 给第一个条目的每个 TextView 设置值

        GroupItem group = (GroupItem) getGroup(groupPosition);
        // getGroup returns null for position -1, and the header is then left as it was.
        if (group != null) {// 处理添加群.

            // 组条目
            TextView title = (TextView) headerView
                    .findViewById(R.id.tvGroupName);
            title.setText(group.gname);

            // Fills the header's count cell the way bindGroupView fills the row: the live child
            // count normally, the check icon in select mode.
            if (!selectMode) {
                // 子条目
                TextView count = (TextView) headerView
                        .findViewById(R.id.tvGroupMemberNum);
                count.setText("" + getChildrenCount(groupPosition));
            } else {
                TextView groupCheck = (TextView) headerView
                        .findViewById(R.id.tvGroupMemberNum);
                updateCheckIcon(group, groupCheck);
            }
        }
    }

    // 存放组件
    public static class GroupViewHolder {
        /**
         * Holds the group row's views; it is stored in the row's tag so recycled rows skip
         * findViewById.
         */
        public ImageView arrowIcon;
        public TextView groupNameView;
        public TextView memberCountView;
    }

    /**
     * Receives the tapped group in select mode; the adapter itself does not change the group's
     * checkStatus.
     */
    public interface OnGroupCheckListener {
        public void onGroupCheck(GroupItem item);
    }

}
