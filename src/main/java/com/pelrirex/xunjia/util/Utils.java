/*
 * Stateless static helpers for app feedback and UI chores. They play a notification sound and
 * vibrate depending on ringer mode, convert dp to px, show and hide the soft keyboard, and build
 * an animated loading dialog. They also parse rational degree/minute/second coordinates, tag URLs
 * and build a user-agent from app metadata. The rest hand text to an SMS app or the clipboard,
 * check whether a package is installed, and format numbers. The sound and vibration helpers use
 * the global AppContext context, while the others use the Context or Activity passed in.
 */
package com.pelrirex.xunjia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Telephony;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrirex.network.utils.AppContext;
import com.pelrirex.network.utils.NetWorkLog;
import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.ui.dialog.FilterDialog;

import java.text.DecimalFormat;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * 播放声音
     */
    public static void playSound() {
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Sound plays only in normal ringer mode; silent and vibrate modes skip it.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            MediaPlayer mp = MediaPlayer.create(AppContext.getContext(), R.raw.new_marketing_info);
            // Each call creates a new player, and the listener releases it when playback ends so
            // players do not pile up.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

    /**
     * 震动
     */
    public static void vibrator() {
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Vibrates in both normal and vibrate ringer modes; only silent mode suppresses it.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator = (Vibrator) AppContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // 震动
            long[] patter = {200, 150, 200, 150};
            vibrator.vibrate(patter, -1);
        }

    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void showSoftInput(Activity activity, EditText editText2) {
        editText2.requestFocus();
        // Moves the cursor to the end of the existing text before the keyboard opens.
        Selection.setSelection(editText2.getText(),
                editText2.getText().length());
        InputMethodManager imm = (InputMethodManager) editText2.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText2, InputMethodManager.SHOW_IMPLICIT);

    }

    public static AlertDialog getLoadingDialog(Context context, String str) {
        FilterDialog dialog = new FilterDialog(context, R.style.MDialog);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is shown before setContentView, so the window exists and its content is
        // replaced by the progress layout.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_progress_bm);
        final TextView tvLoading = (TextView) window
                .findViewById(R.id.tvLoading);
        final AnimationDrawable animDraw = (AnimationDrawable) tvLoading
                .getCompoundDrawables()[1];
        // Starting through post defers the animation until the view has been attached and laid
        // out.
        tvLoading.post(new Runnable() {
            @Override
            public void run() {
                NetWorkLog.d(TAG, "start anim.");
                animDraw.start();
            }
        });
        // An empty or null str keeps the text defined in the layout; the caller owns the returned
        // dialog and must dismiss it.
        if (!TextUtils.isEmpty(str)) {
            tvLoading.setText(str);
        }
        return dialog;
    }

    public static void hideSoftInput(Activity activity, EditText editText2) {
        // Check if a view has focus:
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (editText2 != null) {
            editText2.clearFocus();
        }
    }

    /**
     * 经纬度 = （度 + 分/60 +秒/3600）
     *
     * @param latLonRational
     * @param latLonRef
     * @return
     */
    public static float convertRationalLatLonToFloat(String latLonRational,
                                                     String latLonRef) {
        // Worked example: "12/1,30/1,459/200" gives degrees (int)(12/1) = 12, minutes 30/1/60 =
        // 0.5, and seconds 459/200/3600 ≈ 0.0006375, so the result is about 12.5006.
        try {
            float retValue;
            // 将且分秒切割(12/1,30/1,459/200 或 0/1,0/1,0/1)
            String[] latLgnArray = latLonRational.split(",");
            String[] latArray = latLgnArray[0].split("/");
            // 获取度
            retValue = (int) (Float.parseFloat(latArray[0].trim()) / Float
                    .parseFloat(latArray[1].trim()));
            latArray = latLgnArray[1].split("/");
            // 获取分
            retValue += (Float.parseFloat(latArray[0].trim()) / Float
                    .parseFloat(latArray[1].trim())) / 60.0f;
            latArray = latLgnArray[2].split("/");
            // 获取秒
            retValue += Float.parseFloat(latArray[0].trim())
                    / Float.parseFloat(latArray[1].trim()) / 3600.0f;
            // A ref of "S" or "W" negates the value; any other ref, including "N" and "E", keeps
            // it positive.
            if (latLonRef.equals("S") || latLonRef.equals("W")) {
                return -retValue;
            }
            return retValue;
        } catch (RuntimeException e) {
            return 0.0f;
        }
    }

    /**
     * 给url添加app标记参数
     *
     * @param srcUrl
     * @return
     */
    public static String addUrlTag(String srcUrl) {
        NetWorkLog.d(TAG, "addUrlTag  srcUrl  == " + srcUrl);
        String retVal = srcUrl;
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(srcUrl)) {
            // Without a query string, all tag parameters are added at once: "path" becomes
            // "path?fapp=1&d=android&ver=3.6&v=" plus the version name.
            if (!srcUrl.contains("?")) {
                retVal = srcUrl + "?fapp=1&d=android&ver=3.6&v=" + AppContext.APP_VERSION_NAME;
            } else {
                // With an existing query, each block is appended only if missing. "path?b=1" gains
                // "&fapp=1" and then the platform/version block, so a second call returns the URL
                // unchanged.
                if (!srcUrl.contains("fapp=")) {
                    retVal = srcUrl + "&fapp=1";
                }
                if (!retVal.contains("d=android&ver=3.6&v="
                        + AppContext.APP_VERSION_NAME)) {

                    retVal = retVal + "&d=android&ver=3.6&v="
                            + AppContext.APP_VERSION_NAME;
                }
            }
        }
        NetWorkLog.d(TAG, "addUrlTag retVal == " + retVal);
        return retVal;

    }

    public static String replaceUserAgentString(Context context,
                                                String uencoding) {
        // %1$s,%2$s,%3$s,%4$s,%5$s
        // userAgent,"Xinlvtong4Android",UMENG_CHANNEL,VERSION_NAME,VERSION_CODE
        return String.format("%s %s/%s/%s(%s)", uencoding,
                "Xinlvtong4Android", getAppMetaData(context, "UMENG_CHANNEL"),
                AppContext.APP_VERSION_NAME, AppContext.APP_VERSION_CODE);
    }

    public static String getAppMetaData(Context ctx, String key) {
        // Returns null for a null context, an empty key, missing metadata, an absent key or a
        // package lookup failure.
        if (ctx == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(ctx.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    public static void sendMsgWithTxt(String txt, Activity activity) {
        // On API 19 and later, the text goes out as a plain-text ACTION_SEND. It is pinned to the
        // default SMS app when one is set, and otherwise any app that handles text can receive it.
        if (Build.VERSION.SDK_INT >= 19) {
            String smsPackage = Telephony.Sms.getDefaultSmsPackage(activity);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, txt);

            if (smsPackage != null) {
                sendIntent.setPackage(smsPackage);
            }
            activity.startActivity(sendIntent);
        } else {
            // Older versions open an "sms:" URI with the text in the "sms_body" extra.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", txt);
            activity.startActivity(sendIntent);
        }
    }

    public static void copyString(Context context, String text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the current clipboard text.
        clipboardManager.setText(text);
    }

    /**
     * True when the package named by name is installed; this works for any package name, not only
     * the one returned by getPackageNameQQ.
     */
    public static boolean isAppQQInstalled(Context context, String name) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }

        return packageInfo != null;
    }

    /**
     * Fixed package name, meant for isAppQQInstalled.
     */
    public static String getPackageNameQQ() {
        return "com.tencent.mobileqq";
    }

    public static String getPackageNameWechat() {
        return "com.tencent.mm";
    }
    /**
     * "#.##" keeps at most two decimals and drops trailing zeros: "3.14159" becomes "3.14" and
     * "2.0" becomes "2". The default HALF_EVEN rounding turns "0.125" into "0.12". Non-numeric
     * input throws NumberFormatException, and the decimal separator follows the default locale.
     */
    public static String format(String pi) {
        DecimalFormat df = new DecimalFormat("#.##");
        double value = Double.parseDouble(pi);
        return df.format(value);
    }
}
