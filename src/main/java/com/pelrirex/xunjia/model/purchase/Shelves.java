/*
 * Shelf list payload: a total count and ShelveElement entries.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

/**
 * 我的货架 请求网络数据模型
 *
 */
public class Shelves extends BaseModel{
	
	
	public int total;
	public List<ShelveElement> list;
}
