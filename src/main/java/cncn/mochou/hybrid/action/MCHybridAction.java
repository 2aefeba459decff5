/*
 * Base for bridge actions a web page invokes: each subclass gets the WebView, a params string and
 * a callback id through onAction.
 */
package cncn.mochou.hybrid.action;

import cncn.mochou.hybrid.param.MCHybridParamAnimation;
import cncn.mochou.hybrid.param.MCHybridParamType;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tencent.smtt.sdk.WebView;

public abstract class MCHybridAction {

    /**
     * Shared by all subclasses, so any parsed type holding animation or jump-type fields goes
     * through these deserializers.
     */
    public static Gson mGson = new GsonBuilder()
            //  转换动画类型的数据
            .registerTypeAdapter(MCHybridParamAnimation.class, new MCHybridParamAnimation.TypeDeserializer())
            //  转换所跳转类型的数据
            .registerTypeAdapter(MCHybridParamType.class, new MCHybridParamType.TypeDeserializer())
            .create();

    public abstract void onAction(WebView webView, String params, String callbackId);

}
