/*
 * Robolectric test of adding a peer from the device phone book. A fake contacts provider supplies
 * the entries, and the stub server decides which of them belong to members. The test checks each
 * list row's subtitle and action label, then taps the member's action. After setup (stub server,
 * cleared cache, launched app), the test signs in, installs the provider, points AppContext at
 * this application and grants the contacts permission. All of this happens before AddPeerActivity
 * is built, because the phone-contact screen reads the contacts as it opens.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.common.peer.PhoneBookTest;
import com.pelrirex.xunjia.ui.peer.AddPeerActivity;
import com.pelrirex.xunjia.ui.peer.PeerFriendVerifyActivity;
import com.pelrirex.xunjia.ui.peer.PhoneContactActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding a peer from the phone book. */
@RunWith(RobolectricTestRunner.class)
public class V3PhoneBookTest {

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        CacheManager.clearCacheData();
        launch();
    }

    @Test
    public void phoneBookShowsMembersAndInvites() throws Exception {
        signIn("lvxingshe", "123456");
        // Registers PhoneBookTest.AddressBook under the contacts authority, so the screen's
        // ContactsContract queries reach this fake provider.
        Robolectric.setupContentProvider(PhoneBookTest.AddressBook.class, ContactsContract.AUTHORITY);
        AppContext.init(RuntimeEnvironment.getApplication()); // this test's application (the static keeps an earlier test's)
        // Grants READ_CONTACTS on the shadow application, so the permission check passes when the
        // phone-contact screen opens after this line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        AddPeerActivity add = Robolectric.buildActivity(AddPeerActivity.class).setup().get();
        add.findViewById(R.id.rlPhoneNumberPeer).performClick();
        PhoneContactActivity book = (PhoneContactActivity) StartTest.open(nextIntent(add));
        assertTrue(StartTest.showsText(book, "陈阿姨"));
        RecyclerView list = book.findViewById(R.id.recycleView);
        // 李总 is a member (not yet asked: add); 陈阿姨 is not (invite by SMS)
        View li = list.findViewHolderForAdapterPosition(0).itemView, chen = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("李总", ((TextView) li.findViewById(R.id.tvSubTitle)).getText().toString());
        assertEquals(book.getString(R.string.contacts_address_type_unfamiliar), ((TextView) li.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("未开通", ((TextView) chen.findViewById(R.id.tvSubTitle)).getText().toString());
        assertEquals(book.getString(R.string.contacts_address_type_invite), ((TextView) chen.findViewById(R.id.tvStatus)).getText().toString());
        // Tapping the member's status label starts the friend-verify screen. The intent it starts
        // carries the chosen peer as the serializable extra peerNewInfo, and the test checks that
        // peer's uid.
        li.findViewById(R.id.tvStatus).performClick();
        Intent verify = nextIntent(book);
        assertEquals(PeerFriendVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("10002", ((PeerNewInfo) verify.getSerializableExtra("peerNewInfo")).getUid());
    }

}
