package com.pelrirex.xunjia.common.purchase;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.purchase.entities.purchase.Product;
import com.pelrirex.xunjia.common.purchase.mypurchase.MyPurchaseActivity;
import com.pelrirex.xunjia.common.purchase.mypurchase.PutOnLineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Put a line on my online shop (shelve) from the line page's "shelve" screen; my purchases then list it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ShelvesTest {

    @Test
    public void distributorWithShopShelvesTheLine() throws Exception {
        login(DISTRIBUTOR);
        Product product = new Product();
        product.id = "501";
        product.name = "厦门鼓浪屿三日游";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShelvesMsgActivity.class).putExtra("PRODUCT", product);
        ShelvesMsgActivity shelve = Robolectric.buildActivity(ShelvesMsgActivity.class, intent).setup().get();
        for (int i = 0; i < 4; i++) idle(); // the shelving info comes from the server
        assertTrue(screen(shelve).contains("厦门鼓浪屿三日游"));
        shelve.findViewById(R.id.cptxSend).performClick();
        waitFor(() -> shadowOf(shelve).peekNextStartedActivity() != null);
        ShelvesSucActivity done = next(shelve, ShelvesSucActivity.class);

        // "my shelved lines" opens my purchases on the shelves tab, which lists the line
        done.findViewById(R.id.cptvFindShelved).performClick();
        MyPurchaseActivity mine = next(done, MyPurchaseActivity.class);
        for (int i = 0; i < 40 && !screen(mine).contains("厦门鼓浪屿三日游"); i++) later(); // my purchases shows its page after a short delay
        assertTrue(screen(mine), screen(mine).contains("厦门鼓浪屿三日游"));

        // my shelved lines list it too, and its row opens the line page
        PutOnLineActivity shelved = Robolectric.buildActivity(PutOnLineActivity.class).setup().get();
        android.widget.ListView lines = list(shelved, R.id.plvInquiry);
        waitFor(() -> rows(lines).contains("厦门鼓浪屿三日游"));
        lines.performItemClick(null, 1, 0);
        assertTrue(shadowOf(shelved).getNextStartedActivity().getStringExtra("mUrl").endsWith("/xianlu/info/501"));
    }
}
