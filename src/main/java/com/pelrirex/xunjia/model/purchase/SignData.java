/*
 * Signing list payload: a total count and the entries, held in data.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

import java.util.List;

/** 
 * 我的签约：数据
 *
 */
public class SignData extends BaseModel {
	public int total;
	public List<SignContract> data;
}
