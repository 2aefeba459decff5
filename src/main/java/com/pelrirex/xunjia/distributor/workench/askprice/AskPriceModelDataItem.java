/*
 * Holds one item of an ask-price response's data list: id, type codes, title, content, quantity,
 * poster, creation time and area. It implements Serializable so it can go through Java
 * serialization. Besides the response fields, it carries an isCheck flag. Its fields are public,
 * and only some of them have a getter and setter; area and xunjia_type have none.
 */
package com.pelrirex.xunjia.distributor.workench.askprice;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.io.Serializable;

/**
 * 接口中的data节点的item
 */
public class AskPriceModelDataItem extends BaseModel implements Serializable {
    /**
     * Fixed serialization id. Changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 9116521175459999068L;
    public String xunjia_id;
    public int ftype;
    public String askprice_title;// 询价标题
    public String askprice_content;// 询价内容描述
    public String purchase_quantity;// '询价数量'
    /**
     * Poster of the request. MyAskPriceActivity reads its uid and name when the avatar or name is
     * tapped, so it must be non-null there.
     */
    public AskPriceUserModel user;
    public String createAt;
    public String area;
    public int xunjia_type;
    public String getXunjia_id() {
        return xunjia_id;
    }

    public void setXunjia_id(String xunjia_id) {
        this.xunjia_id = xunjia_id;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public String getAskprice_title() {
        return askprice_title;
    }

    public void setAskprice_title(String askprice_title) {
        this.askprice_title = askprice_title;
    }

    public String getAskprice_content() {
        return askprice_content;
    }

    public void setAskprice_content(String askprice_content) {
        this.askprice_content = askprice_content;
    }

    public String getPurchase_quantity() {
        return purchase_quantity;
    }

    public void setPurchase_quantity(String purchase_quantity) {
        this.purchase_quantity = purchase_quantity;
    }

    public AskPriceUserModel getUser() {
        return user;
    }

    public void setUser(AskPriceUserModel user) {
        this.user = user;
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
    }

    /**
     * Per-item check state. It defaults to false and has no accessor.
     */
    public boolean isCheck;
}
