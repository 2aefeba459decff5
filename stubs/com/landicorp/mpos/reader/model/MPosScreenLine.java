// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosScreenLine: one line shown on the reader screen.
package com.landicorp.mpos.reader.model;

public class MPosScreenLine {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
