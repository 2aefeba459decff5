/*
 * Static pass-throughs to AnalyticsUtils. Many names forward to one core call per kind: single
 * event, labelled event, event with a map, event start and end, and page start and end. Each alias
 * behaves exactly like the call it forwards to.
 */
package com.pelrirex.xunjia.common.frame.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' statistics calls (events and page views), passed to AnalyticsUtils. Several names
 * of the same call are kept side by side.
 */
public class Analytics {

    /** Sets the session interval of the statistics SDK. */
    public static void initSdk() {
        AnalyticsUtils.configSessionInterval();
    }

    /**
     * The context is not used, so the effect is the same as initSdk.
     */
    public static void initAnalytics(Context context) {
        AnalyticsUtils.configSessionInterval();
    }

    // ----- events -----

    public static void onEvent(Context c, String eventId, String label) {
        AnalyticsUtils.onEventWithLabel(c, eventId, label);
    }

    public static void onEvent(Context c, String eventId) {
        AnalyticsUtils.onEvent(c, eventId);
    }

    public static void onEventWithLabel(Context c, String eventId, String label) { onEvent(c, eventId, label); }
    /**
     * Unlike its neighbours, this starts a timed event through onEventBegin instead of logging a
     * single one, so it expects a matching end call.
     */
    public static void trackEvent(Context c, String eventId, String label) { onEventBegin(c, eventId, label); }
    public static void trackClick(Context c, String eventId, String label) { onEvent(c, eventId, label); }

    public static void onEvent(Context c, String eventId, Map<String, String> params) {
        onEventWithMap(c, eventId, params);
    }

    public static void onEventWithMap(Context c, String eventId, Map<String, String> params) {
        // The map is copied first, so later changes by the caller don't reach the SDK call. A null
        // map throws a NullPointerException from the HashMap constructor.
        AnalyticsUtils.onEventWithParams(c, eventId, new HashMap<String, String>(params));
    }

    public static void onEventBegin(Context c, String eventId, String label) {
        AnalyticsUtils.onEventStart(c, eventId, label);
    }

    /**
     * Without a label an empty one is passed, as the two-argument onEventEnd also does, so an
     * unlabelled begin and end carry the same label value.
     */
    public static void onEventBegin(Context c, String eventId) { onEventBegin(c, eventId, ""); }
    public static void onEventStart(Context c, String eventId, String label) { onEventBegin(c, eventId, label); }

    public static void onEventEnd(Context c, String eventId, String label) {
        AnalyticsUtils.onEventEnd(c, eventId, label);
    }

    public static void onEventEnd(Context c, String eventId) { onEventEnd(c, eventId, ""); }
    public static void trackEventEnd(Context c, String eventId, String label) { onEventEnd(c, eventId, label); }
    /**
     * Despite its name, this ends an event, not a page view.
     */
    public static void trackPageLeave(Context c, String eventId, String label) { onEventEnd(c, eventId, label); }

    // ----- pages -----

    public static void onPageStart(Context c, String page) {
        AnalyticsUtils.onPageStart(c, page);
    }

    public static void onPageEnd(Context c, String page) {
        AnalyticsUtils.onPageEnd(c, page);
    }

    public static void onPageResume(Context c, String page) { onPageStart(c, page); }
    public static void onPagePause(Context c, String page) { onPageEnd(c, page); }
    public static void onResume(Context c, String page) { onPageStart(c, page); }
    public static void onPause(Context c, String page) { onPageEnd(c, page); }
    public static void pageStart(Context c, String page) { onPageStart(c, page); }
    public static void pageEnd(Context c, String page) { onPageEnd(c, page); }
    /**
     * Opens a page view just like onPageStart, so a matching onPageEnd or one of its aliases is
     * needed to close it.
     */
    public static void trackPageView(Context c, String page) { onPageStart(c, page); }
}
