package com.pelrirex.xunjia.ui.main.view;

import com.pelrirex.api.manager.model.AppVersion;
import com.pelrirex.xunjia.ui.base.IRoleBaseView;

/**
 * 首页：按角色加载底部页签，最新消息拉取后 success()，资源信息更新后刷新当前页签。
 */
public interface IMainView extends IRoleBaseView {

    /**
     * Receives the latest version the server reports.
     */
    void success(AppVersion version);

    /**
     * The current stats were fetched and cached; the shown tab reloads its data.
     */
    void updateCurrentStats();
}
