/*
 * Shows the message box: a ListView whose header rows summarize group sending, system, shop, B2B
 * and DIY notices, and whose body lists SMS conversations stored by MessageDao. Local data is
 * shown first. A pull-to-refresh, a push broadcast or an empty list fetches messages newer than
 * the saved time, and a background thread stores them before refreshData reloads the screen.
 * refreshData rebuilds contact names kept index-aligned with smsList, from a stored contact set or
 * an online lookup, and recounts unread items off the UI thread. Tapping a header opens the notice
 * list for its type code and tapping a conversation opens a chat; the results of those screens
 * decide whether everything or only the counts is reloaded.
 */
package com.pelrirex.xunjia.activity.msgbox;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.MessageListAdapter;
import com.pelrirex.xunjia.span.ClickableLinkSpan;
import com.pelrirex.xunjia.holder.MessageItemHolder;
import com.pelrirex.xunjia.common.message.entities.LastMessage;
import com.pelrirex.xunjia.common.message.entities.MessageNotice;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.peer.contacts.NewContacts;
import com.pelrirex.xunjia.common.peer.contacts.NewContactsDataItem;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.DateUtil;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.util.http.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.customviews.TextViewFixTouchConsume;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.linechat.activity.MessageListAcitivty;
import com.pelrirex.xunjia.views.floatwindow.FloatWindow;
import com.pelrirex.xunjia.views.floatwindow.FloatWindowService;
import com.xinxin.tool.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 消息sms,notic,聊天的主窗口
 * 
 */
