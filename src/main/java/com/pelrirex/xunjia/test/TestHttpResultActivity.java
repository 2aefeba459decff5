/*
 * Shows the response string from the HTTP test screen in a text field, reading it from the
 * launching intent's "result" extra.
 */
package com.pelrirex.xunjia.test;

import android.os.Bundle;
import android.widget.EditText;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;

public class TestHttpResultActivity extends BaseActivity {
    private EditText resultEditText;
    private String result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test_http_result);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
        result = getIntent().getStringExtra("result");
    }

    @Override
    public void initViews() {
        resultEditText = (EditText) findView(R.id.edit_test_http_result_result);
    }

    @Override
    public void initData() {
        // Concatenating with "" turns a missing extra (null) into the text "null" instead of
        // failing.
        resultEditText.setText("" + result);
    }

    @Override
    public void initListeners() {

    }
}
