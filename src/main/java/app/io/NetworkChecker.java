package app.io;

import android.content.Context;

import net.NetworkUtil;

/** Network check used by the password-reset screen. */
public class NetworkChecker {

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
