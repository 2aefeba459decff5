package com.pelrirex.xunjia.ui.selector;

/**
 * What SelectorActivity lists: business types (业务类型) or job titles (职位); getCode() is also
 * the result code the pick comes back with.
 */
public enum TypeSelector {
    YEWU_TYPE("业务类型", 11),
    ZHIWEI_TYPE("职位", 12);
    private String name;
    private int code;

    private TypeSelector(String name, int code) {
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
