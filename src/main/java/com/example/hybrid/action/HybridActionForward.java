/*
 * Handles a navigation request whose JSON, passed in as url, is deserialised into
 * HybridParamForward. An empty target url leads to an Intent whose action name is built from a
 * parsed host. The animation value NONE loads the target in the current WebView. Any other
 * animation starts HybridWebViewActivity with the url, the animation and the navigation flag in a
 * Bundle.
 */
package com.example.hybrid.action;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.example.hybrid.param.HybridParamAnimation;
import com.example.hybrid.param.HybridParamForward;
import com.example.hybrid.ui.HybridWebViewActivity;
import com.example.hybrid.utils.HybridActivityUtil;
import com.tencent.smtt.sdk.WebView;

import java.util.Set;

/**
 * 打开界面action
 */

public class HybridActionForward extends HybridAction {

    public HybridActionForward(){
    }

    @Override
    public void onAction(WebView view, String url, String callBack) {
        Log.e("TAG",url+"------------------------------");
        HybridParamForward paramNavigate = mGson.fromJson(url, HybridParamForward.class);
        if(TextUtils.isEmpty(paramNavigate.url)){
            // 若url为空，则是xxjsapi
            Uri uri = Uri.parse("xxjsapi://" + paramNavigate.url);
            String host = uri.getHost();
            String actionName = "medlinker.hybrid." + host;
            Intent intent = new Intent(actionName);
            // Each query parameter of the parsed URI is copied into the Intent as a string extra
            // under the same name.
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            if (queryParameterNames != null && !queryParameterNames.isEmpty()) {
                for (String name : queryParameterNames) {
                    String queryParameter = uri.getQueryParameter(name);
                    intent.putExtra(name, queryParameter);
                }
            }
            HybridActivityUtil.toActivity(view.getContext(), intent, paramNavigate.animate);
        }else if (HybridParamAnimation.NONE.equals(paramNavigate.animate)) {
            view.loadUrl(paramNavigate.url);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("URL", paramNavigate.url);
            bundle.putSerializable("intent_extra_key_animation", paramNavigate.animate);
            bundle.putBoolean("intent_extra_key_hasnavgation", paramNavigate.hasnavgation);
            HybridActivityUtil.toSimpleActivity(view.getContext(), HybridWebViewActivity.class, paramNavigate.animate, bundle);
        }
    }

}
