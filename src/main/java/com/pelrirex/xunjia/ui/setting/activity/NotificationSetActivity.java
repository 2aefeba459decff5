/*
 * Serves as a settings menu screen. init finds the rows, restores the floating window checkbox
 * from the "float_switch" app param and builds both cache warning dialogs once. setListener then
 * ties row taps to them: one row opens NoticesSettingActivity, the two cache rows show their
 * prebuilt dialogs, and the floating window row flips its box and stores the result. The listeners
 * use fields set in init, so init must run before any of them fires.
 */
package com.pelrirex.xunjia.ui.setting.activity;

import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.dialog.DialogHelper;
import com.pelrirex.xunjia.util.LaunchUtil;

import rx.functions.Action1;

public class NotificationSetActivity extends BaseTitleBarActivity {
    private LinearLayout llSettingNotice, llSettingCleanDataCache, llSettingCleanImgCache, llFloatWindow;
    private CheckBox cbFloatWindow;
    private Dialog dlgCleanImageCache, dlgCleanDataCache;
    private DialogHelper mDialogHelper;

    @Override
    public void init() {
        mDialogHelper = new DialogHelper(this);
        llSettingNotice = (LinearLayout) findView(R.id.llSettingNotice);
        llSettingCleanDataCache = (LinearLayout) findView(R.id.llSettingCleanDataCache);
        llSettingCleanImgCache = (LinearLayout) findView(R.id.llSettingCleanImgCache);
        llFloatWindow = (LinearLayout) findView(R.id.llFloatWindow);
        cbFloatWindow = (CheckBox) findView(R.id.cbFloatWindow);
        // Defaults to unchecked when nothing is stored; the cast to Boolean relies on the param
        // having been saved as a boolean, as the listener below does.
        cbFloatWindow.setChecked((Boolean) SPHelp.getAppParam("float_switch", false));
        initDialog();
    }

    @Override
    public void setListener() {
        ClickView(llSettingNotice).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(NotificationSetActivity.this, NoticesSettingActivity.class);
            }
        });
        ClickView(llSettingCleanImgCache).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Shows the dialog created once in initDialog instead of building a new one on
                // each tap.
                dlgCleanImageCache.show();
            }
        });
        ClickView(llSettingCleanDataCache).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dlgCleanDataCache.show();
            }
        });
        ClickView(llFloatWindow).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The tap lands on the row, so the box is flipped by hand and the new state is
                // saved, ready to be restored on the next init.
                if (cbFloatWindow.isChecked()) {
                    cbFloatWindow.setChecked(false);
                } else {
                    cbFloatWindow.setChecked(true);
                }
                SPHelp.setAppParam("float_switch", cbFloatWindow.isChecked());
            }
        });
    }

    @Override
    public void initTitleBar(BaseTitleBar titleBar) {
        titleBar.setTitleText(R.string.more_setting);
    }

    private void initDialog() {
        // Replaces the helper created in init with a new one bound to this activity; both dialogs
        // come from this instance.
        mDialogHelper = new DialogHelper(this);
        // On confirm, the listener shows the image cache success toast; onCancel has no body.
        dlgCleanImageCache = mDialogHelper.createWarnDlgNew(getResources().getString(R.string.setting_clean_img_cache_warn).toString(), new DialogHelper.OnDlgClickListener() {
            @Override
            public void onConfirm() {
                ToastUtil.showToast(NotificationSetActivity.this, R.string.setting_clean_img_cache_successed);
            }

            @Override
            public void onCancel() {

            }
        });
        // Same pattern as the image cache dialog, using the data cache warning and success texts.
        dlgCleanDataCache = mDialogHelper.createWarnDlgNew(getResources().getString(R.string.setting_clean_data_cache_warn).toString(), new DialogHelper.OnDlgClickListener() {
            @Override
            public void onConfirm() {
                ToastUtil.showToast(NotificationSetActivity.this, R.string.setting_clean_data_cache_successed);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_setting;
    }
}
