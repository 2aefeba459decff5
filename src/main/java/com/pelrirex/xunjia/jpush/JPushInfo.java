/*
 * Immutable event that PushReceiver posts on the default EventBus whenever it raises a
 * notification. Type holds a TypeJPush code, and sType and needLogin are -1 and url is empty when
 * the push does not supply them.
 */
package com.pelrirex.xunjia.jpush;

import com.pelrirex.api.BaseInfo;

public class JPushInfo extends BaseInfo {
    // 首层类型
    private int type;
    // 次层类型
    private int sType;
    private int needLogin;
    private String url;

    public JPushInfo(int type, int sType, int needLogin, String url) {
        this.type = type;

        this.sType = sType;

        this.needLogin = needLogin;

        this.url = url;
    }

    public int getType() {
        return type;
    }

    public int getSType() {
        return sType;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public String getUrl() {
        return url;
    }
}
