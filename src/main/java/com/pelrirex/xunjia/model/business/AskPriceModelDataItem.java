/*
 * One inquiry record with id, type, title, content, quantity, owning user and creation time; each
 * getter and setter reads or writes the public field directly, so both routes always see the same
 * value.
 */
package com.pelrirex.xunjia.model.business;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class AskPriceModelDataItem extends BaseModel implements Serializable {
	private static final long serialVersionUID = 9116521175459999068L;
	public String xunjia_id;
	/**
	 * 询价 ：1 包团 2设计 3讲座 4分销 5租赁
	 * */
	public int ftype;
	public String askprice_title;
	public String askprice_content;
	/**
	 * 询价数量
	 * */
	public String purchase_quantity;
	/**
	 * Nested AskPriceUserModel, which stays null until something sets it.
	 */
	public AskPriceUserModel user;
	/**
	 * Held as a string, not a parsed date.
	 */
	public String createAt;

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
}