@SuppressLint("HandlerLeak")
public class MessageAcitivty extends BaseActivity implements OnClickListener,
		OnRefreshListener {

	/**
	 * Kinds of header row; createHolder decides from the current user whether each kind actually
	 * gets a row.
	 */
	public enum MessageType {
		SYS, B2B, SHOP, DIY, GROUPMSG
	}

	//Utils
	private UpdateReceiver updateReceiver;
	/**
	 * Separate requesters for the message fetch and the contact lookup, both created in
	 * initComponents and given alertLayout for their error display.
	 */
	private HttpRequester latestMsgRequester;
	private HttpRequester contactsRequester;
	private MessageDao messageDao;

	// State
	private int lastUnreadTotal;
	/**
	 * Read from the "push" extra in readIntent; when true, initComponents starts a refresh at
	 * once.
	 */
	private boolean pushFlag;
	/**
	 * Whether a contact set is already stored under the user's uid plus "N"; saveContacts then
	 * updates it instead of inserting a new one.
	 */
	private boolean contactsCached;
	/**
	 * Starts at the five possible header rows and drops by one for each row createHolder skips, so
	 * a list position minus this value is an index into smsList.
	 */
	private int headerCount = 5;
	/**
	 * Comma-joined contact uids from the last loadContacts; sent to the contact lookup and saved
	 * together with its result.
	 */
	String userIds;

	//Lists
	private MessageListAdapter adapter;
	/**
	 * The adapter is built on these two list objects, so they are refilled in place; contactItems
	 * is kept at one entry per SMS with the same index.
	 */
	private List<MessageSms> smsList = new ArrayList<MessageSms>();;
	private List<NewContactsDataItem> contactItems = new ArrayList<NewContactsDataItem>();;

	//headers
	private MessageItemHolder groupHolder;
	private MessageItemHolder systemHolder;
	/**
	 * shopHolder, b2bHolder and diyHolder are null when the user lacks the matching role, and
	 * every bind and count method checks for that.
	 */
	private MessageItemHolder shopHolder;
	private MessageItemHolder b2bHolder;
	private MessageItemHolder diyHolder;

	// Title
	private TextView titleView;
	private Button rightButton;
	private TextView unreadCountView;

	//UI
	private LinearLayout alertLayout;
	private ListView messageList;

	// Pull down to refresh
	private PullToRefreshLayout refreshLayout;

	//Handlers
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String json;
			// what 0 carries the fetched JSON, 1 reports a failed fetch, and 2 shows the floating
			// window after the screen is destroyed; any other code only reaches the default
			// handling.
			switch (msg.what) {
			case 0:
				json = (String) msg.obj;
				// The indicator is ended before saving, because saving runs on its own thread and
				// redraws the list only when done.
				setRefreshing(false);
				saveLastMessages(json);
				break;
			case 1:
				AlertUtil.show(MessageAcitivty.this,
						R.string.error_refreash_faild, alertLayout);
				setRefreshing(false);
				break;
			case 2:
				FloatWindow.show(MessageAcitivty.this.getApplicationContext());
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Handles the contact lookup: a parsed reply is stored and used to rebuild contact names,
	 * while the failure callbacks only show the refresh-failed alert, or the no-network alert.
	 */
	private HttpCallback2 contactsListener = new HttpCallback2() {

		@Override
		public void onStatusError(int err_code) {
			AlertUtil.show(MessageAcitivty.this,
					R.string.error_refreash_faild, alertLayout);
		}

		@Override
		public void onSuccess(String response_json_string) {
			NewContacts contacts;
			AppUtils.log("MessageAcitivty", "response_json_string = "
					+ response_json_string);
			contacts = AppUtils.parseJson(response_json_string,
					NewContacts.class);
			// contactsCached, set by loadContacts or checkContactsCache, picks update versus
			// insert.
			saveContacts(contacts, contactsCached, "N");
			updateContactItems(contacts);
		}

		@Override
		public void onFailure(int err_code) {
			AlertUtil.show(MessageAcitivty.this,
					R.string.error_refreash_faild, alertLayout);
		}

		@Override
		public void onException(Exception e) {
			AlertUtil.show(MessageAcitivty.this,
					R.string.error_refreash_faild, alertLayout);
		}

		@Override
		public void onNoNetwork() {
			AlertUtil.show(MessageAcitivty.this,
					R.string.no_network, alertLayout);
		}
	};

	/**
	 * Every outcome is forwarded to uiHandler with a one second delay, so the result is handled on
	 * the handler's thread and the refresh indicator stays up at least that long.
	 */
	private HttpCallback2 msgListener = new HttpCallback2() {

		@Override
		public void onFailure(int err_code) {
			uiHandler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override
		public void onSuccess(String json) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = json;
			uiHandler.sendMessageDelayed(msg, 1000);
		}

		@Override
		public void onStatusError(int err_code) {
			uiHandler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override
		public void onNoNetwork() {
			uiHandler.sendEmptyMessageDelayed(1, 1000);
		}

		@Override
		public void onException(Exception e) {
			uiHandler.sendEmptyMessageDelayed(1, 1000);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message_main);
		super.onCreate(savedInstanceState);

		// Register task activity
		ActivityStack.getInstance().add("MessageAcitivty", this);
		// Applies the FloatWindow style as this window's enter and exit animation.
		getWindow().getAttributes().windowAnimations = R.style.FloatWindow;
	}

	/**
	 * The "push" extra is read back in readIntent; passing true makes the screen start a refresh
	 * as soon as it is set up.
	 */
	public static Intent createIntent(Context context, boolean pushFlag) {
		Intent intent = new Intent(context, MessageAcitivty.class);
		intent.putExtra("push", pushFlag);
		return intent;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		// Back is consumed here and routed through AppUtils.closeActivity, the same path the back
		// icon takes in onClick.
		case KeyEvent.KEYCODE_BACK:
			AppUtils.closeActivity(this);
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Prefers the short company name and falls back to the full company name when the short one is
	 * null or empty.
	 */
	private String getDisplayName(NewContactsDataItem item) {
		String result;
		if (TextUtils.isEmpty(item.company_short_name)) {
			result = item.company;
		} else {
			result = item.company_short_name;
		}
		return result;
	}

	/**
	 * Shows stored data first, and starts a network refresh only when no SMS is stored locally.
	 */
	private void initListData() {
		refreshData();
		if (smsList.size() == 0) {
			startRefreshing();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.log("MessageAcitivty", "onResume");
		// Page and event timing started here is ended in onPause under the same names.
		Analytics.onPageStart(this, "MessageAcitivty");
		Analytics.onEventStart(this, "XChat", "列表");
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is registered while the window is attached and unregistered in
		// onDetachedFromWindow, so push broadcasts trigger a fetch only in that span.
		this.registerReceiver(updateReceiver, new IntentFilter(
				"com.pelrirex.xunjia.pushToUpdate.other"));
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.unregisterReceiver(updateReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(this, "XChat", "列表");
		Analytics.onPageEnd(this, "MessageAcitivty");
		// setRefreshing completes the layout's refresh state, so leaving the screen stops any
		// running indicator.
		setRefreshing(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Posted half a second ahead with the application context because this activity is going
		// away; allowShow undoes the false set in initComponents.
		uiHandler.sendEmptyMessageDelayed(2, 500);
		FloatWindowService.allowShow = true;
	}

	private void fetchLatestMessages() {
		// When AppConfig.status is "-158", no request is sent and AppUtils.handleStatusError takes
		// over.
		if (AppConfig.status.equals("-158")) {
			AppUtils.handleStatusError(this);
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", AppConfig.user.uid);
			// since is the time saved by saveLastMessages for this uid, so each fetch asks only
			// for messages after the last stored batch.
			map.put("since",
					PrefUtil.getLastMsgTime(this, AppConfig.user.uid));
			latestMsgRequester.sendGet(ApiUrls.baseUrl + ApiUrls.FETCH_LATEST_MSG_V1 + "?d=android&ver=3.6&sign=" ,
	        		map, msgListener, true, false);
		}
	}

	private void saveContacts(final NewContacts contacts,
			final boolean contactsCached, final String subStr) {

		// Nothing is written when the reply has no data or no list; the key is the uid plus
		// subStr, and the caller passes "N".
		if (contacts.data != null && contacts.data.list != null) {
			MessageDao dao = MessageDao.getInstance(this);
			if (contactsCached) {
				String keyName = AppConfig.user.uid + subStr;
				dao.updateContacts(keyName, userIds, contacts);
			} else {
				dao.insertContacts(AppConfig.user.uid + subStr, userIds, contacts);
			}
		}
	}

	private void saveLastMessages(final String json) {
		// Parsing and database writes run on a new thread; refreshData then goes back to the UI
		// thread because it touches the adapter and views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				LastMessage msg = AppUtils.parseJson(
						json, LastMessage.class);
				MessageDao dao = MessageDao.getInstance(MessageAcitivty.this);
				dao.saveSmsList(msg.data.sms, AppConfig.user.uid);
				dao.saveNoticeList(msg.data.notice, AppConfig.user.uid);
				dao.saveSync(msg.data.sync);
				PrefUtil.saveJifen(
						MessageAcitivty.this, msg.data.jifen);
				PrefUtil.saveCertMask(MessageAcitivty.this,
						msg.data.certMask);
				// Storing data.time makes it the since value of the next fetch.
				PrefUtil.saveLastMsgTime(MessageAcitivty.this,
						msg.data.time, AppConfig.user.uid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshData();
					}
				});
			}
		}).start();
	}

	private void initTitleBar() {
		AppUtils.setTitleBackground(this,
				findViewById(R.id.rlBg));
		titleView.setText(R.string.msg_box_title);
		rightButton.setBackgroundResource(R.drawable.transparent);
		rightButton.setTextColor(getResources().getColor(R.color.white));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getString(R.string.btn_group_send));
		// Vertical padding is 10 dp and horizontal padding 15 dp, converted to pixels for the
		// screen density.
		int fivePd = AppUtils.dipToPx(this, 10.0F);
		int tenPd = AppUtils.dipToPx(this, 15.0F);
		rightButton.setPadding(tenPd, fivePd, tenPd, fivePd);
	}

	private void setUnreadCount(int count) {
		// Zero hides the title count; otherwise it is wrapped in full-width parentheses, for
		// example 7 becomes （7）.
		if (count == 0) {
			unreadCountView.setVisibility(View.GONE);
		} else {
			unreadCountView.setVisibility(View.VISIBLE);
			unreadCountView.setText("（" + count + "）");
		}
	}

	/**
	 * Rebuilds contactItems with one entry per SMS in smsList order, so the adapter and the item
	 * click can use the same index for both lists. Each SMS is matched by the uid that
	 * AppUtils.getContactUid gives for its fr and to, and the first item with that uid wins. An
	 * SMS with no match, or every SMS when the reply has no list, gets a placeholder that carries
	 * only the unknown-user name.
	 */
	protected void updateContactItems(NewContacts contacts) {
		contactItems.clear();
		boolean success;
		boolean hasList = contacts.data != null && contacts.data.list != null;
		for (MessageSms sms : smsList) {
			success = false;
			if (hasList) {
				for (NewContactsDataItem item : contacts.data.list) {
					if (item.uid.equals(AppUtils.getContactUid(sms.fr, sms.to))) {
						contactItems.add(item);
						success = true;
						break;
					}
				}
			}
			if (!success) {
				NewContactsDataItem ctItem = new NewContactsDataItem();
				ctItem.name = getResources().getString(
						R.string.msg_chat_user_unknow);
				contactItems.add(ctItem);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Reloads the current user's SMS from MessageDao, then resolves contact names, recounts unread
	 * items in the background and rebinds the notice headers; the adapter is notified here and
	 * again when contact names arrive.
	 */
	protected void refreshData() {
		smsList.clear();
		smsList.addAll(messageDao.getSmsList(AppConfig.user.uid));
		adapter.notifyDataSetChanged();
		loadContacts(smsList);
		refreshUnreadCounts();
		refreshHolders();
		AppUtils.log("MessageAcitivty", "size = " + smsList.size());
	}

	/**
	 * The group row is not rebound here; its subtitle comes from preferences through
	 * updateGroupSubtitle.
	 */
	private void refreshHolders() {
		bindSystemHolder();
		bindShopHolder();
		bindB2BHolder();
		bindDiyHolder();

	}

	/**
	 * Binds the B2B row from the newest notice of type "5", or shows the no-message text with a
	 * blank time; the row click to the type "5" list is attached only when a notice exists.
	 */
	private void bindB2BHolder() {
		if (b2bHolder != null) {
			b2bHolder.tvName.setText(R.string.msg_box_b2b);
			MessageNotice msg = messageDao.getLatestNotice(
					AppConfig.user.uid, "5");
			if (msg != null) {
				bindNotice(b2bHolder.tvContent, msg, "5");
				b2bHolder.tvTime.setText(DateUtil.formatTime(
						this, msg.time));

				b2bHolder.llBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.log("MessageAcitivty", "vhB2B");
						openMessageList("5");
					}
				});
			} else {
				b2bHolder.tvContent.setText(R.string.msg_box_no_msg);
				b2bHolder.tvTime.setText("");
			}
		}
	}

	/**
	 * Opens the notice list for a type code with request code 0, which onActivityResult handles in
	 * the same branch as a returning chat.
	 */
	private void openMessageList(String type) {
		Intent intent = MessageListAcitivty.newIntent(this,
				false, type);
		AppUtils.startActivityForResult(this, intent, 0);
	}

	/**
	 * Same binding as the B2B row, using notice type "4" for the DIY row.
	 */
	private void bindDiyHolder() {
		if (diyHolder != null) {
			diyHolder.tvName.setText(R.string.msg_box_diy);
			MessageNotice msg = messageDao.getLatestNotice(
					AppConfig.user.uid, "4");
			if (msg != null) {
				bindNotice(diyHolder.tvContent, msg, "4");
				diyHolder.tvTime.setText(DateUtil.formatTime(
						this, msg.time));

				diyHolder.llBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.log("MessageAcitivty", "vhDiy");
						openMessageList("4");
					}
				});
			} else {
				diyHolder.tvContent.setText(R.string.msg_box_no_msg);
				diyHolder.tvTime.setText("");
			}
		}
	}

	/**
	 * Same binding as the B2B row, using notice type "3" for the shop row.
	 */
	private void bindShopHolder() {
		if (shopHolder != null) {
			shopHolder.tvName.setText(R.string.msg_box_shop);
			MessageNotice msg = messageDao.getLatestNotice(
					AppConfig.user.uid, "3");
			if (msg != null) {
				bindNotice(shopHolder.tvContent, msg, "3");
				shopHolder.tvTime.setText(DateUtil.formatTime(
						this, msg.time));
				shopHolder.llBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.log("MessageAcitivty", "vhShop");
						openMessageList("3");
					}
				});
			} else {
				shopHolder.tvContent.setText(R.string.msg_box_no_msg);
				shopHolder.tvTime.setText("");
			}
		}
	}

	/**
	 * Makes tapping the notice text open its type's list, just as the row click does.
	 */
	private void bindOpenClick(TextView txtview, final String type) {
		txtview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openMessageList(type);
			}
		});
	}

	/**
	 * Renders the notice HTML, then replaces each URLSpan with a ClickableLinkSpan over the same
	 * range. clearSpans removes every span Html.fromHtml produced, so only the links remain and
	 * any other HTML styling is dropped. The movement method lets the links receive taps, and a
	 * link tap re-attaches the open-list click on the text.
	 */
	private void bindNotice(final TextView txtview,
			final MessageNotice msgContent, final String type) {
		AppUtils.log("MessageAcitivty", "content = " + msgContent);
		bindOpenClick(txtview, type);
		txtview.setText(Html.fromHtml(msgContent.ct));
		txtview.setMovementMethod(TextViewFixTouchConsume.ClickableLinkMovementMethod.getInstance());
		CharSequence text = txtview.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			// Span positions are read from the displayed text because the builder's own copies are
			// cleared just below.
			Spannable sp = (Spannable) txtview.getText();
			URLSpan[] links = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();
			ClickableLinkSpan clickLink;
			for (URLSpan link : links) {
				clickLink = new ClickableLinkSpan(this, link.getURL(), null);
				clickLink.setOnLinkClickListener(new ClickableLinkSpan.LinkClickListener() {
					@Override
					public void onLinkClick() {
						bindOpenClick(txtview, type);
					}
				});
				style.setSpan(clickLink, sp.getSpanStart(link),
						sp.getSpanEnd(link), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			txtview.setText(style);
		}
	}

	/**
	 * Same binding as the B2B row, using notice type "0" for the system row, which is always
	 * present.
	 */
	private void bindSystemHolder() {
		if (systemHolder != null) {
			systemHolder.tvName.setText(R.string.msg_box_system);
			MessageNotice msg = messageDao.getLatestNotice(
					AppConfig.user.uid, "0");
			if (msg != null) {
				bindNotice(systemHolder.tvContent, msg, "0");
				systemHolder.tvTime.setText(DateUtil.formatTime(
						this, msg.time));
				systemHolder.llBg.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						AppUtils.log("MessageAcitivty", "vhSystem");
						openMessageList("0");
					}
				});
			} else {
				systemHolder.tvContent.setText(R.string.msg_box_no_msg);
				systemHolder.tvTime.setText("");
			}
		}
	}

	/**
	 * Only records whether a contact set exists under the uid plus "N", so saveContacts can choose
	 * update or insert, and then always fetches contacts online for the current userIds.
	 */
	private void checkContactsCache() {
		MessageDao dao = MessageDao.getInstance(this);
		if (dao.getContacts(AppConfig.user.uid + "N") != null) {
			contactsCached = true;
		} else {
			contactsCached = false;
		}
		fetchContactsOnline(userIds);
	}

	/**
	 * Uses the stored contact set when containsContacts reports it matches userIds, and otherwise
	 * goes online. Any exception while reading or applying the stored set also falls back to
	 * checkContactsCache. On the online path, contactItems is filled later by contactsListener.
	 */
	protected void loadContacts(List<MessageSms> smsList) {
		userIds = buildUidList(smsList);
		NewContacts contacts;
		MessageDao dao = MessageDao.getInstance(this);
		if (dao.containsContacts(AppConfig.user.uid + "N",
				userIds)) {
			AppUtils.log("MessageAcitivty", "getMsgContactsName offline");
			try {
				contacts = dao.getContacts(AppConfig.user.uid
						+ "N");
				updateContactItems(contacts);
				contactsCached = true;
			} catch (Exception e) {
				checkContactsCache();
			}
		} else {
			checkContactsCache();
		}
		AppUtils.log("MessageAcitivty", "mUserIdArr = " + userIds + " sms = "
				+ smsList.size());
	}

	/**
	 * my_uid is sent only when a user is set; uid_arr is the comma list, which is empty when there
	 * are no SMS.
	 */
	private void fetchContactsOnline(String userIds) {
		AppUtils.log("MessageAcitivty", "getMsgContactsName online");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid_arr", userIds);
		if (AppConfig.user != null) {
			map.put("my_uid", AppConfig.user.uid);
		}
		contactsRequester.sendGet(ApiUrls.baseUrl + ApiUrls.CONTACT_NEW_V1 + "?d=android&ver=3.6&sign=" ,
        		map, contactsListener, true, false);

	}

	/**
	 * Joins one contact uid per SMS with commas and keeps duplicates; for example, SMS with
	 * contacts 12, 34 and 12 give "12,34,12", and an empty list gives an empty string.
	 */
	private String buildUidList(List<MessageSms> smsList2) {
		StringBuffer buffer = new StringBuffer();
		boolean bFrist = true;
		for (MessageSms sms : smsList2) {
			AppUtils.log("MessageAcitivty", "content = " + sms.ct);
			String contact = AppUtils.getContactUid(sms.fr, sms.to);
			if (bFrist) {
				buffer.append(contact);
				bFrist = false;
			} else {
				buffer.append(",");
				buffer.append(contact);
			}
		}
		return buffer.toString();
	}

	/**
	 * Reads the SMS count and four notice counts on a worker thread and applies them on the UI
	 * thread. The title total adds all five counts, including types whose row was not added; for
	 * example, 2 SMS, 1 system and 3 shop notices show （6）.
	 */
	private void refreshUnreadCounts() {
		adapter.notifyDataSetChanged();
		new Thread(new Runnable() {
			@Override
			public void run() {
				MessageDao dao = MessageDao.getInstance(MessageAcitivty.this);
				final int unreadSMS = dao.getUnreadSmsCount(AppConfig.user.uid);
				final int unreadSystem = dao.getUnreadNoticeCount(AppConfig.user.uid, "0");
				final int unreadShop = dao.getUnreadNoticeCount(AppConfig.user.uid, "3");
				final int unreadB2B = dao.getUnreadNoticeCount(AppConfig.user.uid, "5");
				final int unreadDiy = dao.getUnreadNoticeCount(AppConfig.user.uid, "4");
				final int total = unreadSystem + unreadSMS + unreadShop
						+ unreadB2B + unreadDiy;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setUnreadCount(total);
						setHolderUnread(unreadSystem, systemHolder);
						setHolderUnread(unreadShop, shopHolder);
						setHolderUnread(unreadB2B, b2bHolder);
						setHolderUnread(unreadDiy, diyHolder);
					}
				});
			}
		}).start();
	}

	/**
	 * Skips absent rows; a zero count hides the badge.
	 */
	private void setHolderUnread(int count, MessageItemHolder holder) {
		if (holder != null) {
			if (count == 0) {
				holder.tvUnread.setVisibility(View.GONE);
			} else {
				holder.tvUnread.setVisibility(View.VISIBLE);
				holder.tvUnread.setText(String.valueOf(count));
			}
		}
	}

	/**
	 * initHolders adds the header rows before setAdapter, which older ListView versions require
	 * for headers to show.
	 */
	private void initList() {
		initHolders();
		adapter = new MessageListAdapter(this,
				smsList, contactItems);
		messageList.setAdapter(adapter);
	}

	/**
	 * The call order sets the header order (group, system, shop, B2B, DIY), and headerCount relies
	 * on all headers coming before the SMS rows.
	 */
	private void initHolders() {
		initGroupHolder();
		initSystemHolder();
		initShopHolder();
		initB2BHolder();
		initDiyHolder();
	}

	private void initDiyHolder() {
		diyHolder = createHolder(MessageType.DIY);
	}

	/**
	 * The group row is always added. Its click drops the first-show highlight, records that in
	 * preferences and opens the group list with request code 3.
	 */
	private void initGroupHolder() {
		groupHolder = createHolder(MessageType.GROUPMSG);
		if (groupHolder != null) {
			groupHolder.ivIcon
					.setImageResource(R.drawable.ic_msg_group);
			groupHolder.tvName.setText(R.string.msg_box_group_sending);
			updateGroupSubtitle();
			groupHolder.llBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					groupHolder.llBg
							.setBackgroundResource(R.drawable.item_click);
					groupHolder.tvContent.setTextColor(getResources().getColor(
							R.color.text_left_title));
					PrefUtil.setGroupMsgFirstShow(MessageAcitivty.this,
							false);
					Intent msgGroupIntent = new Intent(MessageAcitivty.this,
							MessageGroupListActivity.class);
					AppUtils.startActivityForResult(MessageAcitivty.this, msgGroupIntent, 3);
				}
			});
		}

	}

	/**
	 * On first show the row gets a highlight background and fixed hint text; later it shows the
	 * last group message and its time, and stays unchanged when none is stored.
	 */
	private void updateGroupSubtitle() {
		if (PrefUtil.isGroupMsgFirstShow(MessageAcitivty.this)) {
			groupHolder.llBg
					.setBackgroundResource(R.drawable.item_click_bt);
			groupHolder.tvContent
					.setText(R.string.msg_group_title_sub);
			groupHolder.tvContent.setTextColor(getResources().getColor(
					R.color.group_msg_first_sub));
		} else {
			if (!TextUtils
					.isEmpty(PrefUtil.getLastGroupMsg(MessageAcitivty.this))) {
				groupHolder.tvContent.setText(PrefUtil
						.getLastGroupMsg(MessageAcitivty.this));
				groupHolder.tvTime.setText(DateUtil.formatTime(
						this, PrefUtil.getLastGroupMsgTime(MessageAcitivty.this)));
			}
		}
	}

	private void initB2BHolder() {
		b2bHolder = createHolder(MessageType.B2B);
	}

	private void initShopHolder() {
		shopHolder = createHolder(MessageType.SHOP);
	}

	private void initSystemHolder() {
		systemHolder = createHolder(MessageType.SYS);
	}

	/**
	 * Inflates one item layout per header and binds its views. If configureHolder does not add the
	 * row, headerCount drops by one and null is returned. Example: a user with role "1" but no
	 * shop and no consultant flag keeps group, system and B2B, so headerCount ends at 3.
	 */
	private MessageItemHolder createHolder(MessageType type) {
		View headerView = getLayoutInflater().inflate(
				R.layout.item_message_list, null);
		MessageItemHolder holder = new MessageItemHolder();
		holder.ivIcon = (ImageView) headerView
				.findViewById(R.id.ivPersonalIcon);
		holder.tvUnread = (TextView) headerView
				.findViewById(R.id.tvMsgUnRead);
		holder.ivCredit = (ImageView) headerView
				.findViewById(R.id.ivPersonalCredit);
		holder.tvName = (TextView) headerView
				.findViewById(R.id.tvMessageFromName);
		holder.tvContent = (TextView) headerView
				.findViewById(R.id.tvMessageContent);
		holder.tvTime = (TextView) headerView
				.findViewById(R.id.tvMessageTime);

		holder.llBg = (LinearLayout) headerView
				.findViewById(R.id.llListBg);
		boolean resultS = configureHolder(type, headerView, holder);
		if (!resultS) {
			headerCount--;
			holder = null;
		}
		return holder;
	}

	/**
	 * Adds the header and sets its icon only when the type applies: system and group always, shop
	 * when hasShop is "1", DIY when isConsultant is "1", and B2B when role is "1". Returning false
	 * tells createHolder to drop the holder.
	 */
	private boolean configureHolder(MessageType type, View headerView,
			MessageItemHolder holder) {
		boolean resultS = true;
		switch (type) {
		case SYS:
			messageList.addHeaderView(headerView);
			holder.ivIcon
					.setImageResource(R.drawable.ic_msg_sys);
			break;
		case SHOP:
			if (!TextUtils.isEmpty(AppConfig.user.hasShop)
					&& AppConfig.user.hasShop.equals("1")) {
				messageList.addHeaderView(headerView);
				holder.ivIcon
						.setImageResource(R.drawable.ic_msg_shop);
			} else {
				resultS = false;
			}
			break;
		case DIY:
			if (!TextUtils.isEmpty(AppConfig.user.isConsultant)
					&& AppConfig.user.isConsultant.equals("1")) {
				messageList.addHeaderView(headerView);
				holder.ivIcon
						.setImageResource(R.drawable.ic_msg_diy);
			} else {
				resultS = false;
			}
			break;
		case GROUPMSG:
			messageList.addHeaderView(headerView);
			holder.ivIcon
					.setImageResource(R.drawable.ic_msg_group);
			break;
		case B2B:
			if (AppConfig.user.role.equals("1")) {
				messageList.addHeaderView(headerView);
				holder.ivIcon
						.setImageResource(R.drawable.ic_msg_b2b);
			} else {
				resultS = false;
			}
			break;
		default:
			resultS = false;
			break;
		}
		return resultS;
	}

	/**
	 * Only messageList responds to the pull, and the gesture calls onRefreshStarted on this
	 * activity.
	 */
	private void initRefreshLayout() {
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh.from(this)
				.theseChildrenArePullable(messageList)
				.listener(this)
				.setup(refreshLayout);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppUtils.log("MessageAcitivty", "onActivityResult");
		switch (requestCode) {
		case 2:
		case 3:
			// group
			break;
		case 0:
		case 1:
			// notice list or chat
			int newUnreadCount = messageDao.getTotalCount(AppConfig.user.uid);
			if (newUnreadCount > lastUnreadTotal) {
				refreshData();
				lastUnreadTotal = newUnreadCount;
			} else {
				refreshUnreadCounts();
			}
			break;
		default:
			return;
		}
		updateGroupSubtitle();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnTitleRight:
			Intent groupsendIntent = PublishGroupMsgActivity.createIntent(
					this);
			AppUtils.startActivityForResult(this, groupsendIntent, 2);
			break;
		case R.id.ivBack:
			AppUtils.closeActivity(this);
			break;
		default:
			break;
		}
	}

	private void startRefreshing() {
		refreshLayout.startRefresh();
	}

	@Override
	public void onRefreshStarted(View view) {
		fetchLatestMessages();
	}

	/**
	 * Completes the refresh indicator, both after a fetch ends and when the screen pauses.
	 */
	public void setRefreshing(boolean refreshing) {
		refreshLayout.setRefreshComplete();
	}

	// Init methods

	@Override
	public void readIntent() {
		// Defaults to false when the activity was started without an intent or without the extra.
		pushFlag = false;
		Intent argIntent = getIntent();
		if (argIntent != null) {
			pushFlag = argIntent.getBooleanExtra("push", false);
		}
	}

	@Override
	public void findViews() {
		// initRefreshLayout needs messageList, so it runs after the list is found.
		messageList = (ListView) findViewById(R.id.lvMessage);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		titleView = (TextView) findViewById(R.id.tvTitle);
		unreadCountView = (TextView) findViewById(R.id.tvTitleUnReadNum);
		rightButton = (Button) findViewById(R.id.btnTitleRight);
		initRefreshLayout();
	}

	@Override
	public void initComponents() {
		// Expects alertLayout and messageList from findViews and pushFlag from readIntent.
		// New-message notices and the floating window are switched off while this screen exists,
		// lastUnreadTotal becomes the baseline for onActivityResult, and the stored counts are
		// reset to zero.
		AppConfig.showNewMsgNotify = false;
		latestMsgRequester = new HttpRequester(this);
		latestMsgRequester.setAlertLayout(alertLayout);
		contactsRequester = new HttpRequester(this);
		contactsRequester.setAlertLayout(alertLayout);
		messageDao = MessageDao.getInstance(this);
		updateReceiver = new UpdateReceiver();
		lastUnreadTotal = messageDao.getTotalCount(AppConfig.user.uid);
		PrefUtil.saveCounts(this, 0, 0);
		com.pelrirex.xunjia.views.floatwindow.FloatWindowService.allowShow = false;
		// initList must come before initListData because refreshData notifies the adapter and
		// binds the holders.
		initList();
		initListData();
		initTitleBar();
		// A push launch refreshes even when local SMS exist; when there are none, initListData has
		// already started a refresh.
		if (pushFlag) {
			startRefreshing();
		}
	}

	@Override
	public void setListeners() {
		this.findViewById(R.id.ivBack).setOnClickListener(this);
		rightButton.setOnClickListener(this);
		messageList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions below headerCount are header rows, which have their own listeners, so
				// they are ignored here. Example: with headerCount 3, position 3 is smsList index
				// 0.
				int contactIndex = position - headerCount;
				if (contactIndex > -1) {
					MessageSms sms = smsList.get(contactIndex);
					// Only the in-memory SMS is marked read here, so the row redraws as read at
					// once.
					sms.isread_local = MessageSms.ISREAD;
					adapter.notifyDataSetChanged();
					// contactItems is rebuilt separately from smsList, so its size is checked
					// before indexing, and only contacts with a non-empty relation open a chat.
					if (contactItems.size() > contactIndex) {
						NewContactsDataItem contactInfo = contactItems
								.get(contactIndex);
						if (contactInfo != null
								&& !TextUtils.isEmpty(contactInfo.relation)) {
							// For relation "5" show the company short name
							String contactName = "5"
									.equals(contactInfo.relation) ? getDisplayName(contactInfo)
									: contactInfo.name;
							Intent chatIntent = MessageChatAcitivty
									.createIntent(
											MessageAcitivty.this,
											AppUtils.getContactUid(sms.fr, sms.to), contactName,
											contactInfo.auth_flag,
											contactItems.get(contactIndex).relation);
							// Request code 1 brings the result back to the chat branch of
							// onActivityResult.
							AppUtils.startActivityForResult(MessageAcitivty.this, chatIntent, 1);
						}
					}
				}
			}
		});
	}

	//INNER CLASS
	private class UpdateReceiver extends BroadcastReceiver {
		/**
		 * Each broadcast starts the same fetch a pull does, asking for messages after the saved
		 * time.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.log("MessageAcitivty", "ReceiverToUpdateUi");
			fetchLatestMessages();
		}
	}
}
