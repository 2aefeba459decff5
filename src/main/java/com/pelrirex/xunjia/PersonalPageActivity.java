/*
 * Shows a user's profile page, either the signed-in user's own or someone else's, chosen by
 * comparing the uid extra with the signed-in uid. Setup hooks read intent extras and look up
 * views. The header is filled at once from a profile cached in ContactsStore, then refreshed from
 * the server through pull-to-refresh, and infoCallback binds the result and caches it again on a
 * background thread. On another user's page the bottom bar follows the relation code: add or agree
 * opens a group-picking dialog whose request addCallback answers, and a contact relation allows
 * calling and saving to the phone's contacts. On the own page the avatar opens a panel leading to
 * camera, crop and upload, chained through onActivityResult and the handler.
 */
package com.pelrirex.xunjia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.account.EditPersonalDataActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.frame.ui.GroupAdapter;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfo;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.PersonalInfoData;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.ui.ProfileDetialSingleActivity;
import com.pelrirex.xunjia.common.frame.ui.WebviewActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.widget.ItemText;
import com.pelrirex.xunjia.common.frame.customviews.MyScrollView;
import com.xinxin.tool.BaseActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Acts as its own click listener for the header, bottom-bar and panel views, and as the
 * pull-to-refresh listener whose onRefreshStarted sends the user-info request.
 */
