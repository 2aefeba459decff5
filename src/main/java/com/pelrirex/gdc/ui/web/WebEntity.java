/*
 * Serializable set of page settings that travels in an Intent Bundle to WebActivity, which turns
 * the fields into WebOptions and WebGroup flags. The public constructor fills the content type,
 * address, title and two behaviour flags; every other field keeps its default until a caller
 * changes it.
 */
package com.pelrirex.gdc.ui.web;

import com.pelrirex.gdc.model.BaseModel;

import java.io.Serializable;

public class WebEntity extends BaseModel implements Serializable {
    public String url;
    /**
     * Optional page opened by the top bar's right button; when it is null, WebActivity hides that
     * button.
     */
    public WebEntity linkedEntity;
    public WebGroup.ContentType contentType;
    public boolean interceptLinks;
    public boolean backKeyDisabled;
    public String title;
    /**
     * Percent text zoom; 100 is normal size, and WebGroup also treats 0 as 100.
     */
    public int textZoom = 100;
    public boolean zoomEnabled = false;
    public boolean verticalScroll = true;
    public boolean horizontalScroll = true;
    /**
     * Label for the right-hand top-bar button; used only when linkedEntity is set, with null shown
     * as empty text.
     */
    public String subtitle;
    public boolean finishOnBack;
    /**
     * When true, pages this page opens through intercepted links copy its textZoom.
     */
    public boolean inheritZoom = false;
    public boolean forceReload;

    private WebEntity() {
    }

    public WebEntity(WebGroup.ContentType contentType, String url, String title, boolean interceptLinks, boolean finishOnBack) {
        this.contentType = contentType;
        this.url = url;
        this.title = title;
        this.interceptLinks = interceptLinks;
        this.finishOnBack = finishOnBack;
    }
}
