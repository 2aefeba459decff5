/*
 * Robolectric tests of the settings screens, the privacy page and the web bridge, run against the
 * stub API server. The tests read the server's in-memory store directly and restore any rows they
 * change. Each test begins with a fresh server, a cleared cache and a launched app. Most then sign
 * in, build one activity, tap views by id and check toasts, dialogs, stored rows or the next
 * started intent. The web-bridge tests first bind WebControllerUtil to a host activity, and each
 * HybridUpperBuilder build then shows up as an intent started from that host. The toggle tests
 * build a screen a second time to prove a choice was stored.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.nextIntent;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static com.pelrirex.xunjia.ui.V3AccountTest.toasted;
import static com.pelrirex.xunjia.ui.V3AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.hybrid.param.HybridParamShareResult;
import com.example.hybrid.param.HybridUpperBuilder;
import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.my.activity.PersonalMsgActivity;
import com.pelrirex.xunjia.ui.my.cert.CertificationActivity;
import com.pelrirex.xunjia.ui.setting.activity.AutoDownLoadActivity;
import com.pelrirex.xunjia.ui.setting.activity.ChangePswActivity;
import com.pelrirex.xunjia.ui.share.SharePlatformActivity;
import com.pelrirex.xunjia.ui.setting.activity.FeedBackActivity;
import com.pelrirex.xunjia.ui.setting.activity.NoticePushTimeActivity;
import com.pelrirex.xunjia.ui.setting.activity.NoticesSettingActivity;
import com.pelrirex.xunjia.ui.setting.activity.NotificationSetActivity;
import com.pelrirex.xunjia.util.WebControllerUtil;
import com.pelrirex.youmengsharelib.ShareData;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The newer version's settings (change password, feedback), the privacy page and the pay stand-ins, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class V3SettingsTest {
    /**
     * Kept from setUp, so tests can read and restore rows in the stub's store.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        CacheManager.clearCacheData();
        launch();
    }

    /**
     * Fills the three password fields, taps the title bar's right action, lets pending work
     * settle, and reports whether the tip line shows the expected text. Example: current 123456,
     * new abc12345 and again abc12346 gives the mismatch tip. When the server's answer is what
     * matters, the caller passes an empty tip and ignores the result.
     */
    private static boolean tip(ChangePswActivity screen, String current, String fresh, String again, String tip) throws Exception {
        type(screen, R.id.etPwdCurrent, current);
        type(screen, R.id.etPwdNew, fresh);
        type(screen, R.id.etPwdNewAgain, again);
        screen.findViewById(R.id.titleBarRight).performClick();
        StartTest.settle();
        return tip.equals(((TextView) screen.findViewById(R.id.tvPwdTip)).getText().toString());
    }

    @Test
    public void changePasswordChecksAndRelaunch() throws Exception {
        signIn("gongyingshang", "123456");
        // Holds the live store row, so the password can be read after each attempt and put back in
        // finally even if an assertion fails. Later tests then still sign in with 123456.
        Map<String, Object> account = server.store.find("accounts", "username", "gongyingshang");
        try {
            ChangePswActivity screen = Robolectric.buildActivity(ChangePswActivity.class).setup().get();
            // the screen's own rules, in order; nothing is sent
            assertTrue(tip(screen, "123456", "abc12345", "abc12346", "新密码两次输入不一致，请重新输入"));
            assertTrue(tip(screen, "123456", "abc", "abc", "密码不能低于6位"));
            assertTrue(tip(screen, "123456", "123456", "123456", "新旧密码不能一样啊"));
            // the server refuses a wrong current password
            tip(screen, "654321", "abc12345", "abc12345", "");
            assertTrue(toasted("旧密码错误"));
            assertEquals("123456", account.get("password"));
            // changed: confirm the dialog, the app starts again from LaunchActivity
            tip(screen, "123456", "abc12345", "abc12345", "");
            AlertDialog dialog = null;
            // Polls for up to 100 settle rounds, because the success dialog only appears once the
            // change request has answered. The loop stops as soon as a showing AlertDialog that is
            // not the progress dialog is found.
            for (int i = 0; i < 100 && dialog == null; i++) {
                StartTest.settle();
                if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                        && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)) // not the loading one shown while asking
                    dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            // Checked before the dialog is confirmed, which shows the store was changed by the
            // request itself and not by the relaunch.
            assertEquals("abc12345", account.get("password"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Confirming the dialog starts LaunchActivity, which is read as the next intent the
            // screen started.
            assertEquals(LaunchActivity.class.getName(), nextIntent(screen).getComponent().getClassName());
        } finally {
            account.put("password", "123456");
        }
    }

    @Test
    public void feedbackIsSentEmptyIsRefused() throws Exception {
        signIn("lvxingshe", "123456");
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        screen.findViewById(R.id.btnSure).performClick();
        assertTrue(toasted("反馈内容不能为空"));
        Thread.sleep(600);
        type(screen, R.id.etFBContent, "希望增加导出订单");
        screen.findViewById(R.id.btnSure).performClick();
        assertTrue(toasted("反馈成功"));
        // Takes the last feedback row for uid 10001, so the newest submission is the one compared.
        List<Map<String, Object>> rows = server.store.findAll("v3_feedback", "uid", "10001");
        assertEquals("希望增加导出订单", rows.get(rows.size() - 1).get("content"));
        // A successful submission also finishes the feedback screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushHoursFromNotificationSettings() throws Exception {
        NotificationSetActivity settings = Robolectric.buildActivity(NotificationSetActivity.class).setup().get();
        settings.findViewById(R.id.llSettingNotice).performClick();
        // Builds the notices screen from the intent the settings screen fired and keeps its
        // controller, so the screen can be paused and resumed further down.
        ActivityController<NoticesSettingActivity> notices = Robolectric.buildActivity(NoticesSettingActivity.class, nextIntent(settings)).setup();
        notices.get().findViewById(R.id.llPushTime).performClick();
        NoticePushTimeActivity hours = (NoticePushTimeActivity) StartTest.open(nextIntent(notices.get()));
        CheckBox allDay = hours.findViewById(R.id.cbPushAllDay);
        // The starting state is read rather than assumed, so the test works from either value.
        boolean before = allDay.isChecked();
        hours.findViewById(R.id.llPushTimeAllDay).performClick();
        assertEquals(!before, allDay.isChecked());
        // back on the notices screen: all day, or the push hours
        notices.pause().resume();
        // Example: starting unchecked, the tap turns all-day on and the line reads 00:00-24:00.
        // Starting checked, the tap turns it off and the line shows the hours 08:00-12:00.
        assertEquals(before ? "08:00-12:00" : "00:00-24:00", ((TextView) notices.get().findViewById(R.id.tvNoticePushTime)).getText().toString());
    }

    @Test
    public void pushSoundChoiceIsKept() throws Exception {
        NoticesSettingActivity notices = Robolectric.buildActivity(NoticesSettingActivity.class).setup().get();
        CheckBox sound = notices.findViewById(R.id.cbPushSound);
        boolean before = sound.isChecked();
        notices.findViewById(R.id.llPushSound).performClick();
        assertEquals(!before, sound.isChecked());
        // stored: the screen opened again shows the same choice
        assertEquals(!before, ((CheckBox) Robolectric.buildActivity(NoticesSettingActivity.class).setup().get().findViewById(R.id.cbPushSound)).isChecked());
    }

    @Test
    public void floatWindowChoiceIsShownAgain() throws Exception {
        NotificationSetActivity settings = Robolectric.buildActivity(NotificationSetActivity.class).setup().get();
        CheckBox floatWindow = settings.findViewById(R.id.cbFloatWindow);
        boolean before = floatWindow.isChecked();
        settings.findViewById(R.id.llFloatWindow).performClick();
        assertEquals(!before, floatWindow.isChecked());
        // stored: the screen opened again shows the same choice
        assertEquals(!before, ((CheckBox) Robolectric.buildActivity(NotificationSetActivity.class).setup().get().findViewById(R.id.cbFloatWindow)).isChecked());
    }

    @Test
    public void autoDownloadToggles() throws Exception {
        AutoDownLoadActivity screen = Robolectric.buildActivity(AutoDownLoadActivity.class).setup().get();
        View wifi = screen.findViewById(R.id.ivWifiSelector);
        boolean before = wifi.isSelected();
        wifi.performClick();
        assertEquals(!before, wifi.isSelected());
        // stored: the screen opened again shows the same choice
        assertEquals(!before, Robolectric.buildActivity(AutoDownLoadActivity.class).setup().get().findViewById(R.id.ivWifiSelector).isSelected());
    }

    @Test
    public void privacyPageOpensFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The privacy link on the login screen starts BrowserActivity. Opening that intent loads
        // the agreement page, whose title text is checked.
        login.findViewById(R.id.tvPrivacy).performClick();
        Intent intent = nextIntent(login);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        BrowserActivity page = (BrowserActivity) StartTest.open(intent);
        assertTrue(StartTest.showsText(page, "用户隐私协议"));
    }

    @Test
    public void webBridgeOpensScreensAndPayAnswersUnpaid() throws Exception {
        // a page calls the app through the web bridge of the screen that opened it
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Binds the web controller to this host, so every bridge call built below is handled
        // against it and shows up as the host's next intent.
        WebControllerUtil.getInstance(host);
        // Building the message is what delivers it. Action type 12 with an app-scheme url leads to
        // the profile editor, as the next assertion shows.
        new HybridUpperBuilder.Builder().actionType(12).url("xxxlt://me/profile/edit").build();
        assertEquals(PersonalMsgActivity.class.getName(), nextIntent(host).getComponent().getClassName());
        // Action type 3 with activity index 5 leads to the certification screen.
        new HybridUpperBuilder.Builder().actionType(3).activityIndex(5).build();
        assertEquals(CertificationActivity.class.getName(), nextIntent(host).getComponent().getClassName());
        // payments: no WeChat app here; the Alipay stand-in answers unpaid
        new HybridUpperBuilder.Builder().actionType(10).payType(2)
                .payInfo("{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"package\":\"Sign=WXPay\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}").build();
        assertTrue(toasted("未安装微信客户端"));
        new HybridUpperBuilder.Builder().actionType(10).payType(1).payInfo("partner=\"p\"&out_trade_no=\"1\"").build();
        assertTrue(toasted("支付失败"));
    }

    /** What the share sheet answers to the page (type 106). */
    public static class ShareResults {
        /**
         * Results are added by on() in the order they are posted. shareFromWebPage reads index 0,
         * so the instance must be registered before the share is made.
         */
        final List<HybridParamShareResult> got = new java.util.ArrayList<>();

        @Subscribe
        public void on(HybridParamShareResult result) {
            got.add(result);
        }
    }

    @Test
    public void shareFromWebPage() throws Exception {
        signIn("lvxingshe", "123456");
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebControllerUtil.getInstance(host);
        ShareResults results = new ShareResults();
        // Registered before the bridge call and unregistered in finally, so a failing assertion
        // leaves no subscriber on the shared default bus for later tests.
        EventBus.getDefault().register(results);
        try {
            // Action type 2 with a share url opens the share sheet. The weblink and title are
            // percent-encoded query values.
            new HybridUpperBuilder.Builder().actionType(2)
                    .url("xxxlt://share?weblink=http%3A%2F%2F127.0.0.1%2Fm%2Fline%2F1&title=%E5%8E%A6%E9%97%A8%E4%B8%89%E6%97%A5%E6%B8%B8&content=").build();
            Intent intent = nextIntent(host);
            assertEquals(SharePlatformActivity.class.getName(), intent.getComponent().getClassName());
            SharePlatformActivity sheet = (SharePlatformActivity) StartTest.open(intent);
            // no WeChat app here: a hint, and the sheet stays
            sheet.findViewById(R.id.llShareWeixin).performClick();
            assertTrue(toasted(sheet.getString(R.string.weixinsdk_not_support_api_hint)));
            assertTrue(!sheet.isFinishing());
            // QQ: the share SDK stand-in completes the post; the result goes back to the page
            sheet.findViewById(R.id.llShareQQ).performClick();
            // Lets the share SDK's completion run. After that, the sheet has finished and the
            // posted result is in results.got.
            StartTest.settle();
            assertTrue(sheet.isFinishing());
            // The result fields are strings, so success is compared with the text true.
            assertEquals("true", results.got.get(0).getIsShareSuccess());
            assertEquals("QQ", results.got.get(0).getSharePlatform());
        } finally {
            EventBus.getDefault().unregister(results);
        }
    }

    @Test
    public void copiedLinkKeepsItsQuery() throws Exception {
        signIn("lvxingshe", "123456");
        LoginActivity host = Robolectric.buildActivity(LoginActivity.class).setup().get();
        WebControllerUtil.getInstance(host);
        // the page's link carries the app's tag first, then its own parameters
        new HybridUpperBuilder.Builder().actionType(2)
                .url("xxxlt://share?weblink=http%3A%2F%2F127.0.0.1%2Fm%2Fline%2F1%3Ffapp%3D1%26from%3Dapp%26device_type%3D2&title=%E5%8E%A6%E9%97%A8%E4%B8%89%E6%97%A5%E6%B8%B8&content=").build();
        SharePlatformActivity sheet = (SharePlatformActivity) StartTest.open(nextIntent(host));
        // Copy puts the title and the link on the system clipboard as a single text item.
        sheet.findViewById(R.id.llShareCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) sheet.getSystemService(Context.CLIPBOARD_SERVICE);
        // The expected text is the title, one space, then the link with the app's tag parameter
        // left out and the page's own parameters kept in their order.
        assertEquals("厦门三日游 http://127.0.0.1/m/line/1?from=app&device_type=2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sheetKeepsTheTouristMarker() throws Exception {
        signIn("lvxingshe", "123456");
        // The ShareData is built directly instead of through the bridge, so the tourist marker can
        // be set on the data the sheet receives in its intent extra.
        ShareData data = new ShareData("", "厦门三日游", "", "http://127.0.0.1/m/line/1");
        data.setToTourist("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePlatformActivity.class)
                .putExtra(SharePlatformActivity.KEY_SHARE_DATA, data);
        SharePlatformActivity sheet = Robolectric.buildActivity(SharePlatformActivity.class, intent).setup().get();
        // the WeChat targets pick the tourist app by this marker
        assertEquals("1", ((ShareData) ReflectionHelpers.getField(sheet, "mShareData")).getToTourist());
    }
}
