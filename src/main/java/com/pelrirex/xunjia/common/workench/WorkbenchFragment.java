package com.pelrirex.xunjia.common.workench;

import com.pelrirex.xunjia.common.app.BaseTabFragment;

/**
 * A workbench tab that MainActivity reloads when its tab is chosen again.
 */
public abstract class WorkbenchFragment extends BaseTabFragment {

    public abstract void refresh();
}
