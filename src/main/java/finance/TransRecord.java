/*
 * Adds card sequence, amount, PIN block, track 2 and currency strings to TransBase.
 */
package finance;

/**
 * 交易数据
 */
public class TransRecord extends TransBase {
	public String cardSeq;
	public String amount;
	public String pinBlock;
	public String track2;
	public String currency;
}
