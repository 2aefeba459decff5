/*
 * Holds the text, image resource id and text color shown for one load result. The int overload of
 * setErrorText resolves the string through AppContext when it is called, and any getter left unset
 * returns null or 0.
 */
package com.pelrirex.xunjia.group;

import com.pelrirex.network.utils.AppContext;

public class LoadResource {
    private String errorText;
    private int errorImage;
    private int TextColor;

    public void setErrorText(int resid) {
        this.errorText = AppContext.getContext().getString(resid);
    }

    public void setErrorText(String text) {
        this.errorText = text;
    }

    public void setTextColor(int textColor) {
        this.TextColor = textColor;
    }

    public void setImage(int resid) {
        this.errorImage = resid;
    }

    public String getErrorText() {
        return this.errorText;
    }

    public int getTextColor() {
        return this.TextColor;
    }

    public int getImage() {
        return this.errorImage;
    }
}
