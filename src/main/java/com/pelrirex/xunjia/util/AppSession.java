package com.pelrirex.xunjia.util;

import com.pelrirex.xunjia.common.frame.utils.UserSession;

/** The older screens' (v1) name of the program's UserSession (user, userInfo: the logged-in user). */
public class AppSession extends UserSession {
}
