/*
 * Receives the title-bar requests JsBridge parses: plain or segmented titles and adding or
 * removing action buttons; clickable titles also arrive through addActionButton.
 */
package com.pelrirex.ots.xxjscore.core;

public interface TitleBarHandler {

    void setTitle(String title);

    void addActionButton(String text, int position, String icon, String tag, String callbackId);

    void removeButtonByTag(String tag, String callbackId);

    void addActionButtonKeepOrg(String text, String icon, String tag, int keepOrg, String callbackId);

    void setSegmentTitle(String[] segments, String tag, String callbackId, String tintColor, int selected);

    void removeAllButtons(String callbackId);
}
