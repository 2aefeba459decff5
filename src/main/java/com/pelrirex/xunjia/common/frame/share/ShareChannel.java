package com.pelrirex.xunjia.common.frame.share;

/**
 * What is being shared; the share sheet picks its texts, analytics and result handling by it.
 * The codes are the share type codes the launchers pass (101 app ... 106 web page).
 */
public enum ShareChannel {
    APP(101),
    NEWS(102),
    BUSI(103),
    XIANLU(104),
    /** 分享结果返回给调用页面（startActivityForResult） */
    CALLBACK(105),
    /** 网页（JS）发起的分享，结果以广播通知网页 */
    WEB(106);

    private final int code;

    ShareChannel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The channel of a share type code; an unknown code gives null.
     */
    public static ShareChannel fromCode(int code) {
        for (ShareChannel channel : values()) {
            if (channel.code == code) {
                return channel;
            }
        }
        return null;
    }
}
