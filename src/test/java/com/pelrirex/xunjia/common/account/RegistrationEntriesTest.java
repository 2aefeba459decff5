/*
 * Covers two ways into registration and certification. A sign-up app link handled by the web
 * screen's WebViewClient must open the registration info screen. On the certification screen,
 * picking the licence must change the selection and start the photo upload. An answer of 12 from
 * that upload must lead, through the success screen, back to MainActivity.
 */
package com.pelrirex.xunjia.common.account;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.ui.UploadPhotoCommonActivity;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A web page's sign-up link opens the registration; a member not yet certified sends a paper from the certification page. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationEntriesTest {

    @Test
    @SuppressWarnings("deprecation")
    public void signUpLinkOfAPageOpensRegistration() throws Exception {
        String base = ApiServer.start().baseUrl();
        CommonWebViewActivity web = Robolectric.buildActivity(CommonWebViewActivity.class,
                CommonWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), base + "/m/index", false)).setup().get();
        WebView view = web.findViewById(R.id.webview);
        // The client is called directly with the app link, so no page load is needed for the link
        // handling.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "xxxlt://account/signup");
        next(web, RegistEditInfoActivity.class);
    }

    @Test
    public void chosenPaperGoesToUploadThenBackToWorkbench() throws Exception {
        login(DISTRIBUTOR);
        MainAuthActivity auth = Robolectric.buildActivity(MainAuthActivity.class).setup().get();
        // The licence click below must clear the card's selection and select the licence.
        assertTrue(auth.findViewById(R.id.ivBusinessCard).isSelected()); // the business card is chosen first
        auth.findViewById(R.id.ivBusinessLicense).performClick();
        assertTrue(!auth.findViewById(R.id.ivBusinessCard).isSelected() && auth.findViewById(R.id.ivBusinessLicense).isSelected());
        auth.findViewById(R.id.flUpload).performClick();
        Intent upload = shadowOf(auth).getNextStartedActivity();
        assertEquals(UploadPhotoCommonActivity.class.getName(), upload.getComponent().getClassName());
        // The paper type travels as the intent's flags.
        assertEquals(4, upload.getFlags()); // the licence's paper type
        // the upload screen answers 12 once the paper is sent
        shadowOf(auth).receiveResult(upload, 12, null);
        // The certification screen closes itself and starts the success screen.
        assertTrue(auth.isFinishing());
        RegistAuthSucceedActivity done = next(auth, RegistAuthSucceedActivity.class);
        // The success screen's button offers the return to the workbench.
        assertEquals(string(R.string.workench_return), ((TextView) done.findViewById(R.id.tvNext)).getText().toString());
        done.findViewById(R.id.tvNext).performClick();
        // Tapping it starts MainActivity and finishes the success screen.
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }
}
