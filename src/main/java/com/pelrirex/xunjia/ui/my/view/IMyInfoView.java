/*
 * View contract that receives MyInfo and AvatarInfo results and adjusts a root view's layout for
 * an integer role.
 */
package com.pelrirex.xunjia.ui.my.view;

import android.view.View;

import com.pelrirex.api.manager.model.AvatarInfo;
import com.pelrirex.api.manager.model.MyInfo;
import com.pelrirex.xunjia.ui.base.IBaseView;

public interface IMyInfoView extends IBaseView {

    void success(MyInfo myInfo);

    /**
     * 上次头像成功返回经理数据
     * @param data
     */
    void successIcon(AvatarInfo data);

    void initLayoutByRole(View rootView,int role);
}
