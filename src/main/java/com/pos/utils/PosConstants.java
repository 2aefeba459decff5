/*
 * Holds the shared keys, codes and settings of the Pos payment code: string keys (names ending in
 * _KEY), search modes and sub types, result and status codes, device event names, pay types, the
 * server address and the data directory. Almost every member is a compile-time constant. The
 * exceptions are serverUrl, which is fixed once from useTestServer when the class initialises, and
 * extraInfo, the only public field that can be reassigned.
 */
package com.pos.utils;

import java.io.File;

public class PosConstants {

	public static final String SEARCH_TYPE_KEY = "search_type";
	public static final String SUB_TYPE_KEY = "sub_type";
	//获取银行列表类型
	public static final String BANK_CODE_KEY = "bank_code";
	
	/**
	 * Search modes are ints 0 to 2 and compare with ==, unlike the string codes in this class,
	 * which need equals.
	 */
	public static final int SEARCH_TYPE_MODE_0 = 0;//模式0，应用返回附加信息。
	public static final int SEARCH_TYPE_MODE_1 = 1;//模式1，应用返回交易凭证。
	public static final int SEARCH_TYPE_MODE_2 = 2;//模式2，应用返回交易状态
	
	/**
	 * Sub types are zero-padded two-character strings, so "1" does not equal SUB_TYPE_01.
	 */
	public static final String SUB_TYPE_01 = "01";//查询本月账单
	public static final String SUB_TYPE_02 = "02";//查询历史账单
	
	/**
	 * These search codes are single characters, unlike the two-digit SUB_TYPE values above.
	 */
	public static final String SEARCH_ONE = "1";//本月、本日账单查询
	public static final String SEARCH_TWO = "2";//历史、本月账单查询
	public static final String SEARCH_THREE = "3";//账户余额查询

	public static final String VIEW_WEBS_KEY = "view_webs";
	/**
	 * VIEW_WEBS values are ints, while FLAG_ON and FLAG_OFF below hold the same 1 and 0 as
	 * strings.
	 */
	public static final int VIEW_WEBS_ON = 1;
	public static final int VIEW_WEBS_OFF = 0;
	
	public static final String FLAG_ON = "1";
	public static final String FLAG_OFF = "0";

	/**
	 * Result codes are two-character strings; a code read from parsed input is a different object,
	 * so it must be compared with equals, not ==.
	 */
	public static final String RESULT_00 = "00";
	public static final String RESULT_01 = "01";
	public static final String RESULT_03 = "03";
	public static final String RESULT_02 = "02";
	public static final String RESULT_04 = "04";
	public static final String RESULT_11 = "11";
	public static final String RESULT_12 = "12";
	
	public static final String RESET_TYPE_KEY = "reset_type";
	/**
	 * Message types are MT followed by four digits.
	 */
	public static final String MSG_TYPE_MT1001 ="MT1001" ;
	public static final String MSG_TYPE_MT1008 = "MT1008";
	
	/**
	 * 如果true就是连接测试服务器地址，如果false就是连接线上的服务器地址
	 */
	static  boolean useTestServer = false;
	
	public static final String QUERY_MONEY_KEY = "query_money";
	public static final String PAY_MONEY_KEY = "pay_money";
	public static final String BALANCE_KEY = "balance";
	public static final String TRANS_DEF_KEY = "transdef";
	public static final String WEB_URL_KEY = "web_url";
	public static final String PAY_SUM_KEY = "pay_sum";
	public static final String USERNAME_KEY = "username";
	
	//存放交易结果
	public static final String RESULT_STR_KEY = "resurn_str";
	/**
	 * This key is RESULT_STR_KEY's value with "_code" appended.
	 */
	public static final String RESULT_STR_CODE_KEY = "resurn_str_code";
	
	public static final String TRS_PROTOCOL_KEY = "trs_protocol";//RC000000状态码转至下一个页面

	/**
	 * Status codes are RC followed by six digits, and the success code has six zeros.
	 */
	public static final String RC_SUCCESS = "RC000000";
	public static final String RC_ERROR_100000 = "RC100000";
	
	public static final String GUIDE_TYPE_KEY = "guide_type";
	public static final String SIGN_PATH_KEY = "sign_path";
	
