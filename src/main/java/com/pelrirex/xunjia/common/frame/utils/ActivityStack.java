package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The open screens of a multi-step flow, kept under a tag (usually the class's simple name) so
 * that a later step can reach or close an earlier one.
 */
public class ActivityStack {

    private static ActivityStack instance;
    private final Map<String, Activity> activities = new LinkedHashMap<String, Activity>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void add(String tag, Activity activity) {
        activities.put(tag, activity);
    }

    public void push(String tag, Activity activity) { add(tag, activity); }
    public void addActivity(String tag, Activity activity) { add(tag, activity); }

    /** Whether a screen is kept under the tag. */
    public boolean contains(String tag) {
        return activities.containsKey(tag);
    }

    public boolean hasActivity(String tag) { return contains(tag); }
    public boolean containsActivity(String tag) { return contains(tag); }
    public void pushActivity(String tag, Activity activity) { add(tag, activity); }

    /** The screen kept under the tag, or null. */
    public Activity getActivity(String tag) {
        return activities.get(tag);
    }

    /** Forgets the screen kept under the tag. */
    public void remove(String tag) {
        activities.remove(tag);
    }

    public void finish(String tag) { removeActivity(tag); }

    /** Closes the screen kept under the tag (if still open) and forgets it. */
    public void removeActivity(String tag) {
        Activity a = activities.remove(tag);
        if (a != null && !a.isFinishing()) {
            a.finish();
        }
    }
}
