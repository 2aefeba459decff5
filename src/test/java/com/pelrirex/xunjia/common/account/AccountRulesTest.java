package com.pelrirex.xunjia.common.account;

import static com.pelrirex.xunjia.common.app.StartTest.next;
import static com.pelrirex.xunjia.common.app.StartTest.string;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.screen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.GetAuthCodeActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The checks of registration, password reset and binding a number: short numbers, a number in use, no or a wrong code, short or differing passwords. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void registrationRefusals() throws Exception {
        ApiServer server = ApiServer.start();
        com.pelrirex.xunjia.common.app.StartTest.newProcess();
        // The info screen is built directly; company, name and area are filled first, so only the
        // phone number decides the refusals that follow.
        RegistEditInfoActivity info = Robolectric.buildActivity(RegistEditInfoActivity.class).setup().get();
        type(info, R.id.etCompany, "新新旅行社");
        type(info, R.id.etName, "赵六");
        info.findViewById(R.id.llAddr).performClick();
        HotelCityInfo city = new HotelCityInfo();
        city.name = "厦门";
        city.zone_id = 350200;
        // Feeds back the city picker's answer under request code 1 with the "city_info" extra, so
        // the area is set before the phone checks.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), 1, new Intent().putExtra("city_info", city));
        // Seven digits cannot be a mobile number, so the screen refuses it with the phone-format
        // message.
        type(info, R.id.etPhone, "1391111");
        info.findViewById(R.id.tvNext).performClick();
        assertTrue(shows(info, string(R.string.error_regist_getcode_phone_error)));
        // This number is already seeded for a member, so the server reports it as in use and the
        // screen stays put.
        type(info, R.id.etPhone, "13800000002"); // a member's number
        info.findViewById(R.id.tvNext).performClick();
        assertTrue(shows(info, string(R.string.error_regist_phone_used)));
        assertNull(shadowOf(info).getNextStartedActivity());

        // A number no account uses gets through, and the password screen opens.
        type(info, R.id.etPhone, "13911113333");
        info.findViewById(R.id.tvNext).performClick();
        Activity pwd = next(info);
        // Tapping with the code left empty brings the code error.
        pwd.findViewById(R.id.tvNext).performClick();
        assertTrue(shows(pwd, string(R.string.error_regist_code_error)));
        // A three-character password is refused for its length even though a code is now typed.
        type(pwd, R.id.etAuthCode, "000000");
        type(pwd, R.id.etPassword, "abc");
        type(pwd, R.id.etRePassword, "abc");
        pwd.findViewById(R.id.tvNext).performClick();
        assertTrue(shows(pwd, string(R.string.error_regist_pwd_error)));
        type(pwd, R.id.etPassword, "abc123");
        type(pwd, R.id.etRePassword, "abc124");
        pwd.findViewById(R.id.tvNext).performClick();
        // Differing passwords show the tip view rather than an alert message.
        assertEquals(View.VISIBLE, pwd.findViewById(R.id.tvPwdTip).getVisibility());
        type(pwd, R.id.etRePassword, "abc123");
        // Matching six-character passwords pass the local checks, so the wrong code "000000" goes
        // to the server and is refused there.
        pwd.findViewById(R.id.tvNext).performClick();
        // a fresh install has no server time offset yet: the app fetches it and asks to try again
        String retry = string(R.string.error_session_retry);
        // Either text counts, because on a fresh install the first tap may only bring the retry
        // message.
        assertTrue(shows(pwd, "验证码错误", retry));
        // After the retry message, one more tap reaches the server's code refusal.
        if (screen(pwd).contains(retry)) {
            pwd.findViewById(R.id.tvNext).performClick();
            assertTrue(shows(pwd, "验证码错误"));
        }
        // No account row exists for the number that was refused.
        assertNull(server.store.find("accounts", "phone", "13911113333"));
        server.store.delete("sms_codes", "phone", "13911113333"); // the stand-in's rows are shared by the test classes
    }

    @Test
    public void resetPasswordRefusals() throws Exception {
        // Password reset refusals: a short number, a wrong code, then the new password's two local
        // checks.
        ApiServer server = ApiServer.start();
        com.pelrirex.xunjia.common.app.StartTest.newProcess();
        Activity getCode = Robolectric.buildActivity(ResetPwdGetAuthCodeActivity.class).setup().get();
        // Seven digits are refused before any request is sent.
        type(getCode, R.id.etPhone, "1380000");
        getCode.findViewById(R.id.btnGetAuthCode).performClick();
        assertTrue(shows(getCode, string(R.string.error_regist_getcode_phone_error)));
        type(getCode, R.id.etPhone, "13800000002");
        getCode.findViewById(R.id.btnGetAuthCode).performClick();
        // The looper must run so the confirm dialog exists before its tvDlgConfirm button is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDlgConfirm).performClick();
        Activity verify = next(getCode);
        // A wrong code keeps the verify screen open, and no edit screen is started.
        type(verify, R.id.etCode, "000000");
        verify.findViewById(R.id.btnNext).performClick();
        assertTrue(shows(verify, string(R.string.error_regist_code_error)));
        assertNull(shadowOf(verify).getNextStartedActivity());
        // the new password's own checks, on the screen that a right code opens
        Activity edit = Robolectric.buildActivity(ResetPwdEditActivity.class,
                ResetPwdEditActivity.newIntent(verify, "000000", "13800000002")).setup().get();
        // A mismatch between the two fields is reported with the no-same message.
        type(edit, R.id.etPwd, "newpass1");
        type(edit, R.id.etPwdAgain, "newpass2");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertTrue(shows(edit, string(R.string.error_pwd_no_same)));
        // Equal but three-character passwords fail the minimum of six.
        type(edit, R.id.etPwd, "abc");
        type(edit, R.id.etPwdAgain, "abc");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertTrue(shows(edit, string(R.string.error_pwd_less_6)));
        // The member's seeded password is untouched after every refusal.
        assertEquals("123456", server.store.find("accounts", "uid", "10002").get("password"));
        // the stand-in's rows are shared by the test classes: the issued code goes again
        server.store.table("sms_codes").removeIf(c -> "13800000002".equals(c.get("phone")) && "2".equals(c.get("type")));
    }

    @Test
    public void bindPhoneRefusals() throws Exception {
        ApiServer server = com.pelrirex.xunjia.common.purchase.TradeTestSupport.login("daoyou");
        Activity getCode = Robolectric.buildActivity(GetAuthCodeActivity.class,
                GetAuthCodeActivity.createIntent(RuntimeEnvironment.getApplication(), "1")).setup().get();
        // A six-digit number fails the format check.
        type(getCode, R.id.etPhone, "139777");
        getCode.findViewById(R.id.llBtnRegist).performClick();
        assertTrue(shows(getCode, string(R.string.error_regist_getcode_phone_error)));
        // Each number's confirm dialog is accepted. The member's number brings the already-bound
        // message, and the free number moves on to the verify screen.
        for (String phone : new String[]{"13800000001", "13977776666"}) { // a member's number, then a free one
            type(getCode, R.id.etPhone, phone);
            getCode.findViewById(R.id.llBtnRegist).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick();
        }
        // shows runs the clock, and alert bars queue behind the one already shown, so the first
        // pass's message can still be found here.
        assertTrue(shows(getCode, string(R.string.error_regist_phone_bind)));
        Activity verify = next(getCode);
        type(verify, R.id.etCode, "000000");
        // The wrong code is refused on the verify screen.
        verify.findViewById(R.id.llSubmitCode).performClick();
        assertTrue(shows(verify, string(R.string.error_regist_code_error)));
        // Account 10003 keeps its seeded cellphone after every refusal.
        assertEquals("13800000003", server.store.find("accounts", "uid", "10003").get("cellphone"));
        server.store.delete("sms_codes", "phone", "13977776666"); // the stand-in's rows are shared by the test classes
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits (up to 5 s) for the screen to show one of the texts, the clock running: alert bars queue behind the one shown. */
    private static boolean shows(Activity screen, String... texts) throws InterruptedException {
        // Each of the 100 rounds looks for any of the texts, sleeps 50 ms of real time and moves
        // the looper clock 500 ms. The full run is about 5 s of real time and 50 s of looper time
        // before it returns false.
        for (int i = 0; i < 100; i++) {
            for (String text : texts) if (screen(screen).contains(text)) return true;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        return false;
    }
}
