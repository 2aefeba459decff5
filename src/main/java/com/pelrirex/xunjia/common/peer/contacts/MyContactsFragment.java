/*
 * Shows the signed-in user's peer contacts as a grouped, expandable list with a search box,
 * pull-to-refresh and header shortcuts, or a login prompt when no user is signed in. On resume it
 * compares the stored uid with AppConfig.currentUser, and a change swaps between the login prompt
 * and the list. The list is filled from the MessageStore cache or, on a cache miss, from the
 * server. A server response is parsed into contacts, then two delayed handler messages stop the
 * refresh bar, copy the data into contactsData, redraw the adapter and overwrite the cache. Typing
 * in either search field hides the grouped list and shows matches from the last server response in
 * a flat list.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.GetAuthCodeActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.PinnedExpandableListView;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper.ApiCallback;
import com.pelrirex.xunjia.common.frame.http.HttpRequester;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.AppLog;
import com.pelrirex.xunjia.common.frame.utils.DBControl;
import com.pelrirex.xunjia.common.frame.utils.ScreenSize;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 同行联系人(人脉-->同行)
 */
@SuppressLint("HandlerLeak")
public class MyContactsFragment extends Fragment implements OnClickListener {
	/**
	 * HTTP helper created in onCreate and used for both the contact list request and the
	 * address-book verification request; its loading indicator is anchored to rlMain in initViews.
	 */
	private HttpRequester httpClient;
	/**
	 * Inflater taken from the activity's system service, used only to build the three list header
	 * views.
	 */
	private LayoutInflater inflater;
	
	private View rootView;
	private EditText etSearch;
	private PinnedExpandableListView elvContacts;
	private TextView tvWarn, tvHeaderNewNum;
	private RelativeLayout rlSearch, rlHeaderNewNum, rlMain, llLoginFirst;
	private LinearLayout llContactsLogin, llLogin;
	private ListView lvFillter;
	/**
	 * Uid the page was last set up for, or "" when signed out; checkUserChanged compares against
	 * it, so the layout and data reload only when the signed-in user changes.
	 */
	private String uid;

	/**
	 * Text typed here is moved into etSearch at once by the watcher in addSearchHeader.
	 */
	private EditText etHeaderSearch; // 搜索条的替代控件
	private PullToRefreshLayout mPullToRefreshAttacher;
	private ContactsAdapter contactsAdapter; // 表格列表的Adapter
	/**
	 * Last parsed server response, null until the first successful request; search and cache
	 * writes read from it, so search finds nothing while only cached data is shown.
	 */
	private Contacts contacts;
	/**
	 * Data the grouped list shows, either loaded from cache or copied from contacts.data; it
	 * starts as a non-null empty object, and group expand or collapse writes isOpen flags into its
	 * groupinfo.
	 */
	private ContactsData contactsData = new ContactsData();
	
	/**
	 * An instance of fragment.
	 */
	public static MyContactsFragment newInstance() {
		AppLog.logVerbose("MyContactsFragment", "newInstance");
		return new MyContactsFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onCreateHook();
		// Built here so that onCreateView, which needs httpClient and inflater, finds them ready.
		initHelpers();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.activity_contacts_list, container,false);
		// Views must be found before initViews adds headers and the adapter to elvContacts.
		findViews(); // 找到View
		initViews();
		bindListeners();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsUtils.onPageStart(getActivity(),"ContactsActivity");
		AnalyticsUtils.onEventStart(getActivity(),"XAB","人脉");
		AppLog.logDebug("MyContactsFragment", "onResume() - refreshData()");
		// When the user changed since the last check, this switches the layout and may already
		// start a load from cache or network.
		checkUserChanged(); // 重置 uid
		if (AppConfig.currentUser != null) {
			refreshNewContactsCount();
		}
		// The flag acts as a one-shot request for a forced online reload: it is cleared after use,
		// so later resumes skip the reload until it is set again.
		if (AppConfig.loggingEnabled) {
			AppLog.logDebug("MyContactsFragment", "onResume() -> refreshData();");
			if (AppConfig.currentUser != null) {
				refreshData2();
			}
			AppConfig.loggingEnabled = false;
		}

