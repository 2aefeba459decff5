/*
 * Record of one opened web window. pushBrowsingHistoryList builds one and pushes it onto the
 * MCHybridActivityManager singleton, whose stack size bounds the indexes that page actions may
 * remove.
 */
package cncn.mochou.hybrid.utils;

import android.app.Activity;

/**
 * One opened web window: its id, title (the screen class), request type and URL, kept by
 * MCHybridActivityManager as the page history.
 */
public class MCHybridBrowsingHistory {
    private String id;
    private String title;
    private String type;
    private String url;
    /**
     * Transient, so Gson and Java serialization skip the window and write only id, title, type and
     * url.
     */
    private transient Activity activity;

    /**
     * Arguments come in the order activity, id, type, title, url: type comes before title, unlike
     * the field order.
     */
    public MCHybridBrowsingHistory(Activity activity, String id, String type, String title, String url) {
        this.activity = activity;
        this.id = id;
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public static void pushBrowsingHistoryList(Activity activity, String id, String type, String title, String url) {
        MCHybridActivityManager.getInstance().pushActivity(new MCHybridBrowsingHistory(activity, id, type, title, url));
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
