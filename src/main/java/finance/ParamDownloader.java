/*
 * Sends one parameter-download request and checks the reply. A caller sets terminalId and
 * merchantId, picks a mode with one of the four setters, then calls downloadParams and reads
 * batchNo, responseCode, field62Hex, errorMessage and the other result fields. The setters fix the
 * request and reply message types and build field 60 and usually field 62. Setter state persists
 * on the object, so a later download reuses what the last setter left, including a field62 it did
 * not replace. Without any setter the types stay 0800/0810 and fields 60 and 62 are empty.
 */
package finance;

import android.util.Log;

import app.transport.ByteChannel;
import app.transport.ConnectException2;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;
import com.pos.utils.HexUtils;

import iso8583.Iso8583Packet;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class ParamDownloader {
	private String requestMsgType="0800";
	private String responseMsgType="0810";
	public String terminalId = "";
	public String merchantId = "";
	public String field60 = "";
	public String field62 = "";
	public String batchNo = "";
	public String localTime="";
	public String localDate="";	
	public String acquirerId="";	
	public String retrievalRef ="";		
	public String responseCode = "";
	public String errorMessage = "";
	public String field62Hex="";
	private ByteChannel connection = null;
	private TransChannel transport = null;
	public ParamDownloader(ByteChannel conn, TransChannel tran){
		connection = conn;
		transport = tran;		
	}
	
	/**
	 * Pads to two digits and puts "3" before each, giving the hex of the ASCII digits: 5 gives
	 * "3035", 12 gives "3132". Only 0 to 99 come out whole, because 100 gives "3130" and its third
	 * digit is lost.
	 */
	private String formatLength(int len) {
		String tLenStr;
		if(len<10) {
			tLenStr = "0"+len;
		}else{
			tLenStr = len+"";
		}		
		return "3"+tLenStr.substring(0,1)+"3"+tLenStr.substring(1,2);
	}
	/**
	 * Switches to 0820/0830, ends field 60 in "382", and sets field 62 to "31" plus
	 * formatLength(optLen); for example, optLen 12 gives "313132".
	 */
	public void setPrimaryParam(String paramType, int optLen){
		requestMsgType="0820";
		responseMsgType="0830";
		field60 = "00"+paramType+"382";	
		field62 = "31"+formatLength(optLen);
	}
	/**
	 * Same as the two-argument setPrimaryParam except that field 60 ends in "372".
	 */
	public void setSecondaryParam(String paramType, int optLen) {
		requestMsgType="0820";
		responseMsgType="0830";

		field60 = "00"+paramType+"372";	
		field62 = "31"+formatLength(optLen);
		
	}
	/**
	 * 设置主参数信息.
	 * @param paramType   主参数类型
	 * @param commField62 62域数据
	 * @param fullOrPart  是否全量下载
	 */
	public void setPrimaryParam(String paramType,String commField62, boolean fullOrPart) {
		// Back to 0800/0810, which undoes any earlier 0820 setter.
		requestMsgType="0800";
		responseMsgType="0810";
		// A null or empty commField62 leaves field62 as an earlier setter left it.
		if(commField62!=null && commField62.length()>0){
			field62 = commField62;
		}	
		if(fullOrPart) {
			field60 = "00"+paramType+"381";
		}else {
			field60 = "00"+paramType+"380";		
		}

	}
	
	public void setSecondaryParam(String aid, String caIndex, boolean fullOrPart) {
		requestMsgType="0800";
		responseMsgType="0810";
		// caIndex must be the hex of a TLV list holding tags 9F06 and 9F22. If either is missing,
		// record.get returns null and a NullPointerException escapes, because the catch handles
		// only the encoding exception. Field 62 becomes both encoded elements in hex, with 9F06
		// first.
		if(caIndex!=null && caIndex.length()>0) {
			try {				
				Hashtable<String, BERTLV> record = 
						TlvUtils.parseTLV( HexUtils.hexStringToBytes( caIndex ) );
				String rid = HexUtils.toHex( record.get("9F06").toBERTLVByteArray());
				String indexId = HexUtils.toHex( record.get("9F22").toBERTLVByteArray() );
				field62 = rid+indexId;				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// true ends field 60 in "371", false in "370".
		if(fullOrPart) {
			field60 = "00"+aid+"371";
		}else {
			field60 = "00"+aid+"370";		
		}
	}
	/**
	 * Returns 0 once a reply passes the echo checks, even for a declined response code. A wrong
	 * reply type gives -2, a terminal ID mismatch -4, a merchant ID mismatch -5, and any exception
	 * -1.
	 */
	public int downloadParams(String ipAddr, String port) {
		int flag = 0;
		Iso8583Packet packedData = new Iso8583Packet();
		Iso8583Packet unpackedData = new Iso8583Packet();
		try {
			// A non-numeric port throws here and ends in the generic catch with -1.
			connection.connect(ipAddr , Integer.parseInt(port.trim()));
			packedData.reset();
			packedData.setMessageId(requestMsgType);
			packedData.setFieldText(41, terminalId);
			packedData.setFieldText(42, merchantId);
			packedData.setFieldText(60, field60);
			// Field 62 is sent as raw bytes decoded from its hex text, and is left out when empty.
			if(field62!=null && field62.length()>0){
				packedData.setFieldBytes(62, HexUtils.hexStringToBytes(field62));
			}
			byte[]  reqBuffer = packedData.pack();
			Log.v("ParamDL", "Request:" + HexUtils.toHex(reqBuffer));
			byte[] respBuffer = connection.send(reqBuffer);
			if(respBuffer!=null){
				Log.v("ParamDL", "Response:" + HexUtils.toHex(respBuffer));				
			}
			unpackedData.unpack(respBuffer);
			
			// The checks run in order, and each early return still disconnects in finally.
			if(!unpackedData.getMessageId().equals(responseMsgType)) {
				return Iso8583Packet.ERR_RESPONSE_MISMATCH;
			}
			if(!unpackedData.getFieldString(41).equals(terminalId)) {
				return Iso8583Packet.ERR_TRACE_MISMATCH;
			}
			if(!unpackedData.getFieldString(42).equals(merchantId)) {
				return Iso8583Packet.ERR_BATCH_MISMATCH;
			}
			// Takes characters 2 to 7 of field 60, so "00123456" gives "123456". This runs before
			// the response code is read, so a field 60 shorter than 8 characters makes the call
			// return -1.
			batchNo = unpackedData.getFieldString(60).substring(2, 8);
			System.out.println("tBatchNo:"+batchNo);
			responseCode = unpackedData.getFieldString(39);			
			// field62Hex is set only on "00"; otherwise errorMessage comes from field 56 or, if
			// that is null, from describeResponseCode.
			if(responseCode.equals("00")){
				field62Hex = unpackedData.getFieldHexString(62);				
			}else{
				errorMessage = unpackedData.getFieldString(56);
				if(errorMessage==null){
					errorMessage = Iso8583Packet.describeResponseCode(responseCode);
				}
			}
			localTime = unpackedData.getFieldString(12);
			localDate = unpackedData.getFieldString(13);	
			acquirerId =unpackedData.getFieldString(32);	
			retrievalRef =unpackedData.getFieldString(37);		

		}catch (ConnectException2 ex) {
			int errorCode = ex.errorCode;
			flag = -1;
		} catch (Exception ex) {
			ex.printStackTrace();				
			flag = -1;
		}finally {
			connection.disconnect();
		}
		return flag;		
	}
}
