/*
 * Drives the ME tab's avatar change end to end against the stub API server: a random-noise 60x30
 * PNG is served as the only gallery photo, picked through the album and photo grids, cropped,
 * uploaded and confirmed. Each screen is opened from the intent its parent started, and the static
 * back helper hands each finished screen's result code and data to its opener in reverse order.
 * The second test opens the photo grid directly and checks that it still lists the photo after
 * being covered by the upload screen and shown again.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadPhotosCertActivity;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoActivity;

import eu.janmuller.android.simplecropimage.CropImage;

import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Changing my avatar from the ME tab: a gallery picture, cropped square, uploaded; the ME tab shows the new one. */
@RunWith(RobolectricTestRunner.class)
public class AvatarTest {

    @Test
    public void pickCropUploadAndShowAvatar() throws Exception {
        ApiServer server = login(DISTRIBUTOR); // 10001
        File picture = File.createTempFile("avatar", ".png");
        BufferedImage img = new BufferedImage(60, 30, BufferedImage.TYPE_INT_RGB);
        // Random pixels in a 60x30 image, wider than tall, so the 30x30 size checked on the served
        // file shows the crop made it square.
        for (int x = 0; x < 60; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, (int) (Math.random() * 0xffffff));
        ImageIO.write(img, "png", picture);
        PhotoAlbumTest.Gallery.photo = picture;
        // The gallery provider is registered under the MediaStore authority, so the album and
        // photo screens read the file set just above.
        Robolectric.setupContentProvider(PhotoAlbumTest.Gallery.class, MediaStore.AUTHORITY);
        StartTest.bindChatService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentTab(4); // 我的
        waitFor(() -> main.findViewById(R.id.incMineHead) != null);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // The loop above emptied the launches made while the tab set up, so the peek below sees
        // only the intent this click starts.
        main.findViewById(R.id.incMineHead).performClick();
        Intent toProfile = shadowOf(main).peekNextStartedActivity();
        MineDetailInfoActivity profile = next(main, MineDetailInfoActivity.class);
        profile.findViewById(R.id.btnHead).performClick();
        profile.findViewById(R.id.llPhotoBucket).performClick(); // from an album
        Intent toAlbums = shadowOf(profile).peekNextStartedActivity();
        PhotosLoadBucketCertActivity albums = next(profile, PhotosLoadBucketCertActivity.class);
        GridView albumGrid = albums.findViewById(R.id.gvBuckets);
        // Polled rather than read once, because the grid may fill after the screen is set up.
        waitFor(() -> albumGrid.getAdapter().getCount() == 1);
        albumGrid.performItemClick(null, 0, 0);
        Intent toPhotos = shadowOf(albums).peekNextStartedActivity();
        PhotosLoadPhotosCertActivity photos = next(albums, PhotosLoadPhotosCertActivity.class);
        GridView photoGrid = photos.findViewById(R.id.gvPhotos);
        waitFor(() -> photoGrid.getAdapter().getCount() == 1);
        photoGrid.performItemClick(null, 0, 0);
        // the crop screen cuts the picture square and answers its path; the upload screen opens with it
        Intent toCrop = shadowOf(photos).peekNextStartedActivity();
        // The crop screen's result goes to the photo screen, which then starts the upload screen
        // peeked next.
        back(photos, toCrop, next(photos, CropImage.class));
        Intent toUpload = shadowOf(photos).peekNextStartedActivity();
        PhotoUploadOtherActivity upload = next(photos, PhotoUploadOtherActivity.class);
        try {
            upload.findViewById(R.id.btnTitleRight).performClick();
            // Taps OK on the confirmation dialog the submit button opens.
            clickDialog(string(R.string.ok));
            waitFor(upload::isFinishing);
            // the answer goes back through the album screens to the profile, then to the ME tab
            back(photos, toUpload, upload);
            back(albums, toPhotos, photos);
            back(profile, toAlbums, albums);
            shows(profile, string(R.string.upload_cert_successed));
            // Closing the profile is replayed as a cancelled result with no data; the portrait
            // check below relies on the tab's own reload.
            shadowOf(main).receiveResult(toProfile, Activity.RESULT_CANCELED, null);
            // The portrait is looked up through the head view's parent.
            ImageView portrait = ((android.view.View) main.findViewById(R.id.incMineHead).getParent()).findViewById(R.id.ivPortrait);
            waitFor(() -> portrait.getDrawable() instanceof BitmapDrawable);
            // the app's address of my avatar (members' photos in folders of a thousand) serves the square picture
            BufferedImage served = ImageIO.read(new java.net.URL(ApiUrls.BASE_URL + "/uploads/photos/11/m_10001.png"));
            assertEquals(30, served.getWidth());
            assertEquals(30, served.getHeight());
            android.graphics.Bitmap shown = ((BitmapDrawable) portrait.getDrawable()).getBitmap();
            // Only squareness is checked here, since the shown bitmap need not keep the served
            // 30x30 size.
            assertEquals(shown.getWidth(), shown.getHeight());
        } finally {
            // Removes the avatar row in finally so a failed run does not leave 10001 with a new
            // avatar.
            server.store.delete("avatars", "uid", "10001");
        }
    }

    @Test
    public void backFromTheUploadScreenShowsTheAlbumAgain() throws Exception {
        login(DISTRIBUTOR);
        File picture = File.createTempFile("avatar", ".png");
        // An all-black square PNG is enough here because no size is checked.
        ImageIO.write(new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
        PhotoAlbumTest.Gallery.photo = picture;
        Robolectric.setupContentProvider(PhotoAlbumTest.Gallery.class, MediaStore.AUTHORITY);
        // The photo screen is opened directly with the extras the album screen would pass.
        Intent toPhotos = new Intent(RuntimeEnvironment.getApplication(), PhotosLoadPhotosCertActivity.class)
                .putExtra("bucket_name", "Camera").putExtra("photo_type", 88);
        ActivityController<PhotosLoadPhotosCertActivity> controller = Robolectric.buildActivity(PhotosLoadPhotosCertActivity.class, toPhotos)
                .setup();
        PhotosLoadPhotosCertActivity photos = controller.get();
        GridView photoGrid = photos.findViewById(R.id.gvPhotos);
        waitFor(() -> photoGrid.getAdapter().getCount() == 1);
        photoGrid.performItemClick(null, 0, 0);
        Intent toCrop = shadowOf(photos).peekNextStartedActivity();
        back(photos, toCrop, next(photos, CropImage.class));
        next(photos, PhotoUploadOtherActivity.class);
        // the upload screen covers the album; the user goes back to it to pick another picture
        controller.pause().stop().restart().start().resume();
        waitFor(() -> photoGrid.getAdapter().getCount() == 1);
    }

    /** Hands the finished screen's result back to the screen that opened it. */
    private static void back(Activity to, Intent request, Activity from) {
        // The request must be the same intent the opener started, or its result handler is not
        // matched.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }
}
