/*
 * Certification states as strings: nine numbered slots plus cert1 and cert2, each starting at "0".
 */
package com.pelrirex.api.manager.model;

import com.pelrirex.api.BaseInfo;

/**
 * 认证信息
 * c1 ~ c9：各项认证状态
 *
 *
 * 状态  0 未认证  1认证成功  2认证失败  3待审核
 *
 *
 */

public class CertsData extends BaseInfo {

    /**
     * Starting at "0" instead of null matches the uncertified state in the class comment.
     */
    public String c1 = "0";
    public String c2 = "0";
    public String c3 = "0";
    public String c4 = "0";
    public String c5 = "0";
    public String c6 = "0";
    public String c7 = "0";
    public String c8 = "0";
    public String c9 = "0";
    /** 身份认证（cert1）和名片认证（cert2）的状态，v3 认证页读取 */
    public String cert1 = "0";
    public String cert2 = "0";
}
