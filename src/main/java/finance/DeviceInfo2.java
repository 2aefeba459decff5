/*
 * Holds a device's name and version string, alongside the common response fields inherited from
 * TransBase, through plain getters and setters.
 */
package finance;

/**
 * 设备主要信息
 */
public class DeviceInfo2 extends TransBase {
	/** 设备名称 */
	private String deviceName;
	/** 设备版本号*/
	private String deviceVersion;
	
	/** 获取设备名称 */
	public String getDeviceName() {
		return deviceName;
	}
	/** 设置设备名称*/
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	/** 获取设备版本号 */
	public String getDeviceVersion() {
		return deviceVersion;
	}
	/** 设置设备版本号 */
	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

}
