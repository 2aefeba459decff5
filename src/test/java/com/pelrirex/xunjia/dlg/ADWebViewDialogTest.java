/*
 * Shows ADWebViewDialog twice over a bare Robolectric activity, with one listener that records the
 * value it is called with. The first dialog checks the title, that its web view loaded the ad
 * address with a query string added, and that OK closes it without setting the application's
 * recently-installed flag. The second dialog checks that cancel closes it, reaches the listener
 * after the OK, and sets that flag.
 */
package com.pelrirex.xunjia.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.customviews.SDWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ad web dialog (v1): the ad page under its title; OK tells the caller; cancel tells it and remembers the time (recent install). */
@RunWith(RobolectricTestRunner.class)
public class ADWebViewDialogTest {

    @Test
    public void showsThePageAndCancelRemembersTheTime() throws Exception {
        String url = ApiServer.start().baseUrl() + "/m/workbench/ad-1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (d, which) -> clicks.add(which);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

        ADWebViewDialog ok = new ADWebViewDialog(activity, url);
        ok.setTitle("厦门鼓浪屿三日游");
        ok.setOkButton("去看看", listener);
        ok.show();
        assertEquals("厦门鼓浪屿三日游", ((TextView) ok.findViewById(R.id.tvTitle)).getText().toString());
        // startsWith(url + "?") only requires that some query is appended to the address; its
        // parameters are not checked.
        assertTrue(shadowOf(((SDWebView) ok.findViewById(R.id.sdWebView)).getWebView()).getLastLoadedUrl().startsWith(url + "?"));
        ok.findViewById(R.id.tvOK).performClick();
        assertFalse(ok.isShowing());
        // The flag is still false after OK, so the true seen at the end can only come from the
        // cancel path.
        assertFalse(app.isInstalledRecently());

        ADWebViewDialog cancel = new ADWebViewDialog(activity, url);
        cancel.setCancelButton(null, listener);
        cancel.show();
        cancel.findViewById(R.id.tvCancel).performClick();
        // Idling the main looper runs any work the cancel click posted before the dialog state and
        // the flag are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancel.isShowing());
        // The listener received the clicked view's id as which, so the list holds tvOK then
        // tvCancel in click order.
        assertEquals(List.of(R.id.tvOK, R.id.tvCancel), clicks);
        assertTrue(app.isInstalledRecently());
    }
}
