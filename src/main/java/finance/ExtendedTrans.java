package finance;

/**
 * 交易扩展数据
 */
public class ExtendedTrans extends TransBase {
	/** 报文键名称. */
	public String reportName;
	/** 报文键值. */
	public String reportValue;
}
