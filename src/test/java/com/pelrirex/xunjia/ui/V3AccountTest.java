package com.pelrirex.xunjia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cncn.mochou.hybrid.ui.MCHybridWebViewActivity;
import cncn.mochou.manage.MCCacheManager;
import cncn.mochou.manage.MCMsgManager;
import cncn.mochou.manage.MCUserManager;
import cncn.mochou.manage.model.MCMemberInfo;
import cncn.mochou.manage.model.MCUser;

import com.pelrirex.api.manager.model.CityInfo;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.api.manager.UserManager;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.StartTest;
import com.pelrirex.xunjia.common.purchase.TradeTestSupport;
import com.pelrirex.xunjia.lyt.main.MCMainActivity;
import com.pelrirex.xunjia.lyt.main.QCMainActivity;
import com.pelrirex.xunjia.ui.account.LoginActivity;
import com.pelrirex.xunjia.ui.account.find.FindPwdFirstActivity;
import com.pelrirex.xunjia.ui.account.find.FindPwdThirdActivity;
import com.pelrirex.xunjia.ui.account.register.RegAuthActivity;
import com.pelrirex.xunjia.ui.account.register.RegFirstActivity;
import com.pelrirex.xunjia.ui.account.register.RegSecondActivity;
import com.pelrirex.xunjia.ui.city.CitySearchActivity;
import com.pelrirex.xunjia.util.RoleEnum;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The newer version's start (token, routing by platform), sign-in and forgotten password, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class V3AccountTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // signed out, as after the app's own log-out (static managers outlive a test)
        CacheManager.clearCacheData();
        MCUserManager.getInstance().clearData();
        MCUserManager.getInstance().setMemberInfo(null);
    }

    /** Starts LaunchActivity (it fetches the app token) and waits for the screen it routes to. */
    static String launch() throws Exception {
        org.robolectric.android.controller.ActivityController<LaunchActivity> screen = Robolectric.buildActivity(LaunchActivity.class).setup();
        String next = nextScreen(screen.get());
        // both platforms' tokens arrive, but the screen is opened once (routing waits 1 s per token)
        for (int i = 0; i < 30; i++) StartTest.settle();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        // it finished itself, so Android ends it: it asks for no token again when a later call finds the token expired
        screen.pause().stop().destroy();
        return next;
    }

    /** Launches with no session and opens the sign-in screen it routes to. */
    static LoginActivity signInScreen() throws Exception {
        assertEquals(LoginActivity.class.getName(), launch());
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static String nextScreen(Activity from) throws Exception {
        return nextIntent(from).getComponent().getClassName();
    }

    static Intent nextIntent(Activity from) throws Exception {
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            StartTest.settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no next screen", intent);
        return intent;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits (up to 5 s) for a toast with the text. */
    static boolean toasted(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            StartTest.settle();
            if (text.equals(ShadowToast.getTextOfLatestToast())) return true;
        }
        return false;
    }

    /** Signs in on the newer login screen and returns the screen it opens. */
    static String signIn(String name, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etUsername, name);
        type(login, R.id.etPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return nextScreen(login);
    }

    @Test
    public void launchSignInAndRouteByRole() throws Exception {
        // no one signed in: this version's login screen
        assertEquals(LoginActivity.class.getName(), launch());
        // sign in: device bound, contacts fetched, then the main screen; the role comes from acct_type
        assertEquals(com.pelrirex.xunjia.ui.main.MainActivity.class.getName(), signIn("lvxingshe", "123456"));
        assertEquals(RoleEnum.DISTRIBUTORS.acctType, UserManager.getInstance().getUser().acct_type);
        assertEquals(com.pelrirex.xunjia.ui.main.MainActivity.class.getName(), launch());
        UserManager.getInstance().setUser(null);
        assertEquals(com.pelrirex.xunjia.ui.main.MainActivity.class.getName(), signIn("daoyou", "123456"));
        assertEquals(RoleEnum.GULDE.acctType, UserManager.getInstance().getUser().acct_type);
    }

    @Test
    public void launchRoutesMerchantsByPlatform() throws Exception {
        MCUserManager.getInstance().setUser(new MCUser());
        MCMemberInfo.ListBean member = new MCMemberInfo.ListBean();
        member.belong_to = "qingcheng";
        MCUserManager.getInstance().setMemberInfo(member);
        assertEquals(QCMainActivity.class.getName(), launch());
        member.belong_to = "mochou";
        assertEquals(MCMainActivity.class.getName(), launch());
    }

    @Test
    public void wrongPasswordRefusedMerchantSignsIn() throws Exception {
        LoginActivity login = signInScreen();
        try {
            // a wrong password: refused here and as a merchant's role log-in; the screen stays
            type(login, R.id.etUsername, "lvxingshe");
            type(login, R.id.etPassword, "654321");
            login.findViewById(R.id.btnLogin).performClick();
            assertTrue(toasted("手机号码未注册或者密码错误！"));
            assertNull(shadowOf(login).getNextStartedActivity());
            // a merchant: not a member here, the role log-in gives the member's site, the log-in there its main screen
            Thread.sleep(600);
            type(login, R.id.etUsername, "13900000009");
            type(login, R.id.etPassword, "123456");
            login.findViewById(R.id.btnLogin).performClick();
            Intent intent = nextIntent(login);
            assertEquals(MCMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("30001", MCUserManager.getInstance().getUser().uid);
            assertEquals("mochou", MCUserManager.getInstance().getMemberInfo().belong_to);
            Activity main = StartTest.open(intent);
            assertTrue(StartTest.showsText(main, "订单消息"));
            // its order tab lists the member's stored order messages, unread ones bold; opening one marks it read
            assertTrue(StartTest.showsText(main, "订单已支付"));
            TextView title = (TextView) TradeTestSupport.find(main.getWindow().getDecorView(), "订单已支付");
            assertTrue(bold(title));
            MCMsgManager.getInstance().setMessageUnread(null);
            ((View) title.getParent()).performClick();
            for (int i = 0; i < 100 && (bold(title) || MCMsgManager.getInstance().getMessageUnread() == null); i++) {
                StartTest.settle();
                title = (TextView) TradeTestSupport.find(main.getWindow().getDecorView(), "订单已支付");
            }
            assertTrue(!bold(title));
            assertEquals(1, MCMsgManager.getInstance().getMessageUnread().total_commission);
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MCHybridWebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(server.baseUrl() + "/hybrid/mc/order/detail/89", page.getStringExtra(MCHybridWebViewActivity.URL));
            assertEquals(MCMainActivity.class.getName(), launch());
            // the screen turned (made again): the restored order page is shown, no second page beside it
            org.robolectric.android.controller.ActivityController<MCMainActivity> turned = Robolectric.buildActivity(MCMainActivity.class).setup();
            turned.recreate();
            int shown = 0;
            for (androidx.fragment.app.Fragment f : turned.get().getSupportFragmentManager().getFragments()) if (!f.isHidden()) shown++;
            assertEquals(1, shown);
        } finally {
            MCCacheManager.clearCacheData();
        }
    }

    static boolean bold(TextView text) {
        return text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
    }

    /** The newest code the stand-in sent to the number for a use (it sends no SMS). */
    private String code(String phone, String type) throws Exception {
        for (int i = 0; i < 100; i++) {
            StartTest.settle();
            List<Map<String, Object>> sent = server.store.findAll("sms_codes", "phone", phone);
            if (!sent.isEmpty() && type.equals(sent.get(sent.size() - 1).get("type")))
                return String.valueOf(sent.get(sent.size() - 1).get("code"));
        }
        throw new AssertionError("no code sent to " + phone);
    }

    @Test
    public void registerWithCityThenCertification() throws Exception {
        LoginActivity login = signInScreen();
        login.findViewById(R.id.tvRegist).performClick();
        RegFirstActivity first = (RegFirstActivity) StartTest.open(nextIntent(login));
        // the city comes from the city picker
        first.findViewById(R.id.llAddr).performClick();
        Intent pick = nextIntent(first);
        CitySearchActivity cities = (CitySearchActivity) StartTest.open(pick);
        ListView list = cities.findViewById(R.id.lvCities);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++)
            if ("杭州".equals(((CityInfo) list.getAdapter().getItem(i)).name)) row = i;
        list.performItemClick(null, row, row);
        assertTrue(cities.isFinishing());
        shadowOf(first).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertEquals("杭州", ((TextView) first.findViewById(R.id.tvAddress)).getText().toString());
        type(first, R.id.etPhone, "13700000010");
        type(first, R.id.etCompany, "西湖假期旅行社");
        type(first, R.id.etName, "陈经理");
        // the agreement must be accepted first
        first.findViewById(R.id.tvNext).performClick();
        assertTrue(toasted("请选择同意《注册与隐私协议》"));
        first.findViewById(R.id.ivCheck).performClick();
        Thread.sleep(600);
        // a number already registered: refused before a code is sent
        type(first, R.id.etPhone, "13800000001");
        first.findViewById(R.id.tvNext).performClick();
        assertTrue(toasted(first.getString(R.string.error_regist_phone_used)));
        assertNull(shadowOf(first).getNextStartedActivity());
        Thread.sleep(600);
        type(first, R.id.etPhone, "13700000010");
        first.findViewById(R.id.tvNext).performClick();
        RegSecondActivity second = (RegSecondActivity) StartTest.open(nextIntent(first));
        type(second, R.id.etAuthCode, code("13700000010", "0"));
        type(second, R.id.etPassword, "abc12345");
        type(second, R.id.etRePassword, "abc12346");
        second.findViewById(R.id.tvNext).performClick();
        assertTrue(toasted(second.getString(R.string.register_password_not_same)));
        Thread.sleep(600);
        type(second, R.id.etRePassword, "abc12345");
        second.findViewById(R.id.tvNext).performClick();
        // signed up and signed in, then the certification step
        assertEquals(RegAuthActivity.class.getName(), nextScreen(second));
        Map<String, Object> account = server.store.find("accounts", "phone", "13700000010");
        assertEquals("西湖假期旅行社", account.get("company"));
        assertEquals(String.valueOf(((CityInfo) shadowOf(cities).getResultIntent().getSerializableExtra("cityInfo")).zone_id), account.get("zoneId"));
        assertEquals(account.get("uid"), UserManager.getInstance().getUser().uid);
    }

    @Test
    public void cityPickerOpensWithoutItsLetterBox() throws Exception {
        CitySearchActivity cities = Robolectric.buildActivity(CitySearchActivity.class).setup().get();
        View overlay = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(cities.getWindowManager())).getViews())
            if (v instanceof TextView) overlay = v;
        // the letter shows only while the index bar is touched or the list is dragged
        assertNotEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        String phone = "13800000003";
        Map<String, Object> account = server.store.find("accounts", "phone", phone);
        LoginActivity login = signInScreen();
        try {
            login.findViewById(R.id.tvForgetPwd).performClick();
            FindPwdFirstActivity first = (FindPwdFirstActivity) StartTest.open(nextIntent(login));
            type(first, R.id.etPhone, phone);
            first.findViewById(R.id.tvGetAuthCode).performClick();
            String code = code(phone, "2");
            // a wrong code: the server refuses it, the screen stays
            type(first, R.id.etCode, code.equals("000000") ? "000001" : "000000");
            first.findViewById(R.id.btnNext).performClick();
            assertTrue(toasted("验证码错误"));
            Thread.sleep(600);
            type(first, R.id.etCode, code);
            first.findViewById(R.id.btnNext).performClick();
            FindPwdThirdActivity third = (FindPwdThirdActivity) StartTest.open(nextIntent(first));
            // the two entries differ: a reminder, nothing sent
            type(third, R.id.etPwd, "abc12345");
            type(third, R.id.etPwdAgain, "abc12346");
            third.findViewById(R.id.btnConfirm).performClick();
            StartTest.settle();
            assertNotNull(ShadowDialog.getLatestDialog());
            assertEquals("123456", account.get("password"));
            Thread.sleep(600);
            type(third, R.id.etPwdAgain, "abc12345");
            third.findViewById(R.id.btnConfirm).performClick();
            assertTrue(toasted(third.getString(R.string.reset_pwd_edit_successed)));
            assertEquals("abc12345", account.get("password"));
        } finally {
            account.put("password", "123456");
        }
    }
}
