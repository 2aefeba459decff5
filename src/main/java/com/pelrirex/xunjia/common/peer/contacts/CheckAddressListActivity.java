/*
 * Lets the user tick contacts from a list received through the intent and returns the selection,
 * split by whether each contact already has a uid. The list arrives under "PhoneInfoHistroy".
 * initData first counts the entries already marked checked, then binds the list to the adapter.
 * Each row tap flips one entry through setItemChecked, which keeps checkedCount in step and caps
 * selections at 100. Confirming sorts the checked entries into smsList and sendList, returns both
 * plus the full list and finishes.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.BaseListAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.ViewHolder;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 类描述 通讯录拉群
 * 
 */
public class CheckAddressListActivity extends BaseActivity{

	@SuppressWarnings("unused")
	private ImageView backButton;
	private TextView titleView;
	private TextView numView;
	private TextView confirmView;

	private ListView contactsList;
	private ImageView backIcon;

	private LinearLayout alterLayout;

	private BaseListAdapter<PhoneNumInfo> adapter;

	/**
	 * 存储通讯录列表
	 */
	private List<PhoneNumInfo> phoneInfoList;

	/**
	 * Number of entries with checked set; seeded by countChecked, then moved by one per accepted
	 * toggle in setItemChecked.
	 */
	private int checkedCount = 0;

	/**
	 * 拆分后的群发信息和短信邀请请求
	 */
	private List<PhoneNumInfo> sendList = new ArrayList<PhoneNumInfo>();
	/**
	 * Both lists start empty and are filled only by splitSelected, which runs once, just before
	 * the screen finishes.
	 */
	private List<PhoneNumInfo> smsList = new ArrayList<PhoneNumInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_address_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("PhoneInfoHistroy")) {
			phoneInfoList = (List<PhoneNumInfo>) intent
					.getSerializableExtra("PhoneInfoHistroy");
		}
	}

	/**
	 * 
	 * 选中通讯录信息
	 */
	private void initCheckState() {
		// countChecked adds to the current value instead of resetting it, so this relies on
		// checkedCount still being 0.
		countChecked(phoneInfoList);
		titleView.setText(getString(R.string.address_list_check));
		showCheckedCount(checkedCount);
	}

	/**
	 * 
	 * 计算已被选中的列表数目
	 */
	private void countChecked(List<PhoneNumInfo> phoneInfoList) {
		if (phoneInfoList != null) {
			for (PhoneNumInfo info : phoneInfoList) {
				if (info.checked) {
					checkedCount++;
				}
			}
		}
	}

	/**
	 * 
	 * 显示项目被选中的数目
	 */
	private void showCheckedCount(int checkedCount) {
		String addNum = String.format(
				getString(R.string.contacts_checked_num), checkedCount);
		numView.setText(addNum);
	}

	/**
	 * 
	 * 拆分为 群发信息 和 短信邀请
	 */
	private void splitSelected() {
		Iterator<PhoneNumInfo> iter = phoneInfoList.iterator();
		while (iter.hasNext()) {
			PhoneNumInfo phoneNumInfo = iter.next();
			if (phoneNumInfo.checked) {
				// Entries without a uid go to smsList for an SMS invitation, entries with one go
				// to sendList, and unchecked entries go to neither.
				if (TextUtils.isEmpty(phoneNumInfo.uid)) {
					smsList.add(phoneNumInfo);
				} else {
					sendList.add(phoneNumInfo);
				}
			}
		}
	}

	/**
	 * 
	 * 设置选项状态
	 * 
	 */
	private void setItemChecked(PhoneNumInfo info, boolean checked) {
		// Unchecking is always accepted; checking is accepted only while fewer than 100 are
		// selected. At 99, a check raises the count to 100, and the next check is refused with a
		// toast and the flag left false.
		if (!checked || checkedCount < 100) {
			info.checked = checked;
			checkedCount += checked ? 1 : -1;
		} else {
			ToastUtils2.show(CheckAddressListActivity.this, String.format(
					getString(R.string.error_post_groupmsg_max_num), 100),
					alterLayout);
		}
	}

	/**
	 * 
	 * 初始化通讯录列表adapter
	 */
	private void initAdapter() {
		adapter = new BaseListAdapter<PhoneNumInfo>(this,
				R.layout.item_check_address_list, phoneInfoList) {
			@Override
			protected void convert(ViewHolder viewHolder, PhoneNumInfo item, int position) {
				// A null uid gives an empty URL, leaving the ic_personal drawable for the icon.
				viewHolder.setImage(R.id.ivPersonalIcon,
						item.uid == null ? "" : AppUtils.formatPhotoUrl(
								item.uid, "/uploads/photos/%s/m_%s.png"),
						R.drawable.ic_personal, true);
				viewHolder.setText(R.id.tvName,
						item.name);
				viewHolder.setText(R.id.tvStatus,
						item.status);
				// The icon's selected state mirrors the entry's stored checked flag, so a redrawn
				// row shows the current selection.
				viewHolder.getView(R.id.ivCheck).setSelected(
						phoneInfoList.get(position).checked == true);
			}
		};
		contactsList.setAdapter(adapter);

	}

	/**
	 * 
	 * 把拆分后的列表和选中状态作为结果返回
	 */
	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("sms_list", (Serializable) smsList);
		intent.putExtra("send_msg_list", (Serializable) sendList);
		// checked_list is the whole list, unchecked entries included, each carrying its updated
		// flag.
		intent.putExtra("checked_list", (Serializable) phoneInfoList);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		numView = (TextView) findViewById(R.id.tvNum);
		confirmView = (TextView) findViewById(R.id.tvConfirm);

		contactsList = (ListView) findViewById(R.id.pelvContacts);
		backIcon = (ImageView) findViewById(R.id.ivBack);
		alterLayout = (LinearLayout) findViewById(R.id.llAlter);

	}

	@Override
	public void initData() {
		initCheckState();
		initAdapter();

	}

	@Override
	public void initListeners() {
		contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AppUtils.log("CheckAddressListActivity", "选项点击 ： "
						+ position);
				PhoneNumInfo phoneInfo = phoneInfoList.get(position);
				ImageView checkedImageView = (ImageView) view
						.findViewById(R.id.ivCheck);
				if (phoneInfo.checked) {
					setItemChecked(phoneInfo, false);
				} else {
					setItemChecked(phoneInfo, true);
				}
				showCheckedCount(checkedCount);
				// The icon is set from the flag after setItemChecked, so a check refused at the
				// cap leaves it unselected.
				checkedImageView.setSelected(phoneInfo.checked);
			}
		});
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing here sets no result, unlike the confirm button.
				CheckAddressListActivity.this.finish();
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Splitting must come before returnResult, which only reads the filled lists.
				splitSelected();
				returnResult();
				CheckAddressListActivity.this.finish();
			}
		});

	}

}
