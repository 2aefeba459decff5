/*
 * Shows one contact's name and number and, when send is tapped, composes an SMS invitation to that
 * number. The contact arrives as the serializable "info" extra written by newIntent. The message
 * body is the sms_body string with the current user's uid filled in.
 */
package com.pelrirex.xunjia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.model.PhoneNumInfo;
import com.pelrirex.xunjia.util.AppConfig;
import com.pelrirex.xunjia.util.AppUtils;
import com.xinxin.tool.BaseActivity;

/**
 * 发送短信界面
 */
public class ContacesInvitationActivity extends BaseActivity implements View.OnClickListener {
    private PhoneNumInfo phoneInfo;
    private TextView tvName, tvPhone,titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invitation);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initData() {
        // Reads the key that newIntent writes. setupViews dereferences the result, so this
        // activity must be started with a non-null info.
        phoneInfo = (PhoneNumInfo) getIntent().getSerializableExtra("info");

    }

    @Override
    public void initViews() {
    	titleView = (TextView) findViewById(R.id.tvTitle);
        tvName = (TextView) findViewById(R.id.tvName);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
    }

    @Override
    public void setupViews() {
        titleView.setText(R.string.contacts_address_title);
    	tvName.setText(phoneInfo.name);
        tvPhone.setText(phoneInfo.phone);
        AppUtils.fitSystemWindows(this, findViewById(R.id.llBg));
    }

    @Override
    public void initListeners() {
        findViewById(R.id.llSend).setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llSend:// 发送短信
                // The String[] is passed as the varargs array, so the first and second
                // placeholders in sms_body both get the uid. AppConfig.userInfo must be set at
                // this point.
                String[] strs = new String[2];
                strs[0] = AppConfig.userInfo.uid;
                strs[1] = AppConfig.userInfo.uid;
                String smsbody = String.format(getResources().getString(R.string.sms_body), strs);
                AppUtils.sendSms(phoneInfo.phone, smsbody, this);
                break;
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;

            default:
                break;
        }
    }

    /**
     * 给打开此Activity的入口提供Intent对象
     */
    public static Intent newIntent(Context context, PhoneNumInfo info) {
        Intent intent = new Intent(context, ContacesInvitationActivity.class);
        intent.putExtra("info", info);
        return intent;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is handled on key-up and consumed, so the default back handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
