/*
 * Collects a feedback message, adds device and app details, and posts it to the feedback endpoint;
 * a reply with status 1 closes the screen with RESULT_OK. The screen also toggles Bugtags
 * shake-to-report, keeping the button label, the Bugtags invocation event and the stored UserStore
 * flag in step. initViews binds the views, and initData fills in the version, user id, title and
 * toggle label. initListeners routes the three buttons to onClick, and buildParams reads the
 * appVersion and userId fields that initData set.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private EditText contentInput;
    /**
     * When true, the back key hides the soft keyboard instead of closing the screen.
     */
    private boolean keyboardVisible = false;
    private LinearLayout alertLayout;
    /**
     * Empty until initData reads the version name, and it stays empty if that read fails; either
     * way it is sent as app_version.
     */
    private String appVersion = "";
    /**
     * Stays empty when UserSession has no user info, and then the feedback content is sent without
     * a user prefix.
     */
    private String userId = "";
    private TextView bugtagsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content views already exist while the
        // base class's onCreate runs.
        setContentView(R.layout.activity_feedback);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "FeedbackActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "FeedbackActivity");
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        contentInput = (EditText) findViewById(R.id.etFBContent);
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);

        bugtagsView = (TextView) findViewById(R.id.btnOpenBugtags);

    }

    @Override
    public void initData() {
        // get app vesion
        try {
            appVersion = AppUtils.getVersionName(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (UserSession.userInfo != null) {
            userId = UserSession.userInfo.uid;
        }
        titleView.setText(R.string.more_feedback);
        contentInput.requestFocus();

        // The label shows the action the button will take: while Bugtags is enabled it offers to
        // close it, otherwise to open it.
        if (UserStore.isBugtagsEnabled(this)) {
            bugtagsView.setText(R.string.more_bugtags_close);
        } else {
            bugtagsView.setText(R.string.more_bugtags_open);
        }
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btnLogin).setOnClickListener(this); //提交反馈
        findViewById(R.id.btnOpenBugtags).setOnClickListener(this);//开关bugtags
        findViewById(R.id.ivBack).setOnClickListener(this); //返回
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Back is always consumed here. It either hides the keyboard and clears the flag, leaving
        // the screen open, or it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
            AppUtils.logInfo("FeedbackActivity", "isKybdsOut = " + keyboardVisible);
            if (keyboardVisible) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                keyboardVisible = false;
            } else {
                AppUtils.finishActivity(this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin: // 提交反馈
                submitFeedback();
                break;
            case R.id.btnOpenBugtags: // 开关bugtags
                clickBugTagsButton();
                break;
            case R.id.ivBack:
                AppUtils.finishActivity(this);
                break;
            default:
                break;
        }
    }

    /**
     * 用户点击bugtag按钮
     */
    private void clickBugTagsButton() {
        // Flips the stored flag and applies the change at once: invocation event 0 turns shake
        // reporting off and 1 turns it on. The label then switches to offer the opposite action
        // next time.
        if (UserStore.isBugtagsEnabled(this)) {
            bugtagsView.setText(R.string.more_bugtags_open);
            Bugtags.setInvocationEvent(0); // 关闭摇一摇
            UserStore.setBugtagsEnabled(this, false);
            AppUtils.logInfo("FeedbackActivity", "摇一摇开启状态为：false");
        } else {
            bugtagsView.setText(R.string.more_bugtags_close);
            Bugtags.setInvocationEvent(1); // 开启摇一摇
            UserStore.setBugtagsEnabled(this, true);
            AppUtils.logInfo("FeedbackActivity", "摇一摇开启状态为：true");
        }
    }

    /**
     * 返回设备信息：型号 版本 分辨率
     */
    private String buildDeviceInfo() {
        // Joins the model, the OS release and the resolution with " 、", giving for example "MODEL
        // 、11 、1080*2340".
        return getDeviceModel() + " 、" + getOsVersion() + " 、" + getScreenResolution();
    }

    /**
     * 获取系统版本
     */
    private String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     */
    private String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取屏幕分辨率
     */
    private String getScreenResolution() {
        int deviceWidth;
        int deviceHeight;
        DisplayMetrics dm = new DisplayMetrics();
        // The resolution comes from the default display's metrics as width*height in pixels, for
        // example 1080*2340.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels; // 屏幕高度（像素）

        return Integer.toString(deviceWidth) + "*" + Integer.toString(deviceHeight);
    }

    /**
     * 反馈信息提交
     */
    private void submitFeedback() {

        // Content that is only whitespace counts as empty: a toast is shown in alertLayout and
        // nothing is sent.
        if (TextUtils.isEmpty(contentInput.getText().toString().trim())) {
            ToastUtils2.showToast(this, R.string.error_feedback_null, alertLayout);
            return;
        }
        final LoadingDialog loadingDialog = getLoadingDialog("");
        // The request body comes from buildParams(DataType.GetType). Every callback dismisses the
        // loading dialog. Only onSuccess with parsable JSON whose status is 1 ends the screen. Any
        // other status, a parse error, or a network, exception or code failure leaves the screen
        // open with the text still in place.
        loadingDialog.post(ApiUrls.baseUrl + ApiUrls.feedbackPath, buildParams(DataType.GetType), new HttpRequest.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(result)) {
                    JSONObject json;
                    try {
                        json = new JSONObject(result);
                        if (json.getInt("status") == 1) {
                            setResult(Activity.RESULT_OK);
                            AppUtils.finishActivity(FeedbackActivity.this);
                        }
                    } catch (JSONException e) {
                        AppUtils.logError("FeedbackActivity", " " + e);
                    }
                }
            }

            @Override
            public void onNoNetwork() {
                loadingDialog.dismiss();
            }

            @Override
            public void onException(Exception e) {
                loadingDialog.dismiss();
            }

            @Override
            public void onStatusError(int statusCode) {
                loadingDialog.dismiss();
            }

            @Override
            public void onCodeError(int code) {
                loadingDialog.dismiss();
            }
        }, true, false);

    }

    /**
     * Only DataType.GetType fills the map; any other type gives an empty map. For a logged-in user
     * the id goes in front of the trimmed text, so user 42 writing " slow " sends the content
     * "user_id = 42：slow". The same map is also reported to Analytics as an XFeedback event.
     */
    public Map<String, String> buildParams(DataType type) {
        Map<String, String> params = new HashMap<String, String>();
        if (DataType.GetType == type) {
            params.put("os_version", buildDeviceInfo());
            params.put("app_version", appVersion);

            //用户信息
            if (!TextUtils.isEmpty(userId)) {
                params.put("content", "user_id = " + userId + "：" + contentInput.getText().toString().trim());
            } else {
                params.put("content", contentInput.getText().toString().trim());
            }

            //反馈使用量统计
            Analytics.onEventWithMap(this, "XFeedback", params);
        }
        return params;
    }
}
