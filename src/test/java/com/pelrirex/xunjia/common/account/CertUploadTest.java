package com.pelrirex.xunjia.common.account;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Upload a certification paper (business card) at registration, with the base framework's photo upload. */
@RunWith(RobolectricTestRunner.class)
public class CertUploadTest {

    @Test
    public void businessCardTakenWithCameraIsUploaded() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        RegistAuthActivity auth = Robolectric.buildActivity(RegistAuthActivity.class).setup().get();
        auth.findViewById(R.id.flUpload).performClick();
        // This intent builds the upload screen and later carries its result back to the auth
        // screen.
        Intent uploadIntent = shadowOf(auth).getNextStartedActivity();
        UploadPhotoCommonActivity upload = Robolectric.buildActivity(UploadPhotoCommonActivity.class, uploadIntent).setup().get();
        upload.findViewById(R.id.llCamera).performClick();
        // the camera writes its photo where the app asked
        Intent camera = shadowOf(upload).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera intent's EXTRA_OUTPUT uri gives the file the test writes. nanoTime makes the
        // bytes differ between runs, while the second upload below reuses this very file.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), ("名片照片" + System.nanoTime()).getBytes("UTF-8"));
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The form intent is peeked, not taken, so next can still open the form and the intent
        // stays at hand for receiveResult.
        Intent formIntent = shadowOf(upload).peekNextStartedActivity();
        PhotoUploadOtherActivity form = next(upload, PhotoUploadOtherActivity.class);
        form.findViewById(R.id.btnTitleRight).performClick();
        clickDialog(string(R.string.ok));
        waitFor(form::isFinishing);
        // The form finishes with result 12 once the server accepts the paper.
        assertEquals(12, shadowOf(form).getResultCode());
        Map<String, Object> stored = server.store.find("cert_uploads", "uid", "10001");
        assertEquals("6", stored.get("cert_type"));

        // the answers go back: the registration moves on to its success screen
        shadowOf(upload).receiveResult(formIntent, 12, null);
        // On result 12 the upload screen finishes itself.
        assertTrue(upload.isFinishing());
        // The upload screen's own result code goes on to the auth screen, which then opens the
        // success screen.
        shadowOf(auth).receiveResult(uploadIntent, shadowOf(upload).getResultCode(), null);
        next(auth, RegistAuthSucceedActivity.class);

        // the same photo a second time is refused by the server
        PhotoUploadOtherActivity again = Robolectric.buildActivity(PhotoUploadOtherActivity.class,
                PhotoUploadOtherActivity.newIntent(auth, photo.getPath(), 6)).setup().get();
        // The form is built for the same file with type 6, then sent and confirmed as before.
        again.findViewById(R.id.btnTitleRight).performClick();
        clickDialog(string(R.string.ok));
        waitFor(() -> again.findViewById(R.id.btnTitleRight).isClickable()); // the upload has ended
        // The refused form stays open, and the store still holds a single row for the member.
        assertTrue(!again.isFinishing() && server.store.findAll("cert_uploads", "uid", "10001").size() == 1);
    }
}
