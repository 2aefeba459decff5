/*
 * Starts a line's share sheet through ShareLauncher.shareRoute, then builds SharePlatformActivity
 * from the intent that call started. It taps three targets in turn on the same sheet. The
 * group-message target opens the publish screen with the text and link. A platform whose app is
 * absent leaves a tip and keeps the sheet open. The last target reports success, finishes the
 * sheet and broadcasts action_share_result.
 */
package com.pelrirex.xunjia.common.frame.share;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Share a line through the share sheet and its targets. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    @Test
    public void shareLineToGroupMessageWechatAndWeibo() throws Exception {
        login(DISTRIBUTOR);
        Activity line = Robolectric.buildActivity(Activity.class).setup().get();
        // The link is the last argument; the group message uses the second argument's text with
        // it.
        ShareLauncher.shareRoute(line, "海南五日游", "好线路", "", "http://127.0.0.1/m/line/7");
        Intent sheetIntent = shadowOf(line).getNextStartedActivity();
        SharePlatformActivity sheet = Robolectric.buildActivity(SharePlatformActivity.class, sheetIntent).setup().get();

        // group message: the publish screen gets the text with the link
        sheet.findViewById(R.id.llShareQunfa).performClick();
        Intent group = shadowOf(sheet).getNextStartedActivity();
        assertEquals(PublishGroupMsgActivity.class.getName(), group.getComponent().getClassName());
        // The second argument is followed by a single space and the link; the title is not part of
        // the shared text.
        assertEquals("好线路 http://127.0.0.1/m/line/7", group.getStringExtra("ShareContent"));

        // WeChat is not installed: a tip, the sheet stays
        sheet.findViewById(R.id.llShareWeixin).performClick();
        assertEquals(string(R.string.weixinsdk_not_support_api_hint), ShadowToast.getTextOfLatestToast());
        // A missing app only shows the tip; the sheet stays open so another target can still be
        // tapped.
        assertFalse(sheet.isFinishing());

        // Weibo: shared, the sheet closes and tells the pages
        sheet.findViewById(R.id.llShareWeibo).performClick();
        // Idling lets the share result posted after the tap run before the toast is read.
        idle();
        assertEquals(string(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isFinishing());
        // The shadow application records every broadcast sent, so the test checks that one of them
        // carries the share-result action.
        assertTrue(shadowOf(sheet.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "action_share_result".equals(i.getAction())));
    }
}
