/*
 * Holds pending page titles in a static map and applies one to a navigation view 500 ms after
 * setTitle is called. The map is read only when the delay ends, so puts made in that window still
 * count. A segment title, when present, takes precedence over the plain state title.
 */
package cncn.mochou.hybrid.utils;

import android.os.Handler;

import cncn.mochou.hybrid.action.MCHybridActionSegmentTitle;
import cncn.mochou.hybrid.action.MCHybridActionTitle;
import cncn.mochou.hybrid.widget.MCHybridNavigationView;

import java.util.LinkedHashMap;
import java.util.Map;

public class MCHybridTitleToolUtil {
	
	public final static String SEGMENT_TITLE = "segmentTitle";
	public final static String STATE_TITLE = "stateTitle";
	
	/**
	 * Values are stored as Object and cast back by key when read; the map is shared process-wide
	 * and has no locking.
	 */
	private static final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public static void putMap(String key, Object value) {
		map.put(key, value);
	}

	public static Object getMapValue(String key) {
		return map.get(key);
	}

	public static void clearMap() {
		map.clear();
	}
	
	public static void setStateTitle(String title) {
		MCHybridActionTitle.HybridParamTitle param = new MCHybridActionTitle.HybridParamTitle();
		param.setTitle(title);
		MCHybridTitleToolUtil.putMap(MCHybridTitleToolUtil.STATE_TITLE, param);
	}
	
	/*
	 * 延时500ms后设置标题
	 */
	public static void setTitle(final MCHybridNavigationView navigation) {
		// The Handler binds to the calling thread's Looper, so setTitle must be called on a Looper
		// thread such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// If the map holds neither title key, the state-title lookup yields null and null
				// is passed to setNavigationTitle.
				if(map.size() > 0) {
					if(MCHybridTitleToolUtil.getMapValue(SEGMENT_TITLE) == null) {
						MCHybridActionTitle.HybridParamTitle param = (MCHybridActionTitle.HybridParamTitle) MCHybridTitleToolUtil.getMapValue(STATE_TITLE);
						navigation.setNavigationTitle(param);
					} else {
						MCHybridActionSegmentTitle.MCHybridParamSegmentTitle param = (MCHybridActionSegmentTitle.MCHybridParamSegmentTitle) MCHybridTitleToolUtil.getMapValue(SEGMENT_TITLE);
						navigation.setSegmentTitle(param);
					}
				} 
			}
		}, 500L);
	

	}
	
}
