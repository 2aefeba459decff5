/*
 * Defines the field layout and default header of a message table built on FieldTable, and maps
 * response codes to display text. The layout is one static vector of AppLog entries, each holding
 * a length, attribute and type. initFields appends them in a fixed order on the first
 * construction, and every later instance shares them. The constructor hands that vector to the
 * superclass, fills it if needed, then picks the default header from ApiConfig's test-mode flag.
 * getResponseMessage is static and needs no instance.
 */
package response;

import com.pos.core.ErrorMessages;

import java.util.Vector;

public class ResponseTable extends FieldTable {
	
	/**
	 * Static and mutable: every entry appended here, whether by initFields or by a direct addField
	 * call, is seen by all instances.
	 */
	private static Vector<AppLog> fieldDefs = new Vector<AppLog>();
	
	/**
	 * Set only after all 128 entries have been appended, so any later construction adds nothing.
	 */
	private static boolean initialized = false;
	
	/**
	 * Appends one entry at the end of the shared vector; nothing in the entry records its field
	 * position, so the order of calls fixes the layout.
	 */
	public void addField(int length,int attribute,int type){
		AppLog appLog = new AppLog();
		appLog.length = length;
		appLog.attribute = attribute;
		appLog.type = type;
		fieldDefs.addElement(appLog);
	}
	
