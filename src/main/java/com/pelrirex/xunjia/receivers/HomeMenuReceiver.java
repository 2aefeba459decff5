/*
 * Turns system-dialog-close broadcasts into calls on the listener passed to the constructor. When
 * the reason extra is the home-key value, onHomeKey runs, and when it is the recent-apps value,
 * onRecentApps runs. Any other reason, a missing reason or another action does nothing.
 */
package com.pelrirex.xunjia.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrirex.xunjia.util.AppUtils;

public class HomeMenuReceiver extends BroadcastReceiver {
	
	final String reasonKey = "reason";
    final String globalActionsValue = "globalactions";
    final String recentAppsValue = "recentapps";
    final String homeKeyValue = "homekey";
	/**
	 * There is no null check, so a receiver built with a null listener fails on the first matching
	 * broadcast.
	 */
	private HomeMenuListener listener;

	public HomeMenuReceiver(HomeMenuListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppUtils.logDebug("HomeMenuReceiver","action");
		if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
			String reason = intent.getStringExtra(reasonKey);
			if(reason != null){
				if(reason.equals(homeKeyValue)){
					listener.onHomeKey();
				} else if(reason.equals(recentAppsValue)){
					listener.onRecentApps();
				}
			}
		}
	}
	
	public interface HomeMenuListener {
		void onHomeKey();
		void onRecentApps();
	}

}
