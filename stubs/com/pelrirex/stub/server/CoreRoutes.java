/*
 * Stand-in routes of the base framework: the server time that the app's time offset
 * ("interval") is computed from, and logout.
 */
package com.pelrirex.stub.server;

import com.pelrirex.xunjia.common.frame.utils.ApiConfig;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;

import java.util.Collections;

final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(ApiServer s) {
        // ServiceTime: data[0] is the server's time in seconds (CommUtil.calcServiceTimeDiff).
        s.route(ApiUrls.serviceTimePath, req ->
                AccountRoutes.ok(Collections.singletonList(String.valueOf(System.currentTimeMillis() / 1000))));
        // Logout of the device: the app sends uid "" and device_type; the reply only confirms.
        s.route(ApiConfig.logoutPath, req -> {
            Object device = req.param("device_type");
            if (device == null) {
                return AccountRoutes.error(-1, "device_type missing");
            }
            return AccountRoutes.ok(null);
        });
    }
}
