package com.pelrirex.api.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

/**
 * URL helpers of the v3 screens, by the same rules as the program's CommUtil.
 */
public class Util {

    /**
     * Fills the portrait URL template: the first %s is the uid's folder (the uid divided by 1000,
     * rounded up), the second the uid. The template's fixed host is replaced by the API host of this
     * run (the "xunjia.api" setting), as ApiUrls does for the app's other addresses.
     */
    public static String getIconUrlByUid(String uid, String template) {
        int folder = (Integer.parseInt(uid) + 999) / 1000;
        return ApiUrls.onApiHost(String.format(template, "" + folder, uid));
    }

    /**
     * Marks a page URL as opened from the app (fapp=1 and the app's URL tag).
     */
    public static String addUrlTag(String url) {
        String result = url;
        if (!TextUtils.isEmpty(url)) {
            if (!url.contains("?")) {
                result += "?fapp=1&" + ApiUrls.urlTag;
            } else {
                if (!url.contains("fapp=")) {
                    result += "&fapp=1";
                }
                if (!result.contains(ApiUrls.urlTag)) {
                    result += "&" + ApiUrls.urlTag;
                }
            }
        }
        return result;
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
