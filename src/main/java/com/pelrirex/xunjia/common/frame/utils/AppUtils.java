/*
 * Static helpers that the app's screens call for logging, Gson and org.json parsing, opening and
 * closing screens with slide animations, login and session handling, dialogs and toasts, the
 * keyboard, sizes, device and network checks, URL and query building, and phone and ID checks.
 * Many public methods are one-line aliases that forward to one implementation, so a change in
 * behaviour belongs in that implementation (out, parseJson, startActivity, startActivityForResult,
 * finishActivity, gotoLogin, handleInvalidSession, applyBackground, adjustForStatusBar,
 * toNameValuePairs). State shared across calls lives in static fields: the application context,
 * set by init or looked up on first use, the retry counter of the server-time fetch, and the
 * camera Uri fields that openCamera fills. Several helpers only forward to CommUtil, UserStore,
 * UserSession, ToastHelper or HttpRequest.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.LoginActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.entities.UpdateInfo;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;
import com.pelrirex.xunjia.common.frame.http.HttpRequest;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's helpers: logging, JSON, starting and closing screens, keyboard, sizes, the
 * login/session checks and small text helpers. Many screens call the same helper under
 * different names; those names are kept side by side here.
 */
public class AppUtils {

    /**
     * Default log tag, used by the overloads that take no tag and by out when the tag passed is
     * null.
     */
    private static final String TAG = "xunjia";
    /** The status value of a successful reply. */
    public static final int STATUS_SUCCESS = 1;
    /** How often the server time was fetched again after a failure. */
    public static int retryCount = 0;
    /** Where the camera writes the photo taken last. */
    public static Uri cameraPhotoUri;
    /**
     * openCamera sets tempUri and cameraUri to the same Uri as cameraPhotoUri, so a screen reading
     * any of the three names gets the photo taken last.
     */
    public static Uri tempUri;
    public static Uri cameraUri;

    /**
     * Holds the application context for the process's lifetime; init sets it, or getContext fills
     * it on first use.
     */
    private static Context appContext;
    /**
     * One shared Gson instance for all parsing and serializing here; Gson instances can be shared
     * between threads.
     */
    private static final Gson GSON = new Gson();

