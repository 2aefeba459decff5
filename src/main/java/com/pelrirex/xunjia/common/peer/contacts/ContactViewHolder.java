/*
 * A plain holder of row view references with no behaviour: every field is public, none is assigned
 * here, and several names cover the same kind of view, so any field the row setup does not fill
 * stays null.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Views of one contact row (layout item_contact_list_child), kept as the row's tag. ContactsAdapter
 * names the icons personalIcon/creditIcon/phoneIcon/talkIcon/checkIcon/jobTitleSecondView,
 * ContactsAdapter2 names them avatarView/creditView/phoneView/talkView/secondJobTitleView/layout,
 * peer_new.ContactsAdapter (item_contact_list_child_new) iconImage/creditImage/.../nameText, ContactListAdapter
 * avatarImage/phoneButton/talkButton/itemLayout.
 */
public class ContactViewHolder {
    /**
     * Fields start unset, so code reading this holder should use only the names its own row setup
     * filled, because the others are null.
     */
    public ImageView personalIcon;
    public ImageView creditIcon;
    public ImageView phoneIcon;
    public ImageView talkIcon;
    public ImageView checkIcon;
    public ImageView avatarView;
    public ImageView creditView;
    public ImageView phoneView;
    public ImageView talkView;
    public TextView companyView;
    public TextView jobTitleView;
    public TextView jobTitleSecondView;
    public TextView secondJobTitleView;
    public TextView nameView;
    public TextView busiTypeView;
    public LinearLayout layout;
    public ImageView iconImage;
    public ImageView creditImage;
    public ImageView phoneImage;
    public ImageView talkImage;
    public ImageView checkImage;
    public TextView companyText;
    public TextView jobTitleText;
    public TextView jobTitleSecondText;
    public TextView nameText;
    public TextView busiTypeText;
    /**
     * No field aliases another, so a view stored under one name cannot be reached through a
     * different name.
     */
    public ImageView avatarImage;
    public ImageView phoneButton;
    public ImageView talkButton;
    public LinearLayout itemLayout;
}
