package com.pelrirex.gdc;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Records page views and events with the user info they were made with. The newest records are
 * kept in memory (at most MAX_RECORDS) and logged when GdcAgent is in debug mode.
 */
public class GdcTracker {
    static final int MAX_RECORDS = 500;
    private static final String TAG = "GdcTracker";
    private static final List<String> RECORDS = new ArrayList<String>();

    public static void trackPage(Context context, String userInfo) {
        record("page", userInfo, context.getClass().getSimpleName(), "");
    }

    public static void trackEvent(Context context, String userInfo, String category) {
        record("event", userInfo, category, "");
    }

    public static void trackEvent(Context context, String userInfo, String label, String value) {
        record("event", userInfo, label, value);
    }

    private static synchronized void record(String kind, String userInfo, String name, String value) {
        String entry = System.currentTimeMillis() + "\t" + kind + "\t" + name + "\t" + value + "\t" + userInfo;
        RECORDS.add(entry);
        if (RECORDS.size() > MAX_RECORDS) {
            RECORDS.remove(0);
        }
        if (GdcAgent.debugMode) {
            Log.d(TAG, entry);
        }
    }
}
