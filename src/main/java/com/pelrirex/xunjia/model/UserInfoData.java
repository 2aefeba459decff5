/*
 * Result of the password check: ids, token, company, department, role, certification and account
 * flags, nearly all held as strings.
 */
package com.pelrirex.xunjia.model;

import com.pelrirex.xunjia.common.frame.utils.model.BaseModel;

import java.util.List;

/**
 * 用户密码验证
 * 
 * 
 */
public class UserInfoData extends BaseModel {
	/** 用户id */
	public String id;
	public String uid;
	public String title;
	public String token;
	/**
	 * 公司信息： --（除非auth_flag为-2 （未填写）或-3（审核未通过），否则就会有如下信息）
	 * */
	public String company;
	public String b2b_type;
	public String from_city;
	public String logo;
	/** 部门ID */
	public String department;
	/** 部门名称 */
	public String new_department;
	public String role;
	public String level;
	public String zoneId;
	public String sup_level_name;
	/**
	 * 0 普通用户 1 个人认证未提交 2 企业认证未提交 3审核中 4 审核未通过 5 已通过
	 */
	public String auth_flag;
	/**
	 * 0 未激活 1 已激活
	 */
	public String cert_status;
	public String sex;

	public String cellphone;
	/**
	 * A list, unlike cellphone; an unset list stays null, so check it before iterating.
	 */
	public List<String> telphone;
	/** 公司认证打开页面关键字 */
	public String certMask;
	public String jifen;
	/**
	 * The only primitive field here: when it is never set it reads 0 rather than null, so 0 cannot
	 * tell an absent value from a real 0.
	 */
	public int ischild;
	public String my_subscribe;
	public String jinbi;
	/** 弹Vip */
	public String vip;
	public String nickname;
	public String contact_name;
	public String posted_flag;
	public String isConsultant;
	public String hasShop;
	public String needActive;
}
