/*
 * Plain Activity base that finishes itself when a broadcast with the purchase.CLOSE action
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy, so it listens for
 * the activity's whole created lifetime. Its action differs from the one in OrderBaseActivity, so
 * each base class closes only on its own broadcast.
 */
package com.pelrirex.xunjia.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelrirex.xunjia.util.AppUtils;

public class PurchaseBaseActivity extends Activity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; unregisterReceiver throws IllegalArgumentException
        // for a receiver that was never registered.
        unregisterCloseReceiver();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCloseReceiver();
    }

    /**
     * Ignores a null context; otherwise it finishes this activity.
     */
    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != context) {
                AppUtils.log("BaseActivity", "close current activity when press exit button.");
                finish();
            }
        }
    };

    /**
     * register receiver。
     */
    private void registerCloseReceiver() {
        if (null != closeReceiver) {
            AppUtils.log("BaseActivity", "registerCloseReceiver.");
            IntentFilter intentFilter = new IntentFilter("com.pelrirex.xunjia.purchase.CLOSE");
            registerReceiver(closeReceiver, intentFilter);
        }
    }

    /**
     * unregister receiver。
     */
    private void unregisterCloseReceiver() {
        if (null != closeReceiver) {
            AppUtils.log("BaseActivity", "unRegisterCloseReceiver.");
            unregisterReceiver(closeReceiver);
        }
    }
}