    /**
     * The application context is kept rather than the passed one, so the static field does not
     * hold a screen alive after it closes; the passed context is kept only when
     * getApplicationContext returns null.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The application's context (the running Application when init was not called). */
    public static Context getContext() {
        // Lazy lookup for when init was not called: ActivityThread.currentApplication is called
        // through reflection and its result is cached in appContext.
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                appContext = (Context) app;
            } catch (Exception e) {
                // On failure nothing is cached, so the next call tries the lookup again.
                return null;
            }
        }
        return appContext;
    }

    // ------------------------------------------------------------------ logging

    private static void out(int level, String tag, String msg) {
        // Log.println needs a non-null message, so a null msg is logged as the text "null"; a null
        // tag falls back to TAG.
        Log.println(level, tag == null ? TAG : tag, msg == null ? "null" : msg);
    }

    /**
     * Each logging overload maps onto out with a fixed level; the DEBUG group runs from here to
     * printLog and logWithTag, the INFO group follows.
     */
    public static void log(String msg) { out(Log.DEBUG, TAG, msg); }
    public static void log(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    /**
     * The stack trace of t goes after a newline in the same entry; Log.getStackTraceString returns
     * "" for a null throwable, so only the message and the newline remain.
     */
    public static void log(String tag, String msg, Throwable t) { out(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(t)); }
    public static void logDebug(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    /**
     * Goes through log(tag, msg, t), so it writes at DEBUG exactly like that overload.
     */
    public static void logDebug(String tag, String msg, Throwable t) { log(tag, msg, t); }
    public static void logD(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    public static void debug(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    public static void debugLog(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    public static void printLog(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    public static void logWithTag(String tag, String msg) { out(Log.DEBUG, tag, msg); }
    public static void logInfo(String msg) { out(Log.INFO, TAG, msg); }
    public static void logInfo(String tag, String msg) { out(Log.INFO, tag, msg); }
    public static void logInfo(String tag, String msg, Throwable t) { out(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(t)); }
    public static void logI(String tag, String msg) { out(Log.INFO, tag, msg); }
    public static void info(String tag, String msg) { out(Log.INFO, tag, msg); }
    public static void infoLog(String tag, String msg) { out(Log.INFO, tag, msg); }
    public static void i(String msg) { out(Log.INFO, TAG, msg); }
    public static void print(String msg) { out(Log.DEBUG, TAG, msg); }
    /**
     * VERBOSE, WARN and ERROR each have their own overloads here; logWarning is the only one of
     * them that uses the default tag.
     */
    public static void logV(String tag, String msg) { out(Log.VERBOSE, tag, msg); }
    public static void logVerbose(String tag, String msg) { out(Log.VERBOSE, tag, msg); }
    public static void logWarn(String tag, String msg) { out(Log.WARN, tag, msg); }
    public static void logWarning(String msg) { out(Log.WARN, TAG, msg); }
    public static void logError(String tag, String msg) { out(Log.ERROR, tag, msg); }
    public static void logE(String tag, String msg) { out(Log.ERROR, tag, msg); }

    /**
     * Logs the screen's full class name at DEBUG; activity must not be null.
     */
    public static void logActivity(Activity activity) {
        out(Log.DEBUG, TAG, "activity: " + activity.getClass().getName());
    }

    // ------------------------------------------------------------------ JSON

    /** Parses a reply into the model; null when the text is not such JSON. */
    @SuppressWarnings("unchecked")
    public static <T> T parseJson(String json, Class<T> cls) {
        // Any failure, such as JsonSyntaxException for malformed text or a JSON shape that does
        // not match the model, is logged and turned into null, so callers must check the result
        // for null.
        try {
            return GSON.fromJson(json, cls);
        } catch (Exception e) {
            logError("AppUtils", "parseJson: " + e);
            return null;
        }
    }

    /**
     * Overload for generic targets such as a Type from a TypeToken for List<Model>; the result is
     * cast to T at the call site, so a wrong Type shows up there as a ClassCastException.
     */
    public static <T> T parseJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            logError("AppUtils", "parseJson: " + e);
            return null;
        }
    }

    /**
     * fromJson and parseObject are aliases of parseJson with the same null-on-failure result.
     */
    public static <T> T fromJson(String json, Class<T> cls) { return parseJson(json, cls); }
    public static <T> T fromJson(String json, Type type) { return parseJson(json, type); }
    public static <T> T parseObject(String json, Class<T> cls) { return parseJson(json, cls); }

    /**
     * Serializes with the shared Gson; Gson writes a null object as the text "null".
     */
    public static String toJson(Object o) {
        return GSON.toJson(o);
    }

    /** The "data" member of a reply as text (a string value as it is); "" when absent. */
    public static String parseData(String json) {
        // Parses the whole reply as a JSON object and reads only its "data" member.
        try {
            JSONObject obj = new JSONObject(json);
            Object data = obj.opt("data");
            // Absent data and JSON null both give "", so callers cannot tell the two apart.
            if (data == null || data == JSONObject.NULL) {
                return "";
            }
            // A string value comes back without quotes; objects, arrays, numbers and booleans come
            // back as their JSON text. {"data":{"a":1}} gives {"a":1}, {"data":"x"} gives x,
            // {"data":5} gives 5.
            return data instanceof String ? (String) data : data.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static String parseResponse(String json) { return parseData(json); }

    /** One member of a JSON object as text; "" when absent or not JSON. */
    public static String getJsonValue(String json, String key) {
        try {
            // optString turns non-string values into text, so {"n":5} with key n gives "5"; an
            // absent key gives the fallback "".
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            return "";
        }
    }

    /** A copy of a list of serializable items (through serialization); the callers handle its failures. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> deepCopy(List<T> src) throws java.io.IOException, ClassNotFoundException {
        // A null list gives null; an empty list gives a new empty list.
        if (src == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        // The items are first put into an ArrayList so the written object is always a serializable
        // list whatever class src has; each item must itself be Serializable or
        // NotSerializableException reaches the caller.
        oos.writeObject(new ArrayList<T>(src));
        oos.close();
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
        // The returned ArrayList holds new copies of every item, so changing them does not touch
        // the items of src.
        return (List<T>) ois.readObject();
    }

    // ------------------------------------------------------------------ screens

    private static void slideIn(Activity a) {
        // The new screen slides in from the right while the old one fades out to the left;
        // overridePendingTransition only applies when called straight after startActivity or
        // finish.
        a.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
    }

    private static void slideOut(Activity a) {
        // Mirror of slideIn for closing: the screen below comes back from the left and the closed
        // one slides out to the right.
        a.overridePendingTransition(R.anim.alpha_in_left, R.anim.slide_out_right);
    }

    /**
     * The Activity overload that starts a screen with the slide-in animation; most other start
     * helpers end here.
     */
    public static void startActivity(Activity a, Intent intent) {
        a.startActivity(intent);
        slideIn(a);
    }

    public static void startActivity(Activity a, Class<?> cls) {
        startActivity(a, new Intent(a, cls));
    }

    /**
     * A non-Activity context has no task of its own to join, so FLAG_ACTIVITY_NEW_TASK is needed;
     * that path gets no animation because overridePendingTransition exists only on Activity.
     */
    public static void startActivity(Context c, Intent intent) {
        if (c instanceof Activity) {
            startActivity((Activity) c, intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    /** Starts the screen for a result with the request code. */
    public static void startActivity(Activity a, Intent intent, int requestCode) {
        // Despite its name, this overload starts the screen for a result, and the result comes
        // back to a's onActivityResult with requestCode.
        startActivityForResult(a, intent, requestCode);
    }

    public static void startActivityForResult(Activity a, Intent intent, int requestCode) {
        a.startActivityForResult(intent, requestCode);
        slideIn(a);
    }

    /**
     * Started through the support fragment, so the result is delivered to that fragment's
     * onActivityResult; the animation runs only while the fragment is attached, when getActivity
     * is non-null.
     */
    public static void startActivityForResult(android.support.v4.app.Fragment f, Intent intent, int requestCode) {
        f.startActivityForResult(intent, requestCode);
        if (f.getActivity() != null) {
            slideIn(f.getActivity());
        }
    }

    /**
     * Same as the support-library overload, for androidx fragments.
     */
    public static void startActivityForResult(androidx.fragment.app.Fragment f, Intent intent, int requestCode) {
        f.startActivityForResult(intent, requestCode);
        if (f.getActivity() != null) {
            slideIn(f.getActivity());
        }
    }

    /**
     * Aliases of startActivityForResult for an Activity, with the same animation and result
     * delivery.
     */
    public static void startForResult(Activity a, Intent intent, int requestCode) { startActivityForResult(a, intent, requestCode); }
    public static void launchForResult(Activity a, Intent intent, int requestCode) { startActivityForResult(a, intent, requestCode); }
    public static void launchActivityForResult(Activity a, Intent intent, int requestCode) { startActivityForResult(a, intent, requestCode); }
    public static void openActivityForResult(Activity a, Intent intent, int requestCode) { startActivityForResult(a, intent, requestCode); }

    /**
     * Aliases of the animated startActivity(Activity, Intent).
     */
    public static void launchActivity(Activity a, Intent intent) { startActivity(a, intent); }
    public static void launch(Activity a, Intent intent) { startActivity(a, intent); }
    public static void openActivity(Activity a, Intent intent) { startActivity(a, intent); }
    public static void openPage(Activity a, Intent intent) { startActivity(a, intent); }
    public static void startPage(Activity a, Intent intent) { startActivity(a, intent); }
    public static void startActivityAnim(Activity a, Intent intent) { startActivity(a, intent); }
    public static void startActivityAnimated(Activity a, Intent intent) { startActivity(a, intent); }
    public static void startActivityWithAnim(Activity a, Intent intent) { startActivity(a, intent); }
    public static void startWithAnim(Activity a, Intent intent) { startActivity(a, intent); }
    public static void startActivityIntent(Activity a, Intent intent) { startActivity(a, intent); }

    /** Starts the screen unless no app can open the intent. */
    public static void startActivitySafely(Activity a, Intent intent) {
        // Only ActivityNotFoundException is caught and logged; other failures, such as a
        // SecurityException, still reach the caller.
        try {
            startActivity(a, intent);
        } catch (ActivityNotFoundException e) {
            logError("AppUtils", "no activity for " + intent);
        }
    }

    public static void startActivitySafe(Activity a, Intent intent) { startActivitySafely(a, intent); }

    /** Starts the screen with the given launch flags. */
    public static void startActivityWithMode(Activity a, Intent intent, int flags) {
        // The flags are added to those the intent already carries, and the intent is changed in
        // place, so reusing it later keeps them.
        intent.addFlags(flags);
        startActivity(a, intent);
    }

    public static void finishActivity(Activity a) {
        // The screen is finished first and the slide-out is set straight after, which is the order
        // overridePendingTransition needs.
        a.finish();
        slideOut(a);
    }

    public static void closeActivity(Activity a) { finishActivity(a); }
    public static void goBack(Activity a) { finishActivity(a); }
    public static void finishWithAnim(Activity a) { finishActivity(a); }
    public static void finishWithAnimation(Activity a) { finishActivity(a); }
    public static void finishPage(Activity a) { finishActivity(a); }
    public static void exitActivity(Activity a) { finishActivity(a); }
    public static void exit(Activity a) { finishActivity(a); }

    /** Closes the screen and goes back to the main screen. */
    public static void finishToHome(Activity a) {
        // CLEAR_TOP with SINGLE_TOP means that if the main screen is already in the stack, the
        // screens above it are closed and that instance gets onNewIntent instead of a new one
        // being created; the current screen is then finished with the slide-out.
        Intent intent = new Intent(a, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        a.startActivity(intent);
        finishActivity(a);
    }

    /** Closes every screen of the app's stack and opens the login screen. */
    public static void clearStack(Activity a) {
        // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK; the app's
        // whole task is cleared and the login screen becomes its only screen, with no slide
        // animation.
        Intent intent = new Intent(a, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        a.startActivity(intent);
    }

    // ------------------------------------------------------------------ session / login

    /** Logs out locally: the stored user, login state and session go. */
    public static void clearLoginState(Context c) {
        // Clears the persisted login flag, then the stored user, then the in-memory session user;
        // no screen is opened here.
        UserStore.setLoginState(c, false);
        UserStore.saveUser(c, null);
        UserSession.setUser(null);
    }

    /** Opens the login screen. */
    public static void gotoLogin(Activity a) {
        // The login screen is pushed on top of the current stack with no clearing flags, and
        // stored login state is not touched.
        Intent intent = new Intent(a, LoginActivity.class);
        a.startActivity(intent);
        slideIn(a);
    }

    public static void goLogin(Activity a) { gotoLogin(a); }
    public static void toLogin(Activity a) { gotoLogin(a); }
    public static void redirectToLogin(Activity a) { gotoLogin(a); }
    public static void showLoginDialog(Activity a) { gotoLogin(a); }
    public static void showLoginPrompt(Activity a) { gotoLogin(a); }

    /** The login has run out: the user is told and the login screen opens. */
    public static void handleLoginExpired(Activity a) {
        // Only tells the user and opens the login screen; clearing the stored user and login flag
        // is left to clearLoginState.
        Toast.makeText(a, R.string.error_login_expired, Toast.LENGTH_SHORT).show();
        gotoLogin(a);
    }

    public static void showLoginExpired(Activity a) { handleLoginExpired(a); }

    /**
     * The server time offset is not known ("-158"): it is fetched again (at most three tries in a
     * row) and stored, so that the screen's next try can sign its request.
     */
    public static void handleInvalidSession(final Activity a) {
        // The toast is shown on every try, including each retry that retry starts.
        ToastHelper.showErrorToastRes(a, R.string.error_session_retry, null);
        // Every failure callback leads to retry, which may call this method again, so the whole
        // fetch runs once more.
        HttpRequest.send(ApiUrls.baseUrl + ApiUrls.serviceTimePath, null, new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // The offset computed from the reply is stored in both places: UserStore persists
                // it and UserSession keeps it for the current run.
                String interval = CommUtil.calcServiceTimeDiff(json);
                UserStore.setInterval(a, interval);
                UserSession.setInterval(interval);
                // Resetting after a success gives a later failure a fresh set of retries.
                retryCount = 0;
            }

            @Override
            public void onServiceError(int code) {
                retry(a);
            }

            @Override
            public void onResponseError(int code) {
                retry(a);
            }

            @Override
            public void onResolveDataError(Exception e) {
                retry(a);
            }
        }, false, null);
    }

    /**
     * retryCount is static, so all screens share one counter. Trace: the first failure raises it 0
     * to 1 and sends again, then 1 to 2, then 2 to 3; the fourth failure finds 3, resets to 0 and
     * stops, so at most four requests go out in a row.
     */
    private static void retry(Activity a) {
        if (retryCount < 3) {
            retryCount++;
            handleInvalidSession(a);
        } else {
            // The counter is reset so the next invalid-session event starts from zero again; no
            // further message is shown when the retries run out.
            retryCount = 0;
        }
    }

    /**
     * Aliases that all lead to the server-time refetch of handleInvalidSession.
     */
    public static void handleSessionError(Activity a) { handleInvalidSession(a); }
    public static void handleTimeOffsetError(Activity a) { handleInvalidSession(a); }
    public static void handleAbnormalState(Activity a) { handleInvalidSession(a); }
    public static void handleAbnormalAccount(Activity a) { handleInvalidSession(a); }

    /** The phone's date is off from the server's: the user is asked to set it. */
    public static void handleDateMode(Activity a) {
        // Only shows the message; nothing here changes the device date or retries a request.
        ToastHelper.showErrorToastRes(a, R.string.error_date_wrong, null);
    }

    public static void handleDateStatus(Activity a) { handleDateMode(a); }

    /** Whether the certification mask has none of the "not certified" flags. */
    public static boolean isCertified(int certMask) {
        // Same check as AppLog.isCertMaskPresent, done by CommUtil.hasNoRestrictedFlags.
        return CommUtil.hasNoRestrictedFlags(certMask);
    }

    // ------------------------------------------------------------------ dialogs and toasts

    public static ProgressDialog showProgressDialog(Context c, String message) {
        // Shown at once and returned, so the caller keeps it and must dismiss it.
        ProgressDialog d = createProgressDialog(c, message);
        d.show();
        return d;
    }

    public static ProgressDialog createProgressDialog(Context c, String message) {
        // Taps outside do not close the dialog, but it stays cancelable with the back key because
        // setCancelable is left at its default.
        ProgressDialog d = new ProgressDialog(c);
        d.setCanceledOnTouchOutside(false);
        // A null or empty message falls back to the loading string resource.
        d.setMessage(TextUtils.isEmpty(message) ? c.getString(R.string.loading) : message);
        return d;
    }

    /**
     * The int overloads resolve the string resource first and then take the String path.
     */
    public static ProgressDialog showProgressDialog(Context c, int messageRes) { return showProgressDialog(c, c.getString(messageRes)); }
    public static ProgressDialog createLoadingDialog(Context c, String message) { return createProgressDialog(c, message); }
    public static ProgressDialog showLoadingDialog(Context c, String message) { return showProgressDialog(c, message); }
    public static ProgressDialog showLoadingDialog(Context c, int messageRes) { return showProgressDialog(c, c.getString(messageRes)); }
    public static ProgressDialog showLoadingAlert(Context c, String message) { return showProgressDialog(c, message); }

    public static void showToast(Context c, int resId) {
        // Short-duration toast shown on the given context; the String overload below behaves the
        // same.
        Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }

    /** Checks for a new version of the app (forced when asked) with the server's update info. */
    public static void showUpdateDialog(Activity a, boolean isAutoCheck, UpdateInfo updateInfo) {
        // Only the main screen can run the update check; on any other screen the call does
        // nothing.
        if (a instanceof MainActivity) {
            CommUtil.checkAppUpdate((MainActivity) a, isAutoCheck, updateInfo);
        }
    }

    public static void installApk(Context c) {
        // Installs the file named in UserSession.apkFileName from UserSession.downloadDir.
        installApk(c, UserSession.apkFileName);
    }

    public static void installApk(Context c, String fileName) {
        // ACTION_VIEW with the APK MIME type hands the file to the package installer; NEW_TASK is
        // set because c need not be an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(UserSession.downloadDir, fileName)),
                "application/vnd.android.package-archive");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(c, "com.pelrirex.xunjia.fileProvider",
                    new File(UserSession.downloadDir, fileName)), "application/vnd.android.package-archive");
        }
        try {
            // Only ActivityNotFoundException is caught, and it is logged without telling the user.
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("AppUtils", "no installer");
        }
    }

    // ------------------------------------------------------------------ keyboard

    public static void hideSoftInput(Context c, View v) {
        // Hiding needs the window token of a view in the focused window; a null view or missing
        // service means nothing happens.
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && v != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context c, View v) { hideSoftInput(c, v); }
    public static void hideInput(Context c, View v) { hideSoftInput(c, v); }

    /**
     * Falls back to the decor view when nothing has focus, so a window token is always available.
     */
    public static void hideKeyboard(Activity a) {
        View v = a.getCurrentFocus();
        hideSoftInput(a, v != null ? v : a.getWindow().getDecorView());
    }

    public static void showSoftInput(Context c, View v) {
        // Focus is requested first because the input method only opens for the focused view;
        // SHOW_IMPLICIT marks this as a non-forced request that the system may ignore. v must not
        // be null.
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Context c, View v) { showSoftInput(c, v); }

    /** A touch on the view (the screen's dimmed background) closes the screen. */
    public static void setupDismissOnTouch(final Context c, View v) {
        // With a null view no listener is set.
        if (v == null) {
            return;
        }
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The screen closes only on ACTION_UP, so a tap closes it once; returning true for
                // every event consumes the touches, so the view's own click handling does not run.
                if (event.getAction() == MotionEvent.ACTION_UP && c instanceof Activity) {
                    finishActivity((Activity) c);
                }
                return true;
            }
        });
    }

    // ------------------------------------------------------------------ sizes and backgrounds

    public static int dpToPx(Context c, float dp) {
        // applyDimension multiplies dp by the screen density and the cast truncates: 10 dp at
        // density 2.75 gives 27.5, returned as 27.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                c.getResources().getDisplayMetrics());
    }

    public static int dp2px(Context c, float dp) { return dpToPx(c, dp); }
    public static int dip2px(Context c, float dp) { return dpToPx(c, dp); }
    public static int dipToPx(Context c, float dp) { return dpToPx(c, dp); }

    public static void setBackground(View v, int resId) {
        // setBackgroundResource can replace the view's padding with the drawable's own padding, so
        // the four paddings are saved first and set back afterwards.
        int l = v.getPaddingLeft(), t = v.getPaddingTop(), r = v.getPaddingRight(), b = v.getPaddingBottom();
        v.setBackgroundResource(resId);
        v.setPadding(l, t, r, b);
    }

    public static void setBackgroundResource(View v, int resId) { setBackground(v, resId); }
    /**
     * The Context, View overloads set the app background colour, unlike setBackground(View, int),
     * which sets a drawable resource.
     */
    public static void setBackground(Context c, View v) { applyBackground(c, v); }
    public static void setViewBackground(Context c, View v) { applyBackground(c, v); }
    public static void setViewBackground(View v, int resId) { setBackground(v, resId); }

    /** The screen's root gets the app's background colour. */
    public static void applyBackground(Context c, View v) {
        if (v != null) {
            // A null view is skipped; otherwise the colour is read from the app_bg resource each
            // call.
            v.setBackgroundColor(c.getResources().getColor(R.color.app_bg));
        }
    }

    public static void setupBackground(Context c, View v) { applyBackground(c, v); }
    public static void setBgView(Context c, View v) { applyBackground(c, v); }
    public static void setupLayout(Context c, View v) { applyBackground(c, v); }
    public static void setupDialogBackground(Context c, View v) { applyBackground(c, v); }
    public static void initDialogBackground(Context c, View v) { applyBackground(c, v); }

    /** The title bar leaves room for the status bar. */
    public static void adjustForStatusBar(Context c, View v) {
        if (v == null) {
            return;
        }
        // Reads the platform's status_bar_height dimension by name; when it is not found the id is
        // 0 and no padding is added.
        int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int h = id > 0 ? c.getResources().getDimensionPixelSize(id) : 0;
        // The tag marks views already adjusted, so repeated calls or several aliases add the
        // height only once: top padding 8 plus a 63 px bar gives 71, and a second call leaves 71.
        if (v.getTag(R.id.tag_status_bar_padding) == null) {
            v.setTag(R.id.tag_status_bar_padding, Boolean.TRUE);
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop() + h, v.getPaddingRight(), v.getPaddingBottom());
        }
    }

    public static void adjustRootView(Context c, View v) { adjustForStatusBar(c, v); }
    public static void applyTopInset(Context c, View v) { adjustForStatusBar(c, v); }
    public static void setStatusBarPadding(Context c, View v) { adjustForStatusBar(c, v); }
    public static void initTitleBar(Context c, View v) { adjustForStatusBar(c, v); }

    // ------------------------------------------------------------------ device and network

    public static boolean isNetworkAvailable(Context c) {
        // A missing connectivity service counts as no network.
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // Needs the ACCESS_NETWORK_STATE permission; no active network or one that is not
        // connected gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context c) { return isNetworkAvailable(c); }

    public static boolean isWifiConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only for a connected network of TYPE_WIFI, so a connected mobile network gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getDeviceId(Context c) {
        // The system's ANDROID_ID for this app and device, with null mapped to "".
        String id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int getVersionCode(Context c) {
        try {
            // The int versionCode from the package manager; any failure gives 0.
            PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context c) {
        try {
            PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            // A missing versionName or any failure gives "".
            return pi.versionName == null ? "" : pi.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isServiceRunning(Context c, String serviceName) {
        ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Looks at up to 100 running services; from Android O this list holds only the caller's
        // own services. serviceName must be the full class name, since it is compared with equals.
        List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /** The web view's user agent with the app's mark and version. */
    public static String buildUserAgent(Context c, String userAgent) {
        // A null user agent is treated as "".
        String ua = userAgent == null ? "" : userAgent;
        String mark = " xunjia_app/" + getVersionName(c);
        // The app mark is added only when missing, so repeated calls do not stack it: a user agent
        // without the mark gets a space, the mark and the version name appended, and one that
        // already has it comes back unchanged.
        return ua.contains("xunjia_app/") ? ua : ua + mark;
    }

    public static String getUserAgent(Context c, String userAgent) { return buildUserAgent(c, userAgent); }

    // ------------------------------------------------------------------ phone, SMS, clipboard, camera

    /** Dials a bare number or a "tel:" link. */
    public static void callPhone(String phone, Context c) {
        // The "tel:" prefix is added only when missing, so "123" becomes "tel:123" and "tel:123"
        // stays as it is; ACTION_DIAL opens the dialer with the number filled in but does not
        // place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.valueOf(phone).startsWith("tel:") ? phone : "tel:" + phone));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("AppUtils", "no dialer");
        }
    }

    /** A "tel:" link (or a bare number) opens the dialer. */
    public static void dial(String url, Context c) {
        // The "tel:" prefix is stripped here and added back by callPhone, so both forms end as
        // "tel:" plus the number; url must not be null.
        String phone = url.startsWith("tel:") ? url.substring(4) : url;
        callPhone(phone, c);
    }

    public static void sendSms(String content, Activity a) {
        // "smsto:" with no number lets the user pick the recipient; the text goes in the
        // "sms_body" extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", content);
        try {
            a.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("AppUtils", "no sms app");
        }
    }

    public static void sendSms(String phone, String content, Activity a) {
        // Same as the one-argument overload, with the recipient filled in from phone.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", content);
        try {
            a.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("AppUtils", "no sms app");
        }
    }

    public static void copyToClipboard(Context c, String text) {
        // Forwards to CommUtil.copyToClipboard.
        CommUtil.copyToClipboard(c, text);
    }

    /** Opens the camera; the photo goes to a new file whose address is kept in cameraPhotoUri. */
    public static void openCamera(Activity a, int requestCode, View alertLayout) {
        try {
            // UserSession.photoCacheDir is used when non-empty, otherwise the app's cache
            // directory; photoCacheDir must not be null, since its length is read.
            File dir = new File(UserSession.photoCacheDir.length() > 0 ? UserSession.photoCacheDir
                    : a.getCacheDir().getAbsolutePath());
            // The result of mkdirs is not checked; a directory that already exists is fine.
            dir.mkdirs();
            // The current time in milliseconds names the file, so each photo gets a new file.
            Uri uri = Uri.fromFile(new File(dir, System.currentTimeMillis() + ".jpg"));
            // The Uri is stored before the camera starts so it is already set when the result
            // reaches the screen.
            cameraPhotoUri = uri;
            tempUri = uri;
            cameraUri = uri;
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // With EXTRA_OUTPUT the camera writes the full image to that file, so the result
            // intent may carry no image data; the result reaches a's onActivityResult with
            // requestCode.
            a.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // When no camera app exists, the error toast is placed in alertLayout if it is a
            // ViewGroup, otherwise null is passed.
            ToastHelper.showErrorToast(a, a.getString(R.string.error_no_camera),
                    alertLayout instanceof ViewGroup ? (ViewGroup) alertLayout : null);
        }
    }

    public static void takePhoto(Activity a, int requestCode, View alertLayout) { openCamera(a, requestCode, alertLayout); }

    /** Opens a web address in the browser. */
    public static void openUrl(Context c, String url) {
        // The address goes through formatUrl first, so a bare host and path gets an http scheme
        // before parsing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(formatUrl(url)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            c.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logError("AppUtils", "no browser");
        }
    }

    public static void openWebPage(Context c, String url) { openUrl(c, url); }

    // ------------------------------------------------------------------ URLs and parameters

    /** Adds "http://" to an address without a scheme. */
    public static String formatUrl(String url) {
        // A null or empty address gives "".
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String u = url.trim();
        if (!u.contains("://") && !u.startsWith("tel:") && !u.startsWith("mailto:")) {
            u = "http://" + u;
        }
        return u;
    }

    public static String formatUrl(String url, String params) {
        String u = formatUrl(url);
        if (TextUtils.isEmpty(params)) {
            return u;
        }
        return u + (u.contains("?") ? "&" : "?") + params;
    }

    public static boolean isUtf8(String text) {
        if (text == null) {
            return false;
        }
        // Each char is taken as one byte (chars above 0xFF become '?'), those bytes are decoded as
        // UTF-8, and the text passes when decoding made no replacement char and re-encoding gives
        // the same byte count. "abc" passes; the single char é is byte E9, an invalid UTF-8 start
        // on its own, so it fails.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        return new String(bytes, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8).length == bytes.length
                && !new String(bytes, StandardCharsets.UTF_8).contains("\uFFFD");
    }

    public static String urlEncode(String s) {
        try {
            // A null input is encoded as "", and spaces become "+" rather than %20, as URLEncoder
            // does.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    public static String encodeUrl(String s) { return urlEncode(s); }

    /** The path segments of an address after its host ("/a/b/42" gives a, b, 42), last first. */
    public static List<String> parsePathParams(String url) {
        // Null or empty addresses, and addresses without a path, give an empty list.
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(url)) {
            return list;
        }
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return list;
        }
        String[] parts = path.split("/");
        for (int i = parts.length - 1; i >= 0; i--) {
            if (parts[i].length() > 0) {
                list.add(parts[i]);
            }
        }
        return list;
    }

    /** One query parameter of an address; null when absent. */
    public static String getUrlParameter(String url, String key) {
        try {
            // Uri.getQueryParameter throws for opaque addresses such as "mailto:x" and Uri.parse
            // throws on null; both give null, the same as an absent key.
            return Uri.parse(url).getQueryParameter(key);
        } catch (Exception e) {
            return null;
        }
    }

    /** The map's entries sorted by key, as "k=v" pairs. */
    public static List<String> toNameValuePairs(Map<String, ?> map) {
        List<String> list = new ArrayList<String>();
        // The TreeMap copy sorts keys in natural, case-sensitive order, so the pair order does not
        // depend on the map class; map must be non-null and have no null key. {b=2, a=null} gives
        // "a=", "b=2".
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(map).entrySet()) {
            list.add(e.getKey() + "=" + (e.getValue() == null ? "" : String.valueOf(e.getValue())));
        }
        return list;
    }

    public static List<String> toQueryParams(Map<String, ?> map) { return toNameValuePairs(map); }
    public static List<String> buildParams(Map<String, ?> map) { return toNameValuePairs(map); }

    /** "k=v&k2=v2" from pairs. */
    public static String buildQueryString(List<String> pairs) {
        // Joins the pairs as they are, without encoding; an empty list gives "".
        return TextUtils.join("&", pairs);
    }

    /** "k=v&k2=v2" with the values URL-encoded, from pairs. */
    public static String encodeParams(List<String> pairs) {
        List<String> out = new ArrayList<String>();
        for (String p : pairs) {
            // Splits at the first '=', so only the value part is encoded and a value keeping later
            // '=' signs survives: "q=a b=c" becomes "q=a+b%3Dc". A pair with no '=' is kept
            // unchanged and keys are never encoded.
            int i = p.indexOf('=');
            out.add(i < 0 ? p : p.substring(0, i + 1) + urlEncode(p.substring(i + 1)));
        }
        return TextUtils.join("&", out);
    }

    /**
     * Sorted by key through toNameValuePairs, then values encoded.
     */
    public static String encodeParams(Map<String, ?> map) { return encodeParams(toNameValuePairs(map)); }

    /**
     * Sorted by key but not encoded, unlike encodeParams(Map).
     */
    public static String buildQuery(Map<String, String> map) { return buildQueryString(toNameValuePairs(map)); }

    /** Encodes the values of a "k=v&..." text. */
    public static String encodeQuery(String query) {
        List<String> pairs = new ArrayList<String>();
        // Empty pieces from "&&" or a trailing '&' are dropped; the values must be raw, since
        // existing %xx sequences are encoded again ("%20" becomes "%2520"). query must not be
        // null.
        for (String p : query.split("&")) {
            if (p.length() > 0) {
                pairs.add(p);
            }
        }
        return encodeParams(pairs);
    }

    // ------------------------------------------------------------------ text

    /** A price with at most two decimals ("12", "12.5"). */
    public static String formatPrice(double price) {
        // "0.##" drops trailing zeros and rounds to two decimals with DecimalFormat's default
        // HALF_EVEN: 12.0 gives "12", 12.50 gives "12.5", 2.125 gives "2.12". The decimal
        // separator follows the default locale.
        return new DecimalFormat("0.##").format(price);
    }

    /** Fills each %s of the template with the uid (the avatar address of a user). */
    public static String format(String uid, String template) {
        // Counts the "%s" markers, stepping two chars past each so "%s%s" counts as two, and
        // passes the uid once per marker. "h/%s/p/%s.jpg" with uid 7 gives "h/7/p/7.jpg"; other %
        // specifiers in the template would make String.format throw.
        int n = 0;
        for (int i = template.indexOf("%s"); i >= 0; i = template.indexOf("%s", i + 2)) {
            n++;
        }
        Object[] args = new Object[n];
        for (int i = 0; i < n; i++) {
            args[i] = uid;
        }
        return String.format(template, args);
    }

    public static String formatUidUrl(String uid, String template) { return format(uid, template); }

    /** The avatar address of a user from a path template on the base address. */
    public static String formatPhotoUrl(String uid, String pathTemplate) {
        // The template is appended to ApiUrls.baseUrl before the uid is filled in, so it must be a
        // path relative to that base.
        return format(uid, ApiUrls.baseUrl + pathTemplate);
    }

    /** The chat object of the current user with another: the other user's uid (the chat sends it as to_uid). */
    public static String buildChatId(String myUid, String otherUid) {
        // Returns otherUid unchanged.
        return otherUid;
    }

    public static String getChatObjId(String myUid, String otherUid) { return buildChatId(myUid, otherUid); }
    public static String getChatTargetId(String myUid, String otherUid) { return buildChatId(myUid, otherUid); }

    /** A degrees/minutes/seconds GPS value ("d/1,m/1,s/100") as a signed decimal. */
    public static float parseGpsCoordinate(String value, String ref) {
        // Forwards to CommUtil.parseCoordinate.
        return CommUtil.parseCoordinate(value, ref);
    }

    /** Whether more rows are left to load. */
    public static boolean hasMore(int total, int loaded) {
        // Loading stops once loaded reaches total: total 20 with 20 loaded gives false, with 10
        // loaded gives true.
        return loaded < total;
    }

    public static boolean hasMorePages(int total, int loaded) { return hasMore(total, loaded); }

    public static boolean hasMorePages(String total, int loaded) { return hasMore(total, loaded); }

    public static boolean hasMore(String total, int loaded) {
        try {
            // The total text is trimmed and parsed; a null, empty or non-numeric total gives
            // false, so paging stops.
            return hasMore(Integer.parseInt(total.trim()), loaded);
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ phones and ID cards

    public static boolean isMobilePhone(String phone) {
        // Exactly 11 digits starting with 1 after trimming; a country prefix, inner spaces or
        // dashes fail.
        return phone != null && phone.trim().matches("^1\\d{10}$");
    }

    public static boolean isPhoneNumber(String phone) { return isMobilePhone(phone); }
    public static boolean isValidPhone(String phone) { return isMobilePhone(phone); }
    public static boolean isMobileNumber(String phone) { return isMobilePhone(phone); }

    /** A Chinese resident ID number (18 digits, last may be X, with a valid check digit). */
    public static boolean isValidIdentityNo(String id) {
        // The format check runs first, so each of the first 17 chars is a digit and charAt minus
        // '0' lies in 0 to 9.
        if (id == null || !id.matches("^\\d{17}[\\dXx]$")) {
            return false;
        }
        // Weights and check chars of the MOD 11-2 scheme that these ID numbers use; the weighted
        // sum of the first 17 digits modulo 11 picks the check char, so a remainder of 0 expects
        // '1' and a remainder of 2 expects 'X'.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] check = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        // toUpperCase lets a lower-case x pass as the check char.
        return Character.toUpperCase(id.charAt(17)) == check[sum % 11];
    }

    /** Whether the ID number's holder is under 12 today (a child ticket). */
    public static boolean isChild(String idNo) {
        // Only 18-char numbers are read; chars 7 to 14 hold the birth date as year, month and day.
        if (idNo == null || idNo.length() != 18) {
            return false;
        }
        try {
            int y = Integer.parseInt(idNo.substring(6, 10));
            int m = Integer.parseInt(idNo.substring(10, 12));
            int d = Integer.parseInt(idNo.substring(12, 14));
            Calendar birth = Calendar.getInstance();
            // Calendar is lenient by default, so an out-of-range month or day rolls over into
            // another date rather than failing; only NumberFormatException is caught. Birth
            // 2015-03-01 gives a cutoff of 2027-03-01, and any moment before it counts as a child.
            birth.set(y, m - 1, d, 0, 0, 0);
            birth.add(Calendar.YEAR, 12);
            return Calendar.getInstance().before(birth);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isChildIdCard(String idNo) { return isChild(idNo); }

    // ------------------------------------------------------------------ stored lists

    public static void saveUsedPassengerCount(Context c, int count) {
        // The count is stored and read back through CommUtil.savePassengerNum and getPassengerNum.
        CommUtil.savePassengerNum(c, count);
    }

    public static int getUsedPassengerCount(Context c) {
        return CommUtil.getPassengerNum(c);
    }

    /**
     * Forwards to CommUtil.loadRecentQueries; each entry is a map of strings.
     */
    public static List<Map<String, String>> loadRecentQueries(Context c) {
        return CommUtil.loadRecentQueries(c);
    }

    public static List<Map<String, String>> getRecentQueries(Context c) { return loadRecentQueries(c); }

    /**
     * Forwards to CommUtil.loadLineSearchKeywords; getLineNameHistory is its alias.
     */
    public static List<String> getSearchKeywords(Context c) {
        return CommUtil.loadLineSearchKeywords(c);
    }

    public static List<String> getLineNameHistory(Context c) { return getSearchKeywords(c); }

    /** The cities as CityInfo rows (id, name, zone id). */
    public static List<CityInfo> convertCities(List<CityInfo> cities) {
        // A null list gives a new empty list; otherwise a new list holding the same CityInfo
        // objects, so changing the list does not touch the input but changing an item does.
        return cities == null ? new ArrayList<CityInfo>() : new ArrayList<CityInfo>(cities);
    }
}
