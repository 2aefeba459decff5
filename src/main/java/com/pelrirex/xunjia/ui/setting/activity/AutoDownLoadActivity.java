/*
 * Lets the user turn automatic downloading on or off with one selectable image. init reads the
 * stored flag into isAutoDownload and into the view's selected state, and each click flips the
 * field, the view and the stored value together.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.widget.ImageView;

import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;

import rx.functions.Action1;

public class AutoDownLoadActivity extends BaseTitleBarActivity {

    private ImageView mIvWifiSelector;
    private boolean isAutoDownload;

    @Override
    public void init() {
        mIvWifiSelector = (ImageView) findView(R.id.ivWifiSelector);
        // Defaults to true when nothing is stored yet, so the toggle starts selected.
        isAutoDownload = (Boolean) SPHelp.getAppParam("com.pelrirex.xunjia.is_auto_download", true);
        mIvWifiSelector.setSelected(isAutoDownload);
    }

    @Override
    public void setListener() {
        ClickView(mIvWifiSelector).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                // The field drives both the view and the preference, which keeps the two in step.
                isAutoDownload = !isAutoDownload;
                mIvWifiSelector.setSelected(isAutoDownload);
                SPHelp.setAppParam("com.pelrirex.xunjia.is_auto_download", isAutoDownload);
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.auto_download_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_download;
    }
}
