/*
 * Collects free-text feedback and sends it with a device summary, and it also toggles a stored
 * flag named for a shake option. init ties the submit button's enabled state to the text field
 * through a subscription that onDestroy releases. Submit goes to the presenter, and its success
 * callback shows a toast and closes the screen.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.setting.presenter.FeedBackPresenter;
import com.pelrirex.xunjia.util.MergeEditUtil;

import rx.Subscription;
import rx.functions.Action1;

public class FeedBackActivity extends BaseTitleBarActivity<FeedBackPresenter> implements IBaseView {

    private EditText etFBContent;
    private Button btnSure;
    private TextView btnOpenBugtags;
    private Subscription mSubscription;
    /**
     * Read by onKeyDown: when true, back hides the soft keyboard and clears the flag; otherwise
     * back closes the screen.
     */
    private boolean isKybdsOut = false;

    @Override
    public FeedBackPresenter getPresenter() {
        return new FeedBackPresenter(FeedBackActivity.this);
    }

    @Override
    public void init() {
        etFBContent = (EditText) findView(R.id.etFBContent);
        btnSure = (Button) findView(R.id.btnSure);
        btnOpenBugtags = ((TextView) findView(R.id.btnOpenBugtags));
        etFBContent.requestFocus();
        // Keeps the submit button's enabled state tied to the text field; the subscription is
        // stored so onDestroy can unsubscribe it.
        mSubscription = MergeEditUtil.getEnableStateSubscription(btnSure, etFBContent);
        // The label shows the action a tap would take: close when the flag is on, open when it is
        // off, with off as the default.
        boolean isStart = (Boolean) SPHelp.getAppParam("is_start_bugtags_shake", false);
        if (isStart) {
            btnOpenBugtags.setText(R.string.more_bugtags_close);
        } else {
            btnOpenBugtags.setText(R.string.more_bugtags_open);
        }
    }

    @Override
    public void setListener() {
        ClickView(btnOpenBugtags).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                bugtagsStatus();
            }
        });

        ClickView(btnSure).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                putFeedBack();
            }
        });

    }

    private void bugtagsStatus() {
        // Reads the stored flag fresh on each tap, flips it and sets the label to the opposite
        // action, matching the labels set in init.
        boolean isStart = (Boolean) SPHelp.getAppParam("is_start_bugtags_shake", false);
        if (isStart) {
            btnOpenBugtags.setText(R.string.more_bugtags_open);
            SPHelp.setAppParam("is_start_bugtags_shake", false);
        } else {
            btnOpenBugtags.setText(R.string.more_bugtags_close);
            SPHelp.setAppParam("is_start_bugtags_shake", true);
        }
    }

    private void putFeedBack() {
        // Whitespace-only text counts as empty and shows a toast instead of calling the presenter.
        if (!TextUtils.isEmpty(etFBContent.getText().toString().trim())) {
            mPresenter.feedback(getPhoneInfo(), etFBContent.getText().toString().trim());
        } else {
            ToastUtil.showToast(FeedBackActivity.this, "反馈内容不能为空");
        }
    }

    @Override
    public void success() {
        ToastUtil.showToast("反馈成功");
        finish();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.more_feedback);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
            if (isKybdsOut) {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                isKybdsOut = false;
            } else {
                finish();
            }
            // Back is always consumed here, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 获取手机型号和系统版本和分辨率
     *
     * @return 手机信息
     */
    private String getPhoneInfo() {
        // Joins model, OS release and screen size; for example, model X with release 9 and a 1080
        // by 1920 screen gives "X 、9 、1080*1920".
        return getPhoneModel() + " 、" + getPhoneRelease() + " 、" + getDisplayMetrics();
    }

    /**
     * 获取手机系统版本号
     *
     * @return 手机系统版本号
     */
    private String getPhoneRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    private String getPhoneModel() {
        return Build.MODEL;
    }

    private String getDisplayMetrics() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height come from the default display's metrics, so they follow the current
        // orientation.
        return Integer.toString(dm.widthPixels) + "*" + Integer.toString(dm.heightPixels);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_new_feedback;
    }
}
