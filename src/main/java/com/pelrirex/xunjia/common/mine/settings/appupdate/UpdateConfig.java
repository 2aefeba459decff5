package com.pelrirex.xunjia.common.mine.settings.appupdate;

/** State of the automatic update download, shared by the settings screen and the download service. */
public class UpdateConfig {
    /** True once AutoDownLoadAppService has saved the new version's apk. */
    public static boolean apkDownloaded = false;
}
