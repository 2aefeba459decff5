/*
 * Receives ui.share.show requests from JsBridge with the share fields and callback id.
 */
package com.pelrirex.ots.xxjscore.core;

public interface ShareHandler {
    void showShare(String title, String content, String url, String imgUrl, String callbackId);
}
