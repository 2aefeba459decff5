/*
 * Collects a rating for one order, made of three star scores, one of five summary phrases and free
 * text, and posts it to the order-rate endpoint. onCreate reads the order number from the
 * launching intent, binds views, builds the title bar and loading dialog, and then attaches the
 * click and text listeners. Taps on the phrase text views update selectedSummary. The confirm
 * button runs validation and then submission. A successful response sets result code 123 and
 * closes the screen.
 */
package com.pelrirex.xunjia.common.purchase.mypurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.customviews.StarLevelView;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.http.LoadingDialog;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;
import com.pelrirex.xunjia.common.frame.utils.ToastUtils2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.ShelvesNoteActivity;

import java.util.HashMap;
import java.util.Map;

public class OrderAppraiseActivity extends Activity implements View.OnClickListener {

    private Button backButton;
    private Button confirmButton;
    private RelativeLayout alertLayout;
    private StarLevelView starView1;
    private StarLevelView starView2;
    private StarLevelView starView3;
    private TextView appraiseText1;
    private TextView appraiseText2;
    private TextView appraiseText3;
    private TextView appraiseText4;
    private TextView appraiseText5;
    private EditText contentEdit;
    private TextView contentCountText;
    private LoadingDialog loadingDialog;
    private TitleBar titleBar;
    /**
     * Order number read from the "orderNo" intent extra and sent as order_no; it stays null if the
     * extra is absent.
     */
    private String orderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_appraise);

        readIntentExtras();
        bindViews();
        initNoteHelper();
        // Must run after bindViews, because the dialog is attached to alertLayout, which is still
        // null before that.
        initLoadingDialog();
        bindListeners();
    }

    private void readIntentExtras() {
        orderNo = getIntent().getStringExtra("orderNo");
    }

    private void bindViews() {
        // 获取控件
        alertLayout = (RelativeLayout) findViewById(R.id.rlAlert);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        backButton = (Button) findViewById(R.id.btnBack);
        contentCountText = (TextView) findViewById(R.id.tvContentNum);
        appraiseText1 = (TextView) findViewById(R.id.tv_appraise_1);
        appraiseText2 = (TextView) findViewById(R.id.tv_appraise_2);
        appraiseText3 = (TextView) findViewById(R.id.tv_appraise_3);
        appraiseText4 = (TextView) findViewById(R.id.tv_appraise_4);
        appraiseText5 = (TextView) findViewById(R.id.tv_appraise_5);
        starView1 = (StarLevelView) findViewById(R.id.slv_1);
        starView2 = (StarLevelView) findViewById(R.id.slv_2);
        starView3 = (StarLevelView) findViewById(R.id.slv_3);
        contentEdit = (EditText) findViewById(R.id.etContent);
    }

    private void bindListeners() {
        // 监听器绑定
        appraiseText1.setOnClickListener(this);
        appraiseText2.setOnClickListener(this);
        appraiseText3.setOnClickListener(this);
        appraiseText4.setOnClickListener(this);
        appraiseText5.setOnClickListener(this);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        contentEdit.addTextChangedListener(contentWatcher);
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this, getString(R.string.loading));
        loadingDialog.attachAlertView(alertLayout);
    }

    private void initNoteHelper() {
        // The title bar's right action opens ShelvesNoteActivity with the TRAVEL note type.
        titleBar = new TitleBar(this, new TitleBar.TitleBarListener() {

            @Override
            public void onRightClick() {
                Intent intent = new Intent(OrderAppraiseActivity.this, ShelvesNoteActivity.class);
                intent.putExtra("com.pelrirex.xunjia.KEY_NOTE_TYPE", ShelvesNoteActivity.NoteType.TRAVEL);
                AppUtils.launchActivity(OrderAppraiseActivity.this, intent);
            }
        });
        titleBar.setTitle(R.string.order_detail_travel);
        titleBar.setRightIcon(R.drawable.send_rules);
    }

    /**
     * Number of the chosen summary phrase, 1 to 5 as set by onAppraiseSelected; -1 means none is
     * chosen and makes validateInput fail.
     */
    private int selectedSummary = -1;

    // 提交评价
    public void submitAppraise() {
        // Nothing is sent unless validation passes. Star levels and selectedSummary go out as
        // decimal strings, so a first rating of 4 stars becomes rate_score1=4.
        if (validateInput()) {
            Map<String, String> params = new HashMap<String, String>();
            // The uid is read from the static UserSession.userInfo, so userInfo must be set before
            // submitting or this line throws a NullPointerException.
            params.put("uid", UserSession.userInfo.uid);
            params.put("order_no", orderNo);
            params.put("rate_score1", (starView1.getSelectLevel() + ""));
            params.put("rate_score2", (starView2.getSelectLevel() + ""));
            params.put("rate_score3", (starView3.getSelectLevel() + ""));
            params.put("rate_summary", (selectedSummary + ""));
            params.put("rate_content", contentEdit.getText().toString());
            loadingDialog.sendRequest(ApiUrls.baseUrl + ApiUrls.orderRatePath, params, submitCallback, true,
                    false);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one tip: any star view
     * still at level 0, then no phrase chosen, then fewer than 5 characters of text. For example,
     * all stars and a phrase set with 4 characters typed fails only on the length check.
     */
    private boolean validateInput() {
        // 判断评价星级是否选中
        if ((starView1.getSelectLevel() == 0) || (starView2.getSelectLevel() == 0)
                || (starView3.getSelectLevel() == 0)) {
            ToastUtils2.showTip(this, R.string.error_not_select_star, alertLayout);
            return false;
        }

        // 判断评价信息语句是否选择
        if (selectedSummary == -1) {
            ToastUtils2.showTip(this, R.string.error_not_appraise, alertLayout);
            return false;
        }

        // 判断评价内容是否合理
        if (contentEdit.getText().length() < 5) {
            ToastUtils2.showTip(this, R.string.error_appraise_content, alertLayout);
            return false;
        }
        return true;
    }

    // 清空选择的评价语句
    private void clearAppraiseSelection() {
        appraiseText1.setSelected(false);
        appraiseText2.setSelected(false);
        appraiseText3.setSelected(false);
        appraiseText4.setSelected(false);
        appraiseText5.setSelected(false);
    }

    // 提交评价后的回调
    HttpRequest.HttpCallback submitCallback = new HttpRequest.HttpCallback() {

        @Override
        public void onSuccess(String jsonString) {
            loadingDialog.dismiss();
            AppUtils.log("OrderAppraiseActivity", jsonString);
            ToastUtils2.showColorTip(OrderAppraiseActivity.this, R.color.green, "成功评价");
            // Result code 123 tells the launching activity that the rating was submitted.
            setResult(123);
            finish();
        }

        @Override
        public void onServiceError(int error_msg) {
            // Every failure callback only logs and dismisses the dialog. The form stays open with
            // its inputs intact, so the user can submit again.
            AppUtils.log("OrderAppraiseActivity", "serviceError");
            loadingDialog.dismiss();
        }

        @Override
        public void onResolveDataError(Exception e) {
            AppUtils.log("OrderAppraiseActivity", "resolveDataError");
            loadingDialog.dismiss();
        }

        @Override
        public void onResponseError(int error_msg) {
            AppUtils.log("OrderAppraiseActivity", "responseError " + error_msg);
            loadingDialog.dismiss();
        }

        @Override
        public void onNoNetwork() {
            AppUtils.log("OrderAppraiseActivity", "noNetWorkError");
            loadingDialog.dismiss();
        }
    };

    @Override
    public void onClick(View v) {

        // 如果是textview类型直接设置评价语句的选中状态
        if (TextView.class.equals(v.getClass())) {
            
            // This branch is taken only when the view's class is exactly TextView, which holds for
            // the five phrase views. Clearing all five before selecting the tapped one keeps at
            // most one phrase selected.
            clearAppraiseSelection();
            v.setSelected(true);
            onAppraiseSelected(v);
            
        } else {
            // Buttons arrive here because their getClass() is Button rather than TextView, even
            // though Button extends TextView.
            switch (v.getId()) {
                // 返回按钮
                case R.id.btnBack: {
                    finish();
                    break;
                }

                // 提交按钮
                case R.id.btnConfirm: {
                    submitAppraise();
                    break;
                }
            }
        }

    }

    // 设置选中评价的语句
    private void onAppraiseSelected(View v) {
        // Maps each phrase view to its summary number; an id outside the five leaves
        // selectedSummary unchanged.
        switch (v.getId()) {
            case R.id.tv_appraise_1:
                selectedSummary = 1;
                break;
            case R.id.tv_appraise_2:
                selectedSummary = 2;
                break;
            case R.id.tv_appraise_3:
                selectedSummary = 3;
                break;
            case R.id.tv_appraise_4:
                selectedSummary = 4;
                break;
            case R.id.tv_appraise_5:
                selectedSummary = 5;
                break;
            default:
                break;
        }

    }

    // 输字数监听器
    TextWatcher contentWatcher = new TextWatcher() {
        // 输入文字时处理
        @Override
        public void onTextChanged(CharSequence s, int start, int befoe, int count) {
        }

        // 输入之前处理
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // 输入之后处理
        @Override
        public void afterTextChanged(Editable s) {
            // Remaining characters out of 200, shown in the counter. Typing 205 characters gives
            // -5, which is drawn in red, while 150 characters gives 50 in the normal title colour.
            int num = 200 - s.length();
            // 字符数超过200时变色
            if (num < 0) {
                contentCountText
                        .setTextColor(getResources().getColor(R.color.red_warn));

            } else {
                contentCountText.setTextColor(getResources().getColor(
                        R.color.text_left_title));
            }
            contentCountText.setText(num + "");
        }
    };

}
