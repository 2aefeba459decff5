package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.mine.photoupload.PhotoUploadActivity;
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

/** P07: my photo album: a shared photo needs its city, goes under review and is listed; the album holds 24. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    @Test
    public void uploadSharedPhotoUpToTheLimit() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001
        for (int i = 0; i < 22; i++) { // 22 photos already in the album
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("uid", "10001");
            p.put("id", String.valueOf(900 + i));
            p.put("name", "旧照片" + i);
            p.put("status", "1");
            server.store.insert("photos", p);
        }
        try {
            PhotoUploadActivity up = open(photo());
            ((EditText) up.findViewById(R.id.etPhotoName)).setText("鼓浪屿日落");
            // shared by default, as a scenery photo: its city is needed
            up.findViewById(R.id.btnTitleRight).performClick();
            shows(up, string(R.string.error_upload_photo_city_null));
            up.findViewById(R.id.llUploadPhotoCity).performClick(); // the city picker answers 厦门
            HotelCityInfo xiamen = new HotelCityInfo();
            xiamen.zone_id = 350200;
            xiamen.name = "厦门";
            shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivity(), 1, new Intent().putExtra("city_info", xiamen));
            up.findViewById(R.id.btnTitleRight).performClick();
            clickDialog(string(R.string.ok));
            waitFor(() -> server.store.find("photos", "name", "鼓浪屿日落") != null);
            Map<String, Object> sent = server.store.find("photos", "name", "鼓浪屿日落");
            assertEquals("2", sent.get("status")); // under review
            assertEquals("350200", ((Map<?, ?>) sent.get("info")).get("city"));

            // the album lists it first (a page of 20 of the 23); the 24th photo fills it, a 25th is refused
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 20);
            assertTrue(texts(grid.getAdapter().getView(0, null, grid)).contains(string(R.string.upload_detial_status_reviewing)));
            submit(open(photo()), "第24张");
            waitFor(() -> server.store.find("photos", "name", "第24张") != null);
            shows(submit(open(photo()), "第25张"), "album full");
            assertEquals(24, server.store.findAll("photos", "uid", "10001").size());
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
            row.put("imgPath", "10001/" + p[0] + "_");
            row.put("imgExt", "jpg");
            row.put("uploadTime", "1700000000");
            server.store.insert("photos", row);
        }
        try {
            PhotosLoadOnlinePhotosActivity album = Robolectric.buildActivity(PhotosLoadOnlinePhotosActivity.class).setup().get();
            GridView grid = album.findViewById(R.id.gvPhotosOnline);
            waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
            com.pelrirex.xunjia.common.frame.utils.ContactsStore kept = com.pelrirex.xunjia.common.frame.utils.ContactsStore.getInstance(album);
            waitFor(() -> kept.getPhotos(-1, "10001") != null); // the list the full screen reads
            grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the newest, full screen
            PhotosLoadOnlinePhotosFullActivity full = next(album, PhotosLoadOnlinePhotosFullActivity.class);
            waitFor(() -> "鼓浪屿".contentEquals(((TextView) full.findViewById(R.id.tvPhotoTitle)).getText()));
            full.findViewById(R.id.btnTitleRight).performClick(); // its details, then edit: a new name
            Intent toDetail = shadowOf(full).peekNextStartedActivity();
            PhotosLoadOnlinePhotosDetialActivity detail = next(full, PhotosLoadOnlinePhotosDetialActivity.class);
            PhotoUploadActivity edit = edit(detail);
            ((EditText) edit.findViewById(R.id.etPhotoName)).setText("鼓浪屿日出");
            edit.findViewById(R.id.btnTitleRight).performClick();
            clickDialog(string(R.string.ok));
            waitFor(edit::isFinishing);
            assertEquals("鼓浪屿日出", server.store.find("photos", "id", "802").get("name"));
            back(detail, edit);
            assertEquals("鼓浪屿日出", ((EditText) detail.findViewById(R.id.etPhotoName)).getText().toString());
            // deleted: the full screen shows the other photo
            edit = edit(detail);
            edit.findViewById(R.id.btnPhotoDelete).performClick();
            clickDialog(string(R.string.ok));
            waitFor(edit::isFinishing);
            assertEquals(null, server.store.find("photos", "id", "802"));
            back(detail, edit);
            assertTrue(detail.isFinishing());
            shadowOf(full).receiveResult(toDetail, shadowOf(detail).getResultCode(), null);
            assertEquals("土楼", ((TextView) full.findViewById(R.id.tvPhotoTitle)).getText().toString());
        } finally {
            server.store.table("photos").removeIf(p -> "10001".equals(p.get("uid")));
            forgetAlbum();
        }
    }

    /** The album screens keep the list they showed (per account) and show it at the next opening: forgotten, as by a new install. */
    private static void forgetAlbum() throws Exception {
        Thread.sleep(300); // the screens save it in the background
        com.pelrirex.xunjia.common.frame.utils.ContactsStore.getInstance(RuntimeEnvironment.getApplication()).deletePhotos(-1, "10001");
    }

    private Intent toEdit;

    /** Opens the photo's editor from its details. */
    private PhotoUploadActivity edit(PhotosLoadOnlinePhotosDetialActivity detail) {
        detail.findViewById(R.id.btnTitleRight).performClick();
        toEdit = shadowOf(detail).peekNextStartedActivity();
        return next(detail, PhotoUploadActivity.class);
    }

    /** Hands the editor's result back to the details screen. */
    private void back(PhotosLoadOnlinePhotosDetialActivity detail, PhotoUploadActivity edit) {
        shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    /** Names the photo, keeps it to myself (unshared) and sends it. */
    private static PhotoUploadActivity submit(PhotoUploadActivity up, String name) {
        ((EditText) up.findViewById(R.id.etPhotoName)).setText(name);
        up.findViewById(R.id.llUploadShare).performClick();
        up.findViewById(R.id.btnTitleRight).performClick();
        clickDialog(string(R.string.ok));
        return up;
    }

    private static PhotoUploadActivity open(File photo) {
        PhotoItem item = new PhotoItem();
        item.path = photo.getPath();
        return Robolectric.buildActivity(PhotoUploadActivity.class,
                PhotoUploadActivity.createUploadIntent(RuntimeEnvironment.getApplication(), item, "1")).setup().get();
    }

    /** A PNG of 8 x 8 pixels of noise. */
    private static File photo() throws Exception {
        File photo = File.createTempFile("album", ".png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random r = new java.util.Random();
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) img.setRGB(x, y, r.nextInt());
        javax.imageio.ImageIO.write(img, "png", photo);
        return photo;
    }
}
