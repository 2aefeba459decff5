package com.pelrirex.xunjia.common.message_new.ui;

import android.os.Bundle;

/**
 * Tells the message screens what happened elsewhere (1000 open a system tab, 1001 switch the main
 * message tab by "index_main", 1002/1003 reload from the store). The signals go to the listeners
 * registered with MessageHelper.
 */
public class MessageNotifier {

    private static MessageNotifier instance;

    private MessageNotifier() {
    }

    public static synchronized MessageNotifier getInstance() {
        if (instance == null) {
            instance = new MessageNotifier();
        }
        return instance;
    }

    public void sendMessage(int signal, Bundle extra) {
        MessageHelper.getInstance().dispatchSignal(signal, extra);
    }
}
