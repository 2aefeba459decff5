/*
 * Signs in as 10001, removes that uid's avatar rows and drives ActiveActivity. Tapping the avatar
 * area and then the albums entry must start PhotosLoadBucketCertActivity, whose answer is faked
 * with a PhotoItem that points at a temporary 40x40 PNG. The confirmation dialog's OK uploads the
 * photo. The test waits for the next activity start, expects MainActivity with the activation
 * screen finishing, and checks that an avatar row for 10001 now exists. The avatars table is
 * copied before any change and restored in finally, since the store's rows are shared by other
 * tests.
 */
package com.pelrirex.xunjia.legacy;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.clickDialog;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.string;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.texts;
import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.ActiveActivity;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotosLoadBucketCertActivity;
import com.pelrirex.xunjia.common.mine.photoupload.entites.PhotoItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** v1 account activation: a photo picked from the albums is uploaded as my avatar, then the main screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ActiveActivityTest {

    @Test
    public void pickPhotoUploadAvatarAndGoToMain() throws Exception {
        signIn("lvxingshe", "10001");
        ApiServer server = ApiServer.start();
        // A copy is taken before the delete below, so the finally block can put the original rows
        // back.
        List<Map<String, Object>> avatars = new ArrayList<>(server.store.table("avatars"));
        File picture = File.createTempFile("active", ".png");
        // A real PNG file is written so the upload has image bytes that decode; a blank 40x40
        // image is enough.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", picture);
        ActiveActivity active = Robolectric.buildActivity(ActiveActivity.class).setup().get();
        try {
            // Deleting first makes sure the avatar row checked at the end comes from this upload
            // and not from the seed.
            server.store.delete("avatars", "uid", "10001");
            // no photo yet: the avatar area opens the choice panel; "from the albums" opens the albums
            active.findViewById(R.id.llAvatar).performClick();
            active.findViewById(R.id.llPhotoBucket).performClick();
            Intent toAlbums = shadowOf(active).getNextStartedActivity();
            assertEquals(PhotosLoadBucketCertActivity.class.getName(), toAlbums.getComponent().getClassName());
            PhotoItem photo = new PhotoItem();
            photo.path = picture.getPath();
            // Feeds back the albums screen's answer with result code 2 and the picked PhotoItem
            // under the photo_item extra, as if the user had chosen that file.
            shadowOf(active).receiveResult(toAlbums, 2, new Intent().putExtra("photo_item", photo));
            // the picked photo asks to be uploaded
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            // The dialog is matched by the string resource's text, so the check follows whatever
            // the resource holds.
            assertTrue(texts(ask.getWindow().getDecorView()).contains(string(R.string.active_task_title)));
            clickDialog(string(R.string.ok));
            // The upload answers in the background, so waitFor moves the looper on until an
            // activity start is queued. peek leaves that start in place for the next line to take.
            waitFor(() -> shadowOf(active).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(active).getNextStartedActivity().getComponent().getClassName());
            assertTrue(active.isFinishing());
            // the stand-in keeps it as my avatar
            assertTrue(server.store.find("avatars", "uid", "10001") != null);
        } finally {
            // Clearing and refilling the same list puts the copied rows back into the table object
            // the store uses, instead of replacing it.
            server.store.table("avatars").clear();
            server.store.table("avatars").addAll(avatars);
        }
    }
}
