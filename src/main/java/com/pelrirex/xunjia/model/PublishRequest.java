/*
 * Reply to a publish call: status, msg and a list of strings, with int constants naming the status
 * codes from SUCCESSED (1) down to ERROR_UNKONW (-14).
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.BaseModel;

import java.util.List;

public class PublishRequest extends BaseModel {
	/** 成功 */
	public final static int SUCCESSED = 1;
	/** UID错误 */
	public final static int ERROR_UID = -1;
	/** 未提交BizArea */
	public final static int ERROR_NO_AREA = -2;
	/** 未提交type */
	public final static int ERROR_NO_TYPE = -3;
	/** 未提交contact */
	public final static int ERROR_NO_CONTACT = -4;
	/** 标题太短 */
	public final static int ERROR_TOO_LESS = -5;
	/** 标题太长 */
	public final static int ERROR_TOO_LONG = -6;
	/** 重复发布 */
	public final static int ERROR_REPEAT = -10;
	/** 帐号被冻结 */
	public final static int ERROR_FREEZE = -11;
	/** 发布过期 */
	public final static int ERROR_OUT_OF_DATE = -12;
	/** 帐号被冻 */
	public final static int ERROR_FREEZE_1 = -13;
	/** 未知错误 */
	public final static int ERROR_UNKONW = -14;

	/**
	 * Held as a String while the codes are ints, so "-10", for example, must be parsed to -10
	 * before it can match ERROR_REPEAT.
	 */
	public String status;
	public List<String> data;
	public String msg;
}
