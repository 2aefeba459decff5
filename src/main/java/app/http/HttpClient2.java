package app.http;

import net.HttpClientUtil;

import java.io.IOException;
import java.util.Map;

/** Posts a password-reset form to the posApp server and returns the reply fields. */
public class HttpClient2 {

    public static Map<String, String> post(Map<String, String> params) throws IOException {
        return HttpClientUtil.postWithShortTimeout(params);
    }
}
