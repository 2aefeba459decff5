/*
 * Runs the login screen. onCreate saves the display metrics into DimenUtil, builds a
 * BannerSeparatorLayout and wires the clear buttons and listeners. A login click checks the phone
 * and password on the device, shows a progress dialog and calls requestLogin. requestLogin posts a
 * signed UserLogIn request on a worker thread and copies the reply into AppHolder.state and
 * TerminalConfig; for some merchant statuses it then chains into fetchMd5Key for a second signed
 * request. The worker posts numbered messages to mHandler, which closes the dialog (1), shows
 * errors (2, 3) or saves the user name and opens tftjar_mainActivity (4).
 */
package com.quarafen.normal.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;

import app.bank.AppHolder;
import app.codec.DimenUtil;
import app.codec.StringResources;
import app.payment.PayConfig;
import app.text.UiLabels;
import app.ui.ConfirmDialog;
import app.ui.LoadingDialog;
import app.ui.ProgressDialog2;
import app.ui2.BannerSeparatorLayout;
import app.widget.FocusAwareEditText;
import app.storage.NetworkChecker;
import app.util.CommonUtils;
import callback.CancelCallback;
import com.pos.utils.ErrorMessages;
import com.pos.utils.TerminalConfig;
import com.pos.utils.UserSettings;
import download.ApkDownloader;
import iso8583.FileStore;
import net.HttpClientUtil;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

public class tftjar_loginActivity extends Activity implements OnClickListener {
    private BannerSeparatorLayout loginLayout = null;
    private UserSettings userInfo;
    /**
     * Holds the password value sent as logPassWord. It starts empty and is set by
     * ClearButtonTextWatcher each time the password field holds non-blank text while focused.
     * Blanking the field does not change it.
     */
    private String encryptedPassword = "";
    /**
     * Only printed in onResume and set to false when forgot password is tapped.
     */
    private boolean versionCheckNeeded;
    private boolean versionCheckPending;
    /**
     * Static, so the one-second login debounce is shared by every instance of this activity and
     * survives its recreation.
     */
    private static long lastClickTime;
    /**
     * Created again in each onResume, so it is never null by the time a login click shows it.
     */
    private ProgressDialog2 loadingDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, because window features must be
        // requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        // The metrics go into static DimenUtil fields before the layout is built at the next
        // steps, so anything read from DimenUtil while the layout is built sees this display's
        // values.
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        DimenUtil.dpi = localDisplayMetrics.ydpi;
        DimenUtil.density = localDisplayMetrics.density;
        DimenUtil.width = localDisplayMetrics.widthPixels;
        DimenUtil.height = localDisplayMetrics.heightPixels;

