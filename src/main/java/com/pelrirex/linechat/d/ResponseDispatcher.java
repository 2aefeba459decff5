/*
 * Routes a raw response string by its numeric type to the account, conversation or message handler
 * singleton. dispatch chooses the group by range, and that group's switch chooses the method. Each
 * call is wrapped so that an exception from a handler is swallowed and never reaches the caller. A
 * type outside all three ranges, or inside a range with no matching case, is dropped.
 */
package com.pelrirex.linechat.d;

import android.content.Context;

public class ResponseDispatcher {

	/**
	 * 260 goes to handleResult, 262 to handleNotice and 258 to handleStatus; other types in 257 to
	 * 267 do nothing.
	 */
	public static void dispatchAccount(Context context, int type, String data) {
		switch (type) {
		case 260:
			try {
				AccountHandler.getInstance(context).handleResult(data);
			} catch (Exception e) {
			}
			break;
		case 262:
			try {
				AccountHandler.getInstance(context).handleNotice(data);
			} catch (Exception e) {
			}
			break;
		case 258:
			try {
				AccountHandler.getInstance(context).handleStatus(data);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 514, 517 and 545 go to the parsing handlers; 519, 521, 523, 526, 529, 532 and 533 go to the
	 * matching on* callbacks.
	 */
	public static void dispatchConversation(Context context, int type, String data) {
		switch (type) {
		case 514:
			try {
				ConversationHandler.getInstance(context).handleConversationList(data);
			} catch (Exception e) {
			}
			break;
		case 517:
			try {
				ConversationHandler.getInstance(context).handleUserInfo(data);
			} catch (Exception e) {
			}
			break;
		case 519:
			try {
				ConversationHandler.getInstance(context).onBuddyUpdate(data);
			} catch (Exception e) {
			}
			break;
		case 523:
			try {
				ConversationHandler.getInstance(context).onBuddyDelete(data);
			} catch (Exception e) {
			}
			break;
		case 529:
			try {
				ConversationHandler.getInstance(context).onBuddyBlock(data);
			} catch (Exception e) {
			}
			break;
		case 521:
			try {
				ConversationHandler.getInstance(context).onGroupCreate(data);
			} catch (Exception e) {
			}
			break;
		case 526:
			try {
				ConversationHandler.getInstance(context).onGroupUpdate(data);
			} catch (Exception e) {
			}
			break;
		case 532:
			try {
				ConversationHandler.getInstance(context).onStatusUpdate(data);
			} catch (Exception e) {
			}
			break;
		case 533:
			try {
				ConversationHandler.getInstance(context).onProfileUpdate(data);
			} catch (Exception e) {
			}
			break;
		case 545:
			try {
				ConversationHandler.getInstance(context).handleReferInfo(data);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles 769, 772, 776 and 778; other types in 769 to 778 do nothing.
	 */
	public static void dispatchMessage(Context context, int type, String data) {
		switch (type) {
		case 769:
			try {
				MessageHandler.getInstance(context).handleReceived(data);
			} catch (Exception e) {
			}
			break;
		case 772:
			try {
				MessageHandler.getInstance(context).handleReadReceipt(data);
			} catch (Exception e) {
			}
			break;
		case 776:
			try {
				MessageHandler.getInstance(context).handleUnreadInfo(data);
			} catch (Exception e) {
			}
			break;
		case 778:
			try {
				MessageHandler.getInstance(context).handleHistory(data);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The message range is tested first. Type 772 reaches dispatchMessage, 520 reaches
	 * dispatchConversation but matches no case and is dropped, and 300 falls in no range and is
	 * dropped.
	 */
	public static void dispatch(Context context, int type, String data) {
		if (type >= 769 && type <= 778) {
			dispatchMessage(context, type, data);
		} else if (type >= 513 && type <= 545) {
			dispatchConversation(context, type, data);
		} else if (type >= 257 && type <= 267) {
			dispatchAccount(context, type, data);
		}
	}

}
