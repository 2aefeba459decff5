package com.example.hybrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class HybridCommUtil {
    /**
     * 获取软件版本号
     *
     * @param context
     * @return
     */
    public static String getVerName(Context context) {
        // Falls back to an empty string when the package lookup throws.
        String verName = "";
        PackageManager pm = context.getPackageManager();
        try {
            verName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 拨打电话（打开拨号界面）
     *
     * @param phone
     * @param context
     */
    public static void telePhone(String phone, Context context) {
        // A null or empty number is ignored.
        if (!TextUtils.isEmpty(phone)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            // NEW_TASK lets a non-Activity context start the dialer. ACTION_DIAL only fills in the
            // number, so no call permission is needed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 检查网络是否连接
     *
     * @param c
     * @return
     */
    public static boolean isNetworkAvailable(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null)
            return false;
        return cm.getActiveNetworkInfo().isAvailable();
    }

    /**
     * dp化px
     *
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest for non-negative values: 10dp at density
        // 2.75 gives 27.5 + 0.5, which becomes 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * pxtodp
     *
     * @param context
     * @param pxValue
     * @return
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 28px at density 2.75 gives 10.18 + 0.5, which truncates to 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取尺寸资源的值
     *
     * @param context
     * @param id        尺寸资源 id
     * @return
     */
    public static int getDimension(Context context, int id) {
        final float scale = context.getResources().getDimension(id);
        // getDimension already applies the density, and the cast truncates, so 27.9 becomes 27.
        return (int) scale;
    }


    /**
     * 获取屏幕密度
     *
     * @param activity
     * @return
     */
    public static float getDensity(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.density;
    }


    /**
     * 获取drawable资源
     *
     * @param curDrawable
     * @param w           调整大小
     * @param h           调整大小 小于0不调整
     * @return
     */
    public static Drawable getDrawable(Drawable curDrawable, float w, float h) {
        // A null drawable is returned as null.
        if (curDrawable != null) {
            // !(w >= 0) is also true for NaN, so a negative or NaN size falls back to the
            // drawable's minimum size. Other sizes are truncated to int.
            curDrawable.setBounds(0, 0, (int) (!(w >= 0) ? curDrawable.getMinimumWidth() : w), (int) (!(h >= 0) ? curDrawable.getMinimumHeight() : h));
        }
        return curDrawable;
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager resultmanager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics resultoutMetrics = new DisplayMetrics();
        resultmanager.getDefaultDisplay().getMetrics(resultoutMetrics);
        int numberWidth = resultoutMetrics.widthPixels;
        return numberWidth;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);

        return dm.heightPixels;
    }

    /**
     * Marks a page address as opened from the app (the program's URL tag).
     */
    public static String addUrlTag(String url, Context context) {
        return com.pelrirex.api.utils.Util.addUrlTag(url);
    }
}
