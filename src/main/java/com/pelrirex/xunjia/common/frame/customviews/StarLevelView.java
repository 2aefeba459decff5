/*
 * Builds five ImageViews in a horizontal row and keeps one number, the selected level, which
 * setSelectLevel clamps and then shows in the star images. Each star's click listener calls
 * setSelectLevel with that star's own level.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrirex.xunjia.R;

/**
 * A row of five stars to rate with: tapping the n-th star selects level n (stars 1..n lit);
 * getSelectLevel() is 0 until one is tapped.
 */
public class StarLevelView extends LinearLayout {
    private static final int STARS = 5;
    private final ImageView[] stars = new ImageView[STARS];
    private int selectLevel;

    public StarLevelView(Context context) {
        this(context, null);
    }

    public StarLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STARS; i++) {
            // Copied into a final local so each anonymous listener keeps its own 1-based level, so
            // the star at index 2 selects level 3.
            final int level = i + 1;
            stars[i] = new ImageView(context);
            stars[i].setContentDescription(String.valueOf(level));
            stars[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectLevel(level);
                }
            });
            addView(stars[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Draws all five stars unlit at the start.
        setSelectLevel(0);
    }

    public int getSelectLevel() {
        return selectLevel;
    }

    public void setSelectLevel(int level) {
        // Keeps the level within 0..5, so 7 becomes 5 and -2 becomes 0.
        selectLevel = Math.max(0, Math.min(STARS, level));
        for (int i = 0; i < STARS; i++) {
            // A star is lit when its index is below the level, so level 3 lights indices 0, 1 and
            // 2.
            stars[i].setImageResource(i < selectLevel ? R.drawable.quan_hit : R.drawable.quan_normal);
        }
    }
}
