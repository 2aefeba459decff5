package finance;

/**
 * Keeps a terminal's ID, merchant ID, merchant name, region, remark and two extra values as
 * private strings behind plain getters and setters. No validation or defaults apply, so every
 * value is null until its setter runs.
 */
public class TerminalInfo extends TransBase{
	private  String terminalId;      //终端号（pos号）
	private  String merchantId;      //商户号
	private  String merchantName;      //商户名称
	private  String region;      //地区名称
	private  String remark;      //备注
	private  String extra1;       //扩展域1
	private  String extra2;       //扩展域2
	
	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getExtra1() {
		return extra1;
	}

	public void setExtra1(String extra1) {
		this.extra1 = extra1;
	}

	public String getExtra2() {
		return extra2;
	}

	public void setExtra2(String extra2) {
		this.extra2 = extra2;
	}
	public String getRegion() {
		return region;
	}

	/**
	 * The location argument is stored as region, and getRegion returns it.
	 */
	public void setRegion(String location) {
		this.region = location;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
