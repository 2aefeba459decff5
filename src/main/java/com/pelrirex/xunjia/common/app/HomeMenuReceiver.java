/*
 * Receives ACTION_CLOSE_SYSTEM_DIALOGS broadcasts and forwards them to the listener passed to the
 * constructor, based on the "reason" extra. "homekey" calls onHomeKey, "recentapps" calls
 * onRecentApps, and any other reason does nothing.
 */
package com.pelrirex.xunjia.common.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class HomeMenuReceiver extends BroadcastReceiver {

    final String reasonKey;
    final String globalActionsValue;
    final String recentAppsValue;
    final String homeKeyValue;
    private HomeMenuListener listener;

    public HomeMenuReceiver(HomeMenuListener listener) {
        reasonKey = "reason";
        globalActionsValue = "globalactions";
        recentAppsValue = "recentapps";
        homeKeyValue = "homekey";
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AppUtils.log("HomeMenuReceiver","action");
        // The listener is called without a null check, so a non-null listener must be passed in.
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
            String reason = intent.getStringExtra(reasonKey);
            // Broadcasts without a reason extra are ignored.
            if (reason != null){
                if (reason.equals(homeKeyValue)){
                    listener.onHomeKey();
                }else if (reason.equals(recentAppsValue)){
                    listener.onRecentApps();
                }
            }
        }
    }

    /**
     * Implemented by the code that registers this receiver, and called on the thread that delivers
     * the broadcast.
     */
    public interface HomeMenuListener{
        void onRecentApps();

        void onHomeKey();
    }
}
