/*
 * Connects the app to the line chat library. The constructor sets ImService's test-server flag
 * from ApiUrls, loads emojis, gets the MessageStore instance and binds ImService. When the service
 * connects, the connection callback stores the binder and asks for the first page of recent
 * sessions for B2B users. Later session refresh, paging and read-all calls all go through
 * BuddyListApi with that binder. The binder field is shared state that only the connection
 * callback fills, so session requests depend on the bind having completed.
 */
package com.pelrirex.xunjia.common.message_new.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrirex.linechat.api.BuddyListApi;
import com.pelrirex.linechat.data.MessageStore;
import com.pelrirex.linechat.data.ThConfigPrefs;
import com.pelrirex.linechat.util.EmojiManager;
import com.pelrirex.linechat.model.Conversation;
import com.pelrirex.linechat.service.ImService;
import com.pelrirex.xunjia.common.frame.utils.ApiUrls;
import com.pelrirex.xunjia.common.frame.utils.AppConfig;
import com.pelrirex.xunjia.common.frame.utils.CommUtil;
import com.pelrirex.xunjia.common.message_new.model.MessageUnify;

import java.util.ArrayList;
import java.util.List;

public class LineChatManager {
    /**
     * One page is 20 sessions, for both the recent-session refresh and the history request.
     */
    private final int pageSize = 20;
    private EmojiManager chatManager;
    private MessageStore dataSource;
    private ImService.LocalBinder imBinder;
    private Context context;
    private ServiceConnection imConnection;

    public LineChatManager(Context context) {
        this.context = context;
        // This runs before initChat, so ImService.useTestServer is already set when bindImService
        // starts the service.
        setImReady(ApiUrls.useTestServer);
        initChat();
    }

    /**
     * Returns true only when a current user exists and its b2b_type is exactly the string "2". A
     * null user is logged and counts as non-B2B, which turns off session loading below.
     */
    public static boolean isB2bUser() {
        if (AppConfig.currentUser == null) {
            CommUtil.logDebug("LineChat", "USERINFO is null!!");
            return false;
        } else {
            if ("2".equals(AppConfig.currentUser.b2b_type)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Saves the current user's uid, token, contact name, an avatar string and the value 1 to
     * ThConfigPrefs. The avatar string is what CommUtil.formatDuration returns for the uid and a
     * pattern under ApiUrls.baseUrl with two %s slots.
     */
    public static void initChatSdk(Context context) {
        ThConfigPrefs.saveShareUser(context, AppConfig.currentUser.uid,
                AppConfig.currentUser.token,
                AppConfig.currentUser.contact_name,
                CommUtil.formatDuration(
                        AppConfig.currentUser.uid,
                        ApiUrls.baseUrl + "/uploads/photos/%s/m_%s.png"),
                1);
    }

    /**
     * Wraps each Conversation in a new MessageUnify, keeping input order. Three conversations give
     * three units, and an empty list gives an empty list.
     */
    public List<MessageUnify> toMessageUnits(List<Conversation> list) {
        List<MessageUnify> units = new ArrayList<MessageUnify>();
        for (Conversation conv : list) {
            MessageUnify unify = new MessageUnify();
            unify.setConverConversation(conv);
            units.add(unify);
        }
        return units;
    }

    public void initChat() {
        chatManager = EmojiManager.getInstance();
        chatManager.loadEmojis(context);
        dataSource = MessageStore.getInstance(context);
        bindImService();
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. The returned boolean only says
     * whether the bind request was accepted, and it is only logged.
     */
    public void bindImService() {
        CommUtil.logDebug("LineChat", "bindSerivice start!");
        Intent intent = new Intent();
        intent.setClass(context, ImService.class);
        imConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                imBinder = (ImService.LocalBinder) service;
                CommUtil.logDebug("LineChat", "bindSerivice ok!");
                // The first session load starts here. The static
                // MessageFragment.conversationsEmpty flag picks the last refresh argument.
                loadRecentMessages(MessageFragment.conversationsEmpty);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // A disconnect only logs, and imBinder keeps the binder it last received.
                CommUtil.logDebug("LineChat", "bindSerivice faild!");
            }
        };
        boolean result = context.bindService(
                intent,
                imConnection,
                Context.BIND_AUTO_CREATE);
        CommUtil.logDebug("LineChat", "bindSerivice result :" + result);
    }

    public void unbindImService() {
        // imConnection is the object created in bindImService, which the constructor calls, so
        // this releases that binding.
        context.unbindService(imConnection);
    }

    /**
     * imBinder is null until onServiceConnected runs, so calls made earlier send nothing (the
     * connect makes the first load). Non-B2B users get no request. Only the last flag changes with
     * conversationsEmpty.
     */
    public void loadRecentMessages(boolean conversationsEmpty) {
        if (isB2bUser() && imBinder != null) {
            if (conversationsEmpty) {
                BuddyListApi.getInstance(context).refreshSessionList(
                        imBinder,
                        pageSize,
                        true,
                        false);
            } else {
                BuddyListApi.getInstance(context).refreshSessionList(
                        imBinder,
                        pageSize,
                        true,
                        true);
            }
        }
    }

    public void markAllRead() {
        BuddyListApi.getInstance(context).markAllRead(imBinder, true);
    }

    /**
     * For B2B users, asks for one page of sessions before extTime and passes imBinder in whatever
     * state it holds.
     */
    public void loadMessagesBefore(long extTime) {
        if (isB2bUser()) {
            BuddyListApi.getInstance(context).getHistorySessions(
                    imBinder,
                    extTime,
                    pageSize,
                    true);
        }
    }

    public static void resetNotifyFlag() {
        // Clears the static ImService.autoReconnect flag.
        ImService.autoReconnect = false;

    }

    private void setImReady(boolean isInnerNetwork) {
        // Writes the static ImService.useTestServer flag, which is read as a class-level value
        // rather than per instance.
        ImService.useTestServer = isInnerNetwork;
    }

}
