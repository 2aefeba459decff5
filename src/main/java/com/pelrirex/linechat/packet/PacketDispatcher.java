/*
 * Routes each incoming packet to a handler by its numeric service id. dispatcher picks a group by
 * range, and each group method switches on the exact id, calling the matching MessageManager or
 * BuddyListManager singleton or LoginManager. Ids without a case are dropped silently. An
 * exception thrown by a handler is caught and logged here so it does not reach the caller.
 */
package com.pelrirex.linechat.packet;

import android.content.Context;

import com.pelrirex.linechat.service.LineChatService;
import com.pelrirex.linechat.ui.manager.LoginManager;
import com.pelrirex.linechat.util.Logger;

/**
 * @description api分发中心
 */
public class PacketDispatcher {
    /**
     * Static and shared by all three dispatch methods; tagged with LineChatService like the
     * managers' loggers.
     */
    private static final Logger mLogger = new Logger(LineChatService.class);

    public static void loginPacketDispatcher(Context context, int serviceId, String content) {
        try {
            switch (serviceId) {
                // 258 is only logged, and 267 is accepted but ignored.
                case 258:
                    mLogger.d("258   packet:" + content);
                    break;
                case 260:
                    // Login status is the only login packet passed on to a handler.
                    LoginManager.getInstance().updateLoginStatus(content);
                    break;
                case 267:
                    break;
                // 261, 262 and 263 share one log line, then fall through to default, which does
                // nothing.
                case 261:
                case 262:
                case 263:
                    mLogger.d("263   packet:" + content);
                default:
                    break;
            }
        } catch (Exception e) {
            mLogger.e("[PacketDispatcher] loginPacketDispatcher" + e);
        }
    }

    public static void buddyPacketDispatcher(Context context, int serviceId, String content) {
        try {
            switch (serviceId) {
                // Only 514, 517 and 545 store or publish anything; the other buddy ids reach
                // handlers that just log.
                case 514:
                    BuddyListManager.instance(context).insertOrUpdateConversation(content);
                    break;
                case 517:
                    BuddyListManager.instance(context).insertOrUpdateUserInfos(content);
                    break;
                case 519:
                    BuddyListManager.instance(context).onResRemoveSession(content);
                    break;
                case 523:
                    BuddyListManager.instance(context).onUserStatusNotify(content);
                    break;
                case 529:
                    BuddyListManager.instance(context).onResDepartment(content);
                    break;
                case 526:
                    BuddyListManager.instance(context).onPcLoginStatusNotify(content);
                    break;
                case 521:
                    BuddyListManager.instance(context).onResGetAllUserInfo(content);
                    break;
                case 532:
                    BuddyListManager.instance(context).onResChangeSignInfo(content);
                    break;
                case 533:
                    BuddyListManager.instance(context).onSignInfoNotify(content);
                    break;
                case 545:
                    BuddyListManager.instance(context).onReferNotify(content);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            mLogger.e("[PacketDispatcher] buddyPacketDispatcher" + e);
        }
    }

    public static void msgPacketDispatcher(Context context, int serviceId, String content) {
        try {
            switch (serviceId) {
                // Ids in 769–778 without a case here, such as 771 or 777, fall to default and are
                // ignored.
                case 769:
                    MessageManager.instance(context).dispatcherChatInfo(content);
                    break;
                case 770:
                    MessageManager.instance(context).sendTheReceipt(content);
                    break;
                case 772:
                    MessageManager.instance(context).updateChatInfoReadStatus(content);
                    break;
                case 776:
                    MessageManager.instance(context).updateChatInfoUnReadStatus(content);
                    break;
                case 778:
                    MessageManager.instance(context).dispatcherHistoryChatInfos(content);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            mLogger.e("[PacketDispatcher] msgPacketDispatcher" + e);
        }
    }

    public static void dispatcher(Context context, int serviceId, String content) {
        // Ranges are checked message first, then buddy, then login, and they do not overlap. For
        // example, 517 reaches buddyPacketDispatcher and then insertOrUpdateUserInfos, while 300
        // matches none and is ignored.
        if (serviceId >= 769 && serviceId <= 778) {
            msgPacketDispatcher(context, serviceId, content);
        } else if (serviceId >= 513 && serviceId <= 545) {
            buddyPacketDispatcher(context, serviceId, content);
        } else if (serviceId >= 257 && serviceId <= 267) {
            // This method has no try of its own; each group method catches its handlers'
            // exceptions.
            loginPacketDispatcher(context, serviceId, content);
        }
    }
}
