/*
 * Plain holder for one batch's trace number, batch number, status and message.
 */
package app.bank;

/**
 * 批次信息
 */
public class BatchInfo {
    public String traceNo;
    public String batchNo;
    public String status;
    public String message;
}
