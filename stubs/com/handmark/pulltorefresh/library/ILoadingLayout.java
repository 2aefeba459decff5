/* Stand-in for Handmark Android-PullToRefresh (com.handmark.pulltorefresh.library, a modified copy; not served as jar/aar): the header's texts and look. */
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
    void setPullLabel(CharSequence label);

    void setRefreshingLabel(CharSequence label);

    void setReleaseLabel(CharSequence label);

    void setLastUpdatedLabel(CharSequence label);

    void setLoadingDrawable(Drawable drawable);

    void setTextSize(float size);

    void setLoadingDrawerablePaddingLeftRight(float padding);
}
