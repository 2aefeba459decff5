package com.pelrirex.xunjia.model.news;

import com.pelrirex.xunjia.base.BaseModel;

import java.io.Serializable;

public class PersonalInfoData extends BaseModel implements Serializable{

	/**
	 * Changing this value breaks deserialization of previously serialized instances.
	 */
	private static final long serialVersionUID = -3407395183416448195L;
	
	/*
	 * 用户之间的关系 0 陌生人(未登录状态下用户间的关系值为0) 1 朋友（互为粉丝） 2 关注 3 粉丝 4 黑名单
	 */
	
	public static final String RELATION_UNFAMILIAR = "0";
	public static final String RELATION_FRIENDS = "1";
	public static final String RELATION_ATTENTION = "2";
	public static final String RELATION_BE_ATTENTION = "3";
	public static final String RELATION_BLACKLIST = "4";
	
	public String name;//用户帐号
	public String nickName;//用户昵称
	public String sex;
	public String phone;
	public String position;//职位（如：总经理|经理|业务员）
	
	
	/**
	 * Includes the percent sign, e.g. "85%", so strip it before parsing as a number.
	 */
	public String wellReviewed;//点评好评率（如：85%）
	public String marketPostCount;//发布的市场询价数
	public String tourGroupCount;//发布的团队询价数
	public String experienceDays;//公司平均从业时间
	public String reviewCount;//被人点评次数
	
	public String companyName;//公司名称
	public String department;//所在部门
	public String new_department;
	public String intro;//业务专长
	public String mainBusi;//主营业务
	
	public String locate;//所在国家城市列表
	public String scheduleDesc;//行程描述
	public String signature;//个性签名
	/**
	 * A plain number held as a string, e.g. "10"; parse it before any comparison.
	 */
	public String certYears;//认证年限（如：10）
	public String certMask;//认证提示
	
	/**
	 * Codes are strings, so test them with equals, e.g. "3".equals(authFlag), which also handles
	 * null.
	 */
	public String authFlag;//0 未认证 1公司游客认证 2已完善 3公司资质已认证
	public String vip;//0 非雷锋vip 1雷锋vip
	public String role;//0游客 1导购
	public String level;//级别（如：黄金）
	/**
	 * Compare with the RELATION_ constants using equals, never ==.
	 */
	public String relation;//该帐号与登录用户之间关系/粉丝/关注/朋友/黑名单
	
	public String friends;//粉丝数量
	public String jifen;//用户积分
	
	
}
