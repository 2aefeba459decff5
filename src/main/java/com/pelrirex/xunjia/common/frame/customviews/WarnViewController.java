/*
 * Shows one of three warning panels (empty data, network error, no network) from a layout inflated
 * into a given parent, with retry or settings actions behind their clicks. Every show method first
 * calls ensureInflated, which notifies the optional shown listener and inflates layout_error_views
 * once. Each show method then makes its panel visible, fills it and hides the other two. The same
 * views are reused, so state such as the icon's visibility or a click listener stays from earlier
 * calls until a later show method overwrites it.
 */
package com.pelrirex.xunjia.common.frame.customviews;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrirex.xunjia.R;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;

public class WarnViewController {

    public interface RetryListener {
        public abstract void onRetry();
    }

    public interface WarnShownListener {
        public abstract void onShown();
    }

    private ViewGroup parent;
    private Activity activity;
    private View warnView;
    /**
     * A color resource id, not a color value; -1 keeps the layout's own background.
     */
    private int backgroundColor = -1;

    public WarnViewController(Activity ctx, ViewGroup parent, int bg) {
        this.parent = parent;
        this.activity = ctx;
        this.backgroundColor = bg;
    }

    public void hide() {
        if (warnView != null) {
            warnView.setVisibility(View.GONE);
        }
    }

    /**
     * info falls back to the data_null string when null or empty. An iconId of 0 leaves the icon
     * as earlier calls left it. Without a retryListener the button is hidden and buttonText is
     * ignored.
     */
    public void showEmptyWithButton(String info, final String buttonText, int iconId, final RetryListener retryListener, WarnShownListener shownListener) {
        ensureInflated(shownListener);

        warnView.setVisibility(View.VISIBLE);
        final View dataNullView = warnView.findViewById(R.id.llWarnDataNull);
        dataNullView.setVisibility(View.VISIBLE);
        //内容
        TextView infoView = (TextView) dataNullView.findViewById(R.id.tvWarnContent);
        if (TextUtils.isEmpty(info)) {
            infoView.setText(R.string.data_null);
        } else {
            infoView.setText(info);
        }
        //icon
        ImageView icon = (ImageView) dataNullView.findViewById(R.id.ivDataNull);
        if (iconId != 0) {
            icon.setImageResource(iconId);
            icon.setVisibility(View.VISIBLE);
        }
        //button
        Button btn = (Button) dataNullView.findViewById(R.id.btnDataNull);
        if (retryListener != null) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(buttonText);
            // Replaces any listener set by an earlier call, so only the latest retryListener runs.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (retryListener != null) {
                        retryListener.onRetry();
                    }

                }
            });
        } else {
            btn.setVisibility(View.GONE);
        }

        //隐藏其他的
        warnView.findViewById(R.id.llWarnNetworkError).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnNoNetwork).setVisibility(View.GONE);
    }

    /**
     * Both the refresh control and the whole error panel call the listener; with a null listener
     * their clicks do nothing.
     */
    public void showNetworkError(final RetryListener listener, WarnShownListener shownListener) {
        ensureInflated(shownListener);

        warnView.setVisibility(View.VISIBLE);
        warnView.findViewById(R.id.purchase_warm_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        warnView.findViewById(R.id.llWarnNetworkError).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry();
                }
            }
        });
        warnView.findViewById(R.id.llWarnNetworkError).setVisibility(View.VISIBLE);

        warnView.findViewById(R.id.llWarnDataNull).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnNoNetwork).setVisibility(View.GONE);
    }

    public void showNoNetwork(WarnShownListener shownListener) {
        ensureInflated(shownListener);

        warnView.setVisibility(View.VISIBLE);
        //查看网络状态
        warnView.findViewById(R.id.btn_warn_no_network_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到设置
                CommUtil.startActivityWithAnim(activity, new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        });
        warnView.findViewById(R.id.llWarnNoNetwork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳到设置
                CommUtil.startActivityWithAnim(activity, new Intent(android.provider.Settings.ACTION_SETTINGS));
            }
        });

        //隐藏其他
        warnView.findViewById(R.id.llWarnNetworkError).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnDataNull).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnNoNetwork).setVisibility(View.VISIBLE);//显示
    }

    /**
     * Sets only the text, falling back to data_null when notice is null or empty; the icon and
     * button keep whatever earlier calls set.
     */
    public void showEmptyMessage(String notice, WarnShownListener shownListener) {
        ensureInflated(shownListener);

        warnView.setVisibility(View.VISIBLE);
        View empty = warnView.findViewById(R.id.llWarnDataNull);
        empty.setVisibility(View.VISIBLE);
        TextView tv = (TextView) empty.findViewById(R.id.tvWarnContent);
        if (TextUtils.isEmpty(notice)) {
            tv.setText(R.string.data_null);
        } else {
            tv.setText(notice);
        }
        //隐藏其他
        warnView.findViewById(R.id.llWarnNetworkError).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnNoNetwork).setVisibility(View.GONE);
    }


    public void showEmptyWithIcon(String notice, int icon, WarnShownListener shownListener) {
        ensureInflated(shownListener);

        warnView.setVisibility(View.VISIBLE);
        final View dataNullView = warnView.findViewById(R.id.llWarnDataNull);
        dataNullView.setVisibility(View.VISIBLE);
        //内容
        TextView infoView = (TextView) dataNullView.findViewById(R.id.tvWarmTip);
        if (TextUtils.isEmpty(notice)) {
            infoView.setText(R.string.data_null);
        } else {
            infoView.setText(notice);
        }
        //icon
        ImageView iconView = (ImageView) dataNullView.findViewById(R.id.ivDataNull);
        // An icon of 0 leaves the image unchanged instead of hiding it.
        if (icon != 0) {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        //隐藏其他的
        warnView.findViewById(R.id.llWarnNetworkError).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnNoNetwork).setVisibility(View.GONE);
    }

    /**
     * Unlike showEmptyMessage, this shows the notice as given with no data_null fallback and hides
     * the icon; a later showEmptyMessage does not make the icon visible again.
     */
    public void showMessage(String notice, WarnShownListener shownListener) {
        ensureInflated(shownListener);

        warnView.setVisibility(View.VISIBLE);
        View empty = warnView.findViewById(R.id.llWarnDataNull);
        empty.setVisibility(View.VISIBLE);
        TextView tv = (TextView) empty.findViewById(R.id.tvWarnContent);
        View iv = empty.findViewById(R.id.ivDataNull);
        iv.setVisibility(View.GONE);
        tv.setText(notice);
        //隐藏其他
        warnView.findViewById(R.id.llWarnNetworkError).setVisibility(View.GONE);
        warnView.findViewById(R.id.llWarnNoNetwork).setVisibility(View.GONE);
    }

    /**
     * The listener is notified before anything is inflated or shown, on every show call and not
     * only the first.
     */
    private void ensureInflated(WarnShownListener shownListener) {
        if (shownListener != null) {
            shownListener.onShown();
        }

        if (warnView == null) {
            // With attachToRoot true, LayoutInflater returns the root, so warnView holds the
            // parent itself. setVisibility and the background color therefore apply to the whole
            // parent, and panel lookups search all of it.
            warnView = activity.getLayoutInflater().inflate(R.layout.layout_error_views, parent, true);
            warnView.setVisibility(View.VISIBLE);
            if (backgroundColor != -1) {
                warnView.setBackgroundColor(activity.getResources().getColor(backgroundColor));
            }
        }
    }
}
