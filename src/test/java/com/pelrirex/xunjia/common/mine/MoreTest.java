/*
 * Exercises the settings screen and what it opens under Robolectric, with a distributor logged in
 * and a fresh MoreActivity built before each test. Preference tests read the current state first
 * and compare against its inverse, so they pass whatever an earlier run left saved. They check
 * persistence by building a new activity that reads the stored value. The remaining tests follow
 * started intents and dialogs for sharing, rating, about, the widget guide and logging out.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.frame.share.SharePlatformActivity;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.mine.settings.AboutActivity;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;
import com.pelrirex.xunjia.common.mine.settings.NoticeSettingActivity;
import com.pelrirex.xunjia.common.mine.settings.NoticeSettingPushTimeActivity;
import com.pelrirex.xunjia.common.mine.settings.appupdate.AutoDownLoadSetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: notification settings kept across restarts, rating, about, the widget guide, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
    /**
     * Rebuilt in setUp for every test, so a logout in one test does not leave a finishing screen
     * for the next.
     */
    private MoreActivity more;

    @Before
    public void setUp() throws Exception {
        login(DISTRIBUTOR);
        more = Robolectric.buildActivity(MoreActivity.class).setup().get();
    }

    @Test
    public void noticeSettingsAreKept() throws Exception {
        NoticeSettingActivity notice = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
        // The current push state is recorded so the test works whichever value is saved.
        boolean push = ((CheckBox) notice.findViewById(R.id.cbTalkPush)).isChecked();
        // Tapping the row, not the checkbox itself, flips the push setting.
        notice.findViewById(R.id.llPushSwitch).performClick();
        notice.findViewById(R.id.llPushTime).performClick();
        NoticeSettingPushTimeActivity time = next(notice, NoticeSettingPushTimeActivity.class);
        boolean allDay = ((CheckBox) time.findViewById(R.id.cbPushAllDay)).isChecked();
        time.findViewById(R.id.llPushTimeAllDay).performClick();
        // A newly built time screen reads the saved choice, so its checkbox must show the flipped
        // value.
        assertEquals(!allDay, ((CheckBox) Robolectric.buildActivity(NoticeSettingPushTimeActivity.class).setup().get()
                .findViewById(R.id.cbPushAllDay)).isChecked());
        // the screen opened again (as after a restart) shows what was chosen
        NoticeSettingActivity again = Robolectric.buildActivity(NoticeSettingActivity.class).setup().get();
        assertEquals(!push, ((CheckBox) again.findViewById(R.id.cbTalkPush)).isChecked());
        // The all-day setting shows as the time range 00:00-24:00, and no other setting should
        // show exactly that range.
        assertEquals(!allDay, "00:00-24:00".contentEquals(((TextView) again.findViewById(R.id.tvNoticePushTime)).getText()));
    }

    @Test
    public void autoDownloadOnWifiIsKept() {
        more.findViewById(R.id.llAutoDownload).performClick();
        AutoDownLoadSetActivity set = next(more, AutoDownLoadSetActivity.class);
        com.pelrirex.xunjia.common.app.MyApplication app = (com.pelrirex.xunjia.common.app.MyApplication) set.getApplication();
        // The setting is read from the application object, which the selector writes to.
        boolean on = app.isAutoDownloadEnabled();
        set.findViewById(R.id.ivWifiSelector).performClick();
        try {
            assertEquals(!on, app.isAutoDownloadEnabled());
            assertEquals(!on, Robolectric.buildActivity(AutoDownLoadSetActivity.class).setup().get().findViewById(R.id.ivWifiSelector).isSelected());
        } finally {
            // Clicking again in finally puts the setting back for later tests.
            set.findViewById(R.id.ivWifiSelector).performClick();
        }
    }

    @Test
    public void shareRateAboutWidgetGuideAndLogout() throws Exception {
        more.findViewById(R.id.llShare).performClick(); // the share sheet: by SMS, the app's text with its download link
        SharePlatformActivity sheet = next(more, SharePlatformActivity.class);
        sheet.findViewById(R.id.llShareMsg).performClick();
        android.content.Intent sms = org.robolectric.Shadows.shadowOf(sheet).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_SENDTO, sms.getAction());
        // The SMS body is the share text, a space, then the download link.
        assertEquals(string(R.string.share_app_content_new) + " http://www.example/soft/ty/", sms.getStringExtra("sms_body"));
        more.findViewById(R.id.llRate).performClick(); // no market app on this device
        // Without a market app on the device, the error message must appear.
        shows(more, string(R.string.error_more_no_market));
        more.findViewById(R.id.llAbout).performClick();
        next(more, AboutActivity.class);
        more.findViewById(R.id.llAddWidget).performClick();
        next(more, com.pelrirex.xunjia.common.mine.settings.AddwidgetGuidanceActivity.class);
        more.findViewById(R.id.llLogout).performClick(); // it asks about logging out
        // Logging out first asks for confirmation in a dialog.
        assertTrue(texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.confirm_logout_notice)));
        clickDialog(string(R.string.ok));
        // Confirming opens the login screen, clears the session user and finishes the settings
        // screen.
        next(more, LoginActivity.class);
        assertNull(UserSession.user);
        assertTrue(more.isFinishing());
    }

    @Test
    public void cancelledLogoutKeepsMeLoggedIn() {
        more.findViewById(R.id.llLogout).performClick();
        // Cancelling the dialog must leave the screen open and the session user in place.
        clickDialog(string(R.string.cancel));
        assertFalse(more.isFinishing());
        assertNotNull(UserSession.user);
    }

    @Test
    public void updateProgressDialogShowsThePercent() {
        com.pelrirex.xunjia.common.mine.settings.appupdate.ADProgressDialog progress =
                new com.pelrirex.xunjia.common.mine.settings.appupdate.ADProgressDialog(more);
        // updateProgress sets both the percent label and the bar: 40 gives the text 40% and a
        // progress of 40.
        progress.updateProgress(40);
        assertEquals("40%", ((TextView) progress.findViewById(R.id.tvPercent)).getText().toString());
        assertEquals(40, ((android.widget.ProgressBar) progress.findViewById(R.id.pbProgress)).getProgress());
    }
}
