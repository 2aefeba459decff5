package app.image;

import app.payment.PayConfig;

import java.util.Map;

/** Signs the password-reset requests with the app's key (see PayConfig). */
public class HmacSigner {
    public static final String merchantId = PayConfig.MERCHANT_ID;

    public static String sign(Map<String, String> params, String fields) {
        return PayConfig.signParams(params, fields);
    }
}
