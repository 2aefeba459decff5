/*
 * Response wrapper whose data carries the saved-passenger list.
 */
package com.pelrirex.xunjia.model.purchase;

import com.pelrirex.xunjia.model.CustomDataModel;

/**
 * 机票管理 - 常用旅客接口相对应数据容器
 */
public class UsedPassengerListModel extends CustomDataModel {
	public UsedPassengerData data;
}
