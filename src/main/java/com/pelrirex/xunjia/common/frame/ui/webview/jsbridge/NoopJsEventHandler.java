/*
 * Fulfils the DeviceEnvHandler contract with empty bodies: device info, location, account and
 * environment requests all return without writing anything into the JSONObject they receive.
 */
package com.pelrirex.xunjia.common.frame.ui.webview.jsbridge;

import android.content.Context;

import com.pelrirex.ots.xxjscore.core.DeviceEnvHandler;

import org.json.JSONObject;

//暂时不需要的实现都放在这里
public class NoopJsEventHandler implements DeviceEnvHandler {

    private Context context;

    public NoopJsEventHandler(Context context) {
        this.context = context;
    }

    @Override
    public void getDeviceInfo(JSONObject jsonObject) {

    }

    @Override
    public void getLocation(JSONObject jsonObject) {

    }

    @Override
    public void getAccount(JSONObject jsonObject) {

    }

    @Override
    public void getEnvInfo(JSONObject json) {
    }
}
