package com.pelrirex.xunjia.common.home;

import com.pelrirex.xunjia.common.app.BaseTabFragment;

/**
 * A first tab showing peers, which MainActivity reloads when its tab is chosen again.
 */
public abstract class PeerFragment extends BaseTabFragment {

    public abstract void refresh();
}
