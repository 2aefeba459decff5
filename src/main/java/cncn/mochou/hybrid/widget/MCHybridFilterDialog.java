/*
 * Builds a loading dialog whose message view carries an animated top drawable, with an optional
 * message text. showDialog returns the configured dialog. It returns null when the activity is
 * null or finishing, or when any setup step throws.
 */
package cncn.mochou.hybrid.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import cncn.mochou.R;

/**
 * 自定义的加载一个动画的dialog
 *
 */

public class MCHybridFilterDialog extends Dialog {

    private static final String TAG = MCHybridFilterDialog.class.getSimpleName();

    private Context context;
    public MCHybridFilterDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public MCHybridFilterDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static MCHybridFilterDialog showDialog(Activity activity, String msg) {
        MCHybridFilterDialog hybridFilterDialog = null;
        if (null != activity && !activity.isFinishing()) {
            MCHybridFilterDialog newDialog = new MCHybridFilterDialog(activity, R.style.MCHybrid_MDialog);
            try {
                newDialog.setContentView(R.layout.mc_hybrid_loading_dialog);
                TextView tvMsg = (TextView) newDialog
                        .findViewById(R.id.tvLoadingMsg);
                // Index 1 of the compound drawables is the top one. If that drawable is not an
                // AnimationDrawable, the cast throws inside the try and the method returns null.
                final AnimationDrawable animDraw = (AnimationDrawable) tvMsg
                        .getCompoundDrawables()[1];
                // Starting the animation is posted to the view, so it runs later on the UI thread
                // rather than during setup.
                tvMsg.post(new Runnable() {
                    @Override
                    public void run() {
                        animDraw.start();
                    }
                });

                if (!TextUtils.isEmpty(msg)) {
                    tvMsg.setText(msg);
                }

                newDialog.setCancelable(true);
                newDialog.setCanceledOnTouchOutside(false);
                hybridFilterDialog = newDialog;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hybridFilterDialog;
    }
}
