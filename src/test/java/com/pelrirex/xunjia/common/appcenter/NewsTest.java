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
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsCommentsActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsDetialActivity;
import com.pelrirex.xunjia.common.appcenter.touristcircle.NewsMyCommentActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Read travel news, share an article, comment on it, like and reply to a comment, see my comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Must match the article title in the server's news data exactly, since it is searched for in
     * the list and compared with the share payload.
     */
    private static final String TITLE = "多地景区推出冬季门票优惠";

    @Test
    public void readCommentLikeReplyAndSeeMyComments() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // The list is empty when setup returns; until runs the clock until the title row is drawn.
        until(() -> screen(news).contains(TITLE));
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.mlvTravelNew)).getRefreshableView();
        // position gives the adapter position, headers included, which is what performItemClick
        // takes.
        list.performItemClick(null, position(list, TITLE), 0);
        NewsDetialActivity detail = next(news, NewsDetialActivity.class);
        until(() -> detail.findViewById(R.id.btnShare).isShown());
        detail.findViewById(R.id.btnShare).performClick(); // the article goes to the share screen
        android.content.Intent share = shadowOf(detail).getNextStartedActivity();
        // The share screen receives a ShareInfo under key_share_data, and its title must be the
        // article's.
        assertEquals(TITLE, ((com.pelrirex.youmengsharelib.ShareInfo) share.getSerializableExtra("key_share_data")).getTitle());
        // shared on Weibo: the share is counted as the article's, with its id
        com.pelrirex.xunjia.common.frame.share.SharePlatformActivity sheet = Robolectric.buildActivity(
                com.pelrirex.xunjia.common.frame.share.SharePlatformActivity.class, share).setup().get();
        sheet.findViewById(R.id.llShareWeibo).performClick();
        // 502 is the opened article's id, the same id the comment below is stored under.
        until(() -> server.store.find("share_events", "newsId", "502") != null);
        assertEquals("10001", server.store.find("share_events", "newsId", "502").get("uid"));

        // the send button waits for a text; a written comment is stored
        detail.findViewById(R.id.tvAddComment).performClick();
        // Clickability follows the field: not clickable while it is empty, clickable once text is
        // set.
        assertFalse(detail.findViewById(R.id.ivAddCommentComfirm).isClickable());
        ((EditText) detail.findViewById(R.id.etAddComment)).setText("优惠力度不小");
        assertTrue(detail.findViewById(R.id.ivAddCommentComfirm).isClickable());
        detail.findViewById(R.id.ivAddCommentComfirm).performClick();
        // String.valueOf lets the newsID check pass whether the row holds the id as text or as a
        // number.
        until(() -> screen(detail).contains(string(R.string.new_detial_add_comment_successed)));
        Map<String, Object> mine = server.store.find("news_reviews", "review", "优惠力度不小");
        assertEquals("502", String.valueOf(mine.get("newsID")));

        // the comments: like mine, then reply to it
        detail.findViewById(R.id.btnTitleRight).performClick();
        NewsCommentsActivity comments = next(detail, NewsCommentsActivity.class);
        until(() -> screen(comments).contains("优惠力度不小"));
        comments.findViewById(R.id.tvLike).performClick();
        // Each like is an entry in the row's likes list, so one tap must give a size of 1.
        until(() -> ((List<?>) server.store.find("news_reviews", "review", "优惠力度不小").get("likes")).size() == 1);
        // Tapping the comment's text starts a reply to it; the reply's pID must then equal that
        // comment's reviewID.
        comments.findViewById(R.id.tvCommentContent).performClick();
        ((EditText) comments.findViewById(R.id.etAddComment)).setText("同意");
        comments.findViewById(R.id.ivAddCommentComfirm).performClick();
        until(() -> server.store.find("news_reviews", "review", "同意") != null);
        assertEquals(mine.get("reviewID"), server.store.find("news_reviews", "review", "同意").get("pID"));

        // my comments, from the news screen's title button
        news.findViewById(R.id.ivTitleRight).performClick();
        // The news screen is still open under the others, so its title button is tapped on it;
        // until waits for both the comment and the reply.
        NewsMyCommentActivity my = next(news, NewsMyCommentActivity.class);
        until(() -> screen(my).contains("优惠力度不小") && screen(my).contains("同意"));
    }

    @Test
    public void articleOpenedByAppLinkTakesComments() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        android.app.Activity page = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The router starts the detail screen from page, which is why next waits on page.
        new com.pelrirex.xunjia.common.frame.ui.webview.XltUrlRouter(page, null, null).handleUrl("xxxlt://news/page?newsid=503");
        NewsDetialActivity detail = next(page, NewsDetialActivity.class);
        // The count is read from the store rather than fixed, and the screen's count text is built
        // with the same format string.
        int count = server.store.findAll("news_reviews", "newsID", "503").size(); // 2 seeded
        until(() -> screen(detail).contains(String.format(string(R.string.new_comment_count), "" + count)));
        detail.findViewById(R.id.btnShare).performClick(); // shared with the title and summary that the detail answer gave
        com.pelrirex.youmengsharelib.ShareInfo share = (com.pelrirex.youmengsharelib.ShareInfo) shadowOf(detail).getNextStartedActivity().getSerializableExtra("key_share_data");
        // Title and content are joined with | so both parts from the detail answer are compared at
        // once.
        assertEquals("旅行社经营许可办理新规解读|新规简化了审批流程。", share.getTitle() + "|" + share.getContent());
        detail.findViewById(R.id.tvAddComment).performClick();
        ((EditText) detail.findViewById(R.id.etAddComment)).setText("链接里的文章不错");
        detail.findViewById(R.id.ivAddCommentComfirm).performClick();
        // The count must rise by exactly one: with 2 rows for 503 the screen has to show 3.
        until(() -> screen(detail).contains(String.format(string(R.string.new_comment_count), "" + (count + 1))));
        assertEquals("503", String.valueOf(server.store.find("news_reviews", "review", "链接里的文章不错").get("newsID")));
    }

    @Test
    public void myCommentsAfterRotation() throws Exception {
        login(DISTRIBUTOR);
        org.robolectric.android.controller.ActivityController<NewsMyCommentActivity> screen =
                Robolectric.buildActivity(NewsMyCommentActivity.class).setup();
        // After recreate the restored fragments must still let the back key below finish the
        // screen.
        screen.recreate(); // the pager's fragments come back restored, without getItem
        NewsMyCommentActivity my = screen.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the delayed refresh of the tab
        my.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(my.isFinishing());
    }

    @Test
    public void pullingTheCommentsShowsANewOne() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem item =
                new com.pelrirex.xunjia.common.appcenter.touristcircle.entities.TravelNewDataItem();
        // Only id and rCount are set, and rCount is 0 though article 503 has rows, so the count
        // the screen shows has to come from the server.
        item.id = "503";
        item.rCount = "0";
        NewsCommentsActivity comments = Robolectric.buildActivity(NewsCommentsActivity.class,
                NewsCommentsActivity.createIntent(RuntimeEnvironment.getApplication(), item)).setup().get();
        int count = server.store.findAll("news_reviews", "newsID", "503").size();
        uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout pull =
                comments.findViewById(R.id.ptr_layout);
        // It also waits until no refresh runs, so the row inserted next is not in the first load
        // and only the pull can show it.
        until(() -> screen(comments).contains(String.format(string(R.string.new_comment_count), "" + count)) && !pull.isRefreshing());
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("reviewID", "99201");
        row.put("newsID", "503");
        row.put("uid", "10003");
        row.put("uName", "王导");
        row.put("review", "新规下周实施");
        row.put("createAt", "2026-12-14 12:00");
        row.put("likes", new java.util.ArrayList<>());
        server.store.insert("news_reviews", row); // a peer comments meanwhile
        try {
            pull.startRefresh(); // the user pulls the list down
            until(() -> screen(comments).contains("新规下周实施"));
        } finally {
            // The store is shared with other test classes, so the row is deleted even when the
            // wait times out.
            server.store.delete("news_reviews", "review", "新规下周实施");
        }
    }

    /** Waits for the condition while the clock runs: the news screens select and load their columns after delays. */
    private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of a 50 ms sleep and 100 ms of looper time: about 5 s of real time
        // and 10 s of simulated time.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Rechecking the condition makes a timeout fail with "timed out" instead of returning
        // quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The list position of the row showing the news title (headers come first). */
    private static int position(ListView list, String title) {
        // Only rows currently laid out are searched, so the title must be among the list's visible
        // rows.
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).contains(title)) return list.getFirstVisiblePosition() + i;
        throw new AssertionError("no news " + title);
    }
}
