/*
 * Robolectric tests of the peers-I-may-know list, opening the tourist shop, changing the phone
 * number, uploading to the online album and saving a page's QR card, all against the stub API
 * server. The tests read the server's in-memory store to find sent SMS codes and saved rows. Each
 * test starts from a fresh server, an empty cache and a launched app. Tests that change store rows
 * restore them in finally, so the seeded accounts keep working for other tests. Screens are
 * chained by taking the intent one screen started and opening it with StartTest.open. The list
 * helper finds a RecyclerView by type, and the code helper polls for the newest SMS code.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextScreen;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static com.pelrirex.xunjia.ui.V3AccountTest.toasted;
import static com.pelrirex.xunjia.ui.V3AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.hybrid.param.HybridUpperBuilder;
import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.api.manager.model.db.ContactInfo;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.account.register.RegYouKeActivity;
import com.pelrirex.xunjia.ui.main.MainActivity;
import com.pelrirex.xunjia.ui.my.activity.PersonalMsgActivity;
import com.pelrirex.xunjia.ui.my.activity.update.UpdatePhoneFirstActivity;
import com.pelrirex.xunjia.ui.my.activity.update.UpdatePhoneSecondActivity;
import com.pelrirex.xunjia.ui.peer.AddPeerActivity;
import com.pelrirex.xunjia.ui.peer.PeerMayKnowActivity;
import com.pelrirex.xunjia.ui.peer.PeerMayKnowAdapter;
import com.pelrirex.xunjia.ui.photos.activity.PhotosUploadActivity;
import com.pelrirex.xunjia.ui.share.SharePlatformActivity;
import com.pelrirex.xunjia.ui.share.ShareQrcodeImageActivity;
import com.pelrirex.xunjia.util.WebControllerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Peers I may know, opening the tourist shop, changing my phone number, uploading to my online album and a page's QR image (v3), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class V3YoukePhoneTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        CacheManager.clearCacheData();
        launch();
    }

    /**
     * Searches the view tree depth-first and returns the first RecyclerView it meets, or null if
     * there is none. The may-know list is found by its type rather than by an id.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        return null;
    }

    @Test
    public void mayKnowPeersFromAddPeer() throws Exception {
        signIn("lvxingshe", "123456");
        AddPeerActivity add = Robolectric.buildActivity(AddPeerActivity.class).setup().get();
        add.findViewById(R.id.rlMayKnowPeer).performClick();
        PeerMayKnowActivity screen = (PeerMayKnowActivity) StartTest.open(nextIntent(add));
        // members who are not my contacts yet: 李总, not 王导 (a contact of 张经理) nor myself
        assertTrue(StartTest.showsText(screen, "李总"));
        StringBuilder sb = new StringBuilder();
        StartTest.texts(screen.getWindow().getDecorView(), sb);
        assertFalse(sb.toString().contains("王导") || sb.toString().contains("张经理"));
        // Takes the first laid-out child, so the check relies on the expected member being the
        // first row.
        View row = list(screen.getWindow().getDecorView()).getChildAt(0);
        assertEquals(screen.getString(R.string.contacts_address_type_unfamiliar), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        row.findViewById(R.id.tvStatus).performClick();
        Intent page = nextIntent(screen);
        // The intent started by tapping the row carries the chosen peer in the peerNewInfo extra,
        // and the test checks its uid.
        assertEquals("10002", ((PeerNewInfo) page.getSerializableExtra("peerNewInfo")).getUid());
    }

    @Test
    public void mayKnowRowReusedAfterUnknownCodesShowsItsOwnState() throws Exception {
        // Relation 9 and auth_flag 9 are the unknown codes the test name refers to. Binding both
        // contacts in turn to one holder checks that the second bind sets the status and
        // certificate visibility itself, rather than keeping whatever the first bind left.
        ContactInfo odd = new ContactInfo(), stranger = new ContactInfo();
        odd.setUid("10009");
        odd.setRelation("9");
        odd.setAuth_flag("2");
        stranger.setUid("10002");
        stranger.setRelation("0");
        stranger.setAuth_flag("9");
        PeerMayKnowAdapter adapter = new PeerMayKnowAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(Arrays.asList(odd, stranger));
        // one holder, bound to the odd row and then reused for the stranger
        RecyclerView.ViewHolder row = adapter.createViewHolder(new RecyclerView(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.tvStatus).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ivCert).getVisibility());
    }

    @Test
    public void openTouristShopOfSignedInUser() throws Exception {
        // Live store row. The finally block removes the two fields that opening the shop adds,
        // which returns the account to its seeded state.
        Map<String, Object> account = server.store.find("accounts", "username", "daoyou");
        try {
            signIn("daoyou", "123456");
            RegYouKeActivity shop = Robolectric.buildActivity(RegYouKeActivity.class).setup().get();
            shop.findViewById(R.id.btnKaiTong).performClick();
            // Opening the shop moves on to MainActivity, marks the account's store row, and
            // updates the cached user's route_to_youke_role to 2.
            assertEquals(MainActivity.class.getName(), nextScreen(shop));
            assertEquals("1", account.get("youke_shop"));
            assertEquals(2, UserManager.getInstance().getUser().route_to_youke_role);
        } finally {
            account.remove("youke_shop");
            account.remove("route_to_youke_role");
        }
    }

    /** The newest code the stand-in sent to the number for a use. */
    private String code(String phone, String type) throws Exception {
        // Polls for up to 100 settle rounds, because the code request completes asynchronously.
        // Only the newest row for the number counts, and only when its type matches, so an older
        // code sent for another use is never returned. If no match appears, an AssertionError is
        // thrown.
        for (int i = 0; i < 100; i++) {
            StartTest.settle();
            List<Map<String, Object>> sent = server.store.findAll("sms_codes", "phone", phone);
            if (!sent.isEmpty() && type.equals(sent.get(sent.size() - 1).get("type")))
                return String.valueOf(sent.get(sent.size() - 1).get("code"));
        }
        throw new AssertionError("no code sent to " + phone);
    }

    @Test
    public void changePhoneFromProfile() throws Exception {
        Map<String, Object> account = server.store.find("accounts", "username", "lvxingshe");
        try {
            signIn("lvxingshe", "123456");
            PersonalMsgActivity profile = Robolectric.buildActivity(PersonalMsgActivity.class).setup().get();
            assertTrue(StartTest.showsText(profile, "张经理"));
            profile.findViewById(R.id.btnPhone).performClick();
            UpdatePhoneFirstActivity first = (UpdatePhoneFirstActivity) StartTest.open(nextIntent(profile));
            // the code goes to my present number
            first.findViewById(R.id.tvRight).performClick();
            // The old-number code is read from the store and typed in, as a user would type it
            // from the message.
            type(first, R.id.etContent, code("13800000001", "old_phone"));
            first.findViewById(R.id.titleBarRight).performClick();
            UpdatePhoneSecondActivity second = (UpdatePhoneSecondActivity) StartTest.open(nextIntent(first));
            // a number in use gets no code
            type(second, R.id.etPhone, "13800000002");
            second.findViewById(R.id.tvRight).performClick();
            assertTrue(toasted("该手机号已被使用"));
            // Pauses 600 ms of real time between the refused request and the accepted one on the
            // same screen.
            Thread.sleep(600);
            type(second, R.id.etPhone, "13700000020");
            second.findViewById(R.id.tvRight).performClick();
            type(second, R.id.etCode, code("13700000020", "new_phone"));
            second.findViewById(R.id.titleBarRight).performClick();
            assertTrue(toasted("修改成功"));
            // The store now holds the new number. The finally block puts back both phone and
            // cellphone, so later sign-ins with this account see the seeded number.
            assertEquals("13700000020", account.get("phone"));
        } finally {
            account.put("phone", "13800000001");
            account.put("cellphone", "13800000001");
        }
    }

    @Test
    public void profileFieldsWithoutTheProfile() throws Exception {
        Map<String, Object> account = server.store.find("accounts", "username", "lvxingshe");
        signIn("lvxingshe", "123456");
        // the profile request fails (no such user), so the fields have nothing to edit
        account.put("uid", "10001x");
        try {
            PersonalMsgActivity profile = Robolectric.buildActivity(PersonalMsgActivity.class).setup().get();
            // Ten settle rounds let the failed profile request finish before the taps.
            for (int i = 0; i < 10; i++) StartTest.settle();
            profile.findViewById(R.id.btnName).performClick();
            profile.findViewById(R.id.btnPhone).performClick();
            // Neither tap starts a screen when the profile has not loaded.
            assertNull(Shadows.shadowOf(profile).getNextStartedActivity());
        } finally {
            account.put("uid", "10001");
        }
    }

    @Test
    public void uploadPhotoToOnlineAlbum() throws Exception {
        signIn("lvxingshe", "123456");
        // the picture the online album's camera or gallery gave
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "xihu.png");
        Files.write(pic.toPath(), Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg=="));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotosUploadActivity.class)
                .putExtra("TYPE", PhotosUploadActivity.IMAG_UPLOAD).putExtra("IMAGEURL", pic.getPath());
        PhotosUploadActivity upload = Robolectric.buildActivity(PhotosUploadActivity.class, intent).setup().get();
        try {
            // a name is needed
            upload.findViewById(R.id.titleBarRight).performClick();
            // Submitting without a name is refused with a toast, before anything is sent.
            assertEquals(upload.getString(R.string.error_upload_photo_name_null), ShadowToast.getTextOfLatestToast());
            type(upload, R.id.etPhotoName, "西湖");
            ((CheckBox) upload.findViewById(R.id.cbUploadShare)).setChecked(false);
            upload.findViewById(R.id.titleBarRight).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(toasted("上传成功"));
            List<Map<String, Object>> mine = server.store.findAll("v3_photos", "uid", "10001");
            assertEquals("西湖", mine.get(mine.size() - 1).get("name"));
            assertEquals("0", mine.get(mine.size() - 1).get("share"));
            // The upload screen reports back to its caller with setResult, and the assertion pins
            // the exact code.
            assertEquals(13, Shadows.shadowOf(upload).getResultCode());
        } finally {
            // Removes every row with this photo name, so the store does not keep the upload after
            // the test.
            server.store.table("v3_photos").removeIf(r -> "西湖".equals(r.get("name")));
        }
    }

    @Test
    public void shareQrCodeImageFromShareSheet() throws Exception {
        signIn("lvxingshe", "123456");
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebControllerUtil.getInstance(host);
        new HybridUpperBuilder.Builder().actionType(2)
                .url("xxxlt://share?weblink=http%3A%2F%2F127.0.0.1%2Fm%2Fline%2F1&title=%E5%8E%A6%E9%97%A8%E4%B8%89%E6%97%A5%E6%B8%B8&content=").build();
        SharePlatformActivity sheet = (SharePlatformActivity) StartTest.open(nextIntent(host));
        sheet.findViewById(R.id.llShareQrcode).performClick();
        ShareQrcodeImageActivity qr = (ShareQrcodeImageActivity) StartTest.open(nextIntent(sheet));
        assertEquals("厦门三日游", ((TextView) qr.findViewById(R.id.tvShareTitle)).getText().toString());
        // A drawable on the QR view shows the code image was produced before the save is tried.
        assertNotNull(((ImageView) qr.findViewById(R.id.ivShareQrcode)).getDrawable());
        StartTest.settle();
        // the card (thumbnail, title, QR code of the page) is saved as a picture
        qr.findViewById(R.id.llShareSave).performClick();
        // The save toast ends with a path under the external storage root. Cutting off the prefix
        // and appending the remainder to that root gives the saved file.
        String toast = ShadowToast.getTextOfLatestToast(), prefix = "图片生成位置：";
        assertTrue(toast, toast.startsWith(prefix + "/xunjia/image/"));
        File saved = new File(Environment.getExternalStorageDirectory() + toast.substring(prefix.length()));
        assertTrue(saved.length() > 0);
        // Deletes the saved picture so these files do not pile up across runs.
        saved.delete();
    }
}
