/*
 * Checks that ApkDownloader, given an address on the ApiServer, fetches the file and then starts a
 * view intent of the package-archive type. The content that intent's URI yields must match, byte
 * for byte, what the server serves for that address. External storage is reported mounted and file
 * URI exposure is made fatal before the download starts.
 */
package download;

import static com.quarafen.normal.activity.PosAccountTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.StrictMode;

import com.pelrirex.stub.server.ApiServer;
import com.quarafen.normal.activity.tftjar_loginActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The card-payment app's update: downloaded from the address given, then offered for install. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {

    @After
    public void tearDown() {
        // StrictMode policy is process-wide, so it is switched off again here to keep it out of
        // later tests.
        StrictMode.disableDeathOnFileUriExposure();
    }

    @Test
    public void updateIsDownloadedThenOfferedForInstall() throws Exception {
        ApiServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // What Android sets for an app whose targetSdkVersion is 24 or more.
        StrictMode.enableDeathOnFileUriExposure();
        com.pelrirex.xunjia.common.mine.MineTestSupport.forgetFileProviderRoots();
        // The base address is read from the system property named by ApiServer.BASE_PROPERTY after
        // the server has been started.
        String url = System.getProperty(ApiServer.BASE_PROPERTY) + "/webComm/download/TfTPos.apk";
        tftjar_loginActivity screen = Robolectric.buildActivity(tftjar_loginActivity.class).setup().get();
        new ApkDownloader(screen).startDownload(url);
        Intent[] install = new Intent[1];
        waitFor(() -> (install[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        byte[] served;
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        // The file is read back through the content resolver, the way an installer given the
        // intent's URI would read it.
        try (InputStream in = screen.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(served, in.readAllBytes());
        }
    }
}
