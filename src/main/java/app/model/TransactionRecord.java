/*
 * Mutable bean holding one transaction's type, code, amount, status, time and remark as strings.
 * Each setter stores its argument unchanged, null included, and each getter returns the stored
 * value without checks or conversion.
 */
package app.model;

public class TransactionRecord {

	/**
	 * 交易类型
	 */
	private String type;
	/**
	 * 交易编码
	 */
	private String code;
	/**
	 * 交易金额
	 */
	private String amount;
	/**
	 * 交易状态
	 */
	private String status;
	/**
	 * 交易时间
	 */
	private String time;
	/**
	 * 交易备注
	 */
	private String remark;
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setAmount(String amount) {
		this.amount = amount;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getType() {
		return type;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getAmount() {
		return amount;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getTime() {
		return time;
	}
	
	public String getRemark() {
		return remark;
	}
	
}
