/*
 * Maps response codes to Chinese user-facing messages in a static table that is built on the first
 * lookup. lookupMessage fills the table if needed, then returns the stored text tagged with its
 * code, or the caller's fallback text when the code is not listed. Six- or eight-character codes
 * and two-character codes share one key space.
 */
package com.pos.core;

import java.util.Hashtable;

public class ErrorMessages {
	/**
	 * This stays null until initMessages runs, either when called directly or through the first
	 * lookupMessage.
	 */
	static Hashtable<String, String> messages;

	public static void initMessages() {
		// Each call builds a new table, so calling initMessages again replaces the previous table.
		messages = new Hashtable<>();

		messages.put("M80034", "今天短信发送已达到系统上限");
		messages.put("M80015", "发送短信失败,请稍候再试");
		messages.put("M20000", "插入多条记录，存在失败记录");

		messages.put("M20184", "接收数据超时");
		messages.put("M20185", "发送失败");

		messages.put("C55010", "密码解密失败");
		messages.put("C55000", "密码与重复密码不一致");
		messages.put("C55001", "C机号已注册");
		messages.put("C55002", "无短信验证码记录");
		messages.put("C55003", "验证码校验失败");
		messages.put("C55004", "用户不存在");
		messages.put("C55005", "重置密码失败");

		messages.put("M30010", "添加商户操作员信息失败（即注册失败）");

		messages.put("M20047", "登录密码状态锁定");
		messages.put("M20048", "登录密码验证错误");
		messages.put("M00001", "数据库异常");

		messages.put("C56001", "该营业执照已经注册过商户");
		messages.put("C56002", "该手机号未用户注册");
		messages.put("C20001", "开户或许修改失败，请联系管理员");
		messages.put("C56003", "该手机号已经注册过商户");

		messages.put("M30063", "T+N结算信息不正确");

		messages.put("C55007", "商户信息不存在");

		messages.put("C56004", "该手机号未注册商户");

		messages.put("C56005", "只能修改商户审核状态为审核拒绝的商户");
		
		
		
		// Two-character codes share the table with the longer ones, so a lookup does not need to
		// know which kind of code it holds.
		messages.put("96", "银联处理中心系统异常、失效");
		messages.put("A7", "安全处理失败");
		messages.put("03", "无效商户");
		messages.put("A0", "MAC校验错,请重新签到");
		messages.put("T0", "不符合磁道预校验规则（可能密钥错误）");
		messages.put("77", "需要重新签到");
		
		
		
		
		messages.put("RC", "暂不允许消费撤销冲正");
		messages.put("RB", "黑名单卡不能进行交易");
		messages.put("R0", "风控处理失败");
		messages.put("R1", "单笔交易金额超限");
		messages.put("R2", "日交易总金额超出");
		messages.put("R3", "单笔金额低于限制的最小金额");
		messages.put("R4", "月交易总金额超限");
		messages.put("R5", "未到允许交易的时间");
		messages.put("R6", "已超过允许交易的时间");
		messages.put("R7", "不在允许的交易时间范围内");
		messages.put("RA", "该卡单日刷卡次数超限");
		
		
		
		
		
		
		
		
		messages.put("M20299", "无效商户(注：未配置费率)");
		messages.put("D23082", "无效商户(注：代理商信息不存在)");
		messages.put("D99080", "无效商户(注：未配置代理商与商户之间的费率)");

		messages.put("D99999", "订单查询失败");
		messages.put("D23082", "查询商户信息失败");
		messages.put("M30092", "代理商费率配置有误");

		messages.put("C55013", "签购单已上传");
		messages.put("C43010", "生成图片失败");
		messages.put("C55011", "图片上传失败");
		messages.put("C43012", "登记签购单信息失败");
		messages.put("C55012", "验证商户及终端的信息失败");

		messages.put("25", "找不到原始交易");
		messages.put("80", "交易拒绝");
		messages.put("12", "无效的关联交易");
		messages.put("14", "无效卡号");
		messages.put("64", "原始金额错误");
		messages.put("T6", "原交易已经退货");
		messages.put("T2", "商户可用余额不足");
		messages.put("92", "金融机构或中间网络设施找不到或无法达到");

		messages.put("E90101", "交易拒绝(注：登记退款订单表失败)");
		messages.put("E2700102", "格式化报文失败");
		messages.put("D33003", "连接数据库失败");
		messages.put("C43109", "没有该用户号");
		messages.put("C43110", "该手机号和商户号不对应");
		messages.put("C43111", "没有商户密钥");
	}

	public static String lookupMessage(String code, String msg) {
		if (messages == null) {
			initMessages();
		}
		// For example, code "14" returns the stored text followed by "(14)", while an unlisted
		// code returns msg unchanged, even when msg is null. A null code makes
		// Hashtable.containsKey throw NullPointerException.
		return (messages.containsKey(code)) ? (messages.get(code) + "(" + code + ")")
				: msg;
	}
}
