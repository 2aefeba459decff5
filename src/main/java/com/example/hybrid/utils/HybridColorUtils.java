package com.example.hybrid.utils;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class HybridColorUtils {
    public static ColorStateList getSegmentTitleTextColor(int textNormalColor, int textSelectColor) {
        // ColorStateList takes the first row that matches, so order matters: checked wins over
        // pressed, and a view that is neither checked nor pressed gets the normal colour from the
        // not-pressed row.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused}
        };

        int[] colors = new int[]{
                textSelectColor,
                textSelectColor,
                textNormalColor,
                textSelectColor,
                textNormalColor
        };

        return new ColorStateList(states, colors);

    }

    public static ColorStateList getSegmentRadioButtonBgColorList(int bgNormalColor, int bgSelectColor) {
        // Same first-match rule: pressed gives the select colour, and anything else gets the
        // normal colour from the not-pressed row.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{-android.R.attr.state_focused}
        };

        int[] colors = new int[]{
                bgSelectColor,
                bgNormalColor,
                bgSelectColor,
                bgNormalColor
        };

        return new ColorStateList(states, colors);
    }

    public static StateListDrawable getSegmentRadioButtonBgDrawable(Drawable bgLeftNormal, Drawable bgLeftSelect) {
        // StateListDrawable also uses the first matching entry, so the checked entry must stay
        // first; a negated attribute means that state has to be absent.
        StateListDrawable bg = new StateListDrawable();

        bg.addState(new int[]{android.R.attr.state_checked},
                bgLeftSelect);

        bg.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
                bgLeftSelect);

        bg.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed},
                bgLeftNormal);

        bg.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed},
                bgLeftSelect);

        bg.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed},
                bgLeftSelect);

        bg.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed},
                bgLeftSelect);

        // Reached when the view is pressed but neither checked nor selected.
        bg.addState(new int[]{android.R.attr.state_pressed},
                bgLeftSelect);
        return bg;
    }
}
