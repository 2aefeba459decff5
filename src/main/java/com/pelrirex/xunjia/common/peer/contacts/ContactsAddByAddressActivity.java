/*
 * Shows the device address book matched against registered users, grouped by how each one relates
 * to the current user. Once the user has agreed to address-book use (a per-user flag in the
 * "addr_book" preferences) and the UserStore check passes or an auth request succeeds,
 * showContacts reads every phone number on a worker thread and uploads the mobile ones.
 * lookupCallback sorts the reply into relation lists, and the handler merges them into
 * displayList, which backs both the adapter and the name search. saveAndReturn then replaces the
 * ContactsStore cache with that result; when opened from group-message publishing, the list stays
 * hidden and the cache is handed to CheckAddressListActivity, whose result is passed back.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.GetAuthCodeActivity;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.http.HttpRequest.HttpCallback;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ActivityStack;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;
import com.pelrirex.xunjia.common.peer.ContacesInvitationActivity;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer.entities.PhoneContacts;
import com.pelrirex.xunjia.common.peer.entities.PhoneContactsDataListItem;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加通讯录好友
 */
public class ContactsAddByAddressActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView titleView;
	private RelativeLayout firstUseLayout;
	private LinearLayout phoneLayout;
	private LinearLayout alertLayout;
	
	private ListView phoneListView;
	private PhoneNumAdapter adapter;
	/**
	 * Backing list of the adapter; item clicks index into it, so it must stay in the same order as
	 * what the list shows.
	 */
	private List<PhoneNumInfo> displayList = new ArrayList<PhoneNumInfo>();
	/**
	 * Full local set: filled with raw address-book entries, then refilled by the handler with the
	 * classified, ordered result, so searches filter that result.
	 */
	private List<PhoneNumInfo> phoneInfos = new ArrayList<PhoneNumInfo>();//按名字搜索时显示的成员
	private List<PhoneNumInfo> unregisteredList = new ArrayList<PhoneNumInfo>();//未注册成员列表
	private List<PhoneNumInfo> firstRelationList = new ArrayList<PhoneNumInfo>();//一度联系人列表
	private List<PhoneNumInfo> secondRelationList = new ArrayList<PhoneNumInfo>();//二度联系人列表
	private List<PhoneNumInfo> thirdRelationList = new ArrayList<PhoneNumInfo>();//三度联系人列表
	private List<PhoneNumInfo> unrelatedList = new ArrayList<PhoneNumInfo>();//无关联联系人列表
	private List<ContactInfo> contactInfos = new ArrayList<ContactInfo>();//未保存联系人时为空
	
	private EditText searchEdit;
	private Button titleRightButton;
	
	/**
	 * Whether this user has agreed to address-book use, read from "addr_book" prefs keyed by uid;
	 * it gates both showing contacts and the group-send button.
	 */
	private boolean authorized;
	
	private ContactsStore contactsStore;
	private SharedPreferences prefs;
	private LoadingDialog requester;
	private Contacts contacts;
	/**
	 * Comma-separated mobile numbers, built on the worker thread in loadPhoneBook and read by
	 * buildParams for the upload.
	 */
	private StringBuffer phoneNumbers;
	
	/**
	 * True when started with isFromPublishGroupMsgSelectActivity; the list UI is then skipped and
	 * the result goes to CheckAddressListActivity.
	 */
	private boolean fromPublish = false;
	
	private boolean firstResume = true;
	
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        setContentView(R.layout.activity_contacts_add_by_address);
	        super.onCreate(savedInstanceState);
	        
	        ActivityStack.getInstance().push(TAG,this);
	    }

	    @Override
	    protected void onResume() {
	    	Analytics.onPageStart(this, TAG);
	    	Analytics.onEvent(this, "XAB", "本地通讯录");
	        super.onResume();	        
	        if (firstResume) {
	        	firstResume = false;
	        }
	    }

	    @Override
	    protected void onPause() {
	    	Analytics.onPageEnd(this, TAG);
	    	Analytics.onEventEnd(this, "XAB", "本地通讯录");
	        super.onPause();        
	    }

	    @Override
	    public void initParams() {
	        Intent extras = getIntent();
	        if (extras != null) {
	        	// A true "verification" extra shows the phone-verified toast on entry.
	        	if (extras.getBooleanExtra("verification", false))
					ToastUtils2.showSuccess(this, R.string.phone_verify_succeed, alertLayout);
	        	fromPublish = extras.getBooleanExtra("isFromPublishGroupMsgSelectActivity", false);
	        }
	    }

	    @Override
	    public void initViews() {
	        titleView = (TextView) findViewById(R.id.tvTitle);
	        firstUseLayout = (RelativeLayout) findViewById(R.id.rlFirseUseService);
	        phoneLayout = (LinearLayout) findViewById(R.id.llPhone);
	        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
	        
	        phoneListView = (ListView) findViewById(R.id.lvPhone);
	        searchEdit = (EditText)findViewById(R.id.etNameSearch);
	        titleRightButton = (Button)findViewById(R.id.btnTitleRight);
	    }

	    @Override
	    public void initData() {
	    	setupTitleBar();
	        
	        // Must run before the prefs read below, since it assigns prefs and loads the saved
	        // relation data.
	        loadContactsStore();
	        // The requester has to exist before checkLoginAndLoad, which may post the auth request
	        // through it.
	        requester = new LoadingDialog(this);
	        requester.attach(alertLayout);
	        authorized = prefs.getBoolean(UserSession.userInfo.uid, false);
	        checkLoginAndLoad();
	    }

	    @Override
	    public void initListeners() {
	        findViewById(R.id.ivBack).setOnClickListener(this);
	        findViewById(R.id.llUse).setOnClickListener(this);
	        
	        setSearchListeners();
	        setItemClickListener();
	        
	        titleRightButton.setOnClickListener(this);	        
	    }

	    @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
	        case R.id.ivBack:
	        	AppUtils.goBack(this);
	            break;
	        case R.id.llUse:
	        	// Tapping the use button records consent under this user's uid and then loads the
	        	// contacts at once.
	        	SharedPreferences.Editor editor = prefs.edit();
	        	authorized = true;
				editor.putBoolean(UserSession.userInfo.uid, authorized);
				editor.commit();
				showContacts(authorized);
	            break;
	        case R.id.btnTitleRight:
	        	// Group send needs consent; without it a half-transparent notice is shown instead.
	        	if (authorized) {
	        		openPublish();
	        	} else {
					ToastUtils2.showMessage(this, R.color.transparent_half_more, getString(R.string.contacts_address_no_permission), R.color.white, alertLayout);
	        	}
	    		break;
	        default:
	        	break;
	        }
	    }
	    
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	    	// Back is consumed here so it always goes through AppUtils.goBack.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {
				AppUtils.goBack(this);
	    		return true;
	    	} else
	    		return super.onKeyUp(keyCode, event);
	    }

		/**
		 * Only GetType fills the map (user id plus the joined numbers); any other type yields an
		 * empty map. phoneNumbers must already be built, which loadPhoneBook guarantees before
		 * calling the upload.
		 */
		public Map<String, String> buildParams(DataType requestType) {
			Map<String, String> params = new HashMap<String, String>();
			if (DataType.GetType == requestType) {
				params.put("my_uid", UserSession.userInfo.uid);
				params.put("phone_num", phoneNumbers.toString());
			}
			return params;
        }
	    
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
			// Both request codes forward the same three lists with result -1 (RESULT_OK); 102,
			// started by saveAndReturn, also closes this screen, while 111 only sets the result.
			switch (requestCode) {
			case 102: {
				if (data != null && resultCode == -1) {
					Intent intent = new Intent();
					intent.putExtra("sms_list", data.getSerializableExtra("sms_list"));
					intent.putExtra("send_msg_list", data.getSerializableExtra("send_msg_list"));
					intent.putExtra("checked_list", data.getSerializableExtra("checked_list"));
					setResult(-1, intent);
					finish();
				}
				break;
			}
			case 111: {
				if (data != null && resultCode == -1) {
					Intent intent = new Intent();
					intent.putExtra("sms_list", data.getSerializableExtra("sms_list"));
					intent.putExtra("send_msg_list", data.getSerializableExtra("send_msg_list"));
					intent.putExtra("checked_list", data.getSerializableExtra("checked_list"));
					setResult(-1, intent);
				}
				break;
			}
			}
	    }
	    
	    /*****************Local Method********************/
	    private static final String TAG = "ContactsAddByAddressActivity";
	    
	    private void setupTitleBar() {
	        titleView.setText(R.string.contacts_address_title);	    
	        titleRightButton.setBackgroundResource(R.drawable.transparent);
	        titleRightButton.setTextColor(getResources().getColor(R.color.action_button_text));
	    	// The group-send button is hidden in publish mode; this relies on fromPublish having
	    	// been read from the intent already.
	    	if (!fromPublish) {
				titleRightButton.setVisibility(View.VISIBLE);
	    	} else
				titleRightButton.setVisibility(View.GONE);
	        titleRightButton.setText(getString(R.string.btn_group_send));
	        int dp10 = AppUtils.dpToPx(this, 10.0F);
	        int dp15 = AppUtils.dpToPx(this, 15.0F);
	        titleRightButton.setPadding(dp15, dp10, 0, dp10);	        
			AppUtils.applyTopInset(this, findViewById(R.id.llBg));
	    }
	    
	  private void loadContactsStore() {
			contactsStore = ContactsStore.getInstance(this);
			prefs = getSharedPreferences("addr_book",
					Context.MODE_PRIVATE);
			try {
				contacts = contactsStore.loadContacts(UserSession.userInfo.uid);
				// null while none is stored: the numbers are then matched with no relation.
				if (contacts != null) {
					contactInfos = contacts.data.list;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
	   }

    	private void checkLoginAndLoad() {
    		// If the server-side check is not recorded, error code "-158" sends the user to login;
    		// otherwise an auth request runs and authCallback continues the load.
    		if (!UserStore.isAuthorized(this, UserSession.userInfo.uid)) {
									
				if (UserSession.lastErrorCode.equals("-158"))
					AppUtils.gotoLogin(this);
				else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("my_uid", UserSession.userInfo.uid);
					requester.post(ApiUrls.baseUrl + ApiUrls.authUrl, params, authCallback, true, false);					
				}		
    		} else
    			showContacts(authorized);
    	}
	   
	   private void showContacts(boolean auth) {		   
       	// Without consent only the first-use prompt shows, and nothing is read from the address
       	// book.
       	if (auth) {			
   			ContentResolver resolver = getContentResolver();
   			Cursor phoneFirst = resolver.query(ContactsContract.Contacts.CONTENT_URI, 
   		             null, null, null, "sort_key asc"); 
   			// In publish mode the list and adapter are never set up, so adapter stays null; the
   			// handler checks fromPublish before notifying it.
   			if (!fromPublish) {
   				firstUseLayout.setVisibility(View.GONE);
   				phoneLayout.setVisibility(View.VISIBLE);
   				setupAdapter();
   			}
   			// Runs in both modes, since publish mode still needs the lookup to fill the cache it
   			// hands on.
   			loadPhoneBook(); 			
       	} else {
              firstUseLayout.setVisibility(View.VISIBLE);
          }
	   }
	   
	   private void setupAdapter() {
       	// Seeds the list with the cached result of the last lookup, so something shows while the
       	// new one runs.
       	displayList.addAll(contactsStore.getPhoneInfos());	 
   		adapter = new PhoneNumAdapter(this, displayList, alertLayout);
   		phoneListView.setAdapter(adapter);		       	   
	   }
	   
	   private void loadPhoneBook() {
	       // Reading the address book and uploading run off the UI thread; the reply comes back to
	       // the UI through the handler.
	       new Thread(new Runnable() {
	           @Override
	           public void run() {
	        	   
	        	   phoneInfos.clear();
	        	   phoneInfos.addAll(readPhoneContacts());
	               AppUtils.log(TAG,"mPhoneInfoHistroy = "+ phoneInfos.size());	        	   
	        	   phoneNumbers = new StringBuffer();
	 			// Only numbers passing isMobileNumber are sent; e.g. entries "13800001111" and
	 			// "13900002222", both mobile, give "13800001111,13900002222". The comma is left
	 			// off only for the last entry of the list.
	 			for (int i = 0; i < phoneInfos.size(); i++) {
	 				AppUtils.log(TAG,"phone_num  " + i + " = "
	 						+ phoneInfos.get(i).phone);
	 				if (AppUtils.isMobileNumber(phoneInfos.get(i).phone)) {
	 					if (i == phoneInfos.size() - 1)
		 					phoneNumbers.append(phoneInfos.get(i).phone);
	 					else
		 					phoneNumbers.append(phoneInfos.get(i).phone + ",");
	 				}
	 			}					
				AppUtils.log(TAG,
						"phone_num = " + phoneNumbers.toString());
				uploadPhoneNumbers();				
	           }
	       }).start();	   	   
	   }
	   
	   private List<PhoneNumInfo> readPhoneContacts() {
		   	List<PhoneNumInfo> infos = new ArrayList<PhoneNumInfo>();
			ContentResolver resolver = getContentResolver();
			// Contacts are read in ascending sort_key order, which sets the order within each
			// relation group later.
			Cursor phoneFirst = resolver.query(ContactsContract.Contacts.CONTENT_URI, 
		             null, null, null, "sort_key asc"); 
	   	   
	   	   while (phoneFirst != null && phoneFirst.moveToNext()) {
				String name = phoneFirst
						.getString(phoneFirst
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// 条件为联系人ID
				String contactId = phoneFirst.getString(phoneFirst
						.getColumnIndex(ContactsContract.Contacts._ID));
	
				// 获得DATA表中的电话号码，条件为联系人ID,因为手机号码可能会有多个
				Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				while (phones != null && phones.moveToNext()) {
					PhoneNumInfo info = new PhoneNumInfo();
					String phoneNumber = phones.getString(phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					info.name = name;
					// Spaces are stripped so numbers compare exactly with the server's p field and
					// the saved cellphone; e.g. "138 0000 1111" becomes "13800001111".
					info.phone = phoneNumber.replaceAll(" ", "");
					infos.add(info);
				}
				if (phones != null)
					phones.close();
	   	   }	

			if (phoneFirst != null)
				phoneFirst.close();	

	    	return infos;

	  }
	   
		private void uploadPhoneNumbers() {
			if (UserSession.lastErrorCode.equals("-158"))
				AppUtils.gotoLogin(this);
			else {
				requester.post(ApiUrls.baseUrl + ApiUrls.uploadUrl, buildParams(DataType.GetType), lookupCallback, true, false);
			}
		}
		
		protected void saveAndReturn(final List<PhoneNumInfo> infos) {
			// The cache is cleared on the calling thread, before the refill; with an empty list it
			// stays empty and no navigation happens.
			contactsStore.clearAll();
			AppUtils.log(TAG,"size1 = " + infos.size());
			if (infos != null && infos.size() > 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (PhoneNumInfo info : infos) {
							contactsStore.save(info);
						}
						// In publish mode the freshly saved list goes to CheckAddressListActivity
						// with request 102, whose result onActivityResult forwards before
						// finishing.
						if (fromPublish) {
							Intent intent = new Intent(ContactsAddByAddressActivity.this, CheckAddressListActivity.class);
				   			intent.putExtra("PhoneInfoHistroy", (Serializable) contactsStore.getPhoneInfos());
				   			intent.putExtra("isFromPublishGroupMsgSelectActivity", true);
				   			startActivityForResult(intent, 102);
						}
					}
				}).start();
			}    		
		}
		
		private void setItemClickListener() {
			phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					String relation = displayList.get(position).relation;
					String uid = displayList.get(position).uid;
					// Relation "5" marks a number with no registered user, so it opens an
					// invitation; any other relation has a uid and opens that user's profile.
					if (relation.equals("5")) {
						Intent intent = ContacesInvitationActivity.createIntent(ContactsAddByAddressActivity.this, displayList.get(position));
						AppUtils.startPage(ContactsAddByAddressActivity.this, intent);
					} else {
						AppUtils.startPage(ContactsAddByAddressActivity.this, OtherHomePageActivity.createIntent(ContactsAddByAddressActivity.this, uid));
					}
				}        	
			});
		}
		
		private void setSearchListeners() {
			searchEdit.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						int x = (int) event.getX();
						// A touch within 38 px of the right edge, where the clear icon is drawn,
						// empties the field and consumes the event.
						if (x > (v.getWidth() - 38)
								&& !TextUtils.isEmpty(searchEdit.getText())) {
							searchEdit.setText("");
							return true;
						}
					}
					return false;
				}
			});
			searchEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					AppUtils.log(TAG,"onTextChanged");
					// Filters phoneInfos by name substring; empty text restores the full list,
					// which after a lookup is the classified order.
					displayList.clear();
					if (!TextUtils.isEmpty(s)) {
						for (int i = 0; i < phoneInfos.size(); i++) {
							if (phoneInfos.get(i).name.contains(s)) {
								displayList.add(phoneInfos.get(i));
							}
						}
					} else
						displayList.addAll(phoneInfos);
					adapter.notifyDataSetChanged();
				}
		
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
		
				}
		
				@Override
				public void afterTextChanged(Editable s) {
		
					// Shows the clear icon only while there is text, matching the touch area
					// handled above.
					if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
						searchEdit
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										getResources().getDrawable(
												R.drawable.ic_clear), null);
					} else {
						searchEdit.setCompoundDrawablesWithIntrinsicBounds(
								null, null, null, null);
					}
				}
			});
		}
		
	    private HttpCallback authCallback = new HttpCallback() {

			@Override
			public void onServiceError(int code) {
				AppUtils.log(TAG,"v serviceError");
				
			}

			@Override
			public void onSuccess(String json) {
				AppUtils.log(TAG,"v responseSuccessed");
    			// Records the server check for this uid, then shows contacts only if the local
    			// consent flag is also set; otherwise the first-use prompt appears.
    			UserStore.setAuthorized(ContactsAddByAddressActivity.this, UserSession.userInfo.uid, true);
				showContacts(authorized);								
			}

			@Override
			public void onResponseError(int code) {
				AppUtils.log(TAG,"v responseError = " + code);
    			// Code 0 opens the auth-code screen with "1"; any other code shows an error toast.
    			if (code == 0) {
    				Intent intent = GetAuthCodeActivity.createIntent(ContactsAddByAddressActivity.this, "1");
    				AnimUtils.setSlideAnim(R.anim.slide_in_right, R.anim.alpha_out_left);
    				startActivity(intent);
    			}else
    				ToastUtils2.showError(ContactsAddByAddressActivity.this, code, alertLayout);
			}

			@Override
			public void onResolveError(Exception e) {
				AppUtils.log(TAG,"v resolveDataError");
				
			}

			@Override
			public void onNoNetwork() {
				AppUtils.log(TAG,"v noNetWorkError");

     	}
     	
     };
     
     private HttpCallback lookupCallback = new HttpCallback() {

		@Override
		public void onServiceError(int code) {
			AppUtils.log(TAG,"serviceError");

		}

		@Override
		public void onSuccess(String json) {
			AppUtils.log(TAG,"responseSuccessed");
			// The relation lists are cleared first because each lookup rebuilds them in full.
			secondRelationList.clear();
			firstRelationList.clear();
			thirdRelationList.clear();
			unregisteredList.clear();
			unrelatedList.clear();
			PhoneContacts contacts = AppUtils
					.parseJson(json, PhoneContacts.class);
			List<PhoneContactsDataListItem> listData = new ArrayList<PhoneContactsDataListItem>();
			if (listData.size() > 0) {
				listData.clear();
			}
			listData.addAll(contacts.data.list);
			List<PhoneNumInfo> tempPhoneInfos = new ArrayList<PhoneNumInfo>();//临时存放所有注册用户
			List<PhoneNumInfo> relatedPhoneInfos = new ArrayList<PhoneNumInfo>();//临时存放有关联的已经注册的用户
			for (int i = 0; i < phoneInfos.size(); i++) {
				// Each entry starts as unregistered ("5", not-opened status) and is changed only
				// when a server item has the same number.
				phoneInfos.get(i).relation = "5";//默认全部未注册过
				phoneInfos.get(i).status = getResources().getString(R.string.contacts_address_status_unopen);
				for (int j = 0; j < listData.size(); j++) {
					if (("" + phoneInfos.get(i).phone).equals(listData.get(j).p)) {
						// A match copies the server uid and builds the status from the name field
						// n; the entry is then kept as registered.
						phoneInfos.get(i).uid = listData.get(j).u;
						phoneInfos.get(i).status = getResources().getString(R.string.contacts_address_status_name) + listData.get(j).n;
						tempPhoneInfos.add(phoneInfos.get(i));//将符合条件的注册用户放入临时存放
						// Among registered matches, a saved contact with the same cellphone
						// supplies the relation; e.g. a saved relation "2" sets "2" and adds the
						// entry to secondRelationList.
						for (int k = 0; k < contactInfos.size(); k++) {							
							if (contactInfos.get(k).cellphone.equals(phoneInfos.get(i).phone)) {
								relatedPhoneInfos.add(phoneInfos.get(i));
								String relation = contactInfos.get(k).relation;
								if (relation.equals("1")) {
									phoneInfos.get(i).relation = "1";
									firstRelationList.add(phoneInfos.get(i));
								}
								else if (relation.equals("2")) {
									phoneInfos.get(i).relation = "2";
									secondRelationList.add(phoneInfos.get(i));
								}
								else if (relation.equals("3")) {
									phoneInfos.get(i).relation = "3";
									thirdRelationList.add(phoneInfos.get(i));
								}
								
							}
						}
					}
				}
			}
			// Removing registered entries leaves the unregistered ones; this changes phoneInfos
			// itself, which the handler later refills.
			phoneInfos.removeAll(tempPhoneInfos);//移除所有注册用，剩下的均为未注册
			unregisteredList.addAll(phoneInfos);
			// Registered entries with no saved relation are what remain here, and each is marked
			// relation "0".
			tempPhoneInfos.removeAll(relatedPhoneInfos);//移除所有有关联的用户，剩下的均为非关联的已注册用户
			for (int i = 0; i < tempPhoneInfos.size(); i++) {
				tempPhoneInfos.get(i).relation = "0";
				unrelatedList.add(tempPhoneInfos.get(i));
			}
			// The merge and adapter update are posted to the handler so they run on the thread
			// that created it.
			handler.sendEmptyMessage(1);
		}

		@Override
		public void onResponseError(int code) {
			AppUtils.log(TAG,"responseError = " + code);

		}

		@Override
		public void onResolveError(Exception e) {
			AppUtils.log(TAG,"resolveDataError");

		}

		@Override
		public void onNoNetwork() {
			AppUtils.log(TAG,"noNetWorkError");

	}
	
	};
	/**
	 * Created in a field initializer, so it is bound to the thread that constructs the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				
				// Display order is unrelated, third, second, unregistered, then first-degree
				// contacts.
				displayList.clear();
				displayList.addAll(unrelatedList);
				displayList.addAll(thirdRelationList);
				displayList.addAll(secondRelationList);
				displayList.addAll(unregisteredList);
				displayList.addAll(firstRelationList);

				if (!fromPublish)
					adapter.notifyDataSetChanged();  
				
				// phoneInfos takes this order too, so searches and the saved cache follow it.
				phoneInfos.clear();
				phoneInfos.addAll(displayList);
				saveAndReturn(phoneInfos);
				break;

			default:
				break;
			}
		}
	};
	
	private void openPublish() {
		AppUtils.startPage(this, PublishGroupMsgActivity.createIntent(this));
	}
}
