/*
 * Shows the phone's address-book contacts grouped by how each number relates to the signed-in
 * user. initPageData loads stored relation data from MessageDao and reads a per-user flag from the
 * "addr_book" preferences; when the flag is set, applyServiceState shows the cached list through
 * initAdapter and starts loadPhoneNumbers. That worker thread reads the system contacts, joins the
 * valid numbers into phoneNumberBuffer and calls requestRelations. responseCallback then sorts the
 * contacts into relation buckets, and resultHandler merges them into displayedPhones on the UI
 * thread and saves them. The search box filters phoneInfoHistory into displayedPhones, and tapping
 * a row opens an invitation or a personal page according to its relation code.
 */
package com.pelrirex.xunjia.activity.contacts;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.ContacesInvitationActivity;
import com.pelrirex.xunjia.PersonalPageActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.PhoneNumAdapter;
import com.pelrirex.xunjia.activity.msgbox.PublishGroupMsgActivity;
import com.pelrirex.xunjia.model.ContactInfo;
import com.pelrirex.xunjia.model.Contacts;
import com.pelrirex.xunjia.model.PhoneContacts;
import com.pelrirex.xunjia.model.PhoneContactsDataListItem;
import com.pelrirex.xunjia.model.PhoneNumInfo;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.ActivityTransition;
import com.pelrirex.xunjia.util.Analytics;
import com.pelrirex.xunjia.util.AlertUtil;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.MessageDao;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.pelrirex.xunjia.util.http.HttpRequester;
import com.xinxin.tool.BaseActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通过通讯录或者手机联系人添加
 */

