/*
 * Shows another user's profile page. It fetches the profile by uid, fills the views, and lets the
 * viewer call, email, chat, send a friend or exchange request, or save the person to the phone's
 * address book. Shared fields carry the state between steps. `info` holds the parsed profile,
 * `relation` holds the friendship code that picks the bottom-right button's look and action, and
 * `dataHelper` is the request helper made in loadHomePage and reused by sendAddRequest and
 * loadRelation. After a request succeeds or the chat screen returns OK, loadRelation fetches the
 * relation again and stores the profile in ContactsStore.
 */
package com.pelrirex.xunjia.common.mine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.analytics.Analytics;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.xunjia.common.frame.customviews.DividerLinearLayout;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.GroupAdapter;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.GroupItem;
import com.pelrirex.xunjia.common.frame.ui.entities.profile.ProfileDetial;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AnimUtils;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ContactsStore;
import com.pelrirex.xunjia.common.frame.utils.DateUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.peer.contacts.entities.Contacts;
import com.pelrirex.xunjia.common.peer_new.widget.JustifyTextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 查看同行个人主页
 */
public class OtherHomePageActivity extends BaseActivity implements
        View.OnClickListener {

    private final String TAG = "OtherHomePageActivity";

    /**
     * 手机号码
     */
    private TextView phone;

    private TextView email;

    private TextView officeTel;

    /**
     * 传真
     */

    private TextView fax;

    /**
     * QQ
     */
    private TextView qq;

    private ImageView avatar;

    private TextView name;

    private TextView credible;

    private TextView realName;

    private TextView mainBusiness;

    private TextView recentLogin;

    private JustifyTextView description;

    private TextView workTime;

    private TextView companyDepartment;

    private JustifyTextView companyName;

    private TextView companyJob;

    private LinearLayout bottomRightButton;

    private ImageView bottomRightIcon;

    private TextView bottomRightText;

    private DividerLinearLayout tellDivider;

    private LinearLayout selfInfoLayout;

    /**
     * Starts as "" and is replaced in initParams by the "uid" extra, which can be null when the
     * extra is absent.
     */
    private String uid = "";

    private String contactName = "";

    /**
     * Relation code from the server; "0" until the profile loads. showInfo, addCallback and
     * profileCallback use it to choose the button, and onClick uses it to choose the action.
     */
    private String relation = "0";

    /**
     * Copied from the loaded profile and passed to the chat screen; stays "0" if the profile never
     * loads.
     */
    private String authFlag = "0";

    /**
     * When true, the next profileCallback success redraws the bottom-right button from the new
     * relation and then clears this flag; onActivityResult sets it.
     */
    private boolean needRefresh = false;

    /**
     * Layout that LoadingDialog and ToastUtils2 use as the host for their alerts.
     */
    private LinearLayout alertLayout;

    /**
     * Opens the page for a uid only; without an "id" extra, leaving the page sets no result.
     */
    public static Intent createIntent(Context context, String uid) {
        Intent intent = new Intent(context, OtherHomePageActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    /**
     * Adds an "id" extra; when it is not -1, leaving by the title back button or the back key
     * returns this id and the current relation with result code 12.
     */
    public static Intent createIntent(Context context, String uid, int id) {
        Intent intent = new Intent(context, OtherHomePageActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("id", id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set first so that later findViewById calls, including those in
        // initListeners, can resolve the layout's views.
        setContentView(R.layout.activity_other_home_page);

        super.onCreate(savedInstanceState);

        // initListeners uses credible and realName directly, so initViews must already have
        // assigned them by this point.
        initListeners();
    }

    @Override
    public void initParams() {
        if (getIntent() != null) {
            uid = getIntent().getStringExtra("uid");
        }
    }

    @Override
    public void initViews() {
        alertLayout = (LinearLayout) findViewById(R.id.llAlert);

        avatar = (ImageView) findViewById(R.id.ivOtherAvatar);

        name = (TextView) findViewById(R.id.tvOtherName);

        realName = (TextView) findViewById(R.id.tvRealName);
        credible = (TextView) findViewById(R.id.tvCredible);
        mainBusiness = (TextView) findViewById(R.id.tvMainBUsiness);
        recentLogin = (TextView) findViewById(R.id.tvRecentLogin);

        description = (JustifyTextView) findViewById(R.id.tvOtherDescription);

        workTime = (TextView) findViewById(R.id.tvOtherWorkTime);

        companyDepartment = (TextView) findViewById(R.id.tvOtherCompanyDepartment);

        companyName = (JustifyTextView) findViewById(R.id.tvOtherCompanyName);

        companyJob = (TextView) findViewById(R.id.tvOtherCompanyJob);

        phone = (TextView) findViewById(R.id.tvOtherPhone);

        email = (TextView) findViewById(R.id.tvOtherEmail);

        officeTel = (TextView) findViewById(R.id.tvOtherOfficeTel);

        fax = (TextView) findViewById(R.id.tvOtherFax);

        qq = (TextView) findViewById(R.id.tvOtherQQ);

        bottomRightButton = (LinearLayout) findViewById(R.id.llOtherBottomBtnRight);
        bottomRightIcon = (ImageView) findViewById(R.id.ivOtherBottomBtnRight);
        bottomRightText = (TextView) findViewById(R.id.tvOtherBottomBtnRight);
        tellDivider = (DividerLinearLayout) findViewById(R.id.dividerLayoutTell);
        selfInfoLayout = (LinearLayout) findViewById(R.id.llSelfInfor);
    }

    @Override
    public void initData() {

        ((CenterTitleBar) findViewById(R.id.otherTitle)).initBackButton();
        ((CenterTitleBar) findViewById(R.id.otherTitle)).setLeftImageOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An id of -1, or no "id" extra, skips setResult; the page still closes.
                if (getIntent() != null && getIntent().hasExtra("id")) {
                    int id = getIntent().getIntExtra("id", -1);
                    if (id != -1) {
                        Intent intent = new Intent();
                        intent.putExtra("id", id);
                        intent.putExtra("relation", relation);
                        OtherHomePageActivity.this.setResult(12, intent);
                    }
                }
                AppUtils.finishPage(OtherHomePageActivity.this);
            }

        });
        ((CenterTitleBar) findViewById(R.id.otherTitle)).setTitle("同行资料");
        // Reads the extra again into a local that shadows the field; with no uid the profile is
        // never requested, and info stays null.
        String uid = getIntent().getStringExtra("uid");
        if (uid != null) {
            loadHomePage(uid);
        }
    }

    private void loadHomePage(String uid) {
        // The URL is the profile prefix plus uid, a "?", the common query and a trailing "&sign=";
        // for uid "42" it becomes profilePrefix + "42?" + commonQuery + "&sign=".
        String url = ApiUrls.profilePrefix + uid + "?" + ApiUrls.commonQuery + "&sign=";
        final LoadingDialog loading = new LoadingDialog(this,
                getString(R.string.loading));
        loading.setAlertView(alertLayout);
        loading.request(url, null, new HttpRequest.HttpCallback() {

            @Override
            public void onSuccess(String result) {
                AppUtils.logD(TAG, "result: " + result);
                // Each callback path dismisses the spinner, so it closes whether the request
                // succeeds, returns a status code, fails or throws.
                loading.dismiss();
                // info is stored on the field before the UI update, so click handlers can use it
                // once this returns.
                info = AppUtils.parseJson(result,
                        OtherHomePageInfo.class);
                authFlag = info.data.auth_flag;
                // runOnUiThread makes sure the view updates in showInfo happen on the main thread,
                // whatever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showInfo(info);
                    }

                });
            }

            @Override
            public void onResultCode(int statusCode) {
                loading.dismiss();
            }

            @Override
            public void onFailure(int statusCode) {
                loading.dismiss();
            }

            @Override
            public void onException(Exception e) {
                loading.dismiss();
            }

            @Override
            public void onFinish() {
                loading.dismiss();
            }
        }, true, false);
        // The helper is created after the profile request is issued; sendAddRequest and
        // loadRelation call it without a null check, so they rely on this line having run.
        dataHelper = new LoadingDialog(this);
        dataHelper.setAlertView(alertLayout);
    }

    /**
     * Text shown by the badge clicks in onClick; each is set in showInfo, following the smrz or
     * auth_flag field.
     */
    private String realNameTip="";
    private String credibleTip="";

    @SuppressWarnings("deprecation")
	private void showInfo(OtherHomePageInfo info) {

        ImageLoader.loadImage(this, info.data.avatar, avatar);
        name.setText(info.data.contact_name);
        realName.setVisibility(View.VISIBLE);
        credible.setVisibility(View.VISIBLE);
        // Only the exact string "1" counts as verified; null or any other value gives the grey
        // badge and the "not passed" tip.
        if("1".equals(info.data.smrz)){
        	realName.setBackgroundColor(Color.parseColor("#fe9c1a"));
        	realNameTip="已实名认证";
        }else{
        	realName.setBackgroundColor(Color.parseColor("#e5e5e5"));
        	realNameTip="未通过实名认证";
        }
        if("1".equals(info.data.auth_flag)){
        	credible.setBackgroundColor(Color.parseColor("#5ec0dc"));
        	credibleTip="已可信认证";
        }else{
        	credible.setBackgroundColor(Color.parseColor("#e5e5e5"));
        	credibleTip="未通过可信认证";
        }
        if(TextUtils.isEmpty(info.data.main_business)){
        	mainBusiness.setText("主营业务：(未填写)");
        }else{
        	mainBusiness.setText("主营业务:"+info.data.main_business);
        }
        // An empty value or "0" shows "暂无"; any other value is passed to DateUtils.formatTime.
        if(TextUtils.isEmpty(info.data.last_login_time) || "0".equals(info.data.last_login_time)){
        	recentLogin.setText("暂无");
        }else{
        	recentLogin.setText(DateUtils.formatTime(info.data.last_login_time));
        }
        // The self-introduction block is hidden when empty; otherwise it is shown and the text is
        // set.
        if (TextUtils.isEmpty(info.data.self_intro)) {
            selfInfoLayout.setVisibility(View.GONE);
        } else {
            description.setText(info.data.self_intro);
        }
        // Empty or "0" shows the newcomer label; otherwise the year is wrapped, so job_time "5"
        // shows "第5年".
        if (TextUtils.isEmpty(info.data.job_time) || "0".equals(info.data.job_time)) {
            workTime.setText("旅业新人");
        } else {
            workTime.setText("第" + info.data.job_time + "年");
        }
        companyName.setText(info.data.title);
        if (TextUtils.isEmpty(info.data.dept)) {
            companyDepartment.setText("未填写");
        } else {
            companyDepartment.setText(info.data.dept);
        }
        if (TextUtils.isEmpty(info.data.job_title)) {
            companyJob.setText("未填写");
        } else {
            companyJob.setText(info.data.job_title);
        }
        // When the server sends the "visible to friends" placeholder in mobile, all five contact
        // fields show that placeholder in dark text. Otherwise the raw values are shown, with the
        // phone in blue to mark it as tappable.
        if ("加好友可见".equals(info.data.mobile)) {
            phone.setText("加好友可见");
            phone.setTextColor(0xff333333);
            email.setText("加好友可见");
            officeTel.setText("加好友可见");
            fax.setText("加好友可见");
            qq.setText("加好友可见");
        } else {
            phone.setText(info.data.mobile);
            phone.setTextColor(0xff10a6e2);
            email.setText(info.data.email);
            officeTel.setText(info.data.contact_tel);
            fax.setText(info.data.fax);
            qq.setText(info.data.qq);
        }

        // Each row is hidden based on the raw field, separately from the text set above. With the
        // placeholder in mobile, rows whose own field is empty are still hidden.
        if (TextUtils.isEmpty(info.data.mobile)) {
            findViewById(R.id.rlOtherPhone).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.data.email)) {
            findViewById(R.id.rlOtherEmail).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.data.contact_tel)) {
            findViewById(R.id.rlOtherTel).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.data.fax)) {
            findViewById(R.id.rlOtherFax).setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(info.data.qq)) {
            findViewById(R.id.rlOtherQQ).setVisibility(View.GONE);
        }

        // The divider is hidden only when all five contact fields are empty.
        if (TextUtils.isEmpty(info.data.mobile)
                && TextUtils.isEmpty(info.data.email)
                && TextUtils.isEmpty(info.data.contact_tel)
                && TextUtils.isEmpty(info.data.fax)
                && TextUtils.isEmpty(info.data.qq)) {
            tellDivider.setVisibility(View.GONE);
        }

        contactName = info.data.contact_name;

        // Codes "0" to "3" each choose a button style and label. Any other code, or null, leaves
        // the button as the layout drew it.
        relation = info.data.relation;
        if ("0".equals(relation)) {
            updateBottomButton(R.drawable.bg_other_add, R.drawable.ic_other_add, "加为好友");
        } else if ("1".equals(relation)) {
            updateBottomButton(R.drawable.bg_other_add, R.drawable.ic_other_contact, "加到手机通讯录");
        } else if ("2".equals(relation)) {
            updateBottomButton(R.drawable.bg_other_wait, R.drawable.ic_other_wait, "等待同意");
        } else if ("3".equals(relation)) {
            updateBottomButton(R.drawable.bg_other_add, R.drawable.ic_other_agree, "同意");
        }
    }

    /**
     * Sets the bottom-right button's background, icon and label together, so the three parts
     * always match the same relation.
     */
    private void updateBottomButton(int bg, int icon, String text) {
        bottomRightButton.setBackgroundDrawable(getResources().getDrawable(bg));
        bottomRightIcon.setImageResource(icon);
        bottomRightText.setText(text);
    }

    /**
     * The three contact text views, both bottom buttons and both badges all route to onClick.
     */
    @Override
    public void initListeners() {
        findViewById(R.id.llOtherBottomBtnLeft).setOnClickListener(this);

        findViewById(R.id.llOtherBottomBtnRight).setOnClickListener(this);

        findViewById(R.id.tvOtherPhone).setOnClickListener(this);
        findViewById(R.id.tvOtherEmail).setOnClickListener(this);
        findViewById(R.id.tvOtherOfficeTel).setOnClickListener(this);
        credible.setOnClickListener(this);
        realName.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tvRealName:
            	// Before showInfo runs, this tip still holds its initial value.
            	Toast.makeText(this, realNameTip, Toast.LENGTH_SHORT).show();
            	
            	break;
            case R.id.tvCredible:
            	Toast.makeText(this, credibleTip, Toast.LENGTH_SHORT).show();
            	break;
            case R.id.tvOtherPhone:
                // info is null until the profile loads, so taps before then do nothing.
                if (info != null) {
                    dialPhone(info.data.mobile);
                }
                break;

            case R.id.tvOtherEmail:
                if (info != null) {
                    sendEmail(info.data.email);
                }
                break;

            case R.id.tvOtherOfficeTel:
                if (info != null) {
                    dialPhone(info.data.contact_tel);
                }
                break;

            case R.id.llOtherBottomBtnLeft:
                // The chat screen is started for result with request code 10001, which
                // onActivityResult handles to refresh the relation or close this page.
                AnimUtils.setTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
                Analytics.onEvent(this, "XABAt", "人脉握手");
                AppUtils.startActivityForResult(this, MessageChatAcitivty.createIntent(this, uid,
                        contactName, authFlag, relation), 10001);
                break;

            // Relation "0" opens the group picker for a friend request, and "3" opens it for an
            // exchange. "1" saves the person to the address book. "2", the waiting state, and any
            // other code do nothing.
            case R.id.llOtherBottomBtnRight:
                if ("0".equals(relation)) {
                    showGroupDialog("0");
                } else if ("1".equals(relation)) {
                    // 保存到手机通迅录
                    saveToPhoneContacts();
                } else if ("3".equals(relation)) {
                    showGroupDialog("3");
                }
                break;
        }

    }

    /**
     * The dialog is built once and reused. Its adapter and listeners are rebound on every call, so
     * the confirm button always acts on the latest condition. If the current user's cached
     * contacts cannot be loaded, the method returns without showing anything.
     */
    private void showGroupDialog(final String condition) {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.MDialogWithBackground);
            dialog.setContentView(R.layout.dlg_add_contacts);
            dialog.setCanceledOnTouchOutside(true);
        }
        Window dialogWindow = dialog.getWindow();
        TextView confirm = (TextView) dialogWindow
                .findViewById(R.id.tvDlgConfirm);
        TextView cancel = (TextView) dialogWindow.findViewById(R.id.tvDlgCancel);
        final ListView groupList = (ListView) dialogWindow
                .findViewById(R.id.lvXunjiaArea);
        Contacts contacts = getContacts();
        if (contacts == null) {
            return;
        }
        groupList.setAdapter(new GroupAdapter(this, contacts.data.groupinfo));
        setItemClickListener(groupList);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids come from the adapter's items flagged isSelected; with none selected the
                // string is empty and an alert asks the user to pick a group first.
                String gid = getSelectedGroupIds(groupList);
                if (!TextUtils.isEmpty(gid)) {
                    // Only "3" and "0" send requests; any other condition does nothing on confirm.
                    if (condition.equals("3")) {
                        sendAddRequest(gid, true);
                    } else if (condition.equals("0")) {
                        sendAddRequest(gid, false);
                    }
                } else {
                    ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.warn_selecte_group_first, alertLayout);
                }
            }
        });

        dialog.show();
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private Dialog dialog;

    /**
     * Tapping anywhere on a group row flips that row's checkbox, not only taps on the box itself.
     */
    private void setItemClickListener(ListView groupList) {
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppUtils.logD("QuickAdapterSearchContactsResult", "onItemClick");
                CheckBox cbContacts = (CheckBox) view.findViewById(R.id.cbCheckStatus);
                boolean isChecked = cbContacts.isChecked();
                cbContacts.setChecked(!isChecked);
            }
        });
    }

    /**
     * Joins the gid of each selected item with commas, with no separator before the first. If
     * groups "3", "7" and "9" have 3 and 9 selected, the result is "3,9"; with none selected it is
     * "".
     */
    private String getSelectedGroupIds(ListView lv) {
        StringBuffer sb = new StringBuffer();
        boolean isFirst = true;

        for (GroupItem item : ((GroupAdapter) lv.getAdapter()).getItems()) {
            if (item.isSelected) {
                if (isFirst) {
                    sb.append(item.gid);
                    isFirst = false;
                } else {
                    sb.append(",").append(item.gid);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Loads the contacts cached for the signed-in user. An IOException or ClassNotFoundException
     * is printed and gives null, just as a missing cache does.
     */
    private Contacts getContacts() {
        Contacts contacts = null;
        ContactsStore store = ContactsStore.getInstance(this);
        try {
            contacts = store.loadContacts(UserSession.userInfo.uid);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        if (contacts == null) {
            return null;
        } else {
            return contacts;
        }
    }

    /**
     * Handles both friend and exchange requests sent from sendAddRequest, using the relation that
     * was current when the request was made.
     */
    private HttpRequest.HttpCallback addCallback = new HttpRequest.HttpCallback() {

        @Override
        @SuppressLint("NewApi")
        public void onSuccess(String result) {

            dataHelper.dismiss();
            ToastUtils2.showSuccess(OtherHomePageActivity.this, R.string.personal_add_successed, alertLayout);

            // Sets the session-wide refresh flag, not this activity's needRefresh, so
            // profileCallback redraws the button only if needRefresh was already set.
            UserSession.needRefresh = true;
            // The button is updated in place from the pre-request relation; "3" and "0" are the
            // only relations that can send a request here.
            if (relation.equals("3")) {
                findViewById(R.id.llOtherBottomBtnRight).setBackground(
                        getResources()
                                .getDrawable(R.drawable.bg_other_delete));
                ((ImageView) findViewById(R.id.ivOtherBottomBtnRight))
                        .setImageResource(R.drawable.ic_other_delete);
                ((TextView) findViewById(R.id.tvOtherBottomBtnRight))
                        .setText("保存到通讯录");
            } else if (relation.equals("0")) {
                findViewById(R.id.llOtherBottomBtnRight).setBackground(
                        getResources()
                                .getDrawable(R.drawable.bg_other_wait));
                ((ImageView) findViewById(R.id.ivOtherBottomBtnRight))
                        .setImageResource(R.drawable.ic_other_wait);
                ((TextView) findViewById(R.id.tvOtherBottomBtnRight))
                        .setText("等待同意");
            }
            // Fetches the new relation from the server and updates the cached profile; the group
            // dialog closes after the request is queued.
            loadRelation(uid);
            dismissDialog();
        }

        @Override
        public void onResultCode(int statusCode) {
            dataHelper.dismiss();
            showRelationError(statusCode);
            dismissDialog();
        }

        @Override
        public void onFailure(int statusCode) {
            dataHelper.dismiss();
        }

        @Override
        public void onException(Exception arg) {
            dataHelper.dismiss();
        }

        @Override
        public void onFinish() {
            dataHelper.dismiss();
        }

        // Maps server status codes -3 to -7 to alert strings, and any other code shows nothing.
        // For -3 the message depends on whether relation is "3" or "0"; -4 shows only when
        // relation is "0".
        private void showRelationError(int status) {
            dataHelper.dismiss();
            switch (status) {
                case -3:
                    if (relation.equals("3")) {
                        ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.error_relation_added, alertLayout);
                    } else if (relation.equals("0")) {
                        ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.error_relation_wait_for_request, alertLayout);
                    }
                    break;

                case -4:
                    if (relation.equals("0")) {
                        ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.error_relation_success, alertLayout);
                    }
                    break;

                case -5:
                    ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.error_relation_out_limit, alertLayout);
                    break;

                case -6:
                    ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.error_relation_no_auth, alertLayout);
                    break;

                case -7:
                    ToastUtils2.showAlert(OtherHomePageActivity.this, R.string.error_relation_out_date_limit, alertLayout);
                    break;
            }
        }
    };

    /**
     * When the session status equals "-158", the login-expired handler runs and nothing is sent.
     * Otherwise the request goes out with the chosen groups and the signed-in uid. An exchange
     * sends uid_to_exchange to exchangePath, and an add sends uid_to_add to addPath; both report
     * to addCallback.
     */
    private void sendAddRequest(String gid, boolean exchange) {
        if (UserSession.status.equals("-158")) {
            AppUtils.handleLoginExpired(this);
            return;
        } else {
            Analytics.onEvent(OtherHomePageActivity.this, "XABAdd", "找同行");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("group_id", gid);
            params.put("my_uid", UserSession.userInfo.uid);
            if (exchange) {
                params.put("uid_to_exchange", uid);
            } else {
                params.put("uid_to_add", uid);
            }
            if (exchange) {
                dataHelper.setLoadingText(R.string.contacts_add_loading).request(
                        ApiUrls.apiBase + ApiUrls.exchangePath, params,
                        addCallback, true, false);
            } else {
                dataHelper.setLoadingText(R.string.contacts_add_loading).request(
                        ApiUrls.apiBase + ApiUrls.addPath, params,
                        addCallback, true, false);
            }
        }
    }

    /**
     * Parsed profile; null until loadHomePage succeeds. The click handlers and the address-book
     * export read it.
     */
    private OtherHomePageInfo info;

    /**
     * Receives loadRelation's reply. It always updates relation from the reply and stores the
     * profile data in ContactsStore, updating the entry if one exists for uid and saving a new one
     * otherwise. It redraws the button only when needRefresh is set. The other callbacks do
     * nothing, so on failure relation keeps its previous value.
     */
    private HttpRequest.HttpCallback profileCallback = new HttpRequest.HttpCallback() {

        @Override
        @TargetApi(16)
        public void onSuccess(String result) {
            ProfileDetial profileDetial = AppUtils.parseJson(result,
                    ProfileDetial.class);
            relation = profileDetial.data.userinfo.relation;
            if (needRefresh) {
                if ("0".equals(relation)) {
                    findViewById(R.id.llOtherBottomBtnRight).setBackground(
                            getResources()
                                    .getDrawable(R.drawable.bg_other_add));
                    ((ImageView) findViewById(R.id.ivOtherBottomBtnRight))
                            .setImageResource(R.drawable.ic_other_add);
                    ((TextView) findViewById(R.id.tvOtherBottomBtnRight))
                            .setText("加为好友");
                } else if ("1".equals(relation)) {
                    findViewById(R.id.llOtherBottomBtnRight).setBackground(
                            getResources()
                                    .getDrawable(R.drawable.bg_other_add));
                    ((ImageView) findViewById(R.id.ivOtherBottomBtnRight))
                            .setImageResource(R.drawable.ic_other_contact);
                    ((TextView) findViewById(R.id.tvOtherBottomBtnRight))
                            .setText("保存到通讯录");
                } else if ("2".equals(relation)) {
                    findViewById(R.id.llOtherBottomBtnRight).setBackground(
                            getResources()
                                    .getDrawable(R.drawable.bg_other_wait));
                    ((ImageView) findViewById(R.id.ivOtherBottomBtnRight))
                            .setImageResource(R.drawable.ic_other_wait);
                    ((TextView) findViewById(R.id.tvOtherBottomBtnRight))
                            .setText("等待同意");
                } else if ("3".equals(relation)) {
                    findViewById(R.id.llOtherBottomBtnRight).setBackground(
                            getResources()
                                    .getDrawable(R.drawable.bg_other_add));
                    ((ImageView) findViewById(R.id.ivOtherBottomBtnRight))
                            .setImageResource(R.drawable.ic_other_agree);
                    ((TextView) findViewById(R.id.tvOtherBottomBtnRight))
                            .setText("同意");
                }
                // Cleared after the redraw so later relation fetches leave the button alone until
                // needRefresh is set again.
                needRefresh = false;
            }
            ContactsStore store = ContactsStore.getInstance(OtherHomePageActivity.this);
            if (store.hasProfile(uid)) {
                store.updateProfile(uid, profileDetial.data);
            } else {
                store.saveProfile(uid, profileDetial.data);
            }
        }

        @Override
        public void onResultCode(int statusCode) {
        }

        @Override
        public void onFailure(int statusCode) {
        }

        @Override
        public void onException(Exception arg) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * Uses the same "-158" session check as sendAddRequest, then posts the signed-in uid and the
     * viewed uid to relationPath for profileCallback.
     */
    private void loadRelation(String uid) {
        if (UserSession.status.equals("-158")) {
            AppUtils.handleLoginExpired(this);
            return;
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("my_uid", UserSession.userInfo.uid);
            params.put("uid", uid);
            dataHelper.request(ApiUrls.apiBase + ApiUrls.relationPath, params,
                    profileCallback, true, false);
        }
    }

    private void saveToPhoneContacts() {
        // Only relations "1" and "2" allow the export, and nothing happens until the profile has
        // loaded; any other relation shows an alert instead.
        if (relation.equals("1") || relation.equals("2")) {
            if (info != null) {
                Analytics.onEvent(this, "XUH", "保存到通讯录");
                addToPhoneContacts();
            }
        } else {
            ToastUtils2.showAlert(this, R.string.error_add_contacts_first, alertLayout);
        }
    }

    /**
     * Starts the system's insert-contact screen with the profile prefilled; null fields are left
     * out.
     */
    private void addToPhoneContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, info.data.contact_name);
        if (info.data.mobile != null) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, info.data.mobile);
        }
        if (info.data.contact_tel != null) {
            // The avatar extra is attached only inside the contact_tel check, so a profile without
            // an office number gets no image.
            intent.putExtra("com.android.contacts.action.ATTACH_IMAGE", info.data.avatar);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, info.data.contact_tel);
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "公司");
        }
        if (info.data.email != null) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, info.data.email);
        }
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, "个人");
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, info.data.title);
        // Department and job title are joined with no separator; null parts count as empty. For
        // example, "Sales" and "Manager" become "SalesManager".
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, (info.data.dept == null ? "" : info.data.dept)
                + (info.data.job_title == null ? "" : info.data.job_title));
        if (info.data.qq != null) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, "QQ : " + info.data.qq);
        }
        // The postal address is filled with the same title value used for the company.
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, info.data.title);
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE, "公司");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 10001 is the chat screen. On RESULT_OK, needRefresh is set before loadRelation
        // so the reply redraws the button; any other result closes this page.
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                needRefresh = true;
                loadRelation(uid);
            } else {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dialPhone(String phoneNumber) {
        // Empty numbers, and strings made only of CJK characters such as the "visible to friends"
        // placeholder, are not dialed.
        if (TextUtils.isEmpty(phoneNumber) || containsChinese(phoneNumber)) {
            return;
        }
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        dialIntent.setData(Uri.parse("tel:" + phoneNumber));
        startActivity(dialIntent);
    }

    private void sendEmail(String email) {
        // Uses the same skip rules as dialPhone, so the placeholder text never opens a mail app.
        if (TextUtils.isEmpty(email) || containsChinese(email)) {
            return;
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:" + email));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(emailIntent);
    }

    /**
     * matches() requires the whole string to be in the range U+4E00 to U+9FA5. "加好友可见" gives true,
     * while "abc中" or a mixed string gives false.
     */
    private boolean containsChinese(String arg) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(arg);
        return m.matches();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * The back key does the same as the title back button: it returns id and relation with code 12
     * when the page was opened with a valid id, then closes the page. Other keys pass to the
     * superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyUp(keyCode, event);
        }
        if (getIntent() != null && getIntent().hasExtra("id")) {
            int id = getIntent().getIntExtra("id", -1);
            if (id != -1) {
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("relation", relation);
                OtherHomePageActivity.this.setResult(12, intent);
            }
        }
        AppUtils.finishPage(OtherHomePageActivity.this);
        // Returning true marks the back key as handled, so the default back handling does not also
        // run.
        return true;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
