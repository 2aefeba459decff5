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
import com.pelrirex.xunjia.supplier.mine.DistributorManagementActivity;
import com.pelrirex.xunjia.supplier.workench.order.SupLineOrderInvalidActivity;
import com.pelrirex.xunjia.supplier.workench.order.SupplierLineOrderActivity;
import com.pelrirex.xunjia.supplier.workench.order.SupplierLineOrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** P04: the supplier's line orders (list, detail, confirm, void with its checks) and his distributors (agree to sign). */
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
        for (int i = 0; i < 40 && !screen(list).contains("武夷山三日游"); i++) later();
        assertTrue(screen(list), screen(list).contains("武夷山三日游") && screen(list).contains(string(R.string.order_detail_status_no_confirm)));
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.ptrListView)).getRefreshableView();
        rows.performItemClick(null, 1, 0); // row 0 (the list's header comes first)
        SupplierLineOrderDetailActivity detail = next(list, SupplierLineOrderDetailActivity.class);
        TextView orderNo = detail.findViewById(R.id.tvOrderId);
        waitFor(() -> "L202612050001".contentEquals(orderNo.getText()));

        detail.findViewById(R.id.tvConfirm).performClick();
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
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SupplierLineOrderDetailActivity.class).putExtra("order_no", "L202612060002");
        SupplierLineOrderDetailActivity detail = Robolectric.buildActivity(SupplierLineOrderDetailActivity.class, intent).setup().get();
        waitFor(() -> "L202612060002".contentEquals(((TextView) detail.findViewById(R.id.tvOrderId)).getText()));
        detail.findViewById(R.id.tvSetInvalid).performClick();
        SupLineOrderInvalidActivity invalid = next(detail, SupLineOrderInvalidActivity.class);
        invalid.findViewById(R.id.tv_reason_other).performClick(); // instead of the first reason, chosen at the start
        ((EditText) invalid.findViewById(R.id.et_reason_other)).setText("太短"); // "other" needs 5 characters
        invalid.findViewById(R.id.btnCancelOrder).performClick();
        assertTrue(alertShows(invalid, string(R.string.sup_line_order_invaild_reason_info_less)));

        invalid.findViewById(R.id.tv_reason_1).performClick();
        invalid.findViewById(R.id.btnCancelOrder).performClick();
        waitFor(invalid::isFinishing);
        TextView status = detail.findViewById(R.id.tvOderStatus);
        waitFor(() -> string(R.string.order_detail_pay_status_faild).contentEquals(status.getText()));
    }

    @Test
    public void supplierAgreesToSignADistributor() throws Exception {
        DistributorManagementActivity manage = Robolectric.buildActivity(DistributorManagementActivity.class).setup().get();
        for (int i = 0; i < 40 && !screen(manage).contains("鹭岛假期旅行社"); i++) later();
        assertTrue(screen(manage), screen(manage).contains("阳光国际旅行社") && screen(manage).contains(string(R.string.dis_mag_wait_audit)));
        clickText(manage.getWindow().getDecorView(), string(R.string.dis_mag_agree)); // the pending row's button
        clickDialog(string(R.string.dis_mag_agree));
        for (int i = 0; i < 40 && !screen(manage).contains(string(R.string.dis_mag_agree_success_tip)); i++) later();
        assertTrue(screen(manage), screen(manage).contains(string(R.string.dis_mag_agree_success_tip)));
        for (int i = 0; i < 20 && screen(manage).contains(string(R.string.dis_mag_wait_audit)); i++) later(); // the list comes again
        assertEquals(false, screen(manage).contains(string(R.string.dis_mag_wait_audit)));
    }
}
