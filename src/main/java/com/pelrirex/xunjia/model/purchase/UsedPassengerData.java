/*
 * Saved-passenger list payload: a total count and the entries.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

/**
 * 机票管理 - 常用旅客接口相对应数据模型
 */
public class UsedPassengerData extends BaseModel{
	public int total;// 总条数
	public List<UsedPassenger> list;// 列表数据
}
