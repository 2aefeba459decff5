/*
 * Runs one request-and-reply exchange over a ByteChannel in one of two modes, chosen by
 * networkMgmt. A caller sets the public inputs (terminalId, merchantId, and either traceNo or
 * field62Data), calls sendOnlineRequest, then reads responseCode, resultField1, resultField2,
 * errorMessage, localTime and localDate. Result fields are overwritten only on the paths that set
 * them, so values from an earlier call can remain.
 */
package finance;

import app.transport.ByteChannel;
import iso8583.Iso8583Packet;

public class OnlineTransaction {
	public String traceNo = "";
	public String terminalId = "";
	public String merchantId = "";
	public boolean networkMgmt = false;
	public String field62Data;
	public String field59Data;
	public String extraInfo= "";
	public String extraInfo2= "";
	public String extraInfo3= "";
	public String localTime= "";
	public String localDate= "";
	public String extraInfo4= "";
	public String extraInfo5= "";
	
	public String responseCode= "";
	public byte[] sendBytes = null;			//发送数据包字节流
	public byte[] recvBytes = null;			//接收数据包字节流
	public String resultField2 = "";
	public String resultField1="";
	public String errorMessage="";
	private ByteChannel connection = null;
	TransChannel transport;
	public OnlineTransaction(ByteChannel conn, TransChannel transportChannel){
		connection = conn;
		transport = transportChannel;
	}
	/**
	 * Returns 0 whenever a reply of the expected type is parsed, even when field 39 is not "00",
	 * so callers must check responseCode. It returns -2 for a wrong reply type and -1 for any
	 * exception, and the finally block disconnects on every path.
	 */
	public int sendOnlineRequest(String ipAddr, int port) {
		int flag = 0;
		Iso8583Packet packedData = new Iso8583Packet();
		Iso8583Packet unpackedData = new Iso8583Packet();
		try {
			connection.connect(ipAddr , port);
			packedData.reset();
			// Management mode sends 0800 with field 3 "111100" and field 62; the other mode sends
			// 0600 with "600001" and the trace number in field 11.
			packedData.setMessageId(networkMgmt?"0800":"0600");
			packedData.setFieldText(3, networkMgmt?"111100":"600001");
			packedData.setFieldText(41, terminalId);
			packedData.setFieldText(42, merchantId);
			if(networkMgmt){
				packedData.setFieldText(62, field62Data);				
			}else{
				packedData.setFieldText(11,traceNo);
			}
			byte[] reqBuffer = packedData.pack();
			unpackedData.unpack(connection.send(reqBuffer));
			// The expected reply type is the request type plus 10, e.g. 0800 to 0810.
			String reqMessageId = networkMgmt?"0810":"0610";
			if(!unpackedData.getMessageId().equals(reqMessageId)) {
				return Iso8583Packet.ERR_RESPONSE_MISMATCH;
			}	
			responseCode = unpackedData.getFieldString(39);
			// On "00", management mode takes fields 41 and 42 trimmed plus field 59; the other
			// mode takes fields 29 and 30 untrimmed.
			if(responseCode.equals("00")){
				if(networkMgmt){
					resultField1 = unpackedData.getFieldString(41).trim();
					resultField2 = unpackedData.getFieldString(42).trim();
					field59Data = unpackedData.getFieldString(59);
				}else{
					resultField1 =  unpackedData.getFieldString(29);
					resultField2 =  unpackedData.getFieldString(30);					
				}
			}else{
				// Field 56 text is preferred; only a null makes it fall back to
				// describeResponseCode.
				errorMessage = unpackedData.getFieldString(56);
				if(errorMessage==null){
					errorMessage = Iso8583Packet.describeResponseCode(responseCode);
				}
			}
			localTime = unpackedData.getFieldString(12);
			localDate = unpackedData.getFieldString(13);
		} catch (Exception ex) {
			ex.printStackTrace();
			flag = -1;
		}finally {
			connection.disconnect();
		}
		return flag;
	}
}
