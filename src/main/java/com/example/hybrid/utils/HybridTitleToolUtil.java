/*
 * Holds title state in one static map for every caller: title parameter objects are stored under
 * STATE_TITLE or SEGMENT_TITLE, and setTitle later reads that map and pushes one of them to a
 * navigation view. setStateTitle wraps a plain string in a HybridParamTitle before storing it.
 * Values are read when the delayed task runs, not when it is posted, so anything put before then
 * is applied. clearMap empties the store for everyone.
 */
package com.example.hybrid.utils;

import android.os.Handler;

import com.example.hybrid.action.HybridActionSegmentTitle;
import com.example.hybrid.action.HybridActionTitle;
import com.example.hybrid.widget.HybridNavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps pending titles and applies them to a navigation view after a short delay.
 */

public class HybridTitleToolUtil {
    public static final String STATE_TITLE = "stateTitle";
    public static final String SEGMENT_TITLE = "segmentTitle";

    /**
     * Insertion-ordered and static and not tied to any view, so entries stay until they are
     * overwritten or cleared.
     */
    private static final Map<String, Object> map = new LinkedHashMap<>();

    public static void putMap(String key, Object o) {
        map.put(key, o);
    }

    public static Object getMapValue(String key) {
        return map.get(key);
    }

    public static void clearMap() {
        map.clear();
    }

    public static void setStateTitle(String title) {
        HybridActionTitle.HybridParamTitle hybridParamTitle = new HybridActionTitle.HybridParamTitle();
        hybridParamTitle.setTitle(title);
        HybridTitleToolUtil.putMap(HybridTitleToolUtil.STATE_TITLE, hybridParamTitle);
    }

    public static void setTitle(final HybridNavigationView mNavigationView) {
        // A Handler made with no arguments binds to the calling thread's Looper, so setTitle must
        // be called on a thread that has one, and the task runs on that thread 500 ms later.
        Handler mainHandler = new Handler();
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (HybridTitleToolUtil.map.size() > 0) {
                    // A segment title takes precedence when both kinds are stored. If the map
                    // holds only other keys, the state lookup returns null and null is passed to
                    // setNavigationTitle.
                    if (HybridTitleToolUtil.getMapValue(HybridTitleToolUtil.SEGMENT_TITLE) != null) {
                        HybridActionSegmentTitle.HybridParamSegmentTitle segmentTitle = (HybridActionSegmentTitle.HybridParamSegmentTitle) HybridTitleToolUtil.getMapValue(HybridTitleToolUtil.SEGMENT_TITLE);
                        mNavigationView.setSegmentTitle(segmentTitle);
                    } else {
                        HybridActionTitle.HybridParamTitle hybridParamTitle = (HybridActionTitle.HybridParamTitle) HybridTitleToolUtil.getMapValue(HybridTitleToolUtil.STATE_TITLE);
                        mNavigationView.setNavigationTitle(hybridParamTitle);
                    }
                }
            }
        }, 500);
    }
}
