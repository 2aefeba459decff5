/*
 * Robolectric tests for several screens reached from the profile, settings, photo and message
 * areas, each run against the ApiServer started in setUp after cached data is cleared and the app
 * launched. Each test either reads what a screen shows or clicks something and then checks a
 * toast, the next started Intent, or rows in server.store. Rows a test inserts and fields it
 * changes in the shared store are deleted or put back in a finally block, so later tests see the
 * seeded data as before. The helpers verify, photo and note build the Intent extras or rows the
 * screens expect.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static com.pelrirex.xunjia.ui.V3AccountTest.toasted;
import static com.pelrirex.xunjia.ui.V3AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.model.db.PeerNewInfo;
import com.pelrirex.network.utils.AppContext;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.ui.message.detail.MsgDetailActivity;
import com.pelrirex.xunjia.ui.message.detail.TypeMsgDetail;
import com.pelrirex.xunjia.ui.my.activity.SupplierQrCodeActivity;
import com.pelrirex.xunjia.ui.peer.PeerFriendVerifyActivity;
import com.pelrirex.xunjia.ui.photos.activity.OnlinePhotoActivity;
import com.pelrirex.xunjia.ui.photos.activity.PhotoUploadRuleActivity;
import com.pelrirex.xunjia.ui.photos.activity.PhotosUploadActivity;
import com.pelrirex.xunjia.ui.setting.SettingActivity;
import com.pelrirex.xunjia.ui.setting.activity.AboutActivity;
import com.pelrirex.xunjia.ui.setting.activity.AddwidgetGuideActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A friend request, the online photo album, the supplier's QR card, the update check, about, the widget guide and a shop note's reply. */
@RunWith(RobolectricTestRunner.class)
public class V3MoreTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        CacheManager.clearCacheData();
        launch();
    }

    /**
     * The screen reads a serialized PeerNewInfo under the "peerNewInfo" key; only the uid is set,
     * so every other field keeps its default.
     */
    private static PeerFriendVerifyActivity verify(String uid) {
        PeerNewInfo peer = new PeerNewInfo();
        peer.setUid(uid);
        Bundle extras = new Bundle();
        extras.putSerializable("peerNewInfo", peer);
        return Robolectric.buildActivity(PeerFriendVerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PeerFriendVerifyActivity.class).putExtras(extras)).setup().get();
    }

    @Test
    public void friendRequestIsSentOnce() throws Exception {
        signIn("lvxingshe", "123456");
        try {
            PeerFriendVerifyActivity screen = verify("10003");
            // The note field is already filled in from the signed-in account before anything is
            // sent.
            assertEquals("我是张经理", ((TextView) screen.findViewById(R.id.etName)).getText().toString());
            screen.findViewById(R.id.titleBarRight).performClick();
            assertTrue(toasted("加为好友成功！"));
            assertTrue(screen.isFinishing());
            // Sent requests are looked up by sender uid "10001", which has to match the account
            // signed in above.
            List<Map<String, Object>> sent = server.store.findAll("v3_contact_requests", "uid", "10001");
            assertEquals("10003", sent.get(0).get("uid_to_add"));
            assertEquals("我是张经理", sent.get(0).get("note"));
            // asked again: the server refuses, the screen says so and stays
            PeerFriendVerifyActivity again = verify("10003");
            again.findViewById(R.id.titleBarRight).performClick();
            assertTrue(toasted("已经提出过交换名片，等待对方回应"));
            assertTrue(!again.isFinishing());
            assertEquals(1, server.store.findAll("v3_contact_requests", "uid", "10001").size());
        } finally {
            // Deleting by sender uid removes the request even when an assertion failed partway, so
            // a later run starts without a pending request.
            server.store.delete("v3_contact_requests", "uid", "10001");
        }
    }

    @Test
    public void supplierQrCardCarriesTheUser() throws Exception {
        signIn("gongyingshang", "123456");
        SupplierQrCodeActivity card = Robolectric.buildActivity(SupplierQrCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SupplierQrCodeActivity.class).putExtra("more", SupplierQrCodeActivity.CODE_TYPE)).setup().get();
        assertEquals("李总", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        assertEquals("海峡专线供应商", ((TextView) card.findViewById(R.id.tvCompany)).getText().toString());
        assertEquals("扫一扫上面的二维码,添加我", ((TextView) card.findViewById(R.id.text_guwen)).getText().toString());
        // This checks only that some QR drawable was set, not what it encodes.
        assertTrue(((ImageView) card.findViewById(R.id.ivQrCode)).getDrawable() != null);
        assertTrue(StartTest.showsText(card, "更多"));
    }

    @Test
    public void appUpdateFromSettings() throws Exception {
        signIn("lvxingshe", "123456");
        // The update flow is exercised with storage and camera permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The first app_releases row is the one the check compares against; its verCode is saved
        // so the finally block can restore it for other tests.
        Map<String, Object> release = server.store.table("app_releases").get(0);
        Object code = release.get("verCode");
        try {
            // a release newer than the app: the update dialog
            settings.findViewById(R.id.tvCheckUpdate).performClick();
            Dialog dialog = null;
            // Polls up to 100 settle rounds, because a loading dialog can be the latest one while
            // the request is in flight; a dialog counts only when it is showing and contains
            // tvUpdateYes. If none appears, dialog stays null and the assertion below fails with a
            // NullPointerException.
            for (int i = 0; i < 100 && dialog == null; i++) {
                StartTest.settle();
                Dialog shown = ShadowDialog.getLatestDialog(); // the update dialog, not the loading one shown while asking
                if (shown != null && shown.isShowing() && shown.findViewById(R.id.tvUpdateYes) != null) dialog = shown;
            }
            assertTrue(dialog.findViewById(R.id.tvUpdateYes).isShown());
            dialog.findViewById(R.id.tvUpdateNot).performClick();
            // none newer: said so
            release.put("verCode", "0");
            Thread.sleep(600);
            settings.findViewById(R.id.tvCheckUpdate).performClick();
            assertTrue(toasted("已经是最新版本了！"));
        } finally {
            // Puts back the original object, whatever its type, because the change was made to the
            // server's own row.
            release.put("verCode", code);
        }
    }

    @Test
    public void aboutFromSettingsAndWidgetGuide() throws Exception {
        signIn("lvxingshe", "123456");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.tvAbout).performClick();
        // StartTest.open builds the activity named by the Intent that settings started, so the
        // About screen checked is the one the click reached.
        AboutActivity about = (AboutActivity) StartTest.open(nextIntent(settings));
        assertTrue(StartTest.showsText(about, "关于我们"));
        // The version text must equal AppContext.APP_VERSION_NAME exactly, with no prefix or
        // suffix.
        assertEquals(AppContext.APP_VERSION_NAME, ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        assertTrue(StartTest.showsText(Robolectric.buildActivity(AddwidgetGuideActivity.class).setup().get(), "添加桌面插件"));
    }

    /**
     * Builds a v3_photos row in album "1". The time feeds both imgPath and uploadTime, so
     * 1700000200 gives imgPath "/p/1700000200" and uploadTime "1700000200", and rows with
     * different times get different paths.
     */
    private static Map<String, Object> photo(String uid, String status, long time) {
        Map<String, Object> row = new java.util.LinkedHashMap<>();
        row.put("uid", uid);
        row.put("album_id", "1");
        row.put("imgPath", "/p/" + time);
        row.put("imgExt", "jpg");
        row.put("status", status);
        row.put("name", "鼓浪屿");
        row.put("uploadTime", String.valueOf(time));
        return row;
    }

    @Test
    public void onlinePhotoAlbum() throws Exception {
        signIn("daoyou", "123456");
        // none yet: the empty view
        OnlinePhotoActivity none = Robolectric.buildActivity(OnlinePhotoActivity.class).setup().get();
        // Waits up to 100 settle rounds for the empty view, since the album content arrives from
        // the server after setup.
        for (int i = 0; i < 100 && none.findViewById(R.id.llDataNull).getVisibility() != View.VISIBLE; i++) StartTest.settle();
        assertEquals(View.VISIBLE, none.findViewById(R.id.llDataNull).getVisibility());
        // Two rows for the guide's uid, differing only in status ("1", then "3") and time (the "3"
        // row is the later one).
        server.store.insert("v3_photos", photo("10003", "1", 1700000100L));
        server.store.insert("v3_photos", photo("10003", "3", 1700000200L));
        try {
            OnlinePhotoActivity album = Robolectric.buildActivity(OnlinePhotoActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            // Loops until the adapter exists and holds both rows, at most 100 rounds, before
            // counting.
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) StartTest.settle();
            assertEquals(2, grid.getAdapter().getCount());
            assertEquals(View.VISIBLE, grid.getVisibility());
            assertTrue(!album.findViewById(R.id.tvWarnContent).isShown()); // no empty text beside the photos
            // newest first; the approved photo carries the badge
            assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.ivCert).getVisibility());
            assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.ivCert).getVisibility());
            // upload: the first time, the rules with the upload agreement's line
            album.findViewById(R.id.llUploadPhoto).performClick();
            // The first upload for this uid opens the rules screen, whose text has to include the
            // upload_rule_contract string.
            assertTrue(StartTest.showsText(StartTest.open(nextIntent(album)), album.getString(R.string.upload_rule_contract)));
        } finally {
            // Deleting by uid removes both inserted rows even after a failure, so the empty-album
            // check at the top holds on the next run.
            server.store.delete("v3_photos", "uid", "10003");
        }
    }

    @Test
    public void takingAPhotoWithoutStorageAsksForIt() throws Exception {
        signIn("daoyou", "123456");
        // Only CAMERA is granted and storage is left ungranted, which is the case this test
        // checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OnlinePhotoActivity album = Robolectric.buildActivity(OnlinePhotoActivity.class).setup().get();
        // Storing false under the uid in the "upload_first" preferences marks the rules as already
        // seen, so the click opens the camera-or-gallery popup instead of the rules screen.
        album.getSharedPreferences("upload_first", Context.MODE_PRIVATE).edit().putBoolean("10003", false).commit();
        album.findViewById(R.id.llUploadPhoto).performClick(); // rules seen before: the camera or gallery sheet
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvPaiZhao).performClick();
        // the camera writes the picture to storage: its permission is asked for first
        ComponentName next = nextIntent(album).getComponent();
        // The component is null for an action-only Intent such as a camera capture, so it is
        // compared as null instead of dereferenced, and the assertion fails cleanly.
        assertEquals(PermissionsActivity.class.getName(), next == null ? null : next.getClassName());
    }

    @Test
    public void cameraPhotoSurvivesTheRulesScreenBeingRecreated() throws Exception {
        signIn("daoyou", "123456");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The controller is kept, not just the activity, so that recreate can run a
        // destroy-and-create cycle later.
        ActivityController<PhotoUploadRuleActivity> rules = Robolectric.buildActivity(PhotoUploadRuleActivity.class).setup();
        rules.get().findViewById(R.id.llUpload).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvPaiZhao).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextIntent(rules.get()).getAction());
        // memory runs low while the camera is in front: the screen is recreated, then the photo comes back
        rules.recreate();
        // The result arrives with RESULT_OK, a null data Intent and the screen's REQUESTCODE_IMAG,
        // and the screen is then expected to start PhotosUploadActivity.
        shadowOf(rules.get()).callOnActivityResult(PhotoUploadRuleActivity.REQUESTCODE_IMAG, Activity.RESULT_OK, null);
        assertEquals(PhotosUploadActivity.class.getName(), nextIntent(rules.get()).getComponent().getClassName());
    }

    /**
     * Opens the detail in GUESTBOOK mode; the "id" extra is read as an int, so the string is
     * parsed first and "6" becomes 6.
     */
    private static MsgDetailActivity note(String id) {
        return Robolectric.buildActivity(MsgDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                .putExtra("TypeMsgDetail", TypeMsgDetail.GUESTBOOK).putExtra("id", Integer.parseInt(id))).setup().get();
    }

    @Test
    public void shopNoteDetailAndReply() throws Exception {
        signIn("lvxingshe", "123456");
        // Row 6 of shop_complaints is shared seeded data; its status is saved so the finally block
        // can put it back after the reply.
        Map<String, Object> row = server.store.find("shop_complaints", "id", "6");
        Object status = row.get("status");
        try {
            MsgDetailActivity detail = note("6");
            assertTrue(StartTest.showsText(detail, "请问12月26日还有位置吗？"));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.llNoteResponse).getVisibility());
            type(detail, R.id.etNoteResponse, "26日还有位置");
            detail.findViewById(R.id.btnNoteResponse).performClick();
            assertTrue(toasted("回复成功"));
            assertTrue(detail.isFinishing());
            // opened again: the reply is shown instead of the reply box
            MsgDetailActivity again = note("6");
            // A fresh detail screen for the same id now finds the reply text and hides the reply
            // box.
            assertTrue(StartTest.showsText(again, "26日还有位置"));
            assertEquals(View.GONE, again.findViewById(R.id.llNoteResponse).getVisibility());
        } finally {
            // A new empty list replaces replys and the saved status goes back, so row 6 shows as
            // unanswered to later tests.
            row.put("replys", new java.util.ArrayList<>());
            row.put("status", status);
        }
    }

    @Test
    public void complaintWithTwoRepliesTakesAThird() throws Exception {
        signIn("lvxingshe", "123456");
        Map<String, Object> row = server.store.find("shop_complaints", "id", "5");
        Object status = row.get("status"), expire = row.get("expireDate");
        try {
            // An empty expireDate removes any reply deadline, so the outcome does not depend on
            // the day the test runs.
            row.put("expireDate", ""); // no reply deadline, whatever the day
            List<Map<String, Object>> replys = new java.util.ArrayList<>();
            // The maps are wrapped in HashMap because Map.of returns immutable maps; both replies
            // go into a list this test keeps a reference to.
            replys.add(new java.util.HashMap<>(Map.of("poster", "商家", "content", "已核实行程", "time", "2026-12-15 12:00")));
            replys.add(new java.util.HashMap<>(Map.of("poster", "匿名游客", "content", "仍与描述不符", "time", "2026-12-15 13:00")));
            row.put("replys", replys);
            MsgDetailActivity detail = Robolectric.buildActivity(MsgDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), MsgDetailActivity.class)
                    .putExtra("TypeMsgDetail", TypeMsgDetail.TOUSU).putExtra("id", 5)).setup().get();
            assertTrue(StartTest.showsText(detail, "仍与描述不符"));
            // two replies: the reply box is offered, and what is typed there is sent
            type(detail, R.id.etComplaintResponse, "已为您调整行程");
            detail.findViewById(R.id.btnComplaintResponse).performClick();
            assertTrue(toasted("回复成功"));
            // The count is read from the same list object placed in the row, so 3 (two seeded
            // replies plus the one sent) shows the server appended to it in place.
            assertEquals(3, replys.size());
        } finally {
            // All three fields are restored, with a fresh empty list for replys, so row 5 goes
            // back to its seeded state for other tests.
            row.put("replys", new java.util.ArrayList<>());
            row.put("status", status);
            row.put("expireDate", expire);
        }
    }
}
