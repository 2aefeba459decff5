/*
 * Checks that the certification screen, reached by tapping its row on my profile, shows each
 * certificate's state from the stub server's certs row for account 10002. The test creates that
 * row if it is missing, sets c1 to c3 before the screen opens, and resets them in finally.
 */
package com.pelrirex.xunjia.common.mine;

import static com.pelrirex.xunjia.common.mine.MineTestSupport.waitFor;
import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.mine.cert.CertificationActivity;
import com.pelrirex.xunjia.common.mine.settings.MineDetailInfoActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The certification screen, opened from my profile, shows each certificate's state as the server has it. */
@RunWith(RobolectricTestRunner.class)
public class CertHostTest {

    @Test
    public void certificationPagesShowTheStates() throws Exception {
        ApiServer server = login(SUPPLIER); // 10002: both sides of the ID card under review
        Map<String, Object> certs = server.store.find("certs", "uid", "10002");
        // A missing row is created with c1 to c9 all "0", so the puts below always have a row to
        // change.
        if (certs == null) {
            certs = new java.util.LinkedHashMap<>();
            certs.put("uid", "10002");
            for (int i = 1; i <= 9; i++) certs.put("c" + i, "0");
            server.store.insert("certs", certs);
        }
        // The map is edited in place before the profile is built, so the screen's first request
        // sees these states.
        certs.put("c1", "1");
        certs.put("c2", "1");
        certs.put("c3", "2");
        try {
            MineDetailInfoActivity profile = Robolectric.buildActivity(MineDetailInfoActivity.class).setup().get();
            clickText(profile.getWindow().getDecorView(), "资质认证");
            CertificationActivity host = next(profile, CertificationActivity.class);
            waitFor(() -> screen(host).contains(string(R.string.profile_certs_status_certed_new))); // 旅游认证: its card approved
            ((android.support.v4.view.ViewPager) host.findViewById(R.id.pvNews)).setCurrentItem(1); // 身份认证
            waitFor(() -> screen(host).contains(string(R.string.profile_certs_status_certing)));
        } finally {
            // c1 to c3 go back to "0" in every case, whatever they held before the test.
            certs.put("c1", "0");
            certs.put("c2", "0");
            certs.put("c3", "0");
        }
    }
}
