/*
 * Shows contacts grouped in an expandable list and lets the user tick them one at a time, a whole
 * group at a time, or all at once. The contacts come from the hosting activity or, if it has none,
 * from the message store for the current user. That one ContactsData object is changed in place,
 * then handed to the adapter and to the listener. Three levels of state are kept in step by
 * recounting after each change: each contact's isCheck, each group's checkStatus, and the
 * fragment-wide checkState. Screen updates are queued through the handler, and loadData needs the
 * views that onCreateView finds.
 */
package com.pelrirex.xunjia.common.peer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.PinnedExpandableListView;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.message_new.db.MessageStore;
import com.pelrirex.xunjia.common.peer.contacts.CheckContactFragmentActivity;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAdapter;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAdapter.OnGroupCheckListener;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

import java.util.List;

@SuppressLint("HandlerLeak")
public class CheckContactsFragment extends Fragment implements OnClickListener,
		OnChildClickListener, OnGroupCheckListener {

	/**
	 * Nocheck means no contact is ticked, Checked means some but not all are, and CheckAll means
	 * every one is, as counted in loadData and updateCheckState.
	 */
	public enum CheckState {
		Nocheck, Checked, CheckAll
	}

	public static CheckContactsFragment newInstance() {
		return new CheckContactsFragment();
	}

	private final static String TAG = "CheckContactsFragment";

	private PinnedExpandableListView contactsList;
	private TextView selectAllView;

	private ContactsAdapter adapter = null;
	private ContactsData contactsData = null;

	private CheckState checkState = CheckState.Nocheck;

	private final int MSG_REFRESH = 1;
	private final int MSG_UPDATE_CHECK_STATE = 2;

	private OnContactsChangedListener listener;

	/**
	 * Messages are queued on the looper of the thread that built the fragment, so a refresh runs
	 * after the current click handler returns.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH:
					if(adapter !=null) {
						adapter.refreshData(contactsData);
					}
					break;
				case MSG_UPDATE_CHECK_STATE:
					// The state travels in the message, so the icon shows checkState as it was
					// when the message was sent, not any later value.
					CheckState state = (CheckState) msg.obj;
					if (CheckState.CheckAll == state) {
						selectAllView.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.select_few, 0);
					} else if (CheckState.Checked == state) {
						selectAllView.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.select_hit, 0);
					} else {
						selectAllView.setCompoundDrawablesWithIntrinsicBounds(
								0, 0, R.drawable.select, 0);
					}
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommUtil.logVerbose(TAG, "onCreate");
	}

	/**
	 * Any exception, for example a host activity of another type, ends loading silently and keeps
	 * whatever was set before it.
	 */
	private void loadData() {
		try {
			contactsData = ((CheckContactFragmentActivity)getActivity()).getContactsData();
			if(contactsData ==null){
				contactsData = MessageStore.getInstance(getActivity()).getContactsData(AppConfig.currentUser.uid);;
			}
			// The adapter is built and wired only once; later calls just hand it the data again.
			if(adapter ==null) {
				adapter = new ContactsAdapter(getActivity(),contactsData,contactsList,true);
				contactsList.setAdapter(adapter);
				contactsList.setGroupIndicator(null);
				adapter.setOnGroupCheckListener(this);
			}
			
			adapter.refreshData(contactsData);

			int count = 0;
			for (ContactInfo info : contactsData.list) {
				if(info.isCheck)
					count++;
			}
			
			// With 3 of 3 contacts ticked the state is CheckAll. An empty list also gives
			// CheckAll, because size 0 equals count 0 and this test comes first.
			if(contactsData.list.size() == count){
				checkState = CheckState.CheckAll;
			}else if(count == 0){
				checkState = CheckState.Nocheck;
			}else{
				checkState = CheckState.Checked;
			}
			
			sendCheckStateMessage();
			updateGroupCounts();

		} catch (Exception e) {
		}
	}

	/**
	 * Sets each group's len to the number of contacts that list its gid. The break counts a
	 * contact once even if it lists the gid twice. updateGroupStatus compares against len to
	 * decide "all checked", so len must be set before statuses are computed.
	 */
	private void updateGroupCounts() {
		if(contactsData!= null){
			for (GroupItem item : contactsData.groupinfo) {
			    int count = 0;
			    for(ContactInfo c:contactsData.list){
			    	for(String g : c.group){
			    		if(item.gid.equals(g)){
			    			count++;
			    			break;
			    		}
			    	}
			    }
			    item.len = count;
			}
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		CommUtil.logVerbose(TAG, "onCreateView");
		View contentView = inflater.inflate(R.layout.fragment_checkcontacts,
				null);
		selectAllView = (TextView) contentView.findViewById(R.id.tvSelectAll);
		contactsList = (PinnedExpandableListView) contentView
				.findViewById(R.id.pelvContacts);
		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		CommUtil.logVerbose(TAG, "onActivityCreated");

		selectAllView.setOnClickListener(this);

		// Runs after the views are found and the select-all listener is set, because loadData uses
		// contactsList.
		loadData();
		contactsList.setFastScrollEnabled(false);
		contactsList.setDivider(null);
		contactsList.setSelector(R.drawable.item_click);

		contactsList
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {
						CommUtil.logVerbose(TAG, "onGroupCollapse groupPosition="
								+ groupPosition);
						// Marks the group item at the same index as closed, which assumes list
						// positions follow groupinfo order.
						if(contactsData != null && contactsData.groupinfo!=null){
							contactsData.groupinfo.get(groupPosition).isOpen = false;
						}
					}
				});
		contactsList.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				CommUtil.logVerbose(TAG, "onGroupExpand groupPosition="
						+ groupPosition);
				if(contactsData != null && contactsData.groupinfo!=null){
					contactsData.groupinfo.get(groupPosition).isOpen = true;
				}
			}
		});
		contactsList.setOnChildClickListener(this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommUtil.logVerbose(TAG, "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		CommUtil.logVerbose(TAG, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		CommUtil.logVerbose(TAG, "onResume");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tvSelectAll:
			toggleSelectAll(contactsData);
			break;
		default:
			break;
		}
	}

	/**
	 * The states cycle like this: partial (Checked) goes to Nocheck, Nocheck goes to CheckAll, and
	 * CheckAll goes to Nocheck. So tapping select-all during a partial selection clears
	 * everything.
	 */
	private void toggleSelectAll(ContactsData contacts) {
		if(contacts == null){
			return ;
		}
		if (checkState == CheckState.Checked) {
			checkState = CheckState.Nocheck;
		} else if (checkState == CheckState.Nocheck) {
			checkState = CheckState.CheckAll;
		}else{
			checkState = CheckState.Nocheck;
		}
		
		List<ContactInfo> chcks = contacts.list;
		// With no contacts, only the group statuses change and the listener is not called.
		if (chcks == null || chcks.isEmpty()) {
			for (GroupItem item : contacts.groupinfo) {
				if (checkState == CheckState.Checked) {
					item.checkStatus = 1;
				} else if (checkState == CheckState.Nocheck) {
					item.checkStatus = 0;
				} else {
					item.checkStatus = 2;
				}
			}
			handler.sendEmptyMessage(MSG_REFRESH);
			sendCheckStateMessage();
			return;
		}
		for (ContactInfo check : chcks) {
			
			if (checkState == CheckState.Checked) {
				check.isCheck = true;
			} else {
				// Ticks every contact for CheckAll and unticks every contact for Nocheck.
				check.isCheck = checkState == CheckState.Nocheck ? false : true;
			}


		}
		if (listener != null) {
			listener.onContactsChanged(contacts);
		}
		for (GroupItem item : contacts.groupinfo) {
			if (checkState == CheckState.Checked) {
				item.checkStatus = 1;
			} else if (checkState == CheckState.Nocheck) {
				item.checkStatus = 0;
			} else {
				item.checkStatus = 2;
			}
		}
		handler.sendEmptyMessage(MSG_REFRESH);
		sendCheckStateMessage();
	}

	private void sendCheckStateMessage() {
		Message msg = new Message();
		msg.what = MSG_UPDATE_CHECK_STATE;
		msg.obj = checkState;
		handler.sendMessage(msg);
	}

	/**
	 * Flips the tapped contact in place. Group statuses and the overall state are recomputed
	 * before the refresh is queued, so the redraw sees all three levels agree.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View view,
			int groupPosition, int childPosition, long id) {
		ContactInfo contact = (ContactInfo) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
	
		contact.isCheck = !contact.isCheck;
		
		updateGroupStatus();
		updateCheckState();

		handler.sendEmptyMessage(MSG_REFRESH);

		CommUtil.logVerbose(TAG, "ischeck=" + contact.isCheck);
		if (listener != null) {
			listener.onContactsChanged(contactsData);
		}

		// Returning false leaves the click unconsumed, so the list's own click handling still
		// runs.
		return false;
	}

	public void setOnContactsChangedListener(OnContactsChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onGroupCheck(GroupItem item) {
		CommUtil.logVerbose(TAG, "====="+item.gid);
		
		toggleGroup(item);
	}

	
	private void updateCheckState() {
		if (contactsData != null) {
			int count = 0;
			for (ContactInfo info : contactsData.list) {
				if (info.isCheck)
					count++;
			}
			if(contactsData.list.size() == count){
				checkState = CheckState.CheckAll;
			}else if(count == 0){
				checkState = CheckState.Nocheck;
			}else{
				checkState = CheckState.Checked;
			}
			
			sendCheckStateMessage();

		}

	}
	/**
	 * A group tap turns status 0 into 2, and turns 1 or 2 into 0. Each member is then ticked or
	 * unticked to match. The status is set on the item passed in; the loop only checks that its
	 * gid is present.
	 */
	private void toggleGroup(GroupItem item) {
		if(contactsData!=null){
			for (GroupItem gi : contactsData.groupinfo) {
				if(gi.gid.equals(item.gid)){
					if(item.checkStatus == 0){
						item.checkStatus = 2;
					}else if(item.checkStatus == 1){
						item.checkStatus = 0;
					}else{
						item.checkStatus = 0;
					}
					break;
				}
			}
			
			for (ContactInfo info : contactsData.list) {
			    for(String group : info.group){
                	if(item.gid.equals(group)){
        				if(item.checkStatus == 0){
        					info.isCheck = false;
        					break;
        				}else if(item.checkStatus == 1){
        					info.isCheck = true;
        					break;
        				}else{
        					info.isCheck = true;
        					break;
        				}
                    }
                }
            }
			// Recomputes every group from the members' new flags. If a contact is in groups A and
			// B and only it is ticked through A, B can become partial (1).
			updateGroupStatus();
			if (listener != null) {
				listener.onContactsChanged(contactsData);
			}
			handler.sendEmptyMessage(MSG_REFRESH);
			updateCheckState();
		}
		
	}


	// checkStatus: 0 = none checked, 1 = some checked, 2 = all checked
	private void updateGroupStatus() {
		// If len is 4, then 4 ticked gives 2, 0 ticked gives 0, and 2 ticked gives 1. A group with
		// len 0 gets 2, because 0 equals 0 is tested first.
		for (GroupItem item : contactsData.groupinfo) {
			int count = 0;
			for (ContactInfo info : contactsData.list) {
				for(String group:info.group){
					if(item.gid.equals(group)){
						if(info.isCheck){
							count++;
						}
						break;
					}
				}
			}
			
			if(item.len == count){
				item.checkStatus = 2;
			}else if(count == 0){
				item.checkStatus = 0;
			}else{
				item.checkStatus = 1;
			}
		}
		
	}
	
	/**
	 * Called with the same ContactsData object, already updated, after each change from a tap.
	 */
	public interface OnContactsChangedListener {
		public void onContactsChanged(ContactsData contactsData);
	}

}
