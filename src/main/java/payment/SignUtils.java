package payment;

import app.payment.PayConfig;

import java.util.Map;

/** Signs a posApp request with the merchant key (see PayConfig). */
public class SignUtils {

    public static String signParamsWithKey(Map<String, String> params, String fields, String key) {
        return PayConfig.signParamsWithKey(params, fields, key);
    }
}
