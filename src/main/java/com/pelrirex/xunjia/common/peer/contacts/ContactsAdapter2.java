/*
 * Fills a contact list: getView inflates a row or reuses one through its ContactViewHolder tag,
 * then bindItem, bindAuthFlag and bindItemClicks fill it from the ContactInfo at that position.
 * Group ids are turned into names by a linear search of the group list taken from ContactsData. A
 * row tap opens the contact's home page and the talk icon starts a chat. The phone icon opens a
 * dialog whose views live in shared fields, so showTelDialog must set the dialog's layout before
 * bindDialogViews, bindDialogTexts and bindDialogClicks run, in that order.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ImageLoadUtil;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.List;

public class ContactsAdapter2 extends BaseAdapter {

	private final static String TAG = "ContactsFillterAdapter";

	private Activity activity;
	private List<ContactInfo> contacts;
	/**
	 * Group id-to-name table, taken from contactsData.groupinfo; findGroupName scans it for every
	 * group of every bound row.
	 */
	private List<GroupItem> groupItems;
	private LayoutInflater inflater;

	private AQuery imageLoader;

	/**
	 * The dialog view fields below are overwritten by bindDialogViews each time a phone dialog
	 * opens, and then read by bindDialogTexts and the dialog's click listeners, so they refer to
	 * the latest dialog.
	 */
	private TextView cellText;

	private TextView telText;

	private LinearLayout cellLayout;

	private LinearLayout telLayout;

	private ImageView closeButton;

	/**
	 * Latest phone dialog; the close, cell and tel listeners dismiss whatever this field holds at
	 * the moment they are clicked.
	 */
	private FilterDialog dialog;

	private ContactsData contactsData;

	/**
	 * contactsData must not be null, since its groupinfo is read here. The contacts list is kept
	 * by reference, so later changes to it show after notifyDataSetChanged.
	 */
	public ContactsAdapter2(Activity activity, List<ContactInfo> contacts,
			ContactsData contactsData) {								
		imageLoader = new AQuery(activity);
		this.activity = activity;
		this.groupItems = contactsData.groupinfo;
		this.contacts = contacts;
		this.contactsData = contactsData;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The row position doubles as its id, so ids change when the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactViewHolder holder;
		final ContactInfo info = contacts.get(position);
		View view = null;

		// Avatar URL built from the uid and a pattern with two %s slots; AppUtils.formatUidUrl
		// decides how they are filled.
		String url = AppUtils.formatUidUrl(info.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");
		CommUtil.logDebug(TAG, " url1  = " + url);

		if (convertView == null) {

			// Inflated without a parent, so the list supplies layout params when the row is
			// attached.
			view = inflater.inflate(R.layout.item_contact_list_child, null);
			holder = new ContactViewHolder();
			holder.avatarView = (ImageView) view.findViewById(R.id.ivPersonalIcon);
			holder.creditView = (ImageView) view.findViewById(R.id.ivPersonalCredit);
			holder.phoneView = (ImageView) view.findViewById(R.id.ivPhone);
			holder.talkView = (ImageView) view.findViewById(R.id.ivTalk);
			holder.companyView = (TextView) view.findViewById(R.id.tvCompany);
			holder.secondJobTitleView = (TextView) view.findViewById(R.id.tvJobTitleSecond);
			holder.jobTitleView = (TextView) view.findViewById(R.id.tvJobTitle);
			holder.nameView = (TextView) view.findViewById(R.id.tvName);
			holder.busiTypeView = (TextView) view.findViewById(R.id.tvBusiType);
			holder.layout = (LinearLayout) view.findViewById(R.id.llContactItem);
			// The holder stored as the tag is what the else branch reads back when this view
			// returns as convertView.
			view.setTag(holder);

		} else {
			holder = (ContactViewHolder) convertView.getTag();
			view = convertView;
		}

		// Click listeners are bound again on every call, so a reused row acts on the contact it
		// now shows, not the one it first held.
		bindItem(holder, info, url, view, parent, position);
		bindAuthFlag(holder, info);
		bindItemClicks(holder, info);

		return view;
	}

	/**
	 * auth_flag must not be null, as equals is called on it. "2" shows the ic_cncn badge, "1" the
	 * ic_xin badge and "0" hides it; any other value leaves the badge as a recycled row last set
	 * it.
	 */
	private void bindAuthFlag(ContactViewHolder holder, ContactInfo info) {
		CommUtil.logDebug(TAG, "auth flag = " + info.auth_flag);
		if (info.auth_flag.equals("2")) {
			holder.creditView.setVisibility(View.VISIBLE);
			holder.creditView.setImageResource(R.drawable.ic_cncn);
		} else if (info.auth_flag.equals("1")) {
			holder.creditView.setVisibility(View.VISIBLE);
			holder.creditView.setImageResource(R.drawable.ic_xin);
		} else if (info.auth_flag.equals("0")) {
			holder.creditView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only uid is used; holder and name are passed in but not read.
	 */
	private void openHomePage(String uid, ContactViewHolder holder, String name) {
		CommUtil.startActivityWithAnim(activity, OtherHomePageActivity.createIntent(activity, uid));
	}

	/**
	 * Must run after the dialog window has its content view set, or these lookups return null.
	 */
	private void bindDialogViews(Window dialogWindow) {

		closeButton = (ImageView) dialogWindow
				.findViewById(R.id.ivDlgClose);
		cellText = (TextView) dialogWindow.findViewById(R.id.tvCell);
		telText = (TextView) dialogWindow.findViewById(R.id.tvTel);
		cellLayout = (LinearLayout) dialogWindow
				.findViewById(R.id.llDlgCell);
		telLayout = (LinearLayout) dialogWindow.findViewById(R.id.llDlgTel);
	}

	/**
	 * telphone must be non-empty, since get(0) is read; only its first entry is shown. Both lines
	 * start with the same dig_onclick_tel string.
	 */
	private void bindDialogTexts(ContactInfo info) {
		cellText.setText(activity.getResources().getString(
				R.string.dig_onclick_tel)
				+ info.cellphone);
		telText.setText(activity.getResources().getString(
				R.string.dig_onclick_tel)
				+ info.telphone.get(0));
	}

	/**
	 * Each call replaces the dialog field. The dialog is shown first and its window then gets the
	 * dlg_contacts_tel layout, after which the views are looked up, filled and wired.
	 */
	private void showTelDialog(ContactInfo info) {

		dialog = new FilterDialog(activity, R.style.MDialog);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialog.show();
		dialogWindow.setContentView(R.layout.dlg_contacts_tel);

		bindDialogViews(dialogWindow);
		bindDialogTexts(info);
		bindDialogClicks(info);
	}

	/**
	 * The cell and tel rows each dial their number and then dismiss; the tel row dials the same
	 * first telphone entry that bindDialogTexts displayed.
	 */
	private void bindDialogClicks(final ContactInfo info) {

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		cellLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommUtil.dialPhone(info.cellphone, activity);
				dialog.dismiss();
			}
		});

		telLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommUtil.dialPhone(info.telphone.get(0), activity);
				dialog.dismiss();
			}
		});
	}

	/**
	 * Three targets per row: the whole row opens the home page, the phone icon opens the number
	 * dialog, and the talk icon starts MessageChatAcitivty with the contact's uid, name, auth_flag
	 * and relation.
	 */
	private void bindItemClicks(final ContactViewHolder holder, final ContactInfo info) {

		holder.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openHomePage(info.uid, holder, info.name);
			}
		});

		holder.phoneView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTelDialog(info);

			}
		});

		holder.talkView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two animation resource ids are handed to ScreenSize before the chat activity
				// starts.
				ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
				activity.startActivity(MessageChatAcitivty.createIntent(activity, info.uid, info.name, info.auth_flag, info.relation));

			}
		});
	}

	private void bindItem(ContactViewHolder holder, ContactInfo info, String url, View view, ViewGroup parent, int position) {

		// The phone icon is set on every bind, so a recycled row cannot keep another image there.
		holder.phoneView.setImageResource(R.drawable.btn_selector_contacts_phone);
		holder.companyView.setText(info.company);
		bindPosition(holder, info);
		holder.nameView.setText(info.name);

		bindGroups(holder, info);
		loadAvatar(holder, url, view, parent, position);
	}

	// Long name plus title: the title moves to its own line
	private void bindPosition(ContactViewHolder holder, ContactInfo info) {

		// Example: name "Zhang" (5) plus position "CEO" (3) sums to 8, above 7, so the title goes
		// to the second line; "Li" with "CEO" sums to 5 and stays inline. Both strings must be
		// non-null.
		if (info.position.length() + info.name.length() > 7) {
			holder.secondJobTitleView.setVisibility(View.VISIBLE);
			holder.jobTitleView.setVisibility(View.GONE);
			holder.secondJobTitleView.setText(info.position);
		} else {
			holder.secondJobTitleView.setVisibility(View.GONE);
			holder.jobTitleView.setVisibility(View.VISIBLE);
			holder.jobTitleView.setText(info.position);
		}
	}

	/**
	 * holder is unused; the image goes into the view with id ivPersonalIcon inside the row, with
	 * parent and position passed on to ImageLoadUtil.
	 */
	private void loadAvatar(ContactViewHolder holder, String url, View view, ViewGroup parent, int position) {
		ImageLoadUtil.displayImage(imageLoader, view, parent, url, position, R.id.ivPersonalIcon, 0, true);
	}

	/**
	 * Linear scan in list order: the first group with a matching gid wins, and an id with no match
	 * gives an empty name. Every gid in the list must be non-null.
	 */
	private String findGroupName(String group) {
		for (GroupItem g : groupItems) {
			if (g.gid.equals(group)) {
				return g.gname;
			}
		}
		return "";
	}

	// Joins the names of the contact's groups with "/"
	private void bindGroups(ContactViewHolder holder, ContactInfo info) {
		// Example: groups ["3","5"] give "Name3/Name5". An unknown id still adds its "/". A repeat
		// of the first id is joined like any other, so ["3","5","3"] gives "Name3/Name5/Name3". An
		// empty list leaves the text empty.
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		// info.group must be non-null for this loop.
		for (String group : info.group) {
			if (first) {
				first = false;
				sb.append(findGroupName(group));
			} else {
				sb.append("/");
				sb.append(findGroupName(group));
			}
		}

		holder.busiTypeView.setText(sb);
	}

}
