/*
 * Lists the signed-in user's saved passengers, fetched by POST with the uid, in a multi-choice
 * ListView, and lets the user either pick passengers for a ticket or delete them. Checked item ids
 * from the ListView serve as indices into the adapter's items, which buildSelected,
 * getDeletePassenger_ids and getUsedPassgener all rely on. Confirming outside edit mode turns
 * checked rows into PassengerInfo and passes them to TicketPassgenerActivity, by broadcast if it
 * is registered in ActivityRegistry, or else by starting it. In edit mode, confirming asks first
 * and posts the delete, then removes the rows locally and hands the removed passengers to any
 * registered AddPassgenerActivity and TicketPassgenerActivity.
 */
package com.pelrirex.xunjia.purchase;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.adapter.CommonAdapter;
import com.pelrirex.xunjia.model.purchase.PassengerInfo;
import com.pelrirex.xunjia.model.purchase.UsedPassenger;
import com.pelrirex.xunjia.model.purchase.UsedPassengerListModel;
import com.pelrirex.xunjia.util.ActivityRegistry;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.pelrirex.xunjia.util.ConfirmDialog2;
import com.pelrirex.xunjia.util.TitleBar;
import com.pelrirex.xunjia.util.ViewHolder;
import com.pelrirex.xunjia.util.http.HttpCallbacks;
import com.xinxin.tool.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:常用乘客
 */
