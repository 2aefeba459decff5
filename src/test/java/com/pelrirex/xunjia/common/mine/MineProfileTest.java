/*
 * Drives the profile, points, feedback and update screens under Robolectric against the ApiServer
 * that login returns, then checks what the server's store holds afterwards. Each test logs in as a
 * seeded account, builds the activity under test, clicks its views, polls with waitFor while loads
 * finish on the main looper, and follows the next started screen with next. Tests that change
 * shared rows (email, real name, certificates, sex, guide ID, releases) put the old values back in
 * finally blocks, so the seeded data stays the same for tests that run later in the same process.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.mine.settings.FeedbackActivity;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoActivity;
import com.pelrirex.xunjia.common.mine.settings.MineEditNameActivity;
import com.pelrirex.xunjia.common.mine.settings.MineEditNormalInfoActivity;
import com.pelrirex.xunjia.common.mine.settings.MoreActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ME tab's summary, editing my profile (nickname, real name), feedback. */
@RunWith(RobolectricTestRunner.class)
public class MineProfileTest {

    /**
     * Finds the accounts row whose uid matches; tests read fields from it after a save and put the
     * earlier values back into it when they clean up.
     */
    private static Map<String, Object> account(ApiServer server, String uid) {
        return server.store.find("accounts", "uid", uid);
    }

    @Test
    public void meTabShowsMyPoints() throws Exception {
        login(DISTRIBUTOR);
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.setCurrentTab(4); // 我的
        // The view is looked up again on each poll because it may not exist until the tab's
        // content is built; 120 is the point total the server returns for the distributor account.
        waitFor(() -> main.findViewById(R.id.tvScoreJifen) != null
                && "120".contentEquals(((TextView) main.findViewById(R.id.tvScoreJifen)).getText()));
        main.findViewById(R.id.llJifenInfo).performClick(); // my points: a web page
        android.content.Intent web;
        // Activities started while MainActivity was set up may be queued ahead of the web page, so
        // the queue is drained until a CommonWebViewActivity intent turns up; if none does, web
        // ends null and the assertion below throws a NullPointerException.
        do web = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        while (web != null && !web.getComponent().getClassName().endsWith("CommonWebViewActivity"));
        // The page must be the server's points path under the app's base URL.
        assertEquals(com.pelrirex.xunjia.common.frame.utils.ApiUrls.BASE_URL + "/m/jifen",
                web.getStringExtra(com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity.EXTRA_URL));
    }