		// 监听通讯录变化 (only the main screen tells of changes; ContactsFragmentActivity hosts this page too)
		if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setUiUpdateListener(new MainActivity.UiUpdateListener() {

			@Override
			public void onUiUpdate() {
				AppLog.logDebug("MyContactsFragment", "received ");
				refreshNewContactsCount();
			}
		});
	}

	/**
	 * Counts new-contact messages for the current user off the main thread, then shows the badge:
	 * a count of 3 shows "3", while 0 hides the badge but keeps its space (INVISIBLE, not GONE).
	 * The activity is captured up front because the thread outlives this call, and currentUser
	 * must be non-null since its uid is read on the worker thread.
	 */
	private void refreshNewContactsCount() {
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				DBControl dbMessage = DBControl.getInstance(activity); // 数据库
				final int new_contacts = dbMessage.getNewContactsMsgNum(AppConfig.currentUser.uid); // 读取新通讯录数量

				// Views can only be changed on the main thread, so the count is posted back.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppLog.logDebug("MyContactsFragment", "new_contacts = " + new_contacts);
						if (new_contacts > 0) {
							rlHeaderNewNum.setVisibility(View.VISIBLE);
							tvHeaderNewNum.setText(new_contacts + "");
						} else {
							rlHeaderNewNum.setVisibility(View.INVISIBLE);
						}
						// Also redraws the grouped list from contactsData.
						notifyAdapterChanged();
					}
				});
			}
		}).start();
	}

	/**
	 * Sets uid to the current user's id or "" when signed out, so uid is never null after
	 * initViews and checkUserChanged can call equals on it.
	 */
	private void updateUid() {
		if (AppConfig.currentUser != null) {
			uid = AppConfig.currentUser.uid;
		} else {
			uid = "";
		}
	}

	/*
	 * 未登录时，提示用户尽快登录
	 */
	private void updateLoginState() {
		if (AppConfig.currentUser != null) {// 当前用户已经登录过了
			llLoginFirst.setVisibility(View.GONE);
			llContactsLogin.setVisibility(View.VISIBLE);
			// Runs each time the signed-in state is applied, including through refreshLoginState
			// after a login.
			loadCachedContacts();
			// 加载本地联系人或者联系人获取接口
		} else {// 未登录
			llLoginFirst.setVisibility(View.VISIBLE);
			llContactsLogin.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows cached contacts for the current user; when MessageStore returns null it falls back to
	 * a server request, whose handler later writes the cache. Requires currentUser to be non-null.
	 */
	private void loadCachedContacts() {
		MessageStore messageStore = MessageStore.getInstance(getActivity());
		ContactsData tempData = messageStore.getContactsData(AppConfig.currentUser.uid);
		if (tempData == null) { // 本地数据读取失败
			AppLog.logDebug("MyContactsFragment", "get contacts online");
			/*** ******** 此处调用接口 ******* ***/
			AppLog.logDebug("MyContactsFragment", "initContactsData() -> refreshData();");
			refreshData2();
		} else { // 从本地数据显示
			contactsData = tempData;
			contactsAdapter.refreshData(contactsData);
		}
	}

	/**
	 * Signing out yields "", so signing in, signing out and switching accounts all count as a
	 * change; for example, uid "12" against newUid "" runs updateLoginState, which shows the login
	 * prompt.
	 */
	private void checkUserChanged() {
		String newUid = "";
		if (AppConfig.currentUser != null) {
			newUid = AppConfig.currentUser.uid;
		}
		if (!uid.equals(newUid)) {
			updateUid();
			updateLoginState();
		}
	}

	private void bindListeners() {
		llLogin.setOnClickListener(this);
		// 搜索界面
		etSearch.addTextChangedListener(searchWatcher);
		etSearch.setOnTouchListener(clearTouchListener);

		elvContacts.setOnGroupCollapseListener(new OnGroupCollapseListener() {// 分组关闭时
					@Override
					public void onGroupCollapse(int groupPosition) {
						AppLog.logVerbose("MyContactsFragment", "onGroupCollapse position =  " + groupPosition);
						// The open state is kept on the group item so the adapter draws each group
						// correctly on the refresh below.
						contactsData.groupinfo.get(groupPosition).isOpen = false;
						notifyAdapterChanged();
					}
				});

		elvContacts.setOnGroupExpandListener(new OnGroupExpandListener() {// 分组打开时
					@Override
					public void onGroupExpand(int groupPosition) {
						AppLog.logVerbose("MyContactsFragment", "onGroupExpand position =  " + groupPosition);
						contactsData.groupinfo.get(groupPosition).isOpen = true;
						notifyAdapterChanged();
					}

				});

		rlMain.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				AppLog.logDebug("MyContactsFragment", "rlMain onTouch" + motionEvent.getAction() + etSearch.isFocused());
				if (AppConfig.currentUser != null) {
					switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_UP:
						view.performClick();
						break;
					case MotionEvent.ACTION_DOWN:
						// A press while a search field has focus hides the keyboard, drops focus
						// and consumes the event, so the tap does nothing else; other actions fall
						// through to return false.
						if (etSearch.isFocused() || etHeaderSearch.isFocused()) {
							AppLog.hideKeyboard(getActivity(), etSearch);
							etHeaderSearch.clearFocus();
							return true;
						}
					}
				}
				return false;
			}
		});

		// 联系人查看详情
		elvContacts.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView expandableListView, View view, int group_position,
					int child_position, long l) {
				GroupItem groupItem = contactsData.groupinfo.get(group_position);
				// The child position indexes this group's contacts in list order, so the tapped
				// contact is found by filtering contactsData again with getContactsByGroup.
				ContactInfo contactsInfo = getContactsByGroup(groupItem.gid).get(child_position);
				AnalyticsUtils.onEventWithLabel(getActivity(),"XABAt","人脉进主页");
				AppLog.startActivityWithAnim(getActivity(),
						OtherHomePageActivity.createIntent(getActivity(), contactsInfo.uid));
				return false;
			}
		});
	}

	// 根据组查询联系人
	private List<ContactInfo> getContactsByGroup(String gid) {
		List<ContactInfo> listData = new ArrayList<ContactInfo>();
		for (ContactInfo contact : contactsData.list) {
			for (String group : contact.group) {
				if (group.equals(gid)) {
					listData.add(contact);
					break;
				}
			}
		}

		return listData;
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsUtils.onEventEnd(getActivity(),"XAB","人脉");
		AnalyticsUtils.onPageEnd(getActivity(),"ContactsActivity");
		AppLog.logDebug("MyContactsFragment", "onPause() - refreshData()");
		// Passing true only closes a running refresh bar and never starts another load.
		handleRefreshComplete(true);
		// Unregistering stops MainActivity from calling refreshNewContactsCount while the page is
		// paused.
		if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).setUiUpdateListener((MainActivity.UiUpdateListener) null);
	}

	// 更新联系人查找
	private void updateSearchResults() {
		// Builds a fresh adapter over matches for the trimmed search text; contacts.data is read
		// here, so callers check contacts for null first.
		ContactsAdapter2 adapter = new ContactsAdapter2(getActivity(), searchContacts(etSearch.getText().toString()
				.trim()), contacts.data);
		lvFillter.setAdapter(adapter);
	}

	private void setupListView() {// 设置属性
		elvContacts.setFastScrollEnabled(false);
		elvContacts.setDivider(null);
		elvContacts.setSelector(R.drawable.item_click);
		tvWarn.setText(R.string.dlg_login_warn_title_warn_contacts);
	}

	private void initViews() {
		AppPrefs.saveNotificationState(getActivity(), 2, 0);
		// The request helper's loading indicator is shown over rlMain.
		httpClient.setParentView(rlMain);
		setupListView();
		// Uid must be set before onResume's checkUserChanged compares against it.
		updateUid();
		addHeaders();
		setupAdapter();
	}

	private void addHeaders() {// 添加搜索框，头部，分组，已经添加过就跳过
		ensureHeaders();
	}

	// 登录后调用
	public void refreshLoginState() {
		updateLoginState();
	}

	/**
	 * Each failure callback only closes the refresh bar, so the list keeps its current data.
	 */
	private ApiCallback onlineListener = new ApiCallback() {
		@Override
		public void onServiceError(int serviceErrorCode) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
		
		@Override
		public void onSuccess(String json) {
			AppLog.logDebug("MyContactsFragment", "initOnlineContactsData() - 3");
			AppLog.logDebug("MyContactsFragment", "response_json_string = --- =  " + json);
			contacts = AppLog.fromJson(json, Contacts.class);
			// The list is not touched here; message 0 is posted one second later and the handler
			// finishes the work on the main thread.
			handler.sendEmptyMessageDelayed(0, 1000);
		}

		@Override
		public void onBusinessError(int errorCode) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
		
		@Override
		public void onParseError(Exception e) {
			mPullToRefreshAttacher.setRefreshComplete();
		}
		
		@Override
		public void onNoNetwork() {
			mPullToRefreshAttacher.setRefreshComplete();
		}
	};

	private void requestOnlineContacts() {
		AppLog.logDebug("MyContactsFragment", "initOnlineContactsData()");
		// For user id "-158" no contact request is made and syncIntervalFromInternet is called
		// instead.
		if (AppConfig.userId.equals("-158")) {
			AppLog.logDebug("MyContactsFragment", "initOnlineContactsData() - 1");
			AppLog.syncIntervalFromInternet(getActivity());
		} else {
			AppLog.logDebug("MyContactsFragment", "initOnlineContactsData() - 2");
			Map<String, String> params = new HashMap<String, String>();
			// Without a current user the request is sent with no uid parameter.
			if (AppConfig.currentUser != null) {
				params.put("uid", AppConfig.currentUser.uid);
			}
			httpClient.request(ApiConfig.BASE_URL + ApiConfig.GET_CONTACTS, params, onlineListener, true,
					false);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				AppLog.logDebug("MyContactsFragment", "handleMessage() - MSG_REFRESH_LIST");
				mPullToRefreshAttacher.setRefreshComplete(); // 顶部刷新条消失
				handler.sendEmptyMessageDelayed(1, 200);
				break;
			case 1:
				AppLog.logDebug("MyContactsFragment", "handleMessage() - MSG_REFRESH_COMPLETE");
				// The fragment may have been detached during the delays; without an activity
				// nothing is applied or cached.
				if (getActivity() == null) {
					break;
				}
				contactsData = contacts.data;
				contactsAdapter.refreshData(contactsData);
				ToastHelper.showNormalToastRes(getActivity(), R.string.shop_refresh, rlMain);
				// 更新每次刷新都覆盖原来的缓存
				MessageStore messageStore = MessageStore.getInstance(getActivity());
				// Old rows are deleted, contact infos before groups, only when groups already
				// exist for this uid; then groups and contacts from the latest response are saved,
				// replacing the old cache.
				if (messageStore.hasContactGroups(AppConfig.currentUser.uid)){
					//删除
					messageStore.deleteContactInfos(AppConfig.currentUser.uid);
					messageStore.deleteContactGroups(AppConfig.currentUser.uid);
				}
				//保存
				messageStore.saveContactGroups(contacts.data.groupinfo, AppConfig.currentUser.uid);
				messageStore.saveContacts(contacts.data.list, AppConfig.currentUser.uid);
			}
		}
	};

	private void onCreateHook() {
	}
	
	/**
	 * Clear-button hit test: a press within the rightmost 38 pixels of a non-empty field clears
	 * the text and consumes the touch. For example, a width of 500 gives size 462, so a press at x
	 * 470 clears, while one at x 300 passes on to normal editing.
	 */
	private OnTouchListener clearTouchListener = new OnTouchListener() {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				int size = view.getWidth() - 38;
				int xx = (int) event.getX();
				if (xx > size && !TextUtils.isEmpty(etSearch.getText())) {
					etSearch.setText("");
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// Calling performClick on release keeps click handling in line with this custom
				// touch handling.
				view.performClick();
				break;
			}
			return false;
		}
	};

	/**
	 * Searches only the last server response in contacts, not cached data, so before the first
	 * fetch it returns an empty list.
	 */
	private List<ContactInfo> searchContacts(String input) {
		List<ContactInfo> listResults = new ArrayList<ContactInfo>();
		if (contacts != null) {
			for (ContactInfo contact : contacts.data.list) {
				if (matchesContact(contact, input)) {
					listResults.add(contact);
				}
			}
		}
		return listResults;
	}

	/**
	 * Case-sensitive substring match on name, company, position, business type, cellphone or any
	 * telephone entry; input of only spaces trims to "", which every string contains, so every
	 * contact matches.
	 */
	private boolean matchesContact(ContactInfo contact, String input) {
		return contact.name.contains(input) || contact.company.contains(input) || contact.position.contains(input)
				|| contact.busi_type.contains(input) || contact.cellphone.contains(input)
				|| containsAny(contact.telphone, input);
	}

	/**
	 * Returns true if any entry contains input; it scans the whole list instead of stopping at the
	 * first hit, and an empty list gives false.
	 */
	private boolean containsAny(List<String> list, String input) {
		boolean found = false;
		for (String item : list) {
			found = (item.contains(input)) ? true : found;
		}
		return found;
	}

	// 刷新部分通讯录
	private void notifyAdapterChanged() {
		// The adapter is read back from the list view and is null before setupAdapter, so calls
		// made that early do nothing.
		ContactsAdapter adapterContactList = ((ContactsAdapter) elvContacts.getExpandableListAdapter());
		if (adapterContactList != null) {
			adapterContactList.refreshData(contactsData);
		}
	}

	private void ensureHeaders() {
		// 添加headerView 已经加入就跳过。
		AppLog.logDebug("MyContactsFragment", "elvBannerContents.getHeaderViewsCount() = "
				+ elvContacts.getHeaderViewsCount());
		// Headers appear in the order they are added: search box, toolbar, then group header. The
		// count check keeps them from being added twice to the same list.
		if (elvContacts.getHeaderViewsCount() == 0) {
			addSearchHeader();
			addToolbarHeader();
			addFenzuHeader();
		}
	}

	private void addToolbarHeader() {// 添加头部
		AppLog.logDebug("MyContactsFragment", "addHeaderToolbar");
		View view = inflater.inflate(R.layout.header_contacts, null);
		elvContacts.addHeaderView(view);

		// These badge views exist only after this header is added, so refreshNewContactsCount must
		// not run before initViews.
		rlHeaderNewNum = (RelativeLayout) view.findViewById(R.id.rlHeaderNewNum);
		tvHeaderNewNum = (TextView) view.findViewById(R.id.tvHeaderNewNum);

		view.findViewById(R.id.rlContactsHeaderNew).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each shortcut sets the slide transition through ScreenSize.set before starting
				// its page.
				ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
				Intent intent = new Intent(getActivity(), NewContactsActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.tvContactsHeaderSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
				Intent intent = new Intent(getActivity(), SearchContactsActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.tvContactsHeaderRecommend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
				Intent intent = new Intent(getActivity(), RecommendContactsActivity.class);
				startActivity(intent);
			}
		});

		view.findViewById(R.id.tvContactsHeaderLocal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLocalContactsClick();
			}
		});
	}
	
	/**
	 * Opens the address-book page only when the current uid is already verified; otherwise it asks
	 * the server to verify first, and addContactListener opens the page on success. Requires
	 * currentUser to be non-null.
	 */
	private void onLocalContactsClick() {
		if (!AppPrefs.isVerified(getActivity(), AppConfig.currentUser.uid)) {
			if (AppConfig.userId.equals("-158")) {
				AppLog.syncIntervalFromInternet(getActivity());
			} else {
				Map<String, String> param = new HashMap<String, String>();
				param.put("my_uid", AppConfig.currentUser.uid);
				httpClient.request(ApiConfig.BASE_URL + ApiConfig.VERIFY_ADDRESS_BOOK, param, addContactListener,
						true, false);
			}
		} else {
			// 如果已验证的话，就直接进入通讯录页
			ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intentAddress = new Intent(getActivity(), ContactsAddByAddressActivity.class);
			startActivity(intentAddress);
		}
	}

	/**
	 * Every callback dismisses the loading indicator; only success and business error then
	 * navigate or show a toast.
	 */
	private ApiCallback addContactListener = new ApiCallback() {
		@Override
		public void onServiceError(int serviceErrorCode) {
			httpClient.dismissLoading();
			AppLog.logDebug("MyContactsFragment", "v serviceError");
		}
		
		@Override
		public void onSuccess(String json) {
			AppLog.logDebug("MyContactsFragment", "v responseSuccessed");
			httpClient.dismissLoading();
			// Verification is remembered per uid, so the next tap opens the page without a
			// request.
			AppPrefs.setVerification(getActivity(),
					AppConfig.currentUser.uid, true);
			ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intentAddress = new Intent(getActivity(), ContactsAddByAddressActivity.class);
			startActivity(intentAddress);
		}
		
		@Override
		public void onBusinessError(int errorCode) {
			AppLog.logDebug("MyContactsFragment", "v responseError = " + errorCode);
			httpClient.dismissLoading();
			// Business error 0 leads to the auth-code screen with type "1"; any other code is
			// shown as an error toast.
			if (errorCode == 0) {
				Intent intent = GetAuthCodeActivity.createIntent(getActivity(), "1");
				ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
				startActivity(intent);
			} else {
				ToastHelper.showErrorToastRes(getActivity(), errorCode, rlMain);
			}
			
		}
		
		@Override
		public void onParseError(Exception e) {
			AppLog.logDebug("MyContactsFragment", "v resolveDataError");
			httpClient.dismissLoading();
		}
		
		@Override
		public void onNoNetwork() {
			AppLog.logDebug("MyContactsFragment", "v noNetWorkError");
			httpClient.dismissLoading();
		}
	};

	private void addSearchHeader() {
		AppLog.logDebug("MyContactsFragment", "addSerachHeader");
		View view = inflater.inflate(R.layout.header_contacts_search, null);
		etHeaderSearch = (EditText) view.findViewById(R.id.etContactsSearchHeader);
		etHeaderSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Typed text moves to etSearch and the header field is cleared; clearing fires this
			// watcher again with empty text, which the isEmpty check ignores. Focus goes to
			// etSearch with the cursor at the end, and the flat result list replaces the grouped
			// list.
			public void afterTextChanged(Editable editable) {
				if (!TextUtils.isEmpty(editable)) {
					etSearch.setText(editable);
					etHeaderSearch.setText("");
					etSearch.setFocusable(true);
					etSearch.setFocusableInTouchMode(true);
					etSearch.requestFocus();
					etSearch.setSelection(editable.length());
					rlSearch.setVisibility(View.VISIBLE);
					lvFillter.setVisibility(View.VISIBLE);
					elvContacts.setVisibility(View.GONE);
					if (contacts != null) {
						updateSearchResults();
					}
					etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_clear), null);
				}
			}
		});
		elvContacts.addHeaderView(view);
	}

	private void addFenzuHeader() {
		AppLog.logDebug("MyContactsFragment", "addFenzuHeader");
		View view = inflater.inflate(R.layout.header_contacts_fenzu, null);
		elvContacts.addHeaderView(view);
	}

	/**
	 * The first call installs an adapter over empty group and contact lists and removes the
	 * default group arrow; later calls only push contactsData into the existing adapter.
	 */
	private void setupAdapter() {
		if (contactsAdapter == null) { // 初始状态。
			ArrayList<GroupItem> goupInfos = new ArrayList<GroupItem>(); // 空的
			ArrayList<ContactInfo> listData = new ArrayList<ContactInfo>();
			contactsData.groupinfo = goupInfos;
			contactsData.list = listData;
			contactsAdapter = new ContactsAdapter(getActivity(), contactsData, elvContacts);
			AppLog.logDebug("MyContactsFragment", "contactsAdapter = " + contactsAdapter);
			elvContacts.setAdapter(contactsAdapter);
			elvContacts.setGroupIndicator(null);
		} else {// 刷新
			contactsAdapter.refreshData(contactsData);
		}
	}
	
	/**
	 * Switches between the two modes: non-empty text shows the flat result list with a clear icon,
	 * and empty text hides the keyboard, search bar and results and shows the grouped list again.
	 */
	TextWatcher searchWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void afterTextChanged(Editable srb) {
			if (!TextUtils.isEmpty(srb)) {// 输入时
				lvFillter.setVisibility(View.VISIBLE);
				elvContacts.setVisibility(View.GONE);
				if (contacts != null) {
					updateSearchResults();
				}
				etSearch.setCompoundDrawablesWithIntrinsicBounds(
						null,null,
						getResources().getDrawable(R.drawable.ic_clear),
						null);
			} else {
				AppLog.hideKeyboard(getActivity(), etSearch);
				rlSearch.setVisibility(View.GONE);
				lvFillter.setVisibility(View.GONE);
				elvContacts.setVisibility(View.VISIBLE);
				etSearch.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	};

	/**
	 * Both helpers need the host activity, so this must run after the fragment is attached.
	 */
	private void initHelpers() {
		httpClient = new HttpRequester(getActivity());
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	private void findViews() {
		elvContacts = (PinnedExpandableListView) rootView.findViewById(R.id.pelvContacts);
		tvWarn = (TextView) rootView.findViewById(R.id.tvWarnLoginFirst);

		// 搜索
		rlSearch = (RelativeLayout) rootView.findViewById(R.id.rlSearch);
		llLoginFirst = (RelativeLayout) rootView.findViewById(R.id.llLoginFirst);
		llContactsLogin = (LinearLayout) rootView.findViewById(R.id.llContactsLogin);
		llLogin = (LinearLayout) rootView.findViewById(R.id.llLogin);
		rlMain = (RelativeLayout) rootView.findViewById(R.id.rlMain);
		etSearch = (EditText) rootView.findViewById(R.id.etContactsSearch);
		lvFillter = (ListView) rootView.findViewById(R.id.lvContactsFillter);
		// Pull-to-refresh wraps elvContacts, so it is set up only after the list view is found.
		setupPullToRefresh();
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setupPullToRefresh() {
		mPullToRefreshAttacher = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);
		// Only the grouped list starts a pull, and a pull reloads from the server through
		// refreshData2.
		ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(elvContacts)
				.listener(new OnRefreshListener() {
					@Override
					public void onRefreshStarted(View view) {
						refreshData2();
					}
				})
				.setup(mPullToRefreshAttacher);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.llLogin: // 跳到登录界面
			ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
			Intent intent = LoginActivity.createIntentWithType(getActivity(), 1002);
			startActivityForResult(intent, 0);
			break;
		}
	}

	/**
	 * Shows the refresh bar before requesting; the handler closes it on success, and
	 * onlineListener closes it on failure.
	 */
	void refreshData2() {
		AppLog.logDebug("MyContactsFragment", "refreshData();------");
		mPullToRefreshAttacher.setRefreshing(true);
		requestOnlineContacts();
	}

	/**
	 * With isFirstPage false and a refresh running, a new request starts; with true, a running
	 * refresh bar is only closed. Nothing happens when no refresh is running.
	 */
	public void handleRefreshComplete(boolean isFirstPage) {
		if (!isFirstPage && mPullToRefreshAttacher.isRefreshing()) {
			AppLog.logDebug("MyContactsFragment", "onRefreshComplete() -> refreshData();------");
			refreshData2();
		} else if (mPullToRefreshAttacher.isRefreshing()){
			AppLog.logDebug("MyContactsFragment", "onRefreshComplete() -> refreshData(); - else");
			mPullToRefreshAttacher.setRefreshComplete(); // 顶部刷新条消失
		}
	}
}
