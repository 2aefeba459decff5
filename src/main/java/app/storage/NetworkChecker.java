package app.storage;

import android.content.Context;

import net.NetworkUtil;

/** Network check used by the login and main screens. */
public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
