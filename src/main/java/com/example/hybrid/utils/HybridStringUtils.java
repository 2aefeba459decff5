/*
 * Static helpers that build org.json objects from maps and browsing history, parse JSON with Gson,
 * decode URLs, test text against character patterns, order strings, pull resource file names out
 * of URLs and pad titles. The methods keep no shared state of their own. Each reads only its
 * arguments, except getItemCookieExpireAt, which reads cookies from HybridSpCache, and
 * jsonToParameter, which hands off to HybridDESUtil. Many of them catch their own exceptions,
 * print the stack trace and return a default such as an empty string, null or a partly filled
 * object instead of throwing.
 */
package com.example.hybrid.utils;

import android.text.TextUtils;

import com.example.hybrid.db.HybridCookie;
import com.example.hybrid.db.HybridSpCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridStringUtils {

    /**
     * Maps null or empty input to the literal text "null", so the result is never empty.
     */
    public static String stringIsEmpty(String aString) {
        return TextUtils.isEmpty(aString) ? "null" : aString;
    }

    public static JSONObject getJsonObject(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each entry is put in its own try, so one rejected entry is skipped without losing the
     * others.
     */
    public static JSONObject getJsonObject(Map<String, String> aMap) {
        JSONObject aJsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : aMap.entrySet()) {
            try {
                aJsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return aJsonObject;
    }

    /**
     * Starts from the map's key/value pairs and adds a history array of id, title, type and url
     * objects. Because the try wraps the whole loop, a JSONException on any entry drops the
     * history key entirely while the map fields stay.
     */
    public static JSONObject getJsonArray(List<HybridBrowsingHistory> aHistories,
                                          Map<String, String> aMaps) {
        JSONObject aJsonObject = getJsonObject(aMaps);
        JSONArray aJsonArray = new JSONArray();
        try {
            for (HybridBrowsingHistory entry : aHistories) {
                JSONObject aObject = new JSONObject();
                aObject.put("id", entry.getId());
                aObject.put("title", entry.getTitle());
                aObject.put("type", entry.getType());
                aObject.put("url", entry.getUrl());
                aJsonArray.put(aObject);
            }
            aJsonObject.put("history", aJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return aJsonObject;
    }

    public static List<HybridCookie> cookieJsonToList(String aJson) {
        Gson aGson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds HybridCookie objects rather than generic maps.
        return aGson.fromJson(aJson,
                new TypeToken<ArrayList<HybridCookie>>() {
                }.getType());
    }

    /**
     * The return inside finally discards any exception, so malformed JSON yields null instead of
     * an error; the annotation silences the warning about that pattern.
     */
    @SuppressWarnings("finally")
    public static <T> T getParsingEntity(String aJson, Class<T> aEntity) {
        Gson aGson = new Gson();
        T aCacheBean = null;
        try {
            aCacheBean = aGson.fromJson(aJson, aEntity);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return aCacheBean;
        }
    }

    /**
     * Returns an empty string when the input is null or empty, is not a JSON object or lacks the
     * field; getString also turns non-string values into their text.
     */
    public static String getJsonField(String aJson, String aField) {
        String aVal = "";
        boolean aLegal = !TextUtils.isEmpty(aJson);
        if (aLegal) {
            try {
                aVal = new JSONObject(aJson).getString(aField);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return aVal;
    }

    public static String getURLDecoder(String aURL) {
        try {
            // Decodes with UTF-8 when the UTF-8 encoder accepts the whole string and with GBK
            // otherwise. For example, "a%20b+c" becomes "a b c". If the encoding is unsupported,
            // the input comes back unchanged.
            if (getCanEncode(aURL)) {
                aURL = URLDecoder.decode(aURL, "UTF-8");
            } else {
                aURL = URLDecoder.decode(aURL, "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return aURL;
    }

    public static boolean getCanEncode(String aURL) {
        return Charset.forName("utf-8").newEncoder().canEncode(aURL);
    }

    public static String stringToJson(Map<?, ?> aMap) {
        // Builds the JSON text from the map's entries, with JSONObject converting the keys to
        // strings.
        JSONObject aJsonObject = new JSONObject(aMap);
        return aJsonObject.toString();
    }

    public static String jsonToParameter(String aJsonData) {
        String aParam = "";
        try {
            // Returns the DES helper's output, or an empty string if it throws.
            aParam = HybridDESUtil.encryptDES(aJsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aParam;
    }

    public static boolean isPureText(String aString) {
        // The pattern is anchored and uses *, so find acts as a full match. It is true only when
        // every character lies in U+4E00..U+9FA5, and it is also true for an empty string.
        String aEx = "^[\u4e00-\u9fa5]*$";
        Pattern aP = Pattern.compile(aEx);
        Matcher aMatcher = aP.matcher(aString);
        return aMatcher.find();
    }

    public static boolean isChinese(String aString) {
        boolean isLeagel = false;
        // Null or empty input gives false. Otherwise the whole string must consist of CJK
        // ideographs, CJK compatibility ideographs, digits, spaces or the listed ASCII and
        // full-width punctuation; for example "第1章！" passes while any Latin letter fails.
        if (!TextUtils.isEmpty(aString)) {
            String aLimit = "^[\\u4E00-\\u9FA5\\uF900-\\uFA2D"
                    + "`~!@#$%^&*()+=|{}':;',//[//].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。°，、？ "
                    + "0-9]+$";
            Pattern aPattern = Pattern.compile(aLimit);
            Matcher aMatcher = aPattern.matcher(aString);
            isLeagel = aMatcher.matches();
        }

        return isLeagel;
    }

    /**
     * Orders by length first and compares lexically only between equal lengths; for example "b"
     * sorts before "aa", and "ab" before "ac".
     */
    public static class StringSort implements Comparator<String> {
        @Override
        public int compare(String aSrcString, String aDesString) {
            int aResult = 1;
            if (aSrcString.length() < aDesString.length()) {
                aResult = -1;
            } else if (aSrcString.length() == aDesString.length()) {
                aResult = aSrcString.compareTo(aDesString);
            }
            return aResult;
        }
    }

    private static final String SUFFIXES = "jpeg|gif|jpg|png|css|js|ico";

    public static String legalUrl(String aUrl) {
        // Finds the first run of word characters followed by a dot and one of the listed suffixes;
        // for example "/img/logo.png?v=1" gives "logo.png". With no match it returns an empty
        // string.
        String aRegex = "[\\w]+[\\.](" + SUFFIXES + ")";
        String aResult = "";
        Pattern aPattern = Pattern.compile(aRegex);
        Matcher aMatcher = aPattern.matcher(aUrl);
        if (aMatcher.find()) {
            aResult = aMatcher.group();
        }
        return aResult;
    }

    /**
     * Returns -256 for any type other than Integer, Double or String. A Double is truncated toward
     * zero (3.9 gives 3), and a non-numeric String throws NumberFormatException.
     */
    public static int confirmDataType(Object aObject) {
        int aValue = -256;
        if (aObject instanceof Integer) {
            aValue = (Integer) aObject;
        }
        if (aObject instanceof Double) {
            aValue = (int) (double) ((Double) aObject);
        }
        if (aObject instanceof String) {
            aValue = Integer.parseInt((String) aObject);
        }
        return aValue;
    }

    public static long getItemCookieExpireAt() {
        long atExpireAt = 0l;
        // Returns 0 when no cookie is stored. Otherwise only the first cookie's expire_at text is
        // parsed, and a non-numeric value throws NumberFormatException.
        List<HybridCookie> aItemCookies = HybridSpCache.getItemCookie();
        int aSize = aItemCookies.size();
        if (aSize > 0) {
            HybridCookie aCookie = aItemCookies.get(0);
            atExpireAt = Long.parseLong(aCookie.getExpire_at());
        }
        return atExpireAt;
    }

    /**
     * Pads aSrcTitle with five spaces per character of length difference and inserts the title at
     * the middle index. Example: "ab" against "abcd" gives 10 spaces with "ab" inserted at index
     * 5, so there are five spaces on each side. When aSrcTitle is as long or longer, the builder
     * stays empty and the title comes back unchanged.
     */
    public static String set(String aSrcTitle, String aDesTitle) {
        String aTitle = aSrcTitle;
        StringBuilder aBuilder = new StringBuilder();
        int aRestrict = aDesTitle.length() - aSrcTitle.length();
        if (aRestrict != 0) {
            aBuilder = getStringBuilder(aRestrict);
            aBuilder.insert(aBuilder.length() / 2, aSrcTitle);
            aTitle = aBuilder.toString();
        }
        return aTitle;
    }

    private static StringBuilder getStringBuilder(int aConstraint) {
        StringBuilder aBuilder = new StringBuilder();
        for (int i = 0; i < aConstraint; i++) {
            aBuilder.append("     ");
        }
        return aBuilder;
    }

    public static int randomNumber() {
        // Fills the array with 1..100, then shuffles it by swapping each position with a random
        // position at or after it. The returned first element is therefore uniformly one of
        // 1..100.
        int[] aNumber = new int[100];
        Random aRandom = new Random();
        for (int i = 0; i < aNumber.length; i++) {
            aNumber[i] = i + 1;
        }
        for (int i = 0; i < aNumber.length; i++) {
            int aSrcIndex = i;
            int aDesIndex = i + aRandom.nextInt(aNumber.length - i);
            if (aSrcIndex != aDesIndex) {
                int aTemp = aNumber[aSrcIndex];
                aNumber[aSrcIndex] = aNumber[aDesIndex];
                aNumber[aDesIndex] = aTemp;
            }
        }
        return aNumber[0];
    }
}
