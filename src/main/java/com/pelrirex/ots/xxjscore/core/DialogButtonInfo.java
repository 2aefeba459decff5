package com.pelrirex.ots.xxjscore.core;

/**
 * One button of a dialog that a page asks for (ui.dialog.show): its style ("default", "cancel",
 * "destructive"), its text and the tag sent back to the page when it is pressed.
 */
public class DialogButtonInfo {

    private String style;
    private String text;
    private String tag;

    public DialogButtonInfo(String style, String text, String tag) {
        this.style = style;
        this.text = text;
        this.tag = tag;
    }

    public String getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public String getTag() {
        return tag;
    }
}
