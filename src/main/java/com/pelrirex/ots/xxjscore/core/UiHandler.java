/*
 * Receives JsBridge loading, toast and dialog requests; dialog buttons come as a DialogButtonInfo
 * list in the page's order.
 */
package com.pelrirex.ots.xxjscore.core;

import java.util.List;

public interface UiHandler {

    void showLoading();

    void showToast(int type, String message);

    void showDialog(String type, String title, String content, String callbackId, List<DialogButtonInfo> btnList);

    void hideLoading();
}
