/*
 * Posts an empty HybridParamHideLoading marker on the default EventBus; subscribers match on the
 * event type alone, since it carries no data.
 */
package cncn.mochou.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐藏loading
 */
public class MCHybridActionHideLoading extends MCHybridAction {

    @Override
    public void onAction(WebView webView, String params, String callbackId) {
        EventBus.getDefault().post(new HybridParamHideLoading());
    }

    public static class HybridParamHideLoading {
    }
}
