/*
 * Response wrapper whose data field carries the shelf list.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 我的货架 请求网络 数据容器
 *
 */
public class ShelvesData extends CustomDataModel {
	public Shelves data;
}
