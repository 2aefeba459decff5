/*
 * Fills a list view with contact rows and handles taps on them. getView reuses or inflates a row
 * and keeps its views in a ContactViewHolder stored as the row's tag. It then binds the text,
 * business type, avatar and credit icon, and attaches click listeners. A row tap opens the
 * contact's home page, the talk button opens a chat, and the phone button opens a FilterDialog.
 * That dialog's views are kept in adapter fields, so those fields always refer to the most
 * recently shown dialog.
 */
package com.pelrirex.xunjia.common.peer_new;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactViewHolder;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.List;

/**
 * listview 的 联系人适配器
 */
public class ContactListAdapter extends BaseAdapter {
    /**
     * Built from the activity in the constructor and passed to ImageLoadUtil for every avatar
     * load.
     */
    private AQuery imageLoader;
    private ContactsData contactsData;
    /**
     * Taken from contactsData.groupinfo in the constructor; getGroupName searches it to turn group
     * IDs into names.
     */
    private List<GroupItem> groupItems;
    /**
     * Held by reference and read directly by getCount, getItem and getView, so any change to it
     * shows up only when the list view asks again.
     */
    private List<ContactInfo> contacts;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Replaced on every phone-button tap; the dialog click handlers dismiss whatever this field
     * holds when they run.
     */
    private FilterDialog dialog;

    /*
     * 弹窗控件
     */
    private ImageView closeButton;
    /**
     * These dialog views are filled in by bindDialogViews and then read by setDialogContactText
     * and bindDialogClicks, so that order must hold.
     */
    private TextView cellText;
    private TextView telText;
    private LinearLayout cellLayout;
    private LinearLayout telLayout;

