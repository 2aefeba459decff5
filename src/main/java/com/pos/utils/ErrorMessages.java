/*
 * Turns response codes, both two-character ones and longer lettered ones, into Chinese messages
 * for display. The static table is filled by init, and lookupMessage calls init itself on first
 * use while the table is still null, so callers need not call init first. Each call to init builds
 * a fresh table and replaces the shared one.
 */
package com.pos.utils;

import java.util.Hashtable;

public class ErrorMessages
{

    /**
     * Shared by all callers; it stays null until init runs, and lookupMessage uses that null to
     * decide when to fill it.
     */
    static Hashtable<String , String>  errorMessages  ;

	  public static void init()
	  {
		  // A new table rather than clearing the old one, so any entries from an earlier init are
		  // dropped.
		  errorMessages = new Hashtable<String , String>();
	      errorMessages.put("M80034", "今天短信发送已达到系统上限");
	      errorMessages.put("M80015", "发送短信失败,请稍候再试");
	      errorMessages.put("M20000", "插入多条记录，存在失败记录");
	      errorMessages.put("M20184", "接收数据超时");
	      errorMessages.put("M20185", "发送失败");
	      errorMessages.put("C55010", "密码解密失败");
	      errorMessages.put("C55000", "密码与重复密码不一致");
	      errorMessages.put("C55001", "C机号已注册");
	      errorMessages.put("C55002", "无短信验证码记录");
	      errorMessages.put("C55003", "验证码校验失败");
	      errorMessages.put("C55004", "用户不存在");
	      errorMessages.put("C55005", "重置密码失败");
	      errorMessages.put("M30010", "添加商户操作员信息失败（即注册失败）");
	      errorMessages.put("M20047", "登录密码状态锁定");
	      errorMessages.put("M20048", "登录密码验证错误");
	      errorMessages.put("M00001", "数据库异常");
	      errorMessages.put("C56001", "该营业执照已经注册过商户");
	      errorMessages.put("C56002", "该手机号未用户注册");
	      errorMessages.put("C20001", "开户或许修改失败，请联系管理员");
	      errorMessages.put("C56003", "该手机号已经注册过商户");
	      errorMessages.put("M30063", "T+N结算信息不正确");
	      errorMessages.put("C55007", "商户信息不存在");
	      errorMessages.put("C56004", "该手机号未注册商户");
	      errorMessages.put("C56005", "只能修改商户审核状态为审核拒绝的商户");
	      // Short codes share the table with the six-character ones and keys match exactly, so "3"
	      // does not find the entry for "03".
	      errorMessages.put("96",    "银联处理中心系统异常、失效");
	      errorMessages.put("A7",    "安全处理失败");
	      errorMessages.put("03",    "无效商户");
	      errorMessages.put("A0",    "MAC校验错,请重新签到");
	      errorMessages.put("T0",    "不符合磁道预校验规则（可能密钥错误）");
	      errorMessages.put("77",    "需要重新签到");
	      errorMessages.put("RC",    "暂不允许消费撤销冲正");
	      errorMessages.put("RB",    "黑名单卡不能进行交易");
	      errorMessages.put("R0",    "风控处理失败");
	      errorMessages.put("R1",    "单笔交易金额超限");
	      errorMessages.put("R2",    "日交易总金额超出");
	      errorMessages.put("R3",    "单笔金额低于限制的最小金额");
	      errorMessages.put("R4",    "月交易总金额超限");
	      errorMessages.put("R5",    "未到允许交易的时间");
	      errorMessages.put("R6",    "已超过允许交易的时间");
	      errorMessages.put("R7",    "不在允许的交易时间范围内");
	      errorMessages.put("RA",    "该卡单日刷卡次数超限");
	      
	      errorMessages.put("M20299", "无效商户(注：未配置费率)");
	      errorMessages.put("D23082", "无效商户(注：代理商信息不存在)");
	      errorMessages.put("D99080", "无效商户(注：未配置代理商与商户之间的费率)");
	      errorMessages.put("D99999", "订单查询失败");
	      // D23082 was already put above; Hashtable.put replaces the earlier value, so lookups of
	      // D23082 get this later message.
	      errorMessages.put("D23082", "查询商户信息失败");
	      errorMessages.put("M30092", "代理商费率配置有误");
	      errorMessages.put("C55013", "签购单已上传");
	      errorMessages.put("C43010", "生成图片失败");
	      errorMessages.put("C55011", "图片上传失败");
	      errorMessages.put("C43012", "登记签购单信息失败");
	      errorMessages.put("C55012", "验证商户及终端的信息失败");
	      
	      errorMessages.put("25", "找不到原始交易");
	      errorMessages.put("80", "交易拒绝");
	      errorMessages.put("12", "无效的关联交易");
	      errorMessages.put("14", "无效卡号");
	      errorMessages.put("64", "原始金额错误");
	      errorMessages.put("T6", "原交易已经退货");
	      errorMessages.put("T2", "商户可用余额不足");
	      errorMessages.put("92", "金融机构或中间网络设施找不到或无法达到");
	      errorMessages.put("E90101","交易拒绝(注：登记退款订单表失败)");
	      errorMessages.put("E2700102", "格式化报文失败");
	      errorMessages.put("D33003", "连接数据库失败");
	      errorMessages.put("C43109", "没有该用户号");
	      errorMessages.put("C43110","该手机号和商户号不对应");
	      errorMessages.put("C43111","没有商户密钥");

	  }
	  
	  // Returns the known message followed by "(code)", or the given default for unknown codes
	  public static String lookupMessage(String code , String defaultMessage)
	  {
		 // The first lookup fills the table; later lookups reuse it.
		 if(errorMessages ==null)
			 init();
		 // Hashtable.containsKey throws NullPointerException when code is null. For example, code
		 // "R1" gives the R1 message followed by "(R1)", while a code not in the table returns
		 // defaultMessage exactly as passed, even when it is null.
		 if(errorMessages.containsKey(code))
			 return  errorMessages.get(code) + "("+code+")";
		 else return defaultMessage;
	  }

}
