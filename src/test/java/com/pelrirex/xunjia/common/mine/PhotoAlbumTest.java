/*
 * Walks the album screens under Robolectric: the online album grid, the upload rules, the phone's
 * bucket and photo pickers, the upload editor, the full-screen view and the details screen.
 * Gallery is registered under the MediaStore authority and answers the pickers' queries with
 * temporary files built by cameraPhoto (a JPEG with Exif) or photo (a PNG without). Screens opened
 * for a result are pushed on the opened stack by opens, and handBack delivers their results in
 * reverse order once they finish; edit and back do the same for the editor through toEdit. Every
 * test deletes account 10001's photo rows and calls forgetAlbum in finally, so neither the store
 * nor the album's saved list carries over.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.mine.photoupload.PhotoUploadActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotoUploadRuleActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadBucketActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadPhotosActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadOnlinePhotosDetialActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadOnlinePhotosFullActivity;
import com.pelrirex.xunjia.common.mine.photoupload.PhotosLoadOnlinePhotosActivity;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My photo album: photos picked through the upload rules and the phone's albums; a shared one needs its city, goes under review and is listed; the album holds 24. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    @Test
    public void uploadSharedPhotoUpToTheLimit() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001
        // Ids 900 to 921 with status 1 make 22 photos, leaving room for two more before the limit
        // of 24.
        for (int i = 0; i < 22; i++) { // 22 photos already in the album
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uid", "10001");
            p.put("id", String.valueOf(900 + i));
            p.put("name", "旧照片" + i);
            p.put("status", "1");
            server.store.insert("photos", p);
        }
        // Gallery reads its static fields on each query, so the file is set before the provider is
        // registered.
        Gallery.photo = cameraPhoto();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            // 上传照片 in the album: its rules first (the agreement line), then 从相册: the phone's albums, the photo
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            // Of the 22 rows the grid holds 20 once its first load is in, which marks the load as
            // done.
            waitFor(() -> ((GridView) album.findViewById(R.id.gvPhotosOnline)).getCount() == 20);
            album.findViewById(R.id.llUploadPhoto).performClick();
            // opens records the album as the screen that started the rules, for handBack later.
            PhotoUploadRuleActivity rules = opens(album, PhotoUploadRuleActivity.class);
            assertTrue(screen(rules).contains("上传即表示同意《同业相册照片上传及使用协议》"));
            rules.findViewById(R.id.llUpload).performClick();
            rules.findViewById(R.id.llPhotoBucket).performClick();
            PhotoUploadActivity up = fromAlbums(rules);
            ((EditText) up.findViewById(R.id.etPhotoName)).setText("鼓浪屿日落");
            // shared by default, as a scenery photo: its city is needed
            up.findViewById(R.id.btnTitleRight).performClick();
            // Sending without a city is refused.
            shows(up, string(R.string.error_upload_photo_city_null));
            up.findViewById(R.id.llUploadPhotoCity).performClick(); // the city picker answers 厦门
            HotelCityInfo xiamen = new HotelCityInfo();
            xiamen.zone_id = 350200;
            xiamen.name = "厦门";
            // The city picker is never run; its result is delivered to the upload screen with
            // request code 1 and the chosen city as an extra.
            shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), 1, new Intent().putExtra("city_info", xiamen));
            up.findViewById(R.id.btnTitleRight).performClick();
            // Sending asks for confirmation before uploading.
            clickDialog(string(R.string.ok));
            waitFor(() -> server.store.find("photos", "name", "鼓浪屿日落") != null);
            Map<String, Object> sent = server.store.find("photos", "name", "鼓浪屿日落");
            assertEquals("2", sent.get("status")); // under review
            // The city is stored as the zone id in string form inside the info map.
            assertEquals("350200", ((Map<?, ?>) sent.get("info")).get("city"));
            // 继续从相册: back through the pickers and the rules, the album lists it first and opens the albums again
            answered(R.id.llBucketAgain).performClick();
            // Results travel back from the upload screen through the pickers and the rules to the
            // album, each only once that screen has finished.
            handBack();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            // Cell 0 is the new photo, marked as under review.
            assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains(string(R.string.upload_detial_status_reviewing)));
            // the 24th photo fills the album, a 25th is refused
            Gallery.photo = cameraPhoto(); // a newer photo
            // This time the pickers start from the album: llBucketAgain made the album open them,
            // so opens finds their intent on the album.
            submit(fromAlbums(album), "第24张");
            waitFor(() -> server.store.find("photos", "name", "第24张") != null);
            // The 22 seeded rows plus 鼓浪屿日落 and 第24张 make 24, so this upload, opened directly, is
            // refused with the album-full message.
            shows(submit(open(photo()), "第25张"), "album full");
            // The refused upload must not have added a row.
            assertEquals(24, server.store.findAll("photos", "uid", "10001").size());
        } finally {
            server.store.table("photos").removeIf(p -> "10001".equals(p.get("uid")));
            forgetAlbum();
        }
    }

    @Test
    public void firstPhotoShowsTheGrid() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001: no photos yet
        Gallery.photo = cameraPhoto();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            // With no photos the grid is hidden once the empty list arrives, which shows that the
            // load is done.
            waitFor(() -> !album.findViewById(R.id.gvPhotosOnline).isShown()); // the list came: 暂无照片, no grid
            album.findViewById(R.id.llUploadPhoto).performClick();
            PhotoUploadRuleActivity rules = opens(album, PhotoUploadRuleActivity.class);
            rules.findViewById(R.id.llUpload).performClick();
            rules.findViewById(R.id.llPhotoBucket).performClick();
            submit(fromAlbums(rules), "第一张");
            waitFor(() -> server.store.find("photos", "name", "第一张") != null);
            // llBucketBack leaves the pickers and returns to the album instead of reopening them.
            answered(R.id.llBucketBack).performClick(); // back to the album
            handBack();
            // After the results are delivered the album reloads: the grid shows and the empty view
            // hides.
            assertTrue(album.findViewById(R.id.gvPhotosOnline).isShown() && !album.findViewById(R.id.llDataNull).isShown());
            assertTrue(!album.findViewById(R.id.tvWarnContent).isShown()); // no 暂无照片 beside the photo
        } finally {
            server.store.table("photos").removeIf(p -> "10001".equals(p.get("uid")));
            forgetAlbum();
        }
    }

    @Test
    public void viewEditAndDeletePhoto() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001
        for (String[] p : new String[][]{{"801", "土楼"}, {"802", "鼓浪屿"}}) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("uid", "10001");
            row.put("id", p[0]);
            row.put("name", p[1]);
            row.put("status", "1");
            // imgPath and imgExt give the rows file paths; both rows share one upload time.
            row.put("imgPath", "10001/" + p[0] + "_");
            row.put("imgExt", "jpg");
            row.put("uploadTime", "1700000000");
            server.store.insert("photos", row);
        }
        try {
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            // An adapter count of 2 shows that both seeded rows are loaded.
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
            com.pelrirex.xunjia.common.frame.utils.ContactsStore kept = com.pelrirex.xunjia.common.frame.utils.ContactsStore.getInstance(album);
            // The full screen reads the kept list, so it must be saved before a cell is opened.
            waitFor(() -> kept.getPhotos(-1, "10001") != null); // the list the full screen reads
            // Cell 0 is 鼓浪屿, id 802, as the title check below confirms.
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the newest, full screen
            PhotosLoadOnlinePhotosFullActivity full = next(album, PhotosLoadOnlinePhotosFullActivity.class);
            waitFor(() -> "鼓浪屿".contentEquals(((TextView) full.findViewById(R.id.tvPhotoTitle)).getText()));
            full.findViewById(R.id.btnTitleRight).performClick(); // its details, then edit: a new name
            // The intent is peeked, not taken, so next can still open the details; it is needed
            // later to deliver the details' result to the full screen.
            Intent toDetail = shadowOf(full).peekNextStartedActivity();
            PhotosLoadOnlinePhotosDetialActivity detail = next(full, PhotosLoadOnlinePhotosDetialActivity.class);
            PhotoUploadActivity edit = edit(detail);
            ((EditText) edit.findViewById(R.id.etPhotoName)).setText("鼓浪屿日出");
            edit.findViewById(R.id.btnTitleRight).performClick();
            clickDialog(string(R.string.ok));
            waitFor(edit::isFinishing);
            // The rename must reach row 802 in the store.
            assertEquals("鼓浪屿日出", server.store.find("photos", "id", "802").get("name"));
            back(detail, edit);
            // The details screen shows the new name once the editor's result is delivered.
            assertEquals("鼓浪屿日出", ((EditText) detail.findViewById(R.id.etPhotoName)).getText().toString());
            // deleted: the full screen shows the other photo
            edit = edit(detail);
            edit.findViewById(R.id.btnPhotoDelete).performClick();
            clickDialog(string(R.string.ok));
            waitFor(edit::isFinishing);
            // The deleted row is gone from the store.
            assertEquals(null, server.store.find("photos", "id", "802"));
            back(detail, edit);
            // After a delete result the details screen finishes itself.
            assertTrue(detail.isFinishing());
            // The details' own result code goes to the full screen with no data, and the full
            // screen moves to the remaining photo.
            shadowOf(full).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
            assertEquals("土楼", ((TextView) full.findViewById(R.id.tvPhotoTitle)).getText().toString());
        } finally {
            server.store.table("photos").removeIf(p -> "10001".equals(p.get("uid")));
            forgetAlbum();
        }
    }

    @Test
    public void lastPhotoDeletedLeavesNoDetailsToOpen() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("uid", "10001");
        row.put("id", "811");
        row.put("name", "土楼");
        row.put("status", "1");
        row.put("uploadTime", "1700000000");
        server.store.insert("photos", row);
        try {
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
            waitFor(() -> com.pelrirex.xunjia.common.frame.utils.ContactsStore.getInstance(album).getPhotos(-1, "10001") != null);
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
            PhotosLoadOnlinePhotosFullActivity full = next(album, PhotosLoadOnlinePhotosFullActivity.class);
            waitFor(() -> "土楼".contentEquals(((TextView) full.findViewById(R.id.tvPhotoTitle)).getText()));
            full.findViewById(R.id.btnTitleRight).performClick(); // its details, where it is deleted
            // The details screen is never built; the intent started for it is answered at once
            // with result code 11.
            shadowOf(full).receiveResult(shadowOf(full).getNextStartedActivity(), 11, null);
            full.findViewById(R.id.btnTitleRight).performClick(); // no photo left: no details open
            assertEquals(null, shadowOf(full).getNextStartedActivity());
        } finally {
            server.store.table("photos").removeIf(p -> "10001".equals(p.get("uid")));
            forgetAlbum();
        }
    }

    @Test
    public void cancelledCameraLeavesTheUploadButton() throws Exception {
        login(DISTRIBUTOR);
        PhotoUploadRuleActivity rules = Robolectric.buildActivity(PhotoUploadRuleActivity.class).setup().get();
        rules.findViewById(R.id.llUpload).performClick();
        rules.findViewById(R.id.llCamera).performClick(); // 拍照, then the camera is cancelled
        // The camera intent gets RESULT_CANCELED with no data.
        shadowOf(rules).receiveResult(shadowOf(rules).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        // The upload button is shown again after the cancel.
        assertEquals(android.view.View.VISIBLE, rules.findViewById(R.id.llUpload).getVisibility());
    }

    @Test
    public void cameraUploadsTheNewestCameraPhoto() throws Exception {
        login(DISTRIBUTOR);
        Gallery.photo = photo(); // the phone's newest picture is no camera's: no Exif
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        try {
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            takePhoto(album); // the only picture: refused, the album stays
            shows(album, string(R.string.error_upload_photo_no_model));
            Gallery.older = cameraPhoto(); // a camera's photo before it: that one goes to the upload screen
            takePhoto(album);
            // The album starts the upload screen only after reading the gallery, so the test polls
            // for it.
            waitFor(() -> shadowOf(album).peekNextStartedActivity().getComponent() != null);
            Intent upload = shadowOf(album).getNextStartedActivity();
            assertEquals(PhotoUploadActivity.class.getName(), upload.getComponent().getClassName());
            // The upload gets Gallery's second row, the camera photo, as its photo_item.
            assertEquals(Gallery.older.getPath(), ((PhotoItem) upload.getSerializableExtra("photo_item")).path);
        } finally {
            // older is static, so it is cleared for tests that expect a single row.
            Gallery.older = null;
            forgetAlbum();
        }
    }

    /** 拍照 in the album's menu, the camera answering OK. */
    private static void takePhoto(PhotosLoadOnlinePhotosActivity album) {
        album.findViewById(R.id.llCamera).performClick();
        // The camera is never run; the intent it was started with is answered with RESULT_OK and
        // no data.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
    }

    /** The album screens keep the list they showed (per account) and show it at the next opening: forgotten, as by a new install. */
    private static void forgetAlbum() throws Exception {
        // The pause gives the background save time to finish, so the list is not written back
        // after the delete.
        Thread.sleep(300); // the screens save it in the background
        com.pelrirex.xunjia.common.frame.utils.ContactsStore.getInstance(RuntimeEnvironment.getApplication()).deletePhotos(-1, "10001");
    }

    /**
     * Set by edit and read by back; it holds one intent, so each back pairs with the latest edit.
     */
    private Intent toEdit;

    /** Opens the photo's editor from its details. */
    private PhotoUploadActivity edit(PhotosLoadOnlinePhotosDetialActivity detail) {
        detail.findViewById(R.id.btnTitleRight).performClick();
        // Peeked before next takes it, so back can answer the same intent.
        toEdit = shadowOf(detail).peekNextStartedActivity();
        return next(detail, PhotoUploadActivity.class);
    }

    /** Hands the editor's result back to the details screen. */
    private void back(PhotosLoadOnlinePhotosDetialActivity detail, PhotoUploadActivity edit) {
        // The editor's result code and intent go to the details screen as if Android delivered
        // them.
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** The screens opened for a result, last on top, each with the screen that opened it and the intent. */
    private final java.util.Deque<Object[]> opened = new java.util.ArrayDeque<>();

    /**
     * Peeks the intent that from started for a result before next consumes it, then pushes from,
     * that intent and the new screen; from must have started one, otherwise the peek yields null
     * and .intent throws.
     */
    private <T extends android.app.Activity> T opens(android.app.Activity from, Class<T> screen) {
        Intent asked = shadowOf(from).peekNextStartedActivityForResult().intent;
        T next = next(from, screen);
        opened.push(new Object[]{from, asked, next});
        return next;
    }

    /** Hands the result of each finished screen to the one that opened it, as Android does. */
    private void handBack() {
        // Stops at the first top entry that is still open, so results go back innermost first and
        // never past a live screen.
        while (!opened.isEmpty() && ((android.app.Activity) opened.peek()[2]).isFinishing()) {
            Object[] o = opened.pop();
            shadowOf((android.app.Activity) o[0]).receiveResult((Intent) o[1], shadowOf((android.app.Activity) o[2]).getResultCode(),
                    shadowOf((android.app.Activity) o[2]).getResultIntent());
        }
    }

    /** The phone's albums (one, of the camera), its photo picked: the upload screen. */
    private PhotoUploadActivity fromAlbums(android.app.Activity from) throws Exception {
        PhotosLoadBucketActivity albums = opens(from, PhotosLoadBucketActivity.class);
        GridView grid = albums.findViewById(R.id.gvBuckets);
        // All Gallery rows share the Camera bucket, so the bucket grid has one entry.
        waitFor(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        PhotosLoadPhotosActivity photos = opens(albums, PhotosLoadPhotosActivity.class);
        GridView shots = photos.findViewById(R.id.gvPhotos);
        // With Gallery.older unset the provider returns a single row, so one photo appears.
        waitFor(() -> shots.getCount() == 1);
        shots.performItemClick(shots.getAdapter().getView(0, null, shots), 0, 0);
        // The returned upload screen is on the stack too, so handBack starts from it.
        return opens(photos, PhotoUploadActivity.class);
    }

    /** The phone's pictures (MediaStore) as the pickers read them: the camera's photo (also the avatar's and the v3 certificate's picture). */
    public static class Gallery extends android.content.ContentProvider {
        public static File photo, older;

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media.SIZE});
            // DATE_ADDED is in seconds, so the file's modification time in milliseconds is divided
            // by 1000; for example, 12345 ms gives 12.
            c.addRow(new Object[]{1, photo.getPath(), photo.getName(), "Camera", photo.lastModified() / 1000, photo.length()});
            if (older != null) c.addRow(new Object[]{2, older.getPath(), older.getName(), "Camera", older.lastModified() / 1000, older.length()});
            return c;
        }

        @Override
        public boolean onCreate() {
            // Returning true tells Android that the provider loaded.
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A camera's photo: a JPEG whose Exif block names the camera and the time taken and holds a thumbnail (the pickers' check). */
    private static File cameraPhoto() throws Exception {
        // The thumbnail is a 4-by-4 JPEG; both strings end in a zero byte, as TIFF ASCII values
        // do, which makes model 6 bytes and time 20.
        byte[] thumb = jpeg(4), model = "Phone\0".getBytes(), time = "2026:12:01 10:00:00\0".getBytes();
        // values = 8 + 2 + 24 + 4 = 38 covers the 8-byte TIFF header, IFD0's 2-byte entry count,
        // its two 12-byte entries and its 4-byte link, so the strings start at offset 38 and IFD1
        // at 38 + 6 + 20 = 64.
        int values = 8 + 2 + 24 + 4, ifd1 = values + model.length + time.length;
        // The buffer holds IFD1 (2 + 24 + 4 bytes) after offset 64 and the thumbnail from offset
        // 94, in little-endian order to match the II mark.
        java.nio.ByteBuffer tiff = java.nio.ByteBuffer.allocate(ifd1 + 2 + 24 + 4 + thumb.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        tiff.put("II".getBytes()).putShort((short) 42).putInt(8).putShort((short) 2); // IFD0: Model, DateTime
        // Type 2 is ASCII with a count of model.length; the string is longer than four bytes, so
        // the entry holds its offset, 38.
        tiff.putShort((short) 0x0110).putShort((short) 2).putInt(model.length).putInt(values);
        // The time string follows the model at 38 + 6 = 44.
        tiff.putShort((short) 0x0132).putShort((short) 2).putInt(time.length).putInt(values + model.length);
        // IFD0's link points to IFD1 at 64, right after the two strings.
        tiff.putInt(ifd1).put(model).put(time).putShort((short) 2); // IFD1: the thumbnail's offset and length
        // Type 4 is LONG with a count of 1; the thumbnail offset is 64 + 2 + 24 + 4 = 94, past
        // IFD1 and its zero link.
        tiff.putShort((short) 0x0201).putShort((short) 4).putInt(1).putInt(ifd1 + 2 + 24 + 4);
        tiff.putShort((short) 0x0202).putShort((short) 4).putInt(1).putInt(thumb.length);
        // A zero link ends the IFD chain, and the thumbnail bytes fill the rest of the buffer.
        tiff.putInt(0).put(thumb);
        byte[] main = jpeg(8);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.write(main, 0, 2); // the start marker, then the Exif segment (APP1)
        // The APP1 length counts its own two length bytes, the six-byte Exif header and the TIFF
        // block.
        int length = 2 + 6 + tiff.capacity();
        // The marker bytes come first, then the length with its high byte first; each cast to byte
        // keeps only the low eight bits.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length});
        out.write("Exif\0\0".getBytes());
        out.write(tiff.array());
        // The rest of the main JPEG follows unchanged, so the file still decodes as an 8-by-8
        // image.
        out.write(main, 2, main.length - 2);
        // createTempFile gives each call a new file, so each photo has its own path and
        // modification time.
        File photo = File.createTempFile("camera", ".jpg");
        java.nio.file.Files.write(photo.toPath(), out.toByteArray());
        return photo;
    }

    private static byte[] jpeg(int size) throws Exception {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Random pixels make each call's image differ.
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, (int) (Math.random() * 0xffffff));
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    /** Names the photo, keeps it to myself (unshared) and sends it. */
    /** A button of the dialog that the upload's answer shows (the stand-in stores the photo before the app hears back). */
    private static android.view.View answered(int button) throws InterruptedException {
        // Polls until the latest dialog has the button, since the dialog appears only once the
        // upload is answered.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button) != null);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button);
    }

    /**
     * Clicking llUploadShare switches the photo away from its shared default, so no city is
     * needed, and OK confirms the send; the same screen is returned so callers can wait on its
     * messages.
     */
    private static PhotoUploadActivity submit(PhotoUploadActivity up, String name) {
        ((EditText) up.findViewById(R.id.etPhotoName)).setText(name);
        up.findViewById(R.id.llUploadShare).performClick();
        up.findViewById(R.id.btnTitleRight).performClick();
        clickDialog(string(R.string.ok));
        return up;
    }

    /**
     * Builds the upload screen directly from createUploadIntent, skipping the pickers.
     */
    private static PhotoUploadActivity open(File photo) {
        PhotoItem item = new PhotoItem();
        item.path = photo.getPath();
        return Robolectric.buildActivity(PhotoUploadActivity.class,
                PhotoUploadActivity.createUploadIntent(RuntimeEnvironment.getApplication(), item, "1")).setup().get();
    }

    /** A PNG of 8 x 8 pixels of noise. */
    private static File photo() throws Exception {
        // A PNG carries no Exif block, so the pickers' camera check finds no camera model.
        File photo = File.createTempFile("album", ".png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random r = new java.util.Random();
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, r.nextInt());
        javax.imageio.ImageIO.write(img, "png", photo);
        return photo;
    }
}
