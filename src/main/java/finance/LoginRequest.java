/*
 * Runs one ISO 8583 sign-in exchange over a ByteChannel. Callers fill the public request fields,
 * call sendLogin, then read the public reply fields. sendLogin parses the port and connects, then
 * sends an 0800 message built from fields 11, 41, 42 and 60. It unpacks the reply and accepts it
 * only if it is an 0810 that echoes the same terminal and merchant numbers. The channel is
 * disconnected in finally whatever the outcome.
 */
package finance;

import app.transport.ByteChannel;
import app.transport.ConnectException2;
import iso8583.Iso8583Packet;

public class LoginRequest {
	
	/**
	 * 终端流水号 ----（F11 ）
	 */
	public String systemTraceNo = "";
	/** 终端号 */
	public String terminalId = "";
	/** 商户号 */
	public String merchantId = "";
	/** 域60 */
	public String field60 = "";
	/** 送服务器域的附加数据 */
	public String extraData = "";
	/** 域63 */
	public String field63Data = "";
	/** Batch No */
	public String batchNo = "";
  
	/** 主机返回时间 */
	public String localTime = "";
	/** 主机返回日期 */
	public String localDate = "";
	/** 主机返回的收单机构号 */
	public String acquirerId = "";
	/** 主机流水号 */
	public String retrievalRef = "";
	/** 应答码 */
	public String responseCode = "";
	/** 错误信息 */
	public String errorMessage = "";
	/** 终端流水号 ----（F11 ） 返回值 */
	public String responseTraceNo = "";
	
	public byte[] responseData = null;

  private ByteChannel channel = null;
  private TransChannel transChannel = null;
  public LoginRequest(ByteChannel b, TransChannel t) {
    channel = b;
    transChannel = t;
  }

  /**
   * Returns 0 both on success and when the host rejects with a non-00 code, so callers must check
   * responseCode as well. It returns -1 on a connection error or any other exception, including a
   * non-numeric port, -2 for a wrong reply type, -4 for a terminal mismatch and -5 for a merchant
   * mismatch.
   */
  public int sendLogin(String szIP, String szPort) {
    int err = 0;
    Iso8583Packet packet = new Iso8583Packet();
    Iso8583Packet pktReply = new Iso8583Packet();
    
    try {
		int nPort = Integer.parseInt(szPort.trim());

		channel.connect(szIP, nPort);
      
		packet.reset();
		packet.setMessageId("0800");

		packet.setFieldText(11, systemTraceNo);
		packet.setFieldText(41, terminalId);
		packet.setFieldText(42, merchantId);
		packet.setFieldText(60, field60);

		// Fields 62 and 63 are added only when non-empty, so leaving them at their default ""
		// omits them from the message.
		if (!extraData.isEmpty())
			packet.setFieldText(62, extraData);

		if (!field63Data.isEmpty())
			packet.setFieldText(63, field63Data);

		byte[] up = packet.pack();
      
		byte[] down = channel.send(up);
		pktReply.unpack(down);
      
		if(!pktReply.getMessageId().equals("0810"))
			err = -2;
		else if(!pktReply.getFieldString(41).equals(terminalId))
			err =-4;//终端号不一致，数据包可能不属于同一交易
		else if(!pktReply.getFieldString(42).equals(merchantId))//商户号不一致，数据包可能不属于同一交易
			err =-5;
		else{
			responseTraceNo = pktReply.getFieldString(11);
			// Characters 2 to 7 of reply field 60 become batchNo; for example "00123456380" yields
			// "123456". A shorter or missing field 60 throws, and the catch then returns -1.
			batchNo = pktReply.getFieldString(60).substring(2,8);
			System.out.println("tBatchNo:" + batchNo);
			responseCode = pktReply.getFieldString(39);

			if (responseCode.equals("00")) {
				responseData = pktReply.getFieldBytes(62);
			} else {
				err = 0;
				// Field 56 text is preferred; if it is null, a description derived from the
				// response code is used instead.
				errorMessage = pktReply.getFieldString(56);
				if (errorMessage == null)
					errorMessage = Iso8583Packet.describeResponseCode(responseCode);
			}

			// 服务器时间、日期
			localTime = pktReply.getFieldString(12);
			localDate = pktReply.getFieldString(13);
			acquirerId = pktReply.getFieldString(32);
			retrievalRef = pktReply.getFieldString(37);
		}

    } catch (ConnectException2 e) {
      err = -1;//网络错误
    }catch (Exception e) {
      err = -1;
      e.printStackTrace();
    } finally {
    	channel.disconnect();
    }
    return err;
  }
}
