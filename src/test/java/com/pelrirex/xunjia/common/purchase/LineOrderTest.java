package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.widget.ItemEdText;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.common.purchase.mypurchase.LineOrderDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Book a line (tour) order from the line page's "reserve" screen, pay it, find it in my purchases. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LineOrderTest {

    @Before
    public void setUp() throws Exception {
        login(DISTRIBUTOR);
    }

    /** The reserve screen as the line page's bottom bar opens it for line 501. */
    private static LineOrderMsgActivity reserve() throws Exception {
        // Only id and name are set on the product. The price rows arrive later, so the method
        // waits until there is at least one.
        Product product = new Product();
        product.id = "501";
        product.name = "厦门鼓浪屿三日游";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineOrderMsgActivity.class).putExtra("PRODUCT", product);
        LineOrderMsgActivity order = Robolectric.buildActivity(LineOrderMsgActivity.class, intent).setup().get();
        ListView prices = order.findViewById(R.id.lvPrice);
        waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getCount() > 0);
        return order;
    }

    private static void setCount(LineOrderMsgActivity order, int row, int count) {
        ListView prices = order.findViewById(R.id.lvPrice);
        // Tapping a row's number opens an input dialog. Its EditText is found by searching the
        // dialog's view tree.
        prices.getAdapter().getView(row, null, prices).findViewById(R.id.tvNum).performClick();
        EditText input = findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        input.setText(String.valueOf(count));
        clickDialog(string(R.string.ok));
    }

    /**
     * A depth-first search that returns the first EditText in child order, or null if the tree
     * holds none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    /**
     * The form fields are ItemEdText widgets, so the text goes into their inner EditText.
     */
    private static void fill(LineOrderMsgActivity order, int id, String text) {
        ((ItemEdText) order.findViewById(id)).getEditText().setText(text);
    }

    /** Books line 501 for that many adults and children and opens the order, as the submit screen does. */
    private static LineOrderDetailActivity book(int adults, int children) throws Exception {
        LineOrderMsgActivity order = reserve();
        assertTrue(screen(order).contains("厦门鼓浪屿三日游"));
        fill(order, R.id.ietContact, "王五");
        fill(order, R.id.ietTel, "13900000000");
        // Row 0 holds adults and row 1 children. The child count is set only when it is nonzero,
        // so otherwise the child row keeps its default.
        setCount(order, 0, adults);
        if (children > 0) setCount(order, 1, children);
        order.findViewById(R.id.cptxSend).performClick();
        SubmitOrderActivity submit = next(order, SubmitOrderActivity.class);
        assertTrue(screen(submit).contains("王五"));
        submit.findViewById(R.id.cptxSend).performClick();
        // The submit screen starts the detail screen only after the server answers, so the test
        // waits for a started intent before next builds it.
        waitFor(() -> org.robolectric.Shadows.shadowOf(submit).peekNextStartedActivity() != null);
        LineOrderDetailActivity detail = next(submit, LineOrderDetailActivity.class);
        TextView orderNo = detail.findViewById(R.id.tvOrderId);
        // The order number fills in once the detail screen has loaded, so a nonempty number shows
        // that the order exists.
        waitFor(() -> orderNo.getText().length() > 0);
        return detail;
    }

    @Test
    public void bookTwoAdults() throws Exception {
        LineOrderDetailActivity detail = book(2, 0);

        // pay: the distributor has credit, so the screen asks and pays on credit; the order then shows it
        detail.findViewById(R.id.tvPay).performClick();
        clickDialog(string(R.string.ok));
        TextView payStatus = detail.findViewById(R.id.tvPayStatus);
        // The pay status must read the credit status string.
        waitFor(() -> string(R.string.order_detail_pay_status_credit).contentEquals(payStatus.getText()));

        // "see my orders": my purchases opens on its line-order page, which lists the order
        detail.findViewById(R.id.tvSeeOrderList).performClick();
        assertEquals(com.pelrirex.xunjia.common.app.MainActivity.class.getName(), // the home screen, under my purchases
                org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity mine =
                next(detail, com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity.class);
        // The order list loads over several steps. It gets up to 40 later() calls, and the assert
        // prints the screen if the order still isn't there.
        for (int i = 0; i < 40 && !screen(mine).contains("厦门鼓浪屿三日游"); i++) later();
        assertTrue(screen(mine), screen(mine).contains("厦门鼓浪屿三日游") && screen(mine).contains("2人"));
    }

    @Test
    public void payingMoreThanTheCreditLeftAsksToTopUp() throws Exception {
        LineOrderDetailActivity detail = book(3, 1); // 4520, above the 3000 of credit
        detail.findViewById(R.id.tvPay).performClick();
        clickDialog(string(R.string.ok));
        // The top-up dialog appears only after the payment is refused. The test waits for its OK
        // label and then checks the title in that same dialog.
        waitFor(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.low_balance_ok)));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(string(R.string.low_balance_title)));
    }

    @Test
    public void inputChecksBeforeSubmitting() throws Exception {
        LineOrderMsgActivity order = reserve();
        // Sends with nothing entered, then fixes one field at a time. Each send must show the next
        // check's message, until only the count check is left.
        order.findViewById(R.id.cptxSend).performClick();
        assertTrue(screen(order).contains(string(R.string.first_client_error_1)));
        fill(order, R.id.ietContact, "王五");
        order.findViewById(R.id.cptxSend).performClick();
        assertTrue(screen(order).contains(string(R.string.first_client_error_2)));
        fill(order, R.id.ietTel, "1390000");
        order.findViewById(R.id.cptxSend).performClick();
        assertTrue(screen(order).contains(string(R.string.first_client_error_3)));
        fill(order, R.id.ietTel, "13900000000");
        order.findViewById(R.id.cptxSend).performClick();
        assertTrue(screen(order).contains(string(R.string.please_check_num)));
        // No screen may start while any check fails.
        assertEquals(null, org.robolectric.Shadows.shadowOf(order).getNextStartedActivity());
    }
}
