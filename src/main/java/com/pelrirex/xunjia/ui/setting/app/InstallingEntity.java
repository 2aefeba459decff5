/*
 * Event giving the directory and the file name of a finished APK download.
 */
package com.pelrirex.xunjia.ui.setting.app;

import com.pelrirex.api.BaseInfo;

public class InstallingEntity extends BaseInfo{
    public String apkPath;
    public String apkName;
}
