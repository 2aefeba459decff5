/*
 * Reply wrapper: a status string around one UserInfoData.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

/**
 * 用户密码验证信息
 */
public class UserInfo extends BaseModel {
	public String status;
	public UserInfoData data;
}
