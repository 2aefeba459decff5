/*
 * Feeds an expandable contact list with a pinned group header. Groups come from data.groupinfo,
 * and each group's children are the contacts in data.list whose group ids include that group's
 * gid. Every count, child lookup and row bind rescans the contact list, so there is no per-group
 * cache to go stale after updateData. Rows reuse recycled views through holders stored as view
 * tags. editMode switches rows between check icons and action buttons: a phone dialog and a chat
 * screen. The phone dialog is built in a fixed order: its views are looked up into shared fields,
 * then filled, then given click listeners.
 */
package com.pelrirex.xunjia.common.peer_new;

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
import com.pelrirex.xunjia.common.peer.contacts.ContactViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing PinnedHeaderAdapter lets the PinnedExpandableListView ask which header state to
 * draw and how to fill the floating header for the current top position.
 */
public class ContactsAdapter extends BaseExpandableListAdapter implements PinnedExpandableListView.PinnedHeaderAdapter {
       /**
        * Holds both the group list and the flat contact list. A contact whose group array holds
        * several matching ids appears under each of those groups.
        */
       private ContactsData data;
       private LayoutInflater inflater;
       private Activity activity;
       private AQuery imageLoader;
       /**
        * Placeholder bitmap passed to the photo loader, read once from AQuery's cache of the
        * ic_personal drawable.
        */
       private Bitmap defaultPhoto;
       /**
        * Kept so getPinnedHeaderState can ask whether a group is expanded.
        */
       private PinnedExpandableListView listView;
       /**
        * When true, group rows show a check icon instead of a member count, and child rows show a
        * check image instead of phone and chat buttons.
        */
       private boolean editMode = false;
       /**
        * This dialog and the five view fields below always describe the most recently opened phone
        * dialog, because showTelDialog overwrites them on each call.
        */
       private FilterDialog filterDialog;
       private ImageView dlgCloseImage;
       private TextView cellText;
       private TextView telText;
       private LinearLayout cellLayout;
       private LinearLayout telLayout;
       /**
        * Receives taps on a group's check icon in edit mode. While it is null, those taps are only
        * logged.
        */
       private ContactsAdapter.OnGroupCheckListener checkListener = null;

       public ContactsAdapter(Activity activity, ContactsData data, PinnedExpandableListView listView) {
         this.data = data;
         this.activity = activity;
         this.imageLoader = new AQuery(this.activity);
         // "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
         this.inflater = ((LayoutInflater) activity.getSystemService("layout_inflater"));
         this.defaultPhoto = this.imageLoader.getCachedImage(R.drawable.ic_personal);
         this.listView = listView;
       }

       /**
        * Swaps the data without notifying the list. updateData adds the notifyDataSetChanged call
        * that triggers a redraw.
        */
       public void setData(ContactsData data) {
         this.data = data;
       }

       public void updateData(ContactsData data) {
         setData(data);
         notifyDataSetChanged();
       }

       @Override
       public int getGroupCount() {
         // A null data object or a null group list both yield zero groups, so the list shows
         // nothing.
         if ((this.data == null) || (this.data.groupinfo == null))
           return 0;
         return this.data.groupinfo.size();
       }

       /**
        * Scans every contact and each of its group ids. The break keeps a contact from being added
        * twice to the same group. Example: a contact with group ["3","5"] matches groupId "5" on
        * its second id. Contacts with a null group array are skipped, and null data or a null list
        * give an empty result.
        */
       private List<ContactInfo> getContactsByGroup(String groupId) {
         List<ContactInfo> contacts = new ArrayList<>();
         if ((this.data == null) || (this.data.list == null))
           return contacts;
         for (ContactInfo contact : this.data.list) {
           if (contact.group == null)
             continue;
           for (String contactGroupId : contact.group) {
             if (contactGroupId.equals(groupId)) {
               contacts.add(contact);
               break;
             }
           }
         }
         return contacts;
       }

       @Override
       public int getChildrenCount(int groupPosition) {
         // A negative position, such as the -1 the pinned-header code can pass, counts as zero
         // children instead of indexing the group list.
         if (groupPosition > -1)
           return getContactsByGroup(this.data.groupinfo.get(groupPosition).gid).size();
         return 0;
       }