    public ContactListAdapter(Activity activity, List<ContactInfo> contacts, ContactsData contactsData) {
        imageLoader = new AQuery(activity);
        this.activity = activity;
        groupItems = contactsData.groupinfo;
        this.contacts = contacts;
        this.contactsData = contactsData;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item ID, so IDs are not stable across changes to the
        // contacts list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        final ContactInfo contactInfo = contacts.get(position);
        /*
         * 头像链接
         */
        String url1 = ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png";
        // The template has two %s slots and goes to CommUtil.formatDuration with the uid; the
        // returned string is used as the avatar address in loadAvatar.
        url1 = CommUtil.formatDuration(contactInfo.uid, url1);
        CommUtil.logDebug("ContactsFillterAdapter", " url1  = " + url1);
        if (convertView == null) {
            // Inflated with no parent, so the row's layout params come from the list view when it
            // is added.
            convertView = inflater.inflate(R.layout.item_contact_list_child_new, null);
            holder = new ContactViewHolder();
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.ivPersonalIcon);
            holder.creditImage = (ImageView) convertView.findViewById(R.id.ivPersonalCredit);
            holder.phoneButton = (ImageView) convertView.findViewById(R.id.ivPhone);
            holder.talkButton = (ImageView) convertView.findViewById(R.id.ivTalk);
            holder.companyText = (TextView) convertView.findViewById(R.id.tvCompany);
            holder.jobTitleSecondText = (TextView) convertView.findViewById(R.id.tvJobTitleSecond);
            holder.jobTitleText = (TextView) convertView.findViewById(R.id.tvJobTitle);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.busiTypeText = (TextView) convertView.findViewById(R.id.tvBusiType);
            holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.llContactItem);
            // The holder is stored as the tag so that a recycled row skips the findViewById calls
            // in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        // Each of these bind steps runs on every call, new or recycled, so that a reused row shows
        // nothing left over from its earlier contact.
        bindItem(holder, contactInfo, url1, convertView, parent, position);
        bindAuthFlag(holder, contactInfo);
        bindItemClicks(holder, contactInfo);
        return convertView;
    }

    private void bindAuthFlag(ContactViewHolder holder, ContactInfo contactInfo) {
        /*
         * 设置信用图标显示没有申请认证的人是空白(InVisible)
         */
        CommUtil.logDebug("ContactsFillterAdapter", "auth flag = " + contactInfo.auth_flag);
        // "2" and "1" pick one of two credit icons and "0" hides the icon but keeps its space; no
        // other value changes the icon.
        if (contactInfo.auth_flag.equals("2")) {
            holder.creditImage.setVisibility(View.VISIBLE);
            holder.creditImage.setImageResource(R.drawable.ic_cncn);
        } else if (contactInfo.auth_flag.equals("1")) {
            holder.creditImage.setVisibility(View.VISIBLE);
            holder.creditImage.setImageResource(R.drawable.ic_xin);
        } else if (contactInfo.auth_flag.equals("0")) {
            holder.creditImage.setVisibility(View.INVISIBLE);
        }
    }

    private void openHomePage(String uid, ContactViewHolder holder, String name) {
        CommUtil.startActivityWithAnim(activity, OtherHomePageActivity.createIntent(activity, uid));
    }

    private void bindDialogViews(Window window) {
        closeButton = (ImageView) window.findViewById(R.id.ivDlgClose);
        cellText = (TextView) window.findViewById(R.id.tvCell);
        telText = (TextView) window.findViewById(R.id.tvTel);
        cellLayout = (LinearLayout) window.findViewById(R.id.llDlgCell);
        telLayout = (LinearLayout) window.findViewById(R.id.llDlgTel);
    }

    private void setDialogContactText(ContactInfo contactInfo) {
        cellText.setText(activity.getResources().getString(R.string.dig_onclick_tel) + contactInfo.cellphone);
        // An empty telphone list hides the landline row, so neither the text nor the dial reads
        // element 0.
        if (contactInfo.telphone.isEmpty()) {
            telLayout.setVisibility(View.GONE);
            return;
        }
        telText.setText(activity.getResources().getString(R.string.dig_onclick_tel) + contactInfo.telphone.get(0));
    }

    private void showContactDialog(ContactInfo contactInfo) {
        // Each tap builds a new dialog with the MDialog style; a tap outside it cancels it.
        dialog = new FilterDialog(activity, R.style.MDialog);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        dialog.show();
        // The content view is set on the dialog's window after show(), and the view lookups below
        // depend on this layout having been set.
        window.setContentView(R.layout.dlg_contacts_tel);

        bindDialogViews(window);
        // Fills the cellphone row and, when the telphone list is empty, hides the landline row
        // before the click handlers are attached.
        setDialogContactText(contactInfo);
        bindDialogClicks(contactInfo);
    }

    private void bindDialogClicks(final ContactInfo contactInfo) {
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the dialog held in the field at tap time, which is the one this listener
                // belongs to unless a newer one has replaced it.
                dialog.dismiss();
            }
        });

        cellLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each dial also closes the dialog, so one tap both starts the call and removes
                // the dialog.
                CommUtil.dialPhone(contactInfo.cellphone, activity);
                dialog.dismiss();
            }
        });

        telLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CommUtil.dialPhone(contactInfo.telphone.get(0), activity);
                dialog.dismiss();
            }
        });
    }

    private void bindItemClicks(final ContactViewHolder holder, final ContactInfo contactInfo) {
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the uid is used to open the home page; openHomePage ignores the holder and
                // name.
                openHomePage(contactInfo.uid, holder, contactInfo.name);
            }
        });
        holder.phoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showContactDialog(contactInfo);
            }
        });
        holder.talkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Called with the slide-in and fade-out animation IDs just before the chat
                // activity starts.
                ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                // The chat screen gets the contact's uid, name, auth_flag and relation.
                activity.startActivity(MessageChatAcitivty.createIntent(activity, contactInfo.uid, contactInfo.name, contactInfo.auth_flag, contactInfo.relation));
            }
        });
    }

    private void bindItem(ContactViewHolder holder, ContactInfo contactInfo, String url2, View convertView, ViewGroup parent, int position) {
        holder.phoneButton.setImageResource(R.drawable.btn_selector_contacts_phone);
        holder.companyText.setText(contactInfo.company);
        bindJobInfo(holder, contactInfo);
        holder.nameText.setText(contactInfo.name);
        bindGroupAndBusiType(holder, contactInfo);
        loadAvatar(holder, url2, convertView, parent, position);
    }

    private void bindJobInfo(ContactViewHolder holder, ContactInfo contactInfo) {
        // An empty or null department or position hides its text view, so the remaining line moves
        // up rather than leaving a blank.
        if (TextUtils.isEmpty(contactInfo.department)) {
            holder.jobTitleText.setVisibility(View.GONE);
        } else {
            holder.jobTitleText.setVisibility(View.VISIBLE);
            holder.jobTitleText.setText(contactInfo.department);
        }
        if (TextUtils.isEmpty(contactInfo.position)) {
            holder.jobTitleSecondText.setVisibility(View.GONE);
        } else {
            holder.jobTitleSecondText.setVisibility(View.VISIBLE);
            holder.jobTitleSecondText.setText(contactInfo.position);
        }
    }

    private void loadAvatar(ContactViewHolder holder, String url2, View convertView, ViewGroup parent, int position) {
        ImageLoadUtil.displayImage(imageLoader, convertView, parent, url2, position, R.id.ivPersonalIcon, 0, true);
    }

    /**
     * Searches linearly and returns the first group whose gid equals the ID. It returns "" when
     * none match, so an unknown ID adds nothing but its slash separator.
     */
    private String getGroupName(String groupID) {
        for (GroupItem groupItem : groupItems) {
            if (groupItem.gid.equals(groupID)) {
                return groupItem.gname;
            }
        }
        return "";
    }

    private void bindGroupAndBusiType(ContactViewHolder holder, ContactInfo contactInfo) {
        /*
         * 拼接分组名称，展示业务类型
         */
        StringBuffer groupName = new StringBuffer();
        // The first occurrence in the list is written without a separator and every later one gets
        // "/" first. For example, IDs ["3","5"] with names "A" and "B" give "A/B".
        for (String groupID : contactInfo.group) {
            if (contactInfo.group.indexOf(groupID) == 0) {
                groupName.append(getGroupName(groupID));
            } else {
                groupName.append("/").append(getGroupName(groupID));
            }
        }
        // The business type is shown only when it is non-empty and at most two characters long.
        // For example, "ab" is shown, while "abc" or null hides the view.
        if (!TextUtils.isEmpty(contactInfo.busi_type) && contactInfo.busi_type.length() <= 2) {
            holder.busiTypeText.setVisibility(View.VISIBLE);
            holder.busiTypeText.setText(contactInfo.busi_type);
        } else {
            holder.busiTypeText.setVisibility(View.GONE);
        }
    }
}
