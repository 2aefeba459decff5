/*
 * Shows one receivables order. It reads an order id from the launch extras, fetches the order
 * through PayManager, and places a ReceivablesOrderFragment in the center container once the order
 * arrives. A ConfigLoader covers the content area while the request runs, shows an error state on
 * failure, and calls back through OrderLoadingListener to fetch again. A click on the order
 * fragment opens a WarnFragment, whose own callback pops back or finishes. getAmount and getRemark
 * give the base class the loaded order's money and its id, so getAmount needs showOrder to have
 * run first.
 */
package com.pelrirex.gdc.ui.receivables;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrirex.gdc.R;
import com.pelrirex.gdc.app.LoadingSource;
import com.pelrirex.gdc.model.OrderMessage;
import com.pelrirex.gdc.network.ResultSubscriber;
import com.pelrirex.gdc.exception.ApiException;
import com.pelrirex.gdc.service.PayManager;
import com.pelrirex.gdc.service.SessionManager;
import com.pelrirex.gdc.ui.TopBar;
import com.pelrirex.gdc.ui.loading.ConfigLoader;
import com.pelrirex.gdc.ui.receivables.fragment.ReceivablesOrderFragment;
import com.pelrirex.gdc.ui.receivables.fragment.WarnFragment;
import com.pelrirex.gdc.ui.web.WebActivity;
import com.pelrirex.gdc.ui.web.WebEntity;
import com.pelrirex.gdc.ui.web.WebGroup.ContentType;
import com.pelrirex.gdc.util.ActivityUtil;
import com.trello.rxlifecycle.android.ActivityEvent;

/**
 * 收款单
 */
public class ReceivablesOrderActivity extends BaseReceivablesActivity {
    private RelativeLayout contentLayout;
    private TopBar titleBar;
    private ConfigLoader pageLoader;

    /**
     * Read from the "busOrderId" extra in onPrepare; it keys every fetch and is also returned as
     * the remark.
     */
    private String orderId;
    /**
     * Null until the first successful fetch reaches showOrder.
     */
    private OrderMessage order;

    /**
     * Created at most once per activity instance and set back to null in onDestroy.
     */
    private ReceivablesOrderFragment orderFragment;

    /**
     * Builds the extras this activity expects. The order id goes under "busOrderId", which
     * onPrepare reads back; the token is stored but not read in this class.
     */
    public static Bundle buildArguments(String token, String orderId) {
        Bundle args = new Bundle();
        args.putString("token", token);
        args.putString("busOrderId", orderId);
        return args;
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // getExtras is dereferenced directly, so the activity must be started with an extras
        // bundle, such as one from buildArguments.
        orderId = getIntent().getExtras().getString("busOrderId");
    }

    @Override
    public View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_receivables_order, null);
    }

    @Override
    public void findView(View contentView) {
        contentLayout = (RelativeLayout) getView(R.id.rlContent);
        titleBar = new TopBar(this, contentView);
        titleBar.setTitle(R.string.title_receivables);
        titleBar.setRightVisible(true);
        titleBar.setRightText(getString(R.string.main_txt_help));
    }

    @Override
    public void initViews() {
        // The null check keeps a single loader and retry listener for the activity even if
        // initViews runs again.
        if (pageLoader == null) {
            pageLoader = new ConfigLoader(this, LoadingSource.DEFAULT);
            pageLoader.setRetryListener(OrderLoadingListener.create(this));
        }

        fetchOrder();
    }

    /**
     * retryType is not used here; every retry repeats the same fetch.
     */
    final void onLoadingRetry(int retryType) {
        fetchOrder();
    }

    private void fetchOrder() {
        // bindUntilEvent(DESTROY) ends the subscription when the activity is destroyed, so these
        // callbacks stop touching its views after that point.
        PayManager.getOrderMessage(orderId)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new ResultSubscriber<OrderMessage>() {
                    @Override
                    public void onBegin() {
                        pageLoader.setLoading(contentLayout, true);
                    }

                    @Override
                    public void onSuccess(OrderMessage order) {
                        pageLoader.setLoading(contentLayout, false);
                        showOrder(order);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        // On failure the loader is left showing the state for the API error code;
                        // a retry from that state returns through onLoadingRetry.
                        pageLoader.showState(e.code);
                    }
                });

        // The help button listener is set again on every fetch, including retries. It opens the
        // tip URL from SessionManager in a WebActivity and does nothing when that URL is null or
        // empty.
        titleBar.setRightClickListener(new TopBar.OnRightClickListener() {
            @Override
            public void onClick(View v) {
                String url = SessionManager.getInstance().getTipUrl();
                if (!TextUtils.isEmpty(url)) {
                    WebEntity entity = new WebEntity(ContentType.URL, url,
                            getString(R.string.title_receivables_success), false, true);
                    ActivityUtil.startActivity(ReceivablesOrderActivity.this, WebActivity.class,
                            WebActivity.toBundle(entity));
                }
            }
        });
    }

    public void showOrder(OrderMessage order) {
        this.order = order;
        // This guard keeps a second order fragment from being stacked. Later successful fetches
        // only update the order field, and the existing fragment keeps the order it was built
        // with.
        if (orderFragment == null) {
            orderFragment = ReceivablesOrderFragment.newInstance(orderId, order);
            orderFragment.setClickListener(WarnFragmentCallback.create(this));
            replaceFragment(R.id.flCenterContent, orderFragment);
        }
    }

    final void showWarnFragment() {
        // Each call adds another replace transaction to the back stack. The WarnFragment gets a
        // BackStackCallback, so its click returns through onBackAction.
        replaceFragment(R.id.flCenterContent, WarnFragment.newInstance(BackStackCallback.create(this)));
    }

    final void onBackAction() {
        popBackStackOrFinish();
    }

    /**
     * The fragment's simple class name is used as both tag and back stack name.
     * commitAllowingStateLoss lets the commit go through without throwing even after the
     * activity's state has been saved, for example when a fetch finishes late.
     */
    private void replaceFragment(int res, Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(res, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void popBackStackOrFinish() {
        // The order fragment is the first back stack entry. With a count of 1, only the order is
        // left, so the activity finishes rather than showing an empty container. With the warning
        // on top, the count is 2 and one pop returns to the order.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected String getAmount() {
        // Requires a completed fetch, because order stays null until showOrder runs.
        return String.valueOf(order.money);
    }

    @Override
    public String getRemark() {
        return orderId;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back on the last remaining fragment closes the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
            return true;
        }

        // Other keys, and back presses with a back stack count other than 1, fall through to the
        // default handling.
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the fragment reference once the activity is destroyed.
        orderFragment = null;
    }
}
