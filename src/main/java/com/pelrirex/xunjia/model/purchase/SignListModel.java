/*
 * Response wrapper whose data carries the signing list.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 我的签约：数据容器
 *
 */
public class SignListModel extends CustomDataModel {
	public SignData data;
}
