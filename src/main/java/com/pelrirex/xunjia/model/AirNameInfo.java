/*
 * Serializable passenger entry with name and code, plus a checked flag for list selection; the
 * fixed serialVersionUID keeps serialized forms matching.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class AirNameInfo extends BaseModel implements Serializable {

    private static final long serialVersionUID = 806745115621633735L;
    /**
     * 乘机人
     */
    public String airname;
    /**
     * 编码
     */
    public String code;
    /**
     * 是否选择
     */
    public boolean checked;

}
