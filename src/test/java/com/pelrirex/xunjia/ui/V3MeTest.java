/*
 * Robolectric tests that sign in against a fresh ApiServer, build a profile screen directly with
 * Robolectric.buildActivity, and then check both what the screen shows and what the server's store
 * holds. Each test depends on setUp having started the server, cleared CacheManager's cached data
 * and called launch, in that order, before signIn runs.
 */
package com.pelrirex.xunjia.ui;

import static com.pelrirex.xunjia.ui.V3AccountTest.launch;
import static com.pelrirex.xunjia.ui.V3AccountTest.signIn;
import static com.pelrirex.xunjia.ui.V3AccountTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrirex.api.manager.CacheManager;
import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.ui.my.activity.GuideQrCodeActivity;
import com.pelrirex.xunjia.ui.my.activity.update.EditJobActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing my profile (job title) against the stand-in, and the guide's QR card. */
@RunWith(RobolectricTestRunner.class)
public class V3MeTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        // Clearing cached data before launch keeps a signed-in account or cached profile from one
        // test from carrying into the next.
        CacheManager.clearCacheData();
        launch();
    }

    @Test
    public void editJobTitle() throws Exception {
        signIn("gongyingshang", "123456");
        EditJobActivity screen = Robolectric.buildActivity(EditJobActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EditJobActivity.class).putExtra("JOB", "总经理")).setup().get();
        ListView jobs = screen.findViewById(R.id.lvContent);
        // Position 7 is clicked with id 7, and the store is then expected to hold "计调", so this
        // index has to stay in step with the order of the job list.
        jobs.performItemClick(null, 7, 7);
        screen.findViewById(R.id.titleBarRight).performClick();
        assertTrue(toasted("修改成功"));
        // The result code shows the screen reports success to its caller, on top of the store
        // write checked next.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("计调", server.store.find("accounts", "username", "gongyingshang").get("job_title"));
    }

    @Test
    public void guideQrCardShowsTheGuide() throws Exception {
        signIn("daoyou", "123456");
        GuideQrCodeActivity card = Robolectric.buildActivity(GuideQrCodeActivity.class).setup().get();
        assertEquals("王导", ((TextView) card.findViewById(R.id.tvName)).getText().toString());
        assertEquals("自由导游", ((TextView) card.findViewById(R.id.tvCompany)).getText().toString());
    }
}