    @Test
    public void editNicknameFromProfile() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        MineDetailInfoActivity profile = Robolectric.buildActivity(MineDetailInfoActivity.class).setup().get();
        // Waiting for the current nickname means the profile has loaded before its nickname row is
        // tapped.
        waitFor(() -> screen(profile).contains("张经理"));
        profile.findViewById(R.id.btnNickName).performClick();
        MineEditNormalInfoActivity edit = next(profile, MineEditNormalInfoActivity.class);
        ((EditText) edit.findViewById(R.id.etContent)).setText("小张");
        edit.findViewById(R.id.btnRight).performClick();
        // The editor finishes itself only after the save is answered, so the store is read after
        // that.
        waitFor(edit::isFinishing);
        // Account 10001 is the one DISTRIBUTOR logs into, as the feedback test's uid also shows.
        assertEquals("小张", account(server, "10001").get("nickname"));
    }

    @Test
    public void profileFieldChecks() throws Exception {
        login(SUPPLIER);
        Activity edit = Robolectric.buildActivity(MineEditNormalInfoActivity.class,
                MineEditNormalInfoActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 1000)).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("");
        // An empty entry is refused with the empty-content message before any character check.
        edit.findViewById(R.id.btnRight).performClick();
        shows(edit, "内容不能为空");
        ((EditText) edit.findViewById(R.id.etContent)).setText("a@b");
        // The '@' trips the special-character rule, so a non-empty value still does not reach the
        // save.
        edit.findViewById(R.id.btnRight).performClick();
        shows(edit, "昵称不能有特殊字符");
        // Neither refusal may close the editor.
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void editEmailIsSaved() throws Exception {
        ApiServer server = login(SUPPLIER);
        // The seeded email is kept so the finally block can restore it even when the save times
        // out.
        Object email = account(server, "10002").get("email");
        Activity edit = Robolectric.buildActivity(MineEditNormalInfoActivity.class,
                MineEditNormalInfoActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 1003)).setup().get();
        ((EditText) edit.findViewById(R.id.etContent)).setText("li@example.com");
        edit.findViewById(R.id.btnRight).performClick();
        try {
            // Finishing signals that the save has completed, after which the new address must be
            // in account 10002, the SUPPLIER row.
            waitFor(edit::isFinishing);
            assertEquals("li@example.com", account(server, "10002").get("email"));
        } finally {
            account(server, "10002").put("email", email);
        }
    }

    @Test
    public void realNameChecksAndLockOnceCertified() throws Exception {
        ApiServer server = login(SUPPLIER);
        MineEditNameActivity name = Robolectric.buildActivity(MineEditNameActivity.class,
                MineEditNameActivity.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), 1000, "李总")).setup().get();
        // Each value breaks the 2-to-6 simplified Chinese rule in a different way: one character
        // is too short, Latin letters and a space are not Chinese, a digit is mixed in, and eight
        // characters are too long.
        for (String bad : new String[]{"李", "Li Zong", "李总1", "欧阳上官司马诸葛"}) {
            ((EditText) name.findViewById(R.id.etName)).setText(bad);
            // On this screen the left title button is the one that validates and saves.
            name.findViewById(R.id.ibtnLeft).performClick();
            shows(name, "真实姓名只能为2-6位简体中文");
        }
        ((EditText) name.findViewById(R.id.etName)).setText("李建国");
        name.findViewById(R.id.ibtnLeft).performClick();
        waitFor(name::isFinishing);
        // The real name is stored in the contact_name field.
        assertEquals("李建国", account(server, "10002").get("contact_name"));

        // once the ID card is approved the profile opens the name read-only
        Map<String, Object> certs = server.store.find("certs", "uid", "10002");
        // Setting both certificate fields to 2 is the approved state the read-only profile checks;
        // the finally block sets them back to 0 and the name back to 李总.
        certs.put("c1", "2");
        certs.put("c2", "2");
        try {
            MineDetailInfoActivity profile = Robolectric.buildActivity(MineDetailInfoActivity.class).setup().get();
            // Waiting for the department as well as the name means the profile request has
            // answered before the name row is tapped.
            waitFor(() -> screen(profile).contains("李建国") && screen(profile).contains("销售部")); // the profile has come
            profile.findViewById(R.id.btnName).performClick();
            MineEditNameActivity locked = next(profile, MineEditNameActivity.class);
            // Locked, the editor hides the input but keeps its space (INVISIBLE) and removes the
            // next button entirely (GONE).
            assertEquals(View.INVISIBLE, locked.findViewById(R.id.etName).getVisibility());
            assertEquals(View.GONE, locked.findViewById(R.id.tvNext).getVisibility());
        } finally {
            certs.put("c1", "0");
            certs.put("c2", "0");
            account(server, "10002").put("contact_name", "李总");
        }
    }

    @Test
    public void guideProfileChangeSex() throws Exception {
        // The guide account is logged into by its name rather than by a constant.
        ApiServer server = login("daoyou"); // 10003, 女
        com.pelrirex.xunjia.common.mine.settings.MineDetailInfoGActivity profile =
                Robolectric.buildActivity(com.pelrirex.xunjia.common.mine.settings.MineDetailInfoGActivity.class).setup().get();
        // The sex label must already read 女, so the change below is seen against the seeded value.
        waitFor(() -> screen(profile).contains("王导") && "女".contentEquals(((TextView) profile.findViewById(R.id.tvSex)).getText()));
        profile.findViewById(R.id.btnSex).performClick();
        MineEditNormalInfoActivity sex = next(profile, MineEditNormalInfoActivity.class);
        sex.findViewById(R.id.llMan).performClick();
        sex.findViewById(R.id.btnRight).performClick();
        try {
            waitFor(sex::isFinishing);
            // Choosing the male row stores sex as 1; the finally block restores 2, the seeded
            // value for this female account.
            assertEquals("1", account(server, "10003").get("sex"));
        } finally {
            account(server, "10003").put("sex", "2");
        }
    }

    @Test
    public void guideProfileWithoutNameAndWithShortGuideId() throws Exception {
        ApiServer server = login("daoyou"); // 10003
        // Map.put returns the previous value, which is kept so both fields can be restored; the
        // name is emptied and the guide ID shortened to four digits.
        Object name = account(server, "10003").put("contact_name", "");
        Object guideId = account(server, "10003").put("guideID", "3502");
        try {
            com.pelrirex.xunjia.common.mine.settings.MineDetailInfoGActivity profile =
                    Robolectric.buildActivity(com.pelrirex.xunjia.common.mine.settings.MineDetailInfoGActivity.class).setup().get();
            // The short guide ID must be shown as it is stored.
            waitFor(() -> "3502".contentEquals(((TextView) profile.findViewById(R.id.tvGuideID)).getText()));
            // The session keeps the empty name as an empty string rather than any text the screen
            // shows in its place.
            assertEquals("", com.pelrirex.xunjia.common.frame.utils.UserSession.userInfo.contact_name); // not the placeholder
        } finally {
            account(server, "10003").put("contact_name", name);
            account(server, "10003").put("guideID", guideId);
        }
    }

    @Test
    public void feedbackIsSentAndEmptyRefused() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // On the feedback screen this button sends; with no text it only shows the empty-feedback
        // error.
        feedback.findViewById(R.id.btnLogin).performClick();
        shows(feedback, string(R.string.error_feedback_null));
        ((EditText) feedback.findViewById(R.id.etFBContent)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.btnLogin).performClick();
        waitFor(feedback::isFinishing);
        // Matched with endsWith so that any text the app puts before the typed content still
        // counts.
        assertTrue(server.store.findAll("feedback", "uid", "10001").stream()
                .anyMatch(f -> String.valueOf(f.get("content")).endsWith("希望增加夜间模式")));
    }

    @Test
    public void checkForUpdate() throws Exception {
        ApiServer server = login(DISTRIBUTOR);
        // the installed app is version 1, as the release the stand-in publishes
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.pelrirex.xunjia").versionCode = 1;
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.llCheckUpdate).performClick();
        // Before any newer release is inserted, the first tap shows the update_new message.
        shows(more, string(R.string.update_new));
        // a newer release is published: the same tap offers it
        Map<String, Object> release = new java.util.LinkedHashMap<>();
        release.put("verCode", "900");
        release.put("verName", "9.0.0");
        release.put("url", "/soft/ty/app/xunjia-9.apk");
        // Version code 900 is above the installed 1, so the next check offers an update.
        server.store.insert("app_releases", release);
        // what Android sets for an app whose targetSdkVersion is 24 or more
        android.os.StrictMode.enableDeathOnFileUriExposure();
        // Roots cached by an earlier test would point at that test's folders, so the cache is
        // cleared first.
        MineTestSupport.forgetFileProviderRoots();
        try {
            more.findViewById(R.id.llCheckUpdate).performClick();
            waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                    && texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.update_do)));
            clickDialog(string(R.string.update_do)); // the download starts in the update service
            // The dialog's download button starts a service instead of an activity; its url extra
            // must point at the inserted release.
            android.content.Intent download = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
            assertTrue(download.getStringExtra("url").endsWith("/soft/ty/app/xunjia-9.apk"));
            // the service downloads the package from the stand-in and opens the installer with it
            Robolectric.buildService(com.pelrirex.xunjia.common.mine.settings.appupdate.UpdateAppService.class, download).create().startCommand(0, 1);
            // A one-element array lets the lambda record the intent, since captured locals must be
            // effectively final.
            android.content.Intent[] install = new android.content.Intent[1];
            waitFor(() -> {
                // Other started activities are skipped until one carries the APK MIME type.
                android.content.Intent i = org.robolectric.Shadows.shadowOf(more).getNextStartedActivity();
                if (i != null && "application/vnd.android.package-archive".equals(i.getType())) install[0] = i;
                return install[0] != null;
            });
            // Reading through the content resolver shows the URI is served; entries are skipped
            // until the jar manifest, and getNextEntry returns null past the last entry, so a
            // package without one ends in a NullPointerException.
            try (java.util.zip.ZipInputStream apk = new java.util.zip.ZipInputStream(more.getContentResolver().openInputStream(install[0].getData()))) {
                while (!"META-INF/MANIFEST.MF".equals(apk.getNextEntry().getName())) { }
                // The manifest's version code shows that the file is the inserted release's
                // package.
                assertTrue(new String(apk.readAllBytes(), "UTF-8").contains("Version-Code: 900"));
            }
        } finally {
            // The death policy is process-wide, so it is switched off again along with deleting
            // the release row.
            android.os.StrictMode.disableDeathOnFileUriExposure();
            server.store.delete("app_releases", "verCode", "900");
        }
    }
}
