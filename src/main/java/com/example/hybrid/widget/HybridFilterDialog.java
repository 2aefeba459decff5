/*
 * Builds a cancelable loading dialog whose message view carries an animated top drawable and,
 * optionally, a message. showDialog only creates and configures the dialog and never shows it. The
 * caller gets the instance or null and must call show itself.
 */
package com.example.hybrid.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.example.hybrid.R;

public class HybridFilterDialog extends Dialog
{

    private Context context = null;

    private static final String TAG = "HybridFilterDialog";

    public HybridFilterDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    public HybridFilterDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
    }

    /**
     * Creates a loading dialog with an animated indicator and an optional message.
     * Returns null when the activity is null or finishing, or when setup fails.
     */
    public static HybridFilterDialog showDialog(Activity activity, String msg)
    {
        HybridFilterDialog customProgressDialog = null;
        // A null or finishing activity gets null back before any dialog is created.
        if (activity == null || activity.isFinishing())
        {
            return customProgressDialog;
        }
        customProgressDialog = new HybridFilterDialog(activity, R.style.Hybrid_MDialog);
        try
        {
            customProgressDialog.setContentView(R.layout.hybrid_loading_dialog);
            final TextView tvLoadingMsg = (TextView) customProgressDialog.findViewById(R.id.tvLoadingMsg);
            // Index 1 of the compound drawables is the top one. If that drawable is not an
            // AnimationDrawable, the cast throws, and the catch below turns that into a null
            // result.
            final AnimationDrawable animDraw =
                    (AnimationDrawable) tvLoadingMsg.getCompoundDrawables()[1];
            // Starting the animation is posted to the view's message queue instead of being called
            // at once.
            tvLoadingMsg.post(new Runnable()
            {
                @Override
                public void run()
                {
                    animDraw.start();
                }

            });
            // A null or empty message keeps the text defined in the layout.
            if (!TextUtils.isEmpty(msg))
            {
                tvLoadingMsg.setText(msg);
            }
            customProgressDialog.setCancelable(true);
            // The back key dismisses the dialog, but touches outside do not.
            customProgressDialog.setCanceledOnTouchOutside(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            customProgressDialog = null;
        }
        return customProgressDialog;
    }

}
