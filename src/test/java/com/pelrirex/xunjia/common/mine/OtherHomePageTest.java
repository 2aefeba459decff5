/*
 * Opens member 10002's home page as logged-in member 10001, for whom a peer request from 10002 is
 * seeded. The test walks the page's actions in turn: dialing, starting a chat, and accepting the
 * request through the group picker dialog. The contact row that the acceptance creates and the
 * request rows are removed in finally, so the seed stays as it was.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.OtherHomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another member's home page: his card, calling him, chatting, accepting his request to be peers. */
@RunWith(RobolectricTestRunner.class)
public class OtherHomePageTest {

    @Test
    public void homePageCallAndAcceptRequest() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001; 李总 (10002) has asked to be peers
        OtherHomePageActivity page = Robolectric.buildActivity(OtherHomePageActivity.class,
                OtherHomePageActivity.createIntent(RuntimeEnvironment.getApplication(), "10002")).setup().get();
        // The page is ready once the member's name and the accept button's text are both on
        // screen.
        waitFor(() -> screen(page).contains("李总") && screen(page).contains("同意"));

        page.findViewById(R.id.tvOtherPhone).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        // Tapping the phone opens the dialer with his number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
        page.findViewById(R.id.llOtherBottomBtnLeft).performClick(); // chat with him
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals(com.pelrirex.xunjia.common.message.MessageChatAcitivty.class.getName(), chat.getComponent().getClassName());
        // The chat screen gets his uid and display name as extras.
        assertEquals("10002", chat.getStringExtra("chat_object_id"));
        assertEquals("李总", chat.getStringExtra("name"));

        page.findViewById(R.id.llOtherBottomBtnRight).performClick();
        Dialog groups = ShadowDialog.getLatestDialog();
        // Confirming with no group chosen only warns, and the same dialog is used again below.
        groups.findViewById(R.id.tvDlgConfirm).performClick(); // no group chosen
        shows(page, string(R.string.warn_selecte_group_first));
        ListView list = groups.findViewById(R.id.lvXunjiaArea);
        // performItemClick with the first row's view and position 0 selects the first group.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        groups.findViewById(R.id.tvDlgConfirm).performClick();
        try {
            shows(page, string(R.string.personal_add_successed));
            // The store gets the new contact row asynchronously, so it is polled.
            waitFor(() -> server.store.findAll("contacts", "owner", "10001").stream().anyMatch(c -> "10002".equals(c.get("uid"))));
        } finally {
            server.store.table("contacts").removeIf(c -> "10001".equals(c.get("owner")) && "10002".equals(c.get("uid")));
            server.store.delete("contact_requests", "owner", "10001");
        }
    }
}
