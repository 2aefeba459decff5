package com.pelrirex.xunjia.common.account;

import static com.pelrirex.xunjia.common.app.StartTest.next;
import static com.pelrirex.xunjia.common.app.StartTest.settle;
import static com.pelrirex.xunjia.common.app.StartTest.showsText;
import static com.pelrirex.xunjia.common.app.StartTest.startApp;
import static com.pelrirex.xunjia.common.app.StartTest.string;
import static com.pelrirex.xunjia.common.app.StartTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.GetAuthCodeActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.frame.ui.entities.HotelCityInfo;
import com.pelrirex.xunjia.common.frame.utils.ConfirmDialog2;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.peer.contacts.SearchContactsActivity;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account jobs: register (from the login screen), reset a forgotten password, bind a mobile number when the phone book asks; against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        com.pelrirex.xunjia.common.app.StartTest.newProcess();
        com.pelrirex.xunjia.common.app.StartTest.bindChatService();
    }

    @Test
    public void registerNewAccount() throws Exception {
        // the login screen's 注册 asks, and its OK opens the registration
        LoginActivity login = (LoginActivity) startApp();
        login.findViewById(R.id.tvRegist).performClick();
        ConfirmDialog2 ask = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        StringBuilder asked = new StringBuilder();
        com.pelrirex.xunjia.common.app.StartTest.texts(ask.getWindow().getDecorView(), asked);
        assertTrue(asked.toString().contains(string(R.string.confirm_dialog_regist)));
        ask.getOkLayout().performClick();
        RegistEditInfoActivity info = (RegistEditInfoActivity) next(login);
        type(info, R.id.etPhone, "13911112222");
        type(info, R.id.etCompany, "新新旅行社");
        // the area is still empty: the screen's own message
        type(info, R.id.etName, "赵六");
        info.findViewById(R.id.tvNext).performClick();
        assertTrue(showsText(info, string(R.string.error_regist_area_empty)));
        // the area comes back from the city picker
        info.findViewById(R.id.llAddr).performClick();
        HotelCityInfo city = new HotelCityInfo();
        city.name = "厦门";
        city.zone_id = 350200;
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), 1, new Intent().putExtra("city_info", city));
        info.findViewById(R.id.tvNext).performClick();
        Activity pwd = next(info);
        assertTrue(pwd instanceof RegistEditPwdActivity);
        type(pwd, R.id.etAuthCode, code("13911112222", "1"));
        type(pwd, R.id.etPassword, "abc123");
        type(pwd, R.id.etRePassword, "abc123");
        pwd.findViewById(R.id.tvNext).performClick();
        // a fresh install has no server time offset yet: the app fetches it and asks to try again
        if (showsText(pwd, string(R.string.error_session_retry))) {
            for (int i = 0; i < 20; i++) settle();
            pwd.findViewById(R.id.tvNext).performClick();
        }
        assertTrue(showsText(pwd, string(R.string.regist_commit_succeed)));
        assertTrue(next(pwd) instanceof RegistAuthActivity);
        Map<String, Object> account = server.store.find("accounts", "phone", "13911112222");
        // the other test classes share the stand-in's rows (PhoneBookTest: 13911112222 is no member): the new account goes again
        server.store.delete("accounts", "phone", "13911112222");
        assertEquals("新新旅行社", account.get("company"));
        assertEquals(account.get("uid"), UserSession.user.uid);
    }

    @Test
    public void resetPasswordThenLogIn() throws Exception {
        LoginActivity login = (LoginActivity) startApp();
        login.findViewById(R.id.tvForgetPwd).performClick();
        Activity getCode = next(login);
        assertTrue(getCode instanceof ResetPwdGetAuthCodeActivity);
        type(getCode, R.id.etPhone, "13800000002");
        getCode.findViewById(R.id.btnGetAuthCode).performClick();
        confirmDialog();
        Activity verify = next(getCode);
        assertTrue(verify instanceof ResetPwdVerifyActivity);
        type(verify, R.id.etCode, code("13800000002", "2"));
        verify.findViewById(R.id.btnNext).performClick();
        Activity edit = next(verify);
        assertTrue(edit instanceof ResetPwdEditActivity);
        type(edit, R.id.etPwd, "newpass1");
        type(edit, R.id.etPwdAgain, "newpass1");
        edit.findViewById(R.id.btnConfirm).performClick();
        assertTrue(showsText(edit, string(R.string.reset_pwd_edit_successed)));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // back on the login screen with the phone and new password filled in
        LoginActivity again = (LoginActivity) next(edit);
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.etUsername)).getText().toString());
        again.findViewById(R.id.btnLogin).performClick();
        assertEquals("[工作台, 同行, 消息, 我的]", tabs((MainActivity) next(again)).toString());
        assertEquals("newpass1", server.store.find("accounts", "uid", "10002").get("password"));
        // the stand-in lives on for the other test classes, which log in with the seeded password
        server.store.find("accounts", "uid", "10002").put("password", "123456");
    }

    @Test
    public void bindMobileNumber() throws Exception {
        Map<String, Object> supplier = server.store.find("accounts", "uid", "10002");
        Map<String, Object> seeded = new java.util.LinkedHashMap<>(supplier);
        supplier.remove("phone"); // a supplier who has bound no phone yet
        try {
            bindSuppliersNumber();
        } finally { // the other test classes share the stand-in's rows: the supplier keeps his seeded number
            supplier.clear();
            supplier.putAll(seeded);
        }
    }

    private void bindSuppliersNumber() throws Exception {
        LoginActivity login = (LoginActivity) startApp();
        ((EditText) login.findViewById(R.id.etUsername)).setText("gongyingshang");
        ((EditText) login.findViewById(R.id.etPassword)).setText("123456");
        login.findViewById(R.id.btnLogin).performClick();
        next(login);
        // on a fresh install the main screen has no server time offset yet and opens the login screen again: not this job's screen
        settle();
        while (shadowOf(login).getNextStartedActivity() != null) ;
        // 找同行 → 本地通讯录: the server says the phone is not verified, so the app asks to bind one
        Activity search = Robolectric.buildActivity(SearchContactsActivity.class).setup().get();
        search.findViewById(R.id.llContactsHeaderLocal).performClick();
        Activity book = next(search);
        Activity getCode = next(book);
        assertTrue(getCode instanceof GetAuthCodeActivity);
        type(getCode, R.id.etPhone, "13977778888");
        getCode.findViewById(R.id.llBtnRegist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.llConfirm).performClick();
        Activity verify = next(getCode);
        type(verify, R.id.etCode, code("13977778888", "3"));
        verify.findViewById(R.id.llSubmitCode).performClick();
        Activity friends = next(verify);
        assertEquals("ContactsAddByAddressActivity", friends.getClass().getSimpleName());
        assertEquals("13977778888", server.store.find("accounts", "uid", "10002").get("cellphone"));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the confirm button of the dialog shown last. */
    private static void confirmDialog() throws Exception {
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.tvDlgConfirm).performClick();
    }

    /** The newest SMS code the stand-in issued to the number for the use (its store stands in for the phone). */
    private String code(String phone, String type) {
        List<Map<String, Object>> sent = server.store.findAll("sms_codes", "phone", phone);
        String code = null;
        for (Map<String, Object> row : sent) if (type.equals(row.get("type"))) code = (String) row.get("code");
        assertNotNull("no code sent to " + phone, code);
        return code;
    }
}
