/*
 * Callback through which the presenter hands the view the inflated role-specific workbench layout.
 */
package com.pelrirex.xunjia.ui.worktable.view;

import android.view.View;

import com.pelrirex.basemodule.base.model.ILoadingView;

public interface IWorkBenchView extends ILoadingView{

    void roleLayout(View view, int acctType);

}
