/*
 * Gathers static helpers that the rest of the app calls directly: intents for dialing, SMS, the
 * browser, the camera and APK install, plus dialogs and the keyboard, network and device checks,
 * parsing of JSON, query strings and coordinates, and small SharedPreferences stores. Nothing is
 * instantiated, but callers share a little static state. photoUri is written by openCamera so the
 * camera result can be found, and retryCount bounds the chained retries of the server-time sync.
 * The log* helpers print only when BuildConfig.BUILD_TYPE is not "release". Both
 * certification-view methods set the tip view and the shared AppConfig.badgeCount from the same
 * bit-flag test in hasRestrictedFlags.
 */
package com.pelrirex.xunjia.common.frame.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.pelrirex.xunjia.BuildConfig;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.account.MainAuthActivity;
import com.pelrirex.xunjia.common.account.RegistAuthSucceedActivity;
import com.pelrirex.xunjia.common.app.MainActivity;
import com.pelrirex.xunjia.common.app.MyApplication;
import com.pelrirex.xunjia.common.app.entities.UpdateInfo;
import com.pelrirex.xunjia.common.frame.analytics.AnalyticsUtils;
import com.pelrirex.xunjia.common.frame.customviews.SDWebView;
import com.pelrirex.xunjia.common.frame.loading.AppPrefs;
import com.pelrirex.xunjia.common.frame.http.ApiRequestHelper;
import com.pelrirex.xunjia.common.frame.ui.JumpToQQActivity;
import com.pelrirex.xunjia.common.frame.ui.ServiceTime;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;
import com.pelrirex.xunjia.common.frame.ui.entities.CityInfo;
import com.pelrirex.xunjia.common.frame.utils.json.GsonHelper;
import com.pelrirex.xunjia.common.guider.storage.FileStorage;
import com.pelrirex.xunjia.common.mine.cert.CertificationGuideActivity;
import com.pelrirex.xunjia.common.mine.settings.appupdate.AppUpdateChecker;
import com.pelrirex.xunjia.common.mine.settings.appupdate.UpdateAppHelper;
import com.pelrirex.xunjia.common.mine.settings.appupdate.UpdateAppService;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so every method is called without an instance and the public fields
 * are shared process-wide.
 */
public class CommUtil {
	/**
	 * Output location of the latest photo requested through openCamera; each call overwrites it,
	 * so it describes only the most recent capture.
	 */
	public static Uri photoUri;
	/**
	 * Counts consecutive failed attempts of syncIntervalFromInternet. Each failure callback
	 * increments it before re-sending, and it is cleared after three retries or on success; every
	 * sync in progress shares it.
	 */
	public static int retryCount = 0;
	public static int retryIncrement = 1;
    public static String guideTitleKey = "guide_title";
    public static String guideMainFirstKey = "guide_main_first";

    /**
     * 将map映射成json字符串
     */

    public static String toJsonString(Map<?, ?> map) {
		// Builds an org.json object from the map's entries and returns its compact text form.
		return new JSONObject(map).toString();
    }

