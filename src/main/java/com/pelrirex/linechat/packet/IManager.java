/*
 * Base for the packet managers: it keeps the application context and a logger, and publishes
 * results as sticky EventBus events.
 */
package com.pelrirex.linechat.packet;

import android.content.Context;

import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.util.Logger;

import org.greenrobot.eventbus.EventBus;

public abstract class IManager {

    protected Context mCtx;
    Logger mLogger;

    public IManager(Context context) {
        if (context == null) {
            throw new RuntimeException("context is null");
        }
        mCtx = context.getApplicationContext();
        mLogger = new Logger(LineChatService.class);
    }

    protected void triggerEvent(Object obj) {
        // Sticky, so a subscriber that registers later still receives the last event of its type.
        EventBus.getDefault().postSticky(obj);
    }
}
