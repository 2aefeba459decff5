/* Stand-in for ActionBar-PullToRefresh (uk.co.senab.actionbarpulltorefresh), not served by any registry: the refresh callback. */
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    /** Called when the user has pulled the given child far enough to start a refresh. */
    void onRefreshStarted(View view);
}
