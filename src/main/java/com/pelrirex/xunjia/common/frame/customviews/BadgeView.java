package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A small count label laid over a target view (e.g. unread messages on a tab). A target that is a
 * layout gets the label as its child; another target is wrapped, with the label, in a frame.
 * Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends TextView {
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private int position = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
        if (target instanceof RelativeLayout) {
            ((ViewGroup) target).addView(this, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (target instanceof FrameLayout) {
            ((ViewGroup) target).addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (target != null && target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            FrameLayout frame = new FrameLayout(context);
            parent.addView(frame, index, params);
            frame.addView(target);
            frame.addView(this, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        applyPosition();
    }

    public void setBadgePosition(int position) {
        this.position = position;
        applyPosition();
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private void applyPosition() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(params.width, params.height);
            boolean top = position == POSITION_TOP_LEFT || position == POSITION_TOP_RIGHT;
            boolean left = position == POSITION_TOP_LEFT || position == POSITION_BOTTOM_LEFT;
            if (position == POSITION_CENTER) {
                p.addRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                p.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
                p.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            setLayoutParams(p);
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) params;
            switch (position) {
                case POSITION_TOP_LEFT:
                    p.gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case POSITION_BOTTOM_LEFT:
                    p.gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case POSITION_BOTTOM_RIGHT:
                    p.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case POSITION_CENTER:
                    p.gravity = Gravity.CENTER;
                    break;
                default:
                    p.gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
            }
            setLayoutParams(p);
        }
    }
}
