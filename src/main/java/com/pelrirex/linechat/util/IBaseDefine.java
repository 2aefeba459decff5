/*
 * Translates the integer codes used for services, commands, conversation, user, media and client
 * types and login status into enum constants. Every enum except LoginStatus pairs named public int
 * constants with a static valueOf(int) whose switch turns a number into its constant, or into null
 * when the number matches none, so callers must check for null. Each constant carries an index and
 * a value set once by a private constructor, and nothing else in the file writes them. There is no
 * other state and no required call order; every lookup is static and independent.
 */
package com.pelrirex.linechat.util;

/**
 * IBaseDefine itself has no fields or methods; it only groups the nested enums, which are reached
 * as IBaseDefine.ServiceID and so on.
 */
public final class IBaseDefine {
    /**
     * Services: index runs 0 to 2 in declaration order, while value holds the number that valueOf
     * matches on.
     */
    public enum ServiceID {
        /**
         * The arguments name the _VALUE fields declared below through the qualified form
         * ServiceID.X, because a simple-name forward reference in an enum constant's arguments
         * does not compile; being compile-time constants, their values are inlined, so SID_LOGIN
         * really receives 0x0001 and not a default 0.
         */
        SID_LOGIN(0, ServiceID.SID_LOGIN_VALUE), SID_BUDDY_LIST(1,
                ServiceID.SID_BUDDY_LIST_VALUE), SID_MSG(2,
                ServiceID.SID_MSG_VALUE);

        /**
         * These numbers reappear as the high byte of every command id in the enums below: 0x01xx
         * for LoginCmdID, 0x02xx for BuddyListCmdID, 0x03xx for MessageCmdID.
         */
        public static final int SID_LOGIN_VALUE = 0x0001;
        public static final int SID_BUDDY_LIST_VALUE = 0x0002;
        public static final int SID_MSG_VALUE = 0x0003;

        /**
         * Neither field has a getter in this enum; only the constructor assigns them.
         */
        private int index;
        private int value;

        /**
         * Overloads the implicit valueOf(String) with a lookup by number: valueOf(0x0002) returns
         * SID_BUDDY_LIST, while valueOf(0) or valueOf(4) returns null.
         */
        public static ServiceID valueOf(int value) {
            // Case labels must be constant expressions, which the static final int fields are;
            // replacing one with a computed value would break compilation of this switch.
            switch (value) {
                case SID_LOGIN_VALUE:
                    return ServiceID.SID_LOGIN;
                case SID_BUDDY_LIST_VALUE:
                    return ServiceID.SID_BUDDY_LIST;
                case SID_MSG_VALUE:
                    return ServiceID.SID_MSG;
                default:
                    return null;
            }
        }

