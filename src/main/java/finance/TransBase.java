package finance;

/**
 * 应答信息
 */
public class TransBase {
	/**返回值*/
	public int statusCode = 0;
	/**流水号*/
	public String traceNo = "";
	/**授权码*/
	public String authCode = "";
	/**商户号**/
	public String merchantNo= "";
	/**终端号**/
	public String terminalNo= "";
	/**返回卡号**/
	public String cardNo= "";
}
