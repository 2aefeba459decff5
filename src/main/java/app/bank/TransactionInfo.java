/*
 * Serializable record of a transaction's operator, reference, trace number, auth code, slip number
 * and batch number, each defaulting to an empty string.
 */
package app.bank;

import java.io.Serializable;

/**
 * 交易信息
 */
public class TransactionInfo implements Serializable {
    private static final long serialVersionUID = 1234567890L;

    public String operator = "";
    public String reference = "";
    public String traceNo = "";
    public String authCode = "";
    public String slipNo = "";
    public String batchNo = "";
}
