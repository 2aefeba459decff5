/*
 * Builds ISO 8583 packets on top of IsoPacker by supplying a shared table of 128 field
 * specifications and a default header hex string. It also translates response codes into display
 * text. Every instance hands the same static vector to the superclass constructor and then fills
 * it on the first construction, guarded by a static flag. The negative ERR_ constants are result
 * codes that the transaction and parameter-download classes return when a reply fails a check.
 * describeResponseCode is static, so it can be used without building a packet.
 */
package iso8583;

import com.pos.utils.ErrorMessages;

import java.util.Vector;

public class Iso8583Packet extends IsoPacker {
	/**
	 * Negative codes kept apart from the 0 success and -1 failure that sendOnlineRequest and
	 * downloadParams use; for example, a reply with an unexpected message type yields -2.
	 */
	public static final int ERR_RESPONSE_MISMATCH = -2;
	public static final int ERR_FIELD_MISMATCH = -3;
	public static final int ERR_TRACE_MISMATCH = -4;
	public static final int ERR_BATCH_MISMATCH = -5;
	public static final int ERR_MAC_MISMATCH = -6;
	public static final int ERR_OTHER_SEVERE = -8;
	public static final int ERR_OTHER = -7;
	/**
	 * Static, so one table serves every instance. Insertion order alone ties an entry to its
	 * position, which the trailing comments in initFieldDefinitions number from 0 to 127.
	 */
	private static Vector<IsoFieldSpec> fieldDefinitions = new Vector<IsoFieldSpec>();
	/**
	 * Set only after the whole table is appended, so later constructions do not append a second
	 * copy.
	 */
	private static boolean fieldsInitialized = false;
	/**
	 * Appends one specification to the end of the shared table; since the method is public and the
	 * table static, any extra call grows the table for all instances.
	 */
	public void addFieldDefinition(int len, int type, int lenType) {
		IsoFieldSpec spec = new IsoFieldSpec();
		spec.length = len;
		spec.type = type;
		spec.lengthType = lenType;
		fieldDefinitions.addElement(spec);
	}
	

