/*
 * Holds a merchant name, a terminal serial number and a device model through plain getters and
 * setters, alongside the common response fields inherited from TransBase such as status code,
 * trace number and card number.
 */
package finance;

/**
 * 终端信息
 */
public class TerminalInfo2 extends TransBase {
	/** 商户名称 */
	private String merchantName;
	/** 终端序列号*/
	private String terminalSerial;
	/** 设备型号 */
	private String deviceModel;
	
	/** 获取商户名称 */
	public String getMerchantName() {
		return merchantName;
	}
	/** 设置商户名称 */
	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}
	/** 获取终端序列号 */
	public String getTerminalSerial() {
		return terminalSerial;
	}
	/** 设置终端序列号 */
	public void setTerminalSerial(String terminalSerial) {
		this.terminalSerial = terminalSerial;
	}
	/** 获取设备型号 */
	public String getDeviceModel() {
		return deviceModel;
	}
	/** 设置设备型号 */
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
}