        private ServiceID(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Commands of the 0x01xx range; index runs 0 to 8 in declaration order while value skips some
     * numbers.
     */
    public enum LoginCmdID {

        CID_LOGIN_REQ_MSGSERVER(0, LoginCmdID.CID_LOGIN_REQ_MSGSERVER_VALUE), CID_LOGIN_RES_MSGSERVER(
                1, LoginCmdID.CID_LOGIN_RES_MSGSERVER_VALUE), CID_LOGIN_REQ_USERLOGIN(
                2, LoginCmdID.CID_LOGIN_REQ_USERLOGIN_VALUE), CID_LOGIN_RES_USERLOGIN(
                3, LoginCmdID.CID_LOGIN_RES_USERLOGIN_VALUE), CID_LOGIN_REQ_LOGINOUT(
                4, LoginCmdID.CID_LOGIN_REQ_LOGINOUT_VALUE), CID_LOGIN_RES_LOGINOUT(
                5, LoginCmdID.CID_LOGIN_RES_LOGINOUT_VALUE), CID_LOGIN_KICK_USER(
                6, LoginCmdID.CID_LOGIN_KICK_USER_VALUE), CID_LOGIN_REQ_KICKPCCLIENT(
                7, LoginCmdID.CID_LOGIN_REQ_KICKPCCLIENT_VALUE), CID_LOGIN_RES_KICKPCCLIENT(
                8, LoginCmdID.CID_LOGIN_RES_KICKPCCLIENT_VALUE);

        public static final int CID_LOGIN_REQ_MSGSERVER_VALUE = 0x0101;
        public static final int CID_LOGIN_RES_MSGSERVER_VALUE = 0x0102;
        public static final int CID_LOGIN_REQ_USERLOGIN_VALUE = 0x0103;
        public static final int CID_LOGIN_RES_USERLOGIN_VALUE = 0x0104;
        public static final int CID_LOGIN_REQ_LOGINOUT_VALUE = 0x0105;
        public static final int CID_LOGIN_RES_LOGINOUT_VALUE = 0x0106;
        public static final int CID_LOGIN_KICK_USER_VALUE = 0x0107;
        /**
         * The sequence jumps from 0x0107 to 0x010a, so valueOf(0x0108) and valueOf(0x0109) fall to
         * the default and return null.
         */
        public static final int CID_LOGIN_REQ_KICKPCCLIENT_VALUE = 0x010a;
        public static final int CID_LOGIN_RES_KICKPCCLIENT_VALUE = 0x010b;

        private final int index;

        private final int value;

        /**
         * Unlike ServiceID, this enum exposes its fields, so a constant can be turned back into
         * its number: CID_LOGIN_REQ_USERLOGIN.getValue() is 0x0103, that is 259, and getIndex() is
         * 2.
         */
        public int getIndex() {
            return index;
        }

        public int getValue() {
            return value;
        }

        /**
         * Each lookup only knows its own range: valueOf(0x0104) returns CID_LOGIN_RES_USERLOGIN,
         * but a number from another range such as 0x0301 returns null here rather than an error.
         */
        public static LoginCmdID valueOf(int value) {
            switch (value) {
                case CID_LOGIN_REQ_MSGSERVER_VALUE:
                    return LoginCmdID.CID_LOGIN_REQ_MSGSERVER;
                case CID_LOGIN_RES_MSGSERVER_VALUE:
                    return LoginCmdID.CID_LOGIN_RES_MSGSERVER;
                case CID_LOGIN_REQ_USERLOGIN_VALUE:
                    return LoginCmdID.CID_LOGIN_REQ_USERLOGIN;
                case CID_LOGIN_RES_USERLOGIN_VALUE:
                    return LoginCmdID.CID_LOGIN_RES_USERLOGIN;
                case CID_LOGIN_REQ_LOGINOUT_VALUE:
                    return LoginCmdID.CID_LOGIN_REQ_LOGINOUT;
                case CID_LOGIN_RES_LOGINOUT_VALUE:
                    return LoginCmdID.CID_LOGIN_RES_LOGINOUT;
                case CID_LOGIN_KICK_USER_VALUE:
                    return LoginCmdID.CID_LOGIN_KICK_USER;
                case CID_LOGIN_REQ_KICKPCCLIENT_VALUE:
                    return LoginCmdID.CID_LOGIN_REQ_KICKPCCLIENT;
                case CID_LOGIN_RES_KICKPCCLIENT_VALUE:
                    return LoginCmdID.CID_LOGIN_RES_KICKPCCLIENT;
                default:
                    return null;
            }
        }

        private LoginCmdID(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Commands of the 0x02xx range; index runs 0 to 15 in declaration order with no gaps, while
     * value has several.
     */
    public enum BuddyListCmdID {
        CID_BUDDY_LIST_RECENT_CONTACT_SESSION_REQ(0, BuddyListCmdID.CID_BUDDY_LIST_RECENT_CONTACT_SESSION_REQ_VALUE), CID_BUDDY_LIST_RECENT_CONTACT_SESSION_RES(
                1, BuddyListCmdID.CID_BUDDY_LIST_RECENT_CONTACT_SESSION_RES_VALUE), CID_BUDDY_LIST_USER_INFO_REQ(
                2, BuddyListCmdID.CID_BUDDY_LIST_USER_INFO_REQ_VALUE), CID_BUDDY_LIST_USER_INFO_RES(
                3, BuddyListCmdID.CID_BUDDY_LIST_USER_INFO_RES_VALUE), CID_BUDDY_LIST_REMOVE_SESSION_REQ(
                4, BuddyListCmdID.CID_BUDDY_LIST_REMOVE_SESSION_REQ_VALUE), CID_BUDDY_LIST_REMOVE_SESSION_RES(
                5, BuddyListCmdID.CID_BUDDY_LIST_REMOVE_SESSION_RES_VALUE), CID_BUDDY_LIST_ALL_USER_REQ(
                6, BuddyListCmdID.CID_BUDDY_LIST_ALL_USER_REQ_VALUE), CID_BUDDY_LIST_ALL_USER_RES(
                7, BuddyListCmdID.CID_BUDDY_LIST_ALL_USER_RES_VALUE), CID_BUDDY_LIST_USERS_STATUS_REQ(
                8, BuddyListCmdID.CID_BUDDY_LIST_USERS_STATUS_REQ_VALUE), CID_BUDDY_LIST_USERS_STATUS_RES(
                9, BuddyListCmdID.CID_BUDDY_LIST_USERS_STATUS_RES_VALUE), CID_BUDDY_LIST_PC_LOGIN_STATUS_NOTIFY(
                10, BuddyListCmdID.CID_BUDDY_LIST_PC_LOGIN_STATUS_NOTIFY_VALUE), CID_BUDDY_LIST_DEPARTMENT_RES(
                11, BuddyListCmdID.CID_BUDDY_LIST_DEPARTMENT_RES_VALUE), CID_BUDDY_LIST_CHANGE_SIGN_INFO_REQ(
                12, BuddyListCmdID.CID_BUDDY_LIST_CHANGE_SIGN_INFO_REQ_VALUE), CID_BUDDY_LIST_CHANGE_SIGN_INFO_RES(
                13, BuddyListCmdID.CID_BUDDY_LIST_CHANGE_SIGN_INFO_RES_VALUE), CID_BUDDY_LIST_SIGN_INFO_CHANGED_NOTIFY(
                14, BuddyListCmdID.CID_BUDDY_LIST_SIGN_INFO_CHANGED_NOTIFY_VALUE), CID_BUDDY_LIST_REFER_STAT_NOTIFY(
                15, BuddyListCmdID.CID_BUDDY_LIST_REFER_STAT_NOTIFY_VALUE);

        /**
         * No constant exists for 0x0203, 0x020C, 0x020D, 0x020F, 0x0210, 0x0212 or 0x0216 through
         * 0x0220; valueOf returns null for each of them.
         */
        public static final int CID_BUDDY_LIST_RECENT_CONTACT_SESSION_REQ_VALUE = 0x0201;
        public static final int CID_BUDDY_LIST_RECENT_CONTACT_SESSION_RES_VALUE = 0x0202;
        public static final int CID_BUDDY_LIST_USER_INFO_REQ_VALUE = 0x0204;
        public static final int CID_BUDDY_LIST_USER_INFO_RES_VALUE = 0x0205;
        public static final int CID_BUDDY_LIST_REMOVE_SESSION_REQ_VALUE = 0x0206;
        public static final int CID_BUDDY_LIST_REMOVE_SESSION_RES_VALUE = 0x0207;
        public static final int CID_BUDDY_LIST_ALL_USER_REQ_VALUE = 0x0208;
        public static final int CID_BUDDY_LIST_ALL_USER_RES_VALUE = 0x0209;
        /**
         * Hex digits are case-insensitive, so 0x020A here and 0x020e below are ordinary numbers,
         * 522 and 526.
         */
        public static final int CID_BUDDY_LIST_USERS_STATUS_REQ_VALUE = 0x020A;
        public static final int CID_BUDDY_LIST_USERS_STATUS_RES_VALUE = 0x020B;
        public static final int CID_BUDDY_LIST_PC_LOGIN_STATUS_NOTIFY_VALUE = 0x020e;
        public static final int CID_BUDDY_LIST_DEPARTMENT_RES_VALUE = 0x0211;
        public static final int CID_BUDDY_LIST_CHANGE_SIGN_INFO_REQ_VALUE = 0x0213;
        public static final int CID_BUDDY_LIST_CHANGE_SIGN_INFO_RES_VALUE = 0x0214;
        public static final int CID_BUDDY_LIST_SIGN_INFO_CHANGED_NOTIFY_VALUE = 0x0215;
        public static final int CID_BUDDY_LIST_REFER_STAT_NOTIFY_VALUE = 0x0221;

        /**
         * Both fields are final and have no getter, so after construction they are visible only
         * inside this enum.
         */
        private final int index;

        private final int value;

        /**
         * Example: valueOf(0x0211) returns CID_BUDDY_LIST_DEPARTMENT_RES, whose index is 11,
         * whereas valueOf(0x0210) returns null because that number sits in a gap.
         */
        public static BuddyListCmdID valueOf(int value) {
            switch (value) {
                case CID_BUDDY_LIST_RECENT_CONTACT_SESSION_REQ_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_RECENT_CONTACT_SESSION_REQ;
                case CID_BUDDY_LIST_RECENT_CONTACT_SESSION_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_RECENT_CONTACT_SESSION_RES;
                case CID_BUDDY_LIST_USER_INFO_REQ_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_USER_INFO_REQ;
                case CID_BUDDY_LIST_USER_INFO_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_USER_INFO_RES;
                case CID_BUDDY_LIST_REMOVE_SESSION_REQ_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_REMOVE_SESSION_REQ;
                case CID_BUDDY_LIST_REMOVE_SESSION_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_REMOVE_SESSION_RES;
                case CID_BUDDY_LIST_ALL_USER_REQ_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_ALL_USER_REQ;
                case CID_BUDDY_LIST_ALL_USER_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_ALL_USER_RES;
                case CID_BUDDY_LIST_USERS_STATUS_REQ_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_USERS_STATUS_REQ;
                case CID_BUDDY_LIST_USERS_STATUS_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_USERS_STATUS_RES;
                case CID_BUDDY_LIST_PC_LOGIN_STATUS_NOTIFY_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_PC_LOGIN_STATUS_NOTIFY;
                case CID_BUDDY_LIST_DEPARTMENT_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_DEPARTMENT_RES;
                case CID_BUDDY_LIST_CHANGE_SIGN_INFO_REQ_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_CHANGE_SIGN_INFO_REQ;
                case CID_BUDDY_LIST_CHANGE_SIGN_INFO_RES_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_CHANGE_SIGN_INFO_RES;
                case CID_BUDDY_LIST_SIGN_INFO_CHANGED_NOTIFY_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_SIGN_INFO_CHANGED_NOTIFY;
                case CID_BUDDY_LIST_REFER_STAT_NOTIFY_VALUE:
                    return BuddyListCmdID.CID_BUDDY_LIST_REFER_STAT_NOTIFY;
                default:
                    return null;
            }
        }

        private BuddyListCmdID(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Commands of the 0x03xx range, index 0 to 7 in declaration order.
     */
    public enum MessageCmdID {
        CID_MSG_DATA(0, MessageCmdID.CID_MSG_DATA_VALUE), CID_MSG_DATA_ACK(1,
                MessageCmdID.CID_MSG_DATA_ACK_VALUE), CID_MSG_READ_ACK(2,
                MessageCmdID.CID_MSG_READ_ACK_VALUE), CID_MSG_READ_NOTIFY(3,
                MessageCmdID.CID_MSG_READ_NOTIFY_VALUE), CID_MSG_UNREAD_CNT_REQ(
                4, MessageCmdID.CID_MSG_UNREAD_CNT_REQ_VALUE), CID_MSG_UNREAD_CNT_RES(
                5, MessageCmdID.CID_MSG_UNREAD_CNT_RES_VALUE), CID_MSG_LIST_REQ(
                6, MessageCmdID.CID_MSG_LIST_REQ_VALUE), CID_MSG_LIST_RES(7,
                MessageCmdID.CID_MSG_LIST_RES_VALUE);

        public static final int CID_MSG_DATA_VALUE = 0x0301;
        public static final int CID_MSG_DATA_ACK_VALUE = 0x0302;
        public static final int CID_MSG_READ_ACK_VALUE = 0x0303;
        public static final int CID_MSG_READ_NOTIFY_VALUE = 0x0304;
        /**
         * The values jump from 0x0304 to 0x0307, so 0x0305 and 0x0306 have no constant and valueOf
         * returns null for them.
         */
        public static final int CID_MSG_UNREAD_CNT_REQ_VALUE = 0x0307;
        public static final int CID_MSG_UNREAD_CNT_RES_VALUE = 0x0308;
        public static final int CID_MSG_LIST_REQ_VALUE = 0x0309;
        public static final int CID_MSG_LIST_RES_VALUE = 0x030a;

        private final int index;

        private final int value;

        /**
         * Example: valueOf(0x030a), which is 778, returns CID_MSG_LIST_RES, the constant with
         * index 7.
         */
        public static MessageCmdID valueOf(int value) {
            switch (value) {
                case CID_MSG_DATA_VALUE:
                    return MessageCmdID.CID_MSG_DATA;
                case CID_MSG_DATA_ACK_VALUE:
                    return MessageCmdID.CID_MSG_DATA_ACK;
                case CID_MSG_READ_ACK_VALUE:
                    return MessageCmdID.CID_MSG_READ_ACK;
                case CID_MSG_READ_NOTIFY_VALUE:
                    return MessageCmdID.CID_MSG_READ_NOTIFY;
                case CID_MSG_UNREAD_CNT_REQ_VALUE:
                    return MessageCmdID.CID_MSG_UNREAD_CNT_REQ;
                case CID_MSG_UNREAD_CNT_RES_VALUE:
                    return MessageCmdID.CID_MSG_UNREAD_CNT_RES;
                case CID_MSG_LIST_REQ_VALUE:
                    return MessageCmdID.CID_MSG_LIST_REQ;
                case CID_MSG_LIST_RES_VALUE:
                    return MessageCmdID.CID_MSG_LIST_RES;
                default:
                    return null;
            }
        }

        private MessageCmdID(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Codes here start at 1 while index starts at 0, so for both constants value equals index plus
     * one, and valueOf(0) returns null.
     */
    public enum ConversationType {
        CON_TYPE_SINGLE(0, ConversationType.CON_TYPE_SINGLE_VALUE), CON_TYPE_GROUP(
                1, ConversationType.CON_TYPE_GROUP_VALUE);

        public static final int CON_TYPE_SINGLE_VALUE = 1;
        public static final int CON_TYPE_GROUP_VALUE = 2;

        private int index;
        private int value;

        /**
         * Returns CON_TYPE_SINGLE for 1 and CON_TYPE_GROUP for 2.
         */
        public static ConversationType valueOf(int value) {
            switch (value) {
                case CON_TYPE_SINGLE_VALUE:
                    return ConversationType.CON_TYPE_SINGLE;
                case CON_TYPE_GROUP_VALUE:
                    return ConversationType.CON_TYPE_GROUP;
                default:
                    return null;
            }
        }

        private ConversationType(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Same layout as ConversationType: index 0 and 1, value 1 and 2.
     */
    public enum UserType {
        USER_TYPE_CONSULT(0, UserType.USER_TYPE_CONSULT_VALUE), USER_TYPE_USER(
                1, UserType.USER_TYPE_USER_VALUE);

        public static final int USER_TYPE_CONSULT_VALUE = 1;
        public static final int USER_TYPE_USER_VALUE = 2;

        private int index;
        private int value;

        /**
         * Any other number returns null.
         */
        public static UserType valueOf(int value) {
            switch (value) {
                case USER_TYPE_CONSULT_VALUE:
                    return UserType.USER_TYPE_CONSULT;
                case USER_TYPE_USER_VALUE:
                    return UserType.USER_TYPE_USER;
                default:
                    return null;
            }
        }

        private UserType(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Every constant passes 0 as its index, so index cannot tell media types apart; only value, or
     * the enum's own ordinal(), distinguishes them.
     */
    public enum MediaType {
        MEDIA_TYPE_IMAGE(0, MediaType.MEDIA_TYPE_IMAGE_VALUE), MEDIA_TYPE_AUDIO(
                0, MediaType.MEDIA_TYPE_AUDIO_VALUE), MEDIA_TYPE_VIDEO(0,
                MediaType.MEDIA_TYPE_VIDEO_VALUE), MEDIA_TYPE_STICKER(0,
                MediaType.MEDIA_TYPE_STICKER_VALUE), MEDIA_TYPE_LOCATION(0,
                MediaType.MEDIA_TYPE_LOCATION_VALUE), MEDIA_TYPE_CARD(0,
                MediaType.MEDIA_TYPE_CARD_VALUE), MEDIA_TYPE_CRM(0,
                MediaType.MEDIA_TYPE_CRM_VALUE), MEDIA_TYPE_PROD(0,
                MediaType.MEDIA_TYPE_PROD_VALUE), MEDIA_TYPE_COUPON(0,
                MediaType.MEDIA_TYPE_COUPON_VALUE), MEDIA_TYPE_NOTIFY(0,
                MediaType.MEDIA_TYPE_NOTIFY_VALUE);

        /**
         * Values are 1 to 6 in sequence, then 10, 11, 20 and 30; any number in between, such as 7
         * or 15, has no constant.
         */
        public static final int MEDIA_TYPE_IMAGE_VALUE = 1;
        public static final int MEDIA_TYPE_AUDIO_VALUE = 2;
        public static final int MEDIA_TYPE_VIDEO_VALUE = 3;
        public static final int MEDIA_TYPE_STICKER_VALUE = 4;
        public static final int MEDIA_TYPE_LOCATION_VALUE = 5;
        public static final int MEDIA_TYPE_CARD_VALUE = 6;
        public static final int MEDIA_TYPE_CRM_VALUE = 10;
        public static final int MEDIA_TYPE_PROD_VALUE = 11;
        public static final int MEDIA_TYPE_COUPON_VALUE = 20;
        public static final int MEDIA_TYPE_NOTIFY_VALUE = 30;

        private int index;
        private int value;

        /**
         * Example: valueOf(20) returns MEDIA_TYPE_COUPON, valueOf(11) returns MEDIA_TYPE_PROD, and
         * valueOf(7) returns null.
         */
        public static MediaType valueOf(int value) {
            switch (value) {
                case MEDIA_TYPE_IMAGE_VALUE:
                    return MediaType.MEDIA_TYPE_IMAGE;
                case MEDIA_TYPE_AUDIO_VALUE:
                    return MediaType.MEDIA_TYPE_AUDIO;
                case MEDIA_TYPE_VIDEO_VALUE:
                    return MediaType.MEDIA_TYPE_VIDEO;
                case MEDIA_TYPE_STICKER_VALUE:
                    return MediaType.MEDIA_TYPE_STICKER;
                case MEDIA_TYPE_LOCATION_VALUE:
                    return MediaType.MEDIA_TYPE_LOCATION;
                case MEDIA_TYPE_CARD_VALUE:
                    return MediaType.MEDIA_TYPE_CARD;
                case MEDIA_TYPE_CRM_VALUE:
                    return MediaType.MEDIA_TYPE_CRM;
                case MEDIA_TYPE_PROD_VALUE:
                    return MediaType.MEDIA_TYPE_PROD;
                case MEDIA_TYPE_COUPON_VALUE:
                    return MediaType.MEDIA_TYPE_COUPON;
                case MEDIA_TYPE_NOTIFY_VALUE:
                    return MediaType.MEDIA_TYPE_NOTIFY;
                default:
                    return null;
            }
        }

        private MediaType(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Index runs 0 to 3 in declaration order; values are 0x0001, 0x0002, 0x0011 and 0x0012, which
     * are 1, 2, 17 and 18.
     */
    public enum ClientType {
        CLIENT_TYPE_WINDOWS(0, ClientType.CLIENT_TYPE_WINDOWS_VALUE), CLIENT_TYPE_MAC(
                1, ClientType.CLIENT_TYPE_MAC_VALUE), CLIENT_TYPE_IOS(2,
                ClientType.CLIENT_TYPE_IOS_VALUE), CLIENT_TYPE_ANDROID(3,
                ClientType.CLIENT_TYPE_ANDROID_VALUE);

        public static final int CLIENT_TYPE_WINDOWS_VALUE = 0x0001;
        public static final int CLIENT_TYPE_MAC_VALUE = 0x0002;
        public static final int CLIENT_TYPE_IOS_VALUE = 0x0011;
        public static final int CLIENT_TYPE_ANDROID_VALUE = 0x0012;

        private int index;
        private int value;

        /**
         * Example: valueOf(0x0011) returns CLIENT_TYPE_IOS, while valueOf(3) returns null because
         * the numbers jump from 2 to 17.
         */
        public static ClientType valueOf(int value) {
            switch (value) {
                case CLIENT_TYPE_WINDOWS_VALUE:
                    return ClientType.CLIENT_TYPE_WINDOWS;
                case CLIENT_TYPE_MAC_VALUE:
                    return ClientType.CLIENT_TYPE_MAC;
                case CLIENT_TYPE_IOS_VALUE:
                    return ClientType.CLIENT_TYPE_IOS;
                case CLIENT_TYPE_ANDROID_VALUE:
                    return ClientType.CLIENT_TYPE_ANDROID;
                default:
                    return null;
            }
        }

        private ClientType(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }

    /**
     * Numbers are passed as literals without named constants, and there is no valueOf(int), so
     * finding a constant from a number means comparing getValue() across values(). Index does not
     * follow declaration order: LOGIN_FAILED has ordinal() 0 but getIndex() 1, and LOGIN_OUT has
     * getIndex() 101.
     */
    public enum LoginStatus {
        LOGIN_FAILED(1, 0x0002), LOGIN_SUCCESSD(0,
                0x0001), LOGIN_OUT(101,
                0x0101);

        /**
         * Not final, but only the constructor assigns them.
         */
        private int index;
        private int value;

        public int getIndex() {
            return index;
        }

        public int getValue() {
            return value;
        }

        private LoginStatus(int index, int value) {
            this.index = index;
            this.value = value;
        }
    }
}
