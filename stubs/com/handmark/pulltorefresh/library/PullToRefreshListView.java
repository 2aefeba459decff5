/* Stand-in for Handmark Android-PullToRefresh (modified copy; not served as jar/aar): the ListView flavour, with a load-more footer. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the frame of the pull-down loading view comes first in the list, as in the library: list positions are one ahead of rows
        getRefreshableView().addHeaderView(new FrameLayout(context), null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight((int) (40 * context.getResources().getDisplayMetrics().density));
        footer.setVisibility(GONE);
        getRefreshableView().addFooterView(footer, null, false);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }
}
