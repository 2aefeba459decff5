/*
 * Robolectric tests that drive the peer screens against the stub API server. One test opens the
 * fragment host on its peer tab and checks that the contacts are listed. The other follows the
 * add-peer flow from the search entry through to the result list. Each test is set up with a fresh
 * server, a cleared cache and a launched app, and signs in through the V3AccountTest helpers
 * before it builds any screen, so the screens show that account's data.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static com.pelrirex.xunjia.ui.V3AccountTest.type;
import static org.junit.Assert.assertTrue;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.ui.my.activity.FragmentContentActivity;
import com.pelrirex.xunjia.ui.peer.AddPeerActivity;
import com.pelrirex.xunjia.ui.peer.PeerHighSearchActivity;
import com.pelrirex.xunjia.ui.peer.PeerSearchResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The peers tab in its fragment host (contacts from the stand-in) and adding a peer by search. */
@RunWith(RobolectricTestRunner.class)
public class V3PeerTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Clearing the cache before launch means the lists checked below come from the stub
        // server, not from data a previous test left behind.
        CacheManager.clearCacheData();
        launch();
    }

    @Test
    public void peersTabListsContacts() throws Exception {
        signIn("lvxingshe", "123456");
        FragmentContentActivity host = Robolectric.buildActivity(FragmentContentActivity.class,
                FragmentContentActivity.getIntent(RuntimeEnvironment.getApplication(), FragmentContentActivity.TAB_PEER)).setup().get();
        assertTrue(StartTest.showsText(host, "同行"));
        assertTrue(StartTest.showsText(host, "李总"));
        assertTrue(StartTest.showsText(host, "王导"));
    }

    @Test
    public void addPeerBySearch() throws Exception {
        signIn("lvxingshe", "123456");
        AddPeerActivity add = Robolectric.buildActivity(AddPeerActivity.class).setup().get();
        add.findViewById(R.id.tvSearchPeer).performClick();
        // The click only records a started intent. StartTest.open builds the target activity from
        // that intent, so each screen in the chain is reached by taking the intent the previous
        // screen fired.
        PeerHighSearchActivity search = (PeerHighSearchActivity) StartTest.open(nextIntent(add));
        type(search, R.id.etSearchKey, "导游");
        search.findViewById(R.id.btnSearchContacts).performClick();
        PeerSearchResultActivity result = (PeerSearchResultActivity) StartTest.open(nextIntent(search));
        assertTrue(StartTest.showsText(result, "王导"));
        // All text under the result window is gathered into one string, so the next assertion
        // proves the other contact is absent from the whole window, not just from one view.
        StringBuilder shown = new StringBuilder();
        StartTest.texts(result.getWindow().getDecorView(), shown);
        assertTrue(!shown.toString().contains("李总"));
    }
}
