/*
 * Defines the link contract for a serial-port Bluetooth device: connect by address, close, report
 * link state, and set or read the last error.
 */
package com.evvorio.takepaysdk;

public interface IBTDevManage {

	public abstract boolean isLinked();

	public abstract int getLastError();

	public abstract String getLastErrorMsg();

	public abstract void setLastError(int errorcode);

	/**
	 * 打开连接 串口，SPP模式蓝牙设备
	 * 
	 * @param address
	 * @return
	 */
	public abstract int ConectSpp(String address);

	/**
	 * 断开蓝牙连接
	 * 
	 * @return
	 */
	public abstract boolean CloseSpp();

}
