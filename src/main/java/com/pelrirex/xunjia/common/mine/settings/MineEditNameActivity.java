/*
 * Lets the user enter a real name before ID certification, or shows existing certification details
 * read-only, depending on the "mode" extra. In mode 1000 the name is editable: Next checks it and
 * opens the certification screen, and the back arrow checks it and posts it as contact_name before
 * closing. Any other mode hides the editor, swaps the back arrow for a plain finish, and fetches
 * certificate info to show the audit badge, a masked ID number and a contact that opens a chat.
 * initParams must run before initData, since mode and name decide which layout state is built.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.customviews.CenterTitleBar;
import com.pelrirex.linechat.views.CircleImageView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.ImageLoader;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.model.MineCertNameInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MineEditNameActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MineEditNameActivity.class.getSimpleName();
    private CenterTitleBar titleBar;
    private LinearLayout alertLayout;
    private CircleImageView portraitView;
    private EditText nameEdit;
    private ImageView clearButton;
    private TextView tipView, tip2View, nextButton, idCardTip, nameView;
    private String name;
    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before calling super, so it is in place before whatever the base class
        // does in its own onCreate.
        setContentView(R.layout.activity_mine_edit_name);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        // A missing "mode" extra yields 1000, the editable state.
        mode = getIntent().getIntExtra("mode", 1000);
        name = getIntent().getStringExtra("name");
        // A null name becomes "" so the later setText calls always receive a string.
        if (name == null) {
            name = "";
        }
    }

    /**
     * Builds the intent read by initParams; a null name is allowed because initParams replaces it
     * with "".
     */
    public static Intent createIntent(Context context, int mode, String name) {
        Intent intent = new Intent(context, MineEditNameActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("name", name);
        return intent;
    }

    @Override
    public void initViews() {
        titleBar = (CenterTitleBar) findView(R.id.title);
        alertLayout = (LinearLayout) findView(R.id.llAlert);
        portraitView = (CircleImageView) findView(R.id.ivPortrait);
        nameEdit = (EditText) findView(R.id.etName);
        clearButton = (ImageView) findView(R.id.ivClear);
        idCardTip = (TextView) findView(R.id.tvNameTip);
        nameView = (TextView) findView(R.id.tvName);
        tipView = (TextView) findView(R.id.tvTip);
        tip2View = (TextView) findView(R.id.tvTip2);
        nextButton = (TextView) findView(R.id.tvNext);  //下一步按钮

        nextButton.setOnClickListener(this);
        // tip2View's id has no case in onClick, so a tap does nothing until loadCertInfo sets its
        // own listener.
        tip2View.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        //设置标题栏
        titleBar.setTitle("实名认证");
        titleBar.initBackButton();
        // In editable mode the back arrow does not just close: the screen stays open until the
        // name passes the checks and the server accepts the update.
        titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils2.show(MineEditNameActivity.this, "名字不能为空", alertLayout);
                } else if (name.length() < 2 || name.length() > 6 || !isValidName(name)) {
                    ToastUtils2.show(MineEditNameActivity.this, "真实姓名只能为2-6位简体中文", alertLayout);
                } else {
                    //执行更新
                    updateField("contact_name", name);
                }
            }
        });

        loadPortrait(true);
        //设置初始姓名
        nameEdit.setText(name);
        nameView.setText(name);
        // Any mode other than 1000 turns the screen read-only.
        if (mode != 1000) {
            nameEdit.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.GONE);
            idCardTip.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            idCardTip.setText("身份证：");
            idCardTip.setTextColor(Color.parseColor("#999999"));
            clearButton.setVisibility(View.GONE);
            tipView.setText("实名认证信息如需修改，请联系");
            tip2View.setVisibility(View.VISIBLE);
            // Replaces the validating listener set above, so in read-only mode the back arrow
            // closes without any check or update.
            titleBar.setLeftImageOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            // The certificate request is made only in read-only mode.
            loadCertInfo();
        }
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //清除文本
            case R.id.ivClear:
                nameEdit.setText("");
                break;

            //下一步认证
            case R.id.tvNext:
                submitName();
                break;

            default:
                break;
        }
    }

    //加载 我的证书详细信息
    private void loadCertInfo() {
        LoadingDialog loader = new LoadingDialog(this);
        // No parameters are posted; every failure path only logs, leaving the placeholder texts in
        // place.
        loader.post(ApiUrls.BASE_URL + ApiUrls.CERT_INFO, null, new HttpRequest.HttpCallback() {
            @Override
            public void onError(int code) {
                AppUtils.logError("MineDetailInfo", "code: " + code);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onException(Exception e) {
                AppUtils.logError("MineDetailInfo", "e: " + e.getMessage());
            }

            @Override
            public void onFailure(int code) {
                AppUtils.logError("MineDetailInfo", "code: " + code);
            }

            @Override
            public void onSuccess(String content) {
                final MineCertNameInfo info = AppUtils.parseJson(content, MineCertNameInfo.class);
                // Audit "1" gets the review icon and "2" the verified icon; any other value leaves
                // nameView without a right-hand drawable.
                if ("1".equals(info.data.audit)) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mine_review, 0);
                } else if ("2".equals(info.data.audit)) {
                    nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mine_realname, 0);
                }
                idCardTip.setText("身份证：" + maskCertNo(info.data.cert));
                // The contact name becomes the tappable link text, and the listener below replaces
                // the activity as its click handler.
                tip2View.setText(info.data.xzs.contact_name);
                tip2View.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The chat is opened with the contact's uid, name, auth flag and relation
                        // taken from the same response.
                        Intent intent = MessageChatAcitivty.createIntent(MineEditNameActivity.this, info.data.xzs.uid, info.data.xzs.contact_name, info.data.xzs.auth_flag, info.data.xzs.relation);
                        AppUtils.startActivity(MineEditNameActivity.this, intent);
                    }
                });
            }
        }, true, false);
    }

    //加载头像
    private void loadPortrait(boolean useCache) {
        // The current user's uid is filled into the photo path template to form the portrait URL.
        String url = AppUtils.formatUrl(UserSession.info.uid, ApiUrls.BASE_URL + "/uploads/photos/%s/m_%s.png");
        // true shows a cached image; false asks ImageLoader for a fresh copy.
        if (useCache) {
            ImageLoader.displayCached(this, url, portraitView);
        } else {
            ImageLoader.displayFresh(this, url, portraitView);
        }
    }

    //下一步
    private void submitName() {
        // Uses the same checks as the back arrow, but this path does not save the name to the
        // server.
        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.show(this, "名字不能为空", alertLayout);
        } else if (name.length() < 2 || name.length() > 6 || !isValidName(name)) {
            ToastUtils2.show(this, "真实姓名只能为2-6位简体中文", alertLayout);
        } else {
            //转到认身份证认证
            Intent intent = new Intent(this, CertificationActivity.class);
            // Opens the certification screen on tab 1.
            intent.putExtra("tab", 1);
            startActivity(intent);
            // RESULT_OK is set before finish so the caller sees success once this screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }

    //执行字段更新
    private void updateField(final String field, final String value) {
        LoadingDialog loader = new LoadingDialog(this);
        // The map holds exactly one entry, the field name mapped to its new value.
        Map<String, String> params = new HashMap<>();
        params.put(field, value);
        loader.post(ApiUrls.BASE_URL + ApiUrls.UPDATE_NAME, params, new HttpRequest.HttpCallback() {
            @Override
            public void onError(int code) {
                AppUtils.logError("MineDetailInfo", "code: " + code);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onException(Exception e) {
                AppUtils.logError("MineDetailInfo", "e: " + e.getMessage());
            }

            @Override
            public void onFailure(int code) {
                AppUtils.logError("MineDetailInfo", "code: " + code);
            }

            @Override
            public void onSuccess(String content) {
                //保存更新并返回
                UserSession.info.contact_name = value;
                UserStore.saveContactName(MineEditNameActivity.this, value);
                setResult(RESULT_OK);
                // Closing happens only on success; errors just log, so the user stays here and can
                // retry.
                finish();
            }
        }, true, false);
    }

    //是否中文
    private boolean isValidName(String name) {
        // The range U+4E00 to U+9FA5 covers the common CJK unified ideographs; matches() needs the
        // whole string inside it, so a space, digit or Latin letter anywhere fails.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]+");
        Matcher m = p.matcher(name);
        return m.matches();
    }

    private String maskCertNo(String cert) {
        // Null or empty input gives "".
        if (TextUtils.isEmpty(cert)) {
            return "";
        } else {
            // Keeps the first ten characters and the last one, with seven asterisks between:
            // "ABCDEFGHIJKLMNOPQR" becomes "ABCDEFGHIJ*******R".
            return cert.substring(0, 10) + "*******" + cert.substring(cert.length() - 1, cert.length());
        }
    }
}
