package com.quarafen.normal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page's link xxxlt://tftpos, routed by the app's XltUrlRouter, opens the card-payment login. */
@RunWith(RobolectricTestRunner.class)
public class TftposRouteTest {

    @Test
    public void webLinkOpensTheLoginScreen() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // by name: the router uses screens of every area of the app, so this test builds only once they are all in
        Class<?> router = Class.forName("com.pelrirex.xunjia.common.frame.ui.webview.XltUrlRouter");
        Object r = router.getConstructors()[0].newInstance(page, null, null);
        router.getMethod("handleUrl", String.class).invoke(r, "xxxlt://tftpos");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(tftjar_loginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(tftjar_loginActivity.class, next).setup().get();
        assertEquals("登录", ((TextView) login.findViewById(65542)).getText().toString());
    }
}
