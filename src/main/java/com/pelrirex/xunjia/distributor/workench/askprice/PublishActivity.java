/*
 * Screen for composing and sending a post whose kind (1, 2 or 3) comes from the "p_type" intent
 * extra. initParams reads the kind, initViews binds the widgets, initData sets defaults and
 * pre-fills contact fields from UserSession, and initListeners wires the pickers and buttons. The
 * kind decides the title, the hint, which rows show and which type picker opens; the pickers write
 * subType, yewuType and zoneId, which sendPublish reads later. A send passes attemptSend,
 * validateInput, an analytics event and a session check before ApiClient posts the form, and
 * handleResult turns the reply's numeric status into a toast or, on success, stores the returned
 * profile and finishes with result 104.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.model.PublishRequest;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.ApiClient;
import com.pelrirex.xunjia.common.frame.request.RequestParams;
import com.pelrirex.xunjia.common.frame.http.api.ApiParams;
import com.pelrirex.xunjia.common.frame.request.callback.ResponseCallback;
import com.pelrirex.xunjia.common.frame.customviews.ItemEdText;
import com.pelrirex.xunjia.common.frame.customviews.ItemText;
import com.pelrirex.xunjia.common.frame.customviews.MyLinearLayout;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetialData;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.CheckAreaDialog;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single OnClickListener for the back and send buttons and for every row of the three
 * picker dialogs; onClick routes each tap by view id.
 */
public class PublishActivity extends BaseActivity implements OnClickListener {
    private ConfirmDialog2 confirmDialog;

    /**
     * Kind read from "p_type": 1, 2 and 3 each get their own setup in updateTypeViews. Any other
     * value, including the default 0 when the extra is absent, leaves the layout as inflated and
     * is checked only for non-empty content.
     */
    private int publishType;

    private MyLinearLayout rootLayout;

    private ItemText typeItem;

    private ItemText areaItem;
    private ItemText yewuTypeItem;

    private LinearLayout alertLayout;

    private ItemEdText telItem;

    private ItemEdText qqItem;
    private ItemEdText contactItem;

    private EditText contentEdit;

    private TextView contentNumView;

    private TextView titleView;
    private ImageView rightImage;

    /**
     * Sent as "stype". initData sets it to "", and updateTypeViews or the picker handlers replace
     * it with "1" to "6"; for kind 3 it stays "", so no stype parameter is posted.
     */
    private String subType;
    /**
     * Only set for kind 1, to "1" or "2", and posted as "ftype".
     */
    private String yewuType;

    /**
     * Built in initConfirmDialog and shown by handleBackPressed, so initConfirmDialog must run
     * before the first back press can reach it.
     */
    private Dialog cancelDialog;

    private LinearLayout weidanTuanLayout;
    private LinearLayout weidanHouseLayout;

    /**
     * Holds the picker dialog opened last; the row handlers dismiss through this field, and each
     * show method replaces it before binding that picker's rows.
     */
    private FilterDialog filterDialog;
    private LinearLayout dijieLayout;
    private LinearLayout zhuanxianLayout;
    private LinearLayout zhaofangLayout;
    private LinearLayout zhaocheLayout;
    private LinearLayout piaowuLayout;
    private LinearLayout otherLayout;

    private LinearLayout tuiduiLayout;

    private LinearLayout sankeLayout;

    /**
     * Written by the root layout's keyboard-state callback and read by onKeyUp to decide whether a
     * back press only hides the keyboard.
     */
    private boolean keyboardOut = false;

