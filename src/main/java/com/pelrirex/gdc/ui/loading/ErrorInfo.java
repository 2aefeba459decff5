package com.pelrirex.gdc.ui.loading;

/**
 * What the loading page shows for an error state: its text and colour, an icon above it (0 for
 * none) and whether the reload button is offered.
 */
public class ErrorInfo {
    private final String text;
    private final int iconRes;
    private final int colorRes;
    private final boolean reloadable;

    public ErrorInfo(String text, int colorRes, boolean reloadable) {
        this(text, 0, colorRes, reloadable);
    }

    public ErrorInfo(String text, int iconRes, int colorRes, boolean reloadable) {
        this.text = text;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.reloadable = reloadable;
    }

    public String text() {
        return text;
    }

    public int iconRes() {
        return iconRes;
    }

    public int colorRes() {
        return colorRes;
    }

    public boolean isReloadable() {
        return reloadable;
    }
}
