/*
 * Value record of one opened web screen: the Activity plus id, type, title and URL strings, all
 * set once in the constructor and only read afterwards. pushBrowsingHistoryList builds such a
 * record and hands it to the HybridActivityManager singleton's pushActivity.
 */
package com.example.hybrid.utils;

import android.app.Activity;

/**
 * One opened web window: its id, title (the screen class), request type and URL, kept by
 * HybridActivityManager as the page history.
 */
public class HybridBrowsingHistory {
    private String id;
    private String title;
    private String type;
    private String url;
    /**
     * transient, so Java serialization leaves the Activity out, and a deserialized record has null
     * here.
     */
    private transient Activity activity;

    public HybridBrowsingHistory(Activity activity, String id, String type, String title, String url) {
        this.activity = activity;
        this.id = id;
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public static void pushBrowsingHistoryList(Activity activity, String id, String type, String title, String url) {
        HybridActivityManager.getInstance().pushActivity(new HybridBrowsingHistory(activity, id, type, title, url));
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Activity getActivity() {
        return activity;
    }
}
