/*
 * Provides a form for sending a GET request to a server endpoint and viewing the raw response.
 * Clicking submit validates the endpoint name and builds the URL from it. It then parses the
 * parameter field as JSON into a map and passes both, with the two checkbox flags, to the loading
 * dialog's httpGet. Every failure callback ends in a toast and a dialog dismissal; success hands
 * the response string to TestHttpResultActivity under the "result" key.
 */
package com.pelrirex.xunjia.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.ToastHelper;

import java.util.Map;

public class TestHttpGetActivity extends BaseActivity implements
        View.OnClickListener {
    private EditText urlInput;
    private EditText paramInput;
    private Button submitButton;
    private CheckBox paramCheckBox;
    private CheckBox resultCheckBox;
    private LinearLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so anything the base class runs during its
        // own onCreate can already find these views.
        setContentView(R.layout.activity_test_http_get);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void initViews() {
        urlInput = (EditText) findView(R.id.edit_test_http_get_url);
        paramInput = (EditText) findView(R.id.edit_test_http_get_param);
        submitButton = (Button) findView(R.id.btn_test_http_get_submit);
        paramCheckBox = (CheckBox) findView(R.id.chk_test_http_get_param);
        resultCheckBox = (CheckBox) findView(R.id.chk_test_http_get_result);
        rootLayout = (LinearLayout) findView(R.id.ll_test_http_get_root);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // Only the submit button gets a listener; the checkboxes are read directly when a request
        // is sent.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_test_http_get_submit:
                boolean validate = validateInput();
                // Nothing is sent when validation fails; validateInput has already shown its own
                // toast in that case.
                if (validate) {
                    sendRequest();
                }
                break;
        }
    }

    /**
     * 发送请求
     */
    public void sendRequest() {

        // For example, the endpoint name "user/list" gives baseUrl + "/cncnsoft.php/user/list?" +
        // commonParams; the name is trimmed but not URL-encoded.
        String url = ApiUrls.baseUrl + "/cncnsoft.php/"
                + urlInput.getText().toString().trim() + "?" + ApiUrls.commonParams;

        Map<String, String> paramMap;
        try {
            // The parameter field must hold a JSON object; any exception while parsing it shows a
            // toast and returns before a request or dialog is started.
            paramMap = (Map<String, String>) CommUtil.fromJson(paramInput.getText().toString().trim(), Map.class);
        } catch (Exception e) {
            ToastHelper.showErrorToast(this, "请求参数错误，请检查！", rootLayout);
            return;
        }

        // Both checkbox states are read once here, so toggling them while the request is in flight
        // does not change it.
        boolean showParam = paramCheckBox.isChecked();
        boolean showResult = resultCheckBox.isChecked();

        getLoadingDialog(getString(R.string.loading)).httpGet(
                url, paramMap, new ApiRequestHelper.ApiCallback() {

                    @Override
                    public void onServiceError(int statusCode) {
                        ToastHelper.showErrorToast(TestHttpGetActivity.this,
                                "亲，服务出错了！，响应码：" + statusCode, rootLayout);
                        dataHelper.dismissDialog();
                    }

                    @Override
                    public void onNoNetwork() {
                        ToastHelper.showErrorToast(TestHttpGetActivity.this,
                                "亲，网络出错了！", rootLayout);
                        dataHelper.dismissDialog();
                    }

                    // A parse error shows a toast and closes the dialog.
                    @Override
                    public void onParseError(Exception e) {
                        ToastHelper.showErrorToast(TestHttpGetActivity.this,
                                "亲，数据解析出错了！", rootLayout);
                        dataHelper.dismissDialog();
                    }

                    @Override
                    public void onBusinessError(int resultCode) {
                        // onServiceError appends a response code and onBusinessError a result code
                        // to otherwise similar messages, which keeps the two failure kinds apart.
                        ToastHelper.showErrorToast(TestHttpGetActivity.this,
                                "亲，服务出错了！，状态码：" + resultCode, rootLayout);
                        dataHelper.dismissDialog();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The dialog is closed before navigating, and the "result" extra key must
                        // match the one TestHttpResultActivity reads.
                        dataHelper.dismissDialog();
                        Intent intent = new Intent(TestHttpGetActivity.this, TestHttpResultActivity.class);
                        intent.putExtra("result", result);
                        CommUtil.startActivityWithAnim(TestHttpGetActivity.this, intent);
                    }
                }, showParam, showResult);
    }


    /**
     * 验证输入
     *
     * @return 输入合法返回true，否则false
     */
    public boolean validateInput() {
        boolean flag = true;

        // The untrimmed text is checked, so only a completely empty field fails; a field of spaces
        // passes and is trimmed to empty when the URL is built.
        if (TextUtils.isEmpty(urlInput.getText().toString())) {
            ToastHelper.showErrorToast(this, "接口名称不能为空", rootLayout);
            flag = false;
        }

        return flag;
    }

}