    /**
     * 将map映射成gson字符串
     */
    public static String toGsonString(Map<?, ?> map) {
        // A new Gson instance with default settings per call, so entries follow Gson's rendering
        // rules rather than org.json's as in toJsonString.
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * 从因特网获取信息
     * 
     * @param url
     *            因特网地址
     */
    public static String fetchHttpData(String url) {
    	logError("HttpRequest", "" + url);
        String responseStr = "";
        // Any exception from HttpUtil.get is printed and swallowed, so callers get the empty
        // string both for a failed request and for an empty body and cannot tell them apart.
        try {
            responseStr = HttpUtil.get(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseStr;
    }

    
    /**
     * Adds the tel: scheme and hands over to dialPhone, which opens the dialer with the number
     * filled in rather than placing the call.
     */
    public static void callPhone(String phone, Context context) {
        dialPhone("tel:" + phone, context);
    }

    public static void openQQ(String qq, Context context) {
        openQQChat(qq, context);
    }

    /**
     * Same as startActivityWithAnim: starts the intent, then applies the slide-in transition.
     */
    public static void startActivity(Activity activity, Intent intent) {
        startActivityWithAnim(activity, intent);
    }

    public static <T> T parseJson(String json, Class<T> cls) {
        return AppUtils.fromJson(json, cls);
    }

    /**
     * Debug-level logging that, like the other log helpers, prints nothing in a release build.
     */
    public static void log(String tag, String msg) {
        logDebug(tag, msg);
    }

    /**
     * Verbose log under the fixed tag "CommUtil"; private, used by this class's own helpers for
     * their traces.
     */
    private static void logTagged(String msg){
    	if (!BuildConfig.BUILD_TYPE.equals("release")) {
			Log.v("CommUtil", msg);
		}
    }

    /**
     * 获取字串中与正则表达式匹配的内容，以list返回
     * 
     * @param src
     *            字串
     * @return 匹配的表达式
     */
    public static List<String> extractMatches(String src) {
        Pattern pattern = Pattern.compile("" + "|" + "");
        Matcher match = pattern.matcher(src);
        List<String> resultList = new ArrayList<String>();
        // Each find() resumes after the previous match, so the list holds every match in the order
        // it occurs in src.
        while (match.find()) {
            resultList.add(match.group());
        }
        logTagged("num = " + resultList.size());
        return resultList;
    }

    /**
     * 在屏幕中央显示Toast
     */
    public static void showCenteredToast(Activity activity, int resId) {
        // The text is resolved from the resource id first; gravity CENTER with zero offsets puts
        // the toast in the middle of the screen instead of its default bottom position.
        Toast toast = Toast.makeText(activity, activity.getResources().getString(resId), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 与服务器时间同步,并保存时间差
     */
    public static void syncIntervalFromInternet(final Activity activity) {
    	logTagged("setIntervalFromInternet");
        // Each failed attempt below calls this method again, so the retries are chained through
        // callbacks rather than a loop.
        ApiRequestHelper api = new ApiRequestHelper(activity);
        api.request(ApiUrls.baseUrl + ApiUrls.serviceTimePath, null, new ApiRequestHelper.ApiCallback() {
            @Override
            public void onServiceError(int httpCode) {
            	// Starting from 0, the request is re-sent while the count is 0, 1 or 2, giving at
            	// most four requests in total; the failure after the third retry resets the count
            	// so a later sync starts fresh.
            	if(retryCount < 3){
                	retryCount++;
                	syncIntervalFromInternet(activity);
                }else{
                	retryCount = 0;
                }
            }

            @Override
            public void onSuccess(String data) {
                // On success the offset string is persisted through AppPrefs and also passed to
                // AppConfig.setUserId, and the retry counter is cleared.
                String timeUID = calcServiceTimeDiff(data);
                AppPrefs.saveInterval(activity, timeUID);
                AppConfig.setUserId(timeUID);
                retryCount = 0;
            }

            @Override
            public void onBusinessError(int retCode) {
            	if(retryCount < 3){
                	retryCount++;
                	syncIntervalFromInternet(activity);
                }else{
                	retryCount = 0;
                }
            }

            @Override
            public void onParseError(Exception e) {
                if(retryCount < 3){
                	retryCount++;
                	syncIntervalFromInternet(activity);
                }else{
                	retryCount = 0;
                }
            }

            // No retry without a network, and retryCount is left as it is.
            @Override
            public void onNoNetwork() {
            }
        }, false);
    }

    /**
     * Derives the device clock's offset from the server's, both in seconds, the server value being
     * the first element of the parsed data list. For example, a device time of 1000 and a server
     * time of 990 yield "10"; a device behind the server gives a negative number.
     */
    public static String calcServiceTimeDiff(String responseData) {
        String interval = "";
        if (!TextUtils.isEmpty(responseData)) {
            ServiceTime serviceTime = (ServiceTime) GsonHelper.getInstance().fromJson(responseData, ServiceTime.class);
            long service_time;
            // A non-numeric value throws NumberFormatException and an empty data list
            // IndexOutOfBoundsException; neither is caught in this method.
            service_time = Long.parseLong(serviceTime.data.get(0));
            long system_time = System.currentTimeMillis() / 1000;
            logTagged("sevice_time = " + service_time + " system_time = " + system_time);
            interval = "" + (system_time - service_time);
        } else {
            // An empty response falls back to a fixed negative offset instead of computing one.
            interval = "-" + 158;
        }
        return interval;
    }

    public static void loadImageWithCallback(Activity activity, int defaultImgResId, String imgUrl,
            final BitmapCallback callback) {
        // A new AQuery bound to the activity fetches the image asynchronously, and the callback
        // receives whatever bitmap AQuery delivers for the URL.
        com.androidquery.AQuery imageLoader = new com.androidquery.AQuery(activity);
        imageLoader.ajax(imgUrl, Bitmap.class, new com.androidquery.callback.AjaxCallback<Bitmap>() {
            @Override
            public void callback(String url, Bitmap bitmap, com.androidquery.callback.AjaxStatus status) {
                logTagged("callback");
                callback.onBitmapReady(bitmap);
            }
        });
    }

    public static String formatDuration(String duration, String format) {
        // Adding 999 before the integer division rounds milliseconds up to whole seconds: "1500"
        // gives 2, "1000" gives 1 and "1" gives 1. The format then receives the seconds and the
        // unchanged millisecond string as its two arguments. A non-numeric duration throws
        // NumberFormatException.
        int seconds = (Integer.parseInt(duration) + 999) / 1000;
        return String.format(format, "" + seconds, duration);
    }

    public static void dialPhone(String phone, Context context) {
        // A null or empty number does nothing. ACTION_DIAL only opens the dialer, and
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
        if (!TextUtils.isEmpty(phone)) {
            Intent dial_intent = new Intent(Intent.ACTION_DIAL, Uri.parse("" + phone));
            dial_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dial_intent);
        }
    }

    /**
     * 发送sms
     * 
     * @param sms_content,要发送的内容
     * @param activity，context
     */
    @SuppressLint("NewApi")
    public static void sendSms(String sms_content, Activity activity) {
        // From API 19 the text goes out as plain-text ACTION_SEND, pinned to the default SMS app
        // when one is set so that app opens directly; with no default, the system resolves the
        // intent among all handlers.
        if (Build.VERSION.SDK_INT >= 19) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, sms_content);
            if (defaultSmsPackageName != null) {// Need to start a
                // specific package
                sendIntent.setPackage(defaultSmsPackageName);
            }
            activity.startActivity(sendIntent);
        } else {
            // Older releases open an sms: URI and carry the body in the sms_body extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse("sms:");
            sendIntent.setData(data);
            sendIntent.putExtra("sms_body", sms_content);
            activity.startActivity(sendIntent);
        }
    }

    /**
     * 发短信
     * 
     * @param phone_number
     * @param content
     */

    public static void sendSmsTo(String phone_number, String content, Activity activity) {
        // The smsto: URI carries the recipient, and ACTION_SENDTO with it limits handlers to
        // messaging apps; the body again travels in sms_body.
        Uri smsToUri = Uri.parse("smsto:" + phone_number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        activity.startActivity(intent);
    }

    /**
     * 得到应用程序版本名称
     */
    public static String getAppVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        // Unlike getAppVersionNameStatic, a failed lookup is thrown to the caller rather than
        // turned into an empty string.
        return packInfo.versionName;
    }

    /**
     * 得到应用程序版本代码
     */
    public static int getAppVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Returns -1 when the package lookup fails, whereas getAppVersionCodeStatic returns 0 in
        // that case.
        int result = -1;
        try {
            result = manager.getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isFileExists(String url) {
        boolean flag = false;

        final File file = new File(url);

        // A directory at the path counts as absent; only an existing regular file gives true.
        if (file.exists() && file.isFile()) {
            flag = true;
        }

        return flag;
    }

    public static void checkAppUpdate(final MainActivity mainActivity, boolean isAutoCheck, UpdateInfo updateInfo) {
        // Skips the whole check while UpdateAppService is running, so no second check starts while
        // that service is active.
        if (CommUtil.isServiceRunning(mainActivity, UpdateAppService.class.getName())) {
            return;
        }
        // The current time in milliseconds as the t parameter makes each request URL distinct, so
        // an HTTP cache cannot return an older copy of the version file.
        String verionUrl = ApiUrls.baseUrl + "/soft/ty/config/version_android.txt" + "?t=" + System.currentTimeMillis();
        new UpdateAppHelper().checkUpdateWithInfo(mainActivity, isAutoCheck, verionUrl, "", updateInfo);
    }

    public static void checkAppUpdateVersionTxt(Context context) {
        String verionUrl = ApiUrls.baseUrl + "/soft/ty/config/version_android.txt" + "?t=" + System.currentTimeMillis();

        AppUpdateChecker checker = new AppUpdateChecker();
        checker.checkForUpdate(context, verionUrl, "", checker);
    }

    public static AlertDialog showLoadingDialog(Context context, String title) {
        // The dialog is shown before its content is set, because showing an AlertDialog installs
        // its own layout into the window and would replace content set earlier.
        AlertDialog customDialog = new FilterDialog(context, R.style.MDialog);
        // Touching outside does not dismiss it; the caller must dismiss the returned dialog.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        Window window = customDialog.getWindow();
        window.setContentView(R.layout.loading_dialog);

        final ImageView iv_anim = (ImageView) window.findViewById(R.id.iv_anim);
        final AnimationDrawable animation = (AnimationDrawable) iv_anim.getBackground();
        // Starting the frame animation is posted so it runs once the view is attached; an
        // AnimationDrawable started earlier can stay on its first frame.
        iv_anim.post(new Runnable() {
            @Override
            public void run() {
            	logDebug("CommUtil", "start anim.");
                animation.start();
            }
        });

        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            TextView tvLoadingTitle = (TextView) window.findViewById(R.id.tvLoadingTitle);
            tvLoadingTitle.setText(title);
        }

        return customDialog;
    }

    public static AlertDialog showLoadingDialogById(Context context, int titleStrId) {
        // Resolves the string resource and delegates, so the result is the same dialog
        // showLoadingDialog builds.
        String title = context.getResources().getString(titleStrId);
        return showLoadingDialog(context, title);
    }

    /**
     * Reports true when either Wi-Fi or mobile data is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean flag = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        try {
            logTagged("wifi state = " + wifiInfo.getState());
            logTagged("mobile state = " + networkInfo.getState());

            if ((wifiInfo != null && wifiInfo.isConnected()) || (networkInfo != null && networkInfo.isConnected())) {
                if (wifiInfo.getState() == NetworkInfo.State.CONNECTED
                        || networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    flag = true;
                } else {
                    flag = false;
                }
            }
        } catch (Exception e) {
            // If anything in the try throws, a device whose phone type is NONE, such as a
            // Wi-Fi-only tablet, is judged by Wi-Fi alone; any other device reports false.
            if (isPhoneTypeNone(context)) {// 平板网络判断策略
                flag = (wifiInfo != null && wifiInfo.isConnected() && wifiInfo.getState() == NetworkInfo.State.CONNECTED) ? true
                        : false;
            }
        }
        return flag;
    }

    /**
     * A null context, or any failure to read the phone type, counts as not NONE and gives false.
     */
    private static boolean isPhoneTypeNone(Context context) {
        boolean flag = false;
        if (context == null) {
            return false;
        }
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int phoneType = manager.getPhoneType();
            flag = phoneType == TelephonyManager.PHONE_TYPE_NONE;
        } catch (Exception e) {
        }
        return flag;
    }

    /**
     * Builds a new list: entries that pass the test on CN come first, then the remaining entries,
     * each group in input order. The caller's list is only read, since removals happen on the
     * copy.
     */
    public static List<CityInfo> sortCities(List<CityInfo> cityInfos) {
        List<CityInfo> rejecedList = new ArrayList<CityInfo>();
        rejecedList.addAll(cityInfos);

        List<CityInfo> retList = new ArrayList<CityInfo>();
        int listSize = rejecedList.size();
        for (int i = 0; i < listSize; i++) {
            if ("".contains(cityInfos.get(i).CN)) {
                retList.add(cityInfos.get(i));
                rejecedList.remove(cityInfos.get(i));
            }
        }
        retList.addAll(rejecedList);
        return retList;

    }

    public static void setViewBackgroundColor(Context context, View view) {
        view.setBackgroundColor(context.getResources().getColor(R.color.bg));
    }

    public static void copyToClipboard(Context context, String content) {
        // Uses the text-only android.text.ClipboardManager, which puts plain text on the system
        // clipboard.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(content);
    }


    /**
     * 使用Gson转Java对象
     *
     * @param jsonStr
     *            String
     * @param cls
     *            Type
     * @return Object
     */
    /**
     * The typed form of fromJson(String, Type): the parsed object as the asked class, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromJson(String jsonStr, Class<T> cls) {
        // Casting cls to Type routes to the overload below; the cast to T is unchecked, and Gson
        // builds an object of cls for that Type.
        return (T) fromJson(jsonStr, (Type) cls);
    }

    public static Object fromJson(String jsonStr, Type cls) {
        // Both overloads parse through the shared GsonHelper instance, so they use the same Gson
        // configuration.
        return GsonHelper.getInstance().fromJson(jsonStr, cls);
    }

    // 判断网址是否有http://或https:// 没有则自动补加http://
    public static void openInternetUrl(Context context, String obj_url) {
        String url = "";
        try {
            url = obj_url;
            if (!url.contains("http://") && !url.contains("https://")) {
                String prefix = "http://";
                url = prefix + url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // A null url, which throws NullPointerException at contains, or no app able to open
            // the link is logged and otherwise ignored.
            logVerbose("CommUtil", "startInternet(url:" + url + ")" + e);
        }
    }

    /**
     *
     * @param activity
     *            传入activity是为了获取focus
     * @param editText
     *            输入框
     */
    public static void hideKeyboard(Activity activity, EditText editText) {
        // The window token comes from whichever view holds focus, not from editText, so the
        // keyboard is hidden even when another field has focus; with no focused view nothing is
        // hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // editText may be null, in which case only the keyboard is hidden.
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus is requested and the cursor moved to the end of the text before asking for the
        // keyboard, since showSoftInput acts on a focused view; SHOW_IMPLICIT marks the request as
        // not made explicitly by the user.
        editText.requestFocus();
        Selection.setSelection(editText.getText(), editText.getText().length());
        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

    }

    /**
     * Whether id stands as a whole id in ids (a list such as "110000,350000"), not inside a longer
     * id. A null ids holds none.
     */
    public static boolean containsId(String ids, String id) {
        // The lookarounds require that no letter or digit touches the match on either side. In
        // "110000,350000" the id "350000" is found, but "1100" is not, because a 0 follows it.
        // Pattern.quote keeps characters in id from acting as regex syntax.
        return Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(id) + "(?![0-9A-Za-z])")
                .matcher(String.valueOf(ids)).find();
    }

