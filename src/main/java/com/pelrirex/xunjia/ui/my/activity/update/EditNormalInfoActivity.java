/*
 * A single screen edits one profile field, chosen by the integer type in the launch intent.
 * getExtra reads that type and, for most types, a prefilled value, turning the placeholder "未填写"
 * into an empty string. init binds the views, then initView sets the hints, input types and
 * visible layout for that type, while initTitleBar sets the title and wires the save button to
 * updateInfo. updateInfo reads the typed text or the sex choice, validates it, and passes it to
 * the presenter's updateMyInfo in the argument slot that belongs to the type. initView,
 * initTitleBar and updateInfo all read mType, so getExtra must run before them.
 */
package com.pelrirex.xunjia.ui.my.activity.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.base.IBaseView;
import com.pelrirex.xunjia.ui.my.presenter.UpdateMyInfoPresenter;
import com.pelrirex.xunjia.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.functions.Action1;

/**
 * 公用的编辑栏页面
 */
public class EditNormalInfoActivity extends BaseTitleBarActivity<UpdateMyInfoPresenter> implements IBaseView {

    // 昵称
    public static final int EDIT_TYPE_NICKNAME = 1000;
    // 从业年限
    public static final int EDIT_TYPE_WORK_TIME = 1001;
    // 所在部门
    public static final int EDIT_TYPE_COMPANY_GROUP = 1002;
    // 邮箱
    public static final int EDIT_TYPE_EMAIL = 1003;
    // 电话
    public static final int EDIT_TYPE_TEL = 1004;

    /**
     * Further type codes: the set runs from 1000 to 1009, with 1006 (QQ) declared further down.
     */
    public static final int EDIT_TYPE_FAX = 1005;
    public static final int EDIT_TYPE_PHONE = 1007;
    public static final int EDIT_TYPE_INTRO = 1008;
    public static final int EDIT_TYPE_SEX = 1009;

    /**
     * Intent extra that carries one of the EDIT_TYPE codes. When it is missing, getExtra reads 0,
     * which matches no type.
     */
    public static final String KEY_UI_TYPE = "type";
    // 关键字
    public static final String KEY_WORK_TIME = "job_time";
    /**
     * Extra keys for the prefilled value. Each one is read only when mType is the matching type.
     */
    public static final String KEY_COMPANY_GROUP = "dept";
    public static final String KEY_TEL = "contact_tel";
    public static final String KEY_FAX = "fax";

    /**
     * Value to submit, filled by updateInfo. For the sex type it holds the code "1" or "2" rather
     * than typed text.
     */
    private String content;
    private int mType;
    private EditText etContent;
    private TextView tvTip;
    private EditText etLongContent;
    private View vLine1;
    /**
     * Stays null for types that read no extra, such as nickname and email, or when the caller did
     * not put the matching key.
     */
    private String defValue;

    /**
     * Selection marks for the sex layout. updateInfo treats whichever mark is VISIBLE as the
     * chosen value.
     */
    private ImageView imageWomenSelect;
    private ImageView imgManSelect;
    private LinearLayout llContent;
    private LinearLayout llNormLayout;
    private LinearLayout llSexLayout;
    public static final String KEY_PHONE = "phone";
    public static final String KEY_INTRO = "self_intro";
    public static final String KEY_SEX = "sex";
    public static final int EDIT_TYPE_QQ = 1006;
    public static final String KEY_QQ = "qq";
    /**
     * Builds the presenter for this view. updateInfo sends its requests through it.
     */
    @Override
    public UpdateMyInfoPresenter getPresenter() {
        return new UpdateMyInfoPresenter(this);
    }

    @Override
    public void getExtra() {
        super.getExtra();
        // finish() only schedules the close and the method keeps running. With mType 0, none of
        // the checks below match, so defValue stays null.
        mType = getIntent().getIntExtra(KEY_UI_TYPE, 0);
        if (mType == 0) {
            finish();
        }
        if (mType == EDIT_TYPE_PHONE) {
            defValue = getIntent().getStringExtra(KEY_PHONE);
        }
        if (mType == EDIT_TYPE_INTRO) {
            defValue = getIntent().getStringExtra(KEY_INTRO);
        }
        if (mType == EDIT_TYPE_SEX) {
            defValue = getIntent().getStringExtra(KEY_SEX);
        }
        if (mType == EDIT_TYPE_COMPANY_GROUP) {
            defValue = getIntent().getStringExtra(KEY_COMPANY_GROUP);
        }
        if (mType == EDIT_TYPE_WORK_TIME) {
            defValue = getIntent().getStringExtra(KEY_WORK_TIME);
        }
        if (mType == EDIT_TYPE_TEL) {
            defValue = getIntent().getStringExtra(KEY_TEL);
        }
        if (mType == EDIT_TYPE_FAX) {
            defValue = getIntent().getStringExtra(KEY_FAX);
        }
        if (mType == EDIT_TYPE_QQ) {
            defValue = getIntent().getStringExtra(KEY_QQ);
        }
        // The placeholder "未填写" from the caller is cleared, so the field shows its hint instead of
        // that text.
        if (defValue != null) {
            if ("未填写".equals(defValue)) {
                defValue = "";
            }
        }
    }

