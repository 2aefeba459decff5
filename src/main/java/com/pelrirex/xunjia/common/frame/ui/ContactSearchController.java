/*
 * Builds the adapter for contact search results and handles the actions on each result row.
 * QuickAdapter calls convert for each data row; convert fills in name, company, business type, job
 * title, avatar, credit badge and a relation button whose label and click depend on the item's
 * relation code. Tapping a row opens the person's home page, and tapping the relation button opens
 * AddGroupActivity with the current user's stored groups and the row position. The two ApiCallback
 * fields read selectedItem and currentHolder, so these must already point to the item and row a
 * request was sent for when its response arrives.
 */
package com.pelrirex.xunjia.common.frame.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper.ApiCallback;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.peer.contacts.entities.contacts.SearchContactsResultDataItem;
import com.pelrirex.xunjia.common.peer_new.ui.AddGroupActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ContactSearchController {
	private Activity activity;

	private LinearLayout container;
	private HttpRequester httpClient;

	private QuickAdapter<SearchContactsResultDataItem> resultAdapter;

	private ViewHolder currentHolder;
	private SearchContactsResultDataItem selectedItem;

	private Dialog progressDialog;

	public ContactSearchController(final Activity activity,
			final LinearLayout container) {
		this.activity = activity;
		this.container = container;
		// The requester gets the same container that the toasts below are shown in.
		this.httpClient = new HttpRequester(activity);
		this.httpClient.setContainer(container);
		initResultAdapter();
	}

	public QuickAdapter<SearchContactsResultDataItem> getResultAdapter() {
		return resultAdapter;
	}

	private void initResultAdapter() {
		resultAdapter = new QuickAdapter<SearchContactsResultDataItem>(activity,
				R.layout.item_search_contact_result) {

			@Override
			protected void convert(ViewHolder viewHolder,
					SearchContactsResultDataItem item, int position) {
				// The ViewHolder may be recycled from another item, so every binding step runs on
				// each call and must set visibility in both directions where it changes it.
				bindItem(viewHolder, item, position);

			}

			private void bindItem(ViewHolder viewHolder,
					SearchContactsResultDataItem item, int position) {
				bindContent(viewHolder, item, position);
				bindCredit(viewHolder, item);
				bindClickListener(viewHolder, item, position);

			}

			private void bindClickListener(final ViewHolder viewHolder,
					final SearchContactsResultDataItem item, final int position) {
				viewHolder.getView(R.id.llContactItem).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// jump to profile
								openProfile(viewHolder, item, position);
							}

						});
			}

			private void bindContent(ViewHolder viewHolder,
					SearchContactsResultDataItem item, final int position) {
				// The text is set before the empty check, so a hidden view still holds this item's
				// value and not the previous one.
				viewHolder.setText(R.id.tvName, item.name);
				viewHolder.setText(R.id.tvCompany, item.company);
				viewHolder.setText(R.id.tvBusiType, item.busi_type);
				if (TextUtils.isEmpty(item.busi_type)) {
					viewHolder.getView(R.id.tvBusiType).setVisibility(View.GONE);
				} else {
					viewHolder.getView(R.id.tvBusiType).setVisibility(
							View.VISIBLE);
				}
				bindJobTitle(viewHolder, item);
				bindIcon(viewHolder, item);
				bindRelation(viewHolder, item, position);
			}

			private void bindRelation(ViewHolder viewHolder,
					SearchContactsResultDataItem item, final int position) {
				// 1朋友，2关注，3待接受，0陌生人

				if (item.relation.equals("1")) {
					// 朋友，隐藏按钮
					hideRelationButton(viewHolder);
				} else if (item.relation.equals("2")) {
					// 关注，显示不可点击的按钮
					showAttentionButton(viewHolder);
				} else if (item.relation.equals("3")) {
					// 待接受，显示按钮，接受好友，点击接受好友，转到addgroup界面
					showAcceptButton(viewHolder, item, position);
				} else if (item.relation.equals("0")) {
					// 陌生人，显示按钮，加好友，点击加好友，转到addgroup界面
					showUnfamiliarButton(viewHolder, item, position);
				}
			}

			private void bindIcon(ViewHolder viewHolder,
					SearchContactsResultDataItem item) {

				// The uid and a photo path pattern with two %s slots are passed to
				// CommUtil.formatDuration, and the result is loaded as the icon URL. The final
				// true is handed on to ViewHolder.setImageUrl.
				viewHolder.setImageUrl(
						R.id.ivPersonalIcon,
						CommUtil.formatDuration(item.uid, ApiUrls.BASE_URL
								+ "/uploads/photos/%s/s_%s.png"), true);
			}

			private void bindJobTitle(ViewHolder viewHolder,
					SearchContactsResultDataItem item) {
				// Both position and name must be non-null. For example, a 2-character name with a
				// 6-character position gives 8, which is more than 7, so the position moves to the
				// second title view and the first one is hidden.
				if (item.position.length() + item.name.length() > 7) {
					viewHolder.getView(R.id.tvJobTitleSecond).setVisibility(
							View.VISIBLE);
					viewHolder.getView(R.id.tvJobTitle).setVisibility(View.GONE);
					viewHolder.setText(R.id.tvJobTitleSecond, item.position);
				} else {
					viewHolder.getView(R.id.tvJobTitleSecond).setVisibility(
							View.GONE);
					viewHolder.getView(R.id.tvJobTitle).setVisibility(
							View.VISIBLE);
					viewHolder.setText(R.id.tvJobTitle, item.position);
				}
			}

			private void bindCredit(ViewHolder viewHolder,
					SearchContactsResultDataItem item) {
				// An auth_flag outside 0, 1 and 2 leaves the badge as it was on the recycled row.
				// "0" uses INVISIBLE, not GONE, so the badge still takes up its space.
				if (item.auth_flag.equals("2")) {
					viewHolder.getView(R.id.ivPersonalCredit).setVisibility(
							View.VISIBLE);
					viewHolder.setImageRes(R.id.ivPersonalCredit,
							R.drawable.ic_cncn);
				} else if (item.auth_flag.equals("1")) {
					viewHolder.getView(R.id.ivPersonalCredit).setVisibility(
							View.VISIBLE);
					viewHolder.setImageRes(R.id.ivPersonalCredit,
							R.drawable.ic_xin);
				}else if (item.auth_flag.equals("0")) {
					viewHolder.getView(R.id.ivPersonalCredit).setVisibility(
							View.INVISIBLE);
				} 
			
			}
		};
	}

	private void showAcceptButton(ViewHolder viewHolder,
			final SearchContactsResultDataItem item, final int position) {
		Button btnRelation = (Button) viewHolder.getView(R.id.btnRelation);
		btnRelation.setVisibility(View.VISIBLE);
		btnRelation.setText(R.string.contacts_address_type_accept);
		// setOnClickListener also makes the button clickable again, which undoes
		// setClickable(false) left by showAttentionButton on a recycled row. The row position is
		// put in the bundle, and the result comes back under request code 1000.
		btnRelation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				// With no contacts stored for the current user, the group list starts empty.
				ContactsData myContacts = getMyContacts();
				CommUtil.startActivityForResultWithAnim(
						activity,
						AddGroupActivity.createIntent(activity, item.uid,
								item.relation, myContacts == null ? new ArrayList<GroupItem>() : myContacts.groupinfo,
								bundle), 1000);
			}
		});
	}

	private void hideRelationButton(ViewHolder viewHolder) {
		Button btnRelation = (Button) viewHolder.getView(R.id.btnRelation);
		btnRelation.setVisibility(View.GONE);
	}

	private void showAttentionButton(ViewHolder viewHolder) {
		Button btnRelation = (Button) viewHolder.getView(R.id.btnRelation);
		btnRelation.setVisibility(View.VISIBLE);
		btnRelation.setText(R.string.contacts_address_type_attention);
		// Only clickability is turned off. Any listener set earlier on this recycled button stays
		// attached.
		btnRelation.setClickable(false);
	}

	private void showUnfamiliarButton(ViewHolder viewHolder,
			final SearchContactsResultDataItem item, final int position) {
		Button btnRelation = (Button) viewHolder.getView(R.id.btnRelation);
		btnRelation.setVisibility(View.VISIBLE);
		btnRelation.setText(R.string.contacts_address_type_unfamiliar);
		btnRelation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				// A user with no stored contacts gets an empty group list here too.
				ContactsData myContacts = getMyContacts();
				CommUtil.startActivityForResultWithAnim(
						activity,
						AddGroupActivity.createIntent(activity, item.uid,
								item.relation, myContacts == null ? new ArrayList<GroupItem>() : myContacts.groupinfo,
								bundle), 1000);

			}
		});
	}

	private void dismissDialog() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}

	}

	/**
	 * Returns the current user's contacts from MessageStore, or null when none are stored. Both
	 * branches return the value that was read.
	 */
	private ContactsData getMyContacts() {
		ContactsData myContacts = null;
		myContacts = MessageStore.getInstance(activity).getContactsData(
				AppConfig.currentUser.uid);
		if (myContacts == null) {
			return null;
		} else {
			return myContacts;
		}
	}

	/**
	 * Handles the profile detail response that requestAddContact asks for.
	 */
	private ApiCallback profileCallback = new ApiCallback() {

		@Override
		public void onSuccess(String body) {

			ProfileDetial profile = CommUtil.fromJson(body,
					ProfileDetial.class);
			// The relation from the server replaces the relation on the list item.
			selectedItem.relation = profile.data.userinfo.relation;
			// 添加成功，insert offline
			DBControl dbControl = DBControl.getInstance(activity);
			// Updates the offline record when one exists for this uid, and inserts one otherwise,
			// so there is at most one record per uid.
			if (dbControl.isOfflineProfileDetialExist(selectedItem.uid)) {
				dbControl.updateOfflineProfileDetial(selectedItem.uid,
						profile.data);
			} else {
				dbControl.insertOfflineProfileDetial(selectedItem.uid,
						profile.data);
			}

		}

		// Failures are ignored. The item keeps its local relation and no offline record is
		// written.
		@Override
		public void onServiceError(int errorNo) {

		}

		@Override
		public void onParseError(Exception exception) {

		}

		@Override
		public void onNoNetwork() {

		}

		@Override
		public void onBusinessError(int errorNo) {

		}

	};

	/**
	 * Fetches the profile detail of item.uid as seen by the current user, and the response goes to
	 * profileCallback. When AppConfig.userId is "-158", CommUtil.syncIntervalFromInternet is
	 * called instead and no request is sent.
	 */
	private void requestAddContact(SearchContactsResultDataItem item) {

		if (AppConfig.userId.equals("-158")) {
			CommUtil.syncIntervalFromInternet(activity);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("my_uid", AppConfig.currentUser.uid);
			params.put("uid", item.uid);
			httpClient.request(ApiUrls.BASE_URL + ApiUrls.PROFILE_DETAIL, params, profileCallback,
					true, false);
		}
	}

	private ApiCallback addFriendCallback = new ApiCallback() {

		@Override
		public void onSuccess(String body) {
			// Each branch of this callback hides the progress indicator first, so it never stays
			// on screen after a response.
			httpClient.hideProgress();

			ToastHelper.showNormalToastRes(activity,
					R.string.personal_add_successed, container);
			// Marks the contacts list as needing a reload after the relation change.
			AppConfig.needRefreshContacts = true;

			// The button is chosen from the relation held before the add. A pending item ("3")
			// loses its button, and a stranger ("0") is shown the unclickable attention label.
			// profileCallback later replaces selectedItem.relation with the value from the server.
			if (selectedItem.relation.equals("3")) {
				hideRelationButton(currentHolder);

			} else if (selectedItem.relation.equals("0")) {
				showAttentionButton(currentHolder);

			}
			requestAddContact(selectedItem);
			dismissDialog();
		}

		@Override
		public void onServiceError(int errorNo) {
			httpClient.hideProgress();

		}

		@Override
		public void onParseError(Exception exception) {
			httpClient.hideProgress();

		}

		@Override
		public void onNoNetwork() {
			httpClient.hideProgress();

		}

		@Override
		public void onBusinessError(int errorNo) {
			httpClient.hideProgress();

			showRelationError(errorNo);
			dismissDialog();
		}

		// Turns an error code into a toast based on the relation before the request. The same code
		// can mean different things: -3 shows error_relation_added for a pending item but
		// error_relation_wait_for_request for a stranger, and -4 is handled only for strangers.
		// Unknown codes and other relations show nothing.
		private void showRelationError(int errorNo) {
			httpClient.hideProgress();
			if (selectedItem.relation.equals("3")) {
				switch (errorNo) {
				case -7:
					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_out_date_limit, container);
					break;
				case -6:

					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_no_auth, container);

					break;
				case -5:

					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_out_limit, container);

					break;
				case -3:

					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_added, container);

					break;
				default:

					break;
				}

			} else if (selectedItem.relation.equals("0")) {
				switch (errorNo) {
				case -7:
					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_out_date_limit, container);
					break;
				case -6:

					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_no_auth, container);

					break;
				case -5:

					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_out_limit, container);

					break;
				case -4:

					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_success, container);

					break;
				case -3:
					ToastHelper.showErrorToastRes(activity,
							R.string.error_relation_wait_for_request, container);

					break;
				default:

					break;
				}
			}

		}
	};

	private void openProfile(final ViewHolder viewHolder,
			SearchContactsResultDataItem item, int position) {

		// The profile page opens only when the current user has stored contacts. Otherwise the tap
		// does nothing.
		ContactsData data = MessageStore.getInstance(activity)
				.getContactsData(AppConfig.currentUser.uid);
		if (data != null) {
			viewHolder.getView(R.id.ivPersonalIcon).setDrawingCacheEnabled(true);
			// Passes the uid and row position to the profile page, and the result comes back under
			// request code 11.
			CommUtil.startActivityForResultWithAnim(activity,
					OtherHomePageActivity.createIntent(activity, item.uid,
							position), 11);
			viewHolder.getView(R.id.ivPersonalIcon)
					.setDrawingCacheEnabled(false);
		}

	}

}
