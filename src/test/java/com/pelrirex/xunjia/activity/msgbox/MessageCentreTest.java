package com.pelrirex.xunjia.activity.msgbox;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.texts;
import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;

/** v1 message centre, opened as a push opens it: the new chat messages with the partners' names; a conversation opens the chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

    @Test
    public void newMessagesShowWithTheSendersNameAndOpenTheChat() throws Exception {
        signIn("lvxingshe", "10001");
        AppConfig.setInterval("0");
        AppConfig.user.role = "1";
        ApiServer server = ApiServer.start();
        String content = "v1消息中心测试" + System.nanoTime();
        // a message to a stranger costs the sender points: put them back afterwards
        Object points = server.store.find("accounts", "uid", "10002").get("jifen");
        // another member (10002) writes to the user
        new URL(server.baseUrl() + "/api/send_message?from_uid=10002&to_uid=10001&content="
                + URLEncoder.encode(content, "UTF-8")).openStream().close();
        try {
            MessageAcitivty centre = Robolectric.buildActivity(MessageAcitivty.class,
                    MessageAcitivty.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();
            ListView list = centre.findViewById(R.id.lvMessage);
            // headers: group sending, system, and B2B (role 1); no shop, no custom-trip entries
            int[] row = {-1};
            waitFor(() -> {
                for (int i = 3; i < list.getAdapter().getCount(); i++) {
                    String t = texts(list.getAdapter().getView(i, null, list));
                    if (t.contains(content) && t.contains("李总")) row[0] = i;
                }
                return row[0] >= 0;
            });
            assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("群发消息"));
            list.performItemClick(null, row[0], row[0]);
            assertEquals(MessageChatAcitivty.class.getName(),
                    shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
            // the group-sending header opens the sent group messages
            list.getAdapter().getView(0, null, list).findViewById(R.id.llListBg).performClick();
            assertEquals(MessageGroupListActivity.class.getName(),
                    shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        } finally {
            server.store.delete("peer_messages", "content", content);
            server.store.find("accounts", "uid", "10002").put("jifen", points);
        }
    }
}
