/*
 * Checks the slip flow from a payment's SignOrderActivity onward. The slip refuses to finish
 * before it is signed, takes the signature drawn in HandWriting, asks for an e-mail address in a
 * popup, and uploads a pos_slips row that the transaction's detail screen then shows as signed.
 * The test inserts the host's pos_txns row itself and opens the slip with a hand-built
 * TransactionInfo, as the payment screen would. Activity results are passed back by hand through
 * the shadow, and tipsClosed deletes the inserted row by its LOG_NO.
 */
package com.pos.activity;

import static com.quarafen.normal.activity.PosAccountTest.closeTips;
import static com.quarafen.normal.activity.PosAccountTest.find;
import static com.quarafen.normal.activity.PosAccountTest.loginToMain;
import static com.quarafen.normal.activity.PosAccountTest.texts;
import static com.quarafen.normal.activity.PosAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import app.bank.TransactionInfo;
import app.codec.StringResources;
import app.receipt.PageLayoutView;
import com.pelrirex.stub.server.ApiServer;
import app.ui.R;
import com.quarafen.normal.activity.tftjar_QueryDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sales slip after a payment: signed by hand, uploaded with the e-mail address to send it to. */
@RunWith(RobolectricTestRunner.class)
public class SignSlipTest {

    @After
    public void tipsClosed() throws Exception {
        closeTips();
        ApiServer.start().store.delete("pos_txns", "LOG_NO", "000000700321"); // the stand-in's rows are shared by the test classes
    }

    @Test
    public void signedSlipIsUploadedWithTheMailAddress() throws Exception {
        ApiServer server = ApiServer.start();
        loginToMain("13912345678", "123456");
        // the host's transaction and the slip as the payment screen opens it
        Map<String, Object> txn = new LinkedHashMap<>();
        txn.put("LOG_NO", "000000700321");
        txn.put("TXN_STS", "S");
        txn.put("TXN_TM", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        txn.put("BAT_NO", "000001");
        txn.put("CSEQ_NO", "000321");
        txn.put("trmNo", "12345678");
        // Its trmNo, BAT_NO and CSEQ_NO match the reference, batchNo and traceNo set on the slip
        // below.
        server.store.insert("pos_txns", txn);
        TransactionInfo paid = new TransactionInfo();
        paid.slipNo = "6222021234567890123";
        paid.operator = "50.00";
        paid.reference = "12345678";
        paid.batchNo = "000001";
        paid.traceNo = "000321";
        paid.authCode = "800321";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignOrderActivity.class)
                .putExtra("entity", paid).putExtra("imgTyp", "00");
        SignOrderActivity slip = Robolectric.buildActivity(SignOrderActivity.class, intent).setup().get();
        assertTrue(texts(slip.getWindow().getDecorView()).contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())));

        // nothing goes out before it is signed
        slip.findViewById(536578).performClick();
        assertEquals(StringResources.getSignFirstPrompt(), ShadowToast.getTextOfLatestToast());

        // tap the signature area, sign, "确定"
        slip.findViewById(536580).performClick();
        // Started for a result, since the slip waits for the signature; Robolectric only records
        // the intent.
        Intent signing = shadowOf(slip).getNextStartedActivityForResult().intent;
        HandWriting pad = Robolectric.buildActivity(HandWriting.class, signing).setup().get();
        // Runs the main looper's pending work so the pad's views are in place before the test
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
        // The content view's first child is a PageLayoutView: the stroke goes to its contentView,
        // and its rightButton confirms.
        PageLayoutView page = (PageLayoutView) ((android.view.ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        stroke(page.contentView);
        page.rightButton.performClick();
        // The pad's result is handed to the slip by hand, as nothing passes it between activities
        // under Robolectric.
        shadowOf(slip).receiveResult(signing, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        // With the signature received, the flipper has moved from child 0 to child 1.
        assertEquals(1, ((ViewFlipper) slip.findViewById(536580)).getDisplayedChild());

        // "完成": the e-mail popup; a bad address is refused there, a good one sends the slip
        slip.findViewById(536578).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText mail = find(popup.getContentView(), EditText.class);
        mail.setText("a@b");
        // A refused address leaves pos_slips without this slip's row; a valid one is uploaded
        // asynchronously, hence the waitFor below.
        popup.getContentView().findViewById(R.id.eReceiptButtonNextStep).performClick();
        assertNull(uploaded(server));
        mail.setText("shop.owner@example.com");
        popup.getContentView().findViewById(R.id.eReceiptButtonNextStep).performClick();
        waitFor(() -> uploaded(server) != null);
        Map<String, Object> row = uploaded(server);
        assertEquals("shop.owner@example.com", row.get("recSlipMail"));
        // The row also carries sendMailFlag 0 and the imgTyp passed in.
        assertEquals("0", row.get("sendMailFlag"));
        assertEquals("00", row.get("imgTyp"));
        // the transaction's detail: signed, with the address
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), tftjar_QueryDetailActivity.class).putExtra("LOG_NO", "000000700321");
        tftjar_QueryDetailActivity shown = Robolectric.buildActivity(tftjar_QueryDetailActivity.class, detail).setup().get();
        waitFor(() -> texts(shown.getWindow().getDecorView()).contains("已签名"));
        assertTrue(texts(shown.getWindow().getDecorView()).contains("shop.owner@example.com"));
    }

    /** The slip of this payment (terminal, batch and trace end its order id), once stored. */
    private static Map<String, Object> uploaded(ApiServer server) {
        for (Map<String, Object> row : server.store.table("pos_slips")) {
            // The order id ends in reference, batch and trace: 12345678, 000001 and 000321 give
            // 12345678000001000321. String.valueOf turns a missing orderId into "null" instead of
            // failing.
            if (String.valueOf(row.get("orderId")).endsWith("12345678000001000321")) {
                return row;
            }
        }
        // null until the upload has stored the row, which is what waitFor polls for.
        return null;
    }

    private static void stroke(android.view.View pad) {
        // One stroke, sent straight to the view: down at (10,10), a move to (60,40) and up at
        // (90,50), 10 ms apart.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
    }
}
