package app.http;

import net.HttpClientUtil;

import org.dom4j.DocumentException;

import java.io.IOException;
import java.util.Map;

/** Posts a password-reset form to the posApp server and returns the reply fields. */
public class HttpClient2 {

    public static Map<String, String> post(Map<String, String> params) throws IOException, DocumentException {
        return HttpClientUtil.postWithShortTimeout(params);
    }
}
