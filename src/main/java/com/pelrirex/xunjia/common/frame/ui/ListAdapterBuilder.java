/*
 * build() returns an anonymous BaseListAdapter over search results whose convert fills each row
 * and wires its clicks; the rows themselves arrive later through the adapter's data methods. Every
 * button action and row tap starts its screen through CommUtil's animated start. AddGroupActivity
 * and OtherHomePageActivity are both started for a result with request code 11, and both carry the
 * row position.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.common.peer_new.ui.AddGroupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the list adapter of a peer search result (layout item_search_contact_result): name,
 * company, position and business type; the button adds the peer into my groups (relation "0" or
 * "3", through AddGroupActivity, request code 11 with the row in "position") or opens the chat
 * (relation "1"); "2" is an add waiting for the peer. A tap on the row opens his home page.
 */
public class ListAdapterBuilder {
    private final Activity activity;
    /** Where the screen shows its alerts; kept for the rows' messages. */
    private final LinearLayout alertLayout;

    public ListAdapterBuilder(Activity activity, LinearLayout alertLayout) {
        this.activity = activity;
        this.alertLayout = alertLayout;
    }

    public BaseListAdapter<SearchContactsResultDataItem> build() {
        return new BaseListAdapter<SearchContactsResultDataItem>(activity, R.layout.item_search_contact_result) {
            @Override
            protected void convert(ViewHolder holder, final SearchContactsResultDataItem item, final int position) {
                holder.setText(R.id.tvName, item.name);
                holder.setText(R.id.tvCompany, item.company);
                // With a department, the line is the department, a space, then the position, or
                // nothing when the position is null; "Sales" and "Manager" give "Sales Manager".
                // Without a department, the position alone is shown, null or not.
                holder.setText(R.id.tvJobTitle, TextUtils.isEmpty(item.department) ? item.position
                        : item.department + " " + (item.position == null ? "" : item.position));
                // The business-type slot shows the peer's from_city.
                holder.setText(R.id.tvBusiType, item.from_city);
                // The credit badge shows only for auth_flag "1"; any other value, null included,
                // hides it.
                holder.getView(R.id.ivPersonalCredit).setVisibility("1".equals(item.auth_flag) ? View.VISIBLE : View.GONE);
                Button relationButton = holder.getView(R.id.btnRelation);
                // Each branch sets both the text and the enabled state, because the row may be
                // recycled from a peer with another relation.
                if ("1".equals(item.relation)) {
                    relationButton.setText("聊天");
                    relationButton.setEnabled(true);
                    relationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chat screen gets the peer's uid, name, auth flag and relation.
                            CommUtil.startActivityWithAnim(activity, MessageChatAcitivty.createIntent(activity,
                                    item.uid, item.name, item.auth_flag, item.relation));
                        }
                    });
                } else if ("2".equals(item.relation)) {
                    relationButton.setText("已添加");
                    relationButton.setEnabled(false);
                } else {
                    // Any relation other than "1" and "2", including "0", "3" and null, offers
                    // adding.
                    relationButton.setText("添加");
                    relationButton.setEnabled(true);
                    relationButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Groups are read at tap time, not when the row is built, so they
                            // match the store at that moment, and each tap gets a fresh copy.
                            List<GroupItem> groups = myGroups();
                            Bundle extras = new Bundle();
                            // The row position travels in the extras under "position", so the
                            // result can be tied back to this row.
                            extras.putInt("position", position);
                            CommUtil.startActivityForResultWithAnim(activity, AddGroupActivity.createIntent(activity,
                                    item.uid, item.relation, groups, extras), 11);
                        }
                    });
                }
                holder.getView(R.id.llContactItem).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the row opens the peer's home page, also for a result
                        // with code 11, but here the position is passed as its own argument.
                        CommUtil.startActivityForResultWithAnim(activity,
                                OtherHomePageActivity.createIntent(activity, item.uid, position), 11);
                    }
                });
            }
        };
    }

    private List<GroupItem> myGroups() {
        // With no current user there is no lookup, and the list comes back empty.
        ContactsData data = AppConfig.currentUser == null ? null
                : MessageStore.getInstance(activity).getContactsData(AppConfig.currentUser.uid);
        // Returns a copy of groupinfo, so the add screen's list is separate from the cached
        // contacts data. A missing record or missing group list gives an empty list.
        return data == null || data.groupinfo == null ? new ArrayList<GroupItem>() : new ArrayList<GroupItem>(data.groupinfo);
    }
}
