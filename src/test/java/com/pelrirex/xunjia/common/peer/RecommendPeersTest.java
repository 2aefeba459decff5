package com.pelrirex.xunjia.common.peer;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.appcenter.touristcircle.RecommendFragment;
import com.pelrirex.xunjia.common.peer.contacts.ContactsFragmentActivity;
import com.pelrirex.xunjia.common.peer.contacts.RecommendContactsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Suggested peers are members not yet among my peers: all of them, or those of my area or company. */
@RunWith(RobolectricTestRunner.class)
public class RecommendPeersTest {

    @Test
    public void suggestsMembersNotYetMyPeers() throws Exception {
        login(SUPPLIER); // 李总 of Fuzhou (a supplier): 张经理 is his peer already, 王导 (a guide of Xiamen) is not
        ContactsFragmentActivity contacts = Robolectric.buildActivity(ContactsFragmentActivity.class).setup().get();
        while (org.robolectric.Shadows.shadowOf(contacts).getNextStartedActivity() != null) ; // the log-in's MainActivity
        waitFor(() -> contacts.findViewById(R.id.tvContactsHeaderRecommend) != null);
        contacts.findViewById(R.id.tvContactsHeaderRecommend).performClick();
        RecommendContactsActivity recommend = next(contacts, RecommendContactsActivity.class);
        waitFor(() -> page(recommend, 0).contains("王导"));
        assertFalse(page(recommend, 0).contains("张经理"));
        ViewPager pager = recommend.findViewById(R.id.vpContacts);
        pager.setCurrentItem(2); // 同地区: the same province
        waitFor(() -> page(recommend, 2).contains("王导"));
        pager.setCurrentItem(3); // 同公司: no one else of his company
        waitFor(() -> page(recommend, 3).contains(string(R.string.data_null)));
    }

    /** The rows (or the empty notice) of the tab's page. */
    private static String page(RecommendContactsActivity recommend, int tab) {
        for (Fragment f : recommend.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof RecommendFragment) || f.getArguments().getInt("position") != tab || f.getView() == null) continue;
            ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.mlvRecommendContacts)).getRefreshableView();
            StringBuilder sb = new StringBuilder(texts(f.getView()));
            for (int i = 0; i < list.getAdapter().getCount(); i++) sb.append(texts(list.getAdapter().getView(i, null, list)));
            return sb.toString();
        }
        return "";
    }
}
