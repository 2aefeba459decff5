package com.pelrirex.xunjia.ui.peer.type;

/**
 * A user's certification (auth_flag, smrz); getCode() gives the numeric value: 0 none,
 * 1 credit (实名/可信), 2 the platform's own certification.
 */
public enum TypeCert {
    NOTHING("未认证", 0),
    CREDIT("可信认证", 1),
    CNCN("平台认证", 2);
    private String name;
    private int code;

    private TypeCert(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
