/*
 * Shows the registration verification page, where the user picks one of four radio options, each
 * stored in flag as a number, and can tap the upload row, which only writes a log line. Skipping
 * from the title bar posts a DestoryPageEvent and opens MainActivity. When a started activity
 * returns result code 12, the page opens RegAuthSucActivity marked as part of registration and
 * closes itself. Page start and end are reported to MobclickAgent in onResume and onPause.
 */
package com.pelrirex.xunjia.ui.account.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.jakewharton.rxbinding.widget.RxRadioGroup;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class RegAuthActivity extends BaseTitleBarActivity {

    private static final String TAG = "RegAuthActivity";

    private RadioGroup rgCheck;

    /**
     * Holds 3, 4, 5 or 6 depending on the checked radio button, and 0 until one of them is picked.
     */
    private int flag;

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_reg_auth;
    }

    @Override
    public void init() {
        rgCheck = (RadioGroup) findView(R.id.rgCheck);
    }

    @Override
    public void setListener() {
        // throttleFirst keeps only the first change in each 500 ms window, so a second pick within
        // that time leaves flag at the earlier value. bindUntilEvent ends the stream when the
        // activity is destroyed.
        RxRadioGroup.checkedChanges(rgCheck).throttleFirst(500, TimeUnit.MILLISECONDS).compose(this.bindUntilEvent(ActivityEvent.DESTROY)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object id) {
                // The emitted value is the checked id; an id outside these four cases leaves flag
                // unchanged.
                switch ((int) id) {
                    case R.id.rbYYZZ:
                        flag = 4;
                        break;
                    case R.id.rbJLRZGZ:
                        flag = 3;
                        break;
                    case R.id.rbJYXKZ:
                        flag = 5;
                        break;
                    case R.id.rbMingPian:
                        flag = 6;
                        break;
                }
            }
        });
        ClickView(findView(R.id.llUpload)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                NetWorkLog.d(TAG, "进入上传页");
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar tb) {
        tb.setTitleText(R.string.register_authentication);
        tb.setRightText(R.string.register_skip);
        tb.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通知销毁注册流程页面
                DestoryPageEvent mDestoryPageEvent = new DestoryPageEvent();
                EventBus.getDefault().post(mDestoryPageEvent);

                LaunchUtil.launchActivity(RegAuthActivity.this, MainActivity.class);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is tested here, not the request code or the returned data.
        if (resultCode == 12) {
            Bundle mBundle = new Bundle();
            // With REGISTER true, the button on RegAuthSucActivity continues to MainActivity
            // instead of just closing that page.
            mBundle.putBoolean("REGISTER", true);
            LaunchUtil.launchActivity(this, RegAuthSucActivity.class, mBundle);

            //关闭认证页
            this.finish();
        }
    }
}
