/*
 * Eight verification flags kept as strings, each "1" or "0" per the class doc. Each starts as "0",
 * so a flag left unset reads as not verified.
 */
package com.pelrirex.xunjia.model.personal;

import com.pelrirex.xunjia.base.BaseModel;

/**
 * 用户验证结果表。验证为1，否则为0
 */
public class CertsData extends BaseModel {
	public String c1 = "0";
	public String c2 = "0";
	public String c3 = "0";
	public String c4 = "0";
	public String c5 = "0";
	public String c6 = "0";
	public String c7 = "0";
	public String c8 = "0";
}
