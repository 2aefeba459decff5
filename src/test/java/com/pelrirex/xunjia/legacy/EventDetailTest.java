/*
 * Builds EventDetialActivity straight from an intent that carries an EventData under "event", with
 * only its title set, and the page address under "mUrl". It then checks that the title is on
 * screen, that the web view loaded exactly that address, and that a back key-up finishes the
 * activity.
 */
package com.pelrirex.xunjia.legacy;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.EventDetialActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** v1 industry event detail: the event's page under its title; back leaves when the page has no history. */
@RunWith(RobolectricTestRunner.class)
public class EventDetailTest {

    @Test
    public void eventPageUnderItsTitleAndBackCloses() throws Exception {
        EventData event = new EventData();
        event.title = "海峡旅游博览会";
        String url = ApiServer.start().baseUrl() + "/m/event/1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventDetialActivity.class)
                .putExtra("event", event).putExtra("mUrl", url);
        EventDetialActivity detail = Robolectric.buildActivity(EventDetialActivity.class, intent).setup().get();
        assertTrue(screen(detail).contains("海峡旅游博览会"));
        // The check is exact equality, so the screen must load the mUrl extra unchanged, with
        // nothing appended.
        assertEquals(url, shadowOf((WebView) detail.findViewById(R.id.wvEventDetial)).getLastLoadedUrl());
        // The web view has loaded only one page and has no history to go back through, so the back
        // key-up has to finish the activity.
        detail.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(detail.isFinishing());
    }
}
