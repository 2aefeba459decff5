/*
 * Hosts a WebGroup full-screen, configured from the WebEntity found in the launch extras under
 * "webEntity". onPrepare reads the entity, createContentView turns its fields into WebOptions and
 * builds the WebGroup view, and findView then wraps that view in a TopBar. Links the WebGroup
 * intercepts, and the optional linked entity behind the top bar's right button, each open a new
 * WebActivity built from a fresh WebEntity. onWebViewReady and onWebGroupReady are empty hooks
 * that subclasses can override; they run when the WebView is configured and when each page
 * finishes loading.
 */
package com.pelrirex.gdc.ui.web;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.pelrirex.gdc.app.LoadingSource;
import com.pelrirex.gdc.ui.BaseActivity;
import com.pelrirex.gdc.ui.TopBar;
import com.pelrirex.gdc.ui.loading.ConfigLoader;
import com.pelrirex.gdc.util.ActivityUtil;

public class WebActivity extends BaseActivity {
    private TopBar dialog;
    WebEntity entity;
    WebGroup webGroup;

    @Override
    public void onPrepare() {
        // Throws if the activity was started without extras, so callers should launch it through
        // toBundle.
        entity = (WebEntity) getIntent().getExtras().getSerializable("webEntity");
    }

    /**
     * Counterpart of onPrepare: both sides use the same "webEntity" key.
     */
    public static Bundle toBundle(WebEntity entity) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("webEntity", entity);
        return bundle;
    }

    @Override
    public View createContentView() {
        WebGroup.WebOptions options = new WebGroup.WebOptions(entity.contentType, entity.url);
        options.setTextZoom(entity.textZoom);
        options.setZoomEnabled(entity.zoomEnabled);
        options.setVerticalScrollBar(entity.verticalScroll);
        options.setHorizontalScrollBar(entity.horizontalScroll);
        options.setForceRefresh(entity.forceReload);
        // The anonymous subclass lets the activity run its hook right after WebGroup's own WebView
        // setup. Returning 0 from getBackgroundRes keeps the WebView's default background.
        webGroup = new WebGroup(this, options, new ConfigLoader(this, LoadingSource.DEFAULT)) {
            @Override
            protected void configureWebView(WebView webView) {
                super.configureWebView(webView);
                WebActivity.this.onWebViewReady(webView);
            }

            @Override
            public int getBackgroundRes() {
                return 0;
            }
        };
        webGroup.setPageListener(new WebGroup.PageListener() {
            @Override
            public void onTitleReceived(String title) {
                // A non-empty title in the entity takes priority over the title the page reports;
                // a null or empty one lets the page's title show.
                if (!TextUtils.isEmpty(WebActivity.this.entity.title)) {
                    dialog.setTitle(WebActivity.this.entity.title);
                } else {
                    dialog.setTitle(title);
                }
            }

            @Override
            public void onPageFinished() {
                WebActivity.this.onWebGroupReady(webGroup);
            }
        });

        // These are set before createView because configureWebView copies interceptEnabled into
        // the new WebClient when the view is built.
        webGroup.setInterceptEnabled(entity.interceptLinks);
        webGroup.setBackKeyDisabled(entity.backKeyDisabled);
        // With interception on, links that WebClient does not load in place arrive here and open a
        // new activity instead.
        webGroup.setUrlListener(this::openNewPage);
        return webGroup.createView();
    }

    private void openNewPage(String url) {
        // The child page has no title of its own, intercepts links and finishes on back. Zoom is
        // copied only when the current entity asks for inheritance, and the flag itself is passed
        // on. For example, a parent with inheritZoom true and textZoom 120 yields a child at 120
        // that also passes 120 down.
        WebEntity newEntity = new WebEntity(entity.contentType, url, null, true, true);
        newEntity.inheritZoom = entity.inheritZoom;
        if (entity.inheritZoom) {
            newEntity.textZoom = entity.textZoom;
        }

        ActivityUtil.startActivity(this, WebActivity.class, toBundle(newEntity));
    }

    public void onWebGroupReady(WebGroup group) {
    }

    public void onWebViewReady(WebView webView) {
    }

    @Override
    public void findView(View rootView) {
        // Relies on createContentView having already run, since getRootView returns null until
        // WebGroup.createView inflates the layout.
        dialog = new TopBar(this, webGroup.getRootView());
    }

    @Override
    public void initViews() {
        dialog.setTitle(entity.title);

        if (entity.linkedEntity != null) {
            dialog.setRightText(entity.subtitle == null ? "" : entity.subtitle);
            dialog.setRightVisible(true);
            // Marking the linked entity as inheriting zoom before it is serialized means pages
            // opened from the linked page carry its text zoom forward.
            entity.linkedEntity.inheritZoom = true;
            dialog.setRightClickListener(this::openLinkedPage);
        } else {
            dialog.setRightVisible(false);
        }
    }

    private void openLinkedPage(View view) {
        ActivityUtil.startActivity(this, WebActivity.class, toBundle(entity.linkedEntity));
    }

    @Override
    public void initListeners() {
        dialog.setLeftClickListener(this::handleBack);
    }

    private void handleBack(View view) {
        // With finishOnBack the top-bar back button closes the activity even when the WebView has
        // history; otherwise it steps back through history and finishes only at the first page.
        if (entity.finishOnBack) {
            finish();
        } else {
            if (webGroup.getWebView().canGoBack()) {
                webGroup.getWebView().goBack();
            } else {
                finish();
            }
        }
    }
}
