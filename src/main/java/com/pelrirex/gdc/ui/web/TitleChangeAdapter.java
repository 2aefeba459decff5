/*
 * Forwards each URL reported through the UrlListener callback to the owner's navTitle method;
 * instances come only from create, which binds that owner.
 */
package com.pelrirex.gdc.ui.web;

final class TitleChangeAdapter implements WebGroup.UrlListener {
    private final WebGroup owner;

    private TitleChangeAdapter(WebGroup owner) {
        this.owner = owner;
    }

    public static WebGroup.UrlListener create(WebGroup owner) {
        return new TitleChangeAdapter(owner);
    }

    @Override
    public void onUrlOpen(String url) {
        owner.navTitle(url);
    }
}
