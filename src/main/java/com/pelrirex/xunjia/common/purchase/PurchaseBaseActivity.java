/*
 * Base for plain Activity screens that finish when a broadcast whose action ends in purchase.CLOSE
 * arrives. The receiver is registered in onCreate and removed in onDestroy, so it stays active
 * even while the screen is in the background. Its action differs from the one OrderBaseActivity
 * listens for, so each broadcast closes only its own family of screens.
 */
package com.pelrirex.xunjia.common.purchase;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.pelrirex.xunjia.common.frame.utils.AppUtils;

public class PurchaseBaseActivity extends Activity {

    private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                AppUtils.logI("BaseActivity",
                        "close current activity when press exit button.");
                PurchaseBaseActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerCloseReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();
    }

    private void registerCloseReceiver() {
        if (closeReceiver != null) {
            AppUtils.logI("BaseActivity", "registerCloseReceiver.");
            IntentFilter iFilter = new IntentFilter(
                    "com.pelrirex.xunjia.common.purchase.CLOSE");
            registerReceiver(closeReceiver, iFilter);
        }
    }

    private void unregisterCloseReceiver() {
        if (closeReceiver != null) {
            AppUtils.logI("BaseActivity", "unRegisterCloseReceiver.");
            unregisterReceiver(closeReceiver);
        }
    }
}