    /**
     * Sets only the type. A caller that wants a prefilled field must add the matching KEY_ extra
     * to the returned intent.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, EditNormalInfoActivity.class);
        intent.putExtra(KEY_UI_TYPE, type);
        return intent;
    }


    @Override
    public void init() {
        etContent = (EditText) findView(R.id.etContent);
        tvTip = (TextView) findView(R.id.tvTip);
        vLine1 = findView(R.id.vLine1);
        etLongContent = (EditText) findView(R.id.etLongContent);
        llContent = (LinearLayout) findView(R.id.llContent);
        llNormLayout = (LinearLayout) findView(R.id.llNormLayout);
        llSexLayout = (LinearLayout) findView(R.id.llSexLayout);
        imageWomenSelect = (ImageView) findView(R.id.imageWomenSelect);
        imgManSelect = (ImageView) findView(R.id.imgManSelect);
        // initView depends on every view above, so the lookups must come first.
        initView();
    }

    /**
     * Each block adjusts the shared layout for one type. The sex type swaps llNormLayout for
     * llSexLayout, and the intro type hides the single-line row and shows the multi-line
     * etLongContent instead.
     */
    private void initView() {
        if (mType == EDIT_TYPE_NICKNAME) {
            etContent.setHint("4-20字符，仅限中英文、数字");
            tvTip.setText("不可修改，可作为登录账号");
        }
        if (mType == EDIT_TYPE_SEX) {
            llNormLayout.setVisibility(View.GONE);
            llSexLayout.setVisibility(View.VISIBLE);
            // Only the exact words for male or female mark a choice. Any other prefill leaves both
            // marks as the layout defines them.
            if ("男".equals(defValue)) {
                imgManSelect.setVisibility(View.VISIBLE);
            } else if ("女".equals(defValue)) {
                imageWomenSelect.setVisibility(View.VISIBLE);
            }
        }
        if (mType == EDIT_TYPE_WORK_TIME) {
            etContent.setHint("");
            etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvTip.setVisibility(View.GONE);
            etContent.setText(defValue);
        }
        if (mType == EDIT_TYPE_INTRO) {
            llContent.setVisibility(View.GONE);
            vLine1.setVisibility(View.GONE);
            tvTip.setVisibility(View.GONE);
            etLongContent.setVisibility(View.VISIBLE);
            etLongContent.setText(defValue);
        }
        if (mType == EDIT_TYPE_COMPANY_GROUP) {
            etContent.setHint("请输入所在部门");
            tvTip.setVisibility(View.GONE);
            etContent.setText(defValue);
        }
        if (mType == EDIT_TYPE_EMAIL) {
            etContent.setHint("请输入邮箱");
            etContent.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            tvTip.setVisibility(View.GONE);
        }
        if (mType == EDIT_TYPE_TEL) {
            etContent.setHint("请输入办公电话");
            etContent.setInputType(InputType.TYPE_CLASS_PHONE);
            tvTip.setVisibility(View.GONE);
            // setMaxEms limits the field's width in ems, not the number of characters that can be
            // typed.
            etContent.setMaxEms(50);
            etContent.setText(defValue);
        }
        if (mType == EDIT_TYPE_FAX) {
            etContent.setHint("请输入传真");
            etContent.setInputType(InputType.TYPE_CLASS_PHONE);
            tvTip.setVisibility(View.GONE);
            etContent.setText(defValue);
        }
        if (mType == EDIT_TYPE_QQ) {
            etContent.setHint("请输入QQ号");
            etContent.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvTip.setVisibility(View.GONE);
            etContent.setText(defValue);
        }
        // Every type except sex posts a request that shows the soft keyboard for etContent after
        // 1000 ms.
        if (mType != EDIT_TYPE_SEX) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Utils.showSoftInput(EditNormalInfoActivity.this, etContent);
                }
            }, 1000);
        }
    }

    @Override
    public void setListener() {
        // The two handlers keep the marks mutually exclusive. A tap changes state only when the
        // tapped mark is exactly INVISIBLE, so the layout must start unselected marks as
        // INVISIBLE.
        ClickView(findView(R.id.llWomen)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (imageWomenSelect.getVisibility() == View.INVISIBLE) {
                    imageWomenSelect.setVisibility(View.VISIBLE);
                    imgManSelect.setVisibility(View.INVISIBLE);
                }
            }
        });
        ClickView(findView(R.id.llMan)).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                if (imgManSelect.getVisibility() == View.INVISIBLE) {
                    imgManSelect.setVisibility(View.VISIBLE);
                    imageWomenSelect.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_edit_normal;
    }


    @Override
    public void success() {
        // Reports RESULT_OK to a caller that started this screen for a result, then closes it.
        setResult(RESULT_OK);
        ToastUtil.showToast(this, "修改成功");
        finish();
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        // Default title, kept only when mType matches none of the checks below. Each matching
        // check overwrites it.
        titleBar.setTitleText("修改手机");
        titleBar.setRightVisible(true);
        titleBar.setRightText("保存");
        if (mType == EDIT_TYPE_NICKNAME) {
            titleBar.setTitleText("昵称");
        }
        if (mType == EDIT_TYPE_SEX) {
            titleBar.setTitleText("性别");
        }
        if (mType == EDIT_TYPE_WORK_TIME) {
            titleBar.setTitleText("从业年限");
        }
        if (mType == EDIT_TYPE_INTRO) {
            titleBar.setTitleText("自我介绍");
        }
        if (mType == EDIT_TYPE_COMPANY_GROUP) {
            titleBar.setTitleText("所在部门");
        }
        if (mType == EDIT_TYPE_EMAIL) {
            titleBar.setTitleText("邮箱");
        }
        if (mType == EDIT_TYPE_TEL) {
            titleBar.setTitleText("办公电话");
        }
        if (mType == EDIT_TYPE_FAX) {
            titleBar.setTitleText("传真");
        }
        if (mType == EDIT_TYPE_QQ) {
            titleBar.setTitleText("QQ");
        }
        titleBar.setOnRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateInfo();
            }
        });
    }

    /**
     * Reads from etLongContent for the intro type and from etContent for every other type.
     */
    private void updateInfo() {
        if (mType == EDIT_TYPE_INTRO) {
            content = ((EditText) findView(R.id.etLongContent)).getText().toString();
        } else {
            content = ((EditText) findView(R.id.etContent)).getText().toString();
        }
        // For sex, the typed text is replaced by "1" when the male mark is visible or "2" when the
        // female mark is visible. With neither visible, a toast is shown and nothing is sent.
        if (mType == EDIT_TYPE_SEX) {
            if (((ImageView) findView(R.id.imgManSelect)).getVisibility() == View.VISIBLE) {
                content = "1";
            } else if (((ImageView) findView(R.id.imageWomenSelect)).getVisibility() == View.VISIBLE) {
                content = "2";
            } else {
                ToastUtil.showToast(this, "请选择性别");
                return;
            }
        }
        // This runs after the sex branch, so a chosen sex code passes. An empty field shows a
        // toast and stops.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, "内容不能为空");
            return;
        }
        // A nickname is refused if checkSpecial finds any listed symbol. For example, "abc_1"
        // passes because the underscore is not in the class, while "a.b" fails.
        if (mType == EDIT_TYPE_NICKNAME) {
            if (checkSpecial(content)) {
                ToastUtil.showToast(this, "昵称不能有特殊字符");
                return;
            }
        }
        // updateMyInfo takes ten positional arguments, and only the slot for the current type is
        // non-null. Nickname goes in the 2nd, QQ in the 3rd, intro in the 4th, work time in the
        // 5th, department in the 6th, office phone in the 9th and fax in the 10th.
        if (mType == EDIT_TYPE_NICKNAME) {
            mPresenter.updateMyInfo(null, content, null, null, null, null, null, null, null, null);
        }
        if (mType == EDIT_TYPE_WORK_TIME) {
            mPresenter.updateMyInfo(null, null, null, null, content, null, null, null, null, null);
        }
        if (mType == EDIT_TYPE_INTRO) {
            mPresenter.updateMyInfo(null, null, null, content, null, null, null, null, null, null);
        }
        if (mType == EDIT_TYPE_COMPANY_GROUP) {
            mPresenter.updateMyInfo(null, null, null, null, null, content, null, null, null, null);
        }
        if (mType == EDIT_TYPE_TEL) {
            mPresenter.updateMyInfo(null, null, null, null, null, null, null, null, content, null);
        }
        if (mType == EDIT_TYPE_FAX) {
            mPresenter.updateMyInfo(null, null, null, null, null, null, null, null, null, content);
        }
        if (mType == EDIT_TYPE_QQ) {
            mPresenter.updateMyInfo(null, null, content, null, null, null, null, null, null, null);
        }
    }


    /**
     * 判断是否包含特殊符号
     *
     * @return 包含返回true
     */
    private boolean checkSpecial(String name) {
        // One character class holds ASCII and full-width punctuation. find() returns true on the
        // first match anywhere in the string, so a single symbol is enough.
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }

}