	/**
	 * Fills the shared table once, and each call's position becomes that entry's index. All-zero
	 * entries still take a slot, which keeps every later entry at its numbered position.
	 */
	private void initFieldDefinitions()
	{
		if(fieldsInitialized){
			return;
		}
		addFieldDefinition(8, 1, 0); //0
		addFieldDefinition(19, 4, 1); //1
		addFieldDefinition(6, 6, 0); //2
		addFieldDefinition(12, 6, 0); //3
		addFieldDefinition(12, 6, 0); //4
		addFieldDefinition(12, 6, 0); //5
		addFieldDefinition(10, 6, 0); //6
		addFieldDefinition(8, 6, 0); //7
		addFieldDefinition(8, 6, 0); //8
		addFieldDefinition(8, 6, 0); //9
		addFieldDefinition(6, 6, 0); //10
		addFieldDefinition(6, 6, 0); //11
		addFieldDefinition(4, 6, 0); //12
		addFieldDefinition(4, 6, 0); //13
		addFieldDefinition(4, 6, 0); //14
		addFieldDefinition(3, 2, 0); //15
		addFieldDefinition(4, 6, 0); //16
		addFieldDefinition(4, 6, 0); //17
		addFieldDefinition(3, 6, 0); //18
		addFieldDefinition(3, 6, 0); //19
		addFieldDefinition(3, 6, 0); //20
		addFieldDefinition(3, 4, 0); //21
		addFieldDefinition(3, 4, 0); //22
		addFieldDefinition(3, 6, 0); //23
		addFieldDefinition(2, 6, 0); //24
		addFieldDefinition(2, 6, 0); //25
		addFieldDefinition(1, 6, 0); //26
		addFieldDefinition(8, 3, 0); //27
		addFieldDefinition(8, 3, 0); //28
		addFieldDefinition(8, 3, 0); //29
		addFieldDefinition(8, 3, 0); //30
		addFieldDefinition(11, 4, 1); //31
		addFieldDefinition(11, 6, 1); //32
		addFieldDefinition(28, 1, 1); //33
		addFieldDefinition(64, 4, 1); //34
		addFieldDefinition(112, 4, 2); //35
		addFieldDefinition(12, 1, 0); //36
		addFieldDefinition(6, 1, 0); //37
		addFieldDefinition(2, 1, 0); //38
		addFieldDefinition(2048, 1, 2); //39
		addFieldDefinition(8, 1, 0); //40
		addFieldDefinition(15, 1, 0); //41
		addFieldDefinition(40, 1, 0); //42
		addFieldDefinition(25, 1, 1); //43
		addFieldDefinition(76, 1, 1); //44
		addFieldDefinition(80, 0, 2); //45
		addFieldDefinition(999, 1, 2); //46
		addFieldDefinition(999, 4, 2); //47
		addFieldDefinition(3, 1, 0); //48
		addFieldDefinition(3, 1, 0); //49
		addFieldDefinition(3, 1, 0); //50
		addFieldDefinition(8, 8, 0); //51
		addFieldDefinition(16, 6, 0); //52
		addFieldDefinition(250, 1, 2); //53
		addFieldDefinition(999, 1, 2); //54
		addFieldDefinition(999, 1, 2); //55
		addFieldDefinition(999, 1, 2); //56
		addFieldDefinition(999, 1, 2); //57
		addFieldDefinition(999, 1, 2); //58
		addFieldDefinition(13, 4, 2); //59
		addFieldDefinition(29, 4, 2); //60
		addFieldDefinition(999, 1, 2); //61
		addFieldDefinition(63, 1, 2); //62
		addFieldDefinition(8, 8, 0); //63
		addFieldDefinition(0, 0, 0); //64
		addFieldDefinition(1, 4, 0); //65
		addFieldDefinition(0, 0, 0); //66
		addFieldDefinition(0, 0, 0); //67
		addFieldDefinition(0, 0, 0); //68
		addFieldDefinition(3, 4, 0); //69
		addFieldDefinition(0, 0, 0); //70
		addFieldDefinition(0, 0, 0); //71
		addFieldDefinition(0, 0, 0); //72
		addFieldDefinition(10, 6, 0); //73
		addFieldDefinition(10, 6, 0); //74
		addFieldDefinition(10, 6, 0); //75
		addFieldDefinition(10, 6, 0); //76
		addFieldDefinition(10, 6, 0); //77
		addFieldDefinition(10, 6, 0); //78
		addFieldDefinition(0, 0, 0); //79
		addFieldDefinition(10, 6, 0); //80
		addFieldDefinition(12, 6, 0); //81
		addFieldDefinition(0, 0, 0); //82
		addFieldDefinition(12, 6, 0); //83
		addFieldDefinition(0, 0, 0); //84
		addFieldDefinition(16, 6, 0); //85
		addFieldDefinition(16, 6, 0); //86
		addFieldDefinition(16, 6, 0); //87
		addFieldDefinition(16, 6, 0); //88
		addFieldDefinition(0, 0, 0); //89
		addFieldDefinition(0, 0, 0); //90
		addFieldDefinition(0, 0, 0); //91
		addFieldDefinition(0, 0, 0); //92
		addFieldDefinition(0, 0, 0); //93
		addFieldDefinition(0, 0, 0); //94
		addFieldDefinition(0, 0, 0); //95
		addFieldDefinition(17, 1, 0); //96
		addFieldDefinition(25, 0, 0); //97
		addFieldDefinition(11, 4, 1); //98
		addFieldDefinition(0, 0, 0); //99
		addFieldDefinition(0, 0, 0); //100
		addFieldDefinition(99, 0, 1); //101
		addFieldDefinition(99, 0, 1); //102
		addFieldDefinition(0, 0, 0); //103
		addFieldDefinition(0, 0, 0); //104
		addFieldDefinition(0, 0, 0); //105
		addFieldDefinition(0, 0, 0); //106
		addFieldDefinition(0, 0, 0); //107
		addFieldDefinition(0, 0, 0); //108
		addFieldDefinition(0, 0, 0); //109
		addFieldDefinition(0, 0, 0); //110
		addFieldDefinition(0, 0, 0); //111
		addFieldDefinition(0, 0, 0); //112
		addFieldDefinition(0, 0, 0); //113
		addFieldDefinition(0, 0, 0); //114
		addFieldDefinition(0, 0, 0); //115
		addFieldDefinition(0, 0, 0); //116
		addFieldDefinition(0, 0, 0); //117
		addFieldDefinition(0, 0, 0); //118
		addFieldDefinition(0, 0, 0); //119
		addFieldDefinition(0, 0, 0); //120
		addFieldDefinition(0, 0, 0); //121
		addFieldDefinition(0, 0, 0); //122
		addFieldDefinition(0, 0, 0); //123
		addFieldDefinition(0, 0, 0); //124
		addFieldDefinition(0, 0, 0); //125
		addFieldDefinition(0, 0, 0); //126
		addFieldDefinition(8, 8, 0); //127

		// Setting the flag only at the end means a later construction returns early instead of
		// appending 128 more entries.
		fieldsInitialized=true;
	}

