/*
 * Checks the inquiry publish screen, opened through createIntent with type 1 or 3, against the
 * test server: the content length check, a successful publish and a repeat the server refuses, the
 * business-area dialog, and the switch to login when no user is set. The repeat case depends on
 * the first publish in the same test having reached the server. Alerts are checked with alertShows
 * and asynchronous answers are awaited with idle and waitFor from the trade test support.
 */
package com.pelrirex.xunjia.common.airticket;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.customviews.ItemText;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.distributor.workench.askprice.PublishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Publish an inquiry (PublishActivity, type 1): too short content is refused, then it is published; a repeat is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PublishRulesTest {

    @Test
    public void publishAnInquiryThenTheSameAgain() throws Exception {
        login(DISTRIBUTOR);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                PublishActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        EditText content = publish.findViewById(R.id.etPublishContent);
        content.setText("求报价");
        publish.findViewById(R.id.cptxMsgSend).performClick();
        // Content this short is refused on the screen before any request, so the alert is checked
        // right after the click.
        assertTrue(alertShows(publish, string(R.string.publish_error_too_less)));

        // type, area and contact come filled in from the last inquiry: the inquiry is published
        content.setText("求厦门地接报价，三十人，五月出发");
        publish.findViewById(R.id.cptxMsgSend).performClick();
        // The screen finishes once the server accepts the inquiry; then the result code it set for
        // its caller is checked.
        waitFor(publish::isFinishing);
        assertEquals(104, shadowOf(publish).getResultCode());

        // the same inquiry again: the server refuses it
        PublishActivity again = Robolectric.buildActivity(PublishActivity.class,
                PublishActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ((EditText) again.findViewById(R.id.etPublishContent)).setText("求厦门地接报价，三十人，五月出发");
        again.findViewById(R.id.cptxMsgSend).performClick();
        // Up to 20 idle passes, stopping once the repeat message shows; the screen must then still
        // be open.
        for (int i = 0; i < 20 && !screen(again).contains(string(R.string.publish_error_repeat)); i++) idle();
        assertTrue(alertShows(again, string(R.string.publish_error_repeat)));
        assertFalse(again.isFinishing());
    }

    @Test
    public void areaPickedInTheDialogIsShown() throws Exception {
        login(DISTRIBUTOR);
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                PublishActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ItemText area = publish.findViewById(R.id.itBusiArea);
        area.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The province list belongs to the area dialog, so it is looked up in the latest dialog
        // rather than in the activity.
        ListView provinces = dialog.findViewById(R.id.lvProvince);
        // the user taps Guangdong (its first city, Guangzhou, is checked) and confirms
        for (int i = 0; i < provinces.getCount(); i++)
            if ("广东".equals(((CityInfo) provinces.getItemAtPosition(i)).CN)) provinces.performItemClick(null, i, i);
        idle();
        dialog.findViewById(R.id.tvConfirm).performClick();
        idle();
        // The shown area is the province name followed directly by the city name.
        assertEquals("广东广州", area.getContent());
    }

    @Test
    public void sendWithoutAUserOpensTheLogin() throws Exception {
        // The session's user is cleared before the screen is built, so the send below runs with no
        // signed-in user.
        UserSession.setUser(null);
        UserSession.setInterval("-158");
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                PublishActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        ((EditText) publish.findViewById(R.id.etPublishContent)).setText("诚招福建地接合作伙伴");
        publish.findViewById(R.id.cptxMsgSend).performClick();
        // The click starts the login screen instead of sending, checked through the started
        // intent's component class.
        assertEquals(LoginActivity.class.getName(), shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
    }
}
