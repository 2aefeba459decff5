/*
 * Shows the user's contacts on a one-page ViewPager and returns the selected set as a
 * ContactsData. The selection starts as the "uids" extra from the intent. It is replaced whenever
 * the page's ContactsFragment reports a new one through the pager adapter's callback. Both paths
 * count entries with isCheck set and post the count to the handler, which writes the count text on
 * the main thread. Confirm posts a submit message that returns contactsData under "uids" with
 * RESULT_OK and finishes.
 */
package com.pelrirex.xunjia.activity.contacts;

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
import com.pelrirex.xunjia.fragment.ContactsFragment;
import com.pelrirex.xunjia.model.ContactInfo;
import com.pelrirex.xunjia.model.ContactsData;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

public class CheckContactFragmentActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	private TextView numView;
	private TextView confirmView;
	private ViewPager viewPager;
	private ContactsPagerAdapter pagerAdapter;

	/**
	 * Current selection; null until the intent or the fragment supplies one.
	 */
	private ContactsData contactsData = null;
	/**
	 * Handler message codes; an update message carries the checked count in arg1.
	 */
	private final int msgUpdateCount = 1;
	private final int msgSubmit = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_check_contact_main);
		super.onCreate(savedInstanceState);
		AppUtils.log("CheckContactFragmentActivity", "onCreate");
	}

	/**
	 * Created with the activity on the main thread, so both messages are handled there and may
	 * touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgUpdateCount:
				int num = msg.arg1;
				numView.setText(String.format(getString(R.string.contacts_checked_num), num));
				break;

			case msgSubmit:
				Intent retData = new Intent();
				// Whatever contactsData holds at that moment is returned, null included.
				retData.putExtra("uids", contactsData);
				setResult(RESULT_OK, retData);
				AppUtils.finishActivity(CheckContactFragmentActivity.this);
				break;

			default:
				break;
			}
		}
	};

	private void loadCheckedCount() {
		Intent data = getIntent();
		if (data != null) {
			// A missing extra gives null and a shown count of 0.
			contactsData = (ContactsData) data.getSerializableExtra("uids");
			Message msg = new Message();
			msg.what = msgUpdateCount;
			if (contactsData != null) {
				int count = 0;
				for (ContactInfo info : contactsData.list) {
					if (info.isCheck) {
						count++;
					}
				}
				msg.arg1 = count;
			} else {
				msg.arg1 = 0;
			}
			handler.sendMessage(msg);
		}
	}

	public ContactsData getContactsData() {
		return contactsData;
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

	@Override
	public void readIntent() {

	}

	@Override
	public void findViews() {
		backButton = (ImageView) findViewById(R.id.ivBack);
		titleView = (TextView) findViewById(R.id.tvTitle);
		numView = (TextView) findViewById(R.id.tvNum);
		confirmView = (TextView) findViewById(R.id.tvConfirm);
		viewPager = (ViewPager) findViewById(R.id.vpContacts);
	}

	@Override
	public void initViews() {
		titleView.setText(R.string.contacts_check);
		pagerAdapter = new ContactsPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// 4 dp converted to pixels for the screen density, e.g. 8 px at density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				getResources().getDisplayMetrics());
		viewPager.setPageMargin(pageMargin);
		loadCheckedCount();
	}

	@Override
	public void setListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AppUtils.finishActivity(CheckContactFragmentActivity.this);
			}
		});
		confirmView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sent through the handler queue, so count updates already posted are handled
				// before the result is returned.
				handler.sendEmptyMessage(msgSubmit);
			}
		});
	}

	private class ContactsPagerAdapter extends FragmentPagerAdapter implements ContactsFragment.ContactsFragmentCallback {

		Resources resources = getResources();

		/**
		 * A single title, so getCount reports one page.
		 */
		private final String[] titles = { resources.getString(R.string.contacts_mycontacts_title) };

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
			Fragment fragment;
			// Each call builds a new fragment and points its callback at this adapter.
			ContactsFragment newInstance = ContactsFragment.newInstance();
			fragment = newInstance;
			if (fragment != null) {
				((ContactsFragment) fragment).setCallback(ContactsPagerAdapter.this);
			}
			return fragment;

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page restored by the fragment manager skips getItem, so it gets the callback here.
			Object item = super.instantiateItem(container, position);
			((ContactsFragment) item).setCallback(ContactsPagerAdapter.this);
			return item;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public void onContactsSelected(ContactsData cd) {
			contactsData = cd;
			if (contactsData != null) {
				int count = 0;
				for (ContactInfo info : contactsData.list) {
					if (info.isCheck) {
						count++;
					}
				}
				Message msg = new Message();
				msg.what = msgUpdateCount;
				msg.arg1 = count;
				handler.sendMessage(msg);
			}
		}
	}

}