public class ContactsAddByAddressActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleView; // title
	private Button titleRightButton;// title的右边的按钮

	private RelativeLayout firstUseLayout; // 第一次使用通讯录添加
	private LinearLayout phoneLayout;
	private LinearLayout alertLayout; // alert框提示的layout

	private ListView phoneListView; // phone列表
	private EditText nameSearchView; // text输入框

	/**
	 * Holds the same list instance that initAdapter hands to PhoneNumAdapter, so the handler and
	 * the search watcher change it in place and then call notifyDataSetChanged instead of building
	 * a new list.
	 */
	private List<PhoneNumInfo> displayedPhones = new ArrayList<PhoneNumInfo>(); // 用於顯示的List
	/**
	 * The system contacts read by loadPhoneNumbers, cut down to only the unregistered numbers in
	 * onResponseSuccess, then replaced with the full merged list by resultHandler; search filters
	 * against whatever it holds at that moment.
	 */
	private List<PhoneNumInfo> phoneInfoHistory = new ArrayList<PhoneNumInfo>();// 全部手机联系人
	private PhoneNumAdapter phoneAdapter; // phone适配器
	private List<PhoneNumInfo> unregisteredPhones = new ArrayList<PhoneNumInfo>();// 没有注册的phone
	private List<PhoneNumInfo> firstRelationPhones = new ArrayList<PhoneNumInfo>();// 一级关系
	private List<PhoneNumInfo> secondRelationPhones = new ArrayList<PhoneNumInfo>();// 二级关系
	private List<PhoneNumInfo> thirdRelationPhones = new ArrayList<PhoneNumInfo>(); // 三级关系
	private List<PhoneNumInfo> noRelationPhones = new ArrayList<PhoneNumInfo>(); // 没有关系

	private MessageDao contactDbHelper;

	private SharedPreferences addrBookPrefs;
	/**
	 * Mirrors the boolean stored under the user's uid in addrBookPrefs; it is set in initPageData
	 * and in onClick, and it decides whether the title button opens group send.
	 */
	private boolean serviceEnabled;

	// 存储的string,用于传递到后台
	private StringBuffer phoneNumberBuffer;

	private HttpRequester httpRequester;

	private Contacts contacts;

	/**
	 * Starts as an empty list and is replaced only when a stored Contacts record loads, so the
	 * relation loop in onResponseSuccess finds nothing when no record exists.
	 */
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();

	private Handler resultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent only by onResponseSuccess once every bucket is filled. The merge order is none,
			// third, second, unregistered, first. For example, buckets of 1 none, 0 third, 0
			// second, 2 unregistered and 1 first give the rows [none, unreg, unreg, first].
			case 1:
				displayedPhones.clear();
				displayedPhones.addAll(noRelationPhones);
				displayedPhones.addAll(thirdRelationPhones);
				displayedPhones.addAll(secondRelationPhones);
				displayedPhones.addAll(unregisteredPhones);
				displayedPhones.addAll(firstRelationPhones);
				phoneAdapter.notifyDataSetChanged();
				// Copying the merged rows back restores every contact to phoneInfoHistory, which
				// onResponseSuccess had reduced to unregistered numbers, so later searches and
				// group sends see all of them.
				phoneInfoHistory.clear();
				phoneInfoHistory.addAll(displayedPhones);
				loadingDialog.dismiss();
				saveContacts(phoneInfoHistory);
				break;

			default:
				break;
			}
		};
	};

	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate runs.
		super.setContentView(R.layout.activity_contacts_add_by_address);
		super.onCreate(savedInstanceState);
		// Registers this instance under its simple class name so ActivityRegistry can reach it.
		ActivityRegistry.getInstance().addActivity(ContactsAddByAddressActivity.class.getSimpleName(), this);
	}

	/**
	 * 设置listview点击事件
	 */
	private void bindItemClickListener() {
		/**
		 * 点击事件Item
		 */
		phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = null;
				// The relation code is set in onResponseSuccess: "5" for unregistered numbers, "0"
				// for registered numbers with no link, and "1" to "3" for the degrees. Rows still
				// showing cached database data carry whatever code was saved with them.
				String relation = displayedPhones.get(position).relation;
				String uid = displayedPhones.get(position).uid;
				if (relation.equals("5")) {
					// Unregistered numbers open the invitation screen, which is given the whole
					// PhoneNumInfo of the row.
					intent = ContacesInvitationActivity.newIntent(
							ContactsAddByAddressActivity.this,
							displayedPhones.get(position));
					AppUtils.startIntent(ContactsAddByAddressActivity.this,
							intent);

				} else {
					// 跳转到详细界面
					intent = PersonalPageActivity.newIntentWithContact(
							ContactsAddByAddressActivity.this, uid, "",
							contacts == null ? null : contacts.data);
					if (relation.equals("0")) {
						// 0未关系网

					} else if (relation.equals("1")) {
						// 一度
					} else if (relation.equals("2")) {
						// 二度
					} else if (relation.equals("3")) {
						// 三度
					}
					AppUtils.startIntent(ContactsAddByAddressActivity.this,
							intent);
				}
			}
		});
	}

	/**
	 * 设置名字查找的监听
	 */
	private void bindSearchListeners() {
		// 点击后 清除text
		nameSearchView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A press whose x is greater than width - 38 while the field has text clears
					// it and consumes the event. For a 400-pixel field that means x above 362. Any
					// other press returns false so normal editing goes on.
					int x = (int) event.getX();
					int width = view.getWidth();
					if (x > width - 38
							&& !TextUtils.isEmpty(nameSearchView.getText())) {
						nameSearchView.setText("");
						return true;
					}
				}

				}
				return false;
			}
		});

		// text change
		nameSearchView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				AppUtils.log("ContactsAddByAddressActivity", "onTextChanged");
				displayedPhones.clear();
				// Filtering is a case-sensitive substring match on name over phoneInfoHistory. For
				// example, typing a name fragment keeps every entry whose name contains it, and an
				// empty query restores the whole list.
				if (!TextUtils.isEmpty(s)) {
					for (int i = 0; i < phoneInfoHistory.size(); i++) {
						if (phoneInfoHistory.get(i).name.contains(s)) {
							displayedPhones.add(phoneInfoHistory.get(i));
						}
					}

				} else {
					displayedPhones.addAll(phoneInfoHistory);
				}
				phoneAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Shows the ic_clear drawable on the right while there is text and removes it when
				// the field is empty, in step with the touch handler above.
				if (!TextUtils.isEmpty(nameSearchView.getText().toString())) {
					nameSearchView
							.setCompoundDrawablesWithIntrinsicBounds(
									null,
									null,
									ContactsAddByAddressActivity.this
											.getResources()
											.getDrawable(R.drawable.ic_clear),
									null);
				} else {
					nameSearchView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, null, null);
				}
			}

		});
	}

	/**
	 * 初始化数据库 以及通讯录
	 */
	private void initContactData() {
		contactDbHelper = MessageDao.getInstance(this);
		// A private preferences file in which each user's service flag is stored under their uid.
		addrBookPrefs = getSharedPreferences("addr_book", MODE_PRIVATE);
		try {
			contacts = contactDbHelper
					.loadContacts(AppConfig.userInfo.uid);
			// null while none is stored: the numbers are then matched with no relation.
			if (contacts != null) {
				contactInfos = contacts.data.list;
			}
		} catch (IOException e) {
			// Read or deserialization failures are only printed. contacts stays null and the page
			// goes on with an empty contactInfos.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// 将alert提示框以及container传入
		httpRequester = new HttpRequester(this, null);
		// Passing alertLayout as the container gives the requester a layout in which to show its
		// alerts.
		httpRequester.setContainer(alertLayout);
	}

	/**
	 * 初始化title
	 */
	private void initTitleBar() {
		titleView.setText(R.string.contacts_address_title);
		titleRightButton.setBackgroundResource(R.drawable.transparent);
		titleRightButton.setTextColor(getResources().getColor(R.color.white));
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setText(getString(R.string.btn_group_send));

		AppUtils.adjustLayout(this, findViewById(R.id.llBg));
	}

	/**
	 * 解析返回的手机联系人 得到关系
	 */
	private HttpCallbacks.HttpCallback2 responseCallback = new HttpCallbacks.HttpCallback2() {

		@Override
		public void onServiceError(int code) {
			AppUtils.log("ContactsAddByAddressActivity", "serviceError");
			// Every failure path only dismisses the loading dialog, so the list keeps the cached
			// rows from initAdapter.
			loadingDialog.dismiss();
		}

		@Override
		public void onResponseSuccess(String rawData) {
			AppUtils.log("ContactsAddByAddressActivity", "responseSuccessed");
			secondRelationPhones.clear();
			firstRelationPhones.clear();
			thirdRelationPhones.clear();
			unregisteredPhones.clear();
			noRelationPhones.clear();

			PhoneContacts phoneContact = (PhoneContacts) AppUtils.fromJson(rawData,
					PhoneContacts.class);
			List<PhoneContactsDataListItem> list = new ArrayList<PhoneContactsDataListItem>();
			if (list.size() > 0) {
				list.clear();
			}
			list.addAll(phoneContact.data.list);
			// 已注册
			List<PhoneNumInfo> registered = new ArrayList<PhoneNumInfo>();
			// 有关系
			List<PhoneNumInfo> hasRelation = new ArrayList<PhoneNumInfo>();
			for (int i = 0; i < phoneInfoHistory.size(); i++) {
				// Each contact starts as unregistered ("5"). It is upgraded only when its phone
				// string equals a number p returned by the server; then it takes the server's uid
				// u and is added to registered.
				phoneInfoHistory.get(i).relation = "5"; // 初始化设置为未注册
				for (int j = 0; j < list.size(); j++) {
					if (new StringBuilder().append(phoneInfoHistory.get(i).phone).toString()
							.equals(list.get(j).p)) {
						phoneInfoHistory.get(i).uid = list.get(j).u;
						registered.add(phoneInfoHistory.get(i));
						for (int k = 0; k < contactInfos.size(); k++) {
							// The degree comes from the stored contactInfos, not from the server
							// reply. A registered number found there with relation "1", "2" or "3"
							// gets that code and joins the matching bucket.
							if(contactInfos.get(k).cellphone.equals(phoneInfoHistory.get(i).phone)){
								hasRelation.add(phoneInfoHistory.get(i));
								/** 1一度，2二度，3三度 */
								String relationStr = contactInfos.get(k).relation;
								if(relationStr.equals("1")){
									phoneInfoHistory.get(i).relation = "1";
									firstRelationPhones.add(phoneInfoHistory.get(i));
								}else if(relationStr.equals("2")){
									phoneInfoHistory.get(i).relation = "2";
									secondRelationPhones.add(phoneInfoHistory.get(i));
								}else if(relationStr.equals("3")){
									phoneInfoHistory.get(i).relation = "3";
									thirdRelationPhones.add(phoneInfoHistory.get(i));
								}
							}
						}
					} 
				}
			}
			// 把已注册的从原来的联系人中删除
			phoneInfoHistory.removeAll(registered);
			// 得到没有注册的数据
			unregisteredPhones.addAll(phoneInfoHistory);
			// 把有关系的从注册列表中删除
			registered.removeAll(hasRelation);
			// 得到没有关系的数据
			for (int i = 0; i < registered.size(); i++) {
				registered.get(i).relation = "0";
				noRelationPhones.add(registered.get(i));
			}
			// The buckets are filled on the callback's thread, and the handler does the list and
			// adapter update through its message queue.
			resultHandler.sendEmptyMessage(1);
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.log("ContactsAddByAddressActivity", "responseError = "
					+ code);
			loadingDialog.dismiss();
		}

		@Override
		public void onResolveError(Exception e) {
			AppUtils.log("ContactsAddByAddressActivity", "resolveDataError");
			loadingDialog.dismiss();
		}

		@Override
		public void onNoNetwork() {
			AppUtils.log("ContactsAddByAddressActivity", "noNetWorkError");
			loadingDialog.dismiss();
		}

	};

	/**
	 * 发送网络异步请求
	 */
	private void requestRelations() {
		if (AppConfig.statusCode.equals("-158")) {
			// This runs on the worker thread of loadPhoneNumbers: the loading dialog of initAdapter
			// is closed and the prompt shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					loadingDialog.dismiss();
					AppUtils.showLoginRequired(ContactsAddByAddressActivity.this);
				}
			});
		} else {
			// The parameters are built from phoneNumberBuffer, so loadPhoneNumbers must finish
			// building it before this call. The result arrives in responseCallback.
			httpRequester.request(
					"https://www.api.example/soft.php/soft/api/get_contact_relation?d=android&ver=3.6&sign=",
					buildRequestParams(BaseActivity.RequestType.GetType),
					responseCallback, true, false);
		}

	}

	/**
	 * 初始化适配器，并加载数据库数据显示界面
	 */
	private void initAdapter() {
		// The dialog stays up until resultHandler or a responseCallback error path dismisses it.
		loadingDialog = AppUtils.showLoadingDialog(this, getResources()
				.getString(R.string.loading));
		// Rows saved by an earlier run of saveContacts show at once, before the fresh relation
		// data arrives.
		displayedPhones.addAll(contactDbHelper.loadContactInfos());
		phoneAdapter = new PhoneNumAdapter(this, displayedPhones, alertLayout);
		phoneListView.setAdapter(phoneAdapter);
	}

	/**
	 * 加载手机联系人数据
	 */
	private void loadPhoneNumbers() {
		new Thread(new Runnable() {
			public void run() {
				// The clear and refill run on this worker thread because readSystemContacts
				// queries the contacts provider for every contact.
				phoneInfoHistory.clear();
				phoneInfoHistory.addAll(readSystemContacts());

				AppUtils.log("ContactsAddByAddressActivity", "mPhoneInfoHistroy = "
						+ phoneInfoHistory.size());

				phoneNumberBuffer = new StringBuffer();
				for (int i = 0; i < phoneInfoHistory.size(); i++) {
					AppUtils.log("ContactsAddByAddressActivity", "phone_num  " + i
							+ " = " + phoneInfoHistory.get(i).phone);
					// 进行手机号码判断，如果是县镇等电话号码或者异常号码则不加入数组
					if (AppUtils.isValidPhone(phoneInfoHistory.get(i).phone)) {
						if (i == phoneInfoHistory.size() - 1) {
							phoneNumberBuffer
									.append(phoneInfoHistory.get(i).phone);
						} else {
							phoneNumberBuffer
									.append(new StringBuilder().append(
											phoneInfoHistory.get(i).phone)
											.append(","));
						}
					}
				}

				AppUtils.log("ContactsAddByAddressActivity", "phone_num = "
						+ phoneNumberBuffer.toString());
				requestRelations();
			}
		}).start();
	}

	/**
	 * 读取系统联系人
	 */
	private List<PhoneNumInfo> readSystemContacts() {
		List<PhoneNumInfo> persons = new ArrayList<PhoneNumInfo>();
		// 获得通讯录信息 ，URI是ContactsContract.Contacts.CONTENT_URI
		ContentResolver resolver = getContentResolver();
		String order = "sort_key asc";
		// Contacts come in ascending sort_key order. Each one then needs a second query for its
		// phone rows.
		Cursor phoneCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, null,
				null, order);
		while (phoneCursor.moveToNext()) {
			String name = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			String contactId = phoneCursor
					.getString(phoneCursor
							.getColumnIndex(ContactsContract.Contacts._ID));
			Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
			// Each phone row becomes its own entry, so a contact with two numbers appears twice
			// under the same name. Spaces are removed from the number, so "123 456" becomes
			// "123456".
			while (cursor.moveToNext()) {
				PhoneNumInfo p = new PhoneNumInfo();
				// 取得电话本中开始一项的手机号码
				String data = cursor.getString(cursor
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				p.name = name;
				p.phone = data.replaceAll(" ", "");
				persons.add(p);
			}
			// Each per-contact cursor is closed inside the loop, and the outer cursor after it.
			cursor.close();
		}
		phoneCursor.close();
		return persons;
	}

	/**
	 * 批量的保存数据到数据库中
	 */
	protected void saveContacts(final List<PhoneNumInfo> contacts) {
		// The stored table is cleared on the calling thread before the new rows are written one by
		// one on a background thread. An empty list therefore leaves the table empty.
		contactDbHelper.clearContacts();
		AppUtils.log("ContactsAddByAddressActivity", "size1 = " + contacts.size());
		if (contacts != null && contacts.size() > 0) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					for (PhoneNumInfo contact : contacts) {
						contactDbHelper.saveContact(contact);
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack: // 返回
			AppUtils.finishActivity(this);
			break;

		case R.id.llUse: // 使用服务
			// Turning the service on saves true under the user's uid and applies it at once, so
			// later visits skip the first-use layout.
			boolean enabled = true;
			SharedPreferences.Editor editor = addrBookPrefs.edit();
			serviceEnabled = enabled;
			editor.putBoolean(AppConfig.userInfo.uid, enabled);
			editor.commit();
			applyServiceState(enabled);
			break;
		case R.id.btnTitleRight:
			// Group sending is allowed only once the service is enabled; otherwise the
			// no-permission message is shown in alertLayout.
			if (serviceEnabled) {
				openPublishGroupMsg();
			} else {
				String msg = getString(R.string.contacts_address_no_permission);
				AlertUtil.show(this, R.color.transparent_half_more, msg, R.color.white, alertLayout);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 跳转到发布群发信息
	 */
	private void openPublishGroupMsg() {
		ActivityTransition.setAnimations(R.anim.slide_in_right, R.anim.alpha_out_left);
		Intent intent = PublishGroupMsgActivity.newIntent(this, false);
		intent.putExtra("Entrance", PublishGroupMsgActivity.PublishEntrance.ADDRESSLIST);
		// 发送人脉数据
		if(phoneInfoHistory.size() == 0){
			intent.putExtra("PhoneInfoHistroy", (Serializable)displayedPhones);
		}else{
			intent.putExtra("PhoneInfoHistroy", (Serializable)phoneInfoHistory);
		}
		startActivity(intent);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes the page through AppUtils.finishActivity and consumes the event,
		// so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AppUtils.finishActivity(ContactsAddByAddressActivity.this);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void applyServiceState(boolean enabled) {
		if (enabled) { // 使用服务
			// 获取通讯录权限
			ContentResolver cr = getContentResolver();
			// The cursor is opened and closed at once and its rows are never read. The step only
			// queries the contacts provider before the list is shown.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
					null, null, "sort_key asc");
			if (cur != null) {
				cur.close();
			}

			// Hiding the first-use layout and showing the list comes before loading, so the
			// loading dialog and the cached rows appear over the list.
			firstUseLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.VISIBLE);
			// 初始化adapter
			initAdapter();
			// 加载phone的信息
			loadPhoneNumbers();
		} else {
			firstUseLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		// Each page and event start here is paired with the matching end in onPause under the same
		// names.
		Analytics.onPageStart(this, ContactsAddByAddressActivity.class.getSimpleName());
		Analytics.onEventStart(this, "XAB", "本地通讯录");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Analytics.onPageEnd(this, ContactsAddByAddressActivity.class.getSimpleName());
		Analytics.onEventEnd(this, "XAB", "本地通讯录");
		super.onPause();
	}

	@Override
	public void showVerifySuccess() {
		// The success message appears only when the starting intent carries "verification" set to
		// true.
		if (getIntent().getBooleanExtra("verification", false)) {
			AlertUtil.showMessage(this, R.string.phone_verify_succeed, alertLayout);
		}
	}

	@Override
	public void findViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		firstUseLayout = (RelativeLayout) findViewById(R.id.rlFirseUseService);
		phoneLayout = (LinearLayout) findViewById(R.id.llPhone);
		alertLayout = (LinearLayout) findViewById(R.id.llAlert);
		phoneListView = (ListView) findViewById(R.id.lvPhone);
		nameSearchView = (EditText) findViewById(R.id.etNameSearch);
		titleRightButton = (Button) findViewById(R.id.btnTitleRight);
	}

	@Override
	public void initPageData() {
		// The title and the data setup run before the flag is read, because addrBookPrefs is
		// created in initContactData.
		initTitleBar();
		initContactData();
		// 获取通讯录中的Service状态
		serviceEnabled = addrBookPrefs.getBoolean(AppConfig.userInfo.uid, false);
		applyServiceState(serviceEnabled);
	}

	@Override
	public void bindEvents() {
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llUse).setOnClickListener(this);

		bindSearchListeners();
		bindItemClickListener();
		titleRightButton.setOnClickListener(this);
	}


	public Map<String, String> buildRequestParams(BaseActivity.RequestType atype) {
		Map<String, String> params = new HashMap<String, String>();
		// Only GetType fills the map, with the user's uid and the comma-joined numbers. Any other
		// type gets an empty map.
		if (BaseActivity.RequestType.GetType == atype) { // 初始化请求
			params.put("my_uid", AppConfig.userInfo.uid);
			params.put("phone_num", phoneNumberBuffer.toString());
		}
		return params;
	}

}