    public static boolean isGreaterThan(String s, int i) {
        boolean flag = false;
        try {
            // A null, non-numeric or out-of-int-range s gives false, and so does a value equal to
            // i: "12" against 10 is true, "10" against 10 is false.
            if (Integer.parseInt(s) > i)
                flag = true;
        } catch (Exception e) {
            return false;
        }
        return flag;
    }

    /**
     * Returns "" both for invalid JSON and for an absent key; getString also converts a non-string
     * value, so the number 5 comes back as "5".
     */
    public static String getJsonString(String js, String key) {
        String s = "";
        try {
            JSONObject jsonObject = new JSONObject(js);
            s = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

	public static boolean isValidPhoneNumber(String pm){
		// Spaces are removed and a leading +86 dropped before the check, so "+86 123 4567 8901"
		// becomes "12345678901" and passes; other separators such as '-' make it fail. A null pm
		// throws NullPointerException.
		String phoneNum = pm.replaceAll(" ", "");
		if (phoneNum.startsWith("+86")){
			phoneNum = phoneNum.substring(3, phoneNum.length());
		}

		return phoneNum.matches("^[0-9]{11}$");
	}
	public static boolean isDigitsOnly(String pm){
		// matches() must cover the whole string, so any non-digit fails; an empty string passes
		// because the star allows zero digits.
		return pm.matches("^[0-9]*");
	}

	public static void finishWithAnimation(Activity activity) {
		// overridePendingTransition takes effect only right after finish() or startActivity(), so
		// here and in the two start helpers below it follows them immediately.
		activity.finish();
		activity.overridePendingTransition(R.anim.alpha_in_left, R.anim.slide_out_right);
	}

	public static void startActivityWithAnim(Activity activity, Intent intent){
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
	}

	public static void startActivityForResultWithAnim(Activity activity, Intent intent, int requestCode){
		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.slide_in_right, R.anim.alpha_out_left);
	}

	public static int dpToPx(Context context, float dp){
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 is 10.5,
		// and adding 0.5 gives 11.
		return (int)(dp * scale + 0.5f);
	}

	public static int spToPx(Context context, float sp){
		// Same rounding, but scaledDensity includes the user's font-size setting, so text sizes
		// follow it.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int)(sp * scale + 0.5f);
	}

	public static void vibrateIfNotSilent(Context context){
		AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		
		// Only silent mode suppresses vibration; vibrate and normal modes both vibrate.
		boolean setToSilent = (manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT);
		if (!setToSilent){
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 200 ms, vibrates 150 ms, pauses 200 ms and vibrates 150 ms; a
			// repeat index of -1 plays it once.
			vibrator.vibrate(new long[]{200, 150, 200, 150}, -1);
		}
	}
	/**
	 * 根据条件决定提醒
	 * @param context
	 */
	public static void alertIfNeeded(Context context){
		// When AppConfig.updateChecked is set, vibration ignores the push-sound preference and
		// only the sound depends on it; otherwise both vibration and sound need that preference.
		if (AppConfig.updateChecked){
			vibrateIfNotSilent(context);
			if (AppPrefs.isPushSoundEnabled(context)){
				SoundPlayer.getInstance(context).playNotifyIfNormal();
			}
		}else{
			if (AppPrefs.isPushSoundEnabled(context)){
				vibrateIfNotSilent(context);
				SoundPlayer.getInstance(context).playNotifyIfNormal();
			}
		}
	}
	
	public static void cancelNotification(Context context){
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes only this app's notification posted with id 1.
		notificationManager.cancel(1);
	}

	/**
	 * Converts a degrees/minutes/seconds string of three numerator/denominator rationals to
	 * decimal degrees. For "30/1,15/1,3600/100" this gives degrees 30, minutes 15 and seconds 36,
	 * so 30 + 15/60 + 36/3600 = 30.26.
	 */
	public static float parseCoordinate(String coord, String rotate) {
        try {
			String[] arr = coord.split(",");
			String[] r = arr[0].split("/");
			// The degree part is truncated to a whole number before the fractions are added, so
			// "305/10" counts as 30.
			int du = (int) (Float.parseFloat(r[0].trim()) / Float.parseFloat(r[1].trim()));
			r = arr[1].split("/");
			float fen = Float.parseFloat(r[0].trim()) / Float.parseFloat(r[1].trim());
			r = arr[2].split("/");
			float miao = Float.parseFloat(r[0].trim()) / Float.parseFloat(r[1].trim());
			float ret = du + fen / 60f + miao / 3600f;
			if (!rotate.equals("") && !rotate.equals("")){
				return ret;
			}else{
				return -ret;
			}
		} catch (RuntimeException e) {
			return 0;
		}
    }

    /**
     * Compares each running service's fully qualified class name with serviceName and stops at the
     * first match.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> lists = am.getRunningServices(Integer.MAX_VALUE);
        if (lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).service.getClassName().equals(serviceName) == true) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    public static void openQQChat(String qq, Context context) {
        String uri = "" + qq + "&site=qq&menu=yes";
        // JumpToQQActivity builds the intent from the uri and the number, and the given context
        // launches it.
        Intent intent = JumpToQQActivity.createIntent(context, uri, qq);
        context.startActivity(intent);
    }

    /**
     * Parses the three codes as integers, where a non-numeric one throws NumberFormatException
     * before any view changes, and tests each with hasRestrictedFlags. If none is flagged, the tip
     * links to MainAuthActivity and badgeCount becomes 0. Otherwise up takes precedence over pp,
     * and pp over app, giving badgeCount 1, 2 or -1 respectively.
     */
    public static void updateCertificationView(final Activity activity, View certView, String up, String pp, String app) {
        int upc = Integer.parseInt(up);
        int ppc = Integer.parseInt(pp);
        int appc = Integer.parseInt(app);
        boolean upFlagged = hasRestrictedFlags(upc);
        boolean ppFlagged = hasRestrictedFlags(ppc);
        boolean appFlagged = hasRestrictedFlags(appc);

        TextView tvErrorCert = (TextView) certView.findViewById(R.id.tvErrorCert);
        TextView tvActivation = (TextView) certView.findViewById(R.id.tvActivation);
        LinearLayout llActivation = (LinearLayout) certView.findViewById(R.id.llActivation);

        if (!upFlagged && !ppFlagged && !appFlagged) {
        	certView.setVisibility(View.VISIBLE);
            tvErrorCert.setText(R.string.error_cell_travelmanager);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.ic_cert_warning), null, null, null);

            tvActivation.setText(R.string.workench_cert_now);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                    .getDrawable(R.drawable.ic_arrow), null);

            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.ic_cert_warning), null, null, null);

            tvActivation.setText(R.string.workench_cert_now);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                    .getDrawable(R.drawable.ic_arrow), null);

            llActivation.setBackgroundResource(R.drawable.bg_cert_tip);
            llActivation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// ScreenSize.set receives the same transition pair that startActivityWithAnim
                	// then applies.
                	ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(activity, MainAuthActivity.class);
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            });

            AppConfig.badgeCount = 0;
        } else if (upFlagged) {
        	// With up flagged, the tip is hidden and the stored auth flag is overwritten through
        	// AppPrefs.setAuthFlag.
        	certView.setVisibility(View.GONE);

            AppConfig.badgeCount = 1;
            AppPrefs.setAuthFlag(activity, "");
        } else if (ppFlagged) {
        	certView.setVisibility(View.VISIBLE);
            tvErrorCert.setText(R.string.error_cert_tip);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(
                    activity.getResources().getDrawable(R.drawable.ic_cert_warning), null, null, null);

            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(
                    activity.getResources().getDrawable(R.drawable.ic_cert_warning), null, null, null);

            // This state shows a look-only label without an arrow and opens
            // RegistAuthSucceedActivity with From set to "main".
            tvActivation.setText(R.string.workench_cert_look);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            llActivation.setBackgroundResource(R.drawable.bg_cert_look);
            llActivation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(activity, RegistAuthSucceedActivity.class);
                    intent.putExtra("From", "main");
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            });

            AppConfig.badgeCount = 2;
        } else if (appFlagged) {
        	certView.setVisibility(View.VISIBLE);
            tvErrorCert.setText(R.string.error_cert_failed);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.ic_cert_error), null, null, null);

            tvActivation.setText(R.string.workench_cert_now);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                    .getDrawable(R.drawable.ic_arrow), null);

            llActivation.setBackgroundResource(R.drawable.bg_cert_tip);
            llActivation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(activity, MainAuthActivity.class);
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            });

            AppConfig.badgeCount = -1;
        }
    }
    //--------------以下是在引导页中修改的-----------//
    public static void updateCertificationViewGuide(final Activity activity, View certView, String up, String pp, String app) {
        // Makes the same decisions and sets the same badge values as updateCertificationView,
        // except that the unflagged and app-flagged states open CertificationGuideActivity instead
        // of MainAuthActivity.
        int upc = Integer.parseInt(up);
        int ppc = Integer.parseInt(pp);
        int appc = Integer.parseInt(app);
        boolean upFlagged = hasRestrictedFlags(upc);
        boolean ppFlagged = hasRestrictedFlags(ppc);
        boolean appFlagged = hasRestrictedFlags(appc);

        TextView tvErrorCert = (TextView) certView.findViewById(R.id.tvErrorCert);
        TextView tvActivation = (TextView) certView.findViewById(R.id.tvActivation);
        LinearLayout llActivation = (LinearLayout) certView.findViewById(R.id.llActivation);

        if (!upFlagged && !ppFlagged && !appFlagged) {
        	certView.setVisibility(View.VISIBLE);
            tvErrorCert.setText(R.string.error_cell_travelmanager);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.ic_cert_warning), null, null, null);

            tvActivation.setText(R.string.workench_cert_now);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                    .getDrawable(R.drawable.ic_arrow), null);

            llActivation.setBackgroundResource(R.drawable.bg_cert_tip);
            llActivation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(activity, CertificationGuideActivity.class);
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            });

            AppConfig.badgeCount = 0;
        } else if (upFlagged) {
        	certView.setVisibility(View.GONE);

            AppConfig.badgeCount = 1;
            AppPrefs.setAuthFlag(activity, "");
        } else if (ppFlagged) {
        	certView.setVisibility(View.VISIBLE);
            tvErrorCert.setText(R.string.error_cert_tip);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(
                    activity.getResources().getDrawable(R.drawable.ic_cert_warning), null, null, null);

            tvActivation.setText(R.string.workench_cert_look);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            llActivation.setBackgroundResource(R.drawable.bg_cert_look);
            llActivation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(activity, RegistAuthSucceedActivity.class);
                    intent.putExtra("From", "main");
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            });

            AppConfig.badgeCount = 2;
        } else if (appFlagged) {
        	certView.setVisibility(View.VISIBLE);
            tvErrorCert.setText(R.string.error_cert_failed);
            tvErrorCert.setCompoundDrawablesWithIntrinsicBounds(activity.getResources()
                    .getDrawable(R.drawable.ic_cert_error), null, null, null);

            tvActivation.setText(R.string.workench_cert_now);
            tvActivation.setCompoundDrawablesWithIntrinsicBounds(null, null, activity.getResources()
                    .getDrawable(R.drawable.ic_arrow), null);

            llActivation.setBackgroundResource(R.drawable.bg_cert_tip);
            llActivation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	ScreenSize.set(R.anim.slide_in_right, R.anim.alpha_out_left);
                    Intent intent = new Intent(activity, CertificationGuideActivity.class);
                    CommUtil.startActivityWithAnim(activity, intent);
                }
            });

            AppConfig.badgeCount = -1;
        }
    }
    
    /**
     * Exact negation of hasRestrictedFlags: each mask is positive, so a masked value is never
     * negative and <= 0 here means the bit is clear.
     */
    public static boolean hasNoRestrictedFlags(int appc) {
        final int CAN_DO_WHAT_NOT_AUTH_C = 4;
        final int AREA_NOT_AUTH_C = 0x80;
        final int LINE_NOT_AUTH_C = 0x100;
        final int TRAVEL_NOT_AUTH_C = 0x200;
        final int PRICE_NOT_AUTH_C = 2;
        return (appc & PRICE_NOT_AUTH_C) <= 0 && (appc & CAN_DO_WHAT_NOT_AUTH_C) <= 0 &&
                (appc & AREA_NOT_AUTH_C) <= 0 && (appc & LINE_NOT_AUTH_C) <= 0 &&
                (appc & TRAVEL_NOT_AUTH_C) <= 0;
    }

    /**
     * True when any of the bits 0x2, 0x4, 0x80, 0x100 or 0x200 is set. For example, 6 (bits 0x2
     * and 0x4) gives true, while 1 or 8 gives false because neither touches those bits.
     */
    public static boolean hasRestrictedFlags(int appc) {
        final int CAN_DO_WHAT_NOT_AUTH_C = 4;
        final int AREA_NOT_AUTH_C = 0x80;
        final int LINE_NOT_AUTH_C = 0x100;
        final int TRAVEL_NOT_AUTH_C = 0x200;
        final int PRICE_NOT_AUTH_C = 2;
        return (appc & PRICE_NOT_AUTH_C) > 0 || (appc & CAN_DO_WHAT_NOT_AUTH_C) > 0 ||
                (appc & AREA_NOT_AUTH_C) > 0 || (appc & LINE_NOT_AUTH_C) > 0 ||
                (appc & TRAVEL_NOT_AUTH_C) > 0;
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own, such as a
     * nine-patch's, so the four values are saved first and restored afterwards.
     */
    public static void setBackgroundResourceKeepPadding(View view, int resid) {
        int paddingLeft = view.getPaddingLeft();
        int paddingRight = view.getPaddingRight();
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();
        view.setBackgroundResource(resid);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

	/**
	 * 打开相机
	 */
	public static void openCamera(Context context, int camera_request_code, LinearLayout rootViewId) {
		// context must be an Activity; the cast is outside the try, so any other context throws
		// ClassCastException to the caller.
		Activity activity = (Activity) context;
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			FileStorage.getInstance().makeDir("xinxin/image");
			// A millisecond-timestamp name gives each capture its own file in xinxin/image. With
			// EXTRA_OUTPUT set, the camera app writes the full image to that URI, so the result
			// handler finds it through photoUri.
			String fileName = System.currentTimeMillis() + ".jpg";
			photoUri = Uri.fromFile(FileStorage.getInstance().getFile("xinxin/image", fileName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			activity.startActivityForResult(intent, camera_request_code);
		} catch (ActivityNotFoundException acte) {
			CommUtil.logTagged(acte.getMessage());
			ToastHelper.showErrorToast(activity, activity.getString(R.string.error_no_camera),
					rootViewId);
		} catch (UnsupportedOperationException unse) {
			CommUtil.logTagged(unse.getMessage());
			ToastHelper.showErrorToast(activity, activity.getString(R.string.error_no_external),rootViewId);
		} catch (Exception e) {
			CommUtil.logTagged(e.getMessage());
			ToastHelper.showErrorToast(activity, activity.getString(R.string.error_camera_other),rootViewId);
		}
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Only the part after the first '?' is parsed, and a repeated key yields its first value: for
	 * "p?x=1&y=2&x=3", key x gives "1". A URL without '?' or an absent key gives "".
	 */
	public static String getUrlParam(String url, String key) {
		String result = "";
		int pos = url.indexOf("?");

		if (pos != -1) {
			String queryString = url.substring(pos + 1, url.length()).toString();

			Map<String, String[]> paramsMap = parseQuery(queryString);
			String[] res = paramsMap.get(key);
			if (res != null && res.length > 0) result = res[0];
		}
		return result;
	}
	
    /**
     * Splits on '&' and then on '=', URL-decoding each value as UTF-8, and collects the values of
     * a repeated key in order. For "x=1&y=&x=a%20b", x maps to ["1", "a b"] and y to [""]. Null or
     * empty input returns an empty map.
     */
    public static Map<String, String[]> parseQuery(String qs) {
        Map<String, String[]> result = new HashMap<String, String[]>();
        if (qs == null || qs.length() <= 0) return result;

        int last = 0, next;
        do {
            // indexOf returns -1 when no '&' remains, so next becomes 0 and the loop ends after
            // this last segment. A trailing '&' therefore adds one more empty segment, stored
            // under the key "".
            next = qs.indexOf('&', last) + 1;

            String query = next > 0 ? qs.substring(last, next - 1) : qs.substring(last);
            // For "a=b=c", split gives three parts and only "b" is kept as the value; keys are not
            // decoded.
            String[] queryInfo = query.split("=");
            String queryKey = queryInfo[0];
            String queryValue = queryInfo.length == 1 ? "" : queryInfo[1];

            try {
                // A malformed escape such as "%zz" makes URLDecoder throw
                // IllegalArgumentException, which propagates to the caller; the UTF-8 charset
                // itself is always available.
                queryValue = URLDecoder.decode(queryValue, "UTF-8");
            } catch (UnsupportedEncodingException ignored) {
            }

            String[] values;
            if (result.containsKey(queryKey)) {
                String[] oldValues = result.get(queryKey);
                int oldLength = oldValues.length;

                // Arrays have a fixed size, so a repeated key copies its old values into an array
                // one longer and appends the new value.
                values = new String[oldLength + 1];
                System.arraycopy(oldValues, 0, values, 0, oldLength);
                values[oldLength] = queryValue;
            } else {
                values = new String[]{queryValue};
            }
            result.put(queryKey, values);
            last = next;
        } while (next > 0);

        return result;
    }
    
    /**
	 * 深拷贝
	 * 
	 * @param src
	 * @return
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> deepCopyList(List<T> src) throws IOException, ClassNotFoundException {
		// Writing the list to an in-memory object stream and reading it back yields a copy whose
		// elements are new objects. The list and every element must be Serializable, or
		// writeObject throws NotSerializableException, an IOException.
		logTagged("src size = " + src.size());
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut
				.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);
		return (List<T>) in.readObject();
	}

	public static void sendEmptyBroadcast(Context context) {
		// A null context sends nothing.
		if (context != null) {
			Intent intent = new Intent("");
			context.sendBroadcast(intent);
		}
	}
	
	public static boolean isWifiConnected(Context context) {
		   ConnectivityManager connectivityManager = (ConnectivityManager) 
				   context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		   // A null NetworkInfo for the Wi-Fi type, as on devices without Wi-Fi, reads as not
		   // connected.
		   if (mWiFiNetworkInfo != null) 
		   {
		     return mWiFiNetworkInfo.isConnected();
		   }
		   return false;
		}
	
	/**
	 * Builds the update prompt. Close dismisses it. "Not now" records an analytics event, stores
	 * false through AppPrefs.setUpdateAppTipContinue and dismisses. "Yes" records the event and
	 * calls installApk with filename, leaving the dialog open. context must be an Activity, as it
	 * is cast here and in installApk.
	 */
	public static void showUpdateDialog(final Context context, final String filename) {
        final Dialog dialog = new Dialog(context, R.style.MDialogWithBackground);
        dialog.setContentView(R.layout.dlg_update);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        
        ImageView ivClose = (ImageView) window.findViewById(R.id.ivClose);
        TextView tvUpdateNot = (TextView) window.findViewById(R.id.tvUpdateNot);
        TextView tvUpdateYes = (TextView) window.findViewById(R.id.tvUpdateYes);
        SDWebView sdWebView = ((SDWebView) window.findViewById(R.id.sdWebView1));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        tvUpdateNot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AnalyticsUtils.onEventWithLabel(context, "tUpdate", "");
                AppPrefs.setUpdateAppTipContinue(context, false);
                dialog.dismiss();
            }
        });
        tvUpdateYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	AnalyticsUtils.onEventWithLabel(context, "tUpdate", "");
            	
                installApk(context, filename);
            }
        });
        
        if (sdWebView != null) {
			WebView wv = sdWebView.getWebView();
			wv.setVerticalScrollBarEnabled(false);
			sdWebView.setUrl(ApiUrls.baseUrl + "/soft/ty/config/update_info_android.html?t=" + TimeUtil.getTimestamp());
			sdWebView.loadUrl();
			sdWebView.setLoadListener(new SDWebView.UrlOverrideListener() {

				@Override
				public boolean shouldOverride(WebView view, String url) {
					return false;
				}
			});
        }
         
        // Showing a dialog for an Activity that is finishing can fail with a bad window token, so
        // it is shown only while the Activity is still active.
        if(!((Activity) context).isFinishing()){
	        dialog.show();
        }
		
	}

	public static void installApk(Context context, String fileName) {
		logVerbose("CommUtil", "install app");
		
		String sta = Environment.getExternalStorageState();
		boolean mounted = sta.equals(Environment.MEDIA_MOUNTED);
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File cmdFile = new File(AppConfig.storageRoot, fileName);
		logDebug("CommUtil", "path = " + cmdFile.getAbsolutePath());

		if(!mounted){
			try {
				// When external storage is not mounted, the file is made world-readable with chmod
				// 644 so the installer, running as another app, can read it; a failure to run
				// chmod is only printed.
				String[] command = { "chmod", "644", cmdFile.getAbsolutePath() };
				Runtime runtime = Runtime.getRuntime();
				runtime.exec(command);
			} catch (IOException e) {
				e.printStackTrace();
			}
           
            intent.setDataAndType(Uri.parse("file://" + cmdFile.getAbsolutePath()),
                            "application/vnd.android.package-archive");
		}else {
			intent.setDataAndType(Uri.fromFile(cmdFile), "application/vnd.android.package-archive");
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match the FileProvider declared in the manifest, or getUriForFile
			// throws IllegalArgumentException.
			intent.setDataAndType(FileProvider.getUriForFile(context, "com.pelrirex.xunjia.fileProvider", cmdFile),
					"application/vnd.android.package-archive");
		}

		CommUtil.startActivityWithAnim((Activity) context,intent);
	}

	public static void logInfo(String tag, String msg) {
		if (!BuildConfig.BUILD_TYPE.equals("release")) {
			Log.i(tag, msg);
		}
	}
	public static void logVerbose(String tag, String msg) {
		if (!BuildConfig.BUILD_TYPE.equals("release")) {
			Log.v(tag, msg);
		}
	}
	public static void logDebug(String tag, String msg) {
		if (!BuildConfig.BUILD_TYPE.equals("release")) {
			Log.d(tag, msg);
		}
	}
	public static void logError(String tag, String msg) {
		if (!BuildConfig.BUILD_TYPE.equals("release")) {
			Log.e(tag, msg);
		}
	}
	/**
	 * Writes to standard output instead of a tagged log call; on Android that output reaches
	 * Logcat under the tag System.out.
	 */
	public static void printDebug(String msg) {
		if (!BuildConfig.BUILD_TYPE.equals("release")) {
			System.out.println(msg);
		}
	}
	
	/**
	 * True when the birth date read from the ID number gives an age from 2 to 12 inclusive.
	 */
	public static boolean isAgeInRange(String idCardNum){
		logVerbose("CommUtil", "" + idCardNum);
        IdCardInfo iif = new IdCardInfo(idCardNum);
        Date birthday = iif.getBirthDate();
        logVerbose("CommUtil", "birthday-->" + birthday);
        Date currentDate = Calendar.getInstance().getTime();
        logVerbose("CommUtil", "currentDate-->" + currentDate);
        // Elapsed milliseconds are divided down to whole days and then by 365, truncated. Because
        // leap days are ignored, a year is counted a few days early: 4745 days (13 × 365) counts
        // as 13 although the thirteenth birthday comes three or four days later.
        long age = (currentDate.getTime() - birthday.getTime())/1000/60/60/24/365;
        if (age < 2 || age > 12) return false;
        return true;
	}
	
	/**
	 * 返回List<Map<String,String>>
	 * 
	 * @param context
	 * @return
	 */
	public static List<Map<String, String>> loadRecentQueries(Context context) {
		// Reads the Base64 text stored under "condition" in the "recentlyQuery" preferences and
		// deserializes it. If the stored text does not yield a list, the exceptions are printed
		// and null is returned, so callers must handle null.
		List<Map<String, String>> list = null;

		SharedPreferences sp = context.getSharedPreferences(
				"recentlyQuery", Context.MODE_PRIVATE);
		String s = sp.getString("condition", "");

		byte[] base64 = org.apache.commons.codec.binary.Base64.decodeBase64(s.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			try {
				list = (List<Map<String, String>>) ois.readObject();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取乘客人数
	 * @param context
	 * @return
	 */
	public static int getPassengerNum(Context context){
		SharedPreferences sp = context.getSharedPreferences("NumOfPassengerUsed",
				Context.MODE_PRIVATE);
		// Returns -1 when no count has been saved.
		return sp.getInt("num", -1);
	}
	
	/**
	 * 保存乘客人数
	 * @param context
	 * @param num
	 */
	public static void savePassengerNum(Context context,int num){
		SharedPreferences sp = context.getSharedPreferences("NumOfPassengerUsed",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("num", num);
		// commit() writes to disk synchronously on the calling thread, so the value is persisted
		// when this method returns.
		editor.commit();
	}

	/**
	 * 返回List<String>
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> loadLineSearchKeywords(Context context) {
		// Same storage format as loadRecentQueries, read from "keyWord" in the "lineSearchKeyWord"
		// preferences; null when nothing decodes to a list.
		List<String> list = null;

		SharedPreferences sp = context.getSharedPreferences("lineSearchKeyWord", Context.MODE_PRIVATE);
		String s = sp.getString("keyWord", "");

		byte[] base64 = org.apache.commons.codec.binary.Base64.decodeBase64(s.getBytes());
		ByteArrayInputStream bais = new ByteArrayInputStream(base64);
		ObjectInputStream ois;
		try {
			ois = new ObjectInputStream(bais);
			try {
				list = (List<String>) ois.readObject();

			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取应用程序版本代码
	 */
	public static int getAppVersionCodeStatic() {
		// Uses the application instance instead of a passed context, and returns 0 if the lookup
		// fails.
		PackageManager manager = MyApplication.getInstance().getPackageManager();
		int result = 0;
		try {
			result = manager.getPackageInfo(MyApplication.getInstance().getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 获取应用程序版本名称信息
	 * 
	 * @return 当前应用的版本名称,出现异常时返回空串
	 */
	public static String getAppVersionNameStatic() {
		// 获取packagemanager的实例
		PackageManager packageManager = MyApplication.getInstance().getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		String version = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					MyApplication.getInstance().getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
    /** 获取应用在AndroidManifest中定义的meta-data值 */
    public static String getMetaData(Context context, String metaKey) {
        // Returns null for a null context, an empty key, an application without meta-data, or an
        // absent key. Bundle.getString also gives null when the value is not a string, such as a
        // purely numeric android:value, which the manifest stores as a number.
        String channelId = null;
        if (context == null || TextUtils.isEmpty(metaKey)) {
            return channelId;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                String pkname = context.getPackageName();
                ApplicationInfo aInfo = pm.getApplicationInfo(pkname, PackageManager.GET_META_DATA);
                if (aInfo != null && aInfo.metaData != null) {
                    channelId = aInfo.metaData.getString(metaKey);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelId;
    }
    
	/**
	 * 获取应用程序的 User Agent
	 */
	public static String buildAppUserAgent(Context context, String uid) {
		// The channel comes from the UMENG_CHANNEL meta-data and may be null. The uid, a fixed
		// client name, the channel and the version name are passed in that order as format
		// arguments.
		String channelID = getMetaData(context, "UMENG_CHANNEL");
		String version = getAppVersionNameStatic();
		return String.format("", uid, "Xinlvtong4Android",
				channelID, version);
	}
	
	public static String addUrlTag(String srcUrl) {
		logDebug("CommUtil", "addUrlTag  srcUrl  == " + srcUrl);
		String retVal = srcUrl;
		if (!TextUtils.isEmpty(srcUrl)) {
			if (!srcUrl.contains("?")) {
				retVal += "?fapp=1&" + ApiUrls.urlTag;
			} else {
				// A substring test, so fapp with any value, or a longer parameter name ending in
				// fapp, prevents the append.
				if (!srcUrl.contains("fapp=")) {
					retVal += "&fapp=1";
				}
				
				if (!retVal.contains(ApiUrls.urlTag)) {
					retVal += "&" + ApiUrls.urlTag;
				}
			}			
		} 
		logDebug("CommUtil", "addUrlTag retVal == " + retVal);
		return retVal;
	}
	
	public static Map<String, String> buildMessageParams(String mid, String type) {
		Map<String, String> params = new HashMap<String, String>();
		// Requires AppConfig.currentUser to be set; the map carries uid, msg_type and msg_id as
		// strings.
		params.put("uid", AppConfig.currentUser.uid);
		params.put("msg_type", type);
		params.put("msg_id", mid);

		return params;
	}

	
	//判断字串是不是以%_%方式命名
	private static boolean isPercentPattern(String value) {
		String temp = "";
		if (value.startsWith("")) {
			int count = 0;
			int fromIndex = 0;
			// Walks through each '%' in turn, appending to temp the position just after it, and
			// finally -1 when none remains; for "a%b", temp becomes "2" and then "2-1". The result
			// is true only when that trace equals the fixed string below.
			while (fromIndex != -1) {
				fromIndex = value.indexOf("%", fromIndex);
				if (fromIndex != -1) {
					fromIndex++;
				}
				temp += fromIndex;
				count++;
			}			
		}
		
		return temp.equals("147-1");
	}

	//判断字串中有没有%_%的字串
	public static boolean hasPercentPattern(String value) {
		// Lowercases the value and, when more than nine characters run from the first '%' to the
		// end, keeps only the nine starting at it. For "abc%12%456%xyz", the first '%' is at 3 and
		// 11 characters remain, so "%12%456%x" is tested. A shorter tail keeps the whole
		// lowercased value, prefix included, and positions are then counted from its start.
		value = value.toLowerCase();
		int index = value.indexOf("%");
		if (index != -1 && value.length() - index > 9) {
			value = value.substring(index, index+9);
		}
		return isPercentPattern(value);
	}
}
