/*
 * Defines integer result codes, small ones for SDK-side outcomes and large ones (0x8E00 and above)
 * that isReaderErrorCode counts as reader codes, and turns any code into readable text. A static
 * initializer fills errorMap once with a string resource name per code; getDescription looks the
 * name up and resolves it through MPosContext, so descriptions depend on setContext having been
 * called and on those resources existing.
 */
package com.landicorp.mpos.reader.model;

import java.util.HashMap;
import java.util.Map;

public class MPosResultCode {

	/**
	 * 执行成功.
	 */
	public static final int SUCC = 0;

	/**
	 * 参数错误.
	 */
	public static final int ERROR_PARAM = 1;

	/**
	 * 功能不支持.
	 */
	public static final int NOT_SUPPORT = 2;

	/**
	 * 超时.
	 */
	public static final int TIMEOUT = 3;

	/**
	 * 设备断开连接.
	 */
	public static final int DEVICE_CLOSED_BYPHONE = 20;

	/**
	 * 设备未连接.
	 */
	public static final int DEVICE_CLOSED = 16;

	/**
	 * 打开设备失败.
	 */
	public static final int OPEN_DEVICE_FAIL = 17;

	/**
	 * 数据发送失败.
	 */
	public static final int SEND_DATA_FAIL = 18;

	/**
	 * 解析终端应答失败.
	 */
	public static final int PARSE_TERMINAL_RESPONSE_FAIL = 19;

	/**
	 * At 0x0FFF (4095) this is also the bound in isReaderErrorCode: only codes strictly above it
	 * count as reader codes, so 0 to 22 and OTHER_ERROR itself do not.
	 */
	public static final int OTHER_ERROR = 0x0FFF;


	/**
	 * IC卡交易失败.
	 */
	public static final int IC_TRADE_FAILED = 21;


	/**
	 * 请求过程发生系统异常
	 */
	public static final int REQUEST_EXCEPTION = 22;

	/*--------error code map------*/
	private static Map<Integer, String> errorMap = new HashMap<Integer, String>();


	/**
	 * Codes from here on are grouped by value: 0x8E0x command and parameter checks, 0x8E1x timeout
	 * and cancel, 0x8E2x file system, 0x8E3x printing, 0x8E4x track data, 0x8E5x card power; all
	 * lie above OTHER_ERROR.
	 */
	public static final int MPOS_RET_ERROR = 0x8E00;
	public static final int MPOS_RET_INVALID_CMD_LEN = 0x8E01;
	public static final int MPOS_RET_INVALID_DATA_LEN = 0x8E02;
	public static final int MPOS_RET_INVALID_CMD = 0x8E03;
	public static final int MPOS_RET_INVALID_PARAMETERS = 0x8E04;
	public static final int MPOS_RET_INVALID_TRANS_DATA = 0x8E05;
	public static final int MPOS_RET_INVALID_LE = 0x8E06;

	public static final int MPOS_RET_TIMEOUT = 0x8E10;
	public static final int MPOS_RET_USER_CANCEL = 0x8E11;
	public static final int MPOS_RET_CMD_CANCELED = 0x8E12;
	public static final int MPOS_RET_CMD_UNSUPPORT = 0x8E13;

	public static final int MPOS_RET_FILESYS_ERROR = 0x8E20;
	public static final int MPOS_RET_FILESYS_RECORD_OVERRUN = 0x8E21;
	public static final int MPOS_RET_FILESYS_NOEXIST = 0x8E22;

	public static final int MPOS_RET_PRINT_ERROR = 0x8E30;
	public static final int MPOS_RET_PRINT_PAPER_OUT = 0x8E31;

	public static final int MPOS_RET_INVALID_TRACK_DATA = 0x8E40;

	public static final int MPOS_RET_CARD_NOT_PRESENT = 0x8E50;
	public static final int MPOS_RET_CARD_NOT_POWER = 0x8E51;
	public static final int MPOS_RET_CARD_POWER_ERROR = 0x8E52;
	public static final int MPOS_RET_CARD_UNPOWER_ERROR = 0x8E53;

	/**
	 * The 0xCA01 to 0xCA04 block covers the PIN pad, and 0xC201 to 0xC203 the packet MAC and
	 * encryption checks; no two constants in this class share a value.
	 */
	public static final int MPOS_RET_PINPAD_ERROR = 0xCA01;
	public static final int MPOS_RET_PINPAD_CHECK_KEY_ERROR = 0xCA02;
	public static final int MPOS_RET_PINPAD_LOADKEY_ERROR = 0xCA03;
	public static final int MPOS_RET_PINPAD_SELECT_KEY_ERROR = 0xCA04;

