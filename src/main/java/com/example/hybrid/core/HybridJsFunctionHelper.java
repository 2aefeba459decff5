/*
 * Classifies each URL the web view meets. urlDisposeType checks the URL against an ordered list of
 * prefixes and substrings and returns the int code of the first match. Two callback URLs are
 * handled on the spot: saveShareData or saveBackData stores their JSON payload in HybridSpCache,
 * and both return 0. The remaining checks use URL_ACTION, PREFIX, urlStartsWith and isDocument,
 * inherited from MCHybridJsFunctionHelper.
 */
package com.example.hybrid.core;

import cncn.mochou.hybrid.core.MCHybridJsFunctionHelper;

import com.example.hybrid.db.HybridSpCache;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5层和JAVA层交互: the merchant container's MCHybridJsFunctionHelper (one copy of the calls into the
 * page, callback ids and URL checks for both); only the page's share and back data are kept in this
 * container's own store (HybridSpCache).
 */

public class HybridJsFunctionHelper extends MCHybridJsFunctionHelper {

    /**
     * getCallbackMatch puts this in front of a callback name, so callback URLs are matched by
     * their method value.
     */
    private static final String CALLBACK_ID_HEARD = "xxjsapi://_?method=";

    private static String getCallbackMatch(String match) {
        return CALLBACK_ID_HEARD + match;
    }

    /**
     * 按url内容返回处理类型
     */
    public static int urlDisposeType(String url) {
        if (urlStartsWith(getCallbackMatch(JS_CALLBACK_SHARE), url)) {
            saveShareData(url);
            return 0;
        }

        if (urlStartsWith(getCallbackMatch(JS_CALLBACK_BACK), url)) {
            saveBackData(url);
            return 0;
        }

        if (urlStartsWith(URL_ACTION, url)) {
            return 257;
        }

        // The exact-equality test comes before the prefix test so that the bare PREFIX gets its
        // own code, 261.
        if (url.equals(PREFIX)) {
            return 261;
        }

        if (urlStartsWith(PREFIX, url)) {
            return 258;
        }

        if (isDocument(url)) {
            return 262;
        }

        if (url.startsWith("tel:")) {
            return 259;
        }

        if (url.startsWith("newtab:")) {
            return 264;
        }

        // The substring tests run in this order and the first hit wins. A URL containing both
        // "item" and "search" gets 265, never 275, and a URL matching no test gets 260.
        if (url.contains("item")) {
            return 265;
        }

        if (url.contains("article")) {
            return 272;
        }

        if (url.contains("area")) {
            return 273;
        }

        if (url.contains("attractions")) {
            return 274;
        }

        if (url.contains("search")) {
            return 275;
        }

        return 260;
    }

    /**
     * Takes the text after "args=", URL-decodes it as UTF-8 and parses it as JSON.
     * data.shareEntity is stored under "SHARE_TOOL" only when responseData.code is the string "1".
     * A JSON error is printed and nothing is stored. saveBackData follows the same path for
     * data.cancelGoback.
     */
    private static void saveShareData(String url) {
        try {
            String argumentsJSStr = URLDecoder.decode(url.split("args=")[1], "UTF-8");
            JSONObject argumentsObject = new JSONObject(argumentsJSStr);
            JSONObject responseObject = argumentsObject.getJSONObject("responseData");
            if (responseObject.getString("code").equals("1")) {
                HybridSpCache.putString("SHARE_TOOL", responseObject.getJSONObject("data").getJSONObject("shareEntity").toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param url
     */
    private static void saveBackData(String url) {
        try {
            String argumentsJSStr = URLDecoder.decode(url.split("args=")[1], "UTF-8");
            JSONObject argumentsObject = new JSONObject(argumentsJSStr);
            JSONObject responseObject = argumentsObject.getJSONObject("responseData");
            if (responseObject.getString("code").equals("1")) {
                HybridSpCache.putString("cancelGoback", responseObject.getJSONObject("data").getString("cancelGoback"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
