/*
 * Settings page whose body layout and click handlers depend on the logged-in user's acct_type.
 * init stores acctType and asks SettingPresenter for the role's layout, which comes back through
 * getLayoutForRole and replaces the FrameLayout contents. setListener then binds rows with
 * handlers chosen by the same acctType. Update checks go from the presenter into success, then
 * through a permission request whose PermissionInfo event reaches checkUpdateApp and drives the
 * shared UpdateApp instance, released in onDestroy. Logout tears down state by role and always
 * ends by opening LoginActivity.
 */
package com.pelrirex.xunjia.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.basemodule.ToastUtil;
import com.pelrirex.basemodule.base.BaseTitleBar;
import com.pelrirex.basemodule.base.BaseTitleBarActivity;
import com.pelrirex.basemodule.base.DestoryPageEvent;
import com.pelrirex.basemodule.model.PermissionInfo;
import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.ui.manager.LoginManager;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.my.presenter.SettingPresenter;
import com.pelrirex.xunjia.ui.my.view.ISettingView;
import com.pelrirex.xunjia.ui.setting.activity.AboutActivity;
import com.pelrirex.xunjia.ui.setting.activity.AutoDownLoadActivity;
import com.pelrirex.xunjia.ui.setting.activity.ChangePswActivity;
import com.pelrirex.xunjia.ui.setting.activity.FeedBackActivity;
import com.pelrirex.xunjia.ui.setting.app.UpdateApp;
import com.pelrirex.xunjia.ui.share.ShareInfoHelper;
import com.pelrirex.xunjia.util.LaunchUtil;
import com.pelrirex.xunjia.util.RoleEnum;
import com.example.hybrid.db.HybridSpCache;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class SettingActivity extends BaseTitleBarActivity<SettingPresenter> implements ISettingView {
    /**
     * Read once in init; every role check in this class compares it with RoleEnum acctType values.
     */
    private int acctType;
    private FrameLayout frameLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_framelayout;
    }

    @Override
    public SettingPresenter getPresenter() {
        return new SettingPresenter(this);
    }

    @Override
    public void init() {
        acctType = UserManager.getInstance().getUser().acct_type;
        frameLayout = (FrameLayout) findView(R.id.fl_setting);
        mPresenter.getLayoutForRole();
    }

    @Override
    public void setListener() {
        // The two binders cover disjoint role sets, so tvAbout gets one click handler at most:
        // YOUKE in initYouKeListener; SUPPLIERS, DISTRIBUTORS, GULDE and OTHER in initListener;
        // any other role gets none for it.
        initYouKeListener();
        initListener();
    }

    private void initListener() {
        ClickView(findView(R.id.tvFeedBack)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(SettingActivity.this, FeedBackActivity.class);
            }
        });
        ClickView(findView(R.id.tvFixPassword)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(SettingActivity.this, ChangePswActivity.class);
            }
        });
        ClickView(findView(R.id.tvAutoDownload)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                LaunchUtil.launchActivity(SettingActivity.this, AutoDownLoadActivity.class);
            }
        });
        ClickView(findView(R.id.tvCheckUpdate)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The presenter's answer comes back through success.
                mPresenter.getLasterVersion();
            }
        });
        ClickView(findView(R.id.tvLogout)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Logout branches by role: ERP only clears cached data and posts DestoryPageEvent;
                // YOUKE also closes the chat connection and drops the session cookie; the other
                // four roles additionally remove the push alias and the stored hybrid cookies. The
                // alias removal passes uid through Integer.parseInt, so the uid must be numeric
                // text. An acctType that matches no branch skips all cleanup but still opens the
                // login screen.
                if (acctType == RoleEnum.ERP.acctType) {
                    CacheManager.clearCacheData();
                    EventBus.getDefault().post(new DestoryPageEvent());
                } else if (acctType == RoleEnum.YOUKE.acctType) {
                    closeWebSocket();
                    CacheManager.clearCacheData();
                    // The sync manager is created before startSync is called on it, and the
                    // session-cookie removal is queued with runOnUiThread, so it may run after
                    // DestoryPageEvent has been posted.
                    CookieSyncManager.createInstance(SettingActivity.this);
                    CookieSyncManager.getInstance().startSync();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CookieManager.getInstance().removeSessionCookie();//清除session
                        }
                    });
                    EventBus.getDefault().post(new DestoryPageEvent());

                } else if (acctType == RoleEnum.SUPPLIERS.acctType || acctType ==
                        RoleEnum.DISTRIBUTORS.acctType || acctType == RoleEnum.GULDE.acctType
                        || acctType == RoleEnum.OTHER.acctType) {
                    //注销-解除别名
                    JPushInterface.deleteAlias(SettingActivity.this, Integer.parseInt(UserManager.getInstance().getUser().uid));
                    closeWebSocket();
                    CacheManager.clearCacheData();
                    // Both stored hybrid cookie keys are removed so hybrid pages do not reuse the
                    // previous login.
                    HybridSpCache.remove("time_cookie");
                    HybridSpCache.remove("cookie");
                    CookieSyncManager.createInstance(SettingActivity.this);
                    CookieSyncManager.getInstance().startSync();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CookieManager.getInstance().removeSessionCookie();//清除session
                        }
                    });
                    EventBus.getDefault().post(new DestoryPageEvent());
                }

                // Reached for every acctType once its branch has finished.
                LaunchUtil.launchActivity(SettingActivity.this, LoginActivity.class);
            }
        });

        // Share, rate and about rows get handlers only for these four roles.
        if (acctType == RoleEnum.SUPPLIERS.acctType || acctType == RoleEnum.DISTRIBUTORS.acctType
                || acctType == RoleEnum.GULDE.acctType || acctType == RoleEnum.OTHER.acctType) {
            ClickView(findView(R.id.tvShare)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    ShareInfoHelper.shareApp(SettingActivity.this);
                }
            });
            ClickView(findView(R.id.tvRate)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    rateApp();
                }
            });
            ClickView(findView(R.id.tvAbout)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    LaunchUtil.launchActivity(SettingActivity.this, AboutActivity.class);
                }
            });

        }

    }


    private void initYouKeListener() {

        if (acctType == RoleEnum.YOUKE.acctType) {
            ClickView(findView(R.id.tvAbout)).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    LaunchUtil.launchActivity(SettingActivity.this, AboutActivity.class);
                }
            });
        }
    }

    @Override
    public void initTitleBar(BaseTitleBar baseTitleBar) {
        baseTitleBar.setTitleText(R.string.more_title);
    }


    @Override
    public void getLayoutForRole(View resView, int resId) {
        // Clears any earlier role view first, so repeated callbacks leave exactly one child, sized
        // to fill the frame.
        frameLayout.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.addView(resView, layoutParams);
    }

    @Override
    public void success(AppVersion appAversion) {
        // Only the string "2" counts as an available update; any other value shows the
        // already-latest toast. The version is serialised to JSON and handed on with type 1.
        if (appAversion.isUpdate.equals("2")) {
            checkCameraPermissions(1, new Gson().toJson(appAversion));
        } else {
            ToastUtil.showToast("已经是最新版本了！");
        }
    }

    @Subscribe
    public void checkUpdateApp(PermissionInfo permissionInfo) {
        // Type 1 is the tag passed in success; other PermissionInfo types and empty content are
        // ignored, and the JSON is parsed back into AppVersion.
        if (1 == permissionInfo.getType()) {
            String versionInfoString = permissionInfo.getContent();
            if (!TextUtils.isEmpty(versionInfoString)) {
                AppVersion appVersion = new Gson().fromJson(versionInfoString, AppVersion.class);
                // UpdateApp is created on the first check and reused for later ones; onDestroy
                // unregisters it.
                if (updateApp == null) {
                    updateApp = new UpdateApp(this, true);
                }
                updateApp.checkForUpdate(true, appVersion);
            }
        }
    }

    private UpdateApp updateApp;

    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=com.pelrirex.xunjia");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store page for this app's package only when judge finds an activity that can
        // handle the market URI; otherwise a toast is shown.
        if (judge(this, intent)) {//判断手机中是否存在应用市场
            startActivity(intent);
        } else {
            ToastUtil.showToast(SettingActivity.this, R.string.error_more_no_market);
        }
    }

    /**
     * 判断手机里是否有应用市场
     */
    public static boolean judge(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 32);
        // A null result and an empty list both count as no handler.
        return resolveInfos != null && resolveInfos.size() > 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateApp != null) {
            updateApp.unregister();
        }

    }

    private void closeWebSocket() {
        // Logs out of the chat manager before stopping LineChatService, and both are used by the
        // YOUKE branch and the four-role branch of logout.
        LoginManager.getInstance().logOut(this);
        Intent intent = new Intent(this, LineChatService.class);
        stopService(intent);
    }
}