	// Field definitions are shared by all instances and built only once
	private void initFields(){
		if(initialized)
			return;
		// The order of these 128 calls is the layout; inserting or removing a call shifts every
		// entry after it.
		addField(8,1,0);
		addField(19,4,1);
		addField(6,6,0);
		addField(12,6,0);
		addField(12,6,0);
		addField(12,6,0);
		addField(10,6,0);
		addField(8,6,0);
		addField(8,6,0);
		addField(8,6,0);
		addField(6,6,0);
		addField(6,6,0);
		addField(4,6,0);
		addField(4,6,0);
		addField(4,6,0);
		addField(3,2,0);
		addField(4,6,0);
		addField(4,6,0);
		addField(3,6,0);
		addField(3,6,0);
		addField(3,6,0);
		addField(3,4,0);
		addField(3,4,0);
		addField(3,6,0);
		addField(2,6,0);
		addField(2,6,0);
		addField(1,6,0);
		addField(8,3,0);
		addField(8,3,0);
		addField(8,3,0);
		addField(8,3,0);
		addField(11,4,1);
		addField(11,6,1);
		addField(28,1,1);
		addField(64,4,1);
		addField(112,4,2);
		addField(12,1,0);
		addField(6,1,0);
		addField(2,1,0);
		addField(2048,1,2);
		addField(8,1,0);
		addField(15,1,0);
		addField(40,1,0);
		addField(25,1,1);
		addField(76,1,1);
		addField(80,0,2);
		addField(999,1,2);
		addField(999,4,2);
		addField(3,1,0);
		addField(3,1,0);
		addField(3,1,0);
		addField(8,8,0);
		addField(16,6,0);
		addField(250,1,2);
		addField(999,1,2);
		addField(999,1,2);
		addField(999,1,2);
		addField(999,1,2);
		addField(999,1,2);
		addField(13,4,2);
		addField(29,4,2);
		addField(999,1,2);
		addField(63,1,2);
		addField(8,8,0);
		// All-zero entries still occupy a position in the sequence, which keeps the entries after
		// them in place.
		addField(0,0,0);
		addField(1,4,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(3,4,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(10,6,0);
		addField(10,6,0);
		addField(10,6,0);
		addField(10,6,0);
		addField(10,6,0);
		addField(10,6,0);
		addField(0,0,0);
		addField(10,6,0);
		addField(12,6,0);
		addField(0,0,0);
		addField(12,6,0);
		addField(0,0,0);
		addField(16,6,0);
		addField(16,6,0);
		addField(16,6,0);
		addField(16,6,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(17,1,0);
		addField(25,0,0);
		addField(11,4,1);
		addField(0,0,0);
		addField(0,0,0);
		addField(99,0,1);
		addField(99,0,1);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(0,0,0);
		addField(8,8,0);
		initialized = true;
	}
	
	public ResponseTable(){
		// The shared vector is passed before initFields runs, so on the first construction the
		// superclass receives it while it is still empty.
		super(fieldDefs);
		initFields();
		// The two header strings differ in one digit; the choice follows ApiConfig.isTestMode() at
		// construction time, so a mode change affects only tables created afterwards.
		if(ApiConfig.isTestMode()){
			defaultHeader = "6000070000602210000000";
		}else{
			defaultHeader = "6000070000602200000000";
		}
		
	}
	
	public static String getResponseMessage(String resCode){
		// An entry from ErrorMessages takes precedence; the built-in table below is consulted only
		// when that lookup returns null.
		String resMsg = ErrorMessages.lookupMessage(resCode, null);
		if (resMsg == null) {
			// Matching is exact and case-sensitive, e.g. "a0" does not match "A0" and falls
			// through to the generic failure text.
			if (resCode.equals("01")) {
				resMsg = "请持卡人与发卡银行联系";
			} else if (resCode.equals("03")) {
				resMsg = "无效商户";
			} else if (resCode.equals("04")) {
				resMsg = "此卡被没收";
			} else if (resCode.equals("05")) {
				resMsg = "持卡人认证失败";
			} else if (resCode.equals("10")) {
				resMsg = "交易成功，但为部分承兑";
			} else if (resCode.equals("11")) {
				resMsg = "成功，VIP客户";
			} else if (resCode.equals("12")) {
				resMsg = "无效交易";
			} else if (resCode.equals("13")) {
				resMsg = "无效金额";
			} else if (resCode.equals("14")) {
				resMsg = "无效卡号";
			} else if (resCode.equals("15")) {
				resMsg = "此卡无对应发卡方";
			} else if (resCode.equals("21")) {
				resMsg = "该卡未初始化或睡眠卡";
			} else if (resCode.equals("22")) {
				resMsg = "操作有误，或超出交易允许天数";
			} else if (resCode.equals("25")) {
				resMsg = "没有原始交易，请联系发卡方";
			} else if (resCode.equals("30")) {
				resMsg = "请重试";
			} else if (resCode.equals("34")) {
				resMsg = "作弊卡,呑卡";
			} else if (resCode.equals("38")) {
				resMsg = "密码错误次数超限，请与发卡方联系";
			} else if (resCode.equals("40")) {
				resMsg = "发卡方不支持的交易类型";
			} else if (resCode.equals("41")) {
				resMsg = "挂失卡，请没收（POS）";
			} else if (resCode.equals("43")) {
				resMsg = "被窃卡，请没收";
			} else if (resCode.equals("51")) {
				resMsg = "可用余额不足";
			} else if (resCode.equals("54")) {
				resMsg = "该卡已过期";
			} else if (resCode.equals("55")) {
				resMsg = "密码错";
			} else if (resCode.equals("57")) {
				resMsg = "不允许此卡交易";
			} else if (resCode.equals("58")) {
				resMsg = "发卡方不允许该卡在本终端进行此交易";
			} else if (resCode.equals("59")) {
				resMsg = "卡片校验错";
			} else if (resCode.equals("61")) {
				resMsg = "交易金额超限";
			} else if (resCode.equals("62")) {
				resMsg = "受限制的卡";
			} else if (resCode.equals("64")) {
				resMsg = "交易金额与原交易不匹配";
			} else if (resCode.equals("65")) {
				resMsg = "超出消费次数限制";
			} else if (resCode.equals("68")) {
				resMsg = "交易超时，请重试";
			} else if (resCode.equals("75")) {
				resMsg = "密码错误次数超限";
			} else if (resCode.equals("90")) {
				resMsg = "系统日切，请稍后重试";
			} else if (resCode.equals("91")) {
				resMsg = "发卡方状态不正常，请稍后重试";
			} else if (resCode.equals("92")) {
				resMsg = "发卡方线路异常，请稍后重试";
			} else if (resCode.equals("94")) {
				resMsg = "拒绝，重复交易，请稍后重试";
			} else if (resCode.equals("96")) {
				resMsg = "拒绝，交换中心异常，请稍后重试";
			} else if (resCode.equals("97")) {
				resMsg = "终端未登记";
			} else if (resCode.equals("98")) {
				resMsg = "发卡方超时";
			} else if (resCode.equals("99")) {
				resMsg = "PIN格式错，请重新签到";
			} else if (resCode.equals("A0")) {
				resMsg = "MAC校验错，请重新签到";
			} else if (resCode.equals("A1")) {
				resMsg = "转账货币不一致";
			} else if (resCode.equals("A2")) {
				resMsg = "交易成功，请向发卡行确认";
			} else if (resCode.equals("A3")) {
				resMsg = "账户不正确";
			} else if (resCode.equals("A4")) {
				resMsg = "交易成功，请向发卡行确认";
			} else if (resCode.equals("A5")) {
				resMsg = "交易成功，请向发卡行确认";
			} else if (resCode.equals("A6")) {
				resMsg = "交易成功，请向发卡行确认";
			} else if (resCode.equals("A7")) {
				resMsg = "安全处理失败";
			} else {
				resMsg = "交易失败";
			}
		}
		return resMsg;
	}
}
