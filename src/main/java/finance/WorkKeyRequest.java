/*
 * Requests a work key from the host over a ByteChannel, using an 0600 message with trace number
 * "000000" and the terminal and merchant numbers. On a 00 reply whose field 62 holds at least 24
 * bytes, the first 16 bytes become workKey and the next 8 become checkValue.
 */
package finance;

import app.transport.ByteChannel;

import iso8583.Iso8583Packet;

public class WorkKeyRequest {
  
	/**
	 * 终端流水号 ----（F11 ）
	 */
	public String systemTraceNo = "";
	/** 终端号 */
	public String terminalId = "";
	/** 商户号 */
	public String merchantId = "";

	public byte[] workKey = null;
	public byte[] checkValue = null;
	public byte[] keyData = null;
  
	ByteChannel channel;

  public WorkKeyRequest(ByteChannel channel) {
      this.channel = channel;
  }

  /**
   * 请求并保存域62中的密钥数据
   * @param szIP 主机IP
   * @param szPort 主机Port
   */
  public boolean downloadWorkKey(String szIP, String szPort) {
    // Returns false for a non-00 code, for a missing or short field 62, and for any exception,
    // including a non-numeric port. keyData is not assigned by this method.
    Iso8583Packet packet = new Iso8583Packet();
    Iso8583Packet pktReply = new Iso8583Packet();
    try {
    	int nPort = Integer.parseInt(szPort.trim());

      channel.connect(szIP, nPort);
      
      packet.reset();
      packet.setMessageId("0600");
      packet.setFieldText(11, "000000");
	  packet.setFieldText(41, terminalId);
	  packet.setFieldText(42, merchantId);

      byte[] up = packet.pack();

      byte[] down = channel.send(up);
      
      pktReply.unpack(down);
      
      String code = pktReply.getFieldString(39);
      if (!"00".equals(code)) {
        return false;
      }
      
      byte[] tStream = pktReply.getFieldBytes(62);
      // For example, a 30-byte field 62 gives bytes 0 to 15 as the key and bytes 16 to 23 as the
      // check value; bytes from 24 onward are ignored.
      if (tStream == null || tStream.length < 24) {
        return false;
      }
      int nLen = tStream.length;
      workKey = new byte[16];
      System.arraycopy(tStream, 0, workKey, 0, 16);
      checkValue = new byte[8];
      System.arraycopy(tStream, 16, checkValue, 0, 8);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    } 
  }
}
