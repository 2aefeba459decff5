/*
 * Checks two debug screens under Robolectric. The JS test list's fourth button opens
 * CommonWebViewActivity on a market page under the running API server's base URL.
 * TestHttpGetActivity refuses an empty API name, and also parameters that are not valid JSON. A
 * valid request shows its answer on TestHttpResultActivity. An unknown API shows the server's
 * error with status -1 on the same screen and opens no result.
 */
package com.pelrirex.xunjia.test;

import static com.pelrirex.xunjia.common.purchase.TradeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.pelrirex.stub.server.ApiServer;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.webview.CommonWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The debug screens: the JS test list opens its pages on this run's API host, the HTTP test screen checks its input. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Test
    public void jsTestListOpensItsPagesOnTheApiHost() throws Exception {
        // The server is started first because the expected page URL is built from its base URL.
        ApiServer server = ApiServer.start();
        XXJSTestListActivity list = Robolectric.buildActivity(XXJSTestListActivity.class).setup().get();
        list.findViewById(R.id.btn4).performClick();
        assertEquals(server.baseUrl() + "/m/market.php?todo=market_index",
                shadowOf(list).getNextStartedActivity().getStringExtra(CommonWebViewActivity.EXTRA_URL));
    }

    @Test
    public void httpTestScreenNeedsANameAndJsonParameters() throws Exception {
        Activity http = Robolectric.buildActivity(TestHttpGetActivity.class).setup().get();
        // With both fields empty, the name check is the one that fires.
        http.findViewById(R.id.btn_test_http_get_submit).performClick();
        assertTrue(alertShows(http, "接口名称不能为空"));
        ((EditText) http.findViewById(R.id.edit_test_http_get_url)).setText("user/info");
        ((EditText) http.findViewById(R.id.edit_test_http_get_param)).setText("{uid:");
        // "{uid:" is incomplete JSON, so the parameter check refuses it before any request is
        // made.
        http.findViewById(R.id.btn_test_http_get_submit).performClick();
        assertTrue(alertShows(http, "请求参数错误，请检查！"));
    }

    @Test
    public void httpTestCallsTheNamedApiAndShowsItsAnswer() throws Exception {
        ApiServer.start();
        Activity http = Robolectric.buildActivity(TestHttpGetActivity.class).setup().get();
        ((EditText) http.findViewById(R.id.edit_test_http_get_url)).setText("api/service_time");
        ((EditText) http.findViewById(R.id.edit_test_http_get_param)).setText("{\"uid\":\"10001\"}");
        http.findViewById(R.id.btn_test_http_get_submit).performClick();
        // The request is asynchronous; peeking waits for the result screen without consuming the
        // intent that next reads.
        waitFor(() -> shadowOf(http).peekNextStartedActivity() != null);
        TestHttpResultActivity result = next(http, TestHttpResultActivity.class);
        String answer = ((EditText) result.findViewById(R.id.edit_test_http_result_result)).getText().toString();
        // The answer must have status 1 and a data array holding a single ten-digit string.
        assertTrue(answer, answer.matches("\\{\"status\":1,.*\"data\":\\[\"\\d{10}\"\\]\\}")); // the server's time
        // a name that the server doesn't know: its refusal, no result screen
        ((EditText) http.findViewById(R.id.edit_test_http_get_url)).setText("api/no_such_api");
        http.findViewById(R.id.btn_test_http_get_submit).performClick();
        // An unknown API name shows the error text with status -1 on the same screen, and the
        // started-activity queue stays empty.
        waitFor(() -> screen(http).contains("亲，服务出错了！，状态码：-1"));
        assertTrue(shadowOf(http).getNextStartedActivity() == null);
    }
}
