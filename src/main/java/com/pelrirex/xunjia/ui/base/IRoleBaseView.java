/*
 * Extends IBaseView with loadRoleLayout, which takes a root View and an int role.
 */
package com.pelrirex.xunjia.ui.base;

import android.view.View;

/**
 * 根据角色匹配页面业务的基类
 */
public interface IRoleBaseView extends IBaseView {

    void loadRoleLayout(View root, int role);
}
