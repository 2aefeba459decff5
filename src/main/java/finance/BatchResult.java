package finance;

import apn.KeyValue;

import java.util.ArrayList;

/**
 * 
 * <p>批上送返回数据单元</p>
 *
 */
public class BatchResult extends TransBase{

	/**批次号*/
	public String batchNo;
	
	/**报文号*/
	public String sessionId;
	
	/**批上送标志 */
	public String batchFlag;
	
	/**批上送结果*/
	public ArrayList<KeyValue> details;
	
	/**
	 * 交易流水号
	 */
	public String traceNo;
}
