/*
 * Opens MessageGroupListActivity with the isFromPG extra and checks the sent group messages loaded
 * from the API server for the signed-in user. The first test clicks position 1 to reach
 * MessageGroupDetailActivity, then uses the title button to start PublishGroupMsgActivity. The
 * second test signs in as a user without any group messages and waits for the empty hint.
 */
package com.pelrirex.xunjia.activity.msgbox;

import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.next;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.message.PublishGroupMsgActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** v1 message centre: the sent group messages and one of them, opened from the program's group-message screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupMessagesTest {
    private MessageGroupListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageGroupListActivity.class);
        intent.putExtra("isFromPG", true);
        return Robolectric.buildActivity(MessageGroupListActivity.class, intent).setup().get();
    }

    @Test
    public void sentGroupMessagesAndTheirDetail() throws Exception {
        signIn("lvxingshe", "10001");
        MessageGroupListActivity list = openList();
        PullToRefreshListView pull = list.findViewById(R.id.mlvMessage);
        ListView lv = (ListView) pull.getRefreshableView();
        // The rows arrive from the server in the background, so the list is polled for the first
        // title before the second is checked directly.
        waitFor(() -> screen(list).contains("云南六日游新品上架"));
        assertTrue(screen(list).contains("春节厦门三日游特价"));
        // the newest first; tapping a row opens its detail
        lv.performItemClick(null, 1, 1);
        MessageGroupDetailActivity detail = next(list, MessageGroupDetailActivity.class);
        // The detail loads in the background too, so the recipient count is polled before the
        // recipient's name is checked.
        waitFor(() -> screen(detail).contains("共发送1人"));
        assertTrue(screen(detail).contains("李四"));
        // the title button starts a new group message
        list.findViewById(R.id.btnTitleRight).performClick();
        // The title button is checked through the list screen's next started intent, by its
        // component class name only.
        Intent publish = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PublishGroupMsgActivity.class.getName(), publish.getComponent().getClassName());
    }

    @Test
    public void userWithoutGroupMessagesSeesTheEmptyHint() throws Exception {
        signIn("gongyingshang", "10002");
        MessageGroupListActivity list = openList();
        // The hint appears only after the empty answer comes back, so it is polled rather than
        // checked at once.
        waitFor(() -> screen(list).contains("还没有群发过消息"));
    }
}
