package com.pelrirex.xunjia.util;

import android.content.Context;

import com.pelrirex.xunjia.common.frame.utils.PrefsStore;

/** The older screens' (v1) name of the program's PrefsStore. */
public class PreferenceUtil extends PrefsStore {

    public PreferenceUtil(Context context) {
        super(context);
    }
}
