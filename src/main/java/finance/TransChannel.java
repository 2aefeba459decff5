/*
 * Declares what a transaction channel offers: opening and connecting to a host, sending and
 * receiving bytes, MAC calculation over a byte range, option setting, cancel, reset and state
 * queries. The nested ChannelStatus type carries connected and ready flags.
 */
package finance;

/**
 * 通信通道
 */
public interface TransChannel {
    
    int open(int netsel, String szIP, String szPort);
    
    void close();
    
    int transmit( boolean logon,String sin, byte[] sout);
    
    byte[] receive(byte[] d, int nTotalTimeOut, int nTimeOutCnt);

    boolean isOpen();

    void reset();

    void cancel();

    int getState();

    int getErrorCode();

    void release();

    ChannelStatus getStatus();

    int setOption(int option, String value);

    int send(byte[] data);

    void setServer(String szIP, String szPort);

    /** MAC of the given range of a message. */
    byte[] calculateMac(byte[] data, int offset, int length);

    int connect(String szIP, String szPort);

    class ChannelStatus {
        public boolean connected;
        public boolean ready;
    }
    
}
