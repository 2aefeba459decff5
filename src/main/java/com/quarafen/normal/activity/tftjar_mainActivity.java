/*
 * Runs the main menu after login, with behaviour gated by the merchant status that onResume copies
 * from AppHolder.state. Status "0" opens the trade, cancel and query screens; other statuses show
 * text from getStatusMessage instead. The merchant-info tile posts a signed QryMerInfo request on
 * a worker thread and reports through mHandler with the same 1/2/3 codes as the login screen. The
 * exit button, the logout tile and the back key all open a confirm dialog that closes the card
 * reader for device type "3" and ends the process.
 */
package com.quarafen.normal.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import app.bank.AppHolder;
import app.model.SerializableMap;
import app.payment.PayConfig;
import app.text.UiLabels;
import app.codec.StringResources;
import app.storage.NetworkChecker;
import app.ui.ConfirmDialog;
import app.ui.LoadingDialog;
import app.ui.ProgressDialog2;
import app.ui2.AdBannerView;
import callback.CancelCallback;
import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.pos.activity.TradeActivity;
import com.pos.activity.TradeCancelActivity;
import com.pos.utils.ErrorMessages;
import com.pos.utils.PosConstants;
import com.pos.utils.UserSettings;
import net.HttpClientUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class tftjar_mainActivity extends FragmentActivity implements OnClickListener {
    private AdBannerView mainLayout = null;
    private ConfirmDialog logoutDialog = null;
    private ProgressDialog2 loadingDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mainLayout = new AdBannerView(this);
        super.setContentView(mainLayout);
        // loginPhone is set by the login screen only for statuses other than "1" and "4".
        mainLayout.countLabel.setText("登录手机号  " + AppHolder.state.loginPhone);
        initListeners();
        loadingDialog = new ProgressDialog2(this);
    }
    /**
     * A cached copy that onClick checks. A status changed by the merchant-info query takes effect
     * only at the next onResume.
     */
    String merchantStatus = "";
    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already made the dialog, so this keeps that one and only creates a new one if
        // it is missing.
        if(loadingDialog == null){
        loadingDialog = new ProgressDialog2(this);
        }
        merchantStatus = AppHolder.state.merchantStatus;
        // Statuses not listed leave the title text as the layout set it.
        if(("0").equals(merchantStatus)){
        mainLayout.animIn.titleView.setText("商户信息");
        }else if("5".equals(merchantStatus)){
            mainLayout.animIn.titleView.setText("商户信息，审核中");
        }else if("6".equals(merchantStatus)){
            mainLayout.animIn.titleView.setText("商户信息，审核未通过");
        }else if("9".equals(merchantStatus)){
            mainLayout.animIn.titleView.setText("开通商户");
        }else if("1".equals(merchantStatus)){
            mainLayout.animIn.titleView.setText("商户已注销");
        }else if("4".equals(merchantStatus)){
            mainLayout.animIn.titleView.setText("商户已锁定");
        }

    }

    private void initListeners() {
        mainLayout.pageTwo.setOnClickListener(this);
        mainLayout.pageThree.setOnClickListener(this);
        mainLayout.pageOne.setOnClickListener(this);
        // The right icon is hidden but still gets a listener that finishes the activity, which
        // would apply if it were shown again.
        mainLayout.contentView.rightIcon.setVisibility(View.GONE);
        mainLayout.contentView.exitButton.setVisibility(View.VISIBLE);
        mainLayout.contentView.exitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                logout();
            }
        });
        mainLayout.contentView.rightIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Confirming closes the device and then calls System.exit(0). Cancelling leaves everything as
     * it was.
     */
    private void logout() {
        logoutDialog = new ConfirmDialog(this, "您确定退出MPOS？", null, new CancelCallback() {
            public void onConfirm() {
                closeDevice();
                System.exit(0);
            }

            public void onCancel() {
            }
        });
        logoutDialog.show();
    }

    public void closeDevice() {
        File file = new File(PosConstants.posDataPath);
        // deleteOnExit only schedules the file for deletion when the VM exits; it does not delete
        // it now.
        if (file.exists()) file.deleteOnExit();
        // "3" is the device type the login screen always sets. The "5" branch does nothing.
        if ("3".equals(AppHolder.state.deviceType)) {
            LandiMPOS landiMPOS = LandiMPOS.getInstance(this.getApplicationContext());
            // The close callback is empty, so nothing waits for or reacts to the close result.
            if (landiMPOS != null) landiMPOS.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
                public void closeSucc() {
                }
            });
        } else if ("5".equals(AppHolder.state.deviceType)) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // View ids are compared as fixed integers that must match the ids set in the layout.
        switch (v.getId()) {
            case 131073: // trade
                if (("0").equals(merchantStatus)) {
                    Intent tradeIntent = new Intent(this, TradeActivity.class);
                    startActivity(tradeIntent);
                } else {
                    new LoadingDialog(this, getStatusMessage(merchantStatus), null)
                            .show();
                }
                
                break;
            case 131074: // trade cancel
                if(("0").equals(merchantStatus)){
                Intent cancelIntent = new Intent(this, TradeCancelActivity.class);
                startActivity(cancelIntent);
                }else{
                    new LoadingDialog(this, getStatusMessage(merchantStatus), null)
                            .show();
                }
                break;
            case 131075: // trade query
            	if(("0").equals(merchantStatus)){
                Intent refundIntent = new Intent(this, tftjar_QueryTradeActivity.class);
                startActivity(refundIntent);
            	}else{
                    new LoadingDialog(this, getStatusMessage(merchantStatus), null)
                            .show();
                }
                break;
            case 131078: // logout
                logout();
                break;
            // The two tab cases mirror each other: each sets the title, swaps which of the two
            // views is pressed and flips to child 1 or 0.
            case 131091: // account center tab
                mainLayout.contentView.titleText.setText("账户中心");
                mainLayout.adLoader.setPressed(false);
                mainLayout.adRequest.setPressed(true);
                mainLayout.flipper.setDisplayedChild(1);
                break;
            case 131090: // trade tab
                mainLayout.contentView.titleText.setText("交易收款");
                mainLayout.adLoader.setPressed(true);
                mainLayout.adRequest.setPressed(false);
                mainLayout.flipper.setDisplayedChild(0);
                break;
            case 131076: // merchant info
                // Statuses "0", "5" and "6" run the query. "9" does nothing. Any other status
                // shows the getStatusMessage text.
                if("0".equals(merchantStatus) || "5".equals(merchantStatus) || "6".equals(merchantStatus)){
                    if (!NetworkChecker.isNetworkAvailable(this)) {
                        new LoadingDialog(this, StringResources.getNetworkErrorMessage(), null)
                                .show();
                        return;
                    }
                    loadingDialog.setMessage(UiLabels.getQueryingMessage());
                    if (!loadingDialog.isShowing())
                        loadingDialog.show();

                    new Thread(new Runnable() {
                        public void run() {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("type", "QryMerInfo");
                            // Sends the phone saved in UserSettings, which the login screen
                            // writes, not AppHolder.state.loginPhone.
                            UserSettings userInfo = UserSettings.getInstance(tftjar_mainActivity.this);
                            params.put("mobilelNo", userInfo.getUserName());
                            params.putAll(PayConfig.buildBaseParams());
                            String sign = PayConfig.signParams(
                                    params,
                                    "characterSet+signType+type+version+merchantId+requestId +mobilelNo");
                            params.put("hmac", sign);
                            try {
                                // 商户状态
                                Map<String, String> mercStsMap = HttpClientUtil.postWithShortTimeout(params);
                                // Message 1 closes the progress dialog before the result is
                                // checked, so each outcome below only adds a message.
                                mHandler.sendEmptyMessage(1);
                                if (mercStsMap != null) {
                                    if (mercStsMap.get("returnCode").equals("000000")) {
                                        // Updates the shared status; this screen's cached
                                        // merchantStatus picks it up at the next onResume.
                                        AppHolder.state.merchantStatus = mercStsMap.get("mercSts");
                                        SerializableMap serMap = new SerializableMap();
                                        serMap.setData(mercStsMap);
                                        Bundle data = new Bundle();
                                        data.putSerializable("mercSts", serMap);

                                    } else {
                                        Message msg = new Message();
                                        msg.what = 2;
                                        // arg1 = 1 makes the handler re-enable clicks on animIn
                                        // before showing the message.
                                        msg.arg1 = 1;
                                        msg.obj = ErrorMessages.lookupMessage(mercStsMap.get("returnCode"), mercStsMap.get("message"));
                                        mHandler.sendMessage(msg);
                                    }
                                } else {
                                    Message msg = new Message();
                                    msg.what = 3;
                                    msg.arg1 = 1;
                                    msg.obj = "查询商户信息失败，请检查网络";
                                    mHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                mHandler.sendEmptyMessage(1);
                                Message msg = new Message();
                                msg.what = 3;
                                msg.arg1 = 1;
                                msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
                                mHandler.sendMessage(msg);
                            }
                        }
                    }).start();
                }else{
                    if(!"9".equals(merchantStatus)){
                        new LoadingDialog(this, getStatusMessage(merchantStatus), null)
                                .show();
                    }
                }
                break;
            case 131077:
            case 131079:
            case 131080:
            case 131081:
                break;
        }
    }

    /**
     * Maps a status to the text shown when an action is refused. Example: "5" gives the
     * under-review text. For null it starts the login screen in a new task and kills this process;
     * every other unknown value only gets the re-login text.
     */
    private String getStatusMessage(String mercSts) {
        if ("9".equals(mercSts)) {
            return "请到账户中心开通商户 ";
        }
        else if ("6".equals(mercSts)) {
            return "开户资料审核未通过 ";
        }
        else if ("5".equals(mercSts)) {
            return "开户资料审核中";
        }
        else if ("4".equals(mercSts)) {
            return "商户已被锁定";
        }
        else if ("1".equals(mercSts)) {
            return "商户已销户";
        }else{
            if(mercSts==null){
                Intent intent = new Intent(this, tftjar_loginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return "交易出错,请重新登陆";
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the logout dialog. The method returns false for every key and never
        // calls super.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            logout();
        }
        return false;
    }
    /**
     * Unlike the login screen's handler, cases 2 and 3 do not close the progress dialog. The
     * worker always sends message 1 first on the paths that reach them.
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
                    if (msg.arg1 == 1) {
                        mainLayout.animIn.setClickable(true);
                    }
                    new LoadingDialog(tftjar_mainActivity.this,
                            msg.obj.toString(), null)
                            .show();
                    break;
                case 3:
                    if (msg.arg1 == 1) {
                        mainLayout.animIn.setClickable(true);
                    }
                    new LoadingDialog(tftjar_mainActivity.this,
                            msg.obj.toString(), null)
                            .show();
                    break;
                
            }
            super.handleMessage(msg);
        }
    };
}
