/*
 * Shows the page after verification is submitted, with one button whose action depends on the
 * REGISTER extra. Inside the registration flow the button posts a DestoryPageEvent and opens
 * MainActivity. Otherwise its label becomes a return text and it only finishes this page.
 */
package com.pelrirex.xunjia.ui.account.register;

import android.widget.TextView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class RegAuthSucActivity extends BaseTitleBarActivity {

    private TextView tvNext;

    /**
     * Read in getExtra and used by both init and the click handler, so getExtra has to run before
     * init for the label to match.
     */
    private boolean isReg;


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RegAuthSucActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RegAuthSucActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register_succeed;
    }

    @Override
    public void init() {
        tvNext = (TextView) findView(R.id.tvNext);

        if (!isReg) {
            tvNext.setText(R.string.workench_return);
        }
    }

    @Override
    public void setListener() {
        ClickView(tvNext).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // Same test as in init, so the label and the action stay in step.
                if (!isReg) {
                    finish();
                } else {
                    //通知销毁注册流程页面
                    DestoryPageEvent mDestoryPageEvent = new DestoryPageEvent();
                    EventBus.getDefault().post(mDestoryPageEvent);

                    LaunchUtil.launchActivity(RegAuthSucActivity.this, MainActivity.class);
                }
            }
        });
    }

    @Override
    public void getExtra() {
        // Defaults to false when the extra is absent, which gives the plain return behaviour.
        isReg = getIntent().getBooleanExtra("REGISTER", false);
    }

    @Override
    public void initTitleBar(BaseTitleBar tb) {
        tb.setTitleText(R.string.register_authenticaing);
    }
}
