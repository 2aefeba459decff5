/*
 * Hosts a one-page ViewPager holding a CheckContactsFragment for picking contacts, shows how many
 * are checked, and hands the final ContactsData back to the caller. loadContacts takes the
 * starting ContactsData from the "uids" intent extra. After that, the fragment reports each change
 * through onContactsChanged, which replaces contactsData. Both paths count entries with isCheck
 * set and post MSG_COUNT to the handler, which writes the number into the count text. Confirm
 * posts MSG_SUBMIT, and the handler returns the current contactsData under "uids" with RESULT_OK
 * and closes the screen.
 */
package com.pelrirex.xunjia.common.peer.contacts;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.peer.CheckContactsFragment;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactInfo;
import com.pelrirex.xunjia.common.peer.contacts.entities.ContactsData;

public class CheckContactFragmentActivity extends BaseActivity {
	private ContactsPagerAdapter pagerAdapter;

	private ImageView backButton;
	private TextView titleView;
	private TextView numView;
	private TextView confirmView;
	private ViewPager pager;

	private ContactsData contactsData = null;

	/**
	 * Message codes read by handler: MSG_COUNT carries the checked count in arg1, and MSG_SUBMIT
	 * carries nothing.
	 */
	private final int MSG_COUNT = 1;
	private final int MSG_SUBMIT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_contact_main);
		super.onCreate(savedInstanceState);
		AppUtils.log("CheckContactFragmentActivity", "onCreate");
	}

	@Override
	public void initParams() {
	}

	@Override
	public void initViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		numView = (TextView) findViewById(R.id.tvNum);
		confirmView = (TextView) findViewById(R.id.tvConfirm);
		pager = (ViewPager) findViewById(R.id.vpContacts);
	}

	@Override
	public void initData() {
		titleView.setText(R.string.contacts_check);

		pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		// 4 dp converted to pixels for the screen density, for example 8 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		loadContacts();
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.finishActivity(CheckContactFragmentActivity.this);
			}
		});

		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(MSG_SUBMIT);
			}
		});

	}

	/**
	 * Built with no Looper while the activity is constructed, so it runs on the main thread's
	 * queue. Count updates and the submit happen there after the posting code returns, not inside
	 * it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_COUNT:
				int count = msg.arg1;
				numView.setText(String.format(
						getString(R.string.contacts_checked_num), count));
				break;
			case MSG_SUBMIT:
				Intent intent = new Intent();
				intent.putExtra("uids", contactsData);
				setResult(RESULT_OK, intent);
				AppUtils.finishActivity(CheckContactFragmentActivity.this);
				break;
			}
		};
	};

	private class ContactsPagerAdapter extends FragmentPagerAdapter implements
			CheckContactsFragment.OnContactsChangedListener {

		Resources resources = getResources();
		/**
		 * Only one title, so getCount reports one page and getItem is only asked for position 0.
		 */
		private final String[] titles = new String[] { resources
				.getString(R.string.contacts_mycontacts_title) };

		public ContactsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			AppUtils.log("CheckContactFragmentActivity", "pos:" + position);
			CheckContactsFragment contactsFg = CheckContactsFragment.newInstance();
			if (null != contactsFg) {
				// The listener routes the fragment's selection changes into this activity's count
				// text and result.
				contactsFg.setOnContactsChangedListener(this);
			}
			return contactsFg;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored by the fragment manager skips getItem, so it gets the listener here.
			Object item = super.instantiateItem(container, position);
			((CheckContactsFragment) item).setOnContactsChangedListener(this);
			return item;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public void onContactsChanged(ContactsData contact) {
			// contactsData is replaced even with null. In that case no count message is sent, the
			// count text keeps its last value and a later submit returns null.
			contactsData = contact;
			if (null != contactsData) {
				int count = 0;
				for (ContactInfo contactInfo : contactsData.list) {
					if (contactInfo.isCheck) {
						count++;
					}
				}

				Message msg = new Message();
				msg.what = MSG_COUNT;
				msg.arg1 = count;
				handler.sendMessage(msg);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		AppUtils.log("CheckContactFragmentActivity", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.log("CheckContactFragmentActivity", "onPause");
	}

	private void loadContacts() {
		Intent intent = getIntent();
		int checkedCount = 0;
		if (null != intent) {
			contactsData = (ContactsData) intent.getSerializableExtra("uids");
			Message msg = new Message();
			msg.what = MSG_COUNT;
			if (null != contactsData) {
				for (ContactInfo contactInfo : contactsData.list) {
					if (contactInfo.isCheck) {
						checkedCount++;
					}
				}
				msg.arg1 = checkedCount;
			} else {
				// Without a "uids" extra, the shown count starts at 0.
				msg.arg1 = 0;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns the intent's data until the fragment reports a change, and the fragment's latest
	 * data after that.
	 */
	public ContactsData getContactsData() {
		return contactsData;
	}
}
