/*
 * Builds, MACs, sends and checks ISO 8583 financial messages for balance inquiry, transfer, sale,
 * reversal and a 200000 request, holding every input and reply value in public instance fields. A
 * caller fills fields such as pan, traceNo, processingCode, terminalId and merchantId, then calls
 * transact, which connects, picks a sender by processing code and the offline flag, and always
 * disconnects. Each sender sets the packet fields, packs them, writes an 8-byte MAC over the
 * packed bytes after offset 11 minus the last 8, and sends the message over the channel. It then
 * recomputes the MAC over the reply the same way, compares it with field 64 and copies reply
 * fields back into this object. The MAC comes from crypto, macCalculator or softwareMac, tried in
 * that order where a sender checks each one. The static track byte arrays are shared by all
 * instances and cleared after each transact.
 */
package finance;

import android.util.Log;

import com.evvorio.takepaysdk.BTPayService;
import com.evvorio.takepaysdk.IBTPayService;

import com.pos.utils.ByteBufferUtil;
import com.pos.utils.DesCipher;
import com.pos.utils.HexUtils;
import com.pos.utils.PosStringUtils;

import app.transport.ByteChannel;
import app.transport.ConnectException2;
import iso8583.Iso8583Packet;
import iso8583.IsoException;
import iso8583.KeyManager;
import card.CardSession;

import java.io.UnsupportedEncodingException;

public class TransFinance {

	/**
	 * Log tag used only by the two reversal senders; the other senders print to standard output.
	 */
	private final String TAG = "TransFinance";
	/**
	 * When non-null it is tried before macCalculator in the transfer, sale and reversal senders;
	 * the balance, void reversal and 200000 senders never read it.
	 */
	public BinaryCodec crypto; // MAC计算器
	/**
	 * When true, processing code 000000 goes to sendReversal and 200000 goes to sendVoidReversal
	 * instead of the normal 0200 senders.
	 */
	private boolean offlineMode = false; // 为真时000000交易发送0400报文
	public ByteChannel connection = null; // 发送通道
	/**
	 * When null, the senders fall back to softwareMac, which needs the pay service to be
	 * available.
	 */
	private TransChannel macCalculator = null; // 计算MAC数据

	/**
	 * Static, so a value set for one instance is seen by all of them; transfer and sale send these
	 * raw bytes in place of the track strings, and transact clears both after every call.
	 */
	public static byte[] track2Bytes; // 35域字节数据
	public static byte[] track3Bytes; // 36域字节数据
	
	// 金融交易上送和下发通用字段
	public String traceNo = ""; // 流水号
	public String pan = ""; // pan
	public String cardSeqNo = ""; // 卡序列号
	public String processingCode = "190000"; // 处理码

	public String extraData = "";
	public String extraInfo = "";
	public String track2 = ""; // 二磁道数据
	public String track3 = ""; // 三磁道数据
	public String pin = ""; // PIN
	/**
	 * A ready PIN block takes priority over pin; the sale and 200000 senders treat an all-FF
	 * 8-byte block as meaning no PIN.
	 */
	public byte[] pinBlock = null; // 密码块
	public String terminalId = ""; // 终端编号
	public String merchantId = ""; // 商户编号
	public String iccData = ""; // 55域传递的字符串数据
	public String batchInfo = ""; // 60域
	public String panExtended = ""; // PAN扩展

	// 消费交易上送字段
	public String additionalData = ""; // 自定义字段
	public String originalInfo = ""; // 61字段专用
	public String amount = ""; // 金额
	public byte[] iccResponse; // 55域应答数据
	// 返回相关的字段
	public String localDate = ""; // 13
	public String localTime = ""; // 12
	public String acquirerCode = ""; // 32 收单域
	public String referenceNo = ""; // 37 参考号
	public String responseCode = ""; // 39 应答码
	/**
	 * Filled from reply field 56, a response code description or the parsed balance, depending on
	 * the sender.
	 */
	public String message = ""; // 56域

	public String serviceVersion = "T01"; // 46域
	public String settleDate = ""; // 15
	public String responseExtra = ""; // 44
	public byte[] balanceData = null; // 54数据：余额
	public String responsePan = "";
	public String authCode = "";
	public String expiryDate = "";
	
	/**
	 * Overwritten by parseBalance with the formatted amount read from field 54.
	 */
	public String balance = "0.00";

	public TransFinance() {
		this.offlineMode = false;
	}

	/**
	 * @param connection
	 *            通道
	 * @param macCalculator
	 *            MAC计算对象
	 */
	public TransFinance(ByteChannel connection, TransChannel macCalculator) {
		this.connection = connection;
		this.macCalculator = macCalculator;
		this.offlineMode = false;
	}

	/**
	 * @param connection
	 *            通道
	 * @param macCalculator
	 *            MAC计算对象
	 * @param onlineMode
	 *            为真时000000交易发送0400报文
	 */
	public TransFinance(ByteChannel connection, TransChannel macCalculator, boolean onlineMode) {
		this.connection = connection;
		this.macCalculator = macCalculator;
		// The third argument is stored as offlineMode, so passing true sends reversals for 000000
		// and 200000.
		this.offlineMode = onlineMode;
	}

