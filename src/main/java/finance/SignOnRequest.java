/*
 * Runs one ISO 8583 0800 sign-on over a Transceiver. Callers set the public request fields, call
 * sendSignOn, then read the reply fields. The request carries fields 11, 41, 42 and 60, plus 62
 * and 63 when they are non-empty. The reply must be an 0810 that echoes the same terminal and
 * merchant numbers before its fields are copied out. The session is disconnected in finally on
 * every path.
 */
package finance;

import app.transport.ConnectException2;
import app.transport.Transceiver;
import iso8583.Iso8583Packet;

public class SignOnRequest {
	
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

  public SignOnRequest(Transceiver s) {
    session = s;
  }

  private Transceiver session = null;

  /**
   * Returns 0 both on success and for a host rejection, so callers must check responseCode as
   * well. It returns -1 on a connection error or any other exception, -2 for a wrong reply type,
   * -4 for a terminal mismatch and -5 for a merchant mismatch.
   */
  public int sendSignOn(String szIP, int nPort) {
    int err = 0;
    Iso8583Packet packet = new Iso8583Packet();
    Iso8583Packet pktReply = new Iso8583Packet();
    
    try {
    	session.connect(szIP, nPort);

		packet.reset();
		packet.setMessageId("0800");

		packet.setFieldText(11, systemTraceNo);
		packet.setFieldText(41, terminalId);
		packet.setFieldText(42, merchantId);
		packet.setFieldText(60, field60);

		if (!extraData.isEmpty())
			packet.setFieldText(62, extraData);

		if (!field63Data.isEmpty())
			packet.setFieldText(63, field63Data);

		byte[] up = packet.pack();

		byte[] down = session.transceive(szIP, nPort, up);
		pktReply.unpack(down);
      
		if(!pktReply.getMessageId().equals("0810"))
			err = -2;
		else if(!pktReply.getFieldString(41).equals(terminalId))
			err =-4;
		else if(!pktReply.getFieldString(42).equals(merchantId))
			err =-5;
		else{
			responseTraceNo = pktReply.getFieldString(11);
			// Characters 2 to 7 of reply field 60 become batchNo; a shorter or missing field makes
			// the method return -1 through the catch.
			batchNo = pktReply.getFieldString(60).substring(2,8);
			responseCode = pktReply.getFieldString(39);

			if (responseCode.equals("00")) {
				responseData = pktReply.getFieldBytes(62);
			} else {
				err = 0;
				// Reply field 56 is used as the message when present; otherwise a description
				// derived from the response code is used.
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
      session.disconnect();
    }
    return err;
  }
}
