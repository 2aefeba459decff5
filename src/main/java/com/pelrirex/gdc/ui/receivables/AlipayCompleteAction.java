/*
 * Forwards each Void emission, unchanged, to onHelpClicked on the AlipayQRCodeActivity passed to
 * create. The private constructor leaves that factory as the only way to build one.
 */
package com.pelrirex.gdc.ui.receivables;

import rx.functions.Action1;

final class AlipayCompleteAction implements Action1<Void> {
    private final AlipayQRCodeActivity activity;

    private AlipayCompleteAction(AlipayQRCodeActivity activity) {
        this.activity = activity;
    }

    public static Action1<Void> create(AlipayQRCodeActivity activity) {
        return new AlipayCompleteAction(activity);
    }

    @Override
    public void call(Void aVoid) {
        activity.onHelpClicked(aVoid);
    }
}
