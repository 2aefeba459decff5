/*
 * Covers several screens of the frame UI package. pick drives AreasSearchActivity and hands its
 * result back to SearchContactsActivity, checking that a city list is narrowed to the chosen
 * province. The air-ticket query takes its departure city from SelectCityActivty the same way.
 * WebviewActivity opens a page through the server's auto-login address, and its page links are fed
 * to its WebViewClient. PhotoPreviewActivity either returns a photo's path or uploads it and
 * returns its address. A last test shows and closes the scan instructions page.
 */
package com.pelrirex.xunjia.common.frame.ui;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.qrcodescan.QrCodeScanInstructionsActivity;
import com.pelrirex.xunjia.common.frame.ui.city.SelectCityActivty;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.peer.contacts.RecommendContactsActivity;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;
import com.pelrirex.xunjia.common.purchase.TicketQueryActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Choose a province and a city as a search filter, an air-ticket city from the city list, a web page with auto-login, preview (and upload) a photo, the scan instructions. */
@RunWith(RobolectricTestRunner.class)
public class AreaPreviewAndScanHelpTest {

    @Test
    public void chooseProvinceThenItsCity() throws Exception {
        login(DISTRIBUTOR);
        SearchContactsActivity search = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        while (shadowOf(search).getNextStartedActivity() != null) ; // the log-in's MainActivity
        // Choosing a province must make the area list finish with result code 1.
        pick(search, R.id.llSearchProvince, "福建", 1);
        assertEquals("福建", ((TextView) search.findViewById(R.id.tvSearchProvince)).getText().toString());
        // Once a province is set, the city row becomes visible.
        assertEquals(View.VISIBLE, search.findViewById(R.id.llSearchCity).getVisibility());
        // the city list holds the chosen province's cities only
        AreasSearchActivity cities = pick(search, R.id.llSearchCity, "厦门", 0);
        // A city from another province must not appear once a province has been chosen.
        assertTrue(!texts(cities.findViewById(R.id.lvCities)).contains("杭州"));
        assertEquals("厦门", ((TextView) search.findViewById(R.id.tvSearchCity)).getText().toString());
        // "no limit" as province: the city goes back to no limit and its row is hidden
        pick(search, R.id.llSearchProvince, string(R.string.no_limit), 1);
        assertEquals(string(R.string.no_limit), ((TextView) search.findViewById(R.id.tvSearchCity)).getText().toString());
        assertEquals(View.GONE, search.findViewById(R.id.llSearchCity).getVisibility());
    }

    /** Opens the area list from the row, taps the name and hands the answer back to the search screen. */
    private static AreasSearchActivity pick(Activity search, int row, String name, int resultCode) {
        // resultCode is the code the area list must finish with: 1 after a province and 0 after a
        // city, as the test above passes them.
        search.findViewById(row).performClick();
        // Peeking leaves the intent queued for next(), and the saved intent is passed to
        // receiveResult so the search screen gets the answer to the request it made.
        Intent intent = shadowOf(search).peekNextStartedActivity();
        AreasSearchActivity areas = next(search, AreasSearchActivity.class);
        ListView list = areas.findViewById(R.id.lvCities);
        int i = 0;
        while (!name.equals(((CityInfo) list.getAdapter().getItem(i)).CN)) i++;
        list.performItemClick(null, i, i);
        assertTrue(areas.isFinishing());
        assertEquals(resultCode, shadowOf(areas).getResultCode());
        // The search screen receives exactly the code and intent that the area list set before
        // finishing.
        shadowOf(search).receiveResult(intent, resultCode, shadowOf(areas).getResultIntent());
        return areas;
    }

    @Test
    public void airTicketQueryTakesItsCityFromTheCityList() throws Exception {
        login(DISTRIBUTOR);
        TicketQueryActivity query = Robolectric.buildActivity(TicketQueryActivity.class).setup().get();
        query.findViewById(R.id.tvQueryFromCity).performClick();
        Intent intent = shadowOf(query).peekNextStartedActivity();
        SelectCityActivty picker = next(query, SelectCityActivty.class);
        ListView list = picker.findViewById(R.id.lvCities);
        // Row 0 is the hot-cities header, not a city.
        assertEquals(string(R.string.hot_cities), ((HotelCityInfo) list.getAdapter().getItem(0)).name);
        int i = 0;
        while (!"深圳".equals(((HotelCityInfo) list.getAdapter().getItem(i)).name)) i++;
        list.performItemClick(null, i, i);
        assertTrue(picker.isFinishing());
        // The picker's own result code and intent are forwarded, so whatever the picker set is
        // what the query screen reads.
        shadowOf(query).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("深圳", ((TextView) query.findViewById(R.id.tvQueryFromCity)).getText().toString());
    }

