/*
 * Keeps at most one floating button in the system window layer, held in the static field window.
 * show adds the button only when none is showing, FloatWindowService.allowShow is true and the
 * user's setting is on. A tap removes the button and opens the message centre, and hide removes it
 * and clears the field so show can add it again.
 */
package com.pelrirex.xunjia.views.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.activity.msgbox.MessageAcitivty;
import com.pelrirex.xunjia.common.frame.data.prefs.UserStore;

/**
 * The small floating "messages" button over other screens (when the user enabled it in the
 * settings): a tap opens the message centre.
 */
public class FloatWindow {

    private static View window;

    public static void show(final Context context) {
        if (window != null || !FloatWindowService.allowShow || !UserStore.isFloatWindowEnabled(context)) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(R.string.msg_box_title);
        view.setTextColor(0xFFFFFFFF);
        view.setBackgroundColor(0xCC01BC62);
        view.setPadding(20, 12, 20, 12);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(context);
                Intent intent = MessageAcitivty.createIntent(context, false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        // The button sizes to its text and does not take focus, so keys still reach the app
        // underneath. Android 8 (API 26) and later need TYPE_APPLICATION_OVERLAY; earlier releases
        // use TYPE_PHONE.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, lp);
            // The view is stored only after addView succeeds, so a refused add leaves window null
            // and a later show tries again.
            window = view;
        } catch (RuntimeException e) {
            // no permission to draw over other apps: no float window
        }
    }

    public static void hide(Context context) {
        if (window != null) {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(window);
            window = null;
        }
    }
}
