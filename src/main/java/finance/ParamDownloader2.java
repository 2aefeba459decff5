/*
 * Sends ISO 8583 parameter download, public key download and advice messages over a Transceiver.
 * One of the set methods must be called first: it picks the request and response message types and
 * fills field 60, and may replace the hex text in extraData. sendParamDownload then packs fields
 * 41, 42, 60 and an optional 62, exchanges them with the host and validates the reply. On a 00
 * answer it keeps reply field 62 as hex in field62Data. Fields persist between calls, so a set
 * method that leaves extraData alone resends the value from an earlier setup.
 */
package finance;

import android.util.Log;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;
import com.pos.utils.HexUtils;

import app.transport.ConnectException2;
import app.transport.Transceiver;
import iso8583.Iso8583Packet;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class ParamDownloader2 {
    /**
     * Defaults to an 0800/0810 exchange until an advice setup switches the pair to 0820/0830.
     */
    private String requestMti = "0800";
    private String responseMti = "0810";

	/**终端号*/
	public String terminalId = "";
	/**商户号*/
	public String merchantId = "";
	/**域60*/
	public String field60 = "";
	/**送服务器域的附加数据*/
	public String extraData = "";
	/**Batch No*/
	public String batchNo = "";
	
	/**主机返回时间*/
	public String localTime = "";
	/**主机返回日期*/
	public String localDate = "";
	/**主机返回的收单机构号*/
	public String acquirerId = "";
	/**主机流水号*/
	public String retrievalRef = "";
	/**应答码*/
	public String responseCode = "";
	/**错误信息*/
	public String errorMessage = "";
	
	public String field62Data = "";

	private Transceiver session = null;

	public ParamDownloader2(Transceiver s) {
		session = s;
	}

	/**
	 * Pads the number to two digits and puts a '3' before each, giving the hex of their ASCII
	 * codes: 7 becomes "07" and then "3037", while 12 becomes "3132". For 100 or more, only the
	 * first two digits are kept, so 123 also gives "3132".
	 */
	private String encodeIndex(int value) {

		String s = "";
		if (value < 10) {
			s += "0" + value;
		} else {
			s += value;
		}
		s = "3" + s.substring(0, 1) + "3" + s.substring(1, 2);

		return s;
	}
	
	/**
	 * Field 60 becomes "00" + batch + "382", and field 62 data is "31" followed by the encoded
	 * sequence; for example seq 3 gives "313033".
	 */
	public void setAdviceParam(String batchNo, int seq) {
		requestMti = "0820";
		responseMti = "0830";
		field60 = "00" + batchNo + "382";
		extraData = "31" + encodeIndex(seq);
	}
	
	/**
	 * Same as setAdviceParam, except that field 60 ends in "372" instead of "382".
	 */
	public void setAdviceParamAlt(String batchNo, int seq) {
		requestMti = "0820";
		responseMti = "0830";
		field60 = "00" + batchNo + "372";
		extraData = "31" + encodeIndex(seq);
	}
	
	/**
	 * extraData changes only for a non-empty requestData. bAuto picks suffix "381" over "380"; for
	 * example batch "000001" with bAuto false gives field 60 "00000001380".
	 */
	public void setParamDownload(String curBatchNo, String requestData, boolean bAuto) {
		requestMti = "0800";
		responseMti = "0810";
    	if(requestData !=null && requestData.length() > 0) {
    		extraData = requestData;
    	}
    	if(bAuto) {
			field60 = "00" + curBatchNo + "381";
    	} else {
    		field60 = "00" + curBatchNo + "380";
    	}
	}
	
	public void setCapkDownload(String curBatchNo, String tlv, boolean bAuto) {
		requestMti = "0800";
		responseMti = "0810";
    	//公钥下载请求数据生成
    	if(tlv !=null && tlv.length() > 0) {
    		try {
				Hashtable<String, BERTLV> ht = null;
    			// extraData becomes the hex of the 9F06 element followed by that of the 9F22
    			// element, as re-encoded by BERTLV. Only UnsupportedEncodingException is caught
    			// here, so a TLV lacking either tag throws out of this method.
    			ht = TlvUtils.parseTLV(HexUtils.hexStringToBytes(tlv));
    			String tRid = HexUtils.toHex(ht.get("9F06").toBERTLVByteArray());
    			String tKeyId = HexUtils.toHex(ht.get("9F22").toBERTLVByteArray());
				extraData = tRid + tKeyId;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
    	}
    	if(bAuto) {
			field60 = "00" + curBatchNo + "371";
    	} else {
    		field60 = "00" + curBatchNo + "370";
    	}
	}
	
	public int sendParamDownload(String szIP, int nPort) {
		int err = 0;
		Iso8583Packet packet = new Iso8583Packet();
		Iso8583Packet pktReply = new Iso8583Packet();
		try {
			session.connect(szIP, nPort);

			packet.reset();
			packet.setMessageId(requestMti);
			packet.setFieldText(41, terminalId);
			packet.setFieldText(42, merchantId);
			packet.setFieldText(60, field60);
			// extraData holds hex text, so it is decoded to raw bytes before it is placed in field
			// 62.
			if (extraData != null && extraData.length() > 0) {
				packet.setFieldBytes(62, HexUtils.hexStringToBytes(extraData));
			}

			byte[] up = packet.pack();

			Log.v("ParamDL", "Request:" + HexUtils.toHex(up));

			byte[] down = session.transceive(szIP, nPort, up);

			// This check only guards the log line, and a null reply still goes on to unpack. Any
			// exception raised there ends in the catch with -1.
			if (down != null) {
				Log.v("ParamDL", "Response:" + HexUtils.toHex(down));
			}

			pktReply.unpack(down);

			// The result codes match the login flow: -2 for a wrong reply type, -4 for a terminal
			// mismatch, -5 for a merchant mismatch, and 0 for both accepted and host-rejected
			// replies.
			if (!pktReply.getMessageId().equals(responseMti)) {
				err = -2;
			} else if (!pktReply.getFieldString(41).equals(terminalId)) {
				err = -4;// 终端号不一致，数据包可能不属于同一交易
			} else if (!pktReply.getFieldString(42).equals(merchantId)) {
				err = -5;// 商户号不一致，数据包可能不属于同一交易
			} else {
				batchNo = pktReply.getFieldString(60).substring(2,8);
				System.out.println("tBatchNo:" + batchNo);
				responseCode = pktReply.getFieldString(39);

				if (responseCode.equals("00")) {
					// Reply field 62 is kept, as hex text, only when the response code is 00.
					field62Data = pktReply.getFieldHexString(62);
				} else {
					err = 0;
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
			// The connection error code is overwritten on the next line, so every connection
			// failure returns -1.
			err = e.errorCode;
			err = -1;// 网络错误
		} catch (Exception e) {
			err = -1;
			e.printStackTrace();
		} finally {
			session.disconnect();
		}

		return err;
	}
}
