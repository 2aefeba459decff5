/*
 * Forwards analytics events and page views to MobclickAgent, but only while AppPrefs.isStatEnabled
 * reports statistics on; every event and page method checks that flag on each call. Turning it off
 * silences them without changing callers. Most event methods prefix their label or values with the
 * device id from DeviceUtils. setReportingDisabled and configSessionInterval set up the agent
 * itself and skip the flag check.
 */
package com.pelrirex.xunjia.common.frame.analytics;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.frame.utils.DeviceUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsUtils {

	public static void onEventStart(Context context, String eventId, String lable) {
	    if(AppPrefs.isStatEnabled(context)){
	        String cid = DeviceUtils.getDeviceId(context);
	        CommUtil.logDebug("AnalyticsUtils", "onEventStart  = " + eventId + cid );
	        // The label sent is the device id with the caller's label appended: an id of "abc" and
	        // a label of "x" give "abcx". onEventEnd sends the same form.
	        MobclickAgent.onEvent(context, eventId,cid + lable);
	    }
	}
	
	public static void onEventEnd(Context context, String eventId,String lable) {
	    if(AppPrefs.isStatEnabled(context)){
	        String cid = DeviceUtils.getDeviceId(context);
	        CommUtil.logDebug("AnalyticsUtils", "onEventEnd  = " + eventId + cid );
	        MobclickAgent.onEvent(context, eventId,cid + lable);
	    }
	}

	
	public static void onEvent(Context context, String eventId) {
	    if(AppPrefs.isStatEnabled(context)){
	        String cid = DeviceUtils.getDeviceId(context);
	        MobclickAgent.onEvent(context, eventId,cid);
	    }
	}
	
	/**
	 * Sends the label exactly as given, with no device id prefix, and logs it at error level.
	 */
	public static void onEventWithLabel(Context context, String eventId, String label) {
	    if(AppPrefs.isStatEnabled(context)){
	        CommUtil.logError("jda", "统计 event:" + eventId + " lable:" + label);
	        MobclickAgent.onEvent(context, eventId,label);
	    }
	}
	

	public static void onEventWithParams(Context context, String eventId, HashMap<String, String> pross) {
        if(AppPrefs.isStatEnabled(context)){
            String cid = DeviceUtils.getDeviceId(context);
            HashMap<String,String> map = new HashMap<>();
            // Each value gets the device id as a prefix: with id "abc", {"k":"v"} becomes
            // {"k":"abcv"}. A null value becomes "abcnull" through string concatenation, and a
            // null map throws NullPointerException here.
            for(String k:pross.keySet()){
                String v = pross.get(k);
                map.put(k,cid + v);
            }
            MobclickAgent.onEvent(context, eventId,map);
        }
	}
	
	public static void onPageStart(Context context,String pageName) {
	    if(AppPrefs.isStatEnabled(context)){
	        // Mirrors onPageEnd: this starts the page and then resumes the session, and onPageEnd
	        // ends the page and then pauses. The Only variants touch the page alone.
	        MobclickAgent.onPageStart(pageName);
	    	MobclickAgent.onResume(context);
	    }
	}
	
	public static void onPageEnd(Context context,String pageName) {
	    if(AppPrefs.isStatEnabled(context)){
			MobclickAgent.onPageEnd(pageName);
	        MobclickAgent.onPause(context);
	    }
	}

	public static void onPageStartOnly(Context context,String pageName) {
	    if(AppPrefs.isStatEnabled(context)){
			MobclickAgent.onPageStart(pageName);
	    }
	}
	
	public static void onPageEndOnly(Context context,String pageName) {
	    if(AppPrefs.isStatEnabled(context)){
			MobclickAgent.onPageEnd(pageName);
	    }
	}
	
	public static void setReportingDisabled(Context context){
		MobclickAgent.setCatchUncaughtExceptions(false);
	}
	
	
	public static void configSessionInterval(){
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
		// 60L * 1000L is 60 000 ms, passed as the session continuation time; in MANUAL mode, page
		// views come only from the page methods above.
		MobclickAgent.setSessionContinueMillis(60L * 1000L);
	}

}
