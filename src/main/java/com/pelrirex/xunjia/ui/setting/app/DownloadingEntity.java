/*
 * Event carrying a whole download percentage, posted by DownloadService on each progress update.
 */
package com.pelrirex.xunjia.ui.setting.app;

import com.pelrirex.api.BaseInfo;

public class DownloadingEntity extends BaseInfo {
    public int progress;
    public DownloadingEntity(int progress){
        this.progress = progress;
    }
}