public class UsedPassgenerActivity extends BaseActivity implements OnClickListener {
	private CommonAdapter<UsedPassenger> mAdapter;
	/**
	 * Filled only after a successful delete, with the removed passengers, and read by updateAdd
	 * and updateTicket.
	 */
	private List<UsedPassenger> mSelectedUsedPassgeners;
	private ListView mListView;
	private TextView mConfirm;
	private String[] mCardNames;
	private TextView mSelectedCount;
	private LinearLayout mLLAlter;
	private View mRootView;
	/**
	 * In edit mode the confirm button deletes instead of picking; doRight toggles this.
	 */
	private boolean isEdit = false;
	private UsedPassengerListModel mModel;
	/**
	 * operateType is sent along with the selection; backOperateType keeps the value from the
	 * intent so updateConfirmButton can restore it when nothing is checked.
	 */
	private int operateType;
	private int backOperateType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activty_used_passgener);
		AppUtils.logDebug("UsedPassgenerActivity", "onCreate");
		super.onCreate(savedInstanceState);
		ActivityRegistry.getInstance().add(UsedPassgenerActivity.class.getSimpleName(), this);
	}

	@Override
	public void initData() {
		operateType = getIntent().getIntExtra("operateType", 0);
		backOperateType = operateType;
	}

	@Override
	public void findViews() {
		mRootView = findViewById(R.id.up_main);
		AppUtils.setupRootView(mRootView, this);
		mListView = (ListView) findViewById(R.id.pelvContacts);
		mConfirm = (TextView) findViewById(R.id.tvConfirm);
		mSelectedCount = (TextView) findViewById(R.id.tvNum);
		mLLAlter = (LinearLayout) findViewById(R.id.llAlter);
	}

	@Override
	public void initViews() {
		setTitleBar();
		mCardNames = getResources().getStringArray(R.array.card_names);
		configureAdapter();
		requester = createRequester(getString(R.string.loading));
		requester.setAnchorView(mLLAlter);
		updateCurrentCount();
		loadData();
	}

	/**
	 * Only rows currently attached to the ListView are reset by hand; other rows get the right
	 * icon from bindView when rebound, since clearChoices empties the checked set.
	 */
	private void clearSelected() {
		for (int i = 0; i < mListView.getChildCount(); i++) {
			mListView.getChildAt(i).findViewById(R.id.ivSelect).setSelected(false);
		}
		mListView.clearChoices();

		updateCurrentCount();
	}

	/**
	 * Compares the adapter position with the ListView's checked item ids, so it depends on ids and
	 * positions being equal.
	 */
	private boolean isCheck(int position) {
		long[] checkeds = mListView.getCheckItemIds();
		for (long checked : checkeds) {
			if (checked == position) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list shows llEmpty and gives the right title button the empty string resource;
	 * otherwise the edit label is restored and llEmpty is hidden.
	 */
	private void setListCount() {
		if (mAdapter.getItems().size() == 0) {

			findViewById(R.id.llEmpty).setVisibility(View.VISIBLE);
			titleBar.setRightButton(R.string.empty, R.drawable.transparent, getResources().getColor(R.color.white));
		} else {
			titleBar.setRightButton(R.string.edit_filter_btn, R.drawable.transparent, getResources().getColor(R.color.white));
			findViewById(R.id.llEmpty).setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles between edit and pick mode, swapping the title button and confirm labels, then
	 * clears the selection so checks made in one mode never carry into the other.
	 */
	private void doRight() {
		if (isEdit) {
			titleBar.setRightButton(R.string.edit_filter_btn, R.drawable.transparent, getResources().getColor(R.color.white));
			isEdit = false;
			mConfirm.setText(R.string.confirm);
		} else {
			titleBar.setRightButton(R.string.ticket_give_up_edit, R.drawable.transparent, getResources().getColor(R.color.white));
			isEdit = true;
			mConfirm.setText(R.string.upload_detial_delete);
		}
		clearSelected();
	}

	private void setTitleBar() {
		titleBar = createTitleBar(this, new TitleBar.TitleBarListener() {

			@Override
			public void onRightClick() {
				doRight();
			}
		});
		titleBar.setRightButton(R.string.edit_filter_btn, R.drawable.transparent, getResources().getColor(R.color.white));
		titleBar.setTitleRes(R.string.ticket_used_passgener_label);
	}

	private void configureAdapter() {
		mAdapter = new CommonAdapter<UsedPassenger>(this, R.layout.item_used_passgener) {

			@Override
			protected void bindView(ViewHolder holder, UsedPassenger contact, int position) {
				holder.setText(R.id.tvName, contact.passengerName);
				holder.setText(R.id.tvMobile, contact.mobile);
				holder.setText(R.id.tvCardNum, contact.nodocuments);
				// document_type is 1-based: type 1 shows the first card_names entry.
				holder.setText(R.id.tvCardType, mCardNames[contact.document_type - 1]);
				// Rows are recycled, so the icon is set both ways from the checked state rather
				// than only when checked.
				if (isCheck(position)) {
					holder.findView(R.id.ivSelect).setSelected(true);
				} else {
					holder.findView(R.id.ivSelect).setSelected(false);
				}
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
	}

	@Override
	public void setListeners() {
		mConfirm.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				ImageView imageView = (ImageView) itemView.findViewById(R.id.ivSelect);
				// In multi-choice mode the ListView flips the row's checked state, shown as its
				// activated state, before calling this listener, so the icon follows it.
				if (itemView.isActivated()) {
					imageView.setSelected(true);
				} else {
					imageView.setSelected(false);
				}
				updateCurrentCount();
			}
		});
	}

	private void populateList() {
		// A null model or a total of zero leaves the current items in place instead of clearing
		// them.
		if (mModel != null && mModel.data.total > 0) {
			mAdapter.clearItems();
			mAdapter.addItems(mModel.data.list);
		}
	}

	@SuppressLint("NewApi")
	private void updateCurrentCount() {
		// Counting also drives the confirm button, so this runs after every change to the checked
		// set.
		int selectedCount = mListView.getCheckedItemCount();
		mSelectedCount.setText(String.format(getString(R.string.contacts_checked_num), selectedCount));

		updateConfirmButton();
	}

	private void delete() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppConfig.UserInfo2.uid);
		String passenger_ids = getDeletePassenger_ids();
		params.put("ids", passenger_ids);
		AppUtils.logDebug("UsedPassgenerActivity", "删除  " + passenger_ids);
		requester.post("http://b2b.agency.example/api/jipiao_app/delete_used_passenger?d=android&ver=3.6&sign=",
				params, deleteHandler, true, false);
	}

	@SuppressLint("NewApi")
	private void getUsedPassgener() {
		// Collects all checked passengers before removing any, since removing while still looking
		// up by index would shift the later indices.
		long[] checkeds = mListView.getCheckItemIds();
		List<UsedPassenger> list = new ArrayList<UsedPassenger>(mListView.getCheckedItemCount());
		for (long checked : checkeds) {
			list.add((UsedPassenger) mAdapter.getItems().get((int) checked));
		}
		mSelectedUsedPassgeners = list;
		for (UsedPassenger usedPassgener : list) {
			mAdapter.removeItem(usedPassgener);
		}

	}

	@SuppressLint("NewApi")
	private void updateConfirmButton() {
		// With nothing checked the confirm button is greyed out and operateType falls back to the
		// intent value; any check sets it to 1.
		if (mListView.getCheckedItemCount() == 0) {
			operateType = backOperateType;
			mConfirm.setBackgroundResource(R.drawable.apply_sign_not);
			mConfirm.setClickable(false);
		} else {
			operateType = 1;
			mConfirm.setBackgroundResource(R.drawable.btn_selector_login_login);
			mConfirm.setClickable(true);
		}
	}

	@SuppressLint("NewApi")
	private String getDeletePassenger_ids() {
		long[] checkeds = mListView.getCheckItemIds();
		StringBuffer buffer = new StringBuffer();

		for (long checked : checkeds) {
			String passenger_id = ((UsedPassenger) mAdapter.getItems().get((int) checked)).passenger_id;
			buffer.append(passenger_id + "|");
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", AppConfig.UserInfo2.uid);
		requester.post("http://b2b.agency.example/api/jipiao_app/get_used_passenger_list?d=android&ver=3.6&sign=",
				params, handler, true, false);
	}

	/**
	 * The broadcast is limited to this app's package and carries the PassengerInfo list as infos,
	 * plus operateType.
	 */
	private void complete() {
		Intent intent = new Intent();
		intent.setAction("ACTION_SELECT_USED_PASSGENERS");
		intent.setPackage(getPackageName());
		intent.putExtra("infos", (Serializable) buildSelected());
		intent.putExtra("operateType", operateType);
		sendBroadcast(intent);
	}

	@SuppressLint("NewApi")
	private List<PassengerInfo> buildSelected() {
		long[] checkeds = mListView.getCheckItemIds();
		List<PassengerInfo> list = new ArrayList<PassengerInfo>(mListView.getCheckedItemCount());
		for (long checked : checkeds) {
			UsedPassenger passenegr = (UsedPassenger) mAdapter.getItems().get((int) checked);
			PassengerInfo info = new PassengerInfo();
			info.identityNo = passenegr.nodocuments;
			info.identityType = passenegr.document_type;
			info.mobile = passenegr.mobile;
			info.name = passenegr.passengerName;
			info.isUsed = true;
			list.add(info);
		}
		return list;
	}

	private void confirmDel() {
		ConfirmDialog2 dialog = new ConfirmDialog2(UsedPassgenerActivity.this);
		dialog.setContent(getString(R.string.ticket_del_used_passenger_tip), new ConfirmDialog2.ConfirmListener() {

			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm() {
				delete();
			}
		}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvConfirm:
			if (isEdit) {
				confirmDel();
			} else {
				operateType = 1;
				doConfirm();
			}
			break;
		}
	}

	private void doConfirm() {
		operateType = 1;
		// If the passenger screen is already open, it receives the selection by broadcast;
		// otherwise it is started with the list as passengerList.
		if (ActivityRegistry.getInstance().contains(TicketPassgenerActivity.class.getSimpleName())) {
			complete();
		} else {
			Intent intent = new Intent(this, TicketPassgenerActivity.class);
			intent.putExtra("passengerList", (Serializable) buildSelected());
			intent.putExtra("operateType", operateType);
			AppUtils.startActivity(this, intent);
		}

		// When the intent carries fromAdd, the registered AddPassgenerActivity is finished along
		// with this one.
		if (getIntent().hasExtra("fromAdd")) {
			AppUtils.finishActivity(ActivityRegistry.getInstance().get(AddPassgenerActivity.class.getSimpleName()));
		}
		AppUtils.finishActivity(this);
	}

	/**
	 * 通知常用乘客，更新
	 */

	private void updateAdd() {
		// Null when the add screen isn't registered, and then nothing is notified.
		AddPassgenerActivity manualUploadActivity = (AddPassgenerActivity) ActivityRegistry.getInstance().get(
				AddPassgenerActivity.class.getSimpleName());
		if (manualUploadActivity != null)
			manualUploadActivity.checkUsedPassengers(mSelectedUsedPassgeners);
	}

	private void updateTicket() {
		TicketPassgenerActivity activity = (TicketPassgenerActivity) ActivityRegistry.getInstance().get(
				TicketPassgenerActivity.class.getSimpleName());
		if (activity != null)
			activity.markUsedPassengers(mSelectedUsedPassgeners);
	}

	private HttpCallbacks.Callback handler = new HttpCallbacks.Callback() {

		@Override
		public void onError(int status) {
			requester.dismissDialog();
		}

		@Override
		public void onException(Exception exception) {
			requester.dismissDialog();
		}

		@Override
		public void onNetworkError() {
			requester.dismissDialog();
		}

		@Override
		public void onSuccess(String content) {
			// Every callback dismisses the loading dialog; only success parses the list and
			// refreshes the empty state.
			requester.dismissDialog();
			AppUtils.logDebug("UsedPassgenerActivity", content);
			mModel = (UsedPassengerListModel) AppUtils.parseJson(content, UsedPassengerListModel.class);
			populateList();
			setListCount();
		}

		@Override
		public void onFailure(int status) {
			requester.dismissDialog();
		}
	};
	private HttpCallbacks.Callback deleteHandler = new HttpCallbacks.Callback() {

		@Override
		public void onError(int status) {
			requester.dismissDialog();
		}

		@Override
		public void onException(Exception exception) {
			requester.dismissDialog();
		}

		@Override
		public void onNetworkError() {
			requester.dismissDialog();
		}

		@Override
		public void onSuccess(String content) {
			AppUtils.logDebug("UsedPassgenerActivity", content);
			requester.dismissDialog();
			// Removal reads the checked ids, so it must come before doRight, whose clearSelected
			// empties them; setListCount then reflects the shorter list.
			getUsedPassgener();
			doRight();
			setListCount();
			updateAdd();
			updateTicket();
		}

		@Override
		public void onFailure(int status) {
			requester.dismissDialog();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the registry no longer returns this instance.
		ActivityRegistry.getInstance().remove(UsedPassgenerActivity.class.getSimpleName());
	}
}