        FileStore.init(this);
        loginLayout = new BannerSeparatorLayout(this);
        super.setContentView(loginLayout);
        userInfo = UserSettings.getInstance(this);
        loginLayout.presenter.setOnClickListener(this);
        loginLayout.leftLink.setOnClickListener(this);
        loginLayout.hintText.setOnClickListener(this);
        loginLayout.clearPhoneButton.setOnClickListener(this);
        loginLayout.clearCodeButton.setOnClickListener(this);
        // Fills in the user name that handler case 4 saved after the last successful login. This
        // runs before requestFocus, so the watcher ignores it and the clear button stays hidden at
        // first.
        loginLayout.inputField.setText(userInfo.getUserName());
        // The watcher and the focus listener drive the same clear button: the watcher shows or
        // hides it as the text changes while focused, and the listener hides it whenever focus
        // leaves.
        loginLayout.inputField.addTextChangedListener(new ClearButtonTextWatcher(loginLayout.inputField, loginLayout.clearPhoneButton));
        loginLayout.inputField.setOnFocusChangeListener(new ClearButtonFocusListener(loginLayout.inputField, loginLayout.clearPhoneButton));
        loginLayout.inputField.requestFocus();
        loginLayout.codeInput.initialize(CommonUtils.createEditTextAttrSet("mPassword"));
        loginLayout.codeInput.addTextChangedListener(new ClearButtonTextWatcher(loginLayout.codeInput, loginLayout.clearCodeButton));
        loginLayout.codeInput.setOnFocusChangeListener(new ClearButtonFocusListener(loginLayout.codeInput, loginLayout.clearCodeButton));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadingDialog = new ProgressDialog2(this);
        System.out.println("ischeckversion -----" + versionCheckNeeded);
        loginLayout.codeInput.isFocused();
    }

    /**
     * Built on the main thread together with the activity, so handleMessage runs there and may
     * touch dialogs and views. The worker threads reach the UI only through the numbered messages
     * below.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    break;
                case 2:
                    // Cases 2 and 3 close the progress dialog themselves, so the message shows
                    // even if no message 1 came first.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    new LoadingDialog(tftjar_loginActivity.this,
                            msg.obj.toString(), null)
                            .show();
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    new LoadingDialog(tftjar_loginActivity.this,
                            msg.obj.toString(), null)
                            .show();
                    break;
                case 4:
                    // Saves the trimmed phone so the next onCreate fills it in. finish() takes the
                    // login screen off the back stack, so back from the main screen does not
                    // return here.
                    userInfo.setUserName(loginLayout.inputField.getText()
                            .toString().trim());
                    Intent intent = new Intent(tftjar_loginActivity.this,
                            tftjar_mainActivity.class);
                    intent.putExtra("Show", false);
                    startActivity(intent);
                    finish();
                    break;
                case 6:
                    if (msg.obj == null)
                        return;
                    // Expects a String array: index 0 is the current version, 1 is the offered
                    // version and 2 is passed to ApkDownloader. The prompt appears only when 0 and
                    // 1 differ and the activity is not finishing.
                    final String[] versionInfo = (String[]) msg.obj;
                    if(!versionInfo[0].equals(versionInfo[1])){
                    String text = "当前版本为" + versionInfo[0] + "\r\n发现新版本"
                            + versionInfo[1] + "是否更新？";
                    if (!isFinishing()) {
                    confirmDialog = new ConfirmDialog(tftjar_loginActivity.this, text, null, new CancelCallback() {

                        @Override
                        public void onConfirm() {
                            new ApkDownloader(tftjar_loginActivity.this).startDownload(versionInfo[2]);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    confirmDialog.show();}}

                    break;
                case 7:
                    String merchantStatus = "";
                    // Status "1" picks the first message; every other value, including any not
                    // listed, picks the second.
                    String mercSts = AppHolder.state.merchantStatus;
                    if (mercSts.equals("1")) {
                        merchantStatus = "该商户已注销";
                    } else {
                        merchantStatus = "该商户已锁定";
                    }
                    new LoadingDialog(tftjar_loginActivity.this, merchantStatus, null)
                            .show();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Does all network work on a new thread so the click handler returns at once. The result
     * reaches the UI only through mHandler, and fetchMd5Key runs on this same thread.
     */
    private void requestLogin(final String mobilelNo) {

        Thread mThread = new Thread(new Runnable() {
            public void run() {
                /** 发送请求 **/
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "UserLogIn");
                params.put("oprTyp", "03");// 操作类型：登录
                params.put("mobilelNo", mobilelNo);
                params.put("logPassWord", encryptedPassword);
                params.putAll(PayConfig.buildBaseParams());
                // The second argument names the keys to sign, joined by "+". A key added to or
                // removed from params must be changed there too. The hmac is added only after
                // signing, so it never signs itself.
                String sign = PayConfig.signParams(
                        params,
                        "characterSet+signType+type+version+merchantId+requestId +oprTyp+mobilelNo+logPassWord");
                params.put("hmac", sign);
                try {
                    Map<String, String> resultMap = HttpClientUtil
                            .postWithShortTimeout(params);
                    if (resultMap != null) {

                        String returnCode = resultMap.get("returnCode");

                        // "000000" is the only code treated as success; any other code goes to the
                        // error branch with its message looked up.
                        if (returnCode.equals("000000")) {// 登录成功
                            AppHolder.state.merchantStatus = resultMap
                                    .get("mercSts");
                            // Chained assignments copy one response value into several AppHolder
                            // fields, so later screens can read it under any of these names.
                            AppHolder.state.merchantNo = AppHolder.session.merchantId = AppHolder.state.merchantId = resultMap.get("mercId");
                            AppHolder.state.amountText = AppHolder.state.merchantName = resultMap
                                    .get("mercNm");
                            AppHolder.state.cardNo = AppHolder.state.settlementAccount = resultMap
                                    .get("stlOAc");
                            AppHolder.state.terminalNo = resultMap.get("trmNo");
                            AppHolder.state.bankId = AppHolder.state.cardOrg = resultMap.get("capCorg");
                            TerminalConfig.merchantId = resultMap
                                    .get("mercId");
                            TerminalConfig.terminalId = resultMap
                                    .get("trmNo");
                            // Device type "3" is the value that tftjar_mainActivity.closeDevice
                            // checks before closing the LandiMPOS reader.
                            AppHolder.state.tradeType = AppHolder.state.deviceType = "3";
                            // Status "4" or "1" skips the key request and goes straight to the
                            // main screen. mobileNo and loginPhone are only set in the else
                            // branch, so the main screen's phone label reads whatever they held
                            // before. Message 1 is queued before 4, so the dialog closes before
                            // navigation.
                            if (AppHolder.state.merchantStatus.equals("4") || AppHolder.state.merchantStatus.equals("1")) {
                                mHandler.sendEmptyMessage(1);
                                mHandler.sendEmptyMessage(4);
                            } else {
                                AppHolder.state.mobileNo = AppHolder.state.loginPhone = loginLayout.inputField
                                        .getText().toString().trim();
                                fetchMd5Key(resultMap);
                            }
                        } else {
                            System.out
                                    .println("success---------------:"
                                            + resultMap.get("message"));
                            // Message 1 is queued first and closes the dialog. Message 2 then
                            // shows the text from ErrorMessages.lookupMessage for this return code
                            // and server message.
                            mHandler.sendEmptyMessage(1);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = ErrorMessages.lookupMessage(
                                    resultMap.get("returnCode"),
                                    resultMap.get("message"));
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        mHandler.sendEmptyMessage(1);
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = "登录失败，请检查网络";
                        mHandler.sendMessage(msg);
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = StringResources.getServerUnreachableMessage();
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "连接服务器失败";
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(1);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "登录失败";
                    mHandler.sendMessage(msg);
                }
            }
        });
        mThread.start();
    }

    /**
     * Only status "0" sends the Md5QryInfo request; any other status (for example "5") goes
     * straight to the main screen with messages 1 then 4. It runs synchronously on requestLogin's
     * worker thread. On success it stores md5SecKey under three AppHolder names before message 4.
     */
    private void fetchMd5Key(Map<String, String> preLoginInfo) {
        if ("0".equals(AppHolder.state.merchantStatus)) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("type", "Md5QryInfo");
            params.put("mobilelNo", loginLayout.inputField.getText().toString().trim());
            params.put("mercId", AppHolder.state.merchantId);
            params.putAll(PayConfig.buildBaseParams());
            String sign = PayConfig.signParams(params, "characterSet+signType+type+version+merchantId+requestId +mobilelNo+mercId");
            params.put("hmac", sign);
            try {
                Map<String, String> resultMap = HttpClientUtil.postWithShortTimeout(params);
                mHandler.sendEmptyMessage(1);
                // A null map and a non-success code both report the same network failure text
                // through message 3.
                if (resultMap != null && resultMap.get("returnCode").equals("000000")) {
                    AppHolder.state.signKey = AppHolder.session.merchantKey = AppHolder.state.md5SecKey = resultMap.get("md5SecKey");
                    mHandler.sendEmptyMessage(4);
                } else {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = "登录失败，请检查网络";
                    mHandler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Only message 3 is sent here; handler case 3 closes the progress dialog itself.
                // The text is the exception message, or the exception's toString when that message
                // is null.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                mHandler.sendMessage(msg);
            }
        } else {
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(4);
        }
    }

    int clickCount = 0;
    /**
     * Kept in a field by handler case 6 while the update prompt is shown.
     */
    private ConfirmDialog confirmDialog = null;

    @Override
    public void onClick(View v) {
        // View ids are compared as fixed integers, so they must equal the ids the layout gives
        // these views.
        switch (v.getId()) {
            case 65538: // clear phone number
                loginLayout.inputField.setText(null);
                loginLayout.inputField.requestFocus();
                break;
            case 65540: // clear password
                loginLayout.codeInput.clear();
                loginLayout.codeInput.requestFocus();
                break;
            case 65542: // login
                // Example: an accepted click at 5000 ms and another at 5800 ms gives 800 ≤ 1000,
                // so the second is dropped. lastClickTime is not updated by the dropped click, so
                // the window counts from the last accepted click.
                if (System.currentTimeMillis() - lastClickTime <= 1000)
                    return;// 上次点击时间与本次点击时间差
                lastClickTime = System.currentTimeMillis();
                if (!NetworkChecker.isNetworkAvailable(this)) {
                    new LoadingDialog(this, StringResources.getNetworkErrorMessage(), null)
                            .show();
                    return;
                }
                String userName = loginLayout.inputField.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    new LoadingDialog(this, StringResources.getEnterRegPhonePrompt(), null,
                            new LoadingDialog.DismissListener() {

                                @Override
                                public void onFinished() {
                                    loginLayout.inputField.requestFocus();
                                }
                            }).show();
                    return;
                }
                // Accepts exactly 11 digits: a 1, then a digit from 3 to 8, then nine more.
                // 13812345678 passes; 12812345678 and 1381234567 fail.
                if (!CommonUtils.matchesRegex(userName, "^[1][3-8]\\d{9}$")) {
                    new LoadingDialog(this, StringResources.getValidRegPhonePrompt(), null,
                            new LoadingDialog.DismissListener() {

                                @Override
                                public void onFinished() {
                                    loginLayout.inputField.requestFocus();
                                }
                            }).show();
                    return;
                }
                // A result of -3 or -2 shows the length prompt. -1 shows the empty-password prompt
                // and refocuses the field. Any other value goes on to login.
                int code = loginLayout.codeInput.validity_check();
                if (code == -3 || code == -2) {
                    new LoadingDialog(this, StringResources.getPassword6To20Prompt(), null)
                            .show();

                    return;
                }
                if (code == -1) {
                    new LoadingDialog(this, StringResources.getEnterLoginPasswordPrompt(),
                            null, new LoadingDialog.DismissListener() {

                        @Override
                        public void onFinished() {
                            loginLayout.codeInput.requestFocus();

                        }
                    }).show();
                    return;
                }

                System.out.println("click num-----------------" + clickCount);
                clickCount++;

                // The dialog is shown before the worker starts, so the worker's message 1 finds it
                // showing and closes it.
                loadingDialog.setMessage(UiLabels.getLoggingInMessage());
                if (!loadingDialog.isShowing())
                    loadingDialog.show();

                requestLogin(userName);

                break;
            case 65544: // forgot password
                // Clears the password first, so the field is empty when the user returns from the
                // forgot-password screen.
                versionCheckNeeded = false;
                loginLayout.codeInput.clear();
                Intent intent = new Intent(this, tftjar_ForgotActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Lets the password widget release its own resources before the activity finishes its
        // teardown.
        loginLayout.codeInput.onDestroy();
        super.onDestroy();
    }

    /**
     * Shows a field's clear button only while the field is focused and not blank. For the password
     * field it also refreshes encryptedPassword.
     */
    class ClearButtonTextWatcher implements TextWatcher {
        private View clearButton = null;
        private View inputField = null;

        public ClearButtonTextWatcher(View inputField, View clearButton) {
            this.clearButton = clearButton;
            this.inputField = inputField;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (clearButton == null || inputField == null)
                return;
            // Ignores changes made while the field is unfocused, such as the user name filled in
            // by onCreate before focus is requested.
            if (!inputField.isFocused())
                return;
            if (s.toString().trim().equals(""))
                clearButton.setVisibility(View.GONE);
            else {
                // An exact class match, not instanceof, so only a field whose runtime class is
                // FocusAwareEditText refreshes encryptedPassword. The value is read with the
                // current time from CommonUtils.getTime.
                if (inputField.getClass().equals(FocusAwareEditText.class)) {
                    encryptedPassword = loginLayout.codeInput.getValue(CommonUtils.getTime());
                }
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    }

    /**
     * Shows the clear button when focus arrives on a non-blank field and hides it on any other
     * focus change.
     */
    class ClearButtonFocusListener implements OnFocusChangeListener {
        private View clearButton;
        private EditText inputField;

        public ClearButtonFocusListener(EditText inputField, View clearButton) {
            this.clearButton = clearButton;
            this.inputField = inputField;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (clearButton == null || inputField == null) {
                return;
            }
            // The text is trimmed, so a field holding only spaces counts as blank and keeps the
            // button hidden.
            if (hasFocus && !inputField.getText().toString().trim().equals("")) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
}
