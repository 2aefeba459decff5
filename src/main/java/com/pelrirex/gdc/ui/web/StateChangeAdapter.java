/*
 * Forwards each WebGroup load result unchanged to the owner's stateChanged method; instances come
 * only from create, which binds that owner.
 */
package com.pelrirex.gdc.ui.web;

final class StateChangeAdapter implements WebGroup.LoadCallback {
    private final WebGroup owner;

    private StateChangeAdapter(WebGroup owner) {
        this.owner = owner;
    }

    public static WebGroup.LoadCallback create(WebGroup owner) {
        return new StateChangeAdapter(owner);
    }

    @Override
    public void onLoadResult(boolean success, int code) {
        owner.stateChanged(success, code);
    }
}
