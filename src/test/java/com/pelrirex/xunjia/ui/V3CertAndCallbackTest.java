/*
 * Drives certification upload, the album's full-screen preview, photo detail, real-name editing
 * and WeChat responses under Robolectric, against an ApiServer started for each test. Rows fetched
 * with server.store.find are the maps the server updates, so a test can assert on them after a
 * screen saves. Tests that change such rows keep the old values first and put them back in a
 * finally block, so later tests see the seeded data. Screens are chained the way a user's taps
 * would chain them: nextIntent takes the Intent a screen started, StartTest.open builds it, and
 * receiveResult hands a child's answer back to its caller.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static com.pelrirex.xunjia.ui.V3AccountTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.model.PhotosInfo;
import com.pelrirex.network.utils.SPHelp;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.common.mine.PhotoAlbumTest;
import com.pelrirex.xunjia.ui.my.activity.update.EditNameActivity;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.my.cert.activity.UploadCertActivity;
import com.pelrirex.xunjia.ui.my.cert.activity.UploadPhotoActivity;
import com.pelrirex.xunjia.ui.photos.activity.OnlinePhotoActivity;
import com.pelrirex.xunjia.ui.photos.activity.PhotoPreviewActivity;
import com.pelrirex.xunjia.ui.photos.activity.PhotosDetailActivity;
import com.pelrirex.xunjia.wxapi.WXEntryActivity;
import com.pelrirex.xunjia.wxapi.WechatpayPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Certification upload from the "me" certificates screen, the album's full-screen preview, and the WeChat answers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class V3CertAndCallbackTest {
    /**
     * Replaced in setUp before every test; tests read, change and restore its rows through
     * server.store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Clearing cached data before launch() keeps an earlier test's cache out of this one.
        CacheManager.clearCacheData();
        launch();
    }

    @Test
    public void uploadBusinessCardForCertification() throws Exception {
        // The certificate rows checked and restored below are keyed by uid 10003, the account this
        // sign-in produces.
        signIn("daoyou", "123456");
        // Granted up front so the picker reaches the gallery and camera without a runtime
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File picture = File.createTempFile("card", ".png");
        BufferedImage img = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        // Fills the 60 by 40 image with random colours, so the file is a real PNG that can be
        // decoded.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, (int) (Math.random() * 0xffffff));
        ImageIO.write(img, "png", picture);
        // The gallery provider serves this file; registering it under MediaStore's authority makes
        // the picked content URI resolve to it.
        PhotoAlbumTest.Gallery.photo = picture;
        Robolectric.setupContentProvider(PhotoAlbumTest.Gallery.class, MediaStore.AUTHORITY);
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        Map<String, Object> certs = server.store.find("certs", "uid", "10003");
        // With no certificate row yet, "0" is kept as the value to write back in the finally
        // block.
        Object before = certs == null ? "0" : certs.get("c6");
        try {
            CertificationActivity screen = Robolectric.buildActivity(CertificationActivity.class).setup().get();
            StartTest.settle();
            screen.findViewById(R.id.rlSendCert).performClick();
            screen.findViewById(R.id.tvBusnesscard).performClick();
            UploadCertActivity pick = (UploadCertActivity) StartTest.open(nextIntent(screen));
            pick.findViewById(R.id.llPhotoBucket).performClick();
            Intent gallery = nextIntent(pick);
            // The photo-bucket row must start a system pick, which the test answers itself on the
            // next line.
            assertEquals(Intent.ACTION_PICK, gallery.getAction());
            shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
            // Idling the main looper for two seconds lets any work posted after the result run
            // before the next started Intent is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent toUpload = nextIntent(pick);
            // The same 6 appears as the c6 column that the server sets to "1" after the upload.
            assertEquals(6, toUpload.getIntExtra("photoType", 0));
            UploadPhotoActivity upload = (UploadPhotoActivity) StartTest.open(toUpload);
            upload.findViewById(R.id.titleBarRight).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(toasted("上传成功"));
            assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
            assertEquals("1", server.store.find("certs", "uid", "10003").get("c6"));
            // opened again: the worker certificate is under review
            CertificationActivity again = Robolectric.buildActivity(CertificationActivity.class).setup().get();
            // A newly built screen reads the certificate status again, so it shows the
            // under-review text for the upload just made.
            assertTrue(StartTest.showsText(again, again.getString(R.string.profile_certs_status_certing)));
        } finally {
            // Restores c6 and drops the upload records of type 6 for this user, undoing both
            // effects of the upload.
            server.store.find("certs", "uid", "10003").put("c6", before);
            server.store.table("cert_uploads").removeIf(r -> "10003".equals(r.get("uid")) && "6".equals(r.get("cert_type")));
        }
    }

    /**
     * Opens the certificate picker directly, with the FROM extra and flags 6, without going
     * through the certificates screen; permissions are granted as in the full flow.
     */
    private static UploadCertActivity businessCardPicker() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadCertActivity.class)
                .putExtra("FROM", "LicenseFragment").setFlags(6);
        return Robolectric.buildActivity(UploadCertActivity.class, intent).setup().get();
    }

    @Test
    public void galleryWithoutPictureAsksAgain() throws Exception {
        UploadCertActivity pick = businessCardPicker();
        pick.findViewById(R.id.llPhotoBucket).performClick();
        // the gallery answers OK without a picture
        shadowOf(pick).receiveResult(nextIntent(pick), Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("图片为空，请重新选择", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the picker closes itself instead of waiting for another pick.
        assertTrue(pick.isFinishing());
    }

    @Test
    public void pickerWaitsForTheUploadAndPassesItsSuccessOn() throws Exception {
        // An empty temporary file is enough here: this test checks only the navigation and result
        // passing, not the upload.
        PhotoAlbumTest.Gallery.photo = File.createTempFile("card", ".png");
        Robolectric.setupContentProvider(PhotoAlbumTest.Gallery.class, MediaStore.AUTHORITY);
        UploadCertActivity pick = businessCardPicker();
        pick.findViewById(R.id.llPhotoBucket).performClick();
        shadowOf(pick).receiveResult(nextIntent(pick), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent toUpload = nextIntent(pick);
        assertEquals(UploadPhotoActivity.class.getName(), toUpload.getComponent().getClassName());
        // still open for the upload screen's answer, which goes on to the certificates screen
        assertFalse(pick.isFinishing());
        // Passing RESULT_OK with no data makes the picker finish with RESULT_OK, handing the
        // success on to whoever opened it.
        shadowOf(pick).receiveResult(toUpload, Activity.RESULT_OK, null);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
    }

    @Test
    public void licenceRangeListOpensOnFirstTap() throws Exception {
        // Opened straight on the licence type with a local image path, so no picker or gallery is
        // involved.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadPhotoActivity.class)
                .putExtra("photoType", UploadPhotoActivity.TYPE_CERT_XUKE)
                .putExtra("imagUrl", File.createTempFile("licence", ".png").getPath());
        UploadPhotoActivity upload = Robolectric.buildActivity(UploadPhotoActivity.class, intent).setup().get();
        upload.findViewById(R.id.it2).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // The range list must appear on the first tap on it2; a second tap is never made.
        assertTrue(range != null && range.isShowing() && range.findViewById(R.id.lvPhotoType) != null);
    }

    @Test
    public void editRealNameChecksAndSaves() throws Exception {
        signIn("lvxingshe", "123456");
        // Account 10001 is the one this sign-in produces; its contact_name is kept so the finally
        // block can restore it.
        Map<String, Object> account = server.store.find("accounts", "uid", "10001");
        Object name = account.get("contact_name");
        try {
            EditNameActivity screen = Robolectric.buildActivity(EditNameActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), EditNameActivity.class).putExtra("NAME", "张经理")).setup().get();
            assertEquals("张经理", ((TextView) screen.findViewById(R.id.etName)).getText().toString());
            // 2-6 Chinese characters only; nothing is sent
            ((TextView) screen.findViewById(R.id.etName)).setText("Zhang");
            // "Zhang" fails the 2-6 Chinese-character rule, so only the warning toast is expected
            // and contact_name stays unchanged.
            screen.findViewById(R.id.titleBarRight).performClick();
            assertEquals("真实姓名只能为2-6位简体中文", ShadowToast.getTextOfLatestToast());
            ((TextView) screen.findViewById(R.id.etName)).setText("张明");
            screen.findViewById(R.id.titleBarRight).performClick();
            assertTrue(toasted("更改成功"));
            // The live account row shows the new name, which proves the save reached the server.
            assertEquals("张明", account.get("contact_name"));
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        } finally {
            account.put("contact_name", name);
        }
    }

    /**
     * Builds a v3_photos row for uid 10003 in album 1; the path and upload time both come from
     * time. For example, photo("3", 1700000200L) gives imgPath "/p/1700000200", uploadTime
     * "1700000200" and name "鼓浪屿"; any other status gets "曾厝垵".
     */
    private static Map<String, Object> photo(String status, long time) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", "10003");
        row.put("album_id", "1");
        row.put("imgPath", "/p/" + time);
        row.put("imgExt", "jpg");
        row.put("status", status);
        row.put("name", status.equals("3") ? "鼓浪屿" : "曾厝垵");
        row.put("uploadTime", String.valueOf(time));
        return row;
    }

    @Test
    public void albumPhotoFullScreen() throws Exception {
        signIn("daoyou", "123456");
        // Two rows: status "1" with the earlier time and status "3" with the later time.
        server.store.insert("v3_photos", photo("1", 1700000100L));
        server.store.insert("v3_photos", photo("3", 1700000200L));
        try {
            OnlinePhotoActivity album = Robolectric.buildActivity(OnlinePhotoActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            // Settles up to 100 times until the grid's adapter holds both photos, so the click
            // below has a position 1.
            for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getAdapter().getCount() < 2); i++) StartTest.settle();
            // Position 1 is the earlier photo, so the list is newest first; the preview then opens
            // on that photo.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            PhotoPreviewActivity preview = (PhotoPreviewActivity) StartTest.open(nextIntent(album));
            // the older photo (not shared yet), then the newer one, shared
            assertEquals("曾厝垵", ((TextView) preview.findViewById(R.id.tvPhotoTitle)).getText().toString());
            assertEquals(preview.getString(R.string.upload_detial_share_status_un_share), ((TextView) preview.findViewById(R.id.tvPhotoShareStatus)).getText().toString());
            ((androidx.viewpager.widget.ViewPager) preview.findViewById(R.id.vpPhotos)).setCurrentItem(0);
            assertEquals("鼓浪屿", ((TextView) preview.findViewById(R.id.tvPhotoTitle)).getText().toString());
            assertEquals(preview.getString(R.string.upload_detial_share_status_share), ((TextView) preview.findViewById(R.id.tvPhotoShareStatus)).getText().toString());
            // Lets 600 ms of real time pass before the title-bar tap, in case that button limits
            // how often it can be tapped.
            Thread.sleep(600);
            preview.findViewById(R.id.btnTitleRight).performClick();
            assertEquals(PhotosDetailActivity.class.getName(), nextIntent(preview).getComponent().getClassName());
            preview.findViewById(R.id.ivBack).performClick();
            // Going back from the preview leaves result code 12, the same code the photo editor
            // answers with in the detail test below.
            assertEquals(12, shadowOf(preview).getResultCode());
        } finally {
            // Deletes every v3_photos row of uid 10003, which removes the two rows inserted above.
            server.store.delete("v3_photos", "uid", "10003");
        }
    }

    /**
     * Builds a photo with fixed name, time and info, varying only status, so the detail screen's
     * status text depends on status alone.
     */
    private static PhotosInfo.Photo sharedPhoto(String status) {
        PhotosInfo.Photo photo = new PhotosInfo.Photo();
        photo.name = "鼓浪屿";
        photo.uploadTime = "1700000100";
        photo.status = status;
        photo.info = new PhotosInfo.Info();
        photo.info.scenery = "日光岩";
        photo.info.tags = "海";
        photo.info.type = "1";
        return photo;
    }

    @Test
    public void editedPhotoShowsItsNewStatus() throws Exception {
        PhotosDetailActivity detail = Robolectric.buildActivity(PhotosDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotosDetailActivity.class).putExtra("PhotosInfo", sharedPhoto("2"))).setup().get();
        TextView status = detail.findViewById(R.id.tvPhotoStatus);
        // Status "2" shows as under review.
        assertEquals(detail.getString(R.string.upload_detial_status_reviewing), status.getText().toString());
        // edited, and shared in the meantime: the editor hands back the photo with its new status
        detail.findViewById(R.id.titleBarRight).performClick();
        // The detail screen takes code 12 plus new_photo_info from its editor and redraws the
        // status from that photo, here status "3", shared.
        shadowOf(detail).receiveResult(nextIntent(detail), 12, new Intent().putExtra("new_photo_info", sharedPhoto("3")));
        assertEquals(detail.getString(R.string.upload_detial_status_shared), status.getText().toString());
    }

    /** WeChat answers the app: it starts the app's entry screen with the answer, as its SDK channel does. */
    private static void answer(Class<? extends Activity> entry, Bundle resp) {
        // Adds the token key entry to the response bundle before it is handed to the SDK's
        // channel.
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = resp;
        // The SDK channel starts the entry activity; Robolectric only records that start, so the
        // Intent is read back and the activity built by hand.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        // Every entry screen must finish itself once it has handled the answer.
        assertTrue(Robolectric.buildActivity(entry, intent).setup().get().isFinishing());
    }

    /**
     * Packs a share response with the given error code into a Bundle through the SDK's own
     * toBundle, as WeChat would send it.
     */
    private static Bundle share(int code) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = code;
        Bundle b = new Bundle();
        resp.toBundle(b);
        return b;
    }

    @Test
    public void weChatShareAndPayAnswers() throws Exception {
        // a share to WeChat from the share sheet (type 105): WeChat's answer is told
        SPHelp.setAppParam("weixin_share_type", 105);
        // A plain activity, used only to read the expected toast strings from resources.
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        // Each error code maps to its own toast: OK to the success text, user cancel to the cancel
        // text, auth denied to the deny text.
        answer(WXEntryActivity.class, share(BaseResp.ErrCode.ERR_OK));
        assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        answer(WXEntryActivity.class, share(BaseResp.ErrCode.ERR_USER_CANCEL));
        assertEquals(app.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        answer(WXEntryActivity.class, share(BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertEquals(app.getString(R.string.errcode_deny), ShadowToast.getTextOfLatestToast());
        // a payment: cancelled stays unpaid, an error shows WeChat's text
        PayResp pay = new PayResp();
        // A cancelled payment is reported with the generic failure toast.
        pay.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle b = new Bundle();
        pay.toBundle(b);
        answer(WechatpayPayEntryActivity.class, b);
        assertTrue(toasted("支付失败"));
        pay.errCode = BaseResp.ErrCode.ERR_COMM;
        pay.errStr = "签名错误";
        // A new Bundle holds only this response's fields.
        b = new Bundle();
        pay.toBundle(b);
        answer(WechatpayPayEntryActivity.class, b);
        // For ERR_COMM the toast shows WeChat's own errStr instead of a fixed text.
        assertTrue(toasted("签名错误"));
    }
}
