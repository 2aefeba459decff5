package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The grouped contacts list. Its adapter tells, for the row at the top, whether the group's header
 * stays pinned (PinnedHeaderAdapter): 0 gone, 1 visible, 2 pushed up by the next group.
 */
public class PinnedExpandableListView extends ExpandableListView {

    public interface PinnedHeaderAdapter {
        int PINNED_HEADER_GONE = 0;
        int PINNED_HEADER_VISIBLE = 1;
        int PINNED_HEADER_PUSHED_UP = 2;

        int getPinnedHeaderState(int groupPosition, int childPosition);

        void configurePinnedHeader(android.view.View headerView, int groupPosition, int childPosition, int alpha);
    }

    public PinnedExpandableListView(Context context) {
        super(context);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
