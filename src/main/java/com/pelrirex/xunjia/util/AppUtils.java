package com.pelrirex.xunjia.util;

/** The older screens' (v1) AppUtils: the program's AppUtils, with the few members only they call. */
public class AppUtils extends com.pelrirex.xunjia.common.frame.utils.AppUtils {

    /** A trace line in the log (as log). */
    public static void trace(String tag, String msg) {
        log(tag, msg);
    }

    /** A debug line in the log under the app's tag. */
    public static void printLog(String msg) {
        log(msg);
    }

    /** The certification mark of a user in the given row: certified or not, from the mask. */
    public static void showCertIcons(android.app.Activity activity, android.widget.LinearLayout layout, String certMask) {
        layout.removeAllViews();
        int mask;
        try {
            mask = Integer.parseInt(certMask);
        } catch (NumberFormatException e) {
            return;
        }
        android.widget.TextView mark = new android.widget.TextView(activity);
        mark.setText(isCertified(mask) ? "已认证" : "未认证");
        layout.addView(mark);
    }

    /** The level of a user ("LV3", "VIP LV3" for members); hidden when there is none. */
    public static void showLevel(android.app.Activity activity, android.widget.TextView view, String vip, String level, String role) {
        if (android.text.TextUtils.isEmpty(level)) {
            view.setVisibility(android.view.View.GONE);
            return;
        }
        view.setVisibility(android.view.View.VISIBLE);
        view.setText(("1".equals(vip) ? "VIP " : "") + "LV" + level);
    }

    /** The server time offset is not known yet (status "-158"): handled as the program does. */
    public static void handleStatusError(android.app.Activity a) {
        handleTimeOffsetError(a);
    }

    /** The other party of a chat message between the user and a contact. */
    public static String getContactUid(String from, String to) {
        return AppConfig.user != null && AppConfig.user.uid.equals(from) ? to : from;
    }

    /** The title bar gets the app's title colour. */
    public static void setTitleBackground(android.content.Context c, android.view.View v) {
        if (v != null) {
            v.setBackgroundColor(c.getResources().getColor(com.pelrirex.xunjia.R.color.bg_title));
        }
    }
}
