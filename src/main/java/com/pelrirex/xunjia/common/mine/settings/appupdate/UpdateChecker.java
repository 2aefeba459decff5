package com.pelrirex.xunjia.common.mine.settings.appupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

/**
 * The "check for update" of the settings screen: a blocking version query (run on a worker
 * thread by the caller) on top of UpdateAppHelper. resultHandler is the helper's handler:
 * 3 shows the "no update info" error, 4 offers the new version for download.
 */
public class UpdateChecker extends UpdateAppHelper {
    public String apkPath;
    public int remoteVersionCode;
    public Handler resultHandler = updateHandler;
    private boolean checkSuccessful;

    public void checkVersion(Context ctx, boolean silent, String queryUrl, String pkgName, String apkPath) {
        this.apkPath = apkPath;
        checkSuccessful = checkUpdate(ctx, silent, queryUrl, pkgName) == 0 && loadServerVersion();
        remoteVersionCode = checkSuccessful ? serverVerCode : -1;
    }

    public boolean isCheckSuccessful() {
        return checkSuccessful;
    }

    /** The installed version code, or that of an already downloaded apk at apkPath when it is newer. */
    public int getLocalVersionCode(Context ctx, String apkPath) {
        int code = getVersionCode(ctx, packageName);
        if (apkPath != null) {
            File apk = new File(Environment.getExternalStorageDirectory(), apkPath);
            if (apk.exists()) {
                PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
                if (info != null && info.versionCode > code) code = info.versionCode;
            }
        }
        return code;
    }
}
