package com.pelrirex.gdc;

import android.content.Context;
import android.os.Bundle;

import com.pelrirex.gdc.ui.receivables.ReceivablesActivity;
import com.pelrirex.gdc.ui.receivables.ReceivablesOrderActivity;
import com.pelrirex.gdc.util.ActivityUtil;

/**
 * The receivables module's entry, as the host's gcd_pay link reaches it (through AnalyticsSetup): the
 * user info that the host builds (its sign-in cookie, user agent, language) is the screens' token. A
 * page opens the collect-money screen; an event opens the screen of the order whose id it names, an
 * event with a value (the link's success=1) with the success flag.
 */
public class GdcTracker {

    public static void trackPage(Context context, String userInfo) {
        ActivityUtil.startActivity(context, ReceivablesActivity.class, ReceivablesActivity.createArguments(userInfo));
    }

    public static void trackEvent(Context context, String userInfo, String orderId) {
        trackEvent(context, userInfo, orderId, null);
    }

    public static void trackEvent(Context context, String userInfo, String orderId, String value) {
        Bundle args = ReceivablesOrderActivity.buildArguments(userInfo, orderId);
        args.putBoolean("success", value != null);
        ActivityUtil.startActivity(context, ReceivablesOrderActivity.class, args);
    }
}
