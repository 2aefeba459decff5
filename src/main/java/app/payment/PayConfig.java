package app.payment;

import net.HttpClientUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings for the posApp server and its request signature. A signature (field
 * "hmac") is the HMAC-MD5, in lower-case hex, of the values of the named fields joined in the
 * order given by a field list such as "characterSet+signType+type"; names are trimmed and a
 * missing field counts as empty. Requests before login use the app's own key, later ones the
 * merchant key from the login reply.
 */
public class PayConfig {
    public static final String MERCHANT_ID = "888000000000001";
    public static final String MD5_KEY = "9c0a3e5f7b2d4e6a8c1f3b5d7e9a2c4f";
    public static final String CHARACTER_SET = "02";
    public static final String SIGN_TYPE = "MD5";
    public static final String VERSION = "1.0.0";

    public static Map<String, String> buildBaseParams() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("characterSet", CHARACTER_SET);
        params.put("signType", SIGN_TYPE);
        params.put("version", VERSION);
        params.put("merchantId", MERCHANT_ID);
        params.put("requestId", String.valueOf(System.currentTimeMillis()));
        return params;
    }

    public static String signParams(Map<String, String> params, String fields) {
        return signParamsWithKey(params, fields, MD5_KEY);
    }

    public static String signParamsWithKey(Map<String, String> params, String fields, String key) {
        return hmacMd5(signText(params, fields), key);
    }

    /** As signParamsWithKey; the signature is also handed to the callback. */
    public static String signParamsWithCallback(Map<String, String> params, String fields, String key,
                                                HttpClientUtil.StringCallback callback) {
        String sign = signParamsWithKey(params, fields, key);
        if (callback != null) {
            callback.onString(sign);
        }
        return sign;
    }

    /** The text that is signed: the named fields' values in order. */
    public static String signText(Map<String, String> params, String fields) {
        StringBuilder sb = new StringBuilder();
        for (String name : fields.split("\\+")) {
            String v = params.get(name.trim());
            if (v != null) {
                sb.append(v);
            }
        }
        return sb.toString();
    }

    public static String hmacMd5(String text, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacMD5"));
            byte[] b = mac.doFinal(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