    /**
     * Created in initData and replaced by a fresh instance on each sendPublish; the response
     * callbacks dismiss whichever instance the field holds when they run.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is installed before the superclass's onCreate, so any findViewById done
        // during that call can already find the views.
        setContentView(R.layout.activity_publish);
        super.onCreate(savedInstanceState);
    }

    /**
     * The kind goes into "p_type", which initParams reads back with a default of 0.
     */
    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, PublishActivity.class);
        intent.putExtra("p_type", type);
        return intent;
    }

    public static Intent newIntent(Context context, int type) { return createIntent(context, type); }

    /**
     * Picker for yewuType; its two rows are routed by onClick to handleXunjiaTypeClick, which sets
     * yewuType to "1" or "2" and updates the row label.
     */
    protected void showYewuTypeDialog() {
        Window window;
        filterDialog = new FilterDialog(this, R.style.MDialog);
        filterDialog.setCanceledOnTouchOutside(true);

        window = filterDialog.getWindow();

        filterDialog.show();
        // Rows are looked up on this window, so binding has to follow this content change; looking
        // them up earlier would find nothing.
        window.setContentView(R.layout.dlg_yewu_type);

        bindYewuTypeViews(window);

        bindYewuTypeListeners();

    }

    private void bindYewuTypeListeners() {
        sankeLayout.setOnClickListener(this);
        tuiduiLayout.setOnClickListener(this);

    }

    private void bindYewuTypeViews(Window window) {
        sankeLayout = (LinearLayout)window.findViewById(R.id.llDlgXJSanke);
        tuiduiLayout = (LinearLayout)window.findViewById(R.id.llDlgXJTuidui);
    }

    /**
     * 点击返回键，如果有输入就弹出对话框，否则finish
     */
    private void handleBackPressed() {

        // The text is trimmed, so whitespace-only content counts as empty and the screen closes
        // without asking.
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            AppUtils.finishActivity(this);
        } else {
            cancelDialog.show();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed here. With the keyboard up, the first press only hides it and
        // clears the flag; the next press goes to handleBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                AppUtils.logDebug("PublishActivity", "isKybdsOut = " + keyboardOut);
                if (keyboardOut) {
                    // The hidden state is applied through the window call and also written into
                    // the attributes copy read above.
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    attrs.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
                    keyboardOut = false;
                } else {
                    handleBackPressed();
                }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void initConfirmDialog() {
        confirmDialog = new ConfirmDialog2(this);
        // Confirm closes the screen; cancel does nothing here, so the typed text is kept.
        cancelDialog = confirmDialog.create(getResources().getString(R.string.publish_cancel_warn).toString(), new ConfirmDialog2.ConfirmListener() {

            @Override
            public void onConfirm() {
                AppUtils.finishActivity(PublishActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setupViews() {
        AppUtils.hideKeyboard((Context) this, findViewById(R.id.mllPublish));
        // The QQ field takes digits only and the phone field a phone keypad; both hide the text
        // cursor.
        qqItem.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        qqItem.getEditText().setCursorVisible(false);
        telItem.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        telItem.getEditText().setCursorVisible(false);

        updateTypeViews();
        fillUserInfo();
        // Sets the icon of the title-bar image that initViews made visible; its tap is wired in
        // initListeners.
        rightImage.setImageResource(R.drawable.send_rules);
    }

    /**
     * Area id posted as "zoneid". It stays empty until fillUserInfo, the area picker or
     * onActivityResult sets it, and validateInput rejects an empty one for kinds 1 and 2.
     */
    private String zoneId = "";

    /**
     * Each value is copied only when non-empty, so blank profile fields leave the inputs
     * untouched; with no user in session nothing is filled and zoneId stays empty.
     */
    private void fillUserInfo() {
        if(UserSession.userInfo != null){
            if(!TextUtils.isEmpty(UserSession.userInfo.contact_name)){
                contactItem.getEditText().setText(UserSession.userInfo.contact_name);
            }
            if(!TextUtils.isEmpty(UserSession.userInfo.cellphone)){
                telItem.getEditText().setText(UserSession.userInfo.cellphone);
            }
            if(!TextUtils.isEmpty(UserSession.userInfo.uid))
            {
                // QQ is not read from UserSession.userInfo but from the profile that ContactsStore
                // holds under the user's uid.
                ProfileDetialData userInfo = ContactsStore.get(PublishActivity.this).getProfile(UserSession.userInfo.uid);
                if (userInfo != null && userInfo.contact != null)
                {
                    if (!TextUtils.isEmpty(userInfo.contact.qq))
                    {
                        qqItem.getEditText().setText(userInfo.contact.qq);
                    }
                }
            }
            if(!TextUtils.isEmpty(UserSession.userInfo.from_city)){
                areaItem.setContent(UserSession.userInfo.from_city);
            }
            if(!TextUtils.isEmpty(UserSession.userInfo.zoneId)){
            	zoneId = UserSession.userInfo.zoneId;
            }
        }
    }

    private void updateTypeViews() {
        switch (publishType) {
            case 1:
                titleView.setText(R.string.publish_title_xunjia);
                contentEdit.setHint(R.string.publish_hint_xj);

                yewuTypeItem.setVisibility(View.VISIBLE);
                contactItem.setVisibility(View.VISIBLE);
                yewuTypeItem.setContent(getResources().getString(R.string.xj_yewu_1));
                yewuType = "1";

                // Kind 1 starts with subType "1" to match this label, so a user who never opens
                // the type picker still passes the type check.
                typeItem.setContent(getResources().getString(R.string.type_xunjia_dijie));
                subType = "1";
                typeItem.setBG(R.drawable.bg_main_block_middle_selector);
                break;
            case 2:
                titleView.setText(R.string.publish_title_weidan);
                contentEdit.setHint(R.string.publish_hint_wd);
                contactItem.setVisibility(View.VISIBLE);
                typeItem.getTextViewTitle().setText(R.string.weiduan_type);
                // Kind 2 likewise defaults to subType "1", matching the first row of its picker.
                typeItem.setContent(getResources().getString(R.string.type_weidan_tuan).toString());
                subType = "1";

                areaItem.getTextViewTitle().setText(R.string.send_diqu);

                break;
            case 3:
                titleView.setText(R.string.publish_title_tuiguang);
                contentEdit.setHint(R.string.publish_hint_tg);

                // Kind 3 hides the type, area, QQ and phone rows; validateInput has no case for 3,
                // so none of them is required.
                typeItem.setVisibility(View.GONE);
                areaItem.setVisibility(View.GONE);
                qqItem.setVisibility(View.GONE);
                telItem.setVisibility(View.GONE);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onPageStart(this, "PublishActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPageEnd(this, "PublishActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the first problem found as a toast and returns false. The parameters are the values
     * snapshotted by sendPublish, not the fields.
     */
    private boolean validateInput(String yewuType2, int publishType2,
                                  String subType2, String zoneId2, String content, String qq, String tel) {
        if (TextUtils.isEmpty(content)) {
            showToast(this, R.string.publish_error_too_less);
            return false;
        }

        boolean result = true;
        switch (publishType2) {
            case 1:
                // a missing business type is reported, but the remaining checks still run
                if (TextUtils.isEmpty(yewuType2)) {
                    showToast(this, R.string.publish_error_no_yw_type);
                    result = false;
                }

            // Kind 1 arrives here by falling through, so both kinds need a type, an area, a QQ or
            // a phone, and a short enough phone.
            case 2:
                if (TextUtils.isEmpty(subType2)) {
                    showToast(this, R.string.publish_error_no_type);
                    return false;
                }
                if (TextUtils.isEmpty(zoneId2)) {
                    showToast(this, R.string.publish_error_no_area);
                    return false;
                }

                if (TextUtils.isEmpty(qq) && TextUtils.isEmpty(tel)) {
                    showToast(this, R.string.publish_error_no_contact);
                    return false;
                }

                // The limit is 15 characters: a 16-character phone such as "1234567890123456" is
                // rejected even when a QQ was given.
                if (!TextUtils.isEmpty(tel) && tel.length() > 15) {
                    showToast(this, R.string.publish_error_tel_toolong);
                    return false;
                }
                break;

            default:
                break;
        }
        return result;
    }

    private void sendPublish() {
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.publish_warn));
        loadingDialog.attachOverlay(alertLayout);
        // The kind becomes text for the request, e.g. 2 gives "2".
        String type = publishType + "";
        String stype = subType;
        String zoneid = zoneId;
        String content = contentEdit.getText().toString();
        String qq = qqItem.getText();
        String phone = telItem.getText();
        // The uid is read from UserSession.userInfo when a user is in session, and is null
        // otherwise.
        String uid = UserSession.userInfo != null ? UserSession.userInfo.uid : null;
        String contactName = contactItem.getText();

        // A failed check returns before the analytics event, so rejected attempts are not counted.
        if (!validateInput(yewuType, publishType, stype, zoneid, content, qq, phone)) {
            return;
        }

        HashMap<String, String> values = new HashMap<String, String>();
        values.put("type", type);
        values.put("stype", subType);
        // The event carries the kind and subType even when subType is "".
        Analytics.onEvent(this, "XMkA_P", values);

        // When the session status string equals "-158" the user is sent to login instead and
        // nothing is posted; the form keeps its text.
        if (UserSession.sessionStatus.equals("-158"))
        {
            AppUtils.goLogin(this);
        } else {
            // Optional fields are added only when non-empty, so the server sees no key rather than
            // an empty value; uid is added in every case and may be null.
            Map<String, String> map = new HashMap<String, String>();
            map.put("uid", uid);
            if (!TextUtils.isEmpty(type)) {
                switch (publishType) {
                    // "ftype" is posted only for kind 1.
                    case 1:
                        if (!TextUtils.isEmpty(yewuType)) {
                            map.put("ftype", yewuType);
                        }
                        break;

                    default:
                        break;
                }
                map.put("type", type);

            }
            if (!TextUtils.isEmpty(stype)) {
                map.put("stype", stype);
            }
            if (!TextUtils.isEmpty(content)) {
                map.put("content", content);
            }
            if (!TextUtils.isEmpty(phone)) {
                map.put("phone", phone);
            }
            if (!TextUtils.isEmpty(qq)) {
                map.put("qq", qq);
            }
            if (!TextUtils.isEmpty(zoneid)) {
                map.put("zoneid", zoneid);
            }
            if (!TextUtils.isEmpty(contactName)) {
                map.put("name", contactName);
            }

            RequestParams params = ApiParams.build(this, map);
            ApiClient client = new ApiClient(this);
            client.post(ApiParams.publishXunjiaUrl, params, new ResponseCallback<String>() {

                @Override
                public void onSuccess(String res) {
                    Log.e("PublishLog", "URL_PUBLISH_XUNJIA onSuccess == " + res);
                    PublishRequest request = AppUtils.fromJson(res, PublishRequest.class);
                    // Trimming lets a status such as " 1" parse as 1 before it is passed on.
                    int status = Integer.parseInt(request.status.trim());
                    // The result is handled before the loading dialog is dismissed.
                    handleResult(status, request);
                    loadingDialog.dismiss();
                    Log.e("PublishLog", "userInfo == end");
                }

                @Override
                public void onFailure(Throwable error, int errorNo, String strMsg) {
                    // A failed request only removes the loading dialog; no message is shown and
                    // the form stays as it was.
                    loadingDialog.dismiss();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && data != null) {
        	HotelCityInfo info = (HotelCityInfo) data.getSerializableExtra("city_info");
        	zoneId = info.zone_id + "";
        	areaItem.setContent(info.name);
        }
    }

    /**
     * Resolves the string resource and shows it as an alert inside alertLayout.
     */
    private void showToast(Activity c, int res) {
        ToastUtils2.showAlert(c, c.getResources().getString(res), alertLayout);
    }

    /**
     * Status 1 means success; each listed negative status shows its matching string, and any
     * unlisted status does nothing, leaving the screen open for another try.
     */
    private void handleResult(int status, PublishRequest request) {
        switch (status) {
            case 1:
                String msg = "";
                // A non-empty server message wins over the built-in success text.
                if (request != null && !TextUtils.isEmpty(request.msg)) {
                    msg = request.msg;
                } else {
                    msg = getResources().getString(R.string.publish_business_successed);
                }

                ToastUtils2.showSuccess(this, msg, alertLayout);

                // The first returned entry becomes the stored profile and the session's user, so
                // later screens see the updated data.
                if (request.data != null && request.data.size() > 0) {
                    UserStore.saveProfile(this, request.data.get(0));
                    UserSession.setUserInfo(request.data.get(0));
                }

                // Result code 104 tells the caller that a post was published.
                setResult(104);
                finish();
                break;
            case -1:
                showToast(this, R.string.publish_error_uid);
                break;
            case -2:
                showToast(this, R.string.publish_error_no_area);
                break;
            case -3:
                showToast(this, R.string.publish_error_no_type);
                break;
            case -4:
                showToast(this, R.string.publish_error_no_contact);
                break;
            case -5:
                showToast(this, R.string.publish_error_too_less);
                break;
            case -6:
                showToast(this, R.string.publish_error_too_long);
                break;
            case -10:
                showToast(this, R.string.publish_error_repeat);
                break;
            case -11:
                showToast(this, R.string.publish_error_freeze);
                break;
            case -12:
                showToast(this, R.string.publish_error_out_of_date);
                break;
            case -13:
                showToast(this, R.string.publish_error_freeze1);
                break;
            case -14:
                showToast(this, R.string.publish_error_unkonw);
                break;

            default:
                break;
        }
    }

    /**
     * Picker for kind 2; handleWeidanTypeClick sets subType "1" for the first row and "2" for the
     * second.
     */
    private void showWeidanTypeDialog() {
        Window window;
        filterDialog = new FilterDialog(this, R.style.MDialog);
        filterDialog.setCanceledOnTouchOutside(true);

        window = filterDialog.getWindow();
        filterDialog.show();
        window.setContentView(R.layout.dlg_publish_weidan_type);

        bindWeidanTypeViews(window);

        bindWeidanTypeListeners();

    }

    private void bindWeidanTypeListeners() {
        weidanTuanLayout.setOnClickListener(this);
        weidanHouseLayout.setOnClickListener(this);
    }

    private void bindWeidanTypeViews(Window window) {
        weidanTuanLayout = (LinearLayout) window.findViewById(R.id.llDlgWDWT);
        weidanHouseLayout = (LinearLayout) window.findViewById(R.id.llDlgWDWF);
    }

    /**
     * Picker for kind 1 with six rows; handleXunjiaTypeClick maps them to subType "1" to "6".
     */
    private void showXunjiaTypeDialog() {
        Window window;
        filterDialog = new FilterDialog(this, R.style.MDialog);
        filterDialog.setCanceledOnTouchOutside(true);

        window = filterDialog.getWindow();
        filterDialog.show();
        window.setContentView(R.layout.dlg_publish_xunjia_type);

        bindXunjiaTypeViews(window);

        bindXunjiaTypeListeners();

    }

    private void bindXunjiaTypeViews(Window window) {
        dijieLayout = (LinearLayout) window.findViewById(R.id.llDlgXJDijie);
        zhuanxianLayout = (LinearLayout) window.findViewById(R.id.llDlgXJZhuanxian);
        zhaofangLayout = (LinearLayout) window.findViewById(R.id.llDlgXJZhaofang);
        zhaocheLayout = (LinearLayout) window.findViewById(R.id.llDlgXJZhaoche);
        piaowuLayout = (LinearLayout) window.findViewById(R.id.llDlgXJPiaowu);
        otherLayout = (LinearLayout) window.findViewById(R.id.llDlgXJOther);

    }

    private void bindXunjiaTypeListeners() {
        dijieLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
        piaowuLayout.setOnClickListener(this);
        zhaocheLayout.setOnClickListener(this);
        zhaofangLayout.setOnClickListener(this);
        zhuanxianLayout.setOnClickListener(this);
    }

    /**
     * Any id other than the two rows of the kind 2 picker is ignored, so calling this for every
     * click is harmless.
     */
    private void handleWeidanTypeClick(View v) {
        switch (v.getId()) {
            case R.id.llDlgWDWT:
                typeItem.setContent(getResources().getString(R.string.type_weidan_tuan).toString());
                subType = "1";
                filterDialog.dismiss();
                break;
            case R.id.llDlgWDWF:
                typeItem.setContent(getResources().getString(R.string.type_weidan_house).toString());
                subType = "2";
                filterDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Handles both the kind 1 type rows and the two yewu rows; other ids, such as back and send,
     * fall to the default.
     */
    private void handleXunjiaTypeClick(View v) {
        switch (v.getId()) {
            case R.id.llDlgXJDijie:
                typeItem.setContent(getResources().getString(R.string.type_xunjia_dijie).toString());
                subType = "1";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJZhuanxian:
                typeItem.setContent(getResources().getString(R.string.type_xunjia_zhuanxian).toString());
                subType = "2";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJZhaofang:
                typeItem.setContent(getResources().getString(R.string.type_xunjia_zhaofang).toString());
                subType = "3";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJZhaoche:
                typeItem.setContent(getResources().getString(R.string.type_xunjia_zhaoche).toString());
                subType = "4";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJPiaowu:
                typeItem.setContent(getResources().getString(R.string.type_xunjia_piaowu).toString());
                subType = "5";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJOther:
                typeItem.setContent(getResources().getString(R.string.type_xunjia_other).toString());
                subType = "6";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJSanke:
                yewuTypeItem.setContent(getResources().getString(R.string.xj_yewu_1));
                yewuType = "1";
                filterDialog.dismiss();
                break;

            case R.id.llDlgXJTuidui:
                yewuTypeItem.setContent(getResources().getString(R.string.xj_yewu_2));
                yewuType = "2";
                filterDialog.dismiss();
                break;

            default:
                break;
        }
    }

    /**
     * Network availability is checked first. The length check counts raw characters without
     * trimming: "abcd" (4) is refused, while "ab  c" (5) goes on to sendPublish.
     */
    private void attemptSend() {
        if (!AppUtils.isNetworkAvailable(this)) {
            ToastUtils2.showAlert(this, R.string.no_network, alertLayout);
            return;
        } else if (contentEdit.getText().length() < 5) {
            ToastUtils2.showAlert(this, R.string.publish_error_too_less, alertLayout);
            return;
        }

        sendPublish();
    }

    /**
     * Every click runs the switch and then both row handlers; each handler only reacts to its own
     * ids.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                handleBackPressed();
                break;

            case R.id.cptxMsgSend:
                attemptSend();
                break;

            default:
                break;
        }

        handleXunjiaTypeClick(v);
        handleWeidanTypeClick(v);

    }

    /**
     * Shows 140 minus the current length; the count is not clamped, so 150 characters display
     * "-10". Because it only fires on edits, initData sets the starting "140".
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int length = s.length();
            int num = 140 - length;
            contentNumView.setText(num + "");
        }
    };

    /**
     * With no "p_type" extra the kind stays 0.
     */
    @Override
    public void initParams() {
        Intent data = getIntent();
        if (data != null) {
            publishType = data.getIntExtra("p_type", 0);
        }
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);
        titleView = (TextView) findViewById(R.id.tvTitle);
        rootLayout = (MyLinearLayout) findViewById(R.id.mllPublish);
        contentEdit = (EditText) findViewById(R.id.etPublishContent);
        contentNumView = (TextView) findViewById(R.id.tvContentNum);
        typeItem = (ItemText) findViewById(R.id.itBusiType);
        areaItem = (ItemText) findViewById(R.id.itBusiArea);
        telItem = (ItemEdText) findViewById(R.id.ietTel);
        qqItem = (ItemEdText) findViewById(R.id.ietQQ);
        yewuTypeItem = (ItemText) findViewById(R.id.itYewuType);
        contactItem = (ItemEdText) findViewById(R.id.ietContact);
        rightImage = (ImageView) findViewById(R.id.ivTitleRight);
        rightImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        // subType is reset to "" before setupViews, so updateTypeViews can give kinds 1 and 2
        // their defaults while kind 3 keeps "".
        loadingDialog = new LoadingDialog(this, getResources().getString(R.string.publish_warn));
        loadingDialog.attachOverlay(alertLayout);
        subType = "";

        contentNumView.setText("140");
        setupViews();

        // Builds cancelDialog, which handleBackPressed needs.
        initConfirmDialog();
    }

    @Override
    public void initListeners() {
        rootLayout.setOnkbdStateListener(new MyLinearLayout.OnKbdStateListener() {

            @Override
            public void onKbdState(int state) {
                // -3: keyboard shown, -2: keyboard hidden
                switch (state) {

                    case -3:
                        keyboardOut = true;
                        break;

                    case -2:
                        keyboardOut = false;
                        break;

                    default:
                        break;
                }
            }
        });

        contentEdit.addTextChangedListener(textWatcher);

        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.cptxMsgSend).setOnClickListener(this);

        // Only kinds 1 and 2 open a type picker; any other kind ignores the tap. The keyboard is
        // hidden before the dialog opens.
        typeItem.setItemListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (publishType) {
                    case 1:
                        AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
                        showXunjiaTypeDialog();
                        break;

                    case 2:
		                AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
						showWeidanTypeDialog();
						break;

                    default:
                        break;
                }

            }
        });

        areaItem.setItemListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
                // The dialog is seeded with the current zoneId, so it opens on the area chosen so
                // far.
                final CheckAreaDialog areaDialog = new CheckAreaDialog(PublishActivity.this);
                areaDialog.loadProvinces(zoneId);
                areaDialog.setSelectListener(new CheckAreaDialog.AreaSelectListener() {
                    @Override
					public void onConfirm(String cityName, String zoneId) {
                		PublishActivity.this.zoneId = zoneId;
						areaItem.setContent(cityName);
						areaDialog.dismiss();
					}

					@Override
					public void onCancel() {
						areaDialog.dismiss();
					}
                });
                areaDialog.show();
            }
        });

        yewuTypeItem.setItemListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The yewu picker opens only for kind 1, the only kind for which updateTypeViews
                // shows this row.
                switch (publishType) {
                    case 1:
                        AppUtils.hideKeyboard(PublishActivity.this, contentEdit);
                        showYewuTypeDialog();
                        break;
                    default:
                        break;
                }
            }
        });

        rightImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                // Opens a web page built from ApiUrls.baseUrl and a fixed path.
                CommonWebViewActivity.start2(PublishActivity.this, ApiUrls.baseUrl + "/blog/3761", false);
			}
		});
    }
}
