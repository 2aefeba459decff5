/*
 * Tracks whether the app has any started activity by counting start and stop callbacks, and keeps
 * a foreground flag that flips only when that count rises from zero or falls back to zero. One
 * shared instance comes from getInstance. It only sees events once it is registered for activity
 * lifecycle callbacks, and isForground then reports the last state.
 */
package com.pelrirex.basemodule.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.pelrirex.network.utils.NetWorkLog;

/**
 * @desc:以下代码可以通过监听activity声明周期回调来监听App进入前后台事件
 */
public class AppLifecycleCallBack implements Application.ActivityLifecycleCallbacks {
    private final String TAG = "AppLifecycleCallBack";
    private static volatile AppLifecycleCallBack instance;
    /**
     * Activities started and not yet stopped. For example, A starts (1, foreground), B starts (2),
     * A stops (1, still foreground), B stops (0, background).
     */
    private int appCount;
    private boolean isForground;

    public static AppLifecycleCallBack getInstance() {
        if (instance == null) {
            synchronized (AppLifecycleCallBack.class) {
                if (instance == null) {
                    instance = new AppLifecycleCallBack();
                }
            }
        }
        return instance;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        appCount++;
        if (!isForground) {//从后台唤醒，进入前台
            isForground = true;
            NetWorkLog.d(TAG,"前台运行！");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        appCount--;
        if (!isForgroundAppValue()) {//应用程序退到后台
            isForground = false;
            NetWorkLog.d(TAG,"后台运行！");
        }
    }

    private boolean isForgroundAppValue() {
        return appCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    public boolean isForground() {
        return isForground;
    }
}
