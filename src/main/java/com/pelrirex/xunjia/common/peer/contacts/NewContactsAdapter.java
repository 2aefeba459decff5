/*
 * Shows new-contact requests: items and notices are parallel lists, and getView reads both at one
 * position to fill a row's card, credit badge, relation button and unread dot. A row tap opens the
 * contact's home page when contacts data is stored. markRead then flags the notice read in
 * MessageStore, refreshes the list and the activity's count, and reports the read to the server
 * with a callback tied to that notice. Relation codes "0" and "3" give a button that opens
 * AddGroupActivity for a result. relationListener and profileListener read the shared
 * currentHolder, currentItem and pendingNotice fields.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.message.entities.MessageNotice;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer_new.ui.AddGroupActivity;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewContactsAdapter extends BaseAdapter {

	/**
	 * Parallel to notices: row i shows items[i] with notices[i], so notices must be at least as
	 * long as items; getCount counts items only.
	 */
	private List<NewContactsDataItem> items;
	private LayoutInflater inflater;
	private Activity activity;
	private AQuery imageLoader;
	private List<MessageNotice> notices;
	private LinearLayout parentLayout;

	/**
	 * One requester serves the read, relation and profile calls; it carries the loading text and
	 * the parent layout given at construction.
	 */
	private HttpRequester requester;
	/**
	 * Only dismissed here, and only after a null check.
	 */
	private Dialog progressDialog;
	/**
	 * Last notice that got past markRead's unread check; relationListener reads it.
	 */
	private MessageNotice pendingNotice;
	/**
	 * currentHolder and currentItem are read by relationListener and profileListener when a
	 * response arrives.
	 */
	private NewContactsViewHolder currentHolder;
	private NewContactsDataItem currentItem;

	public NewContactsAdapter(Activity activity,
			List<MessageNotice> notices, List<NewContactsDataItem> items,
			LinearLayout parentLayout) {
		imageLoader = new AQuery(activity);
		this.notices = notices;
		this.activity = activity;
		this.items = items;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.parentLayout = parentLayout;

		requester = new HttpRequester(this.activity, this.activity.getString(R.string.contacts_add_loading));
		requester.setParentLayout(this.parentLayout);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final NewContactsDataItem item = items.get(position);
		// This index must also exist in notices, or get throws.
		final MessageNotice notice = notices.get(position);
		final NewContactsViewHolder holder;
		View view = null;
		if (convertView == null) {
			holder = new NewContactsViewHolder();
			view = inflater.inflate(R.layout.item_search_contact_result, null);
			holder.avatarView = (ImageView) view.findViewById(R.id.ivPersonalIcon);
			holder.creditView = (ImageView) view.findViewById(R.id.ivPersonalCredit);
			holder.unreadView = (ImageView) view.findViewById(R.id.ivNewContactUnRead);
			holder.companyView = (TextView) view.findViewById(R.id.tvCompany);
			holder.nameView = (TextView) view.findViewById(R.id.tvName);
			holder.jobTitleView = (TextView) view.findViewById(R.id.tvJobTitle);
			holder.secondJobTitleView = (TextView) view.findViewById(R.id.tvJobTitleSecond);
			holder.busiTypeView = (TextView) view.findViewById(R.id.tvBusiType);
			holder.relationButton = (Button) view.findViewById(R.id.btnRelation);
			holder.layout = (LinearLayout) view.findViewById(R.id.llContactItem);
			view.setTag(holder);

		} else {
			holder = (NewContactsViewHolder) convertView.getTag();
			view = convertView;
		}

		// Listeners are bound again on every call, so a recycled row acts on the item and notice
		// now at this position.
		bindItem(holder, item, notice, view, parent, position);
		showAuthFlag(holder, item);
		bindItemClick(holder, item, notice, position);

		return view;
	}

	/**
	 * The constant goes first in equals, so a null auth_flag hides the badge instead of throwing.
	 * Values other than "1" and "2" hide the badge.
	 */
	private void showAuthFlag(NewContactsViewHolder holder, NewContactsDataItem item) {
		CommUtil.logDebug("NewContactsAdapter", "auth flag = " + item.auth_flag);
		if ("2".equals(item.auth_flag)) {
			holder.creditView.setVisibility(View.VISIBLE);
			holder.creditView.setImageResource(R.drawable.ic_cncn);
		} else if ("1".equals(item.auth_flag)) {
			holder.creditView.setVisibility(View.VISIBLE);
			holder.creditView.setImageResource(R.drawable.ic_xin);
		} else {
			holder.creditView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The row opens the home page first and then marks the notice read, whether or not the page
	 * could be opened.
	 */
	private void bindItemClick(final NewContactsViewHolder holder, final NewContactsDataItem item, final MessageNotice notice, final int position) {

		holder.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openItemHomePage(item.uid, holder, item.name, position);
				markRead(notice);
			}
		});
	}

	// Marks the notice read locally, then reports it to the server
	private void markRead(final MessageNotice notice) {

		// Only unread notices go further, so a second tap on the same row sends nothing.
		if (!MessageNotice.UNREAD.equals(notice.st)) {
			return;
		}

		// Both status fields change: st stops a repeat markRead, and stat_local hides the unread
		// dot at the next bind.
		notice.st = MessageNotice.ISREAD;
		notice.stat_local = MessageNotice.ISREAD;
		MessageStore.getInstance(activity).markNoticeReadLocal(AppConfig.currentUser.uid, notice.id);

		// Redraws the rows so the dot hides. The next line casts the host to NewContactsActivity,
		// which throws ClassCastException for any other activity.
		notifyDataSetChanged();
		((NewContactsActivity) activity).loadNewContactsCount();

		// Each request gets its own callback bound to this notice, so the online mark goes to the
		// notice that was tapped.
		pendingNotice = notice;
		final String url = ApiUrls.BASE_URL + ApiUrls.MARK_NOTICE_READ;
		Map<String, String> requestMap = CommUtil.buildMessageParams(
				notice.id, "2");
		requester.request(url, requestMap, readListenerFor(notice), true, false);
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Business codes -3 to -7 each show their own error toast, and any other code shows nothing.
	 * Example: -5 shows error_relation_out_limit.
	 */
	private void showRelationResult(int code) {
		switch (code) {
		case -3:
			ToastHelper.showErrorToastRes(activity, R.string.error_relation_added, parentLayout);
			break;
		case -4:
			ToastHelper.showErrorToastRes(activity, R.string.error_relation_success, parentLayout);
			break;
		case -5:
			ToastHelper.showErrorToastRes(activity, R.string.error_relation_out_limit, parentLayout);
			break;
		case -6:
			ToastHelper.showErrorToastRes(activity, R.string.error_relation_no_auth, parentLayout);
			break;
		case -7:
			ToastHelper.showErrorToastRes(activity, R.string.error_relation_out_date_limit, parentLayout);
			break;
		}
	}

	/**
	 * On success the exchange is applied locally: the button is hidden, relation is set to "1" so
	 * later binds keep it hidden, the notice is marked read, the profile is fetched and the whole
	 * item list is saved offline. Service, parse and network failures do nothing, so dismissDialog
	 * is not called for them.
	 */
	private ApiRequestHelper.ApiCallback relationListener = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onSuccess(String content) {

			ToastHelper.showNormalToast(activity, "成功交换名片夹", parentLayout);
			hideRelationButton(currentHolder);
			currentItem.relation = "1";
			// stat_local is set before markRead, which still checks st, so the server call happens
			// only if st was still unread.
			pendingNotice.stat_local = MessageNotice.ISREAD;
			showUnreadDot(currentHolder, pendingNotice);
			markRead(pendingNotice);

			requestRelation(currentItem.uid);

			DBControl db = DBControl.getInstance(activity);
			// The full item list, including the changed relation, is wrapped in a NewContacts
			// object and stored for the current user.
			NewContacts newContacts = new NewContacts();
			newContacts.data = new NewContactsData();
			newContacts.data.list = items;
			db.updateOfflineNewContactsByUserId(AppConfig.currentUser.uid, newContacts);
			dismissDialog();
		}

		@Override
		public void onServiceError(int stat) {
		}

		@Override
		public void onParseError(Exception e) {
		}

		@Override
		public void onNoNetwork() {
		}

		@Override
		public void onBusinessError(int stat) {
			showRelationResult(stat);
			dismissDialog();
		}

	};

	/**
	 * When AppConfig.userId equals "-158", CommUtil.syncIntervalFromInternet runs and no profile
	 * is requested. Otherwise the profile of uid is fetched with my_uid set to the current user,
	 * and profileListener handles the answer.
	 */
	private void requestRelation(String uid) {

		final String url = ApiUrls.BASE_URL + ApiUrls.PROFILE_DETAIL;

		if (AppConfig.userId.equals("-158")) {
			CommUtil.syncIntervalFromInternet(activity);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("my_uid", AppConfig.currentUser.uid);
			map.put("uid", uid);

			requester.request(url, map, profileListener, true, false);
		}

	}

	/**
	 * A new callback per call captures its own notice, so overlapping requests each record the
	 * right id. Every outcome dismisses the requester's progress, and only success marks the
	 * notice read online in MessageStore.
	 */
	private ApiRequestHelper.ApiCallback readListenerFor(final MessageNotice notice) {
		return new ApiRequestHelper.ApiCallback() {

			@Override
			public void onSuccess(String content) {
				MessageStore.getInstance(activity).markNoticeReadOnline(
						AppConfig.currentUser.uid, notice.id);

				requester.dismissProgress();
			}

			@Override
			public void onServiceError(int stat) {
				requester.dismissProgress();
			}

			@Override
			public void onParseError(Exception e) {
				requester.dismissProgress();
			}

			@Override
			public void onNoNetwork() {
				requester.dismissProgress();
			}

			@Override
			public void onBusinessError(int stat) {
				requester.dismissProgress();
			}

		};
	}

	/**
	 * The parsed profile is stored under currentItem.uid as read when the response arrives: an
	 * existing offline record is updated, otherwise a new one is inserted. Error outcomes are
	 * ignored.
	 */
	private ApiRequestHelper.ApiCallback profileListener = new ApiRequestHelper.ApiCallback() {

		@Override
		public void onSuccess(String content) {

			ProfileDetial profile = CommUtil.fromJson(content,
					ProfileDetial.class);
			DBControl db = DBControl.getInstance(activity);
			if (db.isOfflineProfileDetialExist(currentItem.uid)) {
				db.updateOfflineProfileDetial(currentItem.uid, profile.data);
			} else {
				db.insertOfflineProfileDetial(currentItem.uid, profile.data);
			}
		}

		@Override
		public void onServiceError(int stat) {

		}

		@Override
		public void onParseError(Exception e) {
		}

		@Override
		public void onNoNetwork() {
		}

		@Override
		public void onBusinessError(int stat) {
		}

	};

	/**
	 * Returns the stored contacts data for the current user, or null when there is none; both
	 * branches return the lookup result unchanged.
	 */
	private ContactsData findContactsData() {
		ContactsData contacts = MessageStore.getInstance(activity)
				.getContactsData(AppConfig.currentUser.uid);
		if (contacts == null) {
			return null;
		} else {
			return contacts;
		}
	}

	/**
	 * Opens the home page only when contacts data is stored for the current user; otherwise the
	 * tap does nothing here. holder, name and position are not read.
	 */
	private void openItemHomePage(String uid, NewContactsViewHolder holder,
			String name, int position) {
		final ContactsData contactsData = MessageStore.getInstance(activity)
				.getContactsData(AppConfig.currentUser.uid);
		if (contactsData != null) {
			CommUtil.startActivityWithAnim(activity, OtherHomePageActivity.createIntent(activity, uid));
		}

	}

	private void bindItem(NewContactsViewHolder holder,
			final NewContactsDataItem item, MessageNotice notice, View view,
			ViewGroup parent, int position) {
		holder.companyView.setText(item.company);
		bindPosition(holder, item);
		holder.nameView.setText(item.name);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the business type.
		if (TextUtils.isEmpty(item.busi_type)) {
			holder.busiTypeView.setVisibility(View.GONE);
		} else {
			holder.busiTypeView.setVisibility(View.VISIBLE);
			holder.busiTypeView.setText(item.busi_type);
		}
		loadAvatar(holder, item, view, parent, position);
		bindRelation(holder, item, notice);
		showUnreadDot(holder, notice);
	}

	// Long name plus title: the title moves to its own line
	private void bindPosition(NewContactsViewHolder holder,
			final NewContactsDataItem item) {

		// Example: name "Wang" (4) plus position "Manager" (7) gives 11, above 7, so the title
		// takes its own line; a total of exactly 7 stays inline.
		if (item.position.length() + item.name.length() > 7) {
			holder.secondJobTitleView.setVisibility(View.VISIBLE);
			holder.jobTitleView.setVisibility(View.GONE);
			holder.secondJobTitleView.setText(item.position);
		} else {
			holder.secondJobTitleView.setVisibility(View.GONE);
			holder.jobTitleView.setVisibility(View.VISIBLE);
			holder.jobTitleView.setText(item.position);
		}
	}

	/**
	 * The dot shows only when stat_local equals UNREAD; null, empty or any other value hides it.
	 */
	private void showUnreadDot(NewContactsViewHolder holder, MessageNotice notice) {

		if (TextUtils.isEmpty(notice.stat_local)
				|| !MessageNotice.UNREAD.equals(notice.stat_local)) {
			holder.unreadView.setVisibility(View.INVISIBLE);
		} else {
			holder.unreadView.setVisibility(View.VISIBLE);
		}
	}

	private void bindRelation(NewContactsViewHolder holder,
			final NewContactsDataItem item, MessageNotice notice) {
		CommUtil.logDebug("NewContactsAdapter", "name = " + item.name + "t2 = "
				+ notice.t2 + " relation = " + item.relation);
		bindRelationButton(item.relation, holder, item, notice);
	}

	/**
	 * "1" hides the button, "2" shows an unclickable attention label, "3" an accept button and "0"
	 * an unfamiliar button; any other value, null included, hides it. Hiding does not remove a
	 * listener bound earlier.
	 */
	private void bindRelationButton(String relation,
			NewContactsViewHolder holder, final NewContactsDataItem item,
			final MessageNotice notice) {
		if ("1".equals(relation)) {
			hideRelationButton(holder);
		} else if ("2".equals(relation)) {
			bindAttentionButton(holder);
		} else if ("3".equals(relation)) {

			bindAcceptButton(holder, item, notice);

		} else if ("0".equals(relation)) {

			bindUnfamiliarButton(holder, item);

		} else {
			holder.relationButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens AddGroupActivity for a result with request code 66, passing the uid, the current
	 * relation and the stored group list; nothing happens when no contacts data is stored.
	 */
	private void bindUnfamiliarButton(NewContactsViewHolder holder,
			final NewContactsDataItem item) {
		holder.relationButton.setVisibility(View.VISIBLE);
		holder.relationButton.setText(R.string.contacts_address_type_unfamiliar);

		holder.relationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item != null && findContactsData() != null) {
					CommUtil.startActivityForResultWithAnim(
							activity,
							AddGroupActivity.createIntent(
									activity,
									item.uid,
									item.relation,
									findContactsData().groupinfo),
							66);
				}
			}
		});
	}

	private void hideRelationButton(NewContactsViewHolder holder) {
		holder.relationButton.setVisibility(View.GONE);
	}

	private void bindAttentionButton(NewContactsViewHolder holder) {
		holder.relationButton.setVisibility(View.VISIBLE);
		holder.relationButton.setText(R.string.contacts_address_type_attention);
		// With clickable off, a listener left on a recycled button does not fire;
		// setOnClickListener in the accept and unfamiliar paths makes the button clickable again.
		holder.relationButton.setClickable(false);
	}

	/**
	 * Same launch as the unfamiliar button, but with request code 0.
	 */
	private void bindAcceptButton(NewContactsViewHolder holder,
			final NewContactsDataItem item, final MessageNotice notice) {
		holder.relationButton.setVisibility(View.VISIBLE);
		holder.relationButton.setText(R.string.contacts_address_type_accept);

		holder.relationButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item != null && findContactsData() != null) {
					CommUtil.startActivityForResultWithAnim(
							activity,
							AddGroupActivity.createIntent(
									activity,
									item.uid,
									item.relation,
									findContactsData().groupinfo),
							0);

				}
			}
		});
	}

	/**
	 * Picasso shows ic_personal until the image loads, and a load into the same ImageView replaces
	 * any earlier request for it, so a recycled row does not end up with the old contact's avatar.
	 */
	private void loadAvatar(NewContactsViewHolder holder,
			NewContactsDataItem item, View view, ViewGroup parent,
			int position) {
		String url = AppUtils.formatUidUrl(item.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");
		Picasso.with(activity)
				.load(url).placeholder(R.drawable.ic_personal)
				.into(holder.avatarView);

	}

	/**
	 * Views found once per inflated row and kept in the row's tag, so reused rows skip the
	 * lookups.
	 */
	static class NewContactsViewHolder {
		public ImageView avatarView;
		public ImageView creditView;
		public TextView nameView;
		public TextView companyView;
		public TextView secondJobTitleView;
		public TextView jobTitleView;
		public TextView busiTypeView;
		public ImageView unreadView;
		public LinearLayout layout;
		public Button relationButton;
		public String text = "";
		public boolean loaded = false;
	}

}
