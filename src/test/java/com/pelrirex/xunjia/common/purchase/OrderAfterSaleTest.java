/*
 * Exercises the screens used after an order exists: cancelling, rating and applying to cancel the
 * credit payment of a line order, plus a ticket refund and void. Each test inserts an order row
 * for uid 10001 into the server's store and opens one screen directly from an intent with the
 * extras it needs. It then drives the form and checks both the refusal alerts and the fields on
 * that row afterwards. Results are read from the map insert returned, so the tests rely on the
 * store keeping that map as the row. The server handle from login is kept so tearDown can delete
 * both order numbers after every test.
 */
package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.frame.customviews.StarLevelView;
import com.pelrirex.xunjia.common.purchase.entities.purchase.PassengerInfo;
import com.pelrirex.xunjia.common.purchase.mypurchase.ApplyCreditCancelActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.ApplyCreditCancelWaitActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.LineOrderCancelActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.OrderAppraiseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * After a line order is placed (cancel it, rate it, apply to cancel its credit payment) and the older
 * flow's ticket refund and void applications. Nothing in the program opens these screens: each starts from
 * its intent with the extras its code reads, on an order of the distributor's own put in the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class OrderAfterSaleTest {
    /**
     * Fixed order numbers for the line order and the ticket order; tearDown deletes by these keys,
     * so every row a test inserts must use them.
     */
    private static final String ORDER = "AFTER-SALE-1", TICKETS = "T-AFTER-SALE-1";
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = login(DISTRIBUTOR);
    }

    @After
    public void tearDown() {
        // Both deletes run after every test, whichever of the two tables the test actually used.
        server.store.delete("purchase_orders", "order_no", ORDER);
        server.store.delete("airticket_orders", "order_no", TICKETS);
    }

    /**
     * Inserts a line order for product 501 and returns the stored row for later checks.
     * order_status and payment_status are both set to the given status, apply_status starts at 0,
     * and the price list is empty.
     */
    private Map<String, Object> lineOrder(int status) {
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("order_no", ORDER);
        o.put("uid", "10001");
        o.put("product_id", "501");
        o.put("order_status", status);
        o.put("payment_status", status);
        o.put("apply_status", 0);
        o.put("total_amount", "800.00");
        o.put("prices", new ArrayList<>());
        return server.store.insert("purchase_orders", o);
    }

    /**
     * Builds the screen from the given extras with its class set on that same intent, since the
     * intents here have no component. setup() takes the screen through create, start and resume
     * before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void cancelAnUnpaidOrderWithAReason() throws Exception {
        Map<String, Object> order = lineOrder(0);
        LineOrderCancelActivity cancel = open(LineOrderCancelActivity.class,
                new Intent().putExtra("orderNo", ORDER).putExtra("isFromOrderDetail", true));
        cancel.findViewById(R.id.btnCancelOrder).performClick(); // no reason: refused
        assertTrue(alertShows(cancel, string(R.string.error_cancel_order_reason)));
        // Reasons are chosen by their displayed text, so the test follows the string resources
        // rather than view ids.
        clickText(cancel.getWindow().getDecorView(), string(R.string.order_cancel_reason_other_1));
        cancel.findViewById(R.id.btnCancelOrder).performClick(); // "other" needs its text
        assertTrue(alertShows(cancel, string(R.string.error_cancel_reason_other)));
        // The third try uses a listed reason, which needs no extra text, so this click is
        // accepted.
        clickText(cancel.getWindow().getDecorView(), string(R.string.order_cancel_reason_1));
        cancel.findViewById(R.id.btnCancelOrder).performClick();
        // The cancel request completes asynchronously. Only after the screen finishes are its
        // result code of 123 and the row's order_status of -2 and stored reason checked.
        waitFor(cancel::isFinishing);
        assertEquals(123, shadowOf(cancel).getResultCode());
        assertEquals(-2, ((Number) order.get("order_status")).intValue());
        assertEquals(string(R.string.order_cancel_reason_1), order.get("cancel_reason"));
    }

    @Test
    public void rateAPaidOrder() throws Exception {
        Map<String, Object> order = lineOrder(3);
        OrderAppraiseActivity rate = open(OrderAppraiseActivity.class, new Intent().putExtra("orderNo", ORDER));
        ((StarLevelView) rate.findViewById(R.id.slv_1)).setSelectLevel(5);
        ((StarLevelView) rate.findViewById(R.id.slv_2)).setSelectLevel(4);
        rate.findViewById(R.id.btnConfirm).performClick(); // one score missing: refused
        assertTrue(alertShows(rate, string(R.string.error_not_select_star)));
        ((StarLevelView) rate.findViewById(R.id.slv_3)).setSelectLevel(5);
        clickText(rate.getWindow().getDecorView(), string(R.string.appraise_hen_manyi));
        ((EditText) rate.findViewById(R.id.etContent)).setText("行程安排好");
        rate.findViewById(R.id.btnConfirm).performClick();
        waitFor(rate::isFinishing);
        // The rating is stored as a nested "appraise" map on the order row. score_id "2" is the
        // value expected for the chosen satisfaction option.
        Map<?, ?> stored = (Map<?, ?>) order.get("appraise");
        assertEquals("行程安排好", stored.get("appraise_content"));
        assertEquals("2", stored.get("score_id"));
    }

    @Test
    public void applyToCancelACreditPaymentThenSeeTheApplication() throws Exception {
        Map<String, Object> order = lineOrder(4);
        ApplyCreditCancelWaitActivity wait = open(ApplyCreditCancelWaitActivity.class, new Intent().putExtra("orderNo", ORDER)
                .putExtra("ApplyTpye", ApplyCreditCancelWaitActivity.ApplyType.CANCEL_CREDIT).putExtra("balance", 800.0));
        // idle() lets the wait screen's initial load finish before its button is used.
        idle();
        wait.findViewById(R.id.btnChange).performClick();
        ApplyCreditCancelActivity apply = next(wait, ApplyCreditCancelActivity.class);
        apply.findViewById(R.id.btnApply).performClick(); // no reason: refused
        assertTrue(alertShows(apply, string(R.string.error_cancel_order_reason)));
        ((LinearLayout) apply.findViewById(R.id.llReasonList)).getChildAt(3).performClick();
        apply.findViewById(R.id.btnApply).performClick();
        waitFor(apply::isFinishing);
        // apply_status goes from 0 to 1 once the application is stored.
        assertEquals(1, ((Number) order.get("apply_status")).intValue());

        shadowOf(wait).receiveResult(apply.getIntent(), 123, null); // the form's result: the screen reloads
        TextView reason = wait.findViewById(R.id.tvNewCancelReason);
        // The reload is asynchronous, so the test waits for the new reason text rather than
        // reading it at once.
        waitFor(() -> reason.getText().toString().contains(string(R.string.order_apply_cancel_credit_reason_3)));
    }

    @Test
    public void aRefundAmountThatIsNoNumberIsRefused() throws Exception {
        Map<String, Object> order = lineOrder(3);
        ApplyCreditCancelWaitActivity wait = open(ApplyCreditCancelWaitActivity.class, new Intent().putExtra("orderNo", ORDER)
                .putExtra("ApplyTpye", ApplyCreditCancelWaitActivity.ApplyType.REFUND).putExtra("balance", 800.0));
        idle();
        wait.findViewById(R.id.btnChange).performClick();
        ApplyCreditCancelActivity apply = next(wait, ApplyCreditCancelActivity.class);
        ((LinearLayout) apply.findViewById(R.id.llReasonList)).getChildAt(0).performClick();
        ((EditText) apply.findViewById(R.id.etRefundMoney)).setText(".");
        // A lone "." is no number, so the form refuses with the balance error and sends nothing:
        // apply_status stays 0.
        apply.findViewById(R.id.btnApply).performClick();
        assertTrue(alertShows(apply, string(R.string.error_refund_not_balance)));
        assertEquals(0, ((Number) order.get("apply_status")).intValue());
    }

    /**
     * Inserts a ticket order with two passengers, each with a ticket number and refund_status "0".
     * The refund test reads refund_status back from these same row maps: the first row for the
     * refund, the second for the void.
     */
    private Map<String, Object> ticketOrder() {
        List<Map<String, Object>> passengers = new ArrayList<>();
        for (String[] p : new String[][]{{"张三", "784-3100000001"}, {"王五", "784-3100000002"}}) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("name", p[0]);
            row.put("ticket_no", p[1]);
            row.put("refund_status", "0");
            passengers.add(row);
        }
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("order_no", TICKETS);
        o.put("uid", "10001");
        o.put("order_status", "2");
        o.put("passengers", passengers);
        return server.store.insert("airticket_orders", o);
    }

    /**
     * Builds the passenger-list extra the select screens start from. A name equal to the first
     * passenger's gets the first ticket number, and any other name gets the second, matching the
     * rows of ticketOrder.
     */
    private static Intent passengers(String... names) {
        ArrayList<PassengerInfo> list = new ArrayList<>();
        for (String name : names) {
            PassengerInfo p = new PassengerInfo();
            p.name = name;
            p.ticketNo = "张三".equals(name) ? "784-3100000001" : "784-3100000002";
            list.add(p);
        }
        return new Intent().putExtra("orderNo", TICKETS).putExtra("passengerList", (Serializable) list);
    }

    @Test
    public void applyForATicketRefundThenAVoid() throws Exception {
        // The passengers list is kept so each row's refund_status can be checked after each
        // submission.
        List<?> rows = (List<?>) ticketOrder().get("passengers");
        TicketApplyRefundSelectPassengersActivity refund = open(TicketApplyRefundSelectPassengersActivity.class, passengers("张三"));
        assertTrue(screen(refund).contains("张三"));
        refund.findViewById(R.id.tvNextStep).performClick();
        TicketApplyRefundSubmitActivity submit = next(refund, TicketApplyRefundSubmitActivity.class);
        submit.findViewById(R.id.tvSubmitApplyRefund).performClick();
        waitFor(submit::isFinishing);
        // A successful refund submission finishes the screen and starts the ticket detail screen.
        assertEquals(TicketDetailActivity.class.getName(), shadowOf(submit).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", ((Map<?, ?>) rows.get(0)).get("refund_status"));

        TicketApplyInvalidSelectPassengersActivity invalid = open(TicketApplyInvalidSelectPassengersActivity.class, passengers("王五"));
        invalid.findViewById(R.id.tvNextStep).performClick();
        TicketApplyInvalidSubmitActivity voidIt = next(invalid, TicketApplyInvalidSubmitActivity.class);
        voidIt.findViewById(R.id.tvSubmitApplyInvalid).performClick();
        waitFor(voidIt::isFinishing);
        // The void marks the second passenger's row "2", while the refund earlier marked the first
        // row "1".
        assertEquals("2", ((Map<?, ?>) rows.get(1)).get("refund_status"));
    }
}