	// 余额查询
	private int sendPinTransaction(Iso8583Packet packet, Iso8583Packet recvPacket) throws UnsupportedEncodingException,
			ConnectException2, IsoException {
		// Sends a 0200 balance inquiry and reads field 54 from the reply. It returns -1 on a MAC
		// mismatch, -2 to -5 when a 00 reply has the wrong message type, trace number, terminal or
		// merchant, and otherwise 0 even when field 39 is not 00, so callers must read
		// responseCode.
		packet.setField(2, pan);
		packet.setField(3, processingCode);
		packet.setField(11, traceNo);
		// Field 22 ends in 2 only when neither a PIN block nor a clear PIN exists; for example pin
		// "1234" with pinBlock null gives 021, and that PIN is encrypted with the PAN for field
		// 52.
		if (pinBlock == null && pin.length() == 0)
			packet.setField(22, "022"); // 如果没有密码块或密码，则为9F33=22x
		else
			packet.setField(22, "021"); // 否则为9F33=21x
		packet.setField(25, "00"); // 已知信息认证
		if (pinBlock != null)
			packet.setField(26, "06"); // 密码验证
		packet.setField(34, panExtended);
		// 2轨数据
		if (track2.length() > 0)
			packet.setField(35, track2);
		if (track3.length() > 0)
			packet.setField(36, track3);
		// With neither pinBlock nor pin set, field 52 is left out of the message.
		if (pinBlock != null)
			packet.setFieldBytes(52, pinBlock);
		else {
			if (pin.length() > 0)
				packet.setFieldBytes(52, KeyManager.encryptPinBlock(pin, pan));
		}
		packet.setField(41, terminalId);
		packet.setField(42, merchantId);
		if (additionalData.length() > 0)
			packet.setField(48, additionalData);
		packet.setField(49, "156");
		if(pinBlock!=null)
			packet.setField(53, "1000000000000000");
        packet.setField(60, batchInfo);
        // The eight placeholder characters make pack() lay out field 64; the code treats the last
        // 8 packed bytes as that field and overwrites them with the real MAC.
        packet.setField(64, "00000000");

		// MAC域
		byte[] inner = packet.pack();
		
        // 计算MAC
		byte[] macTmp = new byte[inner.length-11-8];
		// MAC input skips the first 11 packed bytes and the trailing 8 MAC bytes; for example a
		// 100-byte message gives 81 bytes taken from offset 11. A message shorter than 19 bytes
		// would make the array size negative.
		System.arraycopy(inner, 11, macTmp, 0, macTmp.length);
		byte[] mac = null;
		if (macCalculator != null) {
			mac = macCalculator.calculateMac(macTmp, 0, macTmp.length);
		} else {
			mac = softwareMac(macTmp);
		}
		// The MAC is written after packing, so any field changed after this point would be sent
		// with a stale MAC.
		System.arraycopy(mac, 0, inner, inner.length - 8, 8);

		// 发送
		byte[] rdat0 = connection.send(inner);
		// The reply is MACed over the same byte range as the request, so the result can be
		// compared with the reply's field 64.
		byte[] macRes = new byte[rdat0.length-11-8];
		System.arraycopy(rdat0, 11, macRes, 0, macRes.length);
		byte[] macrRet = null;
		if (macCalculator != null) {
			macrRet = macCalculator.calculateMac(macRes, 0, macRes.length);
		} else {
			macrRet = softwareMac(macRes);
		}
		ByteBufferUtil.DebugHex("应答MAC", macrRet);
		recvPacket.unpack(rdat0);
		String mac2 = recvPacket.getFieldHexString(64);
		String strMac = ByteBufferUtil.Byte2HexString(macrRet, 0, macrRet.length);
		// Rejects the reply when it reports 00 without field 64, or when field 64's hex does not
		// start with the computed MAC's hex; a non-00 reply that has no field 64 passes this
		// check.
		if ((mac2 == null && "00".equals(recvPacket.getField(39))) || (mac2 != null && !mac2.startsWith(strMac))) {
			System.out.println("MAC错");
			return -1;
		}
		responseCode = recvPacket.getField(39);
		if (responseCode.equals("00")) {
			if (!recvPacket.getMessageType().equals("0210"))
				return -2; // 消息类型
			if (!recvPacket.getField(11).equals(traceNo))
				return -3; // 流水号
			if (!recvPacket.getField(41).equals(terminalId))
				return -4; // 终端编号
			if (!recvPacket.getField(42).equals(merchantId))
				return -5; // 商户编号

			// 读取返回的其中一些数据项
			localDate = recvPacket.getField(13);
			localTime = recvPacket.getField(12);
			acquirerCode = recvPacket.getField(32);
			referenceNo = recvPacket.getField(37);
			// 余额查询部分
			balanceData = recvPacket.getFieldBytes(54); // 查看余额内容
			ByteBufferUtil.DebugHex("Field54", balanceData);
			parseBalance();
		}
		return 0;
	}
	