       @Override
       public Object getGroup(int groupPosition) {
         if (groupPosition > -1)
           return this.data.groupinfo.get(groupPosition);
         return null;
       }

       @Override
       public Object getChild(int groupPosition, int childPosition) {
         if (groupPosition > -1)
           return getContactsByGroup(this.data.groupinfo.get(groupPosition).gid).get(childPosition);
         return null;
       }

       @Override
       public long getGroupId(int groupPosition) {
         // Positions double as ids. Because hasStableIds returns false, the list does not rely on
         // them staying the same across data changes.
         return groupPosition;
       }

       @Override
       public long getChildId(int groupPosition, int childPosition) {
         return childPosition;
       }

       @Override
       public boolean hasStableIds() {
         return false;
       }

       @Override
       public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
         ContactsAdapter.GroupViewHolder viewHolder = null;
         final GroupItem item = this.data.groupinfo.get(groupPosition);
         // The member count shown on the row is the size of this filtered list, not a number
         // stored on the group item.
         List contacts = getContactsByGroup(item.gid);
         // Only a new row is inflated and has its subviews looked up. A recycled row brings its
         // holder back through the tag.
         if (convertView == null) {
           convertView = this.inflater.inflate(R.layout.layout_contact_list_title_item, null);
           viewHolder = new ContactsAdapter.GroupViewHolder();
           viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.ivGroupShow);
           viewHolder.memberNumText = (TextView) convertView.findViewById(
                   R.id.tvGroupMemberNum);
           viewHolder.groupNameText = (TextView) convertView.findViewById(
                   R.id.tvGroupName);
           convertView.setTag(viewHolder);
         } else {
           viewHolder = (ContactsAdapter.GroupViewHolder) convertView.getTag();
         }
         // Binding and the arrow icon run on every call, so a recycled row shows this group's
         // name, count and expansion state.
         bindGroupView(viewHolder, item, contacts.size(), groupPosition);

         if (isExpanded)
           viewHolder.arrowImage.setImageResource(
                   R.drawable.ic_right_bottom_arrow);
         else
           viewHolder.arrowImage.setImageResource(
                   R.drawable.icon_arrow_close);
         return convertView;
       }

       private void updateGroupCheckIcon(GroupItem item, TextView textView) {
         CommUtil.logDebug("ContactsAdapter", "enter show group_item_check.");
         // checkStatus 0 shows select, 1 shows select_hit, and any other value shows select_few,
         // each drawn to the right of the text.
         if (item.checkStatus == 0){
           textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                   R.drawable.select, 0);
         }else if(item.checkStatus == 1){
           textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
             R.drawable.select_hit, 0);
         }else{
           textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
             R.drawable.select_few, 0);
         }
         // A group whose len is 0 then has its drawable cleared, overriding whichever status icon
         // was just set.
         if(item.len == 0) {
           textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                   0, 0);
         }
       }

       private void bindGroupView(ContactsAdapter.GroupViewHolder viewHolder, final GroupItem item, int memberCount, final int groupNumber) {
         // In edit mode the member-count view carries the group check icon and the check click;
         // otherwise it only displays the count.
         if (this.editMode) {
           updateGroupCheckIcon(item, viewHolder.memberNumText);
           viewHolder.memberNumText.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
               // The listener is looked up at click time, so it can be set after rows are bound.
               if (item != null && ContactsAdapter.this.checkListener != null) {
                 ContactsAdapter.this.checkListener.onCheckClick(item);
               }
               CommUtil.logDebug("ContactsAdapter", "viewHolder.ivGroupCheck is clicked.");
             }
           });
         } else {
           viewHolder.memberNumText.setText(String.valueOf(memberCount));
         }
         viewHolder.groupNameText.setText(item.gname);
       }

       @Override
       public View getChildView(int groupNum, int childNum, boolean isLastChild, View convertView, ViewGroup parent) {
         // Looks up the child the same way getChild does: filter the group's members, then index
         // by childNum.
         ContactInfo item = getContactsByGroup(this.data.groupinfo.get(groupNum).gid).get(childNum);

         CommUtil.logInfo("ContactsAdapter", "adapter---------------->>>>>>> item.name == " + item.name);
         ContactViewHolder viewHolder = null;
         if (convertView == null) {
           convertView = this.inflater.inflate(R.layout.item_contact_list_child_new, null);
           viewHolder = new ContactViewHolder();
           viewHolder.iconImage = ((ImageView) convertView.findViewById(R.id.ivPersonalIcon));
           viewHolder.creditImage = ((ImageView) convertView.findViewById(R.id.ivPersonalCredit));
           viewHolder.phoneImage = ((ImageView) convertView.findViewById(R.id.ivPhone));
           viewHolder.talkImage = ((ImageView) convertView.findViewById(R.id.ivTalk));
           viewHolder.companyText = ((TextView) convertView.findViewById(R.id.tvCompany));
           viewHolder.jobTitleText = ((TextView) convertView.findViewById(R.id.tvJobTitle));
           viewHolder.nameText = ((TextView) convertView.findViewById(R.id.tvName));
           viewHolder.busiTypeText = ((TextView) convertView.findViewById(R.id.tvBusiType));
           viewHolder.jobTitleSecondText = ((TextView) convertView.findViewById(R.id.tvJobTitleSecond));
           viewHolder.checkImage = ((ImageView) convertView.findViewById(R.id.ivcheck));

           convertView.setTag(viewHolder);
         } else {
           viewHolder = (ContactViewHolder) convertView.getTag();
         }
         // Text and photo are bound first, then the credit badge, then the mode-dependent buttons.
         bindChildBasics(viewHolder, item, convertView, parent, groupNum, childNum, isLastChild);

         updateAuthFlag(viewHolder, item);
         bindChildActions(viewHolder, item);
         return convertView;
       }

       private void updateAuthFlag(ContactViewHolder viewHolder, ContactInfo item) {
         CommUtil.logDebug("ContactsAdapter", "auth flag = " + item.auth_flag);
         // auth_flag "2" shows ic_cncn, "1" shows ic_xin, and "0" hides the badge while keeping
         // its space. Any other value leaves the badge as the recycled view last had it.
         if (item.auth_flag.equals("2")) {
           viewHolder.creditImage.setVisibility(View.VISIBLE);
           viewHolder.creditImage.setImageResource(
                   R.drawable.ic_cncn);
         }else if(item.auth_flag.equals("1")) {
           viewHolder.creditImage.setVisibility(View.VISIBLE);
           viewHolder.creditImage.setImageResource(
                   R.drawable.ic_xin);
         }else if(item.auth_flag.equals("0")){
           viewHolder.creditImage.setVisibility(View.INVISIBLE);
         }
       }

       /**
        * true maps to select_few and false to select. A null view is ignored.
        */
       private void setCheckIcon(ImageView imageView, boolean isShow) {
         if (imageView != null) {
           int i = isShow ? R.drawable.select_few : R.drawable.select;
           imageView.setImageResource(i);
         }
       }

       private void bindChildActions(ContactViewHolder viewHolder, final ContactInfo item) {
         // Edit mode hides the phone and chat buttons and shows the check image, reflecting the
         // contact's isCheck flag.
         if (this.editMode == true)
         {
           viewHolder.phoneImage.setVisibility(View.GONE);
           viewHolder.talkImage.setVisibility(View.GONE);
           viewHolder.checkImage.setVisibility(View.VISIBLE);
           setCheckIcon(viewHolder.checkImage, item.isCheck);
         }
         else
         {
           // New listeners capture this row's contact, replacing those from the row's previous
           // use, so taps act on the contact now shown.
           viewHolder.phoneImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
               ContactsAdapter.this.showTelDialog(item);
             }
           });
           viewHolder.talkImage.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
               // Passes the slide-in and fade-out animation resources to ScreenSize before the
               // chat screen starts.
               ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);

               AnalyticsUtils.onEventWithLabel(
                       ContactsAdapter.this.activity,
                       "tPeerDetail",
                       "洽谈");
               // The chat screen gets the contact's uid, name, auth_flag and relation through
               // MessageChatAcitivty's intent factory.
               ContactsAdapter.this.activity
                       .startActivity(MessageChatAcitivty.createIntent(
                               ContactsAdapter.this.activity,
                               item.uid, item.name, item.auth_flag,
                               item.relation));
             }
           });
         }
       }

       private void showTelDialog(ContactInfo item) {
         // A new dialog is created each time. show() comes before setContentView on its window,
         // and the view lookups need that content already in place.
         this.filterDialog = new FilterDialog(this.activity, R.style.MDialog);
         this.filterDialog.setCanceledOnTouchOutside(true);
         Window window = this.filterDialog.getWindow();
         this.filterDialog.show();
         window.setContentView(R.layout.dlg_contacts_tel);

         // The order matters: fillTelDialog and bindDialogActions read the fields that
         // bindDialogViews assigns.
         bindDialogViews(window);
         fillTelDialog(item);
         bindDialogActions(item);
       }

       private void fillTelDialog(ContactInfo contact) {
         // Both numbers are prefixed with the dig_onclick_tel string resource.
         this.cellText.setText(this.activity.getResources().getString(
                 R.string.dig_onclick_tel)
                 + contact.cellphone);
         // With no landline numbers the landline row is hidden and only the cell line is filled;
         // otherwise the first landline is shown.
         if (contact.telphone.isEmpty()) {
           this.telLayout.setVisibility(View.GONE);
           return;
         }
         this.telText.setText(this.activity.getResources().getString(
                 R.string.dig_onclick_tel)
                 + contact.telphone.get(0));
       }

       /**
        * Looks up ids in the window's content and stores them in the shared dialog fields.
        */
       private void bindDialogViews(Window w) {
         this.dlgCloseImage = ((ImageView) w.findViewById(R.id.ivDlgClose));
         this.cellText = ((TextView) w.findViewById(R.id.tvCell));
         this.telText = ((TextView) w.findViewById(
                 R.id.tvTel));
         this.cellLayout = ((LinearLayout) w.findViewById(R.id.llDlgCell));
         this.telLayout = ((LinearLayout) w.findViewById(R.id.llDlgTel));
       }

       private void bindDialogActions(final ContactInfo contact) {
         // Tapping the close icon only dismisses the dialog.
         this.dlgCloseImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
             ContactsAdapter.this.filterDialog.dismiss();
           }
         });
         this.cellLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

             // Both rows log the same analytics event, dial their number, then dismiss the dialog.
             AnalyticsUtils.onEventWithLabel(
                     ContactsAdapter.this.activity,
                     "XABAt", "人脉电话");

             CommUtil.dialPhone(contact.cellphone,
                     (Context) ContactsAdapter.this.activity);
             ContactsAdapter.this.filterDialog
                     .dismiss();
           }

         });
         this.telLayout.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

             AnalyticsUtils.onEventWithLabel(
                     ContactsAdapter.this.activity,
                     "XABAt", "人脉电话");

             // Always dials the first landline; the row is hidden when the list is empty.
             CommUtil.dialPhone(contact.telphone.get(0),
                     (Context) ContactsAdapter.this.activity);
             ContactsAdapter.this.filterDialog
                     .dismiss();
           }

         });
       }

       private void bindChildBasics(ContactViewHolder viewHolder, ContactInfo item, View convertView, ViewGroup parent, int groupPosition, int childPosition, boolean isLastChild) {
         // The phone button image is reset on every bind.
         viewHolder.phoneImage
                 .setImageResource(R.drawable.btn_selector_contacts_phone);
         viewHolder.companyText.setText(item.company);

         bindDepartmentAndPosition(viewHolder, item);

         viewHolder.nameText.setText(item.name);

         bindBusiType(viewHolder, item);

         // Photo loading needs the row view, parent and positions, which are passed through
         // unchanged.
         loadPhoto(viewHolder, item, convertView, parent, groupPosition, childPosition, isLastChild);
       }

       private void bindDepartmentAndPosition(ContactViewHolder viewHolder, ContactInfo item) {
         // Department and position are each hidden when null or empty and shown otherwise. Both
         // branches set visibility so a recycled row never keeps the previous contact's state.
         if (TextUtils.isEmpty(item.department)) {
           viewHolder.jobTitleText.setVisibility(View.GONE);
         } else {
           viewHolder.jobTitleText.setVisibility(View.VISIBLE);
           viewHolder.jobTitleText.setText(item.department);
         }
         if (TextUtils.isEmpty(item.position)) {
           viewHolder.jobTitleSecondText.setVisibility(View.GONE);
         }
         else {
           viewHolder.jobTitleSecondText.setVisibility(View.VISIBLE);
           viewHolder.jobTitleSecondText.setText(item.position);
         }
       }

       private void loadPhoto(ContactViewHolder viewHolder, ContactInfo item, View convertView, ViewGroup parent, int groupPosition, int childPosition, boolean isLastChild) {
         // The photo URL is built from BASE_URL plus a path template with two %s slots, which
         // CommUtil.formatDuration fills using the contact's uid.
         String fiexd_url = ApiUrls.BASE_URL;
         String url = CommUtil.formatDuration(item.uid, fiexd_url +
                 "/uploads/photos/%s/m_%s.png");
         // The image goes into ivPersonalIcon of this row, with defaultPhoto handed to ImageUtils2
         // as the fallback bitmap.
         ImageUtils2.displayLargeRoundedImage(this.imageLoader, convertView, parent, url, groupPosition, childPosition, isLastChild, R.id.ivPersonalIcon, 0, this.defaultPhoto);
       }

       private void bindBusiType(ContactViewHolder viewHolder, ContactInfo item) {
         // A null or empty business type hides its label; otherwise the label is shown with the
         // text.
         if (TextUtils.isEmpty(item.busi_type)) {
           viewHolder.busiTypeText.setVisibility(View.GONE);
           return;
         }
         viewHolder.busiTypeText.setVisibility(View.VISIBLE);
         viewHolder.busiTypeText.setText(item.busi_type);
       }

       @Override
       public boolean isChildSelectable(int groupPosition, int childPosition) {
         // All children report selectable, so child clicks reach the list's listeners.
         return true;
       }

       // 0: header gone, 1: header visible, 2: header pushed up
       @Override
       public int getPinnedHeaderState(int groupPosition, int childPosition) {
         CommUtil.logDebug("ContactsAdapter", "groupPosition = " + groupPosition + " childPosition = " + childPosition);
         // Checks run in order. A last child returns 2 for any real group. A missing group, or the
         // header row of a collapsed group, returns 0. Everything else returns 1. Example: with 3
         // children, childPosition 2 gives 2 and childPosition 0 gives 1. A group with no children
         // has lastChildPosition -1, so its header row returns 2 before the collapse check.
         int lastChildPosition = getChildrenCount(groupPosition) - 1;
         if (groupPosition != -1 && childPosition == lastChildPosition) {
           CommUtil.logDebug("ContactsAdapter", "PINNED_HEADER_PUSHED_UP");
           return 2;
         }
         if (((childPosition == -1) && (!this.listView.isGroupExpanded(groupPosition))) || (groupPosition == -1)) {
           CommUtil.logDebug("ContactsAdapter", "PINNED_HEADER_GONE");
           return 0;
         }
         CommUtil.logDebug("ContactsAdapter", "PINNED_HEADER_VISIBLE");
         return 1;
       }

       @Override
       public void configurePinnedHeader(View headerView, int groupPosition, int childPosition, int alpha) {
         // getGroup returns null for -1, so the header is left untouched when no group is on top.
         GroupItem groupData = (GroupItem) getGroup(groupPosition);
         if (groupData != null) {
           TextView text = (TextView) headerView.findViewById(
                   R.id.tvGroupName);
           text.setText(groupData.gname);

           // The floating header copies the group row: a live member count outside edit mode, or
           // the group check icon in edit mode.
           if (!this.editMode) {
             TextView text2 = (TextView) headerView.findViewById(R.id.tvGroupMemberNum);

             // The count is recomputed by scanning the contact list, the same way getGroupView
             // does.
             text2.setText("" + getChildrenCount(groupPosition));
           } else {
             TextView textGroup = (TextView) headerView
                     .findViewById(R.id.tvGroupMemberNum);
             updateGroupCheckIcon(groupData, textGroup);
           }
         }
       }

       /**
        * Holds a group row's subviews and is stored as the row's tag, so recycled rows skip the
        * findViewById lookups.
        */
       public static class GroupViewHolder
       {
         public ImageView arrowImage;
         public TextView groupNameText;
         public TextView memberNumText;
       }

       /**
        * Callback fired with the tapped group when its check icon is clicked in edit mode.
        */
       public static abstract interface OnGroupCheckListener
       {
         public abstract void onCheckClick(GroupItem item);
       }
}
