/*
 * Match categories for peers (all, same company, same business type, same region, second-degree
 * connection), each with a Chinese label and a code 0 to 4.
 */
package com.pelrirex.xunjia.ui.peer.type;

public enum TypePotential {
    POTENTIAL_ALL("全部", 0),
    POTENTIAL_COMPANY("同一公司", 1),
    POTENTIAL_YEWU("同一业务类型", 2),
    POTENTIAL_DIQU("同一地区", 3),
    POTENTIAL_RENMAI("二度人脉", 4);

    private String name;
    private int code;

    private TypePotential(String name, int code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }
}
