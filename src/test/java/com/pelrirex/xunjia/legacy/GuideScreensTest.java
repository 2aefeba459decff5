/*
 * Two independent checks on guide screens, neither of which signs in. The first clicks the
 * first-run guide's login and register buttons and reads which activity each one starts. The
 * second opens the copy guide with a type title and checks its four pages, the close button after
 * the delay, and the broadcast sent on close.
 */
package com.pelrirex.xunjia.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelrirex.xunjia.CopyGuidanceActivity;
import com.pelrirex.xunjia.GuidanceActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.account.RegistGetAuthCodeActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** v1 first-run guide (login / register) and the "how to copy a product" guide pages. */
@RunWith(RobolectricTestRunner.class)
public class GuideScreensTest {

    @Test
    public void firstRunGuideOpensLoginAndRegistration() {
        GuidanceActivity guide = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        guide.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        guide.findViewById(R.id.btnRegist).performClick();
        assertEquals(RegistGetAuthCodeActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void copyGuideShowsFourPagesThenCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyGuidanceActivity.class);
        // The type title extra is the only input the guide receives; its page count is expected to
        // stay at 4 for this title.
        intent.putExtra("mTypeTitleName", "线路");
        CopyGuidanceActivity guide = Robolectric.buildActivity(CopyGuidanceActivity.class, intent).setup().get();
        ViewPager pager = guide.findViewById(R.id.vpCgaContent);
        assertEquals(4, pager.getAdapter().getCount());
        View close = guide.findViewById(R.id.ivCgaClose);
        // Moves the main looper's clock 6 seconds ahead so that delayed steps run; the close
        // button must be visible after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(guide.isFinishing());
        // get(0) is the first broadcast the application recorded in this test, so closing must
        // send the result action before any other broadcast.
        assertEquals("com.pelrirex.xunjia.CopyGuidanceActivity.ACTION_RESULT",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }
}
