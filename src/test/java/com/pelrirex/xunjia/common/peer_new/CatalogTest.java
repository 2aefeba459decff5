/*
 * Opens the business directory as uid 10001 and checks its province grid and the agency list of an
 * opened province. The grid is read cell by cell through its adapter's views; clicking cell 0
 * starts the province screen, whose pull-to-refresh list is read through rows.
 */
package com.pelrirex.xunjia.common.peer_new;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.xunjia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The business directory: provinces with their figures; an opened province lists its agencies. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    @Test
    public void openedProvinceListsItsAgencies() throws Exception {
        login(DISTRIBUTOR); // 10001 has opened 福建
        TravelAgentCatalogActivity catalog = Robolectric.buildActivity(TravelAgentCatalogActivity.class,
                TravelAgentCatalogActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        GridView grid = catalog.findViewById(R.id.gvCatalog);
        // The wait covers the grid being empty while the catalog loads; cell 0 must be the opened
        // province with its member count.
        waitFor(() -> grid.getAdapter().getCount() > 0 && texts(grid.getAdapter().getView(0, null, grid)).contains("共2位同行"));
        assertTrue(texts(grid.getAdapter().getView(1, null, grid)).contains("北京"));

        // Clicking the opened province starts its member list rather than a web page.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ContactsCountryNewActivity fujian = next(catalog, ContactsCountryNewActivity.class);
        ListView list = ((PullToRefreshListView) fujian.findViewById(R.id.mlvContactsCounrty)).getRefreshableView();
        waitFor(() -> rows(list).contains("李总") && rows(list).contains("王导")); // 福州 and 厦门 are in 福建
    }

    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // The adapter check lets rows return an empty string before the list has an adapter, so
        // waitFor can poll it from the start.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        return sb.toString();
    }
}
