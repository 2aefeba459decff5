package com.example.hybrid.action;

import com.example.hybrid.param.HybridParamAnimation;
import com.example.hybrid.param.HybridParamType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.smtt.sdk.WebView;

public abstract class HybridAction {

    /**
     * One Gson shared by all actions; the two adapters let it build HybridParamAnimation and
     * HybridParamType from JSON.
     */
    public static Gson mGson = new GsonBuilder()
            //  转换动画类型的数据
            .registerTypeAdapter(HybridParamAnimation.class, new HybridParamAnimation.TypeDeserializer())
            //  转换所跳转类型的数据
            .registerTypeAdapter(HybridParamType.class, new HybridParamType.TypeDeserializer())
            .create();

    /**
     * params is the argument string as the page sent it; callbackId is passed separately.
     */
    public abstract void onAction(WebView webView, String params, String callbackId);

}
