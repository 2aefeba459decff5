package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;

/** Steps shared by the peer and "me" screen tests (log-in and waiting: purchase.TradeTestSupport). */
public final class MineTestSupport {
    private MineTestSupport() {
    }

    /** Waits (up to 10 s) until the condition holds, the main looper's clock running with the wall clock (screens post delayed loads). */
    /** FileProvider keeps its roots for the whole run, but each test has its own folders: forget them. */
    public static void forgetFileProviderRoots() throws ReflectiveOperationException {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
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
