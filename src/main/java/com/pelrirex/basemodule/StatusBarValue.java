package com.pelrirex.basemodule;

/**
 * A screen's status-bar wish: when enable is set, the bar takes the colour colorId.
 */
public class StatusBarValue {
    public boolean enable;
    public int colorId;

    public StatusBarValue(boolean enable, int colorId) {
        this.enable = enable;
        this.colorId = colorId;
    }
}