	/**
	 * The superclass receives the static vector before the first construction fills it. The header
	 * hex then defaults to one of two strings, chosen by FeatureSwitch.isEnabled() each time a
	 * packet is created.
	 */
	public Iso8583Packet()
	{
		super(fieldDefinitions);		
		initFieldDefinitions();			
		if (FeatureSwitch.isEnabled()){
			packedHex = "6000070000602210000000";
		}else {
			packedHex = "6000070000602200000000";
		}
	}

	/**
	 * Replaces the header hex string that the constructor chose.
	 */
	public void setPackedHex(String hexStr) {
		packedHex = hexStr;
	}
	/**
	 * Resolves a code in three steps: a non-null result from ErrorMessages.lookupMessage wins,
	 * otherwise the built-in table is searched, and an unknown code gets generic failure text. For
	 * example, if the lookup returns null for "51", the loop finds the "51" row and returns the
	 * text paired with it.
	 */
	public static String describeResponseCode(String errCode){
		String errmsg = ErrorMessages.lookupMessage(errCode, null);
		if( errmsg != null ){
			return errmsg;
		}
		// Rebuilt on every call. Each row pairs a two-character code with its message, and a code
		// missing from it, such as "00", falls through to the default when the lookup also returns
		// null.
		String[][] errCodes = {{"01","请持卡人与发卡银行联系"},
				{"03","无效商户"},
			    {"04","此卡被没收"},
			    {"05","持卡人认证失败"},
			    {"10","交易成功，但为部分承兑" },
				{"11","成功，VIP客户"},
				{"12","无效交易" },
				{"13","无效金额" },
				{"14","无效卡号" },
				{"15","此卡无对应发卡方" },
				{"21","该卡未初始化或睡眠卡"},
				{"22","操作有误，或超出交易允许天数"},
				{"25","没有原始交易，请联系发卡方" },
				{"30","请重试" },
				{"34","作弊卡,吞卡"},
				{"38","密码错误次数超限，请与发卡方联系"},
				{"40","发卡方不支持的交易类型"},
				{"41","挂失卡，请没收（POS）"},
				{"43","被窃卡，请没收"},
				{"51","可用余额不足" },
				{"54","该卡已过期" },
				{"55","密码错" },
				{"57","不允许此卡交易"},
				{"58","发卡方不允许该卡在本终端进行此交易"},
				{"59","卡片校验错"},
				{"61","交易金额超限" },
				{"62","受限制的卡" },
				{"64","交易金额与原交易不匹配" },
				{"65","超出消费次数限制"},
				{"68","交易超时，请重试" },
				{"75","密码错误次数超限"},
				{"90","系统日切，请稍后重试" },
				{"91","发卡方状态不正常，请稍后重试" },
				{"92","发卡方线路异常，请稍后重试" },
				{"94","拒绝，重复交易，请稍后重试"},
				{"96","拒绝，交换中心异常，请稍后重试" },
				{"97","终端未登记"},
				{"98","发卡方超时" },
				{"99","PIN格式错，请重新签到"},
				{"A0","MAC校验错，请重新签到"},
				{"A1","转账货币不一致"},
				{"A2","交易成功，请向发卡行确认"},
				{"A3","账户不正确"},
				{"A4","交易成功，请向发卡行确认"},
				{"A5","交易成功，请向发卡行确认"},
				{"A6","交易成功，请向发卡行确认"},
				{"A7","安全处理失败"}

		};
		// An exact, case-sensitive match, so "a0" does not match "A0"; a null code that reaches
		// this loop throws NullPointerException.
		for(int i=0;i<errCodes.length;i++){
			if(errCode.equals(errCodes[i][0])){
				return errCodes[i][1];
			}
		}

		// Generic failure text for a code found in neither source.
		return "交易失败" ;
	}	
}
