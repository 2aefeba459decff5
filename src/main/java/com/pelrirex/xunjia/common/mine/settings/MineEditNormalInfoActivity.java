/*
 * Lets the user edit one profile field, chosen by an integer type code in the launching intent,
 * and then either saves it to the server or, for the phone number, starts an SMS verification
 * flow. initParams reads the type and the field's current value. initData then reshapes one shared
 * layout for that type, setting the title, hint, input type and which views are visible. The title
 * bar's right button either submits through submitInput and saveField or checks an entered code
 * through verifyAuthCode. Requesting a code starts a Timer that ticks every second and passes UI
 * updates to timerHandler, while the counting flag blocks new requests until the 60-second
 * countdown ends.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 通用修改用户信息页面
 */
public class MineEditNormalInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private static final String TAG = MineEditNormalInfoActivity.class
            .getSimpleName();
    private CenterTitleBar titleBar;
    private TextView rightText;
    private ImageView clearButton;
    private TextView tipText;
    private EditText contentEdit;
    private EditText longContentEdit;
    private TextView authNameView;
    /**
     * Field selector read from the "type" extra. Values 1000 to 1009 each pick one field, as
     * mapped in submitInput, and 0 means no type was given.
     */
    private int type;
    /**
     * Current value of the edited field, taken from the intent extra that matches the type. It
     * stays null when the type has no matching extra or the extra is absent.
     */
    private String value;
    /**
     * Seconds left before another code may be requested. The timer thread decrements it, and it is
     * reset to 60 once it reaches zero.
     */
    private int countdownSeconds = 60;
    /**
     * True while a countdown is running; sendAuthCode does nothing while it is set.
     */
    private boolean counting;
    /**
     * Kept in a field so onDestroy can cancel a countdown that is still running.
     */
    private Timer countdownTimer;
    private LinearLayout alertBar;
    private LinearLayout normalLayout;
    private LinearLayout sexLayout;
    private ImageView selectWomenIcon;
    private ImageView selectManIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_edit_type1);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // A missing extra yields 0, which closes the screen. finish() only schedules the close, so
        // the rest of this method still runs.
        type = this.getIntent().getIntExtra("type", 0);
        if (type == 0) {
            finish();
        }
        // Only types 1001, 1002 and 1004 to 1009 read a current value. For 1000 and 1003 value
        // stays null, and those inputs start empty.
        if (type == 1007) {
            value = this.getIntent().getStringExtra("phone");
        }
        if (type == 1008) {
            value = this.getIntent().getStringExtra("self_intro");
        }
        if (type == 1009) {
            value = this.getIntent().getStringExtra("sex");
        }
        if (type == 1002) {
            value = this.getIntent().getStringExtra("dept");
        }
        if (type == 1001) {
            value = this.getIntent().getStringExtra("job_time");
        }
        if (type == 1004) {
            value = this.getIntent().getStringExtra("contact_tel");
        }
        if (type == 1005) {
            value = this.getIntent().getStringExtra("fax");
        }
        if (type == 1006) {
            value = this.getIntent().getStringExtra("qq");
        }

        // The placeholder "未填写" ("not filled in") is treated as no value, so it never appears as
        // editable text.
        if (value != null) {
            if ("未填写".equals(value)) {
                value = "";
            }
        }
    }

    /**
     * Builds the launch intent with only the type extra. Callers that want a prefilled value must
     * add the matching extra themselves, for example "phone" for 1007.
     */
    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, MineEditNormalInfoActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    @Override
    public void initViews() {
        titleBar = (CenterTitleBar) findView(R.id.title);
        titleBar.initBackButton();
        authNameView = (TextView) findView(R.id.tvAuthName);
        rightText = (TextView) findView(R.id.tvRight);
        contentEdit = (EditText) findView(R.id.etContent);
        clearButton = (ImageView) findView(R.id.ivClear);
        tipText = (TextView) findView(R.id.tvTip);
        longContentEdit = (EditText) findView(R.id.etLongContent);
        alertBar = (LinearLayout) findView(R.id.llAlert);
        normalLayout = (LinearLayout) findView(R.id.llNormLayout);
        sexLayout = (LinearLayout) findView(R.id.llSexLayout);
        // Both gender rows route to this activity's onClick, which toggles the two check icons.
        findView(R.id.llWomen).setOnClickListener(this);
        findView(R.id.llMan).setOnClickListener(this);
        selectWomenIcon = (ImageView) findView(R.id.imageWomenSelect);
        selectManIcon = (ImageView) findView(R.id.imgManSelect);
    }

    @Override
    public void initData() {
        // This is the default label and action. Type 1007 later relabels the button, and the click
        // handler checks type when it is clicked, so the phone flow verifies a code instead of
        // saving.
        titleBar.setRightText("保存");
        titleBar.setRightTextOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (type == 1007) {
                    verifyAuthCode(value, contentEdit.getText().toString());
                } else {
                    submitInput();
                }
            }
        });

        // A single loading dialog serves both the send-code and the verify-code requests, and each
        // of their callbacks dismisses it.
        dataHelper = new LoadingDialog(this, getResources().getString(
                R.string.phone_verify_loading));
        dataHelper.show(alertBar);
        // Each block below adjusts the single edit layout for one type. Views a type does not
        // touch keep the layout's defaults.
        if (type == 1000) {// 修改昵称
            titleBar.setTitle("昵称");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("4-20字符，仅限中英文、数字");
            tipText.setText("不可修改，可作为登录账号");
        }

        // Gender hides the text layout and shows the two-option layout. A value of "男" or "女"
        // preselects the matching icon; any other value leaves both unselected, so submitInput
        // will ask for a choice.
        if (type == 1009) {// 修改性别
            titleBar.setTitle("性别");
            normalLayout.setVisibility(View.GONE);
            sexLayout.setVisibility(View.VISIBLE);
            if ("男".equals(value)) {
                selectManIcon.setVisibility(View.VISIBLE);
            } else if ("女".equals(value)) {
                selectWomenIcon.setVisibility(View.VISIBLE);
            }
        }

        if (type == 1001) {// 修改从业年限
            titleBar.setTitle("从业年限");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("");
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            tipText.setVisibility(View.GONE);
            contentEdit.setText(value);
        }

        if (type == 1008) {// 修改自我介绍
            titleBar.setTitle("自我介绍");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setVisibility(View.GONE);
            tipText.setVisibility(View.GONE);
            longContentEdit.setVisibility(View.VISIBLE);
            longContentEdit.setText(value);

        }

        if (type == 1002) {// 修改所在部门
            titleBar.setTitle("所在部门");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("请输入所在部门");
            tipText.setVisibility(View.GONE);
            contentEdit.setText(value);

        }

        // In the phone flow the edit box holds the SMS code. rightText becomes the send-code
        // button, and the code goes to the current number held in value.
        if (type == 1007) {// 修改手机
            titleBar.setTitle("修改手机号");
            titleBar.setRightText("下一步");
            clearButton.setVisibility(View.GONE);
            tipText.setTextColor(Color.parseColor("#f77304"));
            tipText.setText("验证码将发送到原手机号：" + value);
            rightText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    sendAuthCode(value);
                }
            });
        }

        if (type == 1003) {// 修改邮箱
            titleBar.setTitle("邮箱");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("请输入邮箱");
            contentEdit.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tipText.setVisibility(View.GONE);
        }

        if (type == 1004) {// 修改办公电话
            titleBar.setTitle("办公电话");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("请输入办公电话");
            contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            tipText.setVisibility(View.GONE);
            contentEdit.setMaxEms(50);
            contentEdit.setText(value);
        }

        if (type == 1005) {// 修改传真号
            titleBar.setTitle("传真");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("请输入传真");
            contentEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            tipText.setVisibility(View.GONE);
            contentEdit.setText(value);

        }

        if (type == 1006) {// 修改QQ
            titleBar.setTitle("QQ");
            authNameView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentEdit.setHint("请输入QQ号");
            contentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            tipText.setVisibility(View.GONE);
            contentEdit.setText(value);

        }

        // Opens the soft keyboard one second after setup for every type except gender, which has
        // no text box. The runnable is posted on timerHandler, so onDestroy's
        // removeCallbacksAndMessages also drops it if the screen closes first.
        if (type != 1009) {
            timerHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AppUtils.showKeyboard(MineEditNormalInfoActivity.this,
                            contentEdit);
                }
            }, 1000);
        }

        // Clears only the short edit box, never the long self-introduction box.
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                contentEdit.setText("");
            }
        });
    }

    /**
     * The two gender rows act as a radio pair. A tap selects its own icon and hides the other only
     * when its own icon is INVISIBLE, so tapping the row that is already selected changes nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llWomen:
                if (selectWomenIcon.getVisibility() == View.INVISIBLE) {
                    selectWomenIcon.setVisibility(View.VISIBLE);
                    selectManIcon.setVisibility(View.INVISIBLE);
                }

                break;
            case R.id.llMan:
                if (selectManIcon.getVisibility() == View.INVISIBLE) {
                    selectManIcon.setVisibility(View.VISIBLE);
                    selectWomenIcon.setVisibility(View.INVISIBLE);
                }

                break;

            default:
                break;
        }

    }

    /**
     * 含有特殊字符
     */
    private boolean containsSpecialChars(String nickName) {
        // The pattern matches a single character from the listed ASCII and full-width punctuation,
        // and find() returns true as soon as one appears anywhere. For example, "abc!" is
        // rejected, while "abc_1" passes because the underscore is not in the list.
        String regex = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）\u2014\u2014+|{}【】‘；：”“’。，、？]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(nickName);
        return m.find();
    }

    /**
     * Posts one key/value pair to the user-info update endpoint, using its own loading dialog. On
     * success it sets RESULT_OK and closes the screen. Every failure callback only logs, so the
     * user stays on the page and can retry.
     */
    private void saveField(String key, String value) {
        LoadingDialog dialog = new LoadingDialog(this);
        Map<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        dialog.post(ApiUrls.baseUrl + ApiUrls.userInfoUpdate, map,
                new HttpRequest.HttpCallback() {

                    @Override
                    public void onSuccess(String result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinish() {
                    }

                    @Override
                    public void onException(Exception e) {
                        AppUtils.log("MineDetailInfo", "e: " + e.getMessage());
                    }

                    @Override
                    public void onError(int errorCode) {
                        AppUtils.log("MineDetailInfo", "code: " + errorCode);
                    }

                    @Override
                    public void onFail(int result) {
                        AppUtils.log("MineDetailInfo", "code: " + result);
                    }
                }, true, false);
    }

    /**
     * Self-introduction (1008) reads the long box, and every other type reads the short box. For
     * gender, the visible icon then overrides this with "1" for male or "2" for female.
     */
    private void submitInput() {
        String result = null;
        if (type == 1008) {
            result = longContentEdit.getText().toString();
        } else {
            result = contentEdit.getText().toString();
        }

        if (type == 1009) {
            if (selectManIcon.getVisibility() == View.VISIBLE) {
                result = "1";
            } else if (selectWomenIcon.getVisibility() == View.VISIBLE) {
                result = "2";
            } else {
                ToastUtils2.show(this, "请选择性别", alertBar);
                return;
            }
        }

        // Empty input is refused for every type, so a field cannot be cleared from this screen.
        if (TextUtils.isEmpty(result)) {
            ToastUtils2.show(this, "内容不能为空", alertBar);
        } else {

            // Only nicknames are checked for special characters.
            if (type == 1000) {

                if (containsSpecialChars(result)) {
                    ToastUtils2.show(this, "昵称不能有特殊字符", alertBar);
                    return;
                }

            }

            // Maps the type to the request parameter name. Type 1007 never reaches this point,
            // because its right button verifies a code instead of calling submitInput.
            String key = null;
            switch (type) {
                case 1000:
                    key = "nickname";
                    break;
                case 1001:
                    key = "job_time";
                    break;
                case 1002:
                    key = "dept";
                    break;
                case 1003:
                    key = "email";
                    break;
                case 1004:
                    key = "contact_tel";
                    break;
                case 1005:
                    key = "fax";
                    break;
                case 1006:
                    key = "qq";
                    break;
                case 1008:
                    key = "self_intro";
                    break;
                case 1009:
                    key = "sex";
                    break;
                default:
                    break;
            }
            saveField(key, result);
        }
    }

    /**
     * Requests a code for the given number and sends "type" "3", the same fixed value that
     * verifyAuthCode sends. The call is ignored while a countdown runs, so repeated taps within
     * the 60 seconds send nothing.
     */
    private void sendAuthCode(String phone) {
        if (!counting) {
            Map<String, String> param = new HashMap<String, String>();
            param.put("phone", phone);
            param.put("type", "3");
            dataHelper.post(ApiUrls.baseUrl + ApiUrls.sendCodeUrl, param, sendCodeCallback,
                    true, false);
        }
    }

    /**
     * Sends the entered code together with the same phone and "type" values used when requesting
     * it. verifyCodeCallback opens MineEditPhoneActivity on success.
     */
    private void verifyAuthCode(String phone, String authCode) {
        if (TextUtils.isEmpty(authCode)) {
            ToastUtils2.show(this, "请输入验证码", alertBar);
        } else {
            Map<String, String> param = new HashMap<String, String>();
            param.put("phone", phone);
            param.put("certCode", authCode);
            param.put("type", "3");
            dataHelper.post(ApiUrls.baseUrl + ApiUrls.verifyCodeUrl, param, verifyCodeCallback,
                    true, false);
        }
    }

    private void showTip(int resId) {
        ToastUtils2.showTip(this, resId, alertBar);
    }

    /**
     * Created on the main thread, so it turns the timer thread's messages into UI changes there.
     * Message 1000 shows the remaining seconds, and message 1001 restores the send button's text
     * and active style. It also carries the delayed keyboard runnable.
     */
    private Handler timerHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1000:
                    rightText.setText(String.format(
                            getString(R.string.register_retime), countdownSeconds));
                    break;
                case 1001:
                    rightText.setText(R.string.register_auth_code_send);
                    rightText.setTextColor(Color.parseColor("#f77304"));
                    rightText.setBackgroundResource(R.drawable.shape_send_auth);
                default:
                    break;

            }

        }

    };
    /**
     * Only a successful send starts the countdown. Every other outcome just dismisses the dialog
     * and shows an error where one applies.
     */
    private HttpRequest.HttpCallback sendCodeCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onSuccess(String result) {
            startCountdown();
            dataHelper.dismiss();
        }

        @Override
        public void onFinish() {
            dataHelper.dismiss();
        }

        @Override
        public void onException(Exception e) {
            dataHelper.dismiss();
            ToastUtils2.show(MineEditNormalInfoActivity.this,
                    R.string.error_regist_get_code_other, alertBar);
        }

        @Override
        public void onError(int errorCode) {
            dataHelper.dismiss();
            ToastUtils2.show(MineEditNormalInfoActivity.this,
                    R.string.error_regist_get_code_other, alertBar);
        }

        @Override
        public void onFail(int result) {
            dataHelper.dismiss();
            // Maps the server's negative result codes to specific messages. Any code not listed
            // here only dismisses the dialog, with no message.
            switch (result) {
                case -13:
                    showTip(R.string.error_regist_phone_ip_out);
                    break;
                case -12:
                    showTip(R.string.error_regist_phone_out);
                    break;
                case -11:
                    ToastUtils2.show(MineEditNormalInfoActivity.this,
                            R.string.error_regist_phone_null, alertBar);
                    break;
                case -10:
                    ToastUtils2.show(MineEditNormalInfoActivity.this,
                            R.string.error_regist_phone_registed, alertBar);
                    break;
                case -5:// 手机被绑定
                    ToastUtils2.show(MineEditNormalInfoActivity.this,
                            R.string.error_regist_phone_binded, alertBar);
                    break;
                case -3:
                    ToastUtils2.show(MineEditNormalInfoActivity.this,
                            R.string.error_regist_phone, alertBar);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * On success, the user moves on to MineEditPhoneActivity and this screen closes.
     */
    private HttpRequest.HttpCallback verifyCodeCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onSuccess(String result) {
            dataHelper.dismiss();
            Intent intent = new Intent(MineEditNormalInfoActivity.this,
                    MineEditPhoneActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFinish() {
            dataHelper.dismiss();
        }

        @Override
        public void onException(Exception e) {
            dataHelper.dismiss();
            ToastUtils2.show(MineEditNormalInfoActivity.this, "请求失败请重试",
                    alertBar);
        }

        @Override
        public void onError(int errorCode) {
            dataHelper.dismiss();
            ToastUtils2.show(MineEditNormalInfoActivity.this, "请求失败请重试",
                    alertBar);
        }

        @Override
        public void onFail(int result) {
            dataHelper.dismiss();
            // Only result -3 gets a specific message. Any other failure code just dismisses the
            // dialog.
            switch (result) {
                case -3:
                    ToastUtils2.show(MineEditNormalInfoActivity.this, "验证码错误，请重新输入",
                            alertBar);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stops the countdown and removes pending messages and the delayed keyboard runnable, so none
     * of them run after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Greys out the send button, shows the full 60 seconds, then runs a task every second after a
     * one-second delay. Each tick lowers countdownSeconds (60 to 59, down to 0) and posts message
     * 1000. The next tick sees 0, cancels the timer, resets the count to 60, clears counting and
     * posts 1001. The button therefore becomes active again about 61 seconds after the send.
     */
    private void startCountdown() {
        counting = true;
        rightText.setBackgroundResource(R.drawable.shape_send_auth_gray);
        rightText.setTextColor(Color.parseColor("#999999"));
        rightText.setText(String.format(getString(R.string.register_retime),
                countdownSeconds));
        // The final local copy lets the task cancel its own timer, and the field copy lets
        // onDestroy cancel it.
        final Timer timer = new Timer();
        countdownTimer = timer;
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (countdownSeconds <= 0) {
                    timer.cancel();
                    countdownSeconds = 60;
                    counting = false;
                    timerHandler.sendEmptyMessage(1001);
                    Log.d("time", countdownSeconds + "");
                } else {
                    countdownSeconds = countdownSeconds - 1;
                    timerHandler.sendEmptyMessage(1000);
                    Log.d("time", countdownSeconds + "");
                }
            }
        }, 1000, 1000);
    }

    /**
     * Every listener is attached in initViews and initData, so this method has nothing to do.
     */
    @Override
    public void initListeners() {

    }

}
