/*
 * One signing entry: its id, supplier, a url and an int signing status; sign_id starts empty
 * rather than null.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 我的签约数据项：列表
 *
 */
public class SignContract extends BaseModel{
	public String sign_id = "";
	public Supplier suppliers;
	public String url;
	public int sign_status; // 签约状态
}