	/**
	 * Most events pair a base name with an END variant, but the suffix case differs (onCalMacEND
	 * against onNeedtrkend), so matching must be exact and case-sensitive.
	 */
	public static final String EVENT_ON_CAL_MAC = "onCalMac";
	public static final String EVENT_ON_CAL_MAC_END = "onCalMacEND";
	public static final String EVENT_ON_DETECTED = "onDetected";
	public static final String EVENT_ON_DETECTED_END = "onDetectedEND";
	public static final String EVENT_ON_ENCRYPT = "onEncrypt";
	public static final String EVENT_ON_ENCRYPT_END = "onEncryptEND";
	public static final String EVENT_ON_GET_TRACK = "onGetTrack";
	public static final String EVENT_ON_GET_TRACK_END = "onGetTrackEND";
	public static final String EVENT_ON_EMV_WAIT_END = "onEMVWaitEND";
	public static final String EVENT_ON_PLUGGED = "onPlugged";
	public static final String EVENT_ON_STATUS_CHANGE = "onStatusChange";
	public static final String EVENT_ON_TIMEOUT = "onTimeout";
	public static final String EVENT_ON_UNPLUGGED = "onUnPlugged";
	public static final String EVENT_ON_UPDATE_WORKKEY = "onUpdateWorkkey";
	public static final String EVENT_ON_NEED_TRK = "onNeedtrk";
	public static final String EVENT_ON_NEED_TRK_END = "onNeedtrkend";
	public static final String EVENT_ON_GET_TRACK_INFO = "onGetTrackinfo";
	public static final String EVENT_ON_DISPLAY = "onDisplay";
	public static final String EVENT_ON_REQUEST_PIN = "onRequestPin";
	public static final String EVENT_ON_ONLINE_PROCESS_RESULT = "onOnlineProcessResult";
	
	/**
	 * PAY_TYPE_01 has the same value as SUB_TYPE_01 and RESULT_01, so a received "01" alone does
	 * not show which set it belongs to.
	 */
	public static final String PAY_TYPE_01 = "01";
	
	/**
	 * 商户在线签名
	 */
	public static final String MERCHANT_SIGN_KEY = "merchant_sign";
	/**
	 * 商户信息查询
	 */
	public static final String MERCHANT_INFO_KEY = "merchant_info";
	/**
	 * Several request keys have a companion ending in _RST_KEY whose value adds "_rst", for
	 * example merchant_info and merchant_info_rst.
	 */
	public static final String MERCHANT_INFO_RST_KEY = "merchant_info_rst";
	/**
	 * select bt device SN
	 */
	public static final String GET_BT_SN_KEY = "get_bt_sn";
	/**
	 * 个人注册登录
	 */
	public static final String ACCOUNT_INFO_KEY = "account_info";
	
	public static final String ACCOUNT_INFO_RST_KEY = "account_info_rst";
	
	public static final String GET_BANK_LIST_KEY = "get_bank_list";
	public static final String GET_PROVINCE_KEY = "get_province";
	
	public static final String MODIFY_INFO_KEY = "modify_info";
	
	public static final String BIND_CARD_KEY = "bind_card";
	
	public static final String REVIEW_TRADE_KEY = "review_trade";
	
	public static final String UPLOAD_SIGN_KEY = "upload_sign";
	
	public static final String UPLOAD_SIGN_RST_KEY = "upload_sign_rst";
	
	public static final String GET_WITHDRAW_ACCOUNT_KEY = "get_withdraw_account";
	
	public static final String GET_WITHDRAW_ACCOUNT_RST_KEY = "get_withdraw_account_rst";
	
	public static final String UPLOAD_IMAGE_KEY = "upload_image";
	public static final String CHECK_MSG_KEY = "check_msg";
	public static final String UPLOAD_IMAGE_RST_KEY = "upload_image_rst";
	
	public static final String RESULT_CODE_KEY = "result_code";
	public static final String UPLOAD_SIGN_EXTRA_KEY = "upload_sign_extra";
	public static final String UPLOAD_TRS_NUM_KEY = "upload_trs_num";
	public static final String UPLOAD_IMAGE_TYPE_KEY = "upload_image_type";
	/**
	 * This holds the same string as UPLOAD_IMAGE_KEY, so both refer to one entry wherever either
	 * is used as a key.
	 */
	public static final String UPLOAD_IMAGE_ALT_KEY = "upload_image";
	
	public static final String USER_ID_KEY = "userid";
	public static final String WEB_TITLE_KEY = "web_title";
	public static final String PROTOCOL_KEY = "protocol";
	
	public static final String PAY_TYPE_02 = "02";
	public static final String PAY_TYPE_03 = "03";
	public static final String PAY_TYPE_04 = "04";
	
	/**
	 * The choice is made once, during class initialisation. useTestServer is declared above this
	 * line, so its value is already set when this runs. Assigning useTestServer later leaves
	 * serverUrl unchanged.
	 */
	public static final String serverUrl = (useTestServer ? "http://test-server.example:29191/webComm/qfbApp" :
		"http://203.0.113.10:9091/webComm/qfbApp");

	/**
	 * resourcePath
	 */
	public static final String posDataDir = "sdcard" + File.separator + "Pos"
			+ File.separator;
	/**
	 * This is the same string as posDataDir, which ends with File.separator so a file name can be
	 * appended directly.
	 */
	public static final String posDataPath = posDataDir;
	
	/**
	 * It is static and reassignable, so one value is shared by all users in the process; it starts
	 * empty rather than null.
	 */
	public static String extraInfo = "";

}
