package com.evvorio.takepaysdk;

public interface IBTPayService {
	
	/** 
	 * 磁卡加密方式 
	 * **/
	static final public int MAG_ENC_TYPE1 = 2;	/** 双倍长3DES **/
	static final public int MAG_ENC_TYPE2 = 3;	/** 国密1算法 **/
	
	/** 
	 * 输入类型定义
	 * **/
	static final public int IC_PAR_AID = 0x20;	/** EIC应用AID初始化 **/
	static final public int IC_PAR_CA = 0x10;	/** EIC CA公钥初始化 **/	
	static final public int IC_PAR_BL = 0x40;	/** EIC ESC黑名单初始化  **/
	static final public int IC_PAR_WL = 0x80;	/** EIC Esc白名单初始化 **/
	
	static final public int IC_OP_ADD = 0x01;	/** 增加EIC参数 **/
	static final public int IC_OP_DEL	= 0x02;	/** 删除EIC参数 **/
	
	
	/** 工作密钥类型 **/
	static final public int WORK_KEY_PIN = 0x41;		/** PIN密钥 **/
	static final public int WORK_KEY_TRK = 0x42;		/** 磁道信息密钥 **/
	static final public int WORK_KEY_MAC  = 0x43;		/** MAC密钥 **/
	
	static final public int WORK_KEY_ENC = 0x71;		/** 表示工作密钥加密密钥 **/
	static final public int WORK_KEY_DEC = 0x72;		/** 工作密钥解密密钥 **/
	
	/** MAC计算密钥类型 **/
	static final public int MAC_PBOC = 0x01;
	static final public int MAC_X9_9 = 0x02;
	static final public int MAC_ECB = 0x03;
	static final public int MAC_CBC = 0x04;
	
	
	/** DES加解密使用密钥类型 **/
	static final public int DES_ENC = 0x01;	/** 加密密钥 **/
	static final public int DES_DEC = 0x02;	/** 解密密钥 **/
	
	
	/**
	 * 获取密码键盘版本号
	 * @return
	 */
	boolean GetVersion();
	
	/**
	 * 读取设备终端号
	 * @return
	 */
	boolean GetTermId();
	
	/**
	 * 写设备终端号
	 * @param termid
	 * @return
	 */
	boolean WriteTermId(String termid);
	
	/**
	 * 获取刷卡模式  ICPLS_SWIPE, ICPLS_INSERET_MAJOR, ICPLS_INSERET_SLAVE
	 * @return
	 */
	public int GetICMagMode();
	
	/**
	 * 启动密码输入操作函数
	 * @param type PIN_TYPE_ONLINE
	 * @param minLen	// 最小密码位数，为0表示不限制
	 * @param maxLen	// 最大密码位数，为0表示不限制
	 * @param timeout		//超时，以秒为单位
	 * @return
	 */
	boolean InputPasswd(final int type, int minLen, int maxLen, final int timeout);
	
	/**
	 * 启动密码输入操作函数
	 * @param type  PIN_TYPE_ONLINE
	 * @param minLen		// 最小密码位数，为0表示不限制
	 * @param maxLen		// 最大密码位数，为0表示不限制
	 * @param amount		//交易金额,可以为NULL
	 * @param cardNo		//账号（卡号）,可以为NULL
	 * @param timeout	//以秒为单位
	 * @return
	 */
	boolean InputPayPasswd(final int type, int minLen,
			int maxLen, String amount, String cardNo, int timeout);
	
	/**
	 * 启动终端号录入
	 * @param waittime	//超时，以秒为单位
	 * @return
	 */
	boolean InputWTermId(int waittime);
	
	/**
	 * 取消正在进行的操作(密码输入和PBOC操作)
	 * @return
	 */
	boolean CannelOp();
	
	/**
	 * 获取密码键盘输入密码
	 * @return
	 */
	String getPinString();
	
	/**
	 * 获取磁卡二磁道
	 * @return
	 */
	String getTrk2String();
	
	/**
	 * 获取磁卡三磁道
	 * @return
	 */
	String getTrk3String();
	
	/**
	 * 获取卡号信息
	 * @return
	 */
	String getCardNoString();
	
	/**
	 * 获取出错信息
	 * @return
	 */
	int getLastError();
	
	/**
	 * 通过错误信息获取出错信息
	 * @return
	 */
	String getLastErrorMsg();
	
	/**
	 * 启动刷卡操作(不清屏)函数
	 * @param cardctrl
	 * @param bkbits
	 * @param waittime 以秒为单位 
	 * @return
	 */
	boolean InputMagCtrl(int cardctrl, int bkbits, int waittime);
		
	/**
	 * 启动刷卡操作函数
	 * @param cardctrl
	 * @param bkbits
	 * @return
	 */
	boolean InputMag(int cardctrl, int bkbits);

	/**
	 * 启动刷卡或插IC卡操作函数
	 * @param type
	 * @param cardctrl
	 * @param bkbits
	 * @return
	 */
	boolean InputMagOrIC(int type, int cardctrl, int bkbits);
	
	/**
	 * 获取加密磁道信息
	 * @return
	 */
	byte[] getEncTrkDat();
	
	/**
	 * 获取加密PIN数据
	 * @return
	 */
	byte[] getEncPinDat();
	
	/**
	 * 获取刷卡返回的出错码
	 * @return
	 */
	int getKeyVal();
	
	
	/**
	 * 
	 * @param wkeytype	//WORK_KEY_PIN	WORK_KEY_TRK	WORK_KEY_MAC
	 * @param index
	 * @param key
	 * @param checkval
	 * @return
	 */
	boolean  WorkKeyUpdate(int wkeytype, int index, byte[] key ,byte[] checkval);

	/**
	 * 
	 * @param keyindex	//密钥索引
	 * @param key
	 * @param checkval
	 * @return
	 */
	boolean  MKeyUpdate(int keyindex, byte[] key ,byte[] checkval);
	
	/**
	 * 
	 * @param mode //MAC_PBOC	MAC_X9_9 MAC_ECB MAC_CBC
	 * @param tpk	// WORK_KEY_PIN WORK_KEY_TRK WORK_KEY_MAC
	 * @param msg
	 * @param macdat
	 * @return
	 */
	boolean MAC(int mode, int tpk, byte[] msg, byte[] macdat);
	
	boolean Des(int desmod, int tpk, byte[] src, byte[] tar);
	
	boolean LinkPay(String tmp_devName, int portbits, int timeout);
	
	boolean MShow(String msg, int timeout);
	boolean MShowCtrl(String msg, int timeout);
	boolean MShowUpdate(String m1, String m2, String m3);
	
	boolean MShowInit();
	
	boolean UnLinkPay();
	
	boolean PBOCDownloadPar(int type, byte[] eicpar);
	
	boolean PBOCGetTags(byte[] tags);		/** [in] 需要获取的EMV TAG列表, [out] EMV卡数据**/
	
	boolean PBOCProcess(byte[] rsp_data);	/** [out] 返回数据 **/
	
	boolean PBOCBegin(
	final int txtype,
	final String amts,
	final int timeout,
	final int bkbits);
	
	String getVersionString();
	
	String getTermIdString();
	boolean isLinked();
	public abstract void setLastError(int errorcode);

}
