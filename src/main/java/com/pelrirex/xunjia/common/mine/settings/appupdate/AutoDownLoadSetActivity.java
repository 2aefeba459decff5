/*
 * A settings screen with a single image toggle for automatic download. It reads the current state
 * from MyApplication, shows it as the toggle's selected state, and on each click flips the state,
 * updates the toggle and writes the new value to PrefsStore. The content view is set before
 * super.onCreate, so the layout is in place when the base class's creation runs.
 */
package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.ui.basecomponent.oldtools.BaseActivity;
import com.pelrirex.xunjia.common.frame.utils.AppUtils;
import com.pelrirex.xunjia.common.frame.utils.PrefsStore;
import com.pelrirex.xunjia.common.frame.utils.TitleBar;

/**
 * Wifi状态下自动更新设置
 */

public class AutoDownLoadSetActivity extends BaseActivity implements
        View.OnClickListener {

    private TitleBar titleBar;

    private ImageView wifiSelector;
    /**
     * A local copy of the setting, flipped on each click. It is the value that gets saved.
     */
    private boolean isAutoDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auto_download_set);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParams() {
    }

    @Override
    public void initViews() {
        wifiSelector = (ImageView) findViewById(R.id.ivWifiSelector);
    }

    @Override
    public void initData() {

        // The back callback is empty, so the title bar adds no behaviour of its own on back.
        titleBar = new TitleBar(this,new TitleBar.TitleBarListener(){

            @Override
            public void onBack() {
            }
            
        });
        titleBar.setTitle(R.string.auto_download_title);

        isAutoDownload = ((MyApplication) this.getApplication()).isAutoDownloadEnabled();
        AppUtils.logInfo("AutoDownLoadSetActivity","isAutoDownload-->" + isAutoDownload);

        wifiSelector.setSelected(isAutoDownload);
    }

    @Override
    public void initListeners() {
        wifiSelector.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.ivWifiSelector:

            // The state is flipped first, so both the toggle and the stored preference receive the
            // new value.
            isAutoDownload = !isAutoDownload;
            wifiSelector.setSelected(isAutoDownload);
            saveAutoDownload(isAutoDownload);
            AppUtils.logInfo("AutoDownLoadSetActivity","isAutoDownload-->" + !isAutoDownload);
            break;
        default:
            break;
        }
    }
    
    /**
     * Each call opens a new PrefsStore and writes the value under the
     * "com.pelrirex.xunjia.is_auto_download" key.
     */
    public void saveAutoDownload(boolean isAutoDownload) {

        PrefsStore ps = new PrefsStore(AutoDownLoadSetActivity.this);
        ps.putBoolean("com.pelrirex.xunjia.is_auto_download", isAutoDownload);
    }

}
