/*
 * Checks the phone-book screen that matches the device's contacts against members, with a fake
 * ContentProvider registered under the contacts authority in place of the device's address book.
 * The provider answers contact queries with two people and phone queries with their numbers,
 * filtered by the contact id at the end of the selection. Each test logs in, opens the screen,
 * waits for the user's authorization flag, taps the use panel and polls the rendered rows. The
 * first test goes on to invite the non-member by SMS; the second first deletes the contacts the
 * login stored locally.
 */
package com.pelrirex.xunjia.common.peer;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.peer.contacts.ContactsAddByAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Find members among the numbers of my phone book. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookTest {

    /** The device's address book: 李总 (a member) and 陈阿姨 (not a member). */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row is id, name and number; the first number contains spaces, yet the test expects
         * that contact to be recognised as a member.
         */
        private static final String[][] PEOPLE = {{"1", "李总", "138 0000 0002"}, {"2", "陈阿姨", "13911112222"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Queries on the phone URI return only a number column; any other URI is answered as
            // the contact list with id and name.
            boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
            MatrixCursor c = new MatrixCursor(phones ? new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}
                    : new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
            // For phone queries a null selection returns every number, and a selection ending in
            // "= <id>" returns that contact's number only; a selection ending "= 2" yields just
            // 13911112222.
            for (String[] p : PEOPLE) {
                if (!phones) c.addRow(new Object[]{p[0], p[1]});
                else if (selection == null || selection.endsWith("= " + p[0])) c.addRow(new Object[]{p[2]});
            }
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The screen only reads contacts, so writes are accepted and ignored.
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void phoneBookShowsWhichNumbersAreMembers() throws Exception {
        login(DISTRIBUTOR);
        // Registers the fake provider under the contacts authority, so the screen's
        // content-resolver queries reach it.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        ContactsAddByAddressActivity book = Robolectric.buildActivity(ContactsAddByAddressActivity.class).setup().get();
        // the panel is tapped once the authorization's loading window has closed, as a user can
        waitFor(() -> com.pelrirex.xunjia.common.frame.data.prefs.UserStore.isAuthorized(book, "10001"));
        // Tapping the panel starts reading the address book and matching its numbers against
        // members.
        book.findViewById(R.id.llUse).performClick();
        ListView list = book.findViewById(R.id.lvPhone);
        waitFor(() -> rows(list).contains("李总") && rows(list).contains("陈阿姨"));
        String shown = rows(list);
        // A member row shows the status label directly followed by the contact's name, while the
        // non-member row shows the not-opened label.
        assertTrue(shown, shown.contains(string(R.string.contacts_address_status_name) + "李总"));
        assertTrue(shown, shown.contains(string(R.string.contacts_address_status_unopen)));

        // 陈阿姨 is no member: she is invited by SMS
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains("陈阿姨")) list.performItemClick(null, i, i);
        // Clicking the non-member's row, at the position the loop found, must open the invitation
        // screen.
        ContacesInvitationActivity invite = next(book, ContacesInvitationActivity.class);
        invite.findViewById(R.id.llSend).performClick();
        android.content.Intent sms = org.robolectric.Shadows.shadowOf(invite).getNextStartedActivity();
        // The send button must start a SENDTO intent addressed to the non-member's number, with
        // the inviter's id 10001 in the SMS body.
        assertTrue(sms.getDataString(), android.content.Intent.ACTION_SENDTO.equals(sms.getAction()) && sms.getDataString().equals("smsto:13911112222"));
        assertTrue(sms.getStringExtra("sms_body").contains("10001"));
    }

    @Test
    public void phoneBookWithoutStoredContactsStillFindsMembers() throws Exception {
        login(DISTRIBUTOR);
        // the contacts that the login stored are gone (none stored yet, or not readable)
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Waits until the login has stored contacts, so the delete below removes rows that already
        // exist instead of running before they are written.
        waitFor(() -> com.pelrirex.xunjia.common.frame.utils.ContactsStore.getInstance(app).hasContacts("10001"));
        // Removes only this user's stored contacts; the screen must then rely on the provider
        // alone.
        com.pelrirex.xunjia.common.frame.data.db.OfflineMsgDbHelper.getInstance(app).getWritableDatabase()
                .delete("contacts_offline_table", "contact_uid=?", new String[]{"10001"});
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        ContactsAddByAddressActivity book = Robolectric.buildActivity(ContactsAddByAddressActivity.class).setup().get();
        // the panel is tapped once the authorization's loading window has closed, as a user can
        waitFor(() -> com.pelrirex.xunjia.common.frame.data.prefs.UserStore.isAuthorized(book, "10001"));
        book.findViewById(R.id.llUse).performClick();
        ListView list = book.findViewById(R.id.lvPhone);
        // Passes only if a member is still recognised with nothing stored locally.
        waitFor(() -> rows(list).contains(string(R.string.contacts_address_status_name) + "李总") && rows(list).contains("陈阿姨"));
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Checks the adapter on each pass, so a list without an adapter yields an empty string and
        // waitFor keeps polling instead of failing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }
}
