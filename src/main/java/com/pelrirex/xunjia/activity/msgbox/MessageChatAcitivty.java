/*
 * Shows one chat between the signed-in user (AppConfig.user.uid) and the account whose id arrives
 * in the launching Intent, reading pages of stored messages from MessageDao and sending new ones
 * through HttpRequester. onCreate reads the extras, picks a ChatType from the Intent flags, lays
 * out the product or sign tip, loads the newest page at once, and marks the conversation read on a
 * worker thread. Every list change goes through uiHandler message 2, which refreshes the adapter,
 * moves currentPage on from latestPage.next_page, scrolls, and turns further paging on or off. A
 * broadcast receiver, live between onResume and onPause, fetches new messages, stores them and
 * reloads the list from the database. Sending adds the message to messageList at once and updates
 * its state in place when the server answers, while an add-contact dialog posts the chosen group
 * ids and updates the relation banner.
 */
package com.pelrirex.xunjia.activity.msgbox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.GroupListAdapter;
import com.pelrirex.xunjia.adapter.MessageChatAdapter;
import com.pelrirex.xunjia.model.ChatRequest;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.GroupItem;
import com.pelrirex.xunjia.model.LastMessage;
import com.pelrirex.xunjia.model.LocalMessageSms;
import com.pelrirex.xunjia.model.MessageSms;
import com.pelrirex.xunjia.model.purchase.Product;
import com.pelrirex.xunjia.purchase.PurchaseMain;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ImageLoader;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.PrefUtil;
import com.pelrirex.xunjia.util.http.HttpCallbacks.HttpCallback2;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint HandlerLeak warning, which is raised for the anonymous non-static Handler
 * assigned to uiHandler.
 */
@SuppressLint("HandlerLeak")
public class MessageChatAcitivty extends Activity implements OnClickListener {

	private EditText sendEditText;
	private PullToRefreshListView refreshListView;
	private ListView messageListView;
	private TextView titleView;
	private LinearLayout alertLayout;
	private MessageChatAdapter messageAdapter;
	private RelativeLayout addLayout;
	private Dialog addContactsDialog;

	private ListView groupListView;
	private TextView confirmButton;
	private TextView cancelButton;
	private TextView addTitleView;
	private TextView warnView;

	/**
	 * Relation code taken from the launching Intent; it becomes null if the extra is absent, and
	 * updateRelationState treats null like the empty string. The add-contact success path rewrites
	 * it to "1" or "2".
	 */
	private String relation = "";
	/**
	 * Id of the other party, written to MessageSms.to and the to_uid parameter and used as the
	 * conversation key for every DAO read.
	 */
	private String chatObjectId;
	private String chatName;
	/**
	 * Passed unchanged to MessageChatAdapter.
	 */
	private String authFlag;
	// 产品洽谈时，首条消息前附加产品链接
	private boolean appendProductLink = true;

	// 是否需要询价，标记首次询价
	private boolean needAskPrice = true;

	/**
	 * Shared by the fetch, send and add-contact requests; it is the only client given alertLayout,
	 * and it owns the loading indicator that addContactCallback dismisses.
	 */
	private HttpRequester requestClient;
	/**
	 * Used only by requestAskPrice and never given an alert layout.
	 */
	private HttpRequester askPriceClient; // 发消息后询价的。

	/**
	 * Read once in initData; updatePullMode compares it with messageList.size() to decide whether
	 * older rows remain in the database.
	 */
	private int totalMessageCount; // 消息的总条数
	/**
	 * loadMessages asks for page currentPage + 1, so -1 (set on a reset) requests page 0;
	 * uiHandler then sets it to next_page - 1 whenever next_page is non-zero.
	 */
	private int currentPage;

	/**
	 * Result of the latest getMessagePage call; uiHandler reads its next_page after every load.
	 */
	private LocalMessageSms latestPage;

	// 1: 产品
	// 2：商家主页
	// 3：正常聊天界面
	private enum ChatType {
		PRODUCT, BUSINESS, NORMAL
	}

	/**
	 * Set once in readIntentExtras, which must run before setupLayoutByType and takeProductPrefix
	 * read it.
	 */
	private ChatType chatType;
	/**
	 * Built only by initProduct for PRODUCT chats; takeProductPrefix places it before the first
	 * message sent.
	 */
	private String productLinkHtml = null;

	/**
	 * 用于监听有消息更新的广播
	 */
	private MessageReceiver messageReceiver;

	// 保存消息list
	private List<MessageSms> messageList = new ArrayList<MessageSms>();

	/**
	 * Runs on the main thread. This class posts what 2 after every load or send and what 16 from
	 * showJifenTip, and the same handler is handed to MessageChatAdapter in setupAdapter.
	 */
	private Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			/**
			 * 获取消息
			 */
			case 2:

				messageAdapter.notifyDataSetChanged();
				refreshListView.k();

				// Example: next_page 3 sets currentPage to 2, so the next loadMessages(false) asks
				// for page 3. When next_page is 0 the value is left as it was, which is -1
				// straight after a reset.
				if (latestPage.next_page != 0) {
					currentPage = latestPage.next_page - 1;
				}

				// A Boolean: loadMessages always posts false and sendMessage posts true.
				boolean scrollToButton = (Boolean) msg.obj;
				scrollMessages(currentPage, scrollToButton);
				// Runs after scrollMessages, so it reads the list size that includes the page just
				// added.
				updatePullMode(latestPage.next_page);

				break;

			/**
			 * 移除积分提示
			 */
			case 16:
				// The tip view that showJifenTip queued 2000 ms earlier; a tap may already have
				// removed it.
				View v = (View) msg.obj;
				removeTipView(v);
				break;

