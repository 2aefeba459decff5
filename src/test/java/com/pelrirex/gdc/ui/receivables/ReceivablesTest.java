/*
 * Drives the receivables screens under Robolectric against the local ApiServer: each test logs in
 * the distributor, opens a web page in CommonWebViewActivity and hands it a gcd_pay link, so the
 * page's web view client starts ReceivablesActivity or ReceivablesOrderActivity. The keypad is
 * driven by clicking its views, and results are checked on screen and in the server's store tables
 * gdc_orders and accounts. Server answers arrive asynchronously, so waitFor polls by sleeping and
 * idling the main looper. The server is started once per class, so tests that change store rows or
 * the account put them back in finally blocks.
 */
package com.pelrirex.gdc.ui.receivables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.model.ApiResponse;
import com.pelrirex.gdc.model.LoginInfo;
import com.pelrirex.gdc.model.PayResult;
import com.pelrirex.gdc.service.SessionManager;
import com.pelrirex.gdc.ui.dialog.RemindDialog;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.TradeTestSupport;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Receivables, opened by the gcd_pay link of a web page (the distributor logged in): an amount on the keypad, Alipay,
 * the QR code to show; the keypad's limits and the refusals; an order's screen by its id.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesTest {
    /**
     * The logged-in server from TradeTestSupport.login; its store is read to learn which orders
     * the app created and is edited to set up refusals.
     */
    private ApiServer server;
    /**
     * The web screen every link goes through; TradeTestSupport.next looks for the activity it
     * started.
     */
    private CommonWebViewActivity page;

    /** The stand-in runs before the program starts, as the server does for a device: the app reads its address at start. */
    @BeforeClass
    public static void startStandIn() throws Exception {
        ApiServer.start();
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts logged in as the distributor; clearing SessionManager's login info
        // makes the receivables flow log in afresh instead of reusing a previous test's login.
        server = TradeTestSupport.login(TradeTestSupport.DISTRIBUTOR);
        // a new process: no receivables login yet (statics outlive a test here)
        SessionManager.getInstance().setLoginInfo(null);
        Intent web = CommonWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), server.baseUrl() + "/m/index", false);
        // setup() takes the activity through create, start and resume, so the web view and its
        // client exist before link() reaches for them.
        page = Robolectric.buildActivity(CommonWebViewActivity.class, web).setup().get();
    }

    /** The page's link (xxxlt://gcd_pay...): the web view asks the app whether it takes it; the screen it opens. */
    private <T extends Activity> T link(String url, Class<T> screen) {
        WebView view = page.findViewById(com.pelrirex.xunjia.R.id.webview);
        // Calls the client's URL hook directly, as following the link in the page would, so the
        // app's own link handling decides which screen starts.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        return TradeTestSupport.next(page, screen);
    }

    /** Taps the keypad keys of the text ("1".."9", "0", "."). */
    private static void type(ReceivablesActivity screen, String keys) {
        int[] rows = {R.id.layoutRowOne, R.id.layoutRowTwo, R.id.layoutRowThree};
        int[] cols = {R.id.tvOne, R.id.tvTwo, R.id.tvThree};
        for (char c : keys.toCharArray()) {
            if (c == '0') {
                screen.findViewById(R.id.tvZero).performClick();
            } else if (c == '.') {
                screen.findViewById(R.id.tvPoint).performClick();
            } else {
                // Digits 1 to 9 sit in three rows of three: c - '1' divided by 3 picks the row and
                // its remainder the column, e.g. '8' gives 7, so layoutRowThree and tvTwo.
                screen.findViewById(rows[(c - '1') / 3]).findViewById(cols[(c - '1') % 3]).performClick();
            }
        }
    }

    private static String shown(ReceivablesActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvShowMoney)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checked once before any sleep, so a condition already met costs no waiting.
        boolean met = condition.getAsBoolean();
        // Up to 200 rounds of 50 ms, about ten seconds; idling the main looper each round runs the
        // callbacks the network answers posted.
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    @Test
    public void alipayCollectionShowsTheQrCodeOfANewUnpaidOrder() throws Exception {
        ReceivablesActivity screen = link("xxxlt://gcd_pay", ReceivablesActivity.class);
        type(screen, "50");
        screen.findViewById(R.id.flAlipay).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity hands an intent over only once, so it is kept in the array, which
        // the lambda can write to.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AlipayQRCodeActivity.class.getName(), next[0].getComponent().getClassName());
        PayResult code = (PayResult) next[0].getSerializableExtra("sweepCode");
        // The order is found by the busOrderId the app received in the PayResult it passed on
        // under "sweepCode", which ties the screen to the row the server created.
        Map<String, Object> order = server.store.find("gdc_orders", "busOrderId", code.busOrderId);
        assertEquals(50.0, ((Number) order.get("money")).doubleValue(), 0);
        assertEquals("0001", order.get("type"));
        assertEquals("unpaid", order.get("state"));

        // The QR screen is built from the very intent the keypad screen started, as the system
        // would do.
        AlipayQRCodeActivity qr = Robolectric.buildActivity(AlipayQRCodeActivity.class, next[0]).setup().get();
        assertEquals("50.00", ((TextView) qr.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals(code.warnHint, ((TextView) qr.findViewById(R.id.tvAlipayTip)).getText().toString());
        ImageView image = qr.findViewById(R.id.ivQRCode);
        // The bitmap is set after the screen is up, so the test waits for it before reading its
        // width.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(378, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void backButtonsCloseTheKeypadAndQrCodeScreens() throws Exception {
        ReceivablesActivity screen = link("xxxlt://gcd_pay", ReceivablesActivity.class);
        type(screen, "20");
        screen.findViewById(R.id.flAlipay).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        AlipayQRCodeActivity qr = Robolectric.buildActivity(AlipayQRCodeActivity.class, next[0]).setup().get();
        // ivTopLeft is the top bar's back button on both screens; a click finishes the activity.
        qr.findViewById(R.id.ivTopLeft).performClick(); // the back button
        assertTrue(qr.isFinishing());
        screen.findViewById(R.id.ivTopLeft).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void keypadLimitsUnverifiedAccountAndEndedHostLogin() throws Exception {
        ReceivablesActivity screen = link("xxxlt://gcd_pay", ReceivablesActivity.class);
        // at most 6 digits before the point, one point, 2 digits after it
        type(screen, "1234567..891");
        // Trace: 1 to 6 are taken, 7 would be a seventh whole digit and is dropped, the first
        // point is taken and the second dropped, 8 and 9 fill the two decimals and the last 1 is
        // dropped.
        assertEquals("123456.89", shown(screen));
        // a zero amount is refused on the screen: nothing is asked of the server
        screen = link("xxxlt://gcd_pay", ReceivablesActivity.class);
        type(screen, "0.00");
        // Counted before the attempts, so the later checks prove that no refused attempt created
        // an order.
        int orders = server.store.table("gdc_orders").size();
        screen.findViewById(R.id.flWeChat).performClick();
        // A zero amount gets the tip_receivables_money toast on the first payment button tapped,
        // with no server call.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_receivables_money), ShadowToast.getTextOfLatestToast());
        // an account not verified by real name: the reminder to verify, no order
        Map<String, Object> account = server.store.find("accounts", "username", TradeTestSupport.DISTRIBUTOR);
        // auth_flag "0" marks the account as not verified; it is set back to "1" in finally
        // because the store outlives this test.
        account.put("auth_flag", "0");
        try {
            ReceivablesActivity unverified = link("xxxlt://gcd_pay", ReceivablesActivity.class);
            type(unverified, "8");
            unverified.findViewById(R.id.flAlipay).performClick();
            // The reminder only appears after the server answers, so the wait checks both its type
            // and that it is showing.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog remind = ShadowDialog.getLatestDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_user_authentication),
                    ((TextView) remind.findViewById(R.id.contentView)).getText().toString());
            remind.findViewById(R.id.tvCancel).performClick();
            assertTrue(!remind.isShowing());
            // Cancelling the reminder leaves the keypad screen where it is: no next screen, and
            // the order count stays the same.
            assertNull(shadowOf(unverified).getNextStartedActivity());
            assertEquals(orders, server.store.table("gdc_orders").size());
        } finally {
            account.put("auth_flag", "1");
        }
        // a new process after the host's login ended on the server: its message, no order
        SessionManager.getInstance().setLoginInfo(null);
        // Clearing the login info again forces a fresh receivables login, and closing the host's
        // token on the server makes that login fail.
        server.store.closeSession(UserSession.user.token);
        ReceivablesActivity ended = link("xxxlt://gcd_pay", ReceivablesActivity.class);
        type(ended, "8");
        ended.findViewById(R.id.flAlipay).performClick();
        // The failure reaches the user only as this toast text, so its arrival is what the test
        // waits for.
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(ended).getNextStartedActivity());
        assertEquals(orders, server.store.table("gdc_orders").size());
    }

    @Test
    public void orderScreenShowsTheOrderAndAnUnknownOneTheErrorPage() throws Exception {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("busOrderId", "20260101120000777");
        order.put("money", 88.5);
        order.put("type", "0002");
        order.put("state", "unpaid");
        order.put("busOrderDate", "2026-01-01 12:00:00");
        // The order is put straight into the store so the order screen has something to fetch; it
        // is deleted in finally.
        server.store.insert("gdc_orders", order);
        try {
            ReceivablesOrderActivity screen = link("xxxlt://gcd_pay?order_id=20260101120000777&success=1", ReceivablesOrderActivity.class);
            // The success=1 query parameter arrives at the order screen as a true boolean extra.
            assertTrue(screen.getIntent().getBooleanExtra("success", false));
            // The order views appear only once the answer has replaced the loading layout, which
            // is why llLoadingProgress is gone afterwards.
            waitFor(() -> screen.findViewById(R.id.tvOrderMoney) != null);
            // 88.5 is shown with two decimals between the currency signs, giving ¥88.50元.
            assertEquals("¥88.50元", ((TextView) screen.findViewById(R.id.tvOrderMoney)).getText().toString());
            assertEquals("20260101120000777", ((TextView) screen.findViewById(R.id.tvOrderId)).getText().toString());
            assertEquals("2026-01-01 12:00:00", ((TextView) screen.findViewById(R.id.tvOrderTime)).getText().toString());
            assertNull(screen.findViewById(R.id.llLoadingProgress));
        } finally {
            server.store.delete("gdc_orders", "busOrderId", "20260101120000777");
        }
        // an order the server doesn't know: the loading page turns into its error page, with a reload button
        ReceivablesOrderActivity missing = link("xxxlt://gcd_pay?order_id=no-such-order", ReceivablesOrderActivity.class);
        // With no success parameter in the link the extra is false, which the default of true
        // would otherwise hide.
        assertTrue(!missing.getIntent().getBooleanExtra("success", true));
        // The error view is inflated when the lookup fails, so the wait checks that it exists
        // before checking that it is visible.
        waitFor(() -> missing.findViewById(R.id.llErrorView) != null
                && missing.findViewById(R.id.llErrorView).getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_unknown),
                ((TextView) missing.findViewById(R.id.tvErrorIcon)).getText().toString());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.tvReloadButton).getVisibility());
        assertNull(missing.findViewById(R.id.tvOrderId));
    }

    /** An answer with a byte-order mark before its JSON, its data an object: the whole object is read. */
    @Test
    @SuppressWarnings("unchecked")
    public void answerAfterALeadingMarkKeepsItsNestedData() throws Exception {
        // The body starts with U+FEFF before its JSON; the converter has to skip it and still read
        // data as a whole object, so authenUserId comes out as "7".
        Object answer = com.pelrirex.gdc.converter.GsonConverterFactory.create()
                .responseBodyConverter(new com.google.gson.reflect.TypeToken<ApiResponse<LoginInfo>>() {}.getType(), null, null)
                .convert(okhttp3.ResponseBody.create(okhttp3.MediaType.parse("application/json"),
                        "\ufeff{\"code\":1,\"msg\":\"\",\"data\":{\"authenUserId\":\"7\"}}"));
        assertEquals("7", ((ApiResponse<LoginInfo>) answer).data.authenUserId);
    }
}
