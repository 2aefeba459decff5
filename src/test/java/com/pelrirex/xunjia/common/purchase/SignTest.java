/*
 * Tests applying to sign with the supplier 10002. A distributor must tick the protocol before the
 * apply button is enabled. Its first application is accepted and a second is refused with a wait
 * message. My purchases then lists the application as waiting, and the supplier's page, opened
 * signed in, shows the signing label. A supplier account is refused outright. Each outcome is read
 * from the broadcast that the sign screen sends, not from the screen itself.
 */
package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Apply to sign with a supplier from the supplier page's "sign" screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SignTest {

    /**
     * Waits until the content text view is filled in, so callers never act on a half-loaded
     * screen.
     */
    private static SignAcceptContentActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignAcceptContentActivity.class).putExtra("supplierID", "10002");
        SignAcceptContentActivity sign = Robolectric.buildActivity(SignAcceptContentActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) sign.findViewById(R.id.tvContent)).getText().length() > 0);
        return sign;
    }

    /** The tip that the screen broadcasts to the supplier page. */
    private static String applyAndReadTip(SignAcceptContentActivity sign) throws Exception {
        // Counting the broadcasts first means only the one sent by this application is read; with
        // 3 earlier broadcasts, the tip is the one at index 3.
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        sign.findViewById(R.id.tvAgree).performClick();
        // Ticking the agreement is what enables the apply button.
        assertTrue(sign.findViewById(R.id.tvApplySign).isEnabled());
        sign.findViewById(R.id.tvApplySign).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        waitFor(() -> sent.size() > before);
        return sent.get(before).getStringExtra("message");
    }

    @Test
    public void distributorAppliesOnceThenIsToldToWait() throws Exception {
        // The server returned by login is needed later to open the supplier page signed in.
        ApiServer server = login(DISTRIBUTOR);
        // 我的采购 → 我的签约: none yet, and the page says so
        MyPurchaseActivity mine = Robolectric.buildActivity(MyPurchaseActivity.class,
                MyPurchaseActivity.createIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
        // Up to 40 later() calls, i.e. 24 s of looper time, for the empty tip to appear on tab 4.
        for (int i = 0; i < 40 && !screen(mine).contains(string(R.string.data_null_gys_tip)); i++) later();
        assertTrue(screen(mine), screen(mine).contains(string(R.string.data_null_gys_tip)));
        SignAcceptContentActivity sign = open();
        assertTrue(screen(sign).contains("海峡专线供应商"));
        assertFalse(sign.findViewById(R.id.tvApplySign).isEnabled()); // protocol not yet agreed
        assertEquals(string(R.string.apply_sign_suc), applyAndReadTip(sign));
        // A new sign screen is built for the second application, which must get the
        // already-applied message.
        assertEquals("已申请过签约，请等待供应商审核", applyAndReadTip(open()));
        // 我的签约 lists the application as waiting
        MyPurchaseActivity again = Robolectric.buildActivity(MyPurchaseActivity.class,
                MyPurchaseActivity.createIntent(RuntimeEnvironment.getApplication(), 4)).setup().get();
        for (int i = 0; i < 40 && !screen(again).contains("海峡专线供应商"); i++) later();
        // Texts are joined with '|', so the supplier's name must be followed directly by the
        // waiting status.
        assertTrue(screen(again), screen(again).contains("海峡专线供应商|" + string(R.string.mypurchase_sign_wait)));
        // the supplier's page, opened signed in (the web session, no uid in its address), shows the application
        PurchaseMain page = openSignedIn(server, "/supplier/info/10002");
        // The second bottom button of the supplier page shows the signing label for a pending
        // application.
        assertEquals(string(R.string.signing), ((TextView) page.findViewById(R.id.purchase_bottom_2)).getText().toString());
    }

    @Test
    public void supplierMayNotApply() throws Exception {
        login(SUPPLIER);
        assertEquals("供应商不能申请签约", applyAndReadTip(open()));
    }
}