	// 解析54域中的余额
	private void parseBalance() {
		// Reads balanceData as text: three reads skip the first 7 characters (3+1+3), and the next
		// 13 characters are formatted into balance and message. On an encoding error, balance
		// keeps its earlier value.
		ByteBufferUtil dataBuffer = new ByteBufferUtil(balanceData);
		try {
			dataBuffer.getString(3);
			dataBuffer.getString(1);
			dataBuffer.getString(3);
			balance = PosStringUtils.formatAmount(dataBuffer.getString(13));
			message = "余额:" + balance + " 元";
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	// 设备计算MAC
	private byte[] hardwareMac(byte[] inner) {
		// Clears the pay service's last error, then asks it to MAC the bytes in mode 3 into an
		// 8-byte buffer and returns that buffer as the call filled it.
		System.out.println("-------------<start>----------------");
		ByteBufferUtil.DebugHex("macdata", inner);
		IBTPayService payService = BTPayService.getPayService();
		payService.setLastError(0);
		byte[] macval = new byte[8];
		payService.MAC(0, 3, inner, macval);
		ByteBufferUtil.DebugHex("macval_hw", macval);
		System.out.println("--------------<end>---------------");
		return macval;
	}

	// 数据按8字节异或后，经设备加密计算MAC
	public byte[] softwareMac(byte[] inner) {
		// Works in two stages: it XORs all 8-byte blocks together, then runs two pay service
		// encryptions over the hex text of that XOR and returns 8 ASCII hex characters. The loop
		// copies 8 bytes per step, so it relies on fillbase returning zero-padded data whose
		// length is a multiple of 8.
		DesCipher d = new DesCipher();
		
		byte[] macVal = new byte[8], code8;
		DesCipher.zero(macVal, (byte)0x00);
		
		byte[] data = DesCipher.fillbase(inner, (byte)0x00, 8, false);

		ByteBufferUtil.DebugHex("初始值", macVal);
		ByteBufferUtil.DebugHex("getDataECBMac fillbase", data);
		code8 = new byte[8];

		// Folds every block into macVal, which starts at zeros; for example two blocks A and B
		// give A XOR B.
		for(int i=0; i <data.length; i=i+8){
			System.arraycopy(data, i, code8, 0, 8);
			byte[] tmp = DesCipher.xor(macVal, code8, 8);
			System.arraycopy(tmp, 0, macVal, 0, 8);
		}

		ByteBufferUtil.DebugHex("Xor结果", macVal);
		// Expands the 8-byte XOR result into 16 ASCII hex characters; the first 8 are encrypted,
		// and the result is then XORed with the last 8.
		byte[] hex = new byte[16];
		ByteBufferUtil.BcdToAscii(hex, 0, macVal, 0, macVal.length*2, 0);
		ByteBufferUtil.DebugHex("Xor结果Hex", hex);
		
		
		System.arraycopy(hex, 0, code8, 0, 8);
		IBTPayService payService = BTPayService.getPayService();
		payService.setLastError(0);
		// Encrypts the first half in mode 4, and the output overwrites macVal.
		payService.MAC(0, 4, code8, macVal);
		
		ByteBufferUtil.DebugHex("加密结果", macVal);
		
		System.arraycopy(hex, 8, code8, 0, 8);
		// The encrypted first half is XORed with the second half of the hex text and encrypted
		// again just below.
		byte[] xorVal = DesCipher.xor(macVal, code8, 8);
		
		ByteBufferUtil.DebugHex("加密后Xor结果", xorVal);
		
		payService.MAC(0, 4, xorVal, macVal);
		ByteBufferUtil.BcdToAscii(hex, 0, macVal, 0, macVal.length*2, 0);
		ByteBufferUtil.DebugHex("加密后Xor结果Hex", hex);
		
		// Only the first 8 hex characters of the final cipher text are returned, so field 64
		// carries ASCII hex text and not the raw cipher bytes.
		System.arraycopy(hex, 0, xorVal, 0, 8);
		ByteBufferUtil.DebugHex("MAC结果", xorVal);
		
		return xorVal;
	}

	// 转账交易
	private int sendTransferTransaction(Iso8583Packet packet, Iso8583Packet recvPacket)
			throws UnsupportedEncodingException, ConnectException2, IsoException {
		// Sends a 0200 transfer. Unlike the balance path it adds the card sequence number, field
		// 46, ICC data in field 55 and raw track bytes when present, and it tries crypto first for
		// the MAC. Return codes match the balance path; a non-00 reply fills message from field 56
		// or from a description of the response code.
		if (pan != null && pan.length() > 0)
			packet.setField(2, pan);
		packet.setField(3, processingCode);
		packet.setField(11, traceNo);

		// The field 22 prefix is 05 when ICC data is present and 02 otherwise; for example ICC
		// data with no PIN gives 052.
		String flag = "02";
		if (iccData != null && iccData.length() > 0) {
			flag = "05";
		}
		if (pinBlock == null && pin.length() == 0)
			packet.setField(22, flag+"2"); // 如果没有密码块或密码，则为9F33=22x
		else
			packet.setField(22, flag+"1"); // 否则为9F33=21x
		// Left-pads a sequence number shorter than 4 with zeros: "1" becomes "0001", "12" becomes
		// "0012" and "123" becomes "0123". The padded value is stored back into cardSeqNo, and an
		// empty value omits field 23.
		if (cardSeqNo != null && cardSeqNo.length() > 0) {
			if (cardSeqNo.length() < 4) {
				cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
			}
			packet.setField(23, cardSeqNo);
		}
		packet.setField(25, "00"); // 已知信息认证
		if (pinBlock != null)
			packet.setField(26, "06"); // 密码验证
		// Field 35 is sent only when the track2 text is non-empty; the static raw bytes then
		// replace the text when they are set.
		if (track2.length() > 0) {
			if (track2Bytes == null){
				packet.setField(35, track2);
			}else{
				packet.setFieldBytes(35, track2Bytes);
			}
		}
		if (track3 != null && track3.length() > 0) {
			if(track3Bytes != null) { 
				packet.setFieldBytes(36, track3Bytes);
			}else{
				packet.setField(36, track3);
			}
		}
		if (pinBlock != null)
			packet.setFieldBytes(52, pinBlock);
		else {
			if (pin.length() > 0)
				packet.setFieldBytes(52, KeyManager.encryptPinBlock(pin, pan));
		}
		packet.setField(41, terminalId);
		packet.setField(42, merchantId);
		packet.setField(46, "T01");
		packet.setField(49, "156");

		// ICC data is held as a hex string and sent as decoded bytes.
		if (iccData != null && iccData.length() > 0) {
			packet.setFieldBytes(55, HexUtils.hexStringToBytes(iccData));
		}
		if(pinBlock!=null && iccData == null)
			packet.setField(53, "1000000000000000");
        packet.setField(60, batchInfo);
        packet.setField(64, "00000000");
        
		// MAC域
		byte[] inner = packet.pack();
		
        // 计算MAC
		byte[] macTmp = new byte[inner.length-11-8];
		System.arraycopy(inner, 11, macTmp, 0, macTmp.length);
		byte[] mac = null;
		if (crypto != null) {
			// crypto works with hex strings, so the MAC input is hex-encoded and the hex result is
			// decoded back to 8 bytes.
			mac = HexUtils.hexStringToBytes(crypto.calculateMacHex(HexUtils.toHexRange(macTmp, 0, macTmp.length)));
		} else if (macCalculator != null) {
			mac = macCalculator.calculateMac(macTmp, 0, macTmp.length);
		} else {
			mac = softwareMac(macTmp);
		}
		System.arraycopy(mac, 0, inner, inner.length - 8, 8);

		// 发送
		byte[] rdat0 = connection.send(inner);
		byte[] macRes = new byte[rdat0.length-11-8];
		System.arraycopy(rdat0, 11, macRes, 0, macRes.length);
	    // 计算MAC
		byte[] macval = null;
		if (crypto != null) {
			macval = HexUtils.hexStringToBytes(crypto.calculateMacHex(HexUtils.toHexRange(macRes, 0, macRes.length)));
		} else if (macCalculator != null) {
			macval = macCalculator.calculateMac(macRes, 0, macRes.length);
		} else {
			macval = softwareMac(macRes);
		}

		// 处理返回包，判断交易是否成功与否
		recvPacket.unpack(rdat0);
		String mac2 = recvPacket.getFieldHexString(64);
		String strMac = ByteBufferUtil.Byte2HexString(macval, 0, macval.length);
		if ((mac2 == null && "00".equals(recvPacket.getField(39))) || (mac2 != null && !mac2.startsWith(strMac))) {
			System.out.println("MAC错");
			return -1;
		}
		
		responseCode = recvPacket.getField(39);
		if (responseCode.equals("00")) {
			if (!recvPacket.getMessageType().equals("0210")) {
				return -2; // 消息类型
			}
			if (!recvPacket.getField(11).equals(traceNo)) {
				return -3; // 流水号
			}
			if (!recvPacket.getField(41).equals(terminalId)) {
				return -4; // 终端编号
			}
			if (!recvPacket.getField(42).equals(merchantId)) {
				return -5; // 商户编号
			}
			
			localDate = recvPacket.getField(13);
			localTime = recvPacket.getField(12);
			acquirerCode = recvPacket.getField(32);
			referenceNo = recvPacket.getField(37);
			// 余额查询部分
			balanceData = recvPacket.getFieldBytes(54); // 查看余额内容
			ByteBufferUtil.DebugHex("Field54", balanceData);
			parseBalance();
		} else {
			// For a non-00 reply, field 56 text is preferred, with a description of the response
			// code as the fallback.
			message = recvPacket.getField(56);
			if (message == null) {
				message = Iso8583Packet.describeResponseCode(responseCode);
			}
		}
		return 0;
	}
	
	/**
	 * 	消费交易
	 */
	private int sendSaleTransaction(Iso8583Packet packet, Iso8583Packet recvPacket)
			throws UnsupportedEncodingException, ConnectException2, IsoException {
		// Sends a 0200 sale with the amount in field 4. It returns -1 on a MAC mismatch, -2 for
		// any identity check that fails on a 00 reply, and otherwise 0. On 00 it stores the
		// reply's field 55 bytes, PAN, settlement date, time, date, acquirer, reference number and
		// field 44.
		packet.setField(2, pan);
		packet.setField(3, processingCode);
		packet.setField(4, amount);
		packet.setField(11, traceNo);
		
		// 默认二磁
		String flag = "02";
		if (iccData != null && iccData.length() > 0) {
			flag = "05";
		} 
		// Here "no PIN" is signalled by an all-FF 8-byte PIN block rather than by null, and this
		// flag decides fields 22, 26 and 52.
		boolean noPin = HexUtils.toHex(pinBlock).equals("FFFFFFFFFFFFFFFF");
		
		if(noPin) { // 无密码
			packet.setField(22, flag+"2"); // 如果没有密码块或密码，则为9F33=22x
		} else
			packet.setField(22, flag+"1"); // 否则为9F33=21x
		if (cardSeqNo != null && cardSeqNo.length() > 0) {
			if (cardSeqNo.length() < 4) {
				cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
			}
			packet.setField(23, cardSeqNo);
		}
		
		// 第25域
		packet.setField(25, "00");
		
		// 第62域
		if (CardSession.field62Data.length() > 1) {
			// Field 62 comes from the card session's shared hex string and is sent only when that
			// string is longer than one character.
			packet.setFieldBytes(62, HexUtils.hexStringToBytes(CardSession.field62Data));
		}

		// 无密确认
		if(!noPin) packet.setField(26, "06"); 
		
		// 磁道数据
		if (track2.length() > 0) {
			if (track2Bytes == null){
				packet.setField(35, track2);
			}else{
				packet.setFieldBytes(35, track2Bytes);
			}
		}
		if (track3 != null && track3.length() > 0) {
			if(track3Bytes != null) { 
				packet.setFieldBytes(36, track3Bytes);
			}else{
				packet.setField(36, track3);
			}
		}
		
		// 第52域
		if(!noPin) {
			if (pinBlock != null) packet.setFieldBytes(52, pinBlock);
			else if (pin.length() > 0) packet.setFieldBytes(52, KeyManager.encryptPinBlock(pin, pan));
		}
		
		packet.setField(41, terminalId);
		packet.setField(42, merchantId);
		packet.setField(46, "T01");

		packet.setField(48, "1");
		packet.setField(49, "156");
		
		// 55域
		if (iccData != null && iccData.length() > 0) {
			packet.setFieldBytes(55, HexUtils.hexStringToBytes(iccData));
		}
        packet.setField(60, batchInfo);
        packet.setField(64, "00000000");
        
		// MAC域
		byte[] inner = packet.pack();
		
		// 计算MAC
		byte[] macRes = new byte[inner.length-11-8];
		System.arraycopy(inner, 11, macRes, 0, macRes.length);
		
		byte[] macVal = null;
		if (crypto != null) {
			macVal = HexUtils.hexStringToBytes(crypto.calculateMacHex(HexUtils.toHexRange(macRes, 0, macRes.length)));
			System.arraycopy(macVal, 0, inner, inner.length - 8, 8);
		} else if (macCalculator != null) {
			macVal = macCalculator.calculateMac(macRes, 0, macRes.length);
		} else {
			macVal = softwareMac(macRes);
		}

		// Every MAC source ends here, writing its 8 bytes over the field 64 placeholder.
		System.arraycopy(macVal, 0, inner, inner.length - 8, 8);

		// 发送
		HexUtils.toHex(inner);
		byte[] rdat0 = connection.send(inner);
		
		// 处理返回包，判断交易是否成功与否
		byte[] macRes2 = new byte[rdat0.length-11-8];
		// Reply MAC input uses the same offsets as the request: it skips 11 bytes at the front and
		// 8 at the end.
		System.arraycopy(rdat0, 11, macRes2, 0, macRes2.length);
		// 计算返回包的MAC
		byte[] verifyMac = null;
		if (crypto != null) {
			verifyMac = HexUtils.hexStringToBytes(crypto.calculateMacHex(HexUtils.toHexRange(macRes2, 0, macRes2.length)));
		} else if (macCalculator != null) {
			System.out.println("  kkk 返回的 MAC block   "+ HexUtils.toHexRange(macRes2, 0, macRes2.length));
			verifyMac = macCalculator.calculateMac(macRes2, 0, macRes2.length);
		} else {
			verifyMac = softwareMac(macRes2);
		}
		
		recvPacket.unpack(rdat0);
		String mac2 = recvPacket.getFieldHexString(64);
		String strMac = ByteBufferUtil.Byte2HexString(verifyMac, 0, verifyMac.length);
		if ((mac2 == null && "00".equals(recvPacket.getField(39))) || (mac2 != null && !mac2.startsWith(strMac))) {
			System.out.println("MAC错");
			return -1;
		}
		
		responseCode = recvPacket.getField(39); // 金融交易
		if (responseCode.equals("00")) {
			// message is set to success before the identity checks, so a -2 return still leaves it
			// set.
			message = "交易成功";
			
			if (!recvPacket.getMessageType().equals("0210")) return -2; // 消息类型
			if (!recvPacket.getField(11).equals(traceNo)) return -2; // 流水号
			if (!recvPacket.getField(41).equals(terminalId)) return -2; // 终端编号
			if (!recvPacket.getField(42).equals(merchantId)) return -2; // 商户编号
			
			//读取返回的其中一些数据项
			iccResponse = recvPacket.getFieldBytes(55);
			
			responsePan = recvPacket.getField(2); // 返回卡号
			settleDate = recvPacket.getField(15); // 清算日期
			localTime = recvPacket.getField(12);
			localDate = recvPacket.getField(13);
			acquirerCode = recvPacket.getField(32);
			referenceNo = recvPacket.getField(37);
			responseExtra = recvPacket.getField(44);
		} else {
			message = recvPacket.getField(56); // 返回报错信息
			if (message == null) {
				// The fallback message includes the code itself; for example code 51 gives "51",
				// two spaces, then the description of that code.
				message = responseCode+"  " + Iso8583Packet.describeResponseCode(responseCode);
			}
		}

		return 0;
	}
	
	/**
	 * Sends a 0400 reversal, used for 000000 when offlineMode is true, carrying the current
	 * responseCode in field 39, and expects a 0410 reply. It returns -1 on a MAC mismatch, -2 for
	 * any identity check that fails, -3 when the reply code is T5 or 12, and otherwise 0.
	 */
	private int sendReversal(Iso8583Packet packet, Iso8583Packet recvPacket)
			throws UnsupportedEncodingException, ConnectException2, IsoException {
		packet.setMessageType("0400");
		packet.setField(2, pan);
		packet.setField(3, processingCode);
		packet.setField(4, amount);
		packet.setField(11, traceNo);

		packet.setField(22, "021"); // 否则为9F33=21x
		packet.setField(25, "00");
		packet.setField(26, "06");

		// Track 2 is included only when crypto is set, as the string's default-charset bytes;
		// track 3 is sent either way, as bytes when crypto is set and as text when it is not.
		if (track2.length() > 0 && crypto != null)
			packet.setFieldBytes(35, track2.getBytes());
		if (track3.length() > 0)
			if (crypto != null) {
				packet.setFieldBytes(36, track3.getBytes());
			} else {
				packet.setField(36, track3);
			}

		// Field 39 carries whatever responseCode holds before the call, so it has to be set before
		// transact runs the reversal.
		packet.setField(39, responseCode);
		packet.setField(41, terminalId);
		packet.setField(42, merchantId);
		packet.setField(46, "T01");
		packet.setField(49, "156");

		packet.setField(60, batchInfo);
		packet.setField(64, "00000000");

		// MAC域
		byte[] inner = packet.pack();
		byte[] macvalval = null;
		byte[] macval = new byte[inner.length - 11 - 8];
		System.arraycopy(inner, 11, macval, 0, macval.length);
		if (crypto != null) {
			// Here crypto takes the raw bytes directly, unlike the hex-string call used by the
			// transfer and sale senders.
			macvalval = crypto.calculateMac(macval);
		} else if (macCalculator != null) {
			macvalval = macCalculator.calculateMac(macval, 0, macval.length);
			HexUtils.toHex(macvalval);
		} else {
			macvalval = softwareMac(macval);
		}
		System.arraycopy(macvalval, 0, inner, inner.length - 8, 8);
		HexUtils.toHex(inner);

		// 发送
		byte[] rdat0 = connection.send(inner);
		byte[] mact = new byte[rdat0.length - 11 - 8];
		System.arraycopy(rdat0, 11, mact, 0, mact.length);
		// 计算MAC
		byte[] macval0 = null;
		if (crypto != null) {
			macval0 = crypto.calculateMac(mact);
		} else if (macCalculator != null) {
			macval0 = macCalculator.calculateMac(mact, 0, mact.length);
		} else {
			macval0 = softwareMac(mact);
		}

		ByteBufferUtil.DebugHex("应答MAC", macval0);

		// 处理返回包，判断交易是否成功与否
		recvPacket.unpack(rdat0);
		String mac2 = recvPacket.getFieldHexString(64);
		String strMac = ByteBufferUtil.Byte2HexString(macval0, 0, macval0.length);
		if ((mac2 == null && "00".equals(recvPacket.getField(39))) || (mac2 != null && !mac2.startsWith(strMac))) {
			Log.v(TAG, "MAC错");
			return -1;
		}

		responseCode = recvPacket.getField(39);
		if (responseCode.equals("00")) {
			if (!recvPacket.getMessageType().equals("0410")) {
				Log.v(TAG, "MSGID错");
				return -2; // 消息类型
			}
			if (!recvPacket.getField(11).equals(traceNo)) {
				Log.v(TAG, "TRACENO错");
				return -2; // 流水号
			}
			if (!recvPacket.getField(41).equals(terminalId)) {
				Log.v(TAG, "TERMID错");
				return -2; // 终端编号
			}
			if (!recvPacket.getField(42).equals(merchantId)) {
				Log.v(TAG, "MERCHID错");
				return -2; // 商户编号
			}

			//读取返回的其中一些数据项
			iccResponse = recvPacket.getFieldBytes(55);
			settleDate = recvPacket.getField(15);
			localTime = recvPacket.getField(12);
			localDate = recvPacket.getField(13);
			acquirerCode = recvPacket.getField(32);
			referenceNo = recvPacket.getField(37);
			responseExtra = recvPacket.getField(44);
			
			authCode = recvPacket.getField(38);
			expiryDate = recvPacket.getField(14);
		} else if (responseCode.equals("T5") || responseCode.equals("12")) {
			return -3;
		}

		return 0;
	}
	
	/**
	 * Builds the 0400 message sent for 200000 when offlineMode is true. The layout matches
	 * sendReversal, but the tracks are always sent as text and the MAC comes only from
	 * macCalculator or softwareMac. It returns -1 or -2 on failure and otherwise 0, whatever the
	 * reply code.
	 */
	private int sendVoidReversal(Iso8583Packet packet, Iso8583Packet recvPacket)
			throws UnsupportedEncodingException, ConnectException2, IsoException {
		packet.setMessageType("0400");
		packet.setField(2, pan);
		packet.setField(3, processingCode);
		packet.setField(4, amount);
		packet.setField(11, traceNo);
		
		packet.setField(22, "021"); 	// 否则为9F33=21x
		packet.setField(25, "00");
		packet.setField(26, "06");
		
		if (track2.length() > 0) {
			packet.setField(35, track2);
		}
		if (track3.length() > 0) {
			packet.setField(36, track3);
		}
		
		packet.setField(39, responseCode);
		
		packet.setField(41, terminalId);
		packet.setField(42, merchantId);
		packet.setField(46, "T01");
		packet.setField(49, "156");
        
        packet.setField(60, batchInfo);
        packet.setField(64, "00000000");
        
		// MAC域
		byte[] inner = packet.pack();
		byte[] macval = null;
		byte[] macTmp = new byte[inner.length-11-8];
		System.arraycopy(inner, 11, macTmp, 0, macTmp.length);
        
		// 计算MAC
		if (macCalculator != null) {
			macval = macCalculator.calculateMac(macTmp, 0, macTmp.length);
		} else {
			macval = softwareMac(macTmp);
		}
		
		System.arraycopy(macval, 0, inner, inner.length - 8, 8);
		
		// 发送
		byte[] rdat0 = connection.send(inner);
		byte[] macRes = new byte[rdat0.length-11-8];
		System.arraycopy(rdat0, 11, macRes, 0, macRes.length);
		
		// 计算MAC
		if (macCalculator != null) {
			// macval is reused to hold the reply MAC, so the request MAC is no longer available
			// after this point.
			macval = macCalculator.calculateMac(macRes, 0, macRes.length);
		} else {
			macval = softwareMac(macRes);
		}
		
		ByteBufferUtil.DebugHex("应答MAC", macval);
		
		// 处理返回包，判断交易是否成功与否
		recvPacket.unpack(rdat0);
		String mac2 = recvPacket.getFieldHexString(64);
		String strMac = ByteBufferUtil.Byte2HexString(macval, 0, macval.length);
		if ((mac2 == null && "00".equals(recvPacket.getField(39))) || (mac2 != null && !mac2.startsWith(strMac))) {
			Log.v(TAG, "MAC错");
			return -1;
		}
		
		responseCode = recvPacket.getField(39);
		if (responseCode.equals("00")) {
			if(!recvPacket.getMessageType().equals("0410")) {
				Log.v(TAG, "MSGID错");
				return -2; // 消息类型
			}
			if(!recvPacket.getField(11).equals(traceNo)) {
				Log.v(TAG, "TRACENO错");
				return -2; // 流水号
			}
			if(!recvPacket.getField(41).equals(terminalId)) {
				Log.v(TAG, "TERMID错");
				return -2; // 终端编号
			}
			if(!recvPacket.getField(42).equals(merchantId)){
				Log.v(TAG, "MERCHID错");
				return -2; // 商户编号
			}
			settleDate = recvPacket.getField(15);
			localTime = recvPacket.getField(12);
			localDate = recvPacket.getField(13);
			acquirerCode = recvPacket.getField(32);
			referenceNo = recvPacket.getField(37);
			responseExtra = recvPacket.getField(44);
			authCode = recvPacket.getField(38);
			expiryDate = recvPacket.getField(14);
		}
		
		return 0;
	}
	
	/**
	 * Handles 200000 when offlineMode is false: a 0200 carrying the amount and originalInfo in
	 * field 61, with the PIN and entry mode chosen as in the sale. The MAC uses only macCalculator
	 * or softwareMac, and the return codes match the sale's -1, -2 or 0.
	 */
	private int sendQueryTransaction(Iso8583Packet packet, Iso8583Packet recvPacket)
			throws UnsupportedEncodingException, ConnectException2, IsoException {
		if (pan != null && pan.length() > 0)
			packet.setField(2, pan);
		packet.setField(3, processingCode);
		packet.setField(4, amount);
		packet.setField(11, traceNo);
		
		// The all-FF PIN block rule from the sale applies here as well, deciding fields 22, 26 and
		// 52.
		boolean noPin = HexUtils.toHex(pinBlock).equals("FFFFFFFFFFFFFFFF");
		
		packet.setField(61, originalInfo);
		
		// 第62域
		if (CardSession.field62Data.length() > 1) {
			packet.setFieldBytes(62, HexUtils.hexStringToBytes(CardSession.field62Data));
		}
		
		// 第22域
		String flag = "02";
		if (iccData != null && iccData.length() > 0) {
			flag = "05";
		} 
		if(noPin) { // 无密码
			packet.setField(22, flag+"2"); // 如果没有密码块或密码，则为9F33=22x
		} else
			packet.setField(22, flag+"1"); // 否则为9F33=21x
		
		if (cardSeqNo != null && cardSeqNo.length() > 0) {
			if (cardSeqNo.length() < 4) {
				cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
			}
			packet.setField(23, cardSeqNo);
		}
		
		// 第25域
		packet.setField(25, "00");
		
		// 无密确认
		if(!noPin) packet.setField(26, "06"); 
		
		// 磁道数据
		if (track2 != null && track2.length() > 0) {
			// The tracks are always sent as text here; the static raw track bytes are ignored.
			packet.setField(35, track2);
		}
		if (track3 != null && track3.length() > 0) {
			packet.setField(36, track3);
		}

		// 第52域
		if(!noPin) {
			if (pinBlock != null) packet.setFieldBytes(52, pinBlock);
			else if (pin.length() > 0) packet.setFieldBytes(52, KeyManager.encryptPinBlock(pin, pan));
		}
		
		packet.setField(41, terminalId);
		packet.setField(42, merchantId);
		packet.setField(46, "T01");
		packet.setField(49, "156");
		
		// 55域
		if (iccData != null && iccData.length() > 0) {
			packet.setFieldBytes(55, HexUtils.hexStringToBytes(iccData));
		}
		packet.setField(60, batchInfo);
		packet.setField(64, "00000000");

		// 计算MAC
		byte[] inner = packet.pack();
		byte[] macRes = new byte[inner.length-11-8];
		System.arraycopy(inner, 11, macRes, 0, macRes.length);
		
		byte[] macVal = null;
		if (macCalculator != null) {
			macVal = macCalculator.calculateMac(macRes, 0, macRes.length);
		} else {
			macVal = softwareMac(macRes);
		}
		System.arraycopy(macVal, 0, inner, inner.length - 8, 8);

		// 发送
		byte[] rdat0 = connection.send(inner);
		byte[] macTmp = new byte[rdat0.length-11-8];
		System.arraycopy(rdat0, 11, macTmp, 0, macTmp.length);
		byte[] verifyMac = null;
		
		// 计算MAC
		if (macCalculator != null) {
			verifyMac = macCalculator.calculateMac(macTmp, 0, macTmp.length);
		} else {
			verifyMac = softwareMac(macTmp);
		}

		ByteBufferUtil.DebugHex("应答MAC", verifyMac);

		// 处理返回包，判断交易是否成功与否
		recvPacket.unpack(rdat0);
		String mac2 = recvPacket.getFieldHexString(64);
		String strMac = ByteBufferUtil.Byte2HexString(verifyMac, 0, verifyMac.length);
		if ((mac2 == null && "00".equals(recvPacket.getField(39))) || (mac2 != null && !mac2.startsWith(strMac))) {
			System.out.println("MAC错");
			return -1;
		}
		
		responseCode = recvPacket.getField(39);
		if (responseCode.equals("00")) {
			if (!recvPacket.getMessageType().equals("0210")) return -2; // 消息类型
			if (!recvPacket.getField(11).equals(traceNo)) return -2; // 流水号
			if (!recvPacket.getField(41).equals(terminalId)) return -2; // 终端编号
			if (!recvPacket.getField(42).equals(merchantId)) return -2; // 商户编号
			
			responsePan = recvPacket.getField(2);
			settleDate = recvPacket.getField(15);
			localTime = recvPacket.getField(12);
			localDate = recvPacket.getField(13);
			acquirerCode = recvPacket.getField(32);
			referenceNo = recvPacket.getField(37);
			responseExtra = recvPacket.getField(44);
		} else {
			message = recvPacket.getField(56);
			if (message == null) {
				message = Iso8583Packet.describeResponseCode(responseCode);
			}
		}
		
		return 0;
	}

	/**
	 * @param ip
	 *            服务ip地址
	 * @param port
	 *            服务端口
	 * @return 退出代码
	 */
	public int transact(String ip, String port) {
		// Parses the port, connects, starts a fresh 0200 packet and dispatches by processingCode:
		// 310000 goes to transfer, 190000 to balance, 000000 to sale or reversal, and 200000 to
		// the 200000 request or void reversal. It returns the sender's code, -3 for a bad port or
		// an unexpected exception, -10 when the connection fails, and -4 or -9 for channel errors.
		Iso8583Packet sendPacket = new Iso8583Packet();
		Iso8583Packet recvPacket = new Iso8583Packet();

		try {
			int port2 = 0;
			try {
				// A non-numeric port returns -3 before any connection is made; the finally block
				// still calls disconnect.
				port2 = Integer.parseInt(port.trim());
			} catch (Exception ex) {
				ex.printStackTrace();
				return -3;
			}

			try {
				connection.connect(ip, port2);
			} catch (Exception ex) {
				return -10; //连接错误
			}
			// The packet starts as 0200, and the reversal senders switch it to 0400.
			sendPacket.reset();
			sendPacket.setMessageType("0200"); // MSGID

			if(processingCode.equals("310000")) {
				return sendTransferTransaction(sendPacket, recvPacket);
			} else if(processingCode.equals("190000")) {// 余额查询
				return sendPinTransaction(sendPacket, recvPacket);
			} else if(processingCode.equals("000000")) {
				if(this.offlineMode) return sendReversal(sendPacket, recvPacket);
				return sendSaleTransaction(sendPacket, recvPacket);
			} else if(processingCode.equals("200000")) {
				if(this.offlineMode) {
					return sendVoidReversal(sendPacket, recvPacket);
				}
				return sendQueryTransaction(sendPacket, recvPacket);
			}
			
			// Any other processing code returns 0 without sending anything, even though the
			// channel was connected.
			return 0;
		} catch (ConnectException2 e) {
			// Channel error code 4 maps to -4, and every other channel error maps to -9.
			if (e.errorCode != 4) {
				return -9;
			}
			return -4;
		} catch (Exception ex) {
			ex.printStackTrace();
			return -3;
		} finally {
			// Runs on every return path, so the channel is closed and the shared static track
			// bytes are cleared; without this clear, the next transaction on any instance could
			// send this card's track bytes.
			connection.disconnect();
			track2Bytes = null;
			track3Bytes = null;
		}
	}
}
