/*
 * Tests PurchaseBottomFragment, the bottom bar of a line page, hosted in a bare FragmentActivity
 * next to a PurchaseTabFragment. The bar learns about the page through onUrlLoaded and
 * setXianluJson, and a collect_status of 0 shows 收藏. A first tap stores a collection on the API
 * server, and a second tap asks through an AgreeDialog before removing it. The booking button
 * starts LineOrderMsgActivity with the line as a Product. After each change the test checks the
 * server's purchase_collections records.
 */
package com.pelrirex.xunjia.purchase;

import static com.pelrirex.xunjia.legacy.LegacySession.signIn;
import static com.pelrirex.xunjia.legacy.LegacySession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.AgreeDialog;
import com.pelrirex.xunjia.common.frame.utils.UserSession;
import com.pelrirex.xunjia.common.purchase.LineOrderMsgActivity;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.tab.fragment.PurchaseTabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** v1 bottom bar of a line page: collect and cancel (asked first) against the server, book the line. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseBottomTest {

    @Test
    public void linePageBarCollectsCancelsAndBooks() throws Exception {
        signIn("lvxingshe", "10001");
        UserSession.user.b2b_type = "2"; // a distributor, as the account is
        ApiServer server = ApiServer.start();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PurchaseTabFragment tab = new PurchaseTabFragment();
        // commitNow attaches the tab at once, so its views exist before the bar is built on it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The bar receives the tab and is not itself added as a fragment; its buttons are looked
        // up through the activity's view tree.
        PurchaseBottomFragment bar = new PurchaseBottomFragment(tab);

        // what the line page reports about itself
        String url = server.baseUrl() + "/xianlu/info/501";
        bar.onUrlLoaded(url);
        // The JSON repeats the url passed to onUrlLoaded and sets collect_status 0, so the bar
        // starts uncollected.
        bar.setXianluJson("{\"from_cityname\":\"福州\",\"name\":\"厦门鼓浪屿三日游\",\"type\":\"跟团游\",\"price\":\"1280\",\"url\":\"" + url
                + "\",\"logo_url\":\"\",\"id\":\"501\",\"supplier_cid\":\"10002\",\"short_name\":\"\",\"supplier_name\":\"阳光供应商\",\"collect_status\":\"0\"}");
        // Idling lets the bar apply the JSON on the main looper before its label is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView collect = activity.findViewById(R.id.purchase_bottom_2);
        assertEquals("收藏", collect.getText().toString());

        collect.performClick();
        waitFor(() -> "取消收藏".equals(collect.getText().toString()));
        // Exactly one record must exist for product 501 under uid 10001 after the collect.
        assertEquals(1, server.store.findAll("purchase_collections", "uid", "10001").stream().filter(c -> "501".equals(c.get("product_id"))).count());
        // Cancelling asks first: this tap opens an AgreeDialog, and only a tap on its OK layout
        // sends the removal.
        collect.performClick();
        ((AgreeDialog) ShadowDialog.getLatestDialog()).getOkLayout().performClick();
        waitFor(() -> "收藏".equals(collect.getText().toString()));
        assertTrue(server.store.findAll("purchase_collections", "uid", "10001").stream().noneMatch(c -> "501".equals(c.get("product_id"))));

        activity.findViewById(R.id.purchase_bottom_reservation).performClick();
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(LineOrderMsgActivity.class.getName(), order.getComponent().getClassName());
        // The booking intent carries the line under PRODUCT as a Serializable Product with the id
        // from the JSON.
        assertEquals("501", ((Product) order.getSerializableExtra("PRODUCT")).id);
    }
}
