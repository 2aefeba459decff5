/*
 * Tests the air-ticket order detail screen and the refund and void flows started from it, against
 * the test server. setUp keeps the server's store from the login, and putRowsBack resets the
 * unpaid order's status and the issued order's passengers' refund status after each test, since
 * cancelling, refunding and voiding change them. open drives the detail screen's lifecycle step by
 * step so both of its loads are answered before a test reads the status. The last test turns the
 * shadow network off and on again to cover the error view and its refresh button.
 */
package com.pelrirex.xunjia.common.airticket;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.airticket.activity.TicketApplyRefundActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketApplyRefundSubmitActivity;
import com.pelrirex.xunjia.common.airticket.activity.TicketDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** View an air-ticket order; pay or cancel an unpaid one, apply for a refund or a void of an issued one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TicketOrderTest {

    private com.pelrirex.stub.server.Store store;

    @Before
    public void setUp() throws Exception {
        store = login(DISTRIBUTOR).store;
    }

    /** The stand-in's rows as they were: the unpaid order unpaid, the issued order's tickets not in process. */
    @After
    @SuppressWarnings("unchecked")
    public void putRowsBack() {
        store.find("airticket_orders", "order_no", "T202612100002").put("order_status", "1");
        // Every passenger of the issued order gets refund_status "0" again, undoing the refund and
        // void tests.
        for (java.util.Map<String, Object> p : (java.util.List<java.util.Map<String, Object>>) store.find("airticket_orders", "order_no", "T202612010001").get("passengers"))
            p.put("refund_status", "0");
    }

    /**
     * Opens the order as the order list's row does, once the screen's two detail requests (on creation and on resume)
     * are answered: a later answer would show the status it read before a step of the test.
     */
    private static TicketDetailActivity open(String orderNo) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity.class)
                .putExtra("order_no", orderNo).putExtra("enter_type", TicketDetailActivity.EnterType.LOOK);
        org.robolectric.android.controller.ActivityController<TicketDetailActivity> screen =
                Robolectric.buildActivity(TicketDetailActivity.class, intent).create().start().postCreate(null);
        TextView status = screen.get().findViewById(R.id.tv_order_status);
        waitFor(() -> status.getText().length() > 0);
        // Clearing the text lets the next wait tell the answer to the resume request apart from
        // the first one.
        status.setText(""); // the answer to the request on resume shows it again
        screen.resume().visible();
        // Once this wait ends, both requests have been answered and no stale answer can overwrite
        // a status the test sets later.
        waitFor(() -> status.getText().length() > 0);
        return screen.get();
    }

    @Test
    public void withoutEntryTypeTheOrderIsOpenedForViewing() throws Exception {
        // No enter_type extra is given here, unlike in open.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity.class).putExtra("order_no", "T202612010001");
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
        // The viewing screen is recognised by its title text.
        assertTrue(screen(detail), screen(detail).contains(string(R.string.air_ticket_details)));
    }

    @Test
    public void cancelAnUnpaidOrder() throws Exception {
        TicketDetailActivity detail = open("T202612100002");
        TextView status = detail.findViewById(R.id.tv_order_status);
        assertEquals(string(R.string.ticket_status_wait_pay), status.getText().toString());
        detail.findViewById(R.id.tv_order_pay).performClick(); // pay: the finance page for this order
        // The started screen is a web view whose URL extra ends with this order's number as a
        // query parameter.
        assertTrue(org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity()
                .getStringExtra(com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity.EXTRA_URL).endsWith("order_no=T202612100002"));
        detail.findViewById(R.id.tv_cancle_rder).performClick();
        // The cancel asks in a dialog; its confirm button sends the cancel.
        clickDialog(string(R.string.confirm));
        waitFor(() -> string(R.string.ticket_status_cancle).contentEquals(status.getText()));
        // open reads the order from the server again, so the cancelled status shows the change was
        // stored.
        assertEquals(string(R.string.ticket_status_cancle), ((TextView) open("T202612100002").findViewById(R.id.tv_order_status)).getText().toString());
    }

    @Test
    public void applyForRefundOfAnIssuedOrder() throws Exception {
        TicketDetailActivity detail = open("T202612010001");
        assertEquals(string(R.string.ticket_status_has_ticket), ((TextView) detail.findViewById(R.id.tv_order_status)).getText().toString());
        detail.findViewById(R.id.tv_apply_refund).performClick();
        TicketApplyRefundActivity select = next(detail, TicketApplyRefundActivity.class);
        assertTrue(screen(select).contains("张三")); // all passengers come selected
        select.findViewById(R.id.tv_next_step).performClick();
        TicketApplyRefundSubmitActivity submit = next(select, TicketApplyRefundSubmitActivity.class);
        // The first reason is picked before submitting.
        submit.findViewById(R.id.iv_reason_1).performClick();
        submit.findViewById(R.id.tv_submit_apply_refund).performClick();
        waitFor(submit::isFinishing);
        // Success is reported by a toast rather than on the screen.
        assertEquals(string(R.string.ticket_apply_refund_success), ShadowToast.getTextOfLatestToast());
        // After submitting, the detail screen is started again.
        next(submit, TicketDetailActivity.class);

        // the same tickets again: the server refuses, the screen stays
        submit = Robolectric.buildActivity(TicketApplyRefundSubmitActivity.class, submit.getIntent()).setup().get();
        submit.findViewById(R.id.iv_reason_1).performClick();
        submit.findViewById(R.id.tv_submit_apply_refund).performClick();
        // Two idle passes let the request and its answer run; the screen must still be open
        // afterwards.
        idle();
        idle();
        assertTrue(!submit.isFinishing());
    }

    @Test
    public void applyForAVoidOfAnIssuedOrder() throws Exception {
        TicketDetailActivity detail = open("T202612010001");
        detail.findViewById(R.id.tv_apply_invalid).performClick();
        TicketApplyRefundActivity select = next(detail, TicketApplyRefundActivity.class);
        select.findViewById(R.id.tv_next_step).performClick();
        TicketApplyRefundSubmitActivity submit = next(select, TicketApplyRefundSubmitActivity.class);
        // No reason is picked for a void; it is submitted as it stands.
        submit.findViewById(R.id.tv_submit_apply_refund).performClick();
        waitFor(submit::isFinishing);
        assertEquals(string(R.string.ticket_apply_invalid_success), ShadowToast.getTextOfLatestToast());
        TicketDetailActivity after = next(submit, TicketDetailActivity.class);
        // The reopened detail screen shows the waiting-for-void tip once its load is answered.
        waitFor(() -> screen(after).contains(string(R.string.ticket_apply_tip_invalid_wait)));
    }

    @Test
    public void refreshAfterAFailedLoadShowsTheOrder() throws Exception {
        android.net.ConnectivityManager net = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the phone can be put back online below.
        android.net.NetworkInfo online = net.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(net).setActiveNetworkInfo(null); // the phone is offline when the order opens
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TicketDetailActivity.class)
                .putExtra("order_no", "T202612010001").putExtra("enter_type", TicketDetailActivity.EnterType.LOOK);
        TicketDetailActivity detail = Robolectric.buildActivity(TicketDetailActivity.class, intent).setup().get();
        android.view.View error = detail.findViewById(R.id.llWarnNetworkError);
        // The error view is visible straight after setup, without waiting.
        assertEquals(android.view.View.VISIBLE, error.getVisibility());
        // The network is restored before the refresh button is pressed, so the reload can succeed.
        org.robolectric.Shadows.shadowOf(net).setActiveNetworkInfo(online);
        detail.findViewById(R.id.purchase_warm_refresh).performClick();
        TextView status = detail.findViewById(R.id.tv_order_status);
        waitFor(() -> status.getText().length() > 0);
        // Once the order status has text, the error view must be hidden.
        assertEquals(android.view.View.GONE, error.getVisibility());
    }
}
