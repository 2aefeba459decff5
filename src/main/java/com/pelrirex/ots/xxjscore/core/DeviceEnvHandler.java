/*
 * Receives the parsed args objects of the device, location, account and environment requests that
 * JsBridge routes here.
 */
package com.pelrirex.ots.xxjscore.core;

import org.json.JSONObject;

public interface DeviceEnvHandler {

    void getDeviceInfo(JSONObject json);

    void getLocation(JSONObject json);

    void getAccount(JSONObject json);

    void getEnvInfo(JSONObject json);
}
