/*
 * Posts an empty HybridParamHideLoading event on the default EventBus; since the event carries no
 * data, subscribers react to its type alone.
 */
package com.example.hybrid.action;

import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

/**
 * 隐藏加载中跟载入动画
 */
public class HybridActionHideLoading extends HybridAction {

    public HybridActionHideLoading(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        HybridParamHideLoading paramHideLoading = new HybridParamHideLoading();
        EventBus.getDefault().post(paramHideLoading);
    }

    public static class HybridParamHideLoading {
    }

}
