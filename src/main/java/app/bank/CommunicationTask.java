/*
 * Declares the device operations a communication backend must supply: searching over a channel
 * with a listener, checking the connection, sending text or a settlement request to a ListItem
 * device, receiving, and closing.
 */
package app.bank;

import com.landicorp.robert.comm.api.CommunicationManagerBase;

/**
 * 设备通讯抽象类
 */
public abstract class CommunicationTask {
    public abstract void searchDevices(CommunicationManagerBase.DeviceCommunicationChannel type, CommunicationManagerBase.DeviceSearchListener listener);
    public abstract boolean isConnected();
    public abstract void sendText(ListItem device, String text) throws Exception;
    public abstract void receive(ListItem device) throws Exception;
    public abstract void sendRequest(ListItem device, SettlementInfo settlementInfo) throws Exception;
    public abstract void close();
}
