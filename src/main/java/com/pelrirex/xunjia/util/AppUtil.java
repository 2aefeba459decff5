package com.pelrirex.xunjia.util;

import android.app.Activity;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The older screens' (v1) name of the program's AppUtils, with the few members only they call. */
public class AppUtil extends AppUtils {

    /** Closes the screen (as finishActivity). */
    public static void closePage(Activity activity) {
        finishActivity(activity);
    }

    /** Whether the total (text) is more than the count, i.e. there is more to load. */
    public static boolean compareCount(String total, int count) {
        try {
            return Integer.parseInt(total.trim()) > count;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Opens the screen of the intent (as startActivity). */
    public static void start(Activity activity, android.content.Intent intent) {
        startActivity(activity, intent);
    }

    /** The web links (http://, https://, www.) in a text, in order. */
    public static List<String> extractLinks(String text) {
        List<String> links = new ArrayList<String>();
        if (text != null) {
            Matcher m = Pattern.compile("(https?://|www\\.)[\\w\\-.~:/?#\\[\\]@!$&'()*+,;=%]+").matcher(text);
            while (m.find()) {
                links.add(m.group());
            }
        }
        return links;
    }

    /** The chat id of the current user's conversation with another user. */
    public static String getChatUserName(String uid, String otherUid) { return buildChatId(uid, otherUid); }

    /** Shows the screen's "not certified" notice (the stub) when the certification mask has a not-certified flag. */
    public static void showCertMask(Activity activity, android.view.ViewStub stub, String certMask) {
        int mask;
        try {
            mask = Integer.parseInt(certMask);
        } catch (NumberFormatException e) {
            return;
        }
        if (!isCertified(mask)) {
            stub.setVisibility(android.view.View.VISIBLE);
        }
    }
}
