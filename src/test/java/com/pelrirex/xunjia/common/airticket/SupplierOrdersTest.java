/*
 * Runs the supplier's screens against the test server after a supplier login in setUp: line orders
 * with confirming, voiding and modifying, the distributor list with approval, and the inquiry list
 * with its chat link and pull refresh. Several tests change rows in the server's store through
 * ApiServer.start().store and undo the change in finally, by restoring saved copies or old values
 * or by deleting inserted rows, so the shared data stays as the other tests expect. Screens load
 * asynchronously, so each step polls with later(), idle() or waitFor before asserting.
 */
package com.pelrirex.xunjia.common.airticket;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.message.MessageChatAcitivty;
import com.pelrirex.xunjia.supplier.mine.AskpriceListSupplierActivity;
import com.pelrirex.xunjia.supplier.mine.DistributorManagementActivity;
import com.pelrirex.xunjia.supplier.workench.order.SupLineOrderInvalidActivity;
import com.pelrirex.xunjia.supplier.workench.order.SupLineOrderModifyAcitivity;
import com.pelrirex.xunjia.supplier.workench.order.SupplierLineOrderActivity;
import com.pelrirex.xunjia.supplier.workench.order.SupplierLineOrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The supplier's line orders (list, detail, confirm, void and modify with their checks), his distributors (agree to sign), his inquiries. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SupplierOrdersTest {

    @Before
    public void setUp() throws Exception {
        login(SUPPLIER);
    }

    @Test
    public void supplierConfirmsALineOrder() throws Exception {
        SupplierLineOrderActivity list = Robolectric.buildActivity(SupplierLineOrderActivity.class).setup().get();
        // Bounded poll: up to 40 later() calls until the line name shows; the assertion's message
        // is the screen text.
        for (int i = 0; i < 40 && !screen(list).contains("武夷山三日游"); i++) later();
        assertTrue(screen(list), screen(list).contains("武夷山三日游") && screen(list).contains(string(R.string.order_detail_status_no_confirm)));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.ptrListView)).getRefreshableView();
        // performItemClick takes position 1 because the pull-to-refresh list puts its header at
        // position 0; the id passed is 0.
        rows.performItemClick(null, 1, 0); // row 0 (the list's header comes first)
        SupplierLineOrderDetailActivity detail = next(list, SupplierLineOrderDetailActivity.class);
        TextView orderNo = detail.findViewById(R.id.tvOrderId);
        // Waiting for the order number makes sure the order's data arrived before the confirm
        // button is used.
        waitFor(() -> "L202612050001".contentEquals(orderNo.getText()));

        detail.findViewById(R.id.tvConfirm).performClick();
        // Confirming asks in a dialog; ok sends it, and the status text changes only once the
        // server answers.
        clickDialog(string(R.string.ok));
        TextView status = detail.findViewById(R.id.tvOderStatus);
        waitFor(() -> string(R.string.order_detail_status_confirm_wait_pay).contentEquals(status.getText()));
        // the server keeps it: the order opened again shows it confirmed
        SupplierLineOrderDetailActivity again = Robolectric.buildActivity(SupplierLineOrderDetailActivity.class, detail.getIntent()).setup().get();
        TextView status2 = again.findViewById(R.id.tvOderStatus);
        waitFor(() -> string(R.string.order_detail_status_confirm_wait_pay).contentEquals(status2.getText()));
    }

    @Test
    public void voidAnOrderNeedsAReason() throws Exception {
        // The detail screen is opened straight from an intent with the order_no extra, without
        // going through the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierLineOrderDetailActivity.class).putExtra("order_no", "L202612060002");
        SupplierLineOrderDetailActivity detail = Robolectric.buildActivity(SupplierLineOrderDetailActivity.class, intent).setup().get();
        waitFor(() -> "L202612060002".contentEquals(((TextView) detail.findViewById(R.id.tvOrderId)).getText()));
        detail.findViewById(R.id.tvSetInvalid).performClick();
        SupLineOrderInvalidActivity invalid = next(detail, SupLineOrderInvalidActivity.class);
        invalid.findViewById(R.id.tv_reason_other).performClick(); // instead of the first reason, chosen at the start
        ((EditText) invalid.findViewById(R.id.et_reason_other)).setText("太短"); // "other" needs 5 characters
        invalid.findViewById(R.id.btnCancelOrder).performClick();
        // The too-short other reason is refused on the screen with an alert, before any request.
        assertTrue(alertShows(invalid, string(R.string.sup_line_order_invaild_reason_info_less)));

        // Switching back to the first listed reason, which needs no typed text, lets the void go
        // through.
        invalid.findViewById(R.id.tv_reason_1).performClick();
        invalid.findViewById(R.id.btnCancelOrder).performClick();
        waitFor(invalid::isFinishing);
        // The detail screen underneath shows the new status after the void screen finishes.
        TextView status = detail.findViewById(R.id.tvOderStatus);
        waitFor(() -> string(R.string.order_detail_pay_status_faild).contentEquals(status.getText()));
    }

    @Test
    public void supplierAgreesToSignADistributor() throws Exception {
        DistributorManagementActivity manage = Robolectric.buildActivity(DistributorManagementActivity.class).setup().get();
        for (int i = 0; i < 40 && !screen(manage).contains("鹭岛假期旅行社"); i++) later();
        // The poll waits for one distributor's row as a sign the list has loaded, then checks that
        // a pending entry with its wait-audit label is there.
        assertTrue(screen(manage), screen(manage).contains("阳光国际旅行社") && screen(manage).contains(string(R.string.dis_mag_wait_audit)));
        clickText(manage.getWindow().getDecorView(), string(R.string.dis_mag_agree)); // the pending row's button
        // The confirming dialog's button carries the same agree label as the row's button.
        clickDialog(string(R.string.dis_mag_agree));
        for (int i = 0; i < 40 && !screen(manage).contains(string(R.string.dis_mag_agree_success_tip)); i++) later();
        assertTrue(screen(manage), screen(manage).contains(string(R.string.dis_mag_agree_success_tip)));
        // After the success tip the list is requested again; up to 20 more polls wait for the
        // pending label to go away.
        for (int i = 0; i < 20 && screen(manage).contains(string(R.string.dis_mag_wait_audit)); i++) later(); // the list comes again
        assertEquals(false, screen(manage).contains(string(R.string.dis_mag_wait_audit)));
    }

    @Test
    public void supplierSeesInquiriesAndChatsWithTheAsker() throws Exception {
        AskpriceListSupplierActivity list = Robolectric.buildActivity(AskpriceListSupplierActivity.class).setup().get();
        for (int i = 0; i < 40 && !screen(list).contains("武夷山三日游20人团能否优惠？"); i++) later();
        assertTrue(screen(list), screen(list).contains("阳光国际旅行社") && screen(list).contains("武夷山三日游20人团能否优惠？"));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_loading_data_askprice_supplier)).getRefreshableView();
        // As in the order list, position 1 is the first data row, after the header.
        rows.performItemClick(null, 1, 0); // row 0 (the list's header comes first)
        // Tapping a row starts the chat screen, and the intent's name extra holds the asking
        // agency.
        Intent chat = org.robolectric.Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(MessageChatAcitivty.class.getName(), chat.getComponent().getClassName());
        assertEquals("阳光国际旅行社", chat.getStringExtra("name"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void modifyAnOrderNeedsAPersonInEachRow() throws Exception {
        java.util.Map<String, Object> row = com.pelrirex.stub.server.ApiServer.start().store.find("sup_line_orders", "order_no", "L202612050001");
        // The saved maps are shallow copies; putAll in finally writes the old values back into the
        // same map objects the server reads.
        java.util.Map<String, Object> saved = new java.util.HashMap<>(row);
        // Entry 1 of the order's list is the price row the first alert names as the child price.
        java.util.Map<String, Object> child = ((java.util.List<java.util.Map<String, Object>>) row.get("list")).get(1);
        java.util.Map<String, Object> childSaved = new java.util.HashMap<>(child);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierLineOrderDetailActivity.class).putExtra("order_no", "L202612050001");
            SupplierLineOrderDetailActivity detail = Robolectric.buildActivity(SupplierLineOrderDetailActivity.class, intent).setup().get();
            waitFor(() -> "L202612050001".contentEquals(((TextView) detail.findViewById(R.id.tvOrderId)).getText()));
            // The title's right button on the detail screen starts the modify screen.
            detail.findViewById(R.id.btnTitleRight).performClick();
            SupLineOrderModifyAcitivity modify = next(detail, SupLineOrderModifyAcitivity.class);
            modify.findViewById(R.id.tvModify).performClick(); // the child row has nobody
            // The alert text is the format string filled with that row's price label.
            assertTrue(alertShows(modify, String.format(string(R.string.sup_line_order_p_num_less), "儿童价")));

            ListView prices = modify.findViewById(R.id.lvPrice);
            // The number cell of price row 1 opens a dialog with an input field; edit(...) finds
            // that field in the dialog's view tree.
            prices.getAdapter().getView(1, null, prices).findViewById(R.id.tvPerNum).performClick();
            edit(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("1");
            clickDialog(string(R.string.ok));
            modify.findViewById(R.id.tvModify).performClick();
            waitFor(modify::isFinishing);
            // String.valueOf lets the check pass whether the server stored the total as a number
            // or as text.
            assertEquals("3", String.valueOf(row.get("total_num"))); // 2 adults and the child
        } finally {
            row.putAll(saved);
            child.putAll(childSaved);
        }
    }

    @Test
    public void anOrderWithoutSupportCodesOpensAndModifies() throws Exception {
        java.util.Map<String, Object> row = com.pelrirex.stub.server.ApiServer.start().store.find("sup_line_orders", "order_no", "L202612050001");
        // The old value is kept so the finally block can put it back after the empty code is
        // tried.
        Object support = row.get("support");
        row.put("support", ""); // no payment-support code
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierLineOrderDetailActivity.class).putExtra("order_no", "L202612050001");
            SupplierLineOrderDetailActivity detail = Robolectric.buildActivity(SupplierLineOrderDetailActivity.class, intent).setup().get();
            waitFor(() -> "L202612050001".contentEquals(((TextView) detail.findViewById(R.id.tvOrderId)).getText()));
            detail.findViewById(R.id.btnTitleRight).performClick();
            SupLineOrderModifyAcitivity modify = next(detail, SupLineOrderModifyAcitivity.class);
            assertTrue(screen(modify), screen(modify).contains(string(R.string.order_detail_confirm_jishi))); // the default tag
        } finally {
            row.put("support", support);
        }
    }

    @Test
    public void aPullShowsTheSuppliersNewInquiry() throws Exception {
        AskpriceListSupplierActivity list = Robolectric.buildActivity(AskpriceListSupplierActivity.class).setup().get();
        for (int i = 0; i < 40 && !screen(list).contains("武夷山三日游20人团能否优惠？"); i++) later();
        // A copy of inquiry 901 serves as a template; changing its id and content before inserting
        // adds a second inquiry and leaves the original row untouched.
        java.util.Map<String, Object> ask = new java.util.HashMap<>(com.pelrirex.stub.server.ApiServer.start().store.find("supplier_askprices", "askprice_id", "901"));
        ask.put("askprice_id", "902");
        ask.put("new_content", "厦门两日游还有位吗？");
        com.pelrirex.stub.server.ApiServer.start().store.insert("supplier_askprices", ask);
        try {
            ((uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout) list.findViewById(R.id.pl_askprice_supplier)).startRefresh();
            for (int i = 0; i < 40 && !screen(list).contains("厦门两日游还有位吗？"); i++) later();
            assertTrue(screen(list), screen(list).contains("厦门两日游还有位吗？"));
        } finally {
            // The inserted row is removed by its new id, so the list is back to its original rows
            // for other tests.
            com.pelrirex.stub.server.ApiServer.start().store.delete("supplier_askprices", "askprice_id", "902");
        }
    }

    @Test
    public void aPullShowsTheSuppliersNewDistributor() throws Exception {
        DistributorManagementActivity manage = Robolectric.buildActivity(DistributorManagementActivity.class).setup().get();
        for (int i = 0; i < 40 && !screen(manage).contains("鹭岛假期旅行社"); i++) later();
        // A copy of distributor 20002 with a new id and agency name becomes a new row, leaving the
        // original untouched.
        java.util.Map<String, Object> row = new java.util.HashMap<>(com.pelrirex.stub.server.ApiServer.start().store.find("distributors", "distributor_cid", "20002"));
        row.put("distributor_cid", "20003");
        row.put("travel_service", "海峡国际旅行社");
        com.pelrirex.stub.server.ApiServer.start().store.insert("distributors", row);
        try {
            ((uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout) manage.findViewById(R.id.pl_distributor_manager)).startRefresh();
            for (int i = 0; i < 40 && !screen(manage).contains("海峡国际旅行社"); i++) later();
            assertTrue(screen(manage), screen(manage).contains("海峡国际旅行社"));
        } finally {
            // The inserted distributor is deleted by its new id.
            com.pelrirex.stub.server.ApiServer.start().store.delete("distributors", "distributor_cid", "20003");
        }
    }

    /**
     * Depth-first search: it returns the view itself if it is an EditText, otherwise checks each
     * child in order and returns the first match, or null when nothing below holds one.
     */
    private static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        // The instanceof test in the loop condition skips the loop for a view that is not a group,
        // which then falls through to null.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
