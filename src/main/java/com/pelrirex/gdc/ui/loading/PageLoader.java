/*
 * Loader that covers a container with a full-size loading page. setLoading(true) inflates the page
 * once, hides the container's existing children and adds the page on top; setLoading(false)
 * removes the page and shows the children again. The page's LoadingViewHolder is exposed so that
 * subclasses such as ConfigLoader can show errors on it.
 */
package com.pelrirex.gdc.ui.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrirex.gdc.R;

/**
 * 加载页面
 */
public class PageLoader extends AbstractLoader {
    protected boolean loading;
    protected View page;
    protected LoadingViewHolder viewHolder;

    /**
     * Kept so that a holder created after setRetryListener still receives the listener.
     */
    protected ReloadListener retryListener;

    public PageLoader(Context context) {
        super(context);
    }

    @Override
    public void setLoading(ViewGroup root, boolean loading) {
        this.loading = loading;

        if (loading) {
            if (page == null) {
                page = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_loading_page_xinxin, null);

                viewHolder = new LoadingViewHolder(page);
                viewHolder.showLoading();
                viewHolder.setRetryListener(retryListener);
            }

            // The page is switched back to progress; when it is still attached, it is not added
            // again.
            viewHolder.showLoading();
            // Prevents adding the page twice when setLoading(true) repeats; the children are
            // hidden only on the first add.
            if (page.getParent() == null) {
                for (int i = 0; i < root.getChildCount(); i++) {
                    // INVISIBLE keeps each child's layout space while the page covers it.
                    root.getChildAt(i).setVisibility(View.INVISIBLE);
                }
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                root.addView(page, params);
            }


        } else {

            root.removeView(page);
            // Every child becomes visible, including any that was already hidden before loading
            // began.
            for (int i = 0; i < root.getChildCount(); i++) {
                root.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void showState(int state) {

    }


    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setRetryListener(ReloadListener listener) {
        retryListener = listener;

        if (viewHolder != null) {
            viewHolder.setRetryListener(listener);
        }
    }

    public LoadingViewHolder getViewHolder() {
        return viewHolder;
    }
}