			/**
			 * 显示积分提示
			 */
			case 17:
				showJifenTip();
				break;
			}
		}
	};

	private int lastMessageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_chat);
		ActivityRegistry.getInstance().addActivity("MessageChatAcitivty", this);

		// Must precede setupLayoutByType, which branches on the chatType set here; for product
		// chats initProduct also fills header views here, which works because setContentView has
		// already run.
		readIntentExtras();

		setupLayoutByType();

		// Views must be bound before initData, whose setupTitle, setupAdapter and loadMessages use
		// titleView, messageListView and refreshListView.
		findViews();

		initData();

		setListeners();

		updateMessageCount();
	}

	private void updateMessageCount() {
		// The DAO update runs on its own thread so onCreate does not wait for it; the updated
		// count is only logged.
		new Thread(new Runnable() {

			@Override
			public void run() {
				MessageDao md = MessageDao.getInstance(MessageChatAcitivty.this);
				AppUtils.logD("MessageChatAcitivty", "update num = "
						+ md.markMessagesRead(chatObjectId, AppConfig.user.uid));

			}
		}).start();
	}

	private void initData() {
		// Created here but registered only in onResume.
		messageReceiver = new MessageReceiver();
		requestClient = new HttpRequester(this);
		askPriceClient = new HttpRequester(this);
		requestClient.setAlertLayout(alertLayout);

		currentPage = 0;
		setupTitle();
		setupAdapter();
		// Must come before loadMessages, because the handler message it posts ends in
		// updatePullMode, which reads totalMessageCount.
		loadTotalCount();
		// true clears the list and starts from page 0.
		loadMessages(true);
		// Fills groupItems, which each add-contact dialog copies; if the read throws, c stays null
		// and the list stays empty.
		loadCachedGroups();

	}

	/**
	 * 从数据库里取存储好的联系人分组
	 */
	private void loadCachedGroups() {
		MessageDao md = MessageDao.getInstance(this);
		Contacts c = null;
		try {
			c = md.loadContacts(AppConfig.user.uid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (c != null) {
			if (c.data.groupinfo != null)
				groupItems.addAll(c.data.groupinfo);
		}
	}

	/**
	 * 当前会话的消息总数
	 */
	private void loadTotalCount() {
		MessageDao mda = MessageDao.getInstance(this);
		totalMessageCount = mda.getMessageCount(
				AppConfig.user.uid, chatObjectId);
	}

	private void showJifenTip() {

		// The tip is added to the parent of rlMain, cast to FrameLayout, so it lies over the whole
		// content; a missing rlMain shows nothing.
		View content = getWindow().getDecorView().findViewById(R.id.rlMain);
		if (content != null) {
			ViewParent parent = content.getParent();
			if (parent instanceof ViewParent) {
				final FrameLayout contentView = (FrameLayout) parent; // 这是得到的就是window的decorView。
				final View tip = View.inflate(MessageChatAcitivty.this,
						R.layout.jifen_tip, null);

				// Tapping either the tip body or its icon removes it before the delayed removal
				// runs.
				tip.findViewById(R.id.jiefen_whole).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								contentView.removeView(tip);
							}
						});
				((TextView) tip.findViewById(R.id.jifen_tip_icon))
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								contentView.removeView(tip);

							}
						});
				contentView.addView(tip);
				AppUtils.logD("MessageChatAcitivty", " showtoast() start.");

				// Queues handler message 16 to remove this same tip view after 2000 ms.
				Message msg = new Message();
				msg.what = 16;
				msg.obj = tip;
				uiHandler.sendMessageDelayed(msg, 2000);
			}
		}

	}

	private void removeTipView(View v) {
		if (v != null) {
			View content = getWindow().getDecorView().findViewById(R.id.rlMain);
			if (content != null) {
				ViewParent parent = content.getParent();
				if (parent instanceof ViewParent) {
					final FrameLayout contentView = (FrameLayout) parent; // 这是得到的就是window的decorView。
					AppUtils.logD("MessageChatAcitivty",
							"remove view when anim finished.");
					contentView.removeView(v);
				}
			}
		}
	}

	/**
	 * Keeps the reading position stable after a load. With scrollToBottom it jumps to the last
	 * row; otherwise it works from how many rows were added since the previous call, held in
	 * lastMessageCount.
	 */
	private void scrollMessages(int current_page,
			boolean scrollToBottom) {

		int m_Current_ListLength = messageList.size();

		if (scrollToBottom) { // 刷新时要滚到底部。
			messageListView.setSelection(m_Current_ListLength);

		} else {
			AppUtils.logD("MessageChatAcitivty", "current_page = " + current_page);
			// currentPage 0 means the newest page was just loaded and next_page was 1, so the view
			// jumps to the newest row.
			if (current_page == 0) {
				messageListView.setSelection(m_Current_ListLength);
			} else {
				// Rows added since the last call. Example: 20 rows were shown and an older page of
				// 20 is prepended, so the size is 40 and leave is 20.
				int leave = m_Current_ListLength - lastMessageCount;
				AppUtils.logD("MessageChatAcitivty", "leave = " + leave);

				// -1 only remains after a reset whose page reported next_page 0.
				if (current_page == -1) { // 第一页
					messageListView.setSelection(leave);
				} else {

					// Selecting leave puts the row that was on top before the prepend back on top;
					// e.g. leave 7 selects row 7. Larger batches are capped at row 20, and 0 goes
					// to the first row.
					if (leave > 19) {
						messageListView.setSelection(20);
					} else if (leave != 0) {
						messageListView.setSelection(leave);
					} else {
						messageListView.setSelection(0);
					}

				}

			}
		}
		// Stored for the next call's leave calculation.
		lastMessageCount = m_Current_ListLength;
	}

	private void setupAdapter() {
		// The adapter shares messageList itself, so every change to the list needs
		// notifyDataSetChanged.
		messageAdapter = new MessageChatAdapter(this, messageList, uiHandler,
				authFlag, alertLayout);
		messageListView.setAdapter(messageAdapter);
	}

	private void setupTitle() {
		titleView.setText(chatName);

		messageListView.setDivider(null);
	}

	/**
	 * 用来呈现是否显示添加、联系卡交换前提如用户资料匹配等提示信息
	 */
	private void updateRelationState() {

		// Both null and "" take this branch; TextUtils.isEmpty handles null before equals is
		// reached.
		if (TextUtils.isEmpty(relation) || relation.equals("1")) {
			addLayout.setVisibility(View.GONE);
			// The warning changes only when no messages are loaded; otherwise warnView keeps
			// whatever visibility it had.
			if (messageList.size() == 0) {
				if ("1".equals(relation)) {
					warnView.setVisibility(View.VISIBLE);
					warnView.setText(R.string.msg_chat_isfriends_warn);
				} else {
					warnView.setVisibility(View.GONE);
				}
			}
		} else {
			addLayout.setVisibility(View.VISIBLE);
			warnView.setVisibility(View.GONE);
			// "3" makes the add button send the exchange request, because onClick passes
			// exchangeCard to showAddDialog.
			if (relation.equals("3")) {
				exchangeCard = true;
			} else if (relation.equals("2")) {
				exchangeCard = false;
				// "2" hides the add button and centres the title text with fresh layout params.
				findViewById(R.id.btnChatAdd).setVisibility(View.GONE);
				LayoutParams lp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				addTitleView.setText(R.string.msg_chat_attention_warn);
				addTitleView.setLayoutParams(lp);
			} else {
				exchangeCard = false;
			}
		}

		// 此处的优先级高。
		if ("5".equals(relation)) {
			// "5" overrides the branch above, which first made addLayout visible for any code
			// other than "" or "1".
			addLayout.setVisibility(View.GONE);
			if (messageList.size() == 0) {
				warnView.setVisibility(View.VISIBLE);
				warnView.setText(R.string.msg_chat_isqiatan_warn);
			}
		}
	}

	private void setListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnChatAdd).setOnClickListener(this);
		findViewById(R.id.ibChatSend).setOnClickListener(this);

		// The first callback loads the next older page without clearing the list; the second does
		// nothing.
		refreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void a(PullToRefreshBase<ListView> refreshView) {
				AppUtils.logD("MessageChatAcitivty", "onPullDownToRefresh");
				loadMessages(false);
			}

			@Override
			public void b(PullToRefreshBase<ListView> refreshView) {

			}
		});
	}

	/**
	 * 从本地数据库读取消息
	 */
	private void loadMessages(boolean scrollToBottom) {

		MessageDao mda = MessageDao.getInstance(this);
		if (scrollToBottom) { // 表示刷新页面，
			// Together with currentPage -1, this makes the request below fetch page 0 into an
			// empty list.
			messageList.clear();
			currentPage = -1;
		}

		latestPage = mda.getMessagePage(AppConfig.user.uid,
				chatObjectId, currentPage + 1);

		// The page is prepended, so messages already shown stay at the end of the list.
		prependMessages(latestPage.sms);

		// Posted rather than run directly, so the adapter refresh and scroll happen after the
		// current call returns; obj false lets scrollMessages choose the position from
		// currentPage.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = false;
		uiHandler.sendMessage(msg);
	}

	/**
	 * 将消息倒序存入消息列表
	 * 
	 * @param ms
	 */
	private void prependMessages(List<MessageSms> ms) {

		// Inserting each item at index 0 reverses the page: page [A, B, C] in front of list [D]
		// gives [C, B, A, D].
		for (MessageSms item : ms) {
			messageList.add(0, item);
		}

	}

	private void updatePullMode(int next_page) {
		// Paging stays on only while the database holds more rows than the list and the last page
		// reported a next page.
		if (totalMessageCount > messageList.size()) { // 如果总是比较大，说明前面还有缓存。
			if (next_page == 0) { // 0表示没有下一页了，取完了。那就不要再下拉啦。
				refreshListView.setMode(Mode.DISABLED);
			} else {
				refreshListView.setMode(Mode.PULL_FROM_START);
			}
		} else {
			refreshListView.setMode(Mode.DISABLED);
		}

	}

	private void findViews() {
		sendEditText = (EditText) findViewById(R.id.etChatSendContent);
		refreshListView = (PullToRefreshListView) findViewById(R.id.mlvMessage);
		// The three labels of the refresh header are blanked.
		refreshListView.getLoadingLayoutProxy().setPullLabel("");
		refreshListView.getLoadingLayoutProxy().setRefreshingLabel("");
		refreshListView.getLoadingLayoutProxy().setReleaseLabel("");

		messageListView = refreshListView.getRefreshableView();
		titleView = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		addLayout = (RelativeLayout) findViewById(R.id.rlChatAdd);
		addTitleView = (TextView) findViewById(R.id.tvMsgChatAddtitle);
		warnView = (TextView) findViewById(R.id.tvChatWarn);
	}

	/**
	 * The extra keys must match those read in readIntentExtras. No flags are set, so an Intent
	 * built here opens as a NORMAL chat unless the caller sets 888 or 999.
	 */
	public static Intent createIntent(Context ctx, String chatObjectId,
			String name, String authFlag, String relation) {
		AppUtils.logD("MessageChatAcitivty", "chat_object_id " + chatObjectId);
		AppUtils.logD("MessageChatAcitivty", "name  " + name);
		AppUtils.logD("MessageChatAcitivty", "auth_flag  " + authFlag);
		AppUtils.logD("MessageChatAcitivty", "relation  " + relation);

		Intent intent = new Intent(ctx, MessageChatAcitivty.class);
		intent.putExtra("chat_object_id", chatObjectId);
		intent.putExtra("name", name);
		intent.putExtra("auth_flag", authFlag);
		intent.putExtra("relation", relation);

		return intent;
	}

	private void readIntentExtras() {
		Intent receivedIntent = getIntent();

		if (receivedIntent != null) {
			chatObjectId = receivedIntent.getStringExtra("chat_object_id");
			AppUtils.logD("MessageChatAcitivty", "chat_object_id" + chatObjectId);

			chatName = receivedIntent.getStringExtra("name");
			authFlag = receivedIntent.getStringExtra("auth_flag");
			relation = receivedIntent.getStringExtra("relation");

			AppUtils.logD("MessageChatAcitivty", " mName = " + chatName
					+ " mChatObjectId = " + chatObjectId + " uid = "
					+ AppConfig.user.uid + " mRelation = " + relation);

			// 用来区分是否为购买产品
			// 如果是产品，则显示产品的概要信息
			switch (receivedIntent.getFlags()) {

			// The whole flag value is compared for equality: 777 gives NORMAL, 888 gives BUSINESS
			// and 999 gives PRODUCT, and any other value, including one of these combined with
			// another flag, falls to NORMAL.
			case 777:
				chatType = ChatType.NORMAL;
				break;

			case 888:
				chatType = ChatType.BUSINESS;
				Analytics.onEvent(this, "XPurchase",
						"供应商主页洽谈");
				break;

			case 999:
				chatType = ChatType.PRODUCT;
				initProduct(receivedIntent);
				Analytics.onEvent(this, "XPurchase",
						"线路洽谈");
				break;

			default:
				chatType = ChatType.NORMAL;
				break;
			}

		}
	}

	private void initProduct(Intent receivedIntent) {

		Bundle bundle = receivedIntent.getExtras();
		// Precondition for PRODUCT chats: the extras must hold a Serializable Product under
		// "PRODUCT", since its fields are read directly.
		Product product = (Product) bundle.getSerializable("PRODUCT");

		setProductTitle(product);
		// 设置类型图标
		setProductTypeIcon(product.type);
		// 设置产品的logoImage
		loadProductLogo(product.logo_url);
		TextView tvPrice = (TextView) findViewById(R.id.tvPrice);

		tvPrice.setText(product.price);

		RelativeLayout top = (RelativeLayout) findViewById(R.id.rlProduct);
		// Tapping the product header calls AppUtils.goBack; any exception it throws is logged.
		top.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					AppUtils.goBack(MessageChatAcitivty.this);
				} catch (Exception e) {
					AppUtils.logE("MessageChatAcitivty", "getProduct:" + e);
				}
			}
		});

		// HTML anchor made from the product URL and name; it is sent only as the prefix of the
		// first message.
		productLinkHtml = "<a href='" + product.url + "' >" + product.name
				+ "</a>";
	}

	private void setProductTypeIcon(String type) {
		ImageView ivimcTypeIcon = (ImageView) findViewById(R.id.ivimcTypeIcon);
		if (!TextUtils.isEmpty(type)) {
			// The type is compared with two string resources; any other value only logs and leaves
			// the icon from the layout.
			if (getResources().getString(R.string.xianlu_type_gty).equals(type)) {
				ivimcTypeIcon.setImageResource(R.drawable.gentuan_icon);
			} else if (getResources().getString(R.string.xianlu_type_zyx)
					.equals(type)) {
				ivimcTypeIcon.setImageResource(R.drawable.ziyouxing_icon);
			} else {
				AppUtils.logD("MessageChatAcitivty", " products type other value.");
			}
		}
	}

	private void loadProductLogo(String logo_url) {

		if (!TextUtils.isEmpty(logo_url)) {
			// Only the first segment after splitting on "|" is loaded as the logo.
			String[] split = logo_url.split("\\|");
			if (split != null) {
				String s = split[0];
				ImageView ivimcProductIcon = (ImageView) findViewById(R.id.ivimcProductIcon);
				ImageLoader.loadImage(this, s, ivimcProductIcon,
						R.drawable.big_product_logo);
			}
		}
	}

	/**
	 * Colours the optional departure-city phrase and the product name separately. Example: a
	 * formatted city phrase of 5 characters and a name of 8 give a city span of [0,5) and a name
	 * span of [5,13).
	 */
	private void setProductTitle(Product product) {
		String c_template = getResources().getString(
				R.string.collection_from_set_out);
		String cityString = null;
		if (!TextUtils.isEmpty(product.from_cityname)) {
			cityString = String.format(c_template, product.from_cityname);
		}

		StringBuffer sb = new StringBuffer();
		int cityStart = 0;
		int productStart = 0;

		if (!TextUtils.isEmpty(cityString)) {
			sb.append(cityString);
			productStart = cityString.length();
		}
		sb.append(product.name);

		int productEnd = sb.length();

		SpannableString ss = new SpannableString(sb.toString());

		// With no city, cityEnd stays 0, so the first span is empty and the name span starts at 0.
		int cityEnd = 0;
		if (!TextUtils.isEmpty(cityString)) {
			cityEnd = cityString.length();
		}

		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.city_from_start)), cityStart, cityEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ss.setSpan(
				new ForegroundColorSpan(getResources().getColor(
						R.color.product_name_color)), productStart,
				productEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(ss);
	}

	private void initSignStatus(Intent receivedIntent) {
		// A missing extra counts as 0, which shows the tip with a working sign button.
		int signStatus = receivedIntent.getIntExtra("mSignStatus", 0);
		final String signUrl = receivedIntent.getStringExtra("mUrl");
		AppUtils.logD("MessageChatAcitivty", "signStatus=" + signStatus
				+ ";signUrl=" + signUrl);
		// 0 shows the tip and sends the button to PurchaseMain with the sign URL; 2 shows it with
		// the signing label; 1, 3 and 4 hide it; any other value leaves the layout as it is.
		switch (signStatus) {
		case 0:
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			TextView tvSignBtn = (TextView) findViewById(R.id.tvSignBtn);
			tvSignBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(MessageChatAcitivty.this,
								PurchaseMain.class);
						intent.putExtra("mUrl", signUrl);
						intent.putExtra("needLogin", true);
						intent.putExtra("from", "SignContractFragment");
						MessageChatAcitivty.this.startActivity(intent);
					} catch (Exception e) {
						AppUtils.logE("MessageChatAcitivty", "setSign:" + e);
					}
				}
			});
			break;
		case 1:
			findViewById(R.id.tip).setVisibility(View.GONE);
			break;
		case 2:
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			TextView tvSignBtn2 = (TextView) findViewById(R.id.tvSignBtn);
			tvSignBtn2.setText(R.string.signing);
			break;
		case 3:
			findViewById(R.id.tip).setVisibility(View.GONE);
			break;
		case 4:
			findViewById(R.id.tip).setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据聊天的类型，修改tip文案及ListView的背景
	 */
	private void setupLayoutByType() {

		// PRODUCT always shows the tip with the product block, while BUSINESS leaves tip
		// visibility to initSignStatus.
		if (chatType == ChatType.PRODUCT) {
			findViewById(R.id.mlvMessage).setBackgroundResource(
					R.color.bg_qiatan);
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_product).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_sign).setVisibility(View.GONE);
		}

		if (chatType == ChatType.BUSINESS) {
			findViewById(R.id.mlvMessage).setBackgroundResource(
					R.color.bg_qiatan);
			Intent receivedIntent = getIntent();
			initSignStatus(receivedIntent);
			findViewById(R.id.tip_product).setVisibility(View.GONE);
			findViewById(R.id.tip_sign).setVisibility(View.VISIBLE);
		}

		if (chatType == ChatType.NORMAL) {
			findViewById(R.id.tip).setVisibility(View.GONE);
		}

	}

	/**
	 * Builds a message from the current user to chatObjectId. Its time is server time in seconds:
	 * current millis / 1000 minus Long.parseLong(timeOffset), e.g. 10,500 ms with offset "3" gives
	 * "7". A non-numeric offset throws NumberFormatException.
	 */
	private MessageSms buildMessage(String ct, String state, String id,
			boolean isSending) {
		MessageSms ms = new MessageSms();
		ms.ct = ct;
		ms.fr = AppConfig.user.uid;
		ms.to = chatObjectId;
		ms.id = id;

		// STATE_HISTORY maps to UNREAD and every other state maps to ISREAD.
		if (state.equals(MessageSms.STATE_HISTORY)) {
			ms.isr = MessageSms.UNREAD;
		} else {
			ms.isr = MessageSms.ISREAD;
		}
		ms.user_id = AppConfig.user.uid;
		ms.state = state;
		ms.sending = isSending;

		// 按服务器时间计算的当前时间（秒）
		ms.time = (System.currentTimeMillis() / 1000 - Long
				.parseLong(AppConfig.timeOffset)) + "";
		return ms;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the banner shows any relation change made in the dialog.
		updateRelationState();
		Analytics.onResume(MessageChatAcitivty.this, "MessageChatAcitivty");
		Analytics.onEventBegin(MessageChatAcitivty.this, "XChat", "聊天");
		// Paired with unregisterReceiver in onPause; unregistering a receiver that is not
		// registered throws IllegalArgumentException, so the two calls must stay in these
		// callbacks.
		registerReceiver(messageReceiver, new IntentFilter(
				"com.pelrirex.xunjia.pushToUpdate.other"));

	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onEventEnd(MessageChatAcitivty.this, "XChat", "聊天");
		Analytics.onPause(MessageChatAcitivty.this, "MessageChatAcitivty");
		unregisterReceiver(messageReceiver);
	}

	private class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent msg) {
			AppUtils.logD("MessageChatAcitivty", "received");
			// Any broadcast with the registered action starts a fetch; the Intent's contents are
			// ignored.
			fetchLatestMessages();
		}
	}

	private HttpCallback2 latestMessageCallback = new HttpCallback2() {

		@Override
		public void onSuccess(final String responseString) {

			// Parsing and database writes run on a new thread; the reload is sent back to the UI
			// thread because loadMessages touches the adapter and views.
			new Thread(new Runnable() {

				@Override
				public void run() {
					LastMessage lm = (LastMessage) AppUtils.fromJson(responseString,
							LastMessage.class);

					MessageDao mda = MessageDao
							.getInstance(MessageChatAcitivty.this);
					mda.saveSmsList(lm.data.sms, AppConfig.user.uid);
					mda.saveNotices(lm.data.notice,
							AppConfig.user.uid);
					mda.saveSync(lm.data.sync);

					// The saved time becomes the since parameter of the next fetch.
					PrefUtil.saveLastMessageTime(MessageChatAcitivty.this, lm.data.time,
							 AppConfig.user.uid);
					
					PrefUtil.saveJifen(MessageChatAcitivty.this, lm.data.jifen);
					PrefUtil.saveCertMask(MessageChatAcitivty.this, lm.data.certMask);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// true rebuilds the list from page 0, so new rows come from the
							// database rather than from the response.
							loadMessages(true);
						}
					});
				}
			}).start();

		}

		// All four failure callbacks do nothing, so a failed fetch leaves the list unchanged.
		@Override
		public void onServiceError(int error_code) {

		}

		@Override
		public void onResponseError(int responseCode) {

		}

		@Override
		public void onResolveDataError(Exception exception) {
		}

		@Override
		public void onNoNetwork() {

		}
	};

	/**
	 * 获取最新消息
	 */
	private void fetchLatestMessages() {
		// When timeOffset is the string "-158", no request is sent and
		// AppUtils.handleInvalidTimeOffset is called instead; the same check guards sending and
		// adding contacts.
		if (AppConfig.timeOffset.equals("-158")) {
			AppUtils.handleInvalidTimeOffset(this);
		} else {

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", AppConfig.user.uid);
			params.put("since", PrefUtil.getLastMessageTime(MessageChatAcitivty.this,
					AppConfig.user.uid));

			// 网络请求需要的时间
			long currentTimeStampToServer = (System.currentTimeMillis() / 1000 - Long
					.parseLong(AppConfig.timeOffset));
			params.put("time", currentTimeStampToServer + "");
			// The signature is computed over the joined parameters and put in the URL, and request
			// is given null instead of the map.
			String sign = AppUtils.sign(AppUtils.joinParams(params));

			String url = "http://api.example/soft.php/soft/api/fetch_latest_msg"
					+ "?d=android&ver=3.6&sign=" + sign;

			requestClient.request(url, null, latestMessageCallback, true, false);
		}
	}

	/**
	 * Returns the product link and a <br> only once per activity, for PRODUCT chats; every later
	 * call and every other chat type gets "".
	 */
	private String takeProductPrefix() {
		String q = "";
		if (appendProductLink && chatType == ChatType.PRODUCT) {
			appendProductLink = false;
			StringBuilder sb = new StringBuilder();
			sb.append(productLinkHtml);
			sb.append("<br>");
			q = sb.toString();
		}
		return q;
	}

	/**
	 * 发送消息到服务端
	 */
	private void sendMessage(String ct) {

		// The entry is added before the request, with sending true and an empty id;
		// SendMessageCallback keeps this same object to update it later.
		MessageSms sent = buildMessage(ct, MessageSms.STATE_HISTORY, "", true);
		messageList.add(sent);

		Message msg = new Message();
		msg.what = 2;
		msg.obj = true; // 滚动到底部
		// The handler refresh shows the new row, and true scrolls to the last row.
		uiHandler.sendMessage(msg);

		sendEditText.setText("");

		if (AppConfig.timeOffset.equals("-158")) {
			AppUtils.handleInvalidTimeOffset(this);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("from_app", "1");
			params.put("from_uid", AppConfig.user.uid);
			params.put("to_uid", chatObjectId);
			params.put("content", ct);

			AppUtils.logD("MessageChatAcitivty", "from_uid  " + AppConfig.user.uid
					+ "  ;  to_uid " + chatObjectId + "  ;content " + ct);
			requestClient.request("http://api.example/soft.php/soft/api/post_chat_msg"
					+ "?d=android&ver=3.6&sign=", params,
					new SendMessageCallback(sent), true, false);

		}
	}

	/**
	 * Ties one request to its list entry, so overlapping sends each update their own message.
	 */
	private class SendMessageCallback implements HttpCallback2 {

		private final MessageSms sent;

		SendMessageCallback(MessageSms sent) {
			this.sent = sent;
		}

		@Override
		public void onServiceError(int error_code) {
			onResponseError(0);
		}

		@Override
		public void onSuccess(String responseString) {
			// A fresh message carrying the server's msgid is stored, while the list entry keeps
			// its empty id and only has its state and sending flag changed.
			ChatRequest req = (ChatRequest) AppUtils.fromJson(responseString, ChatRequest.class);
			MessageSms msg = buildMessage(sent.ct, MessageSms.STATE_HISTORY,
					req.data.msgid, false);
			// Changed in place; the notifyDataSetChanged in saveMessage redraws the row.
			sent.state = MessageSms.STATE_HISTORY;
			sent.sending = false;
			saveMessage(msg);

		}

		// The entry stays in the list marked STATE_SEND_ERROR and is also stored with that state;
		// the other failures come here with code 0, which shows no message.
		@Override
		public void onResponseError(int responseCode) {

			MessageSms msg = buildMessage(sent.ct, MessageSms.STATE_SEND_ERROR,
					"", false);
			sent.state = MessageSms.STATE_SEND_ERROR;
			sent.sending = false;

			saveMessage(msg);
			
			showError(responseCode);
			AppUtils.logD("MessageChatAcitivty", "error_code" + responseCode);
		}
		
		private void showError(int code) {
			// Codes -1 to -6 each map to an alert string; any other code, including the 0 passed
			// by the other failure callbacks, shows nothing.
			switch (code) {

			case -1:
				AlertUtil.show(MessageChatAcitivty.this,
						R.string.error_sendmsg_uid_empty, alertLayout);
				break;

			case -2:
				AlertUtil.show(MessageChatAcitivty.this,
						R.string.error_sendmsg_content_empty, alertLayout);
				break;

			case -3:
				AlertUtil.show(MessageChatAcitivty.this,
						R.string.error_sendmsg_faild, alertLayout);
				break;

			case -4:
				AlertUtil.show(MessageChatAcitivty.this,
						R.string.error_sendmsg_jifen_noenough, alertLayout);
				break;

			case -5:
				AlertUtil.show(MessageChatAcitivty.this,
						R.string.error_sendmsg_time_noenough, alertLayout);
				break;

			case -6:
				AlertUtil.show(MessageChatAcitivty.this,
						R.string.error_sendmsg_content_toolong, alertLayout);
				break;
			}
		}

		@Override
		public void onResolveDataError(Exception exception) {
			onResponseError(0);
		}

		@Override
		public void onNoNetwork() {
			onResponseError(0);
		}
	}


	// 首次发送消息后询价
	private void requestAskPrice(String objectId) {

		// Sent once per activity instance, on the first non-empty send; the response is only
		// logged and failures are ignored.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppConfig.user.uid);
		params.put("supplier_id", objectId);
		askPriceClient.request("http://api.example/soft.php/soft/api/get_b2b_askprice"
				+ "?d=android&ver=3.6&sign=", params, new HttpCallback2() {
			@Override
			public void onSuccess(String responseString) {
				AppUtils.logD("MessageChatAcitivty", "建立洽谈： "+responseString);
			}

			@Override
			public void onServiceError(int error_code) {

			}

			@Override
			public void onResponseError(int responseCode) {

			}

			@Override
			public void onResolveDataError(Exception exception) {
			}

			@Override
			public void onNoNetwork() {

			}
		}, true, false);

	}

	/**
	 * 保存消息到数据库
	 * 
	 * @param ms
	 */
	private void saveMessage(MessageSms ms) {

		// Moves the since time for the next fetch to this message's time.
		PrefUtil.saveLastMessageTime(MessageChatAcitivty.this, ms.time,
				AppConfig.user.uid);
		AppUtils.logD("MessageChatAcitivty", "inserMsgItem error");
		// The read flag is always stored as ISREAD, whatever ms.isr holds.
		MessageDao
				.getInstance(MessageChatAcitivty.this)
				.insertMessage(ms, ms.user_id, ms.state,
						MessageSms.ISREAD);
		messageAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key calls AppUtils.goBack and still passes the event to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.goBack(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	

	/**
	 * Set only in updateRelationState: true for relation "3"; it chooses between the exchange and
	 * add requests and the matching error texts.
	 */
	private boolean exchangeCard = false; // 交换名片的按钮

	@Override
	public void onClick(View v) {
		String s = null;
		switch (v.getId()) {
		case R.id.ibChatSend: // 发送

			s = sendEditText.getText().toString();

			// Whitespace-only input shows an alert and sends nothing; the text sent is untrimmed.
			if (TextUtils.isEmpty(s.trim())) {
				AlertUtil.show(this, R.string.error_msg_chat_empty,
						alertLayout);
			} else {
				Analytics.onEvent(MessageChatAcitivty.this,
						"XChat", "发送");

				// In a PRODUCT chat the first message sent carries the product link in front of
				// the typed text.
				sendMessage(new StringBuilder(takeProductPrefix()).append(s)
						.toString());

				// 如果发送了信息，隐藏掉提示
				warnView.setVisibility(View.GONE);

				// The flag is cleared after the first send, so the ask-price request goes out at
				// most once per activity instance.
				if (needAskPrice) {
					requestAskPrice(chatObjectId);
					needAskPrice = false;
				}

			}
			break;
		case R.id.ivBack: // 返回
			AppUtils.goBack(this);
			break;
		case R.id.btnChatAdd: // 添加联系人
			showAddDialog(exchangeCard);
			break;
		
		}

	}

	/**
	 * Group list loaded from cache in onCreate and replaced after a successful add; the dialog
	 * always works on a copy.
	 */
	private List<GroupItem> groupItems = new ArrayList<GroupItem>();

	private void showAddDialog(final boolean exchange) {
		// The dialog is built once and reused; later calls only re-bind its views and listeners.
		if (addContactsDialog == null) {
			addContactsDialog = new Dialog(this, R.style.MDialogWithBackground);
			addContactsDialog.setContentView(R.layout.dlg_add_contacts);
			addContactsDialog.setCanceledOnTouchOutside(true);
		}

		findDialogViews(addContactsDialog.getWindow());
		// Rebuilt from a fresh copy each time, so selections in a cancelled dialog do not reach
		// groupItems.
		setupGroupAdapter();
		setDialogListeners(exchange);
		addContactsDialog.show();
	}

	/**
	 * 获取选中的分组信息的id，用,号分隔
	 */
	private String getSelectedGroupIds() {

		// Joins the gids of selected items with commas, e.g. selected groups 4 and 9 give "4,9";
		// with none selected it returns "".
		StringBuffer sb = new StringBuffer();
		boolean first = true;
		
		GroupListAdapter adapter = (GroupListAdapter) groupListView.getAdapter();
		for (GroupItem item : adapter.getItems()) {
			if (item.isSelected) {
				if (first) {
					sb.append(item.gid);
					first = false;
				} else {
					sb.append(",").append(item.gid);
				}
			}
		}
		return sb.toString();
	}

	private void setDialogListeners(final boolean exchange) {
		groupListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox box = (CheckBox) view.findViewById(R.id.cbCheckStatus);
				// Only the checkbox is toggled here; getSelectedGroupIds reads
				// GroupItem.isSelected from the adapter's items.
				box.setChecked(!box.isChecked());
			}
		});

		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectedGroupIds = getSelectedGroupIds();
				// With no group selected, the request is not sent and an alert asks for a group
				// first.
				if (!TextUtils.isEmpty(selectedGroupIds)) {
					requestAddContact(selectedGroupIds, exchange);
				} else {
					AlertUtil.show(MessageChatAcitivty.this,
							R.string.warn_selecte_group_first, alertLayout);
				}
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAddDialog();
			}
		});
	}

	/**
	 * Every failure dismisses the loading indicator and the dialog; only onResponseError also
	 * shows a message.
	 */
	private HttpCallback2 addContactCallback = new HttpCallback2() {

		@Override
		public void onServiceError(int error_code) {

			requestClient.dismissLoading();
			dismissAddDialog();
			AppUtils.logD("MessageChatAcitivty", "add_serviceError");

		}

		@Override
		public void onNoNetwork() {
			requestClient.dismissLoading();
			dismissAddDialog();
			AppUtils.logD("MessageChatAcitivty", "add_noNetWorkError");
		}

		@Override
		public void onResolveDataError(Exception e) {

			requestClient.dismissLoading();
			dismissAddDialog();
			AppUtils.logD("MessageChatAcitivty", "add_resolveDataError");
		}

		@Override
		public void onResponseError(int responseCode) {
			requestClient.dismissLoading();
			// Reads the exchangeCard field, the same flag that chose the request in onClick.
			showRelationError(responseCode, exchangeCard);
			dismissAddDialog();
			AppUtils.logD("MessageChatAcitivty", "add_responseError");
		}

		@Override
		public void onSuccess(String responseString) {
			AppUtils.logD("MessageChatAcitivty", "add_responseSuccessed");

			// Replaces the cached groups with the dialog's items, so their selection state carries
			// over to the next time the dialog opens.
			groupItems.clear();
			groupItems.addAll(
					((GroupListAdapter) groupListView.getAdapter()).getItems()
			);

			AppConfig.contactsChanged = true;

			dismissAddDialog();
			requestClient.dismissLoading();
			// Reports RESULT_OK to an activity that started this one for a result.
			setResult(RESULT_OK);

			// An exchange sets relation "1" and a plain add sets "2"; updateRelationState then
			// hides or reshapes the add banner.
			if (exchangeCard) {
				relation = "1"; // 现在不但添加还交换了。
			} else {
				relation = "2"; // 只添加
			}
			updateRelationState();
		}

	};

	private void showRelationError(int code, boolean exchange) {

		// -3 means already added for an exchange but waiting for a request for a plain add, and -4
		// has a message only for a plain add; unlisted codes show nothing.
		if (exchange) {
			switch (code) {
			case -6:
				AlertUtil.show(this, R.string.error_relation_no_auth,
						alertLayout);
				break;
			case -5:
				AlertUtil.show(this, R.string.error_relation_out_limit,
						alertLayout);
				break;
			case -3:
				AlertUtil.show(this, R.string.error_relation_added,
						alertLayout);
				break;
			case -7:
				AlertUtil.show(this,
						R.string.error_relation_out_date_limit, alertLayout);
				break;
			}
		} else {
			switch (code) {
			case -6:
				AlertUtil.show(this, R.string.error_relation_no_auth,
						alertLayout);
				break;
			case -5:
				AlertUtil.show(this, R.string.error_relation_out_limit,
						alertLayout);
				break;
			case -3:
				AlertUtil.show(this, R.string.error_relation_wait_for_request,
						alertLayout);
				break;
			case -4:
				AlertUtil.show(this, R.string.error_relation_success,
						alertLayout);
				break;

			case -7:
				AlertUtil.show(this,
						R.string.error_relation_out_date_limit, alertLayout);
				break;
			}
		}

	}

	private void requestAddContact(String groupIds, boolean exchange) {

		if (AppConfig.timeOffset.equals("-158")) {
			AppUtils.handleInvalidTimeOffset(this);
		} else {

			Analytics.onEvent(MessageChatAcitivty.this, "XABAdd", "主页");
			Map<String, String> params = new HashMap<String, String>();
			params.put("my_uid", AppConfig.user.uid);
			params.put("group_id", groupIds);

			// The other party's id goes under a different key for each request, and the branch
			// below picks the endpoint to match.
			if (exchange) {
				params.put("uid_to_exchange", chatObjectId);
			} else {
				params.put("uid_to_add", chatObjectId);
			}

			if (exchange) {
				// showLoading is called before request on the same client; addContactCallback
				// dismisses the loading indicator.
				requestClient
						.showLoading(R.string.contacts_add_loading)
						.request("http://api.example/soft.php/soft/api/accept_exchange_card"
								+ "?d=android&ver=3.6&sign=", params,
								addContactCallback, true, false);
			} else {
				requestClient
						.showLoading(R.string.contacts_add_loading)
						.request("http://api.example/soft.php/soft/api/add_contact"
								+ "?d=android&ver=3.6&sign=", params,
								addContactCallback, true, false);
			}
		}
	}

	private void dismissAddDialog() {
		// Guards calls made before showAddDialog has built the dialog.
		if (addContactsDialog != null) {
			addContactsDialog.dismiss();
		}
	}

	/**
	 * Copies gid, gname and isSelected into new GroupItem objects, so checking boxes in the dialog
	 * does not change groupItems until a successful add.
	 */
	private List<GroupItem> copyGroupItems(List<GroupItem> origin) {
		List<GroupItem> copy = new ArrayList<GroupItem>();
		for (GroupItem item : origin) {
			GroupItem g = new GroupItem();
			g.isSelected = item.isSelected;
			g.gname = item.gname;
			g.gid = item.gid;
			copy.add(g);
		}
		return copy;
	}

	private void setupGroupAdapter() {

		GroupListAdapter groupListAdapter = new GroupListAdapter(this,
				copyGroupItems(groupItems));
		groupListView.setAdapter(groupListAdapter);
	}

	/**
	 * Looked up in the dialog's window, not the activity, because these views belong to
	 * dlg_add_contacts.
	 */
	private void findDialogViews(Window window) {
		groupListView = (ListView) window.findViewById(R.id.lvXunjiaArea);
		confirmButton = (TextView) window.findViewById(R.id.tvDlgConfirm);
		cancelButton = (TextView) window.findViewById(R.id.tvDlgCancel);
	}

}
