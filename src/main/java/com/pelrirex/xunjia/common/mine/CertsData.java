/*
 * Model with nine string fields, c1 through c9. Each field starts as "0" and keeps that value
 * until it is overwritten.
 */
package com.pelrirex.xunjia.common.mine;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

public class CertsData extends BaseModel {

    public String c1 = "0";
    public String c2 = "0";
    public String c3 = "0";
    public String c4 = "0";
    public String c5 = "0";
    public String c6 = "0";
    public String c7 = "0";
    public String c8 = "0";
    public String c9 = "0";

}
