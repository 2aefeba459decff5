package com.pelrirex.xunjia.common.appcenter;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsMyCommentNewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The second "my comments" screen (nothing opens it: started from its intent): comments to me, a reply, my comments. */
@RunWith(RobolectricTestRunner.class)
public class MyCommentsNewTest {
    private ApiServer server;

    /** The stand-in's rows are shared by the test classes: this test's comments away. */
    @After
    public void restore() {
        for (String text : new String[]{"冬季客流会回升吗", "会的，已在预订", "谢谢告知"}) server.store.delete("news_reviews", "review", text);
    }

    private Map<String, Object> review(String id, String uid, String name, String text, Map<String, Object> parent) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("reviewID", id);
        r.put("newsID", "501");
        r.put("uid", uid);
        r.put("uName", name);
        r.put("review", text);
        r.put("createAt", "2026-12-01 09:00");
        if (parent != null) {
            r.put("pID", parent.get("reviewID"));
            r.put("pUID", parent.get("uid"));
            r.put("pUName", parent.get("uName"));
            r.put("pReview", parent.get("review"));
        }
        return server.store.insert("news_reviews", r);
    }

    @Test
    public void commentsToMeReplyAndMyComments() throws Exception {
        server = login(DISTRIBUTOR);
        // my comment on a news item, and a peer's reply to it
        Map<String, Object> mine = review("9101", "10001", "张经理", "冬季客流会回升吗", null);
        review("9102", "10002", "李总", "会的，已在预订", mine);
        NewsMyCommentNewActivity screen = Robolectric.buildActivity(NewsMyCommentNewActivity.class).setup().get();
        until(() -> screen(screen).contains("会的，已在预订"));

        // reply to it from the comments to me
        ListView toMe = ((PullToRefreshListView) screen.findViewById(R.id.mlvComment)).getRefreshableView();
        int row = 0;
        while (!texts(toMe.getChildAt(row)).contains("会的，已在预订")) row++;
        toMe.getChildAt(row).findViewById(R.id.imgReply).performClick();
        ((EditText) screen.findViewById(R.id.etAddComment)).setText("谢谢告知");
        screen.findViewById(R.id.ivAddCommentComfirm).performClick();
        waitFor(() -> server.store.find("news_reviews", "review", "谢谢告知") != null);
        assertEquals("9102", server.store.find("news_reviews", "review", "谢谢告知").get("pID"));

        // my comments, by the other button
        screen.findViewById(R.id.myCommentButton).performClick();
        until(() -> screen(screen).contains("冬季客流会回升吗") && screen(screen).contains("谢谢告知"));
        assertFalse(screen.findViewById(R.id.myCommentButton).isEnabled());
        assertEquals("[false, true]", shown(screen));
        screen.findViewById(R.id.toMeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[true, false]", shown(screen)); // back to the comments to me
    }

    /** Which of the screen's lists (comments to me, my comments) are shown. */
    private static String shown(NewsMyCommentNewActivity screen) {
        List<Boolean> shown = new ArrayList<>();
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) shown.add(f.isVisible());
        return shown.toString();
    }

    /** Waits for the condition while the clock runs: the lists show their answers after delays (1.2 s). */
    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
