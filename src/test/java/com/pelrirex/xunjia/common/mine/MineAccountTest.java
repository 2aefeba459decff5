/*
 * Tests, as account 10003, the phone change screen's checks and SMS-code flow and the password
 * screen's checks, then logs in again with the new password. Each error case is triggered by
 * setting fields and tapping a button, then reading the toast or tip; server-side results are
 * polled with waitFor. The account row from the stub store is held in a field and put back in
 * finally blocks.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.shows;
import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.settings.FixPasswordActivity;
import com.pelrirex.xunjia.common.mine.settings.MineEditPhoneActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Changing my bound phone with an SMS code, and my password (as the guide 10003, put back after). */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
    private ApiServer server;
    /**
     * The stub store's account row for 10003, read in setUp; assertions and restores go through
     * this map.
     */
    private Map<String, Object> me;

    @Before
    public void setUp() throws Exception {
        server = login("daoyou");
        me = server.store.find("accounts", "uid", "10003");
    }

    @Test
    public void changePhoneWithCodeAndItsChecks() throws Exception {
        MineEditPhoneActivity edit = Robolectric.buildActivity(MineEditPhoneActivity.class).setup().get();
        EditText phone = edit.findViewById(R.id.etPhone), code = edit.findViewById(R.id.etCode);
        // Ten digits, so the format check rejects it before any code is sent.
        phone.setText("1390000000");
        edit.findViewById(R.id.tvRight).performClick();
        shows(edit, "手机号码格式不正确");
        // The account's own current number, which the screen refuses as unchanged.
        phone.setText("13800000003");
        edit.findViewById(R.id.tvRight).performClick();
        shows(edit, "新手机号码不能和原手机号码相同");
        phone.setText("13800000002");
        edit.findViewById(R.id.tvRight).performClick();
        shows(edit, string(R.string.error_regist_phone_binded));
        phone.setText("13900000009");
        // Submitting before a code is typed gives the empty-code message.
        edit.findViewById(R.id.btnRight).performClick();
        shows(edit, "验证码不能为空");
        // Sending a code to an unbound number creates an sms_codes row on the server, polled for
        // below.
        edit.findViewById(R.id.tvRight).performClick();
        waitFor(() -> server.store.find("sms_codes", "phone", "13900000009") != null);
        code.setText("x1");
        edit.findViewById(R.id.btnRight).performClick();
        shows(edit, "验证码不正确");
        // The real code is read from the server's row, since the test cannot receive an SMS.
        code.setText(String.valueOf(server.store.find("sms_codes", "phone", "13900000009").get("code")));
        edit.findViewById(R.id.btnRight).performClick();
        try {
            waitFor(edit::isFinishing);
            assertEquals("13900000009", me.get("phone"));
        } finally {
            // Both phone and cellphone are reset so later tests log in with the original number.
            me.put("phone", "13800000003");
            me.put("cellphone", "13800000003");
        }
    }

    @Test
    public void changePasswordAndItsChecks() throws Exception {
        FixPasswordActivity fix = Robolectric.buildActivity(FixPasswordActivity.class).setup().get();
        TextView tip = fix.findViewById(R.id.tvPwdTip);
        // Save starts disabled while all three fields are empty.
        assertFalse(fix.findViewById(R.id.tv_right).isEnabled());
        // These three cases are checked on the screen alone, so the tip is read at once.
        assertEquals("新密码两次输入不一致，请重新输入", submit(fix, "123456", "1234567", "7654321"));
        assertEquals("密码不能低于6位", submit(fix, "123456", "12345", "12345"));
        assertEquals("新旧密码不能一样啊", submit(fix, "123456", "123456", "123456"));
        // A wrong current password is only known from the server's answer, so the tip is polled.
        submit(fix, "111111", "1234567", "1234567");
        waitFor(() -> "当前密码错误，请重新输入".contentEquals(tip.getText()));
        submit(fix, "123456", "1234567", "1234567");
        try {
            waitFor(() -> "1234567".equals(me.get("password")));
            waitFor(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码修改成功"));
            // logging in again takes the new password
            com.pelrirex.xunjia.common.frame.utils.UserSession.user = null;
            com.pelrirex.xunjia.common.account.LoginActivity login = Robolectric.buildActivity(com.pelrirex.xunjia.common.account.LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.etUsername)).setText("daoyou");
            ((EditText) login.findViewById(R.id.etPassword)).setText("1234567");
            login.findViewById(R.id.btnLogin).performClick();
            waitFor(() -> com.pelrirex.xunjia.common.frame.utils.UserSession.user != null);
        } finally {
            // Resets the password so other tests can still log in as daoyou with 123456.
            me.put("password", "123456");
        }
    }

    /** Fills the three fields, taps save and returns the tip shown at once. */
    private static String submit(FixPasswordActivity fix, String old, String pw, String again) {
        ((EditText) fix.findViewById(R.id.etPwdCurrent)).setText(old);
        ((EditText) fix.findViewById(R.id.etPwdNew)).setText(pw);
        ((EditText) fix.findViewById(R.id.etPwdNewAgain)).setText(again);
        // Filling all three fields must enable save before it is tapped.
        assertTrue(fix.findViewById(R.id.tv_right).isEnabled());
        fix.findViewById(R.id.tv_right).performClick();
        return ((TextView) fix.findViewById(R.id.tvPwdTip)).getText().toString();
    }
}
