/*
 * Runs a one-to-one chat screen. It reads the chat partner and mode from the launching Intent,
 * pages stored messages from MessageDbHelper into the shared messages list, and sends text or
 * image messages to the server. Each sent message appears at once and is updated in the list and
 * the database when its request finishes. uiHandler carries list refreshes (code 2), jumps to the
 * newest row (101) and positioning after an older page is prepended (102). A broadcast receiver
 * reloads the latest page when a push arrives. The relation code drives an add-contact panel and a
 * group-picking dialog.
 */
package com.pelrirex.xunjia.common.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.base.storage.StorageManager;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.MyLinearLayout;
import com.pelrirex.xunjia.common.frame.customviews.MyLinearLayout.OnKbdStateListener;
import com.pelrirex.xunjia.common.frame.http.FileUploader;
import com.pelrirex.xunjia.common.frame.http.FileUploader.UploadCallback;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.GroupAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.CommentPanelController;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.entities.ChatRequest;
import com.pelrirex.xunjia.common.message.entities.LocalMessageSms;
import com.pelrirex.xunjia.common.message.entities.MessageSms;
import com.pelrirex.xunjia.common.message_new.db.MessageDbHelper;
import com.pelrirex.xunjia.common.message_new.notice.ChatNoticeView;
import com.pelrirex.xunjia.common.message_new.ui.MessageNotifier;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.purchase.PurchaseMain;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 聊天页
 */
@SuppressLint("HandlerLeak")
public class MessageChatAcitivty extends BaseActivity implements OnClickListener {

	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private TextView titleView;
	private LinearLayout alertLayout;
	private MyLinearLayout rootLayout;

	private EditText inputEdit;
	private RelativeLayout addPanel;
	private TextView addTitleView, warnView;
	private ImageButton sendButton;

	/**
	 * Set and cleared by the keyboard listener in bindListeners. While it is true, exitChat and
	 * touches on the list hide the keyboard instead of acting further.
	 */
	private boolean keyboardShown = false;

	/**
	 * Total number of stored messages for this conversation, read once in initChat. updatePullMode
	 * compares it with messages.size() to decide whether older pages remain.
	 */
	private int totalCount;
	private MessageDbHelper messageDb;
	private ChatMsgListAdapter chatAdapter;
	private LoadingDialog dialogRequester, requester;
	/**
	 * Held oldest first and newest last: loadMessages puts older pages at the front, and sends
	 * append at the end. The adapter shares this list instance, so changes show after
	 * notifyDataSetChanged.
	 */
	private List<MessageSms> messages = new ArrayList<MessageSms>();
	/**
	 * Result of the most recent getMessagePage call. Handler code 102 reads its next_page to set
	 * pageIndex and the pull mode.
	 */
	private LocalMessageSms pageResult;

	private String chatObjectId, contactName, authFlag, relation;

	private Dialog addDialog;
	private ListView groupList;
	private TextView confirmButton, cancelButton;

	private FileUploader fileUploader;
	private ContactsStore contactsStore;

	private ChatUpdateReceiver receiver;
	/**
	 * Becomes true once any send finishes, successfully or not, so exitChat reports RESULT_OK to
	 * the caller.
	 */
	private boolean sentFlag = false;
	private ChatMode chatMode;
	/**
	 * Cleared by the first buildProductPrefix call in PRODUCT mode, so the product link goes out
	 * with only one message per activity.
	 */
	private boolean productPrefixPending = true;// 产品卡标识

	/**
	 * Makes createConversation run once, on the first text send or the first OK camera or picker
	 * result, whichever comes first.
	 */
	private boolean firstSend = true;

	/**
	 * Anchor markup built from the Product extra in setupProductCard. It stays null when no
	 * product was passed.
	 */
	private String productHtml = null;

	private enum ChatMode {
		PRODUCT, BUSINESS, NORMAL
	}

	/**
	 * Puts the four values under the keys that readIntentExtras reads back. The intent flags that
	 * select the chat mode and the edit-type extras are not set here, so an intent built only this
	 * way opens in NORMAL mode.
	 */
	public static Intent createIntent(Context context, String chatObjectId, String name, String authFlag, String relation) {
		AppUtils.logDebug(MessageChatAcitivty.class.getSimpleName(), "chat_object_id " + chatObjectId);
		AppUtils.logDebug(MessageChatAcitivty.class.getSimpleName(), "name  " + name);
		AppUtils.logDebug(MessageChatAcitivty.class.getSimpleName(), "auth_flag  " + authFlag);
		AppUtils.logDebug(MessageChatAcitivty.class.getSimpleName(), "relation  " + relation);

		Intent intent = new Intent(context, MessageChatAcitivty.class);
		intent.putExtra("chat_object_id", chatObjectId);
		intent.putExtra("name", name);
		intent.putExtra("auth_flag", authFlag);
		intent.putExtra("relation", relation);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the photo target before anything else, so onActivityResult can fall back to
			// it when the camera returns no data after the activity was recreated.
			cameraUri = savedInstanceState.getParcelable("camera_uri");
		}
		setContentView(R.layout.activity_message_chat);

		ActivityStack.getInstance().add(getClass().getSimpleName(), this);

		// Order matters: applyChatMode needs chatMode from readIntentExtras, and initChat needs
		// the views found by bindViews, such as listView and alertLayout.
		readIntentExtras();
		applyChatMode();
		bindViews();

