/*
 * Wraps an inflated loading page and switches it between its progress layout and its error layout.
 * showError records the state and renders the ErrorInfo, and the reload button later reports that
 * recorded state to the retry listener. The loading flag is true while the error layout is
 * showing.
 */
package com.pelrirex.gdc.ui.loading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.app.AppHolder;

/**
 * 加载视图持有者
 */
public class LoadingViewHolder {

    private View root;
    ViewGroup progressLayout;
    ViewGroup errorLayout;
    TextView errorIcon;
    TextView reloadButton;
    ReloadListener retryListener;
    /**
     * Set by renderError and cleared by showLoading.
     */
    boolean loading;

    /**
     * State from the last showError; it is passed to onRetry so the caller knows which failure to
     * retry.
     */
    int retryState;

    /**
     * root must contain the progress, error, icon and reload views, since all four are looked up
     * here and the reload button is wired here.
     */
    public LoadingViewHolder(View root) {
        this.root = root;
        progressLayout = (ViewGroup) root.findViewById(R.id.llLoadingProgress);
        errorLayout = (ViewGroup) root.findViewById(R.id.llErrorView);

        errorIcon = (TextView) root.findViewById(R.id.tvErrorIcon);
        reloadButton = (TextView) root.findViewById(R.id.tvReloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set later through setRetryListener
                // still takes effect.
                if (retryListener != null) {
                    retryListener.onRetry(retryState);
                }
            }
        });
    }

    public void setBackgroundRes(int res) {
        // Zero means no background resource, so the existing background stays.
        if (res != 0) {
            root.setBackgroundResource(res);
        }
    }

    public void showError(int state, ErrorInfo errorInfo) {
        retryState = state;
        renderError(errorInfo);
    }

    public void showLoading() {
        loading = false;
        errorLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * 渲染错误信息
     * error message
     */
    private void renderError(ErrorInfo errorInfo) {
        loading = true;
        errorLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        // The reload button is shown only when the error can be retried.
        reloadButton.setVisibility(errorInfo.isReloadable() ? View.VISIBLE : View.GONE);

        // The icon goes in the top compound-drawable slot, above the error text.
        errorIcon.setCompoundDrawablesWithIntrinsicBounds(0, errorInfo.iconRes(), 0, 0);
        errorIcon.setTextColor(AppHolder.context.getResources().getColor(errorInfo.colorRes()));
        errorIcon.setText(errorInfo.text());
    }

    public void setRetryListener(ReloadListener listener) {
        retryListener = listener;
    }

}
