package com.pos.activity;

import static com.quarafen.normal.activity.PosAccountTest.closeTips;
import static com.quarafen.normal.activity.PosAccountTest.loginToMain;
import static com.quarafen.normal.activity.PosAccountTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import com.quarafen.normal.activity.ShadowPEJNILib;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The sales slip after a payment: signed by hand, uploaded with the e-mail address to send it to. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPEJNILib.class, instrumentedPackages = "com.melvitix.powerenter")
public class SignSlipTest {

    @After
    public void tipsClosed() throws InterruptedException {
        closeTips();
    }

    @Test
    public void signedSlipIsUploadedWithTheMailAddress() throws Exception {
        ApiServer server = ApiServer.start();
        loginToMain("13912345678", "123456");
        // the slip as the payment screen opens it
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

        // nothing goes out before it is signed
        slip.findViewById(536578).performClick();
        assertEquals(StringResources.getSignFirstPrompt(), ShadowToast.getTextOfLatestToast());

        // tap the signature area, sign, "确定"
        slip.findViewById(536580).performClick();
        Intent signing = shadowOf(slip).getNextStartedActivityForResult().intent;
        HandWriting pad = Robolectric.buildActivity(HandWriting.class, signing).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PageLayoutView page = (PageLayoutView) ((android.view.ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        stroke(page.contentView);
        page.rightButton.performClick();
        shadowOf(slip).receiveResult(signing, Activity.RESULT_OK, shadowOf(pad).getResultIntent());
        assertEquals(1, ((ViewFlipper) slip.findViewById(536580)).getDisplayedChild());

        // "完成": the e-mail popup; a bad address is refused there, a good one sends the slip
        slip.findViewById(536578).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText mail = find(popup.getContentView(), EditText.class);
        mail.setText("a@b");
        popup.getContentView().findViewById(R.id.eReceiptButtonNextStep).performClick();
        assertNull(uploaded(server));
        mail.setText("shop.owner@example.com");
        popup.getContentView().findViewById(R.id.eReceiptButtonNextStep).performClick();
        waitFor(() -> uploaded(server) != null);
        Map<String, Object> row = uploaded(server);
        assertEquals("shop.owner@example.com", row.get("recSlipMail"));
        assertEquals("0", row.get("sendMailFlag"));
        assertEquals("00", row.get("imgTyp"));
    }

    /** The slip of this payment (terminal, batch and trace end its order id), once stored. */
    private static Map<String, Object> uploaded(ApiServer server) {
        for (Map<String, Object> row : server.store.table("pos_slips")) {
            if (String.valueOf(row.get("orderId")).endsWith("12345678000001000321")) {
                return row;
            }
        }
        return null;
    }

    private static void stroke(android.view.View pad) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 50, 0));
    }

    private static <T extends android.view.View> T find(android.view.View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
