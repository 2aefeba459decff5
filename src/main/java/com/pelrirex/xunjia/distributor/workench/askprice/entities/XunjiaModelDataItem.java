/*
 * Public, directly assigned fields for one entry of XunjiaModelData's list. Nearly all of them are
 * strings, including createAt and expireAt, so any date or number handling falls to callers.
 * isCheck starts false, and user nests a XunjiaModelDataItemUser.
 */
package com.pelrirex.xunjia.distributor.workench.askprice.entities;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

public class XunjiaModelDataItem extends BaseModel implements Serializable {

    private static final long serialVersionUID = 1870451304837911105L;
    public String type;
    public String subType;
    public String ftype;
    public String name;
    public String phone;
    public String eP;
    public String QQ;
    public String createAt;
    public String content;
    public String link;
    public String expireAt;
    public String flag;
    public String visit;
    /**
     * A nested object, so it is null unless it is assigned explicitly.
     */
    public XunjiaModelDataItemUser user;
    //判断是否选中
    public boolean isCheck = false;
    public String askprice_title;//询价的标题
    public String purchase_quantity;//数量
}