		initChat();
		bindListeners();
	}

	public void initChat() {
		contactsStore = ContactsStore.getInstance(this);

		messageDb = MessageDbHelper.getInstance(this);

		noticeView = new ChatNoticeView(this, alertLayout);
		receiver = new ChatUpdateReceiver();

		// Unregistered in onDestroy. Each broadcast with this action reloads the newest page
		// through ChatUpdateReceiver.
		registerReceiver(receiver, new IntentFilter("com.pelrirex.xunjia.pushToUpdate.other.chat"));

		dialogRequester = new LoadingDialog(this);
		fileUploader = new FileUploader(this);
		requester = new LoadingDialog(this);

		dialogRequester.setAlertLayout(alertLayout);
		// loadMessages(true) resets pageIndex to -1 and increments it, so the first page read is 0
		// whatever is set here.
		pageIndex = 0;
		// The adapter must exist before loadMessages, because the handler messages it posts call
		// chatAdapter.notifyDataSetChanged.
		setupAdapter();

		// The count is read before the first page loads, so updatePullMode has a total to compare
		// against.
		loadMessageCount();
		loadMessages(true);
		// Runs after the first page is loaded, so a "greet" message is appended after the stored
		// history.
		applyEditType();
		loadContacts();
	}

	/**
	 * Fills groupItems from the locally cached contacts of the current user. Read errors are only
	 * printed, and groupItems then stays empty, so the add dialog lists no groups.
	 */
	private void loadContacts() {
		Contacts contacts = null;
		try {
			contacts = contactsStore.readContacts(UserSession.userInfo.uid);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (contacts != null && contacts.data.groupinfo != null) {
			groupItems.addAll(contacts.data.groupinfo);
		}
	}

	private void loadMessageCount() {
		totalCount = messageDb.getMessageCount(UserSession.userInfo.uid, chatObjectId);
	}

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each case matches a message code posted in this class: 2 after list changes, 101 and
			// 102 after a delay, and 16 two seconds after the tip is shown. Code 17 shows the tip.
			switch (msg.what) {
			case 2:// 刷新列表
				chatAdapter.notifyDataSetChanged();

				pullRefreshList.onRefreshComplete();
				// The warning hides only when at least one message is loaded. It is also hidden
				// directly in sendInput.
				if (messages.size() > 0 && warnView.getVisibility() == View.VISIBLE) {
					warnView.setVisibility(View.GONE);
				}
				break;
			case 101:
				if (chatAdapter != null) {
					// Selecting the row index equal to the count jumps to the last row.
					listView.setSelection(chatAdapter.getCount());
					AppUtils.logInfo("MessageChatAcitivty", "HANDLE_DELAY_LATEST");
				}
				break;
			case 102:
				if (chatAdapter != null) {
					AppUtils.logInfo("MessageChatAcitivty", "HANDLE_DELAY_HISTORY");
					// A next_page of 0 leaves pageIndex unchanged, which updatePullMode then reads
					// as no further pages.
					if (pageResult.next_page != 0) {
						pageIndex = pageResult.next_page - 1;
					}
					boolean flag = (Boolean) msg.obj;
					scrollToPosition(pageIndex, flag);
					updatePullMode(pageResult.next_page);
				}
				break;
			case 17:
				showJifenTip();
				break;
			case 16:// 移除提示
				View v = (View) msg.obj;
				removeTipView(v);
				break;
			default:
				break;
			}
		}

	};
	private int pageIndex = -1;
	private int lastSize = 0;

	private void showJifenTip() {
		// The tip is added to the parent of the rlMain view, which the code casts to FrameLayout,
		// so it overlays the screen content.
		View contentView = getWindow().getDecorView().findViewById(R.id.rlMain);
		if (contentView != null) {
			ViewParent parent = contentView.getParent();
			if (parent instanceof ViewParent) {
				final FrameLayout container = (FrameLayout) parent;
				final View tip = View.inflate(this, R.layout.jifen_tip, null);
				tip.findViewById(R.id.jiefen_whole).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping either view removes the tip early. The delayed code-16 removal
						// then asks the container to remove a view that is no longer its child,
						// which ViewGroup ignores.
						container.removeView(tip);

					}
				});
				((TextView) tip.findViewById(R.id.jifen_tip_icon)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						container.removeView(tip);
					}
				});
				container.addView(tip);

				AppUtils.logDebug("MessageChatAcitivty", " showtoast() start.");
				// 两秒后移除提示
				Message msg = new Message();
				msg.what = 16;
				msg.obj = tip;
				// Passes the tip itself as msg.obj, so handler code 16 removes exactly this view
				// after 2000 ms.
				uiHandler.sendMessageDelayed(msg, 2000);
			}
		}
	}

	/**
	 * Looks up the same rlMain parent container that showJifenTip used, because the handler has
	 * only the tip view.
	 */
	private void removeTipView(View v) {
		if (v != null) {
			View contentView = getWindow().getDecorView().findViewById(R.id.rlMain);
			if (contentView != null) {
				ViewParent parent = contentView.getParent();
				if (parent instanceof ViewParent) {
					final FrameLayout container = (FrameLayout) parent;
					AppUtils.logDebug("MessageChatAcitivty", "remove view when anim finished.");
					container.removeView(v);
				}
			}
		}
	}

	/**
	 * lastSize holds the list size from before the page was prepended, and is also updated at the end. When
	 * paging older history, leave = currentSize - lastSize is the number of rows just added. For
	 * example, 20 before and 40 after gives leave 20, which is over 19, so the list selects row
	 * 20.
	 */
	private void scrollToPosition(int current_page, boolean isLatest) {
		int currentSize = messages.size();
		if (isLatest) {
			listView.setSelection(currentSize);
		} else {

			// 如果是第一次进入的话,也就是第0页
			AppUtils.logDebug("MessageChatAcitivty", "current_page = " + current_page);

			// Page 0 is the newest page, so the list jumps to its end just as for the latest load.
			if (current_page == 0) {
				listView.setSelection(currentSize);
			} else {
				// 如果是从下往上翻页的情况:
				// 当前ListView的总大小是currentSize
				// 上一次总大小是lastSize
				// 因此:新增数据的条数leave = currentSize - lastSize
				int leave = currentSize - lastSize;

				AppUtils.logDebug("MessageChatAcitivty", "leave = " + leave);

				// 新增超过19条时定位到第20条,否则定位到新增数据之后
				if (current_page == -1) {
					listView.setSelection(leave);
				} else if (leave > 19) {
					listView.setSelection(20);
				} else if (leave != 0) {
					listView.setSelection(leave);
				} else {
					// No rows were added, so the list goes to the top.
					listView.setSelection(0);
				}
			}
		}
		// Recorded at the end so the next paging step can measure its growth. loadMessages also
		// sets it just before it prepends a page.
		lastSize = currentSize;
	}

	private void setupAdapter() {
		// The adapter gets uiHandler, so it can post the same message codes that this activity
		// handles.
		chatAdapter = new ChatMsgListAdapter(this, messages, uiHandler, authFlag, alertLayout);
		listView.setAdapter(chatAdapter);
	}

	private String editContent;// 编辑的内容
	private String editType = "default";// greet,draft,默认是default没作用

	private void applyEditType() {
		commentPanel = new CommentPanelController(false);
		titleView.setText(contactName);
		listView.setDivider(null);
		// readIntentExtras replaces the "default" value with the extra, which is null when the
		// extra is absent. A switch on a null String throws NullPointerException, so this check
		// must stay in front of the switch.
		if (!TextUtils.isEmpty(editType)) {
			switch (editType) {
			case "draft":
				inputEdit.setText(editContent);
				// A draft only fills the input and shows the send button, because afterTextChanged
				// has not yet been registered when this runs in onCreate.
				sendButton.setBackgroundResource(R.drawable.btn_selector_chat_send);
				break;
			case "greet":
				inputEdit.setText(editContent);
				// "greet" sends at once during onCreate, after the adapter is set and the latest
				// page is loaded. The refresh is posted through uiHandler.
				sendInput();
				break;
			}
		}
	}

	/**
	 * Called from onResume and after a successful add. It sets the add panel, the empty-chat
	 * warning, and relationFlag from the relation code, and the warnings appear only while no
	 * messages are loaded.
	 */
	private void refreshRelationState() {
		/*
		 * 1:互为好友;2:单向好友;3:非好友;5:洽谈
		 */
		if (TextUtils.isEmpty(relation) || relation.equals("1")) {
			addPanel.setVisibility(View.GONE);
			if (messages.size() == 0) {
				if ("1".equals(relation)) {
					warnView.setVisibility(View.VISIBLE);
					warnView.setText(R.string.msg_chat_isfriends_warn);
				} else {
					warnView.setVisibility(View.GONE);
				}
			}
		} else {
			addPanel.setVisibility(View.VISIBLE);
			if (messages.size() == 0) {
				warnView.setVisibility(View.VISIBLE);
				warnView.setText(R.string.msg_chat_stranger_warn);
			} else {
				warnView.setVisibility(View.GONE);
			}
			/*
			 * 1:互为好友;2:单向好友;3:非好友
			 */
			if (relation.equals("3")) {
				// relationFlag true makes the add dialog call the exchange endpoint, and
				// addCallback later sets relation to "1". False uses the add endpoint and later
				// sets relation to "2".
				relationFlag = true;
			} else if (relation.equals("2")) {
				relationFlag = false;
				// For "2" the add button is hidden and the title is re-laid out centred in the
				// panel.
				findViewById(R.id.btnChatAdd).setVisibility(View.GONE);
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				addTitleView.setText(R.string.msg_chat_attention_warn);
				addTitleView.setLayoutParams(lp);
			} else {
				relationFlag = false;
			}
		}
		// Checked after the branch above, so for "5" the panel that branch made visible is hidden
		// again and the warning text is replaced.
		if ("5".equals(relation)) {
			addPanel.setVisibility(View.GONE);
			if (messages.size() == 0) {
				warnView.setVisibility(View.VISIBLE);
				warnView.setText(R.string.msg_chat_isqiatan_warn);
			} else {
				warnView.setVisibility(View.GONE);
			}
		}
	}

	private void bindListeners() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.btnChatAdd).setOnClickListener(this);
		findViewById(R.id.ibChatSend).setOnClickListener(this);
		findViewById(R.id.llCancel).setOnClickListener(this);
		findViewById(R.id.llPhotoBucket).setOnClickListener(this);
		findViewById(R.id.llCamera).setOnClickListener(this);
		findView(R.id.viewEmpty).setOnClickListener(this);

		filterBackground = (RelativeLayout) findView(R.id.rlBgFilter);
		filterPanel = (LinearLayout) findView(R.id.llFilter);

		rootLayout.setOnkbdStateListener(new OnKbdStateListener() {

			@Override
			public void onKbdStateChanged(int state) {
				// MyLinearLayout reports -3 when the keyboard is shown and -2 when it is hidden.
				// Showing it also scrolls to the newest row, so the last messages stay visible
				// above the keyboard.
				switch (state) {
				case -3:// 键盘显示
					if (chatAdapter != null) {
						listView.setSelection(chatAdapter.getCount());
					}
					keyboardShown = true;
					break;
				case -2:// 键盘隐藏
					keyboardShown = false;
					break;

				default:
					break;
				}
			}
		});

		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (keyboardShown) {// 键盘显示就隐藏键盘
					AppUtils.hideSoftInput(MessageChatAcitivty.this, inputEdit);
				}
				// Returning false lets the list still handle the touch and scroll after the
				// keyboard is dismissed.
				return false;
			}
		});

		pullRefreshList.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				AppUtils.logDebug("MessageChatAcitivty", "onPullDownToRefresh");
				// Pulling down from the top loads the next older page. Pull-up is left empty,
				// because updatePullMode only ever enables PULL_FROM_START.
				loadMessages(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty input shows the image button, because sendInput opens the photo and
				// camera panel when there is no text.
				if (s.toString().length() < 1) {
					sendButton.setBackgroundResource(R.drawable.btn_upload_img);
				} else {
					sendButton.setBackgroundResource(R.drawable.btn_selector_chat_send);
				}
			}
		});
	}

	/**
	 * isLatest true clears the list and reads page 0 again. False reads the next older page and
	 * prepends it. Both paths post code 2 at once. The latest load then jumps to the end at 500 ms
	 * and 2000 ms, and paging posts code 102 at 500 ms.
	 */
	private void loadMessages(boolean isLatest) {
		if (isLatest) {
			messages.clear();
			pageIndex = -1;
		}
		pageIndex++;
		pageResult = messageDb.getMessagePage(UserSession.userInfo.uid, chatObjectId, pageIndex);

		AppUtils.logDebug("MessageChatAcitivty", "160726--------拉取数据库数据第 " + pageIndex + " 页");

		if (isLatest) {
			// Only a full reload marks the conversation read and shows the sales notice.
			syncConversation();
		}

		// Captured before prepending, so scrollToPosition can compute how many rows this page
		// added.
		lastSize = messages.size();
		prependMessages(pageResult.sms);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = false;
		uiHandler.sendMessage(msg);
		if (isLatest) {
			uiHandler.sendEmptyMessageDelayed(101, 500);
			uiHandler.sendEmptyMessageDelayed(101, 2000);
		} else {
			Message msg2 = new Message();
			msg2.what = 102;
			msg2.obj = false;
			uiHandler.sendMessageDelayed(msg2, 500);
		}
	}

	/**
	 * Inserting each row at index 0 reverses the page order. A page returned as [a, b, c] ahead of
	 * old rows [x] gives [c, b, a, x]. The database page is expected to come newest first.
	 */
	private void prependMessages(List<MessageSms> list_datas) {
		for (MessageSms data : list_datas) {
			messages.add(0, data);
		}
	}

	private void updatePullMode(int next_page) {
		// For example, a total of 45 with 40 loaded and next_page 3 enables pull-from-start. With
		// all 45 loaded, or with next_page 0, pulling is disabled.
		if (totalCount > messages.size()) {
			if (next_page == 0) {
				pullRefreshList.setMode(Mode.DISABLED);
			} else {
				pullRefreshList.setMode(Mode.PULL_FROM_START);
			}
		} else {
			pullRefreshList.setMode(Mode.DISABLED);
		}
	}

	private void bindViews() {
		inputEdit = (EditText) findViewById(R.id.etChatSendContent);
		rootLayout = (MyLinearLayout) findViewById(R.id.mllMain);
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.mlvMessage);
		// Empty labels make the pull header show no text while pulling or refreshing.
		pullRefreshList.getLoadingLayoutProxy().setPullLabel("");
		pullRefreshList.getLoadingLayoutProxy().setRefreshingLabel("");
		pullRefreshList.getLoadingLayoutProxy().setReleaseLabel("");
		listView = pullRefreshList.getRefreshableView();
		titleView = (TextView) findViewById(R.id.tvTitle);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);

		addPanel = (RelativeLayout) findViewById(R.id.rlChatAdd);
		addTitleView = (TextView) findViewById(R.id.tvMsgChatAddtitle);
		warnView = (TextView) findViewById(R.id.tvChatWarn);

		sendButton = (ImageButton) findViewById(R.id.ibChatSend);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			chatObjectId = intent.getStringExtra("chat_object_id");
			AppUtils.logDebug("MessageChatAcitivty", "chat_object_id" + chatObjectId);
			contactName = intent.getStringExtra("name");
			authFlag = intent.getStringExtra("auth_flag");
			relation = intent.getStringExtra("relation");
			editType = intent.getStringExtra("key_edit_type");
			editContent = intent.getStringExtra("key_content");
			AppUtils.logDebug("MessageChatAcitivty", " mName = " + contactName + " mChatObjectId = " + chatObjectId + " uid = " + UserSession.userInfo.uid + " mRelation = " + relation + " mEditType = " + editType + " mEditContent = " + editContent);

			// The chat mode is chosen by the exact flags value of the intent: 777 gives NORMAL,
			// 999 PRODUCT and 888 BUSINESS. Any other value, including combined flags, falls back
			// to NORMAL.
			switch (intent.getFlags()) {
			case 777:
				chatMode = ChatMode.NORMAL;
				break;
			case 999:
				chatMode = ChatMode.PRODUCT;
				// Runs before bindViews, which works because setContentView has already run, so
				// findViewById can reach the product card views.
				setupProductCard(intent);
				Analytics.onEvent(this, "XPurchase", "线路洽谈");
				break;
			case 888:
				chatMode = ChatMode.BUSINESS;
				Analytics.onEvent(this, "XPurchase", "供应商主页洽谈");
				break;
			default:
				chatMode = ChatMode.NORMAL;
				break;
			}
		}
	}

	/* 设置洽谈提示 */
	private void setupProductCard(Intent intent) {
		// The "PRODUCT" extra is read from getExtras(). When it is absent the card stays unfilled
		// and productHtml stays null.
		Product product = (Product) intent.getExtras().getSerializable("PRODUCT");
		if (product != null) {
			setProductTitle(product);
			setProductTypeIcon(product.type);

			// 加载产品Logo
			loadProductLogo(product.logo_url);

			TextView priceView = (TextView) findViewById(R.id.tvPrice);
			priceView.setText(product.price);

			// 返回上一页
			findViewById(R.id.rlProduct).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Tapping the product card closes the chat and returns to the previous
						// page.
						AppUtils.finishActivity(MessageChatAcitivty.this);
					} catch (Exception e) {
						AppUtils.logInfo("MessageChatAcitivty", "getProduct:" + e);
					}
				}
			});

			// For a product with url "u" and name "N", this gives <a href='u' >N</a>.
			// buildProductPrefix puts it in front of the first message.
			productHtml = "<a href='" + product.url + "' >" + product.name + "</a>";
		}
	}

	/** 设置产品类型图标 */
	private void setProductTypeIcon(String type) {
		ImageView ivimcTypeIcon = (ImageView) findViewById(R.id.ivimcTypeIcon);
		if (!TextUtils.isEmpty(type)) {
			// The type is compared with localized string resources, so it matches only when the
			// server value equals the text in the current language. Other values leave the icon
			// unchanged.
			if (getResources().getString(R.string.xianlu_type_gty).equals(type)) {// 跟团游
				ivimcTypeIcon.setImageResource(R.drawable.gentuan_icon);
			} else if (getResources().getString(R.string.xianlu_type_zyx).equals(type)) {// 自由行
				ivimcTypeIcon.setImageResource(R.drawable.ziyouxing_icon);
			} else {
				AppUtils.logDebug("MessageChatAcitivty", " products type other value.");
			}
		}
	}

	/** 加载产品Logo */
	private void loadProductLogo(String logoUrl) {
		if (!TextUtils.isEmpty(logoUrl)) {
			// The value is split on a literal '|', and only the first entry is loaded. For
			// example, "a.jpg|b.jpg" loads "a.jpg".
			String url[] = logoUrl.split("\\|");
			if (url != null) {
				ImageView ivimcProductIcon = (ImageView) findViewById(R.id.ivimcProductIcon);
				ImageLoader.load(this, url[0], ivimcProductIcon, R.drawable.big_product_logo);
			}
		}
	}

	private void setProductTitle(Product product) {
		String cityFrom = getResources().getString(R.string.collection_from_set_out);
		String from = null;
		// The departure prefix is added only when a city name is present. It is built by
		// formatting the city into the collection_from_set_out string.
		if (!TextUtils.isEmpty(product.from_cityname)) {
			from = String.format(cityFrom, product.from_cityname);
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		if (!TextUtils.isEmpty(from)) {
			sb.append(from);
			start = from.length();
		}
		sb.append(product.name);
		int end = sb.length();

		SpannableString spanString = new SpannableString(sb.toString());
		// The first span covers the departure prefix, and the second covers the name after it.
		// With a 4-character prefix and a 6-character name the spans are [0,4) and [4,10). Without
		// a prefix the first span is empty and the name span is [0,6).
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.city_from_start)), 0, (TextUtils.isEmpty(from)) ? 0 : from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.product_name_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView tv = (TextView) findViewById(R.id.tvName);
		tv.setText(spanString);
	}

	/** 获取签约状态 */
	private void setupSignBar(Intent intent) {
		// A missing status extra reads as 0, so the sign button is shown by default. Statuses 1, 3
		// and 4 hide the tip, and values outside 0 to 4 leave it as it is.
		int signStatus = intent.getIntExtra("mSignStatus", 0);
		final String signUrl = intent.getStringExtra("mUrl");
		AppUtils.logDebug("MessageChatAcitivty", "signStatus=" + signStatus + ";signUrl=" + signUrl);
		switch (signStatus) {
		case 0:
			// 去签约
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			findViewById(R.id.tvSignBtn).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Opens the purchase page at the sign URL. The extras ask that page to
						// require login and name the sign-contract fragment as the source.
						Intent intent = new Intent(MessageChatAcitivty.this, PurchaseMain.class);
						intent.putExtra("mUrl", signUrl);
						intent.putExtra("needLogin", true);
						intent.putExtra("from", "SignContractFragment");
						startActivity(intent);
					} catch (Exception e) {
						AppUtils.logInfo("MessageChatAcitivty", "setSign:" + e);
					}
				}
			});
			break;
		case 1:
			findViewById(R.id.tip).setVisibility(View.GONE);
			break;
		case 2:
			// 正在签约
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tvSignBtn)).setText(R.string.signing);
			break;
		case 3:
			findViewById(R.id.tip).setVisibility(View.GONE);
			break;
		case 4:
			findViewById(R.id.tip).setVisibility(View.GONE);
			break;
		}
	}

	private void applyChatMode() {
		// PRODUCT and BUSINESS use the same list background but show different halves of the tip
		// area. In BUSINESS mode the visibility of the tip is left to setupSignBar. If the intent
		// was null, chatMode is null and none of these branches run.
		if (chatMode == ChatMode.PRODUCT) {
			findViewById(R.id.mlvMessage).setBackgroundResource(R.color.bg_qiatan);
			findViewById(R.id.tip).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_product).setVisibility(View.VISIBLE);
			findViewById(R.id.tip_sign).setVisibility(View.GONE);
		}
		if (chatMode == ChatMode.BUSINESS) {// 洽谈与签约
			findViewById(R.id.mlvMessage).setBackgroundResource(R.color.bg_qiatan);
			setupSignBar(getIntent());
			findViewById(R.id.tip_product).setVisibility(View.GONE);
			findViewById(R.id.tip_sign).setVisibility(View.VISIBLE);
		}
		if (chatMode == ChatMode.NORMAL) {
			findViewById(R.id.tip).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds a local message before the server knows it. idLocal is a random UUID without dashes
	 * (32 hex characters), id starts as the msgid passed in (empty from both send paths), and the
	 * message is marked as read. fromMine true sets mty to "0", and false sets "1".
	 */
	private MessageSms createMessage(boolean fromMine, String content, String ms_state, String msgid, boolean sending) {
		MessageSms messageSms = new MessageSms();
		messageSms.ct = content;
		if (fromMine) {
			messageSms.mty = "0";
		} else {
			messageSms.mty = "1";
		}
		messageSms.idLocal = UUID.randomUUID().toString().replace("-", "");
		messageSms.fr = UserSession.userInfo.uid;
		messageSms.to = chatObjectId;
		messageSms.id = msgid;
		messageSms.isr = MessageSms.ISREAD;
		messageSms.user_id = UserSession.userInfo.uid;
		messageSms.state = ms_state;
		messageSms.sending = sending;
		// 时间单位为秒
		messageSms.time = "" + (System.currentTimeMillis() / 1000 - Long.parseLong(UserSession.timeDiff));
		return messageSms;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so a relation changed by the add dialog or elsewhere shows when
		// the user returns.
		refreshRelationState();

		Analytics.onPageStart(this, "MessageChatAcitivty");
		Analytics.onEventBegin(this, "XChat", "聊天");

		// Marks the conversation read every time the screen comes to the front.
		messageDb.markRead(UserSession.userInfo.uid, chatObjectId);

		// Set to 102 while this screen is in front and back to 100 in onPause. The value is shared
		// through UserSession.
		UserSession.currentPageId = 102;
		AppUtils.logDebug("MessageChat", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();

		Analytics.onEventEnd(this, "XChat", "聊天");
		Analytics.onPageEnd(this, "MessageChatAcitivty");

		UserSession.currentPageId = 100;
		AppUtils.logDebug("MessageChat", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** 拼接产品卡 */
	private String buildProductPrefix() {
		String prefix = "";
		// Returns "" in every case except the first call in PRODUCT mode. That call returns the
		// product anchor followed by "<br>", for example "<a href='u' >N</a><br>" in front of the
		// typed text.
		if (productPrefixPending && chatMode == ChatMode.PRODUCT) {
			productPrefixPending = false;
			prefix = productHtml + "<br>";
		}
		return prefix;
	}

	/**
	 * Adds the message to the list before the request, with sending set to true. Every callback
	 * then hands the same object to updateSentMessage, which marks it sent or failed.
	 */
	private void sendText(String text) {
		final MessageSms sms = createMessage(true, text, MessageSms.STATE_HISTORY, "", true);
		messages.add(sms);
		Message msgObtain = new Message();
		msgObtain.what = 2;
		msgObtain.obj = true;
		uiHandler.sendMessage(msgObtain);

		// Clearing the input also fires afterTextChanged, which switches the button back to the
		// image icon.
		inputEdit.setText("");

		uiHandler.sendEmptyMessageDelayed(101, 500);
		uiHandler.sendEmptyMessageDelayed(101, 2000);
		// When timeDiff equals "-158", a login dialog is shown instead of posting, and
		// updateSentMessage is not called for this message.
		if (UserSession.timeDiff.equals("-158")) {
			AppUtils.showLoginDialog(this);
		} else {
			String url = ApiUrls.HOST + ApiUrls.SEND_MESSAGE;
			Map<String, String> params = new HashMap<String, String>();
			params.put("from_app", "1");
			params.put("from_uid", UserSession.userInfo.uid);
			params.put("to_uid", chatObjectId);
			params.put("content", text);

			AppUtils.logDebug("MessageChatAcitivty", "from_uid  " + UserSession.userInfo.uid + "  ;  to_uid " + chatObjectId + "  ;content " + text);

			dialogRequester.post(url, params, new HttpCallback() {

				@Override
				public void onServiceError(int statusCode) {
					updateSentMessage(false, sms, sms.time, null);
				}

				@Override
				public void onResponseSuccess(String content) {
					ChatRequest chatRequest = AppUtils.parseJson(content, ChatRequest.class);
					AppUtils.logDebug("MessageChatAcitivty", "messageSms.time: " + sms.time);
					updateSentMessage(true, sms, sms.time, chatRequest);
				}

				@Override
				public void onResponseError(int errorCode) {
					updateSentMessage(false, sms, sms.time, null);
					// Only text sends turn server error codes into toasts. Upload failures in
					// sendFile only change the message state.
					showSendError(errorCode);
				}

				@Override
				public void onResolveDataError(Exception e) {
					updateSentMessage(false, sms, sms.time, null);
				}

				@Override
				public void onNoNetwork() {
					updateSentMessage(false, sms, sms.time, null);
				}
			}, true, false);
		}
	}

	/**
	 * Works like sendText, but the local file path is stored as the message content and uploaded
	 * with FileUploader. The input field is not cleared.
	 */
	private void sendFile(String fileName) {
		// Built with fromMine false, so its mty is "1".
		final MessageSms smsImage = createMessage(false, fileName, MessageSms.STATE_HISTORY, "", true);
		messages.add(smsImage);
		Message msgObtain = new Message();
		msgObtain.what = 2;
		msgObtain.obj = true;
		uiHandler.sendMessage(msgObtain);
		uiHandler.sendEmptyMessageDelayed(101, 500);
		uiHandler.sendEmptyMessageDelayed(101, 2000);
		if (UserSession.timeDiff.equals("-158")) {
			AppUtils.showLoginDialog(this);
		} else {
			String url = ApiUrls.HOST + ApiUrls.SEND_IMAGE;
			Map<String, String> params = new HashMap<String, String>();
			params.put("from_app", "1");
			params.put("from_uid", UserSession.userInfo.uid);
			params.put("to_uid", chatObjectId);
			AppUtils.logDebug("MessageChatAcitivty", "from_uid  " + UserSession.userInfo.uid + "  ;  to_uid " + chatObjectId + "  ;file_path " + fileName);
			fileUploader.upload(url, fileName, params, new UploadCallback() {
				@Override
				public void onServiceError(int statusCode) {
					updateSentMessage(false, smsImage, smsImage.time, null);
				}

				@Override
				public void onResponseSuccess(String responseBody) {
					ChatRequest chatRequest = AppUtils.parseJson(responseBody, ChatRequest.class);
					updateSentMessage(true, smsImage, smsImage.time, chatRequest);
				}

				@Override
				public void onResponseError(int errorCode) {
					updateSentMessage(false, smsImage, smsImage.time, null);
				}

				@Override
				public void onResolveDataError(Exception e) {
					updateSentMessage(false, smsImage, smsImage.time, null);
				}

				@Override
				public void onNoNetwork() {
					updateSentMessage(false, smsImage, smsImage.time, null);
				}

				@Override
				public void onProgress(Integer progress) {
				}

				@Override
				public void onUploadFailed() {
					updateSentMessage(false, smsImage, smsImage.time, null);
				}
			}, false);
		}
	}

	/**
	 * Posts the uid and the partner id as supplier_id. The response is only logged, and every
	 * failure callback does nothing.
	 */
	private void createConversation(String supplierId) {
		String url = ApiUrls.HOST + ApiUrls.CREATE_NEGOTIATION;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", UserSession.userInfo.uid);
		params.put("supplier_id", supplierId);
		requester.post(url, params, new HttpCallback() {
			@Override
			public void onServiceError(int statusCode) {
			}

			@Override
			public void onResponseSuccess(String responseBody) {
				AppUtils.logDebug("MessageChatAcitivty", "建立洽谈： " + responseBody);
			}

			@Override
			public void onResponseError(int errorCode) {
			}

			@Override
			public void onResolveDataError(Exception e) {
			}

			@Override
			public void onNoNetwork() {
			}
		}, true, false);
	}

	/**
	 * Maps the server codes -1 to -6 to toasts in alertLayout. Any other code shows nothing.
	 */
	private void showSendError(int errorCode) {
		switch (errorCode) {
		case -1:
			ToastUtils2.show(MessageChatAcitivty.this, R.string.error_sendmsg_uid_empty, alertLayout);
			break;
		case -2:
			ToastUtils2.show(MessageChatAcitivty.this, R.string.error_sendmsg_content_empty, alertLayout);
			break;
		case -3:
			ToastUtils2.show(MessageChatAcitivty.this, R.string.error_sendmsg_faild, alertLayout);
			break;
		case -4:
			ToastUtils2.show(MessageChatAcitivty.this, R.string.error_sendmsg_jifen_noenough, alertLayout);
			break;
		case -5:
			ToastUtils2.show(MessageChatAcitivty.this, R.string.error_sendmsg_time_noenough, alertLayout);
			break;
		case -6:
			ToastUtils2.show(MessageChatAcitivty.this, R.string.error_sendmsg_content_toolong, alertLayout);
			break;
		}
	}

	private void updateSentMessage(boolean success, final MessageSms sms, final String new_time, final ChatRequest chatRequest) {
		// Set before the background work, so exitChat reports RESULT_OK even if the user leaves
		// before the thread finishes.
		sentFlag = true;

		new Thread(new Runnable() {
			@Override
			public void run() {
				if (sms != null) {
					sms.sending = false;
					if (success) {
						// Both send paths pass the message's own time as new_time, so on success
						// the time keeps its local value.
						sms.time = new_time;
						sms.state = MessageSms.STATE_HISTORY;
						if (chatRequest != null) {
							// The server id and image URL replace local values only when they are
							// non-empty.
							if (!TextUtils.isEmpty(chatRequest.data.msgid)) {
								sms.id = chatRequest.data.msgid;
							}
							if (!TextUtils.isEmpty(chatRequest.data.imgUrl)) {
								sms.img = chatRequest.data.imgUrl;
							}
						}
					} else {
						sms.state = MessageSms.STATE_SEND_ERROR;
					}
					// The database write happens on the worker thread. The list refresh and the
					// two scrolls to the end are then posted to the UI thread through
					// runOnUiThread.
					messageDb.updateMessage(sms, sms.user_id, sms.state, "0");

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							chatAdapter.notifyDataSetChanged();
							uiHandler.sendEmptyMessageDelayed(101, 500);
							uiHandler.sendEmptyMessageDelayed(101, 2000);
						}
					});
				}
			}
		}).start();
	}

	private void exitChat() {
		if (sentFlag) {
			setResult(RESULT_OK);
		}
		// Message 1003 is sent to MessageNotifier every time exitChat runs, including when it only
		// hides the keyboard.
		MessageNotifier.getInstance().sendMessage(1003, null);
		// While the keyboard is shown, the first back press or back-icon tap only hides it, and a
		// second one closes the screen.
		if (!keyboardShown) {
			AppUtils.finishActivity(this);
		} else {
			AppUtils.hideSoftInput(this, inputEdit);
		}
	}

	@Override
	public void onBackPressed() {
		exitChat();
	}

	private boolean relationFlag = false;

	/**
	 * Shared by both the add and the exchange requests. Every failure path closes the loading
	 * dialog and the group dialog, and only onResponseError shows a toast, chosen by relationFlag.
	 */
	private HttpCallback addCallback = new HttpCallback() {
		@Override
		public void onServiceError(int errorCode) {
			dialogRequester.dismiss();
			dismissAddDialog();
			AppUtils.logDebug("MessageChatAcitivty", "add_serviceError");
		}

		@Override
		public void onNoNetwork() {
			dialogRequester.dismiss();
			dismissAddDialog();
			AppUtils.logDebug("MessageChatAcitivty", "add_noNetWorkError");
		}

		@Override
		public void onResolveDataError(Exception e) {
			dialogRequester.dismiss();
			dismissAddDialog();
			AppUtils.logDebug("MessageChatAcitivty", "add_resolveDataError");
		}

		@Override
		public void onResponseError(int errorCode) {
			dialogRequester.dismiss();
			showRelationError(errorCode, relationFlag);
			dismissAddDialog();
			AppUtils.logDebug("MessageChatAcitivty", "add_responseError");
		}

		/* 更新组列表 */
		@Override
		public void onResponseSuccess(String responseBody) {
			AppUtils.logDebug("MessageChatAcitivty", "add_responseSuccessed");
			groupItems.clear();
			// Takes the adapter's copies as the new groupItems, so the group selection just
			// confirmed is pre-set the next time the dialog opens.
			groupItems.addAll(((GroupAdapter) groupList.getAdapter()).getGroups());
			UserSession.contactsUpdated = true;
			dismissAddDialog();
			dialogRequester.dismiss();
			setResult(RESULT_OK);

			if (relationFlag) {
				relation = "1";
			} else {
				relation = "2";
			}
			refreshRelationState();
		}
	};
	private List<GroupItem> groupItems = new ArrayList<GroupItem>();
	private ChatNoticeView noticeView;

	/**
	 * The Dialog is created once and reused. On each show its views are found again, the adapter
	 * is rebuilt from groupItems, and the listeners are rebound with the current type.
	 */
	private void showAddDialog(boolean type) {
		if (addDialog == null) {
			addDialog = new Dialog(this, R.style.MDialogWithBackground);
			addDialog.setContentView(R.layout.dlg_add_contacts);
			addDialog.setCanceledOnTouchOutside(true);
		}
		bindDialogViews(addDialog.getWindow());
		setupGroupAdapter();
		bindDialogListeners(type);
		addDialog.show();
	}

	/**
	 * Joins the gid of each selected group with commas. Selected gids 3 and 7 give "3,7", and no
	 * selection gives "", which the confirm button rejects with a toast.
	 */
	private String getSelectedGroupIds() {
		StringBuffer sb = new StringBuffer();
		boolean firstSelected = true;
		for (GroupItem item : ((GroupAdapter) groupList.getAdapter()).getGroups()) {
			if (item.isSelected) {
				if (firstSelected) {
					sb.append(item.gid);
					firstSelected = false;
				} else {
					sb.append(",");
					sb.append(item.gid);
				}
			}
		}
		return sb.toString();
	}

	private void bindDialogListeners(final boolean type) {
		groupList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CheckBox tmpCheckBox = (CheckBox) view.findViewById(R.id.cbCheckStatus);
				// A tap on a row toggles that row's checkbox.
				tmpCheckBox.setChecked(!tmpCheckBox.isChecked());
			}
		});
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String g_ids = getSelectedGroupIds();
				if (!TextUtils.isEmpty(g_ids)) {
					addContact(g_ids, type);
				} else {
					ToastUtils2.show(MessageChatAcitivty.this, R.string.warn_selecte_group_first, alertLayout);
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

	private void addContact(String groupIds, boolean type) {
		if (UserSession.timeDiff.equals("-158")) {
			AppUtils.showLoginDialog(this);
		} else {
			Analytics.onEvent(this, "XABAdd", "主页");
			Map<String, String> params = new HashMap<String, String>();
			params.put("my_uid", UserSession.userInfo.uid);
			params.put("group_id", groupIds);
			// type is relationFlag: true sends uid_to_exchange to the exchange endpoint, and false
			// sends uid_to_add to the add endpoint.
			if (type) {
				params.put("uid_to_exchange", chatObjectId);
			} else {
				params.put("uid_to_add", chatObjectId);
			}
			if (type) {
				dialogRequester.setLoadingText(R.string.contacts_add_loading).post(ApiUrls.HOST + ApiUrls.EXCHANGE_CONTACT, params, addCallback, true, false);
			} else {
				dialogRequester.setLoadingText(R.string.contacts_add_loading).post(ApiUrls.HOST + ApiUrls.ADD_CONTACT, params, addCallback, true, false);
			}
		}
	}

	/**
	 * Picks the toast for the endpoint that was used. With the add endpoint, -4 shows the success
	 * string. Codes not listed show nothing.
	 */
	private void showRelationError(int errorCode, boolean relationYes) {
		if (relationYes) {
			switch (errorCode) {
			case -3:
				ToastUtils2.show(this, R.string.error_relation_added, alertLayout);
				break;

			case -6:
				ToastUtils2.show(this, R.string.error_relation_no_auth, alertLayout);
				break;

			case -5:
				ToastUtils2.show(this, R.string.error_relation_out_limit, alertLayout);
				break;

			case -7:
				ToastUtils2.show(this, R.string.error_relation_out_date_limit, alertLayout);
				break;
			}
		} else {
			switch (errorCode) {
			case -4:
				ToastUtils2.show(this, R.string.error_relation_success, alertLayout);
				break;

			case -3:
				ToastUtils2.show(this, R.string.error_relation_wait_for_request, alertLayout);
				break;

			case -6:
				ToastUtils2.show(this, R.string.error_relation_no_auth, alertLayout);
				break;

			case -5:
				ToastUtils2.show(this, R.string.error_relation_out_limit, alertLayout);
				break;

			case -7:
				ToastUtils2.show(this, R.string.error_relation_out_date_limit, alertLayout);
				break;
			}
		}
	}

	private void dismissAddDialog() {
		if (addDialog != null) {
			addDialog.dismiss();
		}
	}

	/**
	 * The dialog adapter gets new GroupItem objects, so changes made through it reach groupItems
	 * only when addCallback succeeds.
	 */
	private List<GroupItem> copyGroupItems(List<GroupItem> items) {
		List<GroupItem> list = new ArrayList<GroupItem>();
		for (GroupItem item : items) {
			GroupItem tmpItem = new GroupItem();
			tmpItem.isSelected = item.isSelected;
			tmpItem.gname = item.gname;
			tmpItem.gid = item.gid;
			list.add(tmpItem);
		}
		return list;
	}

	private void setupGroupAdapter() {
		GroupAdapter adapter = new GroupAdapter(this, copyGroupItems(groupItems));
		groupList.setAdapter(adapter);
	}

	private void bindDialogViews(Window window) {
		groupList = (ListView) window.findViewById(R.id.lvXunjiaArea);
		confirmButton = (TextView) window.findViewById(R.id.tvDlgConfirm);
		cancelButton = (TextView) window.findViewById(R.id.tvDlgCancel);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			exitChat();
			break;
		case R.id.btnChatAdd:
			showAddDialog(relationFlag);
			break;
		case R.id.ibChatSend:
			sendInput();
			break;
		case R.id.llCancel:
			// Each panel action first hides the photo and camera panel that sendInput opened.
			commentPanel.hidePanel(filterBackground, filterPanel, null, false);
			break;
		case R.id.llPhotoBucket:
			commentPanel.hidePanel(filterBackground, filterPanel, null, false);
			// Request code 37 is handled in onActivityResult, which sends the returned path as an
			// image.
			AppUtils.startForResult(this, PhotosLoadBucketCertActivity.createPreviewIntent(this, false, 4, true), 37);
			break;
		case R.id.llCamera:
			commentPanel.hidePanel(filterBackground, filterPanel, null, false);
			openCamera();
			break;
		case R.id.viewEmpty:
			commentPanel.hidePanel(filterBackground, filterPanel, null, false);
			break;
		}
	}

	private Uri cameraUri;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so a camera result can still find its output file if the activity is recreated
		// while the camera app is open.
		outState.putParcelable("camera_uri", cameraUri);
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		StorageManager.getInstance().createDir("xinxin/image");
		// The file is named by the current milliseconds, for example 5000500.jpg, inside the
		// "xinxin/image" storage directory. cameraUri keeps the target for onActivityResult.
		String name = System.currentTimeMillis() + ".jpg";
		cameraUri = Uri.fromFile(StorageManager.getInstance().getFile("xinxin/image", name));
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, 17);
	}

	private void sendInput() {
		String content = inputEdit.getText().toString();
		// Three cases: text with non-space content is sent, whitespace-only text such as "  "
		// shows an error toast, and an empty field opens the photo and camera panel.
		if (content.length() > 0) {
			if (!TextUtils.isEmpty(content.trim())) {
				Analytics.onEvent(this, "XChat", "发送");
				// The product prefix is added in front of the first text in PRODUCT mode.
				sendText(buildProductPrefix() + content);

				warnView.setVisibility(View.GONE);

				if (firstSend) {
					createConversation(chatObjectId);
					firstSend = false;
				}

			} else {
				ToastUtils2.show(MessageChatAcitivty.this, R.string.error_msg_chat_empty, alertLayout);
			}
		} else {
			if (keyboardShown) {
				AppUtils.hideSoftInput(this, inputEdit);
			}
			commentPanel.showPanel(filterBackground, filterPanel, false, null);
		}
	}

	private RelativeLayout filterBackground;
	private LinearLayout filterPanel;
	private CommentPanelController commentPanel;

	/**
	 * These BaseActivity hooks are left empty. All setup runs from onCreate.
	 */
	@Override
	public void initParams() {
	}

	@Override
	public void initViews() {

	}

	@Override
	public void initListeners() {
	}

	@Override
	public void initData() {
	}

	/**
	 * Marks the conversation read at once, then reloads the newest page on the UI thread. Any
	 * position reached by paging older history is lost.
	 */
	private class ChatUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.logDebug("MessageChatAcitivty", "received");
			messageDb.markRead(UserSession.userInfo.uid, chatObjectId);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadMessages(true);
				}
			});
		}
	}

	/** 拍照与选相册回调数据 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtils.logDebug("MessageChatActivity", "data:" + data);
		Uri uri = null;
		if (resultCode == RESULT_OK) {
			// Code 17 is the camera. A URI in the result is used when present, otherwise the file
			// named in openCamera, and UriUtils.getPath turns either into a file path.
			if (requestCode == 17) {
				if (data != null && data.getData() != null) {
					uri = data.getData();
				}
				String fileName = UriUtils.getPath(MessageChatAcitivty.this, uri == null ? cameraUri : uri);
				sendFile(fileName);
			} else if (requestCode == 57) {
				if (data != null) {
					Uri pickedUri = data.getData();
					String fileName = pickedUri.getPath();
					sendFile(fileName);
				}
			} else if (requestCode == 37) {
				if (data != null) {
					String mImgPath = data.getData().getPath();
					sendFile(mImgPath);
				}
			}
			// Any OK result, whatever its request code, can trigger the one-time conversation
			// setup.
			if (firstSend) {
				createConversation(chatObjectId);
				firstSend = false;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs only on full reloads. It marks the conversation read and shows a new notice view when
	 * the database holds a sales name for this partner.
	 */
	private void syncConversation() {
		messageDb.markRead(UserSession.userInfo.uid, chatObjectId);
		String sale_name = messageDb.getSaleName(UserSession.userInfo.uid, chatObjectId);
		if (!TextUtils.isEmpty(sale_name)) {
			new ChatNoticeView(this, alertLayout).show(chatObjectId, sale_name);
		}
	}

}
