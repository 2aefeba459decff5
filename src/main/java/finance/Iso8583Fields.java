package finance;

/**
 * Each fN holds ISO 8583 field N as a string. Every field starts null, so a caller must check an
 * unset field before use.
 */
public class Iso8583Fields extends TransBase{
	
	/** 02域卡号*/
	public String f2;		
	public String f3;
	/** 04域交易金额*/
	public String f4;	
	/** 07域 交易传输时间	*/
	public String f7;			
	/** 11域系统跟踪号*/
	public String f11;			
	/** 12域交易本地时间*/
	public String f12;		
	/** 13域交易本地日期*/
	public String f13;		
	/** 14域卡有效期*/
	public String f14;		
	/** 22域服务点输入方式码*/
	public String f22;	
	/** 23域 卡序列号*/
	public String f23;	
	/**25 服务点条件码*/
	public String f25;
	/**35 二磁道数据*/
	public String f35;
	/**36 三磁道数据*/
	public String f36;
	/**37 检索参考号*/
	public String f37;
	/**38 授权码 */
	public String f38;
	/**39 应答码*/
	public String f39;
	/**41 终端号 */
	public String f41;		
	/**42 商户号 */
	public String f42;			
	/**45 一磁道数据*/
	public String f45;
	public String f46;
	public String f47;
	
	/**52 个人标识码数据*/
	public String f52;
	/**53 安全控制信息*/
	public String f53;		
	/**54 额外金额*/
	public String f54;
	/**55 IC卡数据域*/
	public String f55;
	
	public String f56;
	/**57 受理机构标识码*/
	public String f57;		
	/**58 发卡机构标识码*/
	public String f58;
	
	/**59 自定义域 */	
	public  String f59;				

	/**60 自定义域 */		
	public String f60;	

	public String f61;	

	public String f62;	
	
	public String f63;	
	/**64 MAC专用域 */		
	public String f64;	

}
