package com.pelrirex.linechat.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

public class FrameSwipeRefreshLayout extends SwipeRefreshLayout {

  private AbsListView listView;

  public FrameSwipeRefreshLayout(Context context) {
    super(context);
    initColorScheme();
  }


  public FrameSwipeRefreshLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initColorScheme();
  }

  private void initColorScheme() {
    setColorSchemeResources(
        android.R.color.holo_blue_light,
        android.R.color.holo_red_light,
        android.R.color.holo_orange_light,
        android.R.color.holo_green_light
    );
  }

  /**
   * Once a list is set, its first visible position and first child's offset replace the inherited check; setting null falls
   * back to the inherited check.
   */
  public void setAbsListView(AbsListView view) {
    listView = view;
  }


  // Reports whether the content can still scroll up
  @Override
  public boolean canChildScrollUp() {
    boolean visiable = false;

    if (listView != null) {
      View child = listView.getChildAt(0);
      // An empty list has no child, so it reports false.
      if (child != null) {
        // The list can still scroll up while its first item is not shown or its first child is not at the top
        visiable = (listView.getFirstVisiblePosition() > 0 || child.getTop() != 0);
      }
    } else {
      visiable = super.canChildScrollUp();
    }

    return visiable;
  }
}
