/*
 * Stand-in for SwipeBackLayout (me.imid.swipebacklayout, not served by a registry): the swipe-to-close
 * frame of a screen. It keeps the edge and enabled settings that callers set; no gesture handling.
 */
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_BOTTOM = 8;
    public static final int EDGE_ALL = EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM;

    private int edgeFlags = EDGE_LEFT;
    private boolean enable = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
    }

    public int getEdgeTrackingEnabled() {
        return edgeFlags;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
    }

    public boolean isEnableGesture() {
        return enable;
    }
}