    @Test
    @SuppressWarnings("deprecation")
    public void financePageOpensWithAutoLoginAndItsAppLinks() throws Exception {
        // login returns the running server, whose base address is the prefix of every URL checked
        // below.
        String base = login(DISTRIBUTOR).baseUrl();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                WebviewActivity.createIntent(RuntimeEnvironment.getApplication(), ApiUrls.webHost + "/finance/home", 1)).setup().get();
        WebView view = web.findViewById(R.id.wvEventDetial);
        // The page is not loaded from the requested address directly; the web view first loads the
        // server's auto-login address, so the test waits for that prefix.
        waitFor(() -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(base + ApiUrls.AUTO_LOGIN_URL));
        String signed = shadowOf(view).getLastLoadedUrl();
        assertTrue(signed, signed.contains("uid=10001"));
        // the server takes the screen's signature
        String login = new String(new URL(signed).openStream().readAllBytes(), "UTF-8");
        assertTrue(login, login.contains("登录成功"));
        // the page's app links open the native screens; an order link closes the page
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/applink/contacts/may_know");
        assertEquals(RecommendContactsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        // An order-detail link makes the page finish rather than open anything the test checks.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/m/order/detail?id=1");
        assertTrue(web.isFinishing());
    }

    @Test
    public void previewPhotoThenUploadIt() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        // The file holds text bytes, not image data; it is still accepted, while the empty file
        // further down is refused.
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "照片".getBytes("UTF-8"));
        // plain preview: confirm hands the photo back
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent(photo, false)).setup().get();
        preview.findViewById(R.id.tv_right).performClick();
        // Plain preview returns the file path as the result data, without uploading.
        assertEquals(photo.getPath(), shadowOf(preview).getResultIntent().getData().toString());

        // from a message being written: confirm uploads it and hands back its address
        PhotoPreviewActivity upload = Robolectric.buildActivity(PhotoPreviewActivity.class, intent(photo, true)).setup().get();
        // Coming from message publishing, the confirm button text changes to confirm-upload.
        assertEquals(string(R.string.preview_confirm_upload), ((TextView) upload.findViewById(R.id.tv_right)).getText().toString());
        upload.findViewById(R.id.tv_right).performClick();
        // The upload runs asynchronously; the screen finishes only after the server has answered.
        waitFor(upload::isFinishing);
        String url = shadowOf(upload).getResultIntent().getStringExtra("imageUrl");
        assertTrue(url, url.startsWith(server.baseUrl() + "/uploads/photos/"));
        // Deleting returns true only if the upload stored a row for user 10001, and it also
        // empties the table for the refused-upload check.
        assertTrue(server.store.delete("uploaded_photos", "uid", "10001"));

        // an empty picture is refused: the upload ends, the screen stays for another try
        Files.write(photo.toPath(), new byte[0]);
        PhotoPreviewActivity empty = Robolectric.buildActivity(PhotoPreviewActivity.class, intent(photo, true)).setup().get();
        empty.findViewById(R.id.tv_right).performClick();
        // The progress layer shows as soon as confirm is tapped and hides again once the upload is
        // refused.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rlProgress).getVisibility());
        waitFor(() -> empty.findViewById(R.id.rlProgress).getVisibility() == View.GONE);
        // After the refusal the screen stays open and confirm can be tapped again.
        assertTrue(!empty.isFinishing() && empty.findViewById(R.id.tv_right).isClickable());
        // The refused upload stored nothing, because the table was emptied above.
        assertTrue(server.store.findAll("uploaded_photos", "uid", "10001").isEmpty());
    }

    /**
     * Path names the file, and the flag switches the screen between plain preview and upload mode.
     */
    private static Intent intent(File photo, boolean fromPublish) {
        return new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("Path", photo.getPath()).putExtra("isFromPublishGroupMsgNewActivity", fromPublish);
    }

    @Test
    public void scanInstructionsPageCloses() {
        QrCodeScanInstructionsActivity help = Robolectric.buildActivity(QrCodeScanInstructionsActivity.class).setup().get();
        assertTrue(screen(help).contains(string(R.string.scan_use_instructions_title)));
        help.findViewById(R.id.rlBack).performClick();
        // The back area finishes the instructions page.
        assertTrue(help.isFinishing());
    }
}
