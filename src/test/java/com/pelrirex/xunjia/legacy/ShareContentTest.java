/*
 * Drives ShareContentActivity under Robolectric through the share-to-Weibo flow. An empty text is
 * refused with an alert, and a Sina post finishes the page with a success toast. A news item
 * shared to Tencent Weibo is recorded by the API server as a share event. Without a usable Tencent
 * token, the confirm button opens Tencent's Authorize screen instead. The open helper builds every
 * screen with the same fixed news URL, so the news text expected on screen is the title in
 * brackets followed by that URL. The legacy sign-in and the ACCESS_TOKEN saved through Util carry
 * state from one part to the next, so the three parts must run in this order.
 */
package com.pelrirex.xunjia.legacy;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.alertShows;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ShareContentActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem;
import com.pelrirex.xunjia.wxapi.WXEntryActivity.ShareType;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** v1 share to Weibo: the text to post, the empty-text check, the post, the report of a shared news item, Tencent's sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareContentTest {

    /**
     * Builds the launch intent with the fixed URL and runs the activity through setup, so its
     * views are laid out before the test clicks them; in the assertions, shareTo 0 shows the Sina
     * title and 1 the Tencent title.
     */
    private static ShareContentActivity open(String content, TravelNewDataItem item, int shareTo, ShareType type) {
        Intent intent = ShareContentActivity.createIntent(RuntimeEnvironment.getApplication(), "http://m.example/news/7", content, item, shareTo, type);
        return Robolectric.buildActivity(ShareContentActivity.class, intent).setup().get();
    }

    @Test
    public void postsToWeiboAndReportsSharedNews() throws Exception {
        // The legacy session's uid 10001 is the value the server's share report must carry as uid
        // further down.
        signIn("lvxingshe", "10001");
        ShareContentActivity app = open("下载同业App", null, 0, ShareType.APP);
        assertTrue(screen(app).contains("分享到新浪微博") && screen(app).contains("下载同业App"));
        EditText text = app.findViewById(R.id.etShareContent);
        // Clearing the text makes the confirm tap stop at the empty-content check, before any post
        // is made.
        text.setText("");
        app.findViewById(R.id.llShareConfirm).performClick();
        assertTrue(alertShows(app, "分享内容不能为空"));
        text.setText("下载同业App");
        app.findViewById(R.id.llShareConfirm).performClick();
        // Running the queued main-looper work lets the post's result arrive, finish the page and
        // show the toast before they are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(app.isFinishing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // a news item to Tencent Weibo, signed in there: posted, then reported to the server
        TravelNewDataItem item = new TravelNewDataItem();
        item.id = "7";
        item.title = "海峡旅游博览会开幕";
        // Saving a non-empty Tencent token lets the Tencent share post directly instead of taking
        // the sign-in path.
        Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "token-1");
        ShareContentActivity news = open(null, item, 1, ShareType.NEWS);
        assertTrue(screen(news).contains("分享到腾讯微博") && screen(news).contains("【海峡旅游博览会开幕】http://m.example/news/7"));
        news.findViewById(R.id.llShareConfirm).performClick();
        // The Tencent post completes asynchronously, so the test polls until the page finishes
        // before it looks at the server's records.
        waitFor(news::isFinishing);
        ApiServer server = ApiServer.start();
        // The report is looked up by news id 7, and the finally deletes it so a later run cannot
        // find this run's record.
        Map<String, Object> reported = server.store.find("share_events", "newsId", "7");
        try {
            assertEquals("10001", reported.get("uid"));
            assertEquals("6", reported.get("targetSNS"));
        } finally {
            server.store.delete("share_events", "newsId", "7");
        }

        // not signed in to Tencent Weibo: its sign-in screen
        Util.saveSharePersistent(RuntimeEnvironment.getApplication(), "ACCESS_TOKEN", "");
        // With the token overwritten, the same confirm tap on a Tencent share starts the Authorize
        // screen instead of posting.
        ShareContentActivity signIn = open("下载同业App", null, 1, ShareType.APP);
        signIn.findViewById(R.id.llShareConfirm).performClick();
        assertEquals(Authorize.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
