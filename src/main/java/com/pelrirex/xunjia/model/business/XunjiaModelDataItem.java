package com.pelrirex.xunjia.model.business;

import com.pelrirex.xunjia.common.BaseModel;

import java.io.Serializable;

public class XunjiaModelDataItem extends BaseModel   implements Serializable{
	private static final long serialVersionUID = 1870451304837911105L;
	public String name;
	public String phone;
	public String type;
	public String QQ;	
	public String eP;
	public String link;
	public XunjiaModelDataItemUser user;
	/** 1团购\ 2机票\ 3门票\ 4酒店\ 5游艇\ 6包团\ 7讲座\ 8设计\ 9分销\ 10摄影\ 11导游\ 12培训\ 13翻译\ 14拓展\ 15其他
		16签证 17其他工具*/
	public String subType;
	/**
	 * ftype；
	 * 询价 1：包团建议
	 * 询价 3：分销建议
	 * 询价2 ：其他
	 */
	public String ftype;
	/** 是否是VIP认证*/ 	
	public String flag;
	
	/**
	 * subType, ftype and flag hold their codes as Strings, for example "6" for 包团. This ftype
	 * differs from the int ftype in AskPriceModelDataItem.
	 */
	public String purchase_quantity;

	/**
	 * 标题名称
	 */
	public String askprice_title;

	/**
	 * 内容
	 */
	public String content;

	/**
	 * 到期时间
	 */
	public String expireAt;

	/**
	 * 创建时间
	 */
	public String createAt;

	/**
	 * 访问量
	 */
	public String visit;

}
