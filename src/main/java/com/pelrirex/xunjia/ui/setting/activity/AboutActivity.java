/*
 * Shows the about screen: the base activity inflates the layout from getLayoutId, the title bar
 * gets the about title, and init fills the version field from the app version name.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.widget.TextView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.xunjia.R;

public class AboutActivity extends BaseTitleBarActivity{
    private TextView tvVersion;
    @Override
    public void init() {
        tvVersion = findView(R.id.tvVersion);
        // Any exception while setting the version text is printed, and the field keeps whatever
        // text the layout gives it.
        try {
            tvVersion.setText(AppContext.APP_VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.more_about);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_about;
    }
}
