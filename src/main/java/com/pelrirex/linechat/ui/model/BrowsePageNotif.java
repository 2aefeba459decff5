package com.pelrirex.linechat.ui.model;

/**
 * Notice that a tourist is looking at a page of the user's shop (answer 545): the page address and
 * its title.
 */
public class BrowsePageNotif {
    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
