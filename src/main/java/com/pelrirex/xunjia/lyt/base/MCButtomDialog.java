package com.pelrirex.xunjia.lyt.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelrirex.basemodule.ToastUtil;

/**
 * The sheet that a merchant page's scenic-spot location opens: pick a map app, which then shows
 * the spot (a geo: link with the spot's name). Shown as soon as it is made; the page's view is
 * where it belongs.
 */
public class MCButtomDialog {

    private static final String[] MAPS = {"百度地图", "高德地图", "其他地图"};
    private static final String[] PACKAGES = {"com.baidu.BaiduMap", "com.autonavi.minimap", null};

    public MCButtomDialog(final Activity activity, View parent, String title, String latitude, String longitude, String name) {
        final Uri geo = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + Uri.encode(name) + ")");
        new AlertDialog.Builder(activity).setTitle(title).setItems(MAPS, (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, geo);
            if (PACKAGES[which] != null) {
                intent.setPackage(PACKAGES[which]);
            }
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                ToastUtil.showToast("未安装" + MAPS[which]);
            }
        }).show();
    }
}
