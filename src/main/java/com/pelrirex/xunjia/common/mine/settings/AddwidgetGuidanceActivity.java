/*
 * Shows the guidance screen for adding the desktop widget: it sets the layout, binds and fills in
 * the title, and wires the back arrow and the back key to close the screen through AppUtils.
 */
package com.pelrirex.xunjia.common.mine.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;

/**
 * 桌面微件引导页
 */
public class AddwidgetGuidanceActivity extends Activity {
    /**
     * 头部标题
     */
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addwidget);

        reserved();
        // bindViews must run before showTitle, because showTitle writes into titleView.
        bindViews();
        showTitle();

        setBackListener();
    }

    /**
     * 空的保留方法
     */
    private void reserved() {

    }

    private void setBackListener() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishActivity(AddwidgetGuidanceActivity.this);
            }
        });
    }

    /**
     * 标题
     */
    private void showTitle() {
        titleView.setText(R.string.addwidget_title);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Releasing back closes the screen and returns true, which consumes the event so the
        // default key-up handling does not also see it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtils.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
    }

}
