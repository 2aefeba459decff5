package com.pelrirex.xunjia.util;

import com.pelrirex.xunjia.common.frame.utils.UserSession;

/** The older screens' (v1) name of the program's UserSession (loginUser, userInfo, UserInfo2, loginState). */
public class AppConfig extends UserSession {

    /** Whether a new message is announced (off while the message centre is open). */
    public static boolean showNewMsgNotify = true;
}
