package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.waitFor;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.shadows.ShadowToast;

/** Steps shared by the P06/P07 screen tests (log-in and waiting: purchase.TradeTestSupport). */
public final class MineTestSupport {
    private MineTestSupport() {
    }

    /** Waits until the screen (its alert bar included) or the last toast shows the text. */
    public static void shows(Activity activity, String text) throws InterruptedException {
        waitFor(() -> screen(activity).contains(text) || text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A finger tap (down, up) on a view that reacts to touches. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }
}