public class PersonalPageActivity extends BaseActivity implements
		View.OnClickListener, OnRefreshListener {

	/**
	 * True when the signed-in uid equals the page uid; set in initState and used to choose between
	 * the own-page controls (edit icon, certs, score, avatar panel) and the bottom action bar.
	 */
	private boolean isSelf;
	private ListView groupListView;
	private TextView talkTextView;
	private LinearLayout talkLayout;
	private LinearLayout bottomLayout;
	private TextView secondTextView;
	private ImageView secondIcon;
	private LinearLayout secondLayout;
	private LinearLayout certLayout;
	private TextView levelView;
	private TextView companyView;
	private TextView storeView;
	private TextView mainBusiView;
	private TextView introView;
	private ImageView iconView;
	private ImageView addContactIcon;
	private MyScrollView scrollView;
	private RelativeLayout titleLayout;
	private ItemText scoreItem;
	private ItemText managerItem;
	private ItemText infoItem;
	private ItemText companyItem;
	private ItemText contactsItem;
	private ItemText certsItem;
	/**
	 * Name from the name extra; when it is null or empty, setUserName replaces it with the
	 * server's name, so a caller-supplied name wins over the fetched one.
	 */
	private String userName = "";
	/**
	 * The uid of the profile shown; it is the key for the cached profile, the avatar URL and every
	 * request about this user.
	 */
	private String uid = "";
	private TextView userNameView;
	private TextView positionView;
	private Dialog addDialog;
	private TextView confirmButton;
	private TextView cancelButton;
	/**
	 * From the type extra; value 1 on the own page makes bindPersonalInfo open the photo panel as
	 * soon as info is bound.
	 */
	private int pageType = 0;
	private LinearLayout alertLayout;
	private PullToRefreshLayout refreshLayout;
	/**
	 * Optional contact record from the contact extra; its group list is preferred over the stored
	 * one when filling groups.
	 */
	private ContactsData contactsData = null;

	/**
	 * Finishes this page when a broadcast with the close action arrives; it is only registered
	 * while the window is attached.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context != null) {
				AppUtils.log("PersonalPageActivity",
						"close current activity when press exit button.");
				((PersonalPageActivity) context).finish();
			}
		}

	};
	private RelativeLayout filterBg;
	private LinearLayout filterLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the base
		// class's creation step runs; this class never calls getIntentData, findViews, initData or
		// setListeners itself.
		setContentView(R.layout.activity_personal_page);
		super.onCreate(savedInstanceState);
	}

	/** 注册广播接收管 **/
	private void registerCloseReceiver() {
		if (closeReceiver != null) {
			IntentFilter filter = new IntentFilter(
					"com.pelrirex.xunjia.ACTION_CLOSE_ACTIVITY");
			// Registration happens in onAttachedToWindow and is undone in onDetachedFromWindow, so
			// each register is paired with one unregister for the window's lifetime.
			registerReceiver(closeReceiver, filter);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		/**注册广播待接收管**/
		registerCloseReceiver();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterCloseReceiver();
	}

	/** 注销广播接收管 **/
	private void unregisterCloseReceiver() {
		if (closeReceiver != null) {
			unregisterReceiver(closeReceiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onPageStart(this, "PersonalPageActivity");
		// Begins a timed analytics event that onPause ends with the same identifiers.
		Analytics.onEventBegin(this, "XUH", "主页");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XUH", "主页");
		Analytics.onPageEnd(this, "PersonalPageActivity");
		// Leaving the page clears any running refresh indicator and loading dialog, so neither
		// remains when the user returns.
		stopRefresh(true);
		dismissLoading();
	}

	/**
	 * @param isHandShack 是否在资料加载后直接打开聊天
	 */
	public final static Intent newIntentWithContactWoshou(Context context, String uid, String userName,
			ContactsData contactsData, Boolean isHandShack) {
		// The woshou flag becomes fromHandshake, which opens the chat automatically the first time
		// info is bound for this user.
		Intent intent = new Intent(context, PersonalPageActivity.class);
		intent.putExtra("contact", contactsData);
		intent.putExtra("uid", uid);
		intent.putExtra("name", userName);
		intent.putExtra("woshou", isHandShack);
		return intent;
	}

	public final static Intent newIntentWithType(Context context, String uid,
			String userName, int type) {
		// The type extra becomes pageType; without it getIntentData falls back to 0.
		Intent intent = new Intent(context, PersonalPageActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("name", userName);
		intent.putExtra("type", type);
		return intent;
	}

	public final static Intent newIntentWithContact(Context context,
			String uid, String userName, ContactsData contacts) {
		// Carries the contact record whose groupinfo seeds the group dialog; listPosition comes
		// from a position extra that none of these three factories set, so it stays -1 unless the
		// caller adds it.
		Intent intent = new Intent(context, PersonalPageActivity.class);
		intent.putExtra("contact", contacts);
		intent.putExtra("uid", uid);
		intent.putExtra("name", userName);
		return intent;
	}

	/**
	 * Four rows open ProfileDetialSingleActivity with a tab index (info 0, manager 1, company 2,
	 * contacts 3), while certs and score open their own screens.
	 */
	private void bindItemListeners() {
		companyItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfileDetail(2);
			}
		});

		contactsItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfileDetail(3);
			}
		});

		managerItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfileDetail(1);
			}
		});

		infoItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProfileDetail(0);
			}

		});

		certsItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.startActivity(PersonalPageActivity.this,
						new Intent(PersonalPageActivity.this,
								CertificationActivity.class));
			}
		});

		scoreItem.setItemListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.startActivity(
						PersonalPageActivity.this,
						WebviewActivity.createIntent(PersonalPageActivity.this,
								"http://www.tripnet.example/m/jifen",
								1));
			}
		});
	}

	private void hideIcon(int resId) {
		// Looks the icon up by id and hides it only if the layout contains one.
		ImageView image = (ImageView) findViewById(resId);
		if (image != null) {
			image.setVisibility(View.GONE);
		}
	}

	private void updateItemVisibility() {
		// Each row's right-hand text is hidden, leaving only title, icon and arrow.
		certsItem.getTextViewContent().setVisibility(View.INVISIBLE);
		scoreItem.getTextViewContent().setVisibility(View.INVISIBLE);
		companyItem.getTextViewContent().setVisibility(View.INVISIBLE);
		contactsItem.getTextViewContent().setVisibility(View.INVISIBLE);
		infoItem.getTextViewContent().setVisibility(View.INVISIBLE);
		managerItem.getTextViewContent().setVisibility(View.INVISIBLE);
		setItemIcons();
		// The manager row and its icon stay only when the signed-in user's role is "1", whichever
		// page is shown.
		if (!AppConfig.user.role.equals("1")) {
			managerItem.setVisibility(View.GONE);
			hideIcon(R.id.itPersonalManager_icon);
		}
		// The certs and score rows, plus the two trailing dividers, appear only on the own page.
		if (isSelf) {
			certsItem.setVisibility(View.VISIBLE);
			scoreItem.setVisibility(View.VISIBLE);
			findViewById(R.id.ivLastDivider).setVisibility(View.VISIBLE);
			findViewById(R.id.ivLastDivider2).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.ivLastDivider).setVisibility(View.GONE);
			findViewById(R.id.ivLastDivider2).setVisibility(View.GONE);
			certsItem.setVisibility(View.GONE);
			scoreItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Gives every row the same arrow, its own title icon, and 15dp horizontal and 10dp vertical
	 * background padding.
	 */
	private void setItemIcons() {
		((ImageView) certsItem.getView(R.id.iv))
				.setImageResource(R.drawable.ic_arrow);
		((ImageView) companyItem.getView(R.id.iv))
				.setImageResource(R.drawable.ic_arrow);
		((ImageView) contactsItem.getView(R.id.iv))
				.setImageResource(R.drawable.ic_arrow);
		((ImageView) infoItem.getView(R.id.iv))
				.setImageResource(R.drawable.ic_arrow);
		((ImageView) managerItem.getView(R.id.iv))
				.setImageResource(R.drawable.ic_arrow);
		((ImageView) scoreItem.getView(R.id.iv))
				.setImageResource(R.drawable.ic_arrow);
		setTitleDrawable(infoItem.getTextViewTitle(), R.drawable.ic_personal_info);
		setTitleDrawable(companyItem.getTextViewTitle(), R.drawable.ic_personal_company);
		setTitleDrawable(contactsItem.getTextViewTitle(), R.drawable.ic_personal_contact);
		setTitleDrawable(certsItem.getTextViewTitle(), R.drawable.ic_personal_cert);
		setTitleDrawable(scoreItem.getTextViewTitle(), R.drawable.ic_personal_score);
		setTitleDrawable(managerItem.getTextViewTitle(), R.drawable.ic_personal_manager);
		infoItem.setBGPadding(AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F),
				AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F));
		companyItem.setBGPadding(AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F),
				AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F));
		contactsItem.setBGPadding(AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F),
				AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F));
		certsItem.setBGPadding(AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F),
				AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F));
		scoreItem.setBGPadding(AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F),
				AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F));
		managerItem.setBGPadding(AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F),
				AppUtils.dip2px(this, 15.0F), AppUtils.dip2px(this, 10.0F));
	}

	private void setTitleDrawable(TextView textView, int sourceId) {
		// setCompoundDrawables draws a drawable only within bounds already set on it, which is why
		// getTitleDrawable sets them first.
		textView.setCompoundDrawables(
				getTitleDrawable(sourceId), null,
				null, null);
		textView.setCompoundDrawablePadding(AppUtils.dip2px(this, 10.0F));
		textView.setTextColor(getResources().getColor(R.color.text_title_important_black));
	}

	private Drawable getTitleDrawable(int sourceId) {
		Drawable verDrawable = getResources().getDrawable(sourceId);
		AppUtils.log(
				"PersonalPageActivity",
				"drawable.getMinimumWidth() = "
						+ verDrawable.getMinimumWidth()
						+ " drawable.getMinimumHeight() = "
						+ verDrawable.getMinimumHeight());
		// Bounds use the drawable's minimum size; without bounds the title icon would not show.
		verDrawable.setBounds(0, 0, verDrawable.getMinimumWidth(),
				verDrawable.getMinimumHeight());
		return verDrawable;
	}

	private void updateRelation(PersonalInfoData data) {
		AppUtils.log("PersonalPageActivity", "relation = " + data.relation);
		// Maps the relation code to a bottom-bar state: 1 contact, 2 waiting, 3 agree, 0 or 4 add;
		// any other code leaves the bar as it was.
		if (data.relation.equals("1")) {
			showContactState();
		} else if (data.relation.equals("2")) {
			showWaitingState();
		} else if (data.relation.equals("3")) {
			showAgreeState();
		} else if (data.relation.equals("0") || data.relation.equals("4")) {
			showAddState();
		}
	}

	/** 增加好友 **/
	private void showAddState() {
		// The last bottom section is shown only in the contact state; the other three states hide
		// it and widen the second section to weight 2.
		bottomLastLayout.setVisibility(View.GONE);
		secondIcon.setImageResource(R.drawable.btn_personal_page_add);
		talkTextView.setVisibility(View.VISIBLE);
		talkTextView.setText(R.string.personal_add_msg);
		secondTextView.setVisibility(View.VISIBLE);
		secondTextView.setText(R.string.personal_second_add);
		secondLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 2f));
		// Sends a plain add request (uid_to_add) through the group dialog.
		secondLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog(0, false);
			}
		});
	}

	/**同意加 好友**/
	private void showAgreeState() {
		bottomLastLayout.setVisibility(View.GONE);
		secondIcon.setImageResource(R.drawable.btn_personal_page_add);
		secondLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 2f));
		talkTextView.setVisibility(View.VISIBLE);
		talkTextView.setText(R.string.personal_add_msg);
		secondTextView.setVisibility(View.VISIBLE);
		secondTextView.setText(R.string.personal_second_agree);
		// Agree sends the exchange variant (uid_to_exchange), so a success switches straight to
		// the contact state.
		secondLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddDialog(0, true);
			}
		});
	}

	/** 等待明片对方回应 **/
	private void showWaitingState() {
		bottomLastLayout.setVisibility(View.GONE);
		secondIcon.setImageResource(R.drawable.ic_personal_wait);
		secondLayout.setLayoutParams(new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 2f));
		talkTextView.setVisibility(View.VISIBLE);
		talkTextView.setText(R.string.personal_add_msg);
		secondTextView.setVisibility(View.VISIBLE);
		secondTextView.setText(R.string.personal_second_waiting);
		// Clears the listener, so tapping while waiting does nothing.
		secondLayout.setOnClickListener(null);
	}

	/** 是个人名片 显示拨打电话 **/
	private void showContactState() {
		// Reuses the second section as a call button; it does not reset the icon, text or layout
		// weight set by the other states.
		bottomLastLayout.setVisibility(View.VISIBLE);
		secondLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.onEvent(PersonalPageActivity.this, "XUH", "电话");
				// Reads personalInfo when tapped, so the number is whatever info was bound last.
				AppUtils.callPhone(personalInfo.phone,
						PersonalPageActivity.this);
			}
		});
	}

	private void showAddDialog(int type, final boolean isHandShack) {

		// The dialog is built once and reused; later calls only refresh its contents.
		if (addDialog == null) {
			addDialog = new Dialog(this, R.style.MDialogWithBackground);
			addDialog.setContentView(R.layout.dlg_add_contacts);
			addDialog.setCanceledOnTouchOutside(true);
		}

		// Views are looked up before the adapter and listeners are replaced on each show, so the
		// list starts from the current groups and the confirm button carries this call's handshake
		// flag.
		findDialogViews(addDialog.getWindow());

		refreshGroupAdapter();

		bindDialogListeners(isHandShack);
		addDialog.show();
	}

	/**
	 * isSwitch is the handshake flag: true sends an exchange request, false an add request.
	 */
	private void bindDialogListeners(final boolean isSwitch) {
		groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping anywhere on a row toggles its checkbox, not only the box itself.
				CheckBox checkStatus = (CheckBox) view
						.findViewById(R.id.cbCheckStatus);
				checkStatus.setChecked(!checkStatus.isChecked());
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ids = getSelectedGroupIds();
				// An empty string means no group was selected, so a warning is shown and the
				// dialog stays open.
				if (!TextUtils.isEmpty(ids)) {
					sendAddRequest(ids, isSwitch);
				} else {
					AlertUtil.showWarning(PersonalPageActivity.this,
							R.string.warn_selecte_group_first,
							alertLayout);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissAddDialog();
			}
		});
	}

	private void dismissAddDialog() {
		if (addDialog != null) {
			addDialog.dismiss();
		}
	}

	private void sendAddRequest(String gid, boolean isHandShack) {
		// A loginState of "-158" sends the user to login instead of posting.
		if (AppConfig.loginState.equals("-158")) {
			AppUtils.toLogin(this);
		} else {
			Analytics.onEvent(this, "XABAdd", "主页");
			Map<String, String> map = new HashMap<String, String>();
			map.put("my_uid", AppConfig.user.uid);
			map.put("group_id", gid);
			if (isHandShack) {
				map.put("uid_to_exchange", uid);
			} else {
				map.put("uid_to_add", uid);
			}
			// Kept in a field because addCallback has no other way to tell which request its
			// response belongs to; it picks the error texts and the state shown after success.
			isExchange = isHandShack;
			// Both branches post the same parameters to different endpoints through addLoader,
			// with its loading text set first; responses go to addCallback.
			if (isHandShack) {
				addLoader
						.setLoadingText(R.string.contacts_add_loading)
						.post(ApiUrls.baseUrl + ApiUrls.EXCHANGE_CONTACT + "?d=android&ver=3.6&sign=",
								map,
								addCallback, true, false);
			} else {
				addLoader
						.setLoadingText(R.string.contacts_add_loading)
						.post(ApiUrls.baseUrl + ApiUrls.ADD_CONTACT + "?d=android&ver=3.6&sign=",
								map,
								addCallback, true, false);
			}
		}
	}

	private void showAddError(int error, boolean isHandShack) {
		// Codes map to warnings separately for exchange and add requests, since -3 shows a
		// different message for each; codes not listed, including -4 for an exchange, show no
		// warning.
		if (isHandShack) {
			switch (error) {
			case -3:
				AlertUtil.showWarning(this,
						R.string.error_relation_added, alertLayout);
				break;
			case -5:
				AlertUtil.showWarning(this,
						R.string.error_relation_out_limit,
						alertLayout);
				break;
			case -6:
				AlertUtil.showWarning(this,
						R.string.error_relation_no_auth,
						alertLayout);
				break;
			case -7:
				AlertUtil.showWarning(this,
						R.string.error_relation_out_date_limit,
						alertLayout);
				break;
			}
		} else {
			switch (error) {
			case -3:
				AlertUtil.showWarning(this,
						R.string.error_relation_wait_for_request,
						alertLayout);
				break;
			case -4:
				AlertUtil.showWarning(this,
						R.string.error_relation_success,
						alertLayout);
				break;
			case -5:
				AlertUtil.showWarning(this,
						R.string.error_relation_out_limit,
						alertLayout);
				break;
			case -6:
				AlertUtil.showWarning(this,
						R.string.error_relation_no_auth,
						alertLayout);
				break;
			case -7:
				AlertUtil.showWarning(this,
						R.string.error_relation_out_date_limit,
						alertLayout);
				break;
			}
		}
	}

	/** 以逗号拼接选中的分组 id **/
	private String getSelectedGroupIds() {
		// Joins the gids of selected items with commas, e.g. items 3 and 7 selected and 5 not
		// gives "3,7"; no selection gives an empty string.
		StringBuffer sb = new StringBuffer();
		boolean isFirst = true;
		for (GroupItem item : ((GroupAdapter) groupListView.getAdapter())
				.getGroups()) {
			if (item.isSelected) {
				if (isFirst) {
					sb.append(item.gid);
					isFirst = false;
				} else {
					sb.append(",");
					sb.append(item.gid);
				}
			}
		}
		return sb.toString();
	}

	private List<GroupItem> copyGroups(List<GroupItem> sourceList) {
		// Builds new items with the same selection, name and gid, so the dialog works on copies
		// and groups changes only when a successful add copies the adapter's list back.
		List<GroupItem> groups = new ArrayList<GroupItem>();

		for (GroupItem item : sourceList) {
			GroupItem tempItem = new GroupItem();
			tempItem.isSelected = item.isSelected;
			tempItem.gname = item.gname;
			tempItem.gid = item.gid;
			groups.add(tempItem);
		}
		return groups;
	}

	private void refreshGroupAdapter() {
		// A new adapter per show discards selections left from a cancelled or failed attempt.
		GroupAdapter adapter = new GroupAdapter(this,
				copyGroups(groups));
		groupListView.setAdapter(adapter);
	}

	private void findDialogViews(Window window) {
		groupListView = (ListView) window.findViewById(R.id.lvXunjiaArea);
		confirmButton = (TextView) window.findViewById(R.id.tvDlgConfirm);
		cancelButton = (TextView) window.findViewById(R.id.tvDlgCancel);
	}

	private void updateBottomBar(PersonalInfoData data) {
		// The own page hides the bar; otherwise the add-contact icon and chat section route to
		// onClick.
		if (isSelf) {
			bottomLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			AppUtils.log("PersonalPageActivity", "data.phone = " + data.phone);
			addContactIcon.setOnClickListener(this);
			talkLayout.setOnClickListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		// The title bar starts transparent; the scroll listener darkens it as the page scrolls.
		titleLayout.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		ImageView image = (ImageView) findViewById(R.id.ivBack);
		image.setImageResource(R.drawable.ic_back_personal_page);
	}

	private void initState() {
		// Creates the panel controller and both requesters: httpLoader serves the info and detail
		// requests, addLoader the add and exchange requests, and both report into alertLayout.
		filterPanel = new CommentPanelController(false);
		httpLoader = new HttpRequester(this);
		httpLoader.setAlertView(alertLayout);
		addLoader = new HttpRequester(
				this, "");
		addLoader.setAlertView(alertLayout);
		// No server info yet; loadAvatar and the detail and edit screens read this flag.
		infoLoaded = false;
		if (AppConfig.user.uid.equals(uid)) {
			isSelf = true;
			findViewById(R.id.ivEdit).setVisibility(View.VISIBLE);
		} else {
			isSelf = false;
			findViewById(R.id.ivEdit).setVisibility(View.GONE);
		}
		// Runs after isSelf is set, because groups are only needed for the add dialog on another
		// user's page.
		loadGroups();
	}

	private void loadGroups() {
		if (!isSelf) {
			// Cleared first, so calling this again does not duplicate groups.
			groups.clear();
			if (contactsData != null && contactsData.groupinfo != null) {
				groups.addAll(contactsData.groupinfo);
			} else {

				// Falls back to the group list cached for the signed-in user.
				loadLastGroupsFromStore();
			}
		}
	}

	private void loadLastGroupsFromStore() {
		ContactsStore dao = ContactsStore.getInstance(this);
		Contacts contactsList = null;
		// Read or deserialisation failures are printed and leave groups empty, so the dialog then
		// lists nothing.
		try {
			contactsList = dao.loadContacts(AppConfig.user.uid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (contactsList != null && contactsList.data.groupinfo != null) {
			groups.addAll(contactsList.data.groupinfo);
		}
		AppUtils.log("PersonalPageActivity", "mLastGroup = " + groups.size());
	}

	private void loadLocalProfile() {
		ContactsStore dao = ContactsStore.getInstance(this);
		// A cached profile for this uid is shown at once; without one, finishRefresh starts the
		// pull-to-refresh so the page is filled from the server instead.
		profileData = dao.getProfile(uid);
		if (profileData != null && profileData.personal_info_data != null) {
			bindPersonalInfo(profileData.personal_info_data);
		} else {
			finishRefresh();
		}

	}

	private void requestUserInfo() {
		// Prevents overlapping requests; the flag is cleared only by handler message 2, one second
		// after infoCallback reports any outcome.
		if (!isLoadingInfo) {
			isLoadingInfo = true;
			httpLoader.post(ApiUrls.baseUrl + ApiUrls.USER_INFO_V1 + "?d=android&ver=3.6&sign=",
					buildRequestParams(BaseActivity.RequestType.GetType), infoCallback, true,
					false);
		}
	}

	private void cropImage(final String path) {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		// Equal aspect values ask the crop screen for a square; the result comes back as request
		// 111 in onActivityResult.
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 3);
		startActivityForResult(intent, 111);
	}

	private void saveProfileAsync(final PersonalInfoData inforData) {
		// Edits from the edit screen (updatedProfile) take precedence over the cached profile, and
		// the fresh personal info is put into whichever object is used before the background
		// thread saves it under uid.
		if (profileData == null) {
			profileData = new ProfileDetialData();
		}
		if (updatedProfile != null) {
			profileData = updatedProfile;
		}
		profileData.personal_info_data = inforData;
		final ProfileDetialData toSave = profileData;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactsStore dao = ContactsStore.getInstance(PersonalPageActivity.this);
				dao.saveProfile(uid, toSave);
			}
		}).start();
	}

	private void bindPersonalInfo(final PersonalInfoData data) {
		// Stored as personalInfo for the call button, openChat and addToContacts before the header
		// is filled.
		personalInfo = data;
		AppUtils.showCertIcons(this, certLayout, data.certMask);
		AppUtils.showLevel(this, levelView, data.vip, data.level, data.role);

		companyView.setText(data.companyName);
		storeView.setText(data.new_department);
		mainBusiView.setText(data.mainBusi);
		setIntro(data.intro);
		setLocation(data.locate, data.position);
		setUserName(data.name);
		loadAvatar();
		updateBottomBar(data);
		if (!isSelf) {
			updateRelation(data);
			// fromHandshake is cleared before opening chat, so a later bind, such as after a
			// refresh, does not open it again.
			if (fromHandshake) {
				fromHandshake = false;
				openChat();
			}
		} else {
			// pageType 1 on the own page shows the photo panel as soon as info is bound, whether
			// from cache or server.
			if (pageType == 1) {
				showFilterPanel();
			}
		}
	}

	private void setIntro(String text) {
		// A null or empty intro shows a placeholder string.
		if (TextUtils.isEmpty(text)) {
			introView
					.setText(R.string.personal_homepage_intro_null);
		} else {
			introView.setText(text);
		}
	}

	private void setLocation(String cardLocal, String postion) {
		// Only the position text is displayed; null or empty becomes blank.
		if (TextUtils.isEmpty(postion)) {
			postion = "";

		}
		positionView.setText(postion);

	}

	private void setUserName(String name) {
		// A name from the intent wins; when it is null or empty, the bound name is shown and kept
		// in userName for chat intents.
		if (TextUtils.isEmpty(userName)) {
			userNameView.setText(name);
			userName = name;
		} else {
			userNameView.setText(userName);
		}
	}

	private void loadAvatar() {
		// Before any successful server load the normal display call is used, afterwards the
		// loader's displayFresh variant; both build the URL from the uid through formatPhotoUrl.
		if (!infoLoaded) {
			ImageLoader.displayImage(
					PersonalPageActivity.this,
					AppUtils.formatPhotoUrl(uid,
							"http://www.tripnet.example/uploads/photos/%s/m_%s.png"),
					iconView);
		} else {
			ImageLoader.displayFresh(
					PersonalPageActivity.this,
					AppUtils.formatPhotoUrl(uid,
							"http://www.tripnet.example/uploads/photos/%s/m_%s.png"),
					iconView);
		}
	}

	private void findItemViews() {
		scoreItem = (ItemText) findViewById(R.id.itPersonalJifen);
		infoItem = (ItemText) findViewById(R.id.itPersonalInfo);
		managerItem = (ItemText) findViewById(R.id.itPersonalManager);
		companyItem = (ItemText) findViewById(R.id.itPersonalCompany);
		contactsItem = (ItemText) findViewById(R.id.itPersonalContacts);
		certsItem = (ItemText) findViewById(R.id.itPersonalCerts);
	}

	private void initRefresh() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);

		// Only the scroll view can be pulled, and this activity receives onRefreshStarted.
		ActionBarPullToRefresh.from(this).theseChildrenArePullable(scrollView).listener(this)
				.setup(refreshLayout);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back behaves like the back icon: after a successful add it returns result 108 with the
		// caller's list position, then finishes; returning true stops further key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasChanged) {
				Intent intent = new Intent();
				intent.putExtra("list_position",
						listPosition);
				setResult(108, intent);
			}
			AppUtils.finishActivity(this);
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Nulling the reference lets showLoading build a new dialog next time.
			loadingDialog = null;
		}
	}

	private void showLoading() {
		// Creates a dialog only when none exists, so repeated calls do not stack dialogs.
		if (loadingDialog == null) {
			loadingDialog = AppUtils.createLoadingDialog(this, "");
		}
	}

	/**
	 * Handles add and exchange responses; failures only end the loading state and close the
	 * dialog, and responseError also shows the code-specific warning.
	 */
	private HttpCallbacks.HttpCallback2 addCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void serviceError(int err) {
			addLoader.dismissLoading();
			dismissAddDialog();
			AppUtils.log("PersonalPageActivity", "add_serviceError");
		}

		@Override
		public void noNetWorkError() {
			addLoader.dismissLoading();
			dismissAddDialog();
			AppUtils.log("PersonalPageActivity", "add_noNetWorkError");
		}

		@Override
		public void resolveDataError(Exception e) {
			addLoader.dismissLoading();
			dismissAddDialog();
			AppUtils.log("PersonalPageActivity", "add_resolveDataError");
		}

		@Override
		public void responseError(int error) {
			addLoader.dismissLoading();
			showAddError(error, isExchange);
			dismissAddDialog();
			AppUtils.log("PersonalPageActivity", "add_responseError");
		}

		@Override
		public void responseSuccessed(String responseContent) {
			AppUtils.log("PersonalPageActivity", "add_responseSuccessed");
			groups.clear();
			// The adapter's working copies, with the new selections, become the stored groups for
			// the next dialog.
			groups.addAll(((GroupAdapter) groupListView.getAdapter()).getGroups());
			// Marks contacts as changed for other screens, and sets hasChanged so leaving returns
			// result 108.
			AppConfig.contactsUpdated = true;
			hasChanged = true;
			AlertUtil.showSuccess(PersonalPageActivity.this,
					R.string.personal_add_successed, alertLayout);
			// Re-fetches info so the relation code matches the server, while the bottom bar
			// switches immediately below.
			requestUserInfo();
			if (isExchange) {
				showContactState();
			} else {
				showWaitingState();
			}
			dismissAddDialog();
			addLoader.dismissLoading();
		}
	};
	/**
	 * Group choices for the add dialog; filled by loadGroups and replaced after a successful add.
	 */
	private List<GroupItem> groups = new ArrayList<GroupItem>();
	private boolean isLoadingInfo;
	private HttpRequester httpLoader;
	private HttpRequester addLoader;
	private PersonalInfoData personalInfo;
	private ProfileDetialData profileData;
	private LinearLayout bottomLastLayout;
	/**
	 * The newest photo chosen after a camera shot; its path is replaced with the cropped one
	 * before upload.
	 */
	private PhotoItem photoInfo;
	/**
	 * True once info has come from the server; set back to false by result code 10 and by
	 * saveProfileInBackground.
	 */
	private boolean infoLoaded;
	/** 是否从握手跳转进来 **/
	private boolean fromHandshake;
	/**
	 * Handshake flag of the latest add request, read by addCallback.
	 */
	private boolean isExchange = false;
	private ProfileDetialData currentProfile;
	/**
	 * Profile returned by the edit screen with result 11; once set, every saveProfileAsync saves
	 * into it.
	 */
	private ProfileDetialData updatedProfile;
	private CommentPanelController filterPanel;
	private AlertDialog loadingDialog;
	/**
	 * Set after a successful add; makes back return result 108.
	 */
	private boolean hasChanged = false;
	private int listPosition;

	/**
	 * Each of the five outcomes ends in scheduleDone, so isLoadingInfo and the refresh indicator
	 * are reset one second after the response.
	 */
	HttpCallbacks.HttpCallback2 infoCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void serviceError(int err) {
			scheduleDone();
		}

		@Override
		public void noNetWorkError() {
			scheduleDone();
		}

		@Override
		public void resolveDataError(Exception e) {
			scheduleDone();
		}

		@Override
		public void responseError(int error) {
			scheduleDone();
		}

		@Override
		public void responseSuccessed(String responseContent) {
			// Set before binding, so loadAvatar inside bindPersonalInfo uses the fresh loader.
			infoLoaded = true;
			PersonalInfo info = AppUtils.parseJson(
					responseContent, PersonalInfo.class);
			bindPersonalInfo(info.data);
			// Caching after binding lets the next visit show this info before the network answers.
			saveProfileAsync(info.data);
			scheduleDone();
		}

		private void scheduleDone() {
			handler.sendEmptyMessageDelayed(2, 1000);
		}
	};

	/**
	 * Message 2 ends an info request; message 3 continues after the camera by dropping the loading
	 * dialog, taking the newest photo and opening the crop screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				isLoadingInfo = false;
				stopRefresh(false);
				break;
			case 3:
				dismissLoading();
				ImageLoader.loadLatestPhoto(PersonalPageActivity.this,
						new ImageLoader.PhotoLoadCallback() {
							@Override
							public void onPhotoLoaded(PhotoItem path) {
								photoInfo = path;
								cropImage(path.path);
							}
						});
				break;
			}
		}
	};

	@Override
	public void getIntentData() {
		// Reads the extras the factory methods write; missing ones leave name and uid null,
		// position -1, type 0 and no handshake.
		Intent intent = getIntent();
		if (intent != null) {
			userName = intent.getStringExtra("name");
			uid = intent.getStringExtra("uid");
			contactsData = (ContactsData) intent
					.getSerializableExtra("contact");
			listPosition = intent.getIntExtra("position", -1);
			pageType = intent.getIntExtra("type", 0);
			fromHandshake = intent.getBooleanExtra("woshou", false);
		}
	}

	@Override
	public void findViews() {
		// Must run before initData and setListeners, which use these views; initRefresh needs
		// scrollView, so it comes after the lookups.
		filterBg = (RelativeLayout) findViewById(R.id.rlBgFilter);
		filterLayout = (LinearLayout) findViewById(R.id.llFilter);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		userNameView = (TextView) findViewById(R.id.tvUserName);
		positionView = (TextView) findViewById(R.id.tvUserDpPosition);
		scrollView = (MyScrollView) findViewById(R.id.svPersonalPage);
		bottomLayout = (LinearLayout) findViewById(R.id.llBottom);
		addContactIcon = (ImageView) findViewById(R.id.ivPersonalAddtoContact);
		talkTextView = (TextView) findViewById(R.id.tvPersonalTalk);
		talkLayout = (LinearLayout) findViewById(R.id.llPersonalTalk);
		secondIcon = (ImageView) findViewById(R.id.ivPersonalSecond);
		secondTextView = (TextView) findViewById(R.id.tvPersonalSecond);
		secondLayout = (LinearLayout) findViewById(R.id.llPersonalSecond);
		titleLayout = (RelativeLayout) findViewById(R.id.rlTitle);
		certLayout = (LinearLayout) findViewById(R.id.llCert);
		levelView = (TextView) findViewById(R.id.tvLV);
		companyView = (TextView) findViewById(R.id.tvUserCompany);
		storeView = (TextView) findViewById(R.id.tvStore);
		mainBusiView = (TextView) findViewById(R.id.tvMainBusi);
		introView = (TextView) findViewById(R.id.tvUserIntro);
		iconView = (ImageView) findViewById(R.id.ivIcon);
		bottomLastLayout = (LinearLayout) findViewById(R.id.llPersonalBottomLast);
		initRefresh();
		findItemViews();
	}

	@Override
	public void initData() {
		// initState comes first because it sets isSelf and the requesters, which the binding in
		// loadLocalProfile and the row visibility in updateItemVisibility depend on.
		initState();
		initTitleBar();
		loadLocalProfile();
		updateItemVisibility();
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.ivEdit).setOnClickListener(this);
		findViewById(R.id.ivIcon).setOnClickListener(this);
		findViewById(R.id.llCancel).setOnClickListener(this);
		findViewById(R.id.llPhotoBucket).setOnClickListener(this);
		findViewById(R.id.llCamera).setOnClickListener(this);
		filterBg.setOnClickListener(this);
		bindItemListeners();
		scrollView.setOnScrollListener(new MyScrollView.OnScrollListener() {

			@Override
			public void onScrolling() {
				AppUtils.log("PersonalPageActivity", "onScrolling");
			}

			@Override
			public void onScrollStopped() {
				AppUtils.log("PersonalPageActivity", "onScrollStopped");
			}

			@Override
			public void onScrollChanged(int x, int y, int oldX, int oldY) {
				AppUtils.log("PersonalPageActivity", "onScrollChanged x= " + x
						+ " y = " + y);
				ColorDrawable colorDrawable = new ColorDrawable(getResources()
						.getColor(R.color.black));
				int alpha = 0;
				/** 标题栏背景随滚动距离逐渐变暗，透明度上限为 60 **/
				if (y != 0 && y >= 0) {
					// For example, y 100 gives rate 0.2 and alpha 51; y 200 gives 102, which is
					// capped to 60; y 0 or below keeps alpha 0, a fully transparent bar.
					double rate = y / 500.0;
					alpha = (int) (rate * 255);
					AppUtils.log("PersonalPageActivity", "rate = " + rate
							+ " alpha = " + alpha);

					if (alpha > 60) {
						alpha = 60;
					}
				}
				colorDrawable.setAlpha(alpha);
				titleLayout.setBackgroundDrawable(colorDrawable);
			}
		});
	}

	public Map<String, String> buildRequestParams(BaseActivity.RequestType type) {
		// Only GetType adds my_uid and uid; any other type returns an empty map.
		Map<String, String> map = new HashMap<String, String>(2);
		if (BaseActivity.RequestType.GetType == type) {
			map.put("my_uid", AppConfig.user.uid);
			map.put("uid", uid);
		}
		return map;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 is the chat screen: OK refreshes this page, and any other result closes this
		// page too.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				finishRefresh();
			} else {
				finish();
			}
		} else if (requestCode == 111) {
			handleCropResult(data, resultCode);
		} else {
			// Other requests, mostly started with code 0, are told apart by result code.
			switch (resultCode) {
			case 10:
				// Result 10 marks server info as not loaded.
				infoLoaded = false;
				break;
			case 11:
				// Result 11 carries the edited profile, kept for the next cache save, and the page
				// then refreshes.
				updatedProfile = (ProfileDetialData) data
						.getSerializableExtra("return_profile_detial");
				AlertUtil.showSuccess(PersonalPageActivity.this,
						R.string.edit_personal_data_update_successed,
						alertLayout);
				finishRefresh();
				break;
			case 12:
				// Result 12 records that a cert was uploaded and closes the photo panel.
				PrefUtil.setCertUploaded(this, true);
				filterPanel.hidePanel(filterBg, filterLayout, null, false);
				AlertUtil.showSuccess(PersonalPageActivity.this,
						R.string.upload_cert_successed, alertLayout);
				finishRefresh();
				break;
			case RESULT_OK:
				// RESULT_OK matters only for request 16, the camera; message 3 follows one second
				// later, after which the newest photo is loaded and cropped.
				if (requestCode == 16) {
					showLoading();
					handler.sendEmptyMessageDelayed(3, 1000);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void openEditProfile() {
		// Edits the signed-in user's cached profile; without a cache a warning is shown instead.
		ContactsStore dao = ContactsStore.getInstance(this);
		currentProfile = dao.getProfile(AppConfig.user.uid);
		if (currentProfile != null) {
			AppUtils.startActivityForResult(
					this,
					EditPersonalDataActivity.createIntent(this,
							currentProfile, infoLoaded),
					0);
		} else {
			AlertUtil.showWarning(this,
					R.string.error_personal_turn_to_detial,
					alertLayout);
		}
	}

	private void openProfileDetail(int pageType) {
		// Opens the detail screen at the given tab for this page's uid from the cached profile;
		// the parameter shadows the pageType field.
		ContactsStore dao = ContactsStore.getInstance(this);
		currentProfile = dao.getProfile(uid);
		if (currentProfile != null) {
			Intent intent = ProfileDetialSingleActivity.createIntent(this,
					currentProfile, uid, infoLoaded, pageType);

			AppUtils.startActivityForResult(this, intent, 0);
		} else {
			AlertUtil.showWarning(this,
					R.string.error_personal_turn_to_detial,
					alertLayout);
		}
	}

	private void showFilterPanel() {
		filterPanel.showPanel(this.filterBg, this.filterLayout, false, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBgFilter:
			filterPanel.hidePanel(filterBg, filterLayout, null, false);
			break;
		case R.id.llPhotoBucket:
			// Album choice opens the bucket screen with 88 without hiding the panel, unlike camera
			// and cancel.
			AppUtils.startActivityForResult(this, PhotosLoadBucketCertActivity.createIntent(this, false, 88), 0);
			break;
		case R.id.llCamera:
			filterPanel.hidePanel(this.filterBg, this.filterLayout, null, false);
			// The camera result comes back as request 16.
			AppUtils.openCamera(this, 16,
					alertLayout);
			break;
		case R.id.llCancel:
			filterPanel.hidePanel(this.filterBg, this.filterLayout, null, false);
			break;
		case R.id.ivIcon:
			// Only the own page opens the photo panel from the avatar.
			if (isSelf) {
				showFilterPanel();
			}
			break;
		case R.id.ivBack:
			if (hasChanged) {
				Intent intent = new Intent();
				intent.putExtra("list_position",
						listPosition);
				setResult(108, intent);
			}
			AppUtils.finishActivity(this);
			break;
		case R.id.llPersonalTalk:
			Analytics.onEvent(this, "XUH", "握手");
			// Chat needs the cached profile's authFlag and relation; without it the tap does
			// nothing.
			if (profileData != null && profileData.personal_info_data != null) {
				Intent intent = MessageChatAcitivty
						.createIntent(
								this,
								uid,
								userName,
								profileData.personal_info_data.authFlag,
								profileData.personal_info_data.relation);
				AppUtils.startActivityForResult(this, intent, 100);
			}
			break;
		case R.id.ivPersonalAddtoContact:
			addToContacts();
			break;
		case R.id.ivEdit:
			openEditProfile();
			break;
		}
	}

	private void openChat() {
		// Reads personalInfo, so it is only called from bindPersonalInfo after that field is set.
		Intent intent = MessageChatAcitivty.createIntent(this, uid, userName,
				personalInfo.authFlag, personalInfo.relation);
		AppUtils.startActivityForResult(this, intent, 100);
	}

	/** 添加到通讯录 **/
	private void addToContacts() {
		// Saving needs bound info and a relation of 1 or 2; without info a loading warning is
		// shown.
		if (personalInfo != null) {
			if (personalInfo.relation.equals("1")
					|| personalInfo.relation.equals("2")) {
				ContactsStore dao = ContactsStore.getInstance(this);
				currentProfile = dao.getProfile(uid);
				if (currentProfile == null) {
					// Falls back to the page's profileData when the store has nothing for this
					// uid.
					currentProfile = profileData;
				}
				// Without user details the detail request goes first, and userCallback inserts the
				// contact when it answers.
				if (currentProfile.userinfo == null) {
					fetchUserDetail(uid);
				} else {
					Analytics.onEvent(this, "XUH", "保存到通讯录");
					insertContact();
				}
			} else {
				AlertUtil.showWarning(this, R.string.error_add_contacts_first,
						alertLayout);
			}
		} else {
			AlertUtil.showWarning(this, R.string.loading, alertLayout);
		}
	}

	private void insertContact() {

		// Opens the system's new-contact screen prefilled through the standard insert extras;
		// nothing is saved until the user confirms there.
		Intent intent = new Intent("android.intent.action.INSERT",
				ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra("name", currentProfile.userinfo.contact_name);
		intent.putExtra("phone", currentProfile.contact.cellphone);
		intent.putExtra("email", currentProfile.contact.email);
		intent.putExtra("email_type", "个人");
		intent.putExtra("company", personalInfo.companyName);
		// Department and position are joined with no separator, e.g. Sales and Manager give
		// SalesManager.
		intent.putExtra(
				"job_title",
				currentProfile.userinfo.department
						+ currentProfile.company.position);
		intent.putExtra("notes",
				"QQ" + " : " + currentProfile.contact.qq);
		intent.putExtra("postal", currentProfile.contact.addr);
		intent.putExtra("postal_type", "公司");
		startActivity(intent);
	}

	/** 获取用户详细资料 **/
	private void fetchUserDetail(String uid) {
		// Same login check as sendAddRequest.
		if (AppConfig.loginState.equals("-158")) {
			AppUtils.toLogin(this);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("my_uid", AppConfig.user.uid);
			map.put("uid", uid);
			httpLoader.post(
					ApiUrls.baseUrl + ApiUrls.USER_INFO_DETAIL_V1 + "?d=android&ver=3.6&sign=", map,
					userCallback, true, false);
		}
	}

	/**
	 * Failures only log, so a failed detail request saves nothing and shows no message.
	 */
	private HttpCallbacks.HttpCallback2 userCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void serviceError(int err) {
			AppUtils.log("PersonalPageActivity", "user_serviceError");
		}

		@Override
		public void noNetWorkError() {
			AppUtils.log("PersonalPageActivity", "user_noNetWorkError");
		}

		@Override
		public void resolveDataError(Exception e) {
			AppUtils.log("PersonalPageActivity", "user_resolveDataError");
		}

		@Override
		public void responseError(int error) {
			AppUtils.log("PersonalPageActivity", "user_responseError");
		}

		@Override
		public void responseSuccessed(String responseContent) {
			AppUtils.log("PersonalPageActivity", "user_responseSuccessed");
			ProfileDetial profileDetial = AppUtils.parseJson(
					responseContent, ProfileDetial.class);
			// Copies the five detail sections into currentProfile, the object addToContacts
			// picked, so insertContact and the cache save both see them.
			currentProfile.company = profileDetial.data.company;
			currentProfile.contact = profileDetial.data.contact;
			currentProfile.exp = profileDetial.data.exp;
			currentProfile.userinfo = profileDetial.data.userinfo;
			currentProfile.stuExp = profileDetial.data.stuExp;

			insertContact();

			saveProfileInBackground();
		}
	};

	private void saveProfileInBackground() {
		// Saves currentProfile as it is when the thread runs, then clears infoLoaded from that
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactsStore dao = ContactsStore.getInstance(PersonalPageActivity.this);
				dao.saveProfile(uid, currentProfile);
				infoLoaded = false;
			}
		}).start();

	}

	@Override
	public void onRefreshStarted(View view) {
		requestUserInfo();
	}

	private void stopRefresh(boolean delay) {
		// Hides the refresh indicator.
		refreshLayout.setRefreshComplete();
	}

	private void finishRefresh() {
		// Starts the layout's refresh from code; used when there is no cache and after results
		// that change the profile.
		refreshLayout.startRefresh();
	}

	private void handleCropResult(Intent data, int resultCode) {
		// Needs both the crop result and the photo picked by message 3, then uploads the cropped
		// path with 88; with no data, result -7 shows an empty-image warning and other results do
		// nothing.
		if (data != null && photoInfo != null) {
			photoInfo.path = data.getStringExtra("image-path");
			AppUtils.startActivityForResult(
					this,
					PhotoUploadOtherActivity.newIntent(this, photoInfo.path, 88),
					0);
		} else {
			if (resultCode == -7) {
				AlertUtil.showWarning(this, R.string.error_image_null,
						alertLayout);
			}
		}
	}
}
