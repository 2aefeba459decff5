package finance;

/**
 * 批结算响应数据实体类
 * 继承自 TransBase
 */
public class BatchSummary extends TransBase{

    /** 批次号 */
    public String batchNo;

    /** 总笔数 */
    public String batchCount;

    /** 总金额 */
    public String batchAmount;
}
