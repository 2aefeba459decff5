/*
 * Receives page.start and page.back requests from JsBridge: open the given URL or go back.
 */
package com.pelrirex.ots.xxjscore.core;

public interface PageNavigator {
    void openPage(String url);

    void goBack();
}
