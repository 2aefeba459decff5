// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosPrintLine: one line to print.
package com.landicorp.mpos.reader.model;

public class MPosPrintLine {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