	public static final int MPOS_PACK_MAC_CHECK_ERROR = 0xC201;
	public static final int MPOS_PACK_ENC_ERROR = 0xC202;
	public static final int MPOS_PACK_MAC_COMPUTE_ERROR = 0xC203;

	/**
	 * 缺少某些必要的数据项<br>
	 * Need some date for level2 package
	 */
	public static final int MPOS_EMVL2_NEED_DATE_LOST = 0xC100;
	/**
	 * EMVL2内部数据表满<br>
	 * EMVL2 internal table full
	 */
	public static final int MPOS_EMVL2_STORE_FULL = 0xC101;
	/**
	 * AID列表无效节点<br>
	 * AID empty
	 */
	public static final int MPOS_EMVL2_AID_EMPTY = 0xC103;
	/**
	 * 提取数据时，在卡的DOL列表中找不到
	 */
	public static final int MPOS_EMVL2_DOL_NOEXIST = 0xC105;
	/**
	 * App被锁定：该App禁止后续的交易操作<br>
	 * app be locked, can not continue transactions
	 */
	public static final int MPOS_EMVL2_APP_LOCK = 0xC10A;
	/**
	 * card be locked,can not continue transactions
	 */
	public static final int MPOS_EMVL2_CARD_LOCK = 0xC10B;

	/**
	 * TLV data parse error
	 */
	public static final int MPOS_EMVL2_TLV_DATA_ERR = 0xC120;


