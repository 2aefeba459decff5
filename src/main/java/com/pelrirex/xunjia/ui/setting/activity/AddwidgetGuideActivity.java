/*
 * Shows a fixed guide screen for adding a widget: the base activity inflates the layout from
 * getLayoutId, and this class only sets the title, with no views or listeners to wire.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.xunjia.R;

public class AddwidgetGuideActivity extends BaseTitleBarActivity {

    @Override
    public void init() {
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.addwidget_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_addwidget;
    }
}
