/*
 * Logs the result callbacks for tag, tag-check and alias operations under one tag and then hands
 * each callback to the JPushMessageReceiver base class. It keeps no state of its own.
 */
package com.pelrirex.xunjia.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.pelrirex.network.utils.NetWorkLog;

/**
 * 记录标签与别名操作的结果
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    private static final String TAG = "JPushDataAction_";

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        NetWorkLog.d(TAG, "onTagOperatorResult(" + context + "," + jPushMessage + ")");
        // Calling super after logging leaves the base class handling of the result unchanged; the
        // override only adds the log line.
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        NetWorkLog.d(TAG, "onCheckTagOperatorResult(" + context + "," + jPushMessage + ")");
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        NetWorkLog.d(TAG, "onAliasOperatorResult(" + context + "," + jPushMessage + ")");
        super.onAliasOperatorResult(context, jPushMessage);
    }
}
