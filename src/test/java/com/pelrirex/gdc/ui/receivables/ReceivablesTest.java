package com.pelrirex.gdc.ui.receivables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.app.AppHolder;
import com.pelrirex.gdc.model.PayResult;
import com.pelrirex.gdc.network.NetworkConfig;
import com.pelrirex.gdc.service.SessionManager;
import com.pelrirex.gdc.ui.dialog.RemindDialog;
import com.pelrirex.stub.server.ApiServer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Receivables: an amount on the keypad, Alipay, the QR code to show; the keypad's limits and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class ReceivablesTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // what the host app does before it opens the receivables screens
        AppHolder.context = RuntimeEnvironment.getApplication();
        NetworkConfig.setBaseUrl(System.getProperty(ApiServer.BASE_PROPERTY));
        // a new process: no receivables login yet (statics outlive a test here)
        SessionManager.getInstance().setLoginInfo(null);
    }

    private ReceivablesActivity open(String hostToken) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivablesActivity.class)
                .putExtras(ReceivablesActivity.createArguments(hostToken));
        return Robolectric.buildActivity(ReceivablesActivity.class, intent).setup().get();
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
                screen.findViewById(rows[(c - '1') / 3]).findViewById(cols[(c - '1') % 3]).performClick();
            }
        }
    }

    private static String shown(ReceivablesActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvShowMoney)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        boolean met = condition.getAsBoolean();
        for (int i = 0; i < 200 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    private String hostToken(String username) {
        return server.store.openSession(server.store.find("accounts", "username", username));
    }

    @Test
    public void alipayCollectionShowsTheQrCodeOfANewUnpaidOrder() throws Exception {
        ReceivablesActivity screen = open(hostToken("lvxingshe"));
        type(screen, "50");
        screen.findViewById(R.id.flAlipay).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AlipayQRCodeActivity.class.getName(), next[0].getComponent().getClassName());
        PayResult code = (PayResult) next[0].getSerializableExtra("sweepCode");
        Map<String, Object> order = server.store.find("gdc_orders", "busOrderId", code.busOrderId);
        assertEquals(50.0, ((Number) order.get("money")).doubleValue(), 0);
        assertEquals("0001", order.get("type"));
        assertEquals("unpaid", order.get("state"));

        AlipayQRCodeActivity qr = Robolectric.buildActivity(AlipayQRCodeActivity.class, next[0]).setup().get();
        assertEquals("50.00", ((TextView) qr.findViewById(R.id.tvMoney)).getText().toString());
        assertEquals(code.warnHint, ((TextView) qr.findViewById(R.id.tvAlipayTip)).getText().toString());
        ImageView image = qr.findViewById(R.id.ivQRCode);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(378, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void keypadLimitsZeroAmountAndUnknownHostToken() throws Exception {
        ReceivablesActivity screen = open(hostToken("lvxingshe"));
        // at most 6 digits before the point, one point, 2 digits after it
        type(screen, "1234567..891");
        assertEquals("123456.89", shown(screen));
        // a zero amount is refused on the screen: nothing is asked of the server
        screen = open(hostToken("lvxingshe"));
        type(screen, "0.00");
        int orders = server.store.table("gdc_orders").size();
        screen.findViewById(R.id.flWeChat).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_receivables_money), ShadowToast.getTextOfLatestToast());
        // a host token the server doesn't know: its message, no order
        ReceivablesActivity stranger = open("no-such-token");
        type(stranger, "8");
        stranger.findViewById(R.id.flAlipay).performClick();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(stranger).getNextStartedActivity());
        assertEquals(orders, server.store.table("gdc_orders").size());
        // an account not verified by real name: the reminder to verify, no order
        Map<String, Object> account = server.store.find("accounts", "username", "daoyou");
        account.put("auth_flag", "0");
        try {
            SessionManager.getInstance().setLoginInfo(null);
            ReceivablesActivity unverified = open(hostToken("daoyou"));
            type(unverified, "8");
            unverified.findViewById(R.id.flAlipay).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof RemindDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog remind = ShadowDialog.getLatestDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_user_authentication),
                    ((TextView) remind.findViewById(R.id.contentView)).getText().toString());
            remind.findViewById(R.id.tvCancel).performClick();
            assertTrue(!remind.isShowing());
            assertNull(shadowOf(unverified).getNextStartedActivity());
            assertEquals(orders, server.store.table("gdc_orders").size());
        } finally {
            account.put("auth_flag", "1");
        }
    }

    private ReceivablesOrderActivity openOrder(String orderId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceivablesOrderActivity.class)
                .putExtras(ReceivablesOrderActivity.buildArguments(hostToken("lvxingshe"), orderId));
        return Robolectric.buildActivity(ReceivablesOrderActivity.class, intent).setup().get();
    }

    @Test
    public void orderScreenShowsTheOrderAndAnUnknownOneTheErrorPage() throws Exception {
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("busOrderId", "20260101120000777");
        order.put("money", 88.5);
        order.put("type", "0002");
        order.put("state", "unpaid");
        order.put("busOrderDate", "2026-01-01 12:00:00");
        server.store.insert("gdc_orders", order);
        try {
            ReceivablesOrderActivity screen = openOrder("20260101120000777");
            waitFor(() -> screen.findViewById(R.id.tvOrderMoney) != null);
            assertEquals("¥88.50元", ((TextView) screen.findViewById(R.id.tvOrderMoney)).getText().toString());
            assertEquals("20260101120000777", ((TextView) screen.findViewById(R.id.tvOrderId)).getText().toString());
            assertEquals("2026-01-01 12:00:00", ((TextView) screen.findViewById(R.id.tvOrderTime)).getText().toString());
            assertNull(screen.findViewById(R.id.llLoadingProgress));
        } finally {
            server.store.delete("gdc_orders", "busOrderId", "20260101120000777");
        }
        // an order the server doesn't know: the loading page turns into its error page, with a reload button
        ReceivablesOrderActivity missing = openOrder("no-such-order");
        waitFor(() -> missing.findViewById(R.id.llErrorView) != null
                && missing.findViewById(R.id.llErrorView).getVisibility() == View.VISIBLE);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_unknown),
                ((TextView) missing.findViewById(R.id.tvErrorIcon)).getText().toString());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.tvReloadButton).getVisibility());
        assertNull(missing.findViewById(R.id.tvOrderId));
    }
}
