package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.cert.PhotoUploadOtherActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Uploading a qualification certificate photo, with the screen's and the server's checks. */
@RunWith(RobolectricTestRunner.class)
public class CertTest {

    @Test
    public void uploadGoesUnderReview() throws Exception {
        ApiServer server = login(SUPPLIER); // 10002
        File photo = photo(8);
        try {
            // the business licence (type 2) is a photo alone: it goes under review
            PhotoUploadOtherActivity licence = open(photo, 2);
            licence.findViewById(R.id.btnTitleRight).performClick();
            clickDialog(string(R.string.ok)); // "submit?"
            waitFor(licence::isFinishing);
            assertEquals("1", server.store.find("certs", "uid", "10002").get("c2"));
            // the server refuses the same photo again, and one over 5 MB: its reason replaces the screen's own
            refused(open(photo, 2), "photo already uploaded");
            refused(open(photo(1400), 2), "photo too large");
        } finally {
            server.store.find("certs", "uid", "10002").put("c2", "0");
            server.store.delete("cert_uploads", "uid", "10002");
        }
    }

    @Test
    public void idCardNeedsNameAndNumber() throws Exception {
        login(SUPPLIER);
        PhotoUploadOtherActivity id = open(photo(8), 1);
        id.findViewById(R.id.btnTitleRight).performClick();
        clickDialog(string(R.string.ok));
        shows(id, string(R.string.error_upload_cert_params_null));
    }

    @Test
    public void guideCertSendsItsCategory() throws Exception {
        ApiServer server = login("daoyou"); // 10003
        try {
            // the guide certificate: its category row shows 导游 without a pick, its number is typed
            PhotoUploadOtherActivity guide = open(photo(8), 9);
            ((com.pelrirex.xunjia.widget.ItemEdText) guide.findViewById(R.id.iet2)).setTextContent("D-3502-000123");
            guide.findViewById(R.id.btnTitleRight).performClick();
            clickDialog(string(R.string.ok));
            waitFor(guide::isFinishing);
            assertEquals("1", server.store.find("cert_uploads", "uid", "10003").get("class")); // 导游
        } finally {
            server.store.delete("certs", "uid", "10003");
            server.store.delete("cert_uploads", "uid", "10003");
        }
    }

    /** Submits the screen's photo: the refusal is shown and the submit button works again. */
    private static void refused(PhotoUploadOtherActivity upload, String reason) throws Exception {
        upload.findViewById(R.id.btnTitleRight).performClick();
        clickDialog(string(R.string.ok));
        shows(upload, reason);
        assertEquals(android.view.View.GONE, upload.findViewById(R.id.rlProgress).getVisibility());
        assertTrue(upload.findViewById(R.id.btnTitleRight).isClickable() && !upload.isFinishing());
    }

    /** A PNG of size x size pixels of noise. */
    private static File photo(int size) throws Exception {
        File photo = File.createTempFile("licence", ".png");
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(size, size, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.util.Random r = new java.util.Random();
        for (int x = 0; x < size; x++) for (int y = 0; y < size; y++) img.setRGB(x, y, r.nextInt());
        javax.imageio.ImageIO.write(img, "png", photo);
        return photo;
    }

    private static PhotoUploadOtherActivity open(File photo, int type) {
        return Robolectric.buildActivity(PhotoUploadOtherActivity.class,
                PhotoUploadOtherActivity.newIntent(RuntimeEnvironment.getApplication(), photo.getPath(), type)).setup().get();
    }
}
