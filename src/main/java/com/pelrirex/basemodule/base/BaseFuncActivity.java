/*
 * Base activity for screens backed by a BasePresenter. It creates the presenter through
 * getPresenter and detaches it on destroy. It hides the soft keyboard of every EditText found at
 * creation when the content area is clicked. It maps loading and error callbacks to the activity's
 * dialog and toast. While alive, it is registered on the default EventBus so that it can react to
 * logout and close-page events. It also runs a camera and storage permission request whose outcome
 * is either an event or a dialog leading to the system settings.
 */
package com.pelrirex.basemodule.base;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrirex.api.dao.ErrorThrowable;
import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.basemodule.BaseActivity;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.model.ILoadingView;
import com.pelrirex.basemodule.dialog.DialogUtil;
import com.pelrirex.basemodule.dialog.RemindDialog;
import com.pelrirex.basemodule.model.PermissionInfo;
import com.pelrirex.basemodule.util.Utils;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFuncActivity<T extends BasePresenter> extends BaseActivity implements ILoadingView {

    private static final String TAG = "BaseFuncActivity";

    protected T mPresenter;

    /**
     * 点击空白区域收回键盘
     */
    private List<EditText> mListEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is set before super.onCreate, so it already exists while the base setup
        // runs. It stays null unless a subclass overrides getPresenter.
        mPresenter = getPresenter();
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        getBaseContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏软键盘
                hideAllKeyBoard();
            }
        });
        // Only EditTexts already in the content view at this point are collected; views added
        // later are not tracked.
        getEditTextView((ViewGroup) getBaseContentView());
    }

    /**
     * Walks the view tree depth first, adding each EditText at any depth to mListEditText.
     */
    private void getEditTextView(ViewGroup mainView) {
        if (mListEditText == null) {
            mListEditText = new ArrayList<>();
        }
        int contentViewCount = mainView.getChildCount();
        for (int i = 0; i < contentViewCount; i++) {
            View child = mainView.getChildAt(i);
            if (child instanceof EditText) {
                mListEditText.add((EditText) child);
            }
            if (child instanceof ViewGroup) {
                getEditTextView((ViewGroup) child);
            }
        }
    }

    public T getPresenter() {
        return null;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in onCreate; after this, no events reach the
        // finished activity.
        EventBus.getDefault().unregister(this);
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    /**
     * 隐藏所有已知的键盘
     */
    public void hideAllKeyBoard() {
        if (mListEditText == null) {
            return;
        }
        for (EditText editText : mListEditText) {
            Utils.hideInputKeyboard(editText);
        }
    }

    @Override
    public void showError(ErrorThrowable error) {
        closeLoadingDialog();
        ToastUtil.showToast(error.msg);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        closeLoadingDialog();
    }

    /**
     * Every registered BaseFuncActivity receives this event, and each shows the message in a
     * dialog. Confirming clears the cached data.
     */
    @Subscribe
    public void exitAppEvent(ExitAppEvent exitAppEvent) {
        DialogUtil.showRemindDialog(this, exitAppEvent.msg, new RemindDialog.OnDialogListener() {
            @Override
            public void onSure() {
                CacheManager.clearCacheData();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Subscribe
    public void destoryPage(DestoryPageEvent event){
        if(event!=null){
            finish();
        }
    }

    //权限
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * The request code used by checkCameraPermissions and matched in handlerPermissionResult.
     */
    protected static final int REQUEST_CODE = 0;

    /**
     * type and result are stored until the permission answer arrives and are then sent on in a
     * PermissionInfo.
     */
    private int type;
    private String result;

    /**
     * Asks for storage and camera permissions together; the outcome comes back later through
     * handlerPermissionResult.
     */
    public void checkCameraPermissions(int type, String result) {
        this.type = type;
        this.result = result;
        requestDangerousPermissions(CAMERA_PERMISSIONS, REQUEST_CODE);
    }

    @Override
    public boolean handlerPermissionResult(int requestCode, boolean isOpen) {
        switch (requestCode) {
            case REQUEST_CODE:
                // If granted, a PermissionInfo carrying the saved type and result is posted.
                // Otherwise a dialog offers to open the settings screen.
                if (isOpen) {
                    EventBus.getDefault().post(new PermissionInfo(type, result));
                } else {
                    RemindDialog.show(BaseFuncActivity.this, new RemindDialog.RemindContent("权限申请", "为了保证你正常使用该功能，请前往系统设置开启《存储访问权限》和《相机权限》。", "取消", "去设置"), new RemindDialog.OnDialogListener() {
                        @Override
                        public void onSure() {
                            String phoneModel = Utils.getPhoneModel().toLowerCase();
                            NetWorkLog.d(TAG,"phoneModel = " + phoneModel);
                            Intent settingsIntent;
                            // The first branch matches any lowercased model containing "mi" and
                            // opens a vendor permission editor for this package. The next two
                            // branches match only when the whole lowercased model equals the
                            // string. Any other model gets the standard app details settings
                            // screen, built from a package URI.
                            if (phoneModel.contains("mi")) {
                                //做小米权限适配
                                settingsIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                                ComponentName com = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                                settingsIntent.setComponent(com);
                                settingsIntent.putExtra("extra_pkgname", AppContext.APP_PACKAGE_NAME);
                            } else if ("huawei".equals(phoneModel)) {
                                //适配华为系统
                                settingsIntent = new Intent();
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                                settingsIntent.setComponent(comp);
                            } else if ("meizu".equals(phoneModel)) {
                                //适配魅族
                                settingsIntent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                                settingsIntent.putExtra("packageName", AppContext.APP_PACKAGE_NAME);
                                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            } else {
                                //适配其他
                                settingsIntent = new Intent();
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.setData(Uri.fromParts("package", AppContext.APP_PACKAGE_NAME, null));
                            }
                            BaseFuncActivity.this.startActivity(settingsIntent);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, false);
                }
                break;
        }
        // Runs for every request code, including the one handled above, so the base class still
        // sees the result.
        return super.handlerPermissionResult(requestCode, isOpen);
    }
}
