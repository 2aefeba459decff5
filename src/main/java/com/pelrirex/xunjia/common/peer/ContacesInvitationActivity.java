/*
 * Shows one contact passed in through the intent and lets the user text them an invitation.
 * createIntent packs a PhoneNumInfo under the "info" key and initParams reads it back. initViews
 * looks up the three text views and initData fills them, so the views must be found before
 * bindData runs. Tapping the send row formats the invitation body with the current user's uid and
 * sends it to the contact's number; the back icon and the back key both close the screen through
 * AppUtils.finishActivity.
 */
package com.pelrirex.xunjia.common.peer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.entities.PhoneNumInfo;

/**
 * ContacesInvitationActivity
 * 
 * 类描述：通讯录邀请界面
 * 
 */
public class ContacesInvitationActivity extends BaseActivity implements
		View.OnClickListener {

	private PhoneNumInfo phoneInfo;

	private TextView titleView;
	private TextView nameView;
	private TextView phoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that any view lookups made while the base
		// class creates the activity find the inflated views.
		setContentView(R.layout.activity_invitation);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initParams() {
		phoneInfo = (PhoneNumInfo) getIntent().getSerializableExtra("info");
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		nameView = (TextView) findViewById(R.id.tvName);
		phoneView = (TextView) findViewById(R.id.tvPhone);
	}

	private void bindData() {
		titleView.setText(R.string.contacts_address_title);
		// phoneInfo must be non-null here, which holds when the screen is started through
		// createIntent with a contact.
		nameView.setText(phoneInfo.name);
		phoneView.setText(phoneInfo.phone);
		View llAll = findViewById(R.id.llBg);
		AppUtils.setViewBackground((Context) this, llAll);
	}

	public static Intent createIntent(Context context, PhoneNumInfo info) {
		Intent intent = new Intent(context, ContacesInvitationActivity.class);
		intent.putExtra("info", info);
		return intent;
	}

	@Override
	public void initData() {
		bindData();
	}

	@Override
	public void initListeners() {
		findViewById(R.id.llSend).setOnClickListener(this);
		findViewById(R.id.ivBack).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llSend:
			// The same uid fills both format slots of sms_body.
			Object[] args = { UserSession.userInfo.uid, UserSession.userInfo.uid };
			String msg = String.format(getResources().getString(
					R.string.sms_body), args);
			String num = phoneInfo.phone;
			AppUtils.sendSms(num, msg, ContacesInvitationActivity.this);
			break;
		case R.id.ivBack:
			AppUtils.finishActivity(this);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AppUtils.finishActivity(this);
			// Returning true consumes the back key, so super.onKeyUp is skipped for it.
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
