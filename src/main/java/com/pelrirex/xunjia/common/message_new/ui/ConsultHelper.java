package com.pelrirex.xunjia.common.message_new.ui;

import android.content.Context;

/**
 * Tourist consultation over LineChat for B2B (distributor) users: started once from the main
 * screen, it keeps the LineChatManager (and its bound ImService) for the message tab, and stops it
 * when the app exits.
 */
public class ConsultHelper {

    private static LineChatManager manager;

    private ConsultHelper() {
    }

    /** Consultation runs only for B2B users. */
    public static boolean isConsultActive() {
        return LineChatManager.isB2bUser();
    }

    /** Saves the chat user and binds the chat service; later calls reuse the running one. */
    public static synchronized void startConsult(Context context) {
        if (manager == null) {
            LineChatManager.initChatSdk(context);
            manager = new LineChatManager(context.getApplicationContext());
        }
    }

    /** The running manager, or null when consultation was not started. */
    public static synchronized LineChatManager getManager() {
        return manager;
    }

    /** Stops reconnecting and unbinds the chat service. */
    public static synchronized void exitConsult() {
        if (manager != null) {
            LineChatManager.resetNotifyFlag();
            manager.unbindImService();
            manager = null;
        }
    }
}