	static {

		// Values are names of Android string resources, not text; they are resolved only when
		// getDescription runs, so the shown text follows the app's current resources.
		errorMap.put(SUCC, "Landi_SUCC");
		errorMap.put(ERROR_PARAM, "Landi_ERROR_PARAM");
		errorMap.put(NOT_SUPPORT, "Landi_NOT_SUPPORT");
		errorMap.put(TIMEOUT, "Landi_TIMEOUT");

		// DEVICE_CLOSED_BYPHONE and DEVICE_CLOSED share one resource name, so they give the same
		// text.
		errorMap.put(DEVICE_CLOSED_BYPHONE, "Landi_DEVICE_CLOSED");
		errorMap.put(DEVICE_CLOSED, "Landi_DEVICE_CLOSED");
		errorMap.put(OPEN_DEVICE_FAIL, "Landi_OPEN_DEVICE_FAIL");
		errorMap.put(SEND_DATA_FAIL, "Landi_SEND_DATA_FAIL");
		errorMap.put(PARSE_TERMINAL_RESPONSE_FAIL, "Landi_PARSE_TERMINAL_RESPONSE_FAIL");

		errorMap.put(IC_TRADE_FAILED, "Landi_IC_TRADE_FAILED");
		errorMap.put(REQUEST_EXCEPTION, "Landi_REQUEST_EXCEPTION");
		// OTHER_ERROR has its own entry, so it resolves to its own text rather than the
		// unknown-error fallback.
		errorMap.put(OTHER_ERROR, "Landi_OTHER_ERROR");
		// Each reader code below maps to its own constant name with a fixed prefix.
		errorMap.put( MPOS_RET_ERROR , "Landi_MPOS_RET_ERROR" );
		errorMap.put( MPOS_RET_INVALID_CMD_LEN , "Landi_MPOS_RET_INVALID_CMD_LEN" );
		errorMap.put( MPOS_RET_INVALID_DATA_LEN , "Landi_MPOS_RET_INVALID_DATA_LEN" );
		errorMap.put( MPOS_RET_INVALID_CMD , "Landi_MPOS_RET_INVALID_CMD" );
		errorMap.put( MPOS_RET_INVALID_PARAMETERS , "Landi_MPOS_RET_INVALID_PARAMETERS" );
		errorMap.put( MPOS_RET_INVALID_TRANS_DATA , "Landi_MPOS_RET_INVALID_TRANS_DATA" );
		errorMap.put( MPOS_RET_INVALID_LE , "Landi_MPOS_RET_INVALID_LE" );

		errorMap.put( MPOS_RET_TIMEOUT , "Landi_MPOS_RET_TIMEOUT" );
		errorMap.put( MPOS_RET_USER_CANCEL , "Landi_MPOS_RET_USER_CANCEL" );
		errorMap.put( MPOS_RET_CMD_CANCELED , "Landi_MPOS_RET_CMD_CANCELED" );
		errorMap.put( MPOS_RET_CMD_UNSUPPORT , "Landi_MPOS_RET_CMD_UNSUPPORT" );

		errorMap.put( MPOS_RET_FILESYS_ERROR , "Landi_MPOS_RET_FILESYS_ERROR" );
		errorMap.put( MPOS_RET_FILESYS_RECORD_OVERRUN , "Landi_MPOS_RET_FILESYS_RECORD_OVERRUN" );
		errorMap.put( MPOS_RET_FILESYS_NOEXIST , "Landi_MPOS_RET_FILESYS_NOEXIST" );

		errorMap.put( MPOS_RET_PRINT_ERROR , "Landi_MPOS_RET_PRINT_ERROR" );
		errorMap.put( MPOS_RET_PRINT_PAPER_OUT , "Landi_MPOS_RET_PRINT_PAPER_OUT" );
		errorMap.put( MPOS_RET_INVALID_TRACK_DATA , "Landi_MPOS_RET_INVALID_TRACK_DATA" );

		errorMap.put( MPOS_RET_CARD_NOT_PRESENT , "Landi_MPOS_RET_CARD_NOT_PRESENT" );
		errorMap.put( MPOS_RET_CARD_NOT_POWER , "Landi_MPOS_RET_CARD_NOT_POWER" );
		errorMap.put( MPOS_RET_CARD_POWER_ERROR , "Landi_MPOS_RET_CARD_POWER_ERROR" );
		errorMap.put( MPOS_RET_CARD_UNPOWER_ERROR , "Landi_MPOS_RET_CARD_UNPOWER_ERROR" );

		errorMap.put( MPOS_RET_PINPAD_ERROR , "Landi_MPOS_RET_PINPAD_ERROR" );
		errorMap.put( MPOS_RET_PINPAD_CHECK_KEY_ERROR , "Landi_MPOS_RET_PINPAD_CHECK_KEY_ERROR" );
		errorMap.put( MPOS_RET_PINPAD_LOADKEY_ERROR , "Landi_MPOS_RET_PINPAD_LOADKEY_ERROR" );
		errorMap.put( MPOS_RET_PINPAD_SELECT_KEY_ERROR , "Landi_MPOS_RET_PINPAD_SELECT_KEY_ERROR" );

		errorMap.put( MPOS_PACK_MAC_CHECK_ERROR , "Landi_MPOS_PACK_MAC_CHECK_ERROR" );
		errorMap.put( MPOS_PACK_ENC_ERROR , "Landi_MPOS_PACK_ENC_ERROR" );
		errorMap.put( MPOS_PACK_MAC_COMPUTE_ERROR , "Landi_MPOS_PACK_MAC_COMPUTE_ERROR" );

		errorMap.put( MPOS_EMVL2_NEED_DATE_LOST , "Landi_MPOS_EMVL2_NEED_DATE_LOST" );
		errorMap.put( MPOS_EMVL2_STORE_FULL , "Landi_MPOS_EMVL2_STORE_FULL" );
		errorMap.put( MPOS_EMVL2_AID_EMPTY , "Landi_MPOS_EMVL2_AID_EMPTY" );
		errorMap.put( MPOS_EMVL2_DOL_NOEXIST , "Landi_MPOS_EMVL2_DOL_NOEXIST" );
		errorMap.put( MPOS_EMVL2_APP_LOCK , "Landi_MPOS_EMVL2_APP_LOCK" );
		errorMap.put( MPOS_EMVL2_CARD_LOCK , "Landi_MPOS_EMVL2_CARD_LOCK" );
		// The EMV codes skip values such as 0xC102 and 0xC104; those, like any other unlisted
		// code, fall back to the unknown-error text.
		errorMap.put( MPOS_EMVL2_TLV_DATA_ERR , "Landi_MPOS_EMVL2_TLV_DATA_ERR" );
	}

	/**
	 * 根据错误码获取错误描述.
	 *
	 * @param code
	 *            查询的错误码.
	 * @return 错误描述.
	 */
	public static String getDescription(int code) {
		// A code not in the map, such as 5, gives a null tag and takes the unknown-error resource
		// instead.
		String tag = errorMap.get(code);
		String r;
		if (tag != null) {
			// A null here means no context is set or the named resource is missing; it is handled
			// below, not by falling back to the unknown-error text.
			r = MPosContext.getString(tag);
		} else
			r = MPosContext.getString("Landi_UNKNOWN_ERROR");
		// Never returns null: a failed lookup of either kind yields this fixed English text.
		return r!=null ? r : "MPOS Context Error!";
	}

	/**
	 * 是否是MAPOS返回的错误码
	 */
	public static boolean isReaderErrorCode(int code) {
		// For example 0x8E10 (36368) and 0xC201 are reader codes, while TIMEOUT (3) and
		// OTHER_ERROR (4095) are not, and negative codes are not either.
		return code > OTHER_ERROR;
	}
}
