/*
 * Drives a Bluetooth payment terminal over an RFCOMM socket with a framed request/response
 * protocol. A command method checks that the output stream exists, builds a payload that starts
 * with a command byte and a sub-command byte, and passes it to sendCmdData. sendCmdData wraps the
 * payload in a frame and writes it. recvCmdData then collects one reply frame, finds its 0xC2 lead
 * byte, waits for the declared length and verifies the checksum. Interactive commands first expect
 * a three-byte acknowledgement through recvCmdAckData and only then read the final reply. Results
 * are kept in fields (version, terminal id, card number, tracks, encrypted blocks, key value) that
 * the getters return, and failures store a message through Errlog. A link must be opened with
 * ConectSpp or startPayService before any command; UnLinkPay and CloseSpp close it again.
 */
package com.evvorio.takepaysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.evvorio.utils.BytesImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * 蓝牙支付终端通讯实现
 *
 * 返回码如下：
 *  00: 成功
 01：响应失败
 02：取消
 03：超时
 04,成功(等待输入完成)
 05,成功(清零)
 06，成功(等待输入6位字符)
 07,不能处理(无此指令)
 08,不能处理(无此类型)

 *
 */
public class BTPayServiceImpl implements IBTPayService, IBTDevManage {
	/**
	 * Tag used for every Log call in this class.
	 */
	private final String TAG = "BTPayServiceImpl";
	/**
	 * Set by Errlog on every failure and cleared only when setLastError(0) is called.
	 */
	private String LastErrorMsg = "";  //上次错误信息
	/**
	 * Changed only through setLastError; the command methods never set it, so failures show up
	 * only in LastErrorMsg.
	 */
	private int LastErrorCode = 0;//上次错误的代码

	/**
	 * Socket and its two streams are set together in startPayService and cleared in
	 * stopPayService; a null oss is what isLinked and the commands treat as "not linked".
	 */
	private BluetoothSocket btSocket = null;
	private OutputStream oss = null;
	private InputStream iss = null;
	/**
	 * recvCmdData builds one reply frame here; rOffset is its fill level and is reset to 0 at the
	 * start of each receive.
	 */
	private byte[] rBuff = new byte[1024];
	private int rIndex = 0;
	private int rOffset = 0;

	private BTPayResponseListener payListener = null;

	/**
	 * Command and sub-command bytes of the last request whose sub-command was nonzero. CannelOp
	 * reuses byte 0 and clears byte 1, and recvCmdData treats a zero byte 1 as a cancel while it
	 * is waiting for input.
	 */
	private byte[] lastReqDat = new byte[2];

	//返回码定义
	private final int OP_RET_OK = 0;  //00: 成功,
	private final int OP_RET_ERR = 1; //01：响应失败
	private final int OP_RET_CANCEL = 2; //02：取消
	private final int OP_RET_TIMEOUT = 3; //03：超时
	private final int OP_RET_HINT_INPUT = 4;//04,成功(等待输入完成)
	private final int OP_RET_HINT_CLEAR = 5;//05,成功(清零)
	private final int OP_RET_HINT_FULL = 6;//06，成功(等待输入6位字符)
	private final int OP_RET_NOCMD = 7;//07,不能处理(无此指令)
	private final int OP_RET_NOTYPE = 8;//08,不能处理(无此类型)
	/**
	 * Status byte that recvCmdAckData expects as the third byte of an acknowledgement frame;
	 * UnLinkPay also expects 0xFA as its status.
	 */
	private final int OP_RET_ACK = 0xFA;
	/**
	 * All timeouts are in seconds. sendCmdData sends only their low 8 bits to the terminal, and
	 * recvCmdData multiplies them by 1000 to get milliseconds.
	 */
	private final int DEFAULT_TERM_TIMEOUT = 3; //响应超时时间
	private final int DEFAULT_HOST_TIMEOUT = 5; //接收超时时间
	private final int DEFAULT_DELAY_TIMEOUT = 5;//部分功能需要延时返回
	private final int DEFAULT_ACK_TIMEOUT = 5;//命令交互应答时间
	
	/**
	 * Result fields. Each successful command overwrites the ones it produces, and they keep their
	 * values until the next such command.
	 */
	private String VersionStr = "";
	private String TermIdStr = "";
	private String CardNoStr = "";
	private String PinStr = "";
	private String Trk2Str = "";
	private String Trk3Str = "";
	private byte[] EncTrkDats = null;
	private byte[] PinEncDats = null;
	private int ICMagMode = 0;
	/**
	 * Holds -1 when no key is pending; getKeyVal returns it once and then resets it to -1.
	 */
	private int KeyVal = 0;

	/**
	 * Both values match the keytype/type values that InputMagCtrl and InputMagOrIC accept: 0x03
	 * gives plain track strings and 0x02 gives an encrypted block.
	 */
	public final int MAG_ENC_TYPE1 = 0x02;
	public final int MAG_ENC_TYPE2 = 0x03;

	//工作密钥类型
	public final int WORK_KEY_PIN = 0x41;
	/**
	 * WorkKeyUpdate does not check these values; it forwards any keytype byte.
	 */
	public final int WORK_KEY_TRK = 0x42;
	public final int WORK_KEY_MAC = 0x43;
	public final int WORK_KEY_ENC = 0x71;
	public final int WORK_KEY_DEC = 0x72;
	
	public BTPayServiceImpl() {	
	}

	@Override
	public void setLastError(int errid) {
		// Any value is stored, but only zero also clears the last message.
		LastErrorCode = errid;
		if(errid == 0) {
			LastErrorMsg = "";
		}
	}

	@Override
	public int getLastError() {
		return this.LastErrorCode;
	}
	@Override
	public String getLastErrorMsg() {
		return this.LastErrorMsg;
	}
	
	/**
	 * 设置错误
	 * @param param
	 */
	private void Errlog(String param) {
		// Replaces the previous message and leaves LastErrorCode unchanged.
		LastErrorMsg = param;
		Log.v(TAG, param);
		
	}
	

	public void setResponseListener(BTPayResponseListener lsn) {
		payListener = lsn;
	}
	
	/**
	 * Any socket already held is closed first through stopPayService. If getOutputStream or
	 * getInputStream throws, the new socket is kept but oss may stay null, so the commands will
	 * still report "not ready".
	 */
	public void startPayService(BluetoothSocket btSocket) throws IOException {
		Log.i(TAG, "startPayService");
		if(this.btSocket != null) {
			stopPayService();
			this.btSocket = null;
		}
		this.btSocket = btSocket;
		oss = this.btSocket.getOutputStream();
		iss = this.btSocket.getInputStream();
	}
	
	public void stopPayService() {
		// A single try covers all three closes, so an IOException from one close skips the rest
		// and leaves those fields set.
		try {
			Log.i(TAG, "stopPayService");
			if(btSocket != null) {
				btSocket.close();
				btSocket = null;
			}
			if(iss != null) {
				iss.close();
				iss = null;
			}
			if(oss != null) {
				oss.close();
				oss = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "stopPayService exception");
		}
		
	}
	
	/**
	 * 发送固定结构的数据包
	 * @param sdata:发送数据
	 * @param timeout:响应超时时间
	 * @return
	 */
	private boolean sendCmdData(byte[] sdata, int timeout) {
		// A zero sub-command marks a cancel frame (see CannelOp), and it must not overwrite the
		// remembered request, or the cancel check in recvCmdData could not be cleared by the next
		// real command.
		if(sdata[1] != 0) {
			lastReqDat[0] = sdata[0];
			lastReqDat[1] = sdata[1];
		}

		// Frame size is 5 lead bytes, 1 timeout byte, 2 length bytes, the payload and 1 checksum
		// byte, which is payload + 9.
		byte[] data8 = new byte[sdata.length + 9];
		// Fixed lead bytes. On receive, only the first of them (0xC2) is searched for, and the
		// length is read 6 bytes after it, which matches the layout built here.
		data8[0] = (byte)0xc2;
		data8[1] = (byte)0x30;
		data8[2] = (byte)0x12;
		data8[3] = (byte)0x34;
		data8[4] = (byte)0x56;
		int pos = 5;
		int i = 0;
		// Only the low byte of the timeout is sent, so 300 would go out as 44.
		data8[pos++] = (byte)(timeout&0xff);
		// The length counts the payload plus the checksum byte, big-endian. For example, the
		// 21-byte InputPayPasswd payload gives 22, sent as 0x00 0x16.
		int len = sdata.length + 1;
		data8[pos++] = (byte)((len & 0xff00) >> 8);
		data8[pos++] = (byte)((len & 0xff) >> 0);
		//数据
		System.arraycopy(sdata, 0, data8, pos, sdata.length);
		pos += sdata.length;
		//校验
		int bcc = 0;
		for(i = 0; i < sdata.length; i++) {
			bcc += (sdata[i] & 0xff)&0xff;
		}
		// Two's complement of the payload byte sum, modulo 256 (the header, timeout and length
		// bytes are not included). Payload {0x05,0x02} sums to 7 and gives 0xF9, so payload plus
		// checksum sums to 0 mod 256.
		bcc = (~bcc) + 1;
		bcc = bcc & 0xff;
		data8[pos++] = (byte)(bcc & 0xff);

		//清空缓存数据
		while(true){
			byte []tmpdat= new byte[2048];
			try {
				if(iss.available() > 0){
					int len2=iss.read(tmpdat, 0, tmpdat.length);
					BytesImpl.DebugHex("", tmpdat, 0, len2);
					continue;
				}
				break;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		try {
			BytesImpl.DebugHex("<Send>", data8, 0, pos);
			// A failed write closes the whole link, so later commands fail the oss == null check
			// until the link is opened again.
			oss.write(data8, 0, pos);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "send exception");
			stopPayService();
			return false;
		}
		return true;
	}
	
	/**
	 * 接收固定结构的数据包
	 * @param timeout
	 * @return
	 */
	private byte []recvCmdData(int timeout) {
		byte []recvdat = null;
		// Wall-clock start for the timeout check; the loop polls available() without sleeping.
		long startTicket = System.currentTimeMillis();
		int headpos = 0;
		// Each call starts a new frame at buffer offset 0, so any bytes beyond a frame that an
		// earlier read returned are discarded.
		rOffset = 0;
		try {
			while(true) {
				if(iss.available() <= 0) {
					// A timeout of zero or less means wait with no time limit, until data arrives
					// or a cancel is seen.
					if(timeout > 0) {
						if(System.currentTimeMillis() - startTicket > timeout * 1000) {
							//接收超时
							Log.i(TAG, "recvCmdData timeout");
							recvdat = null;
							break;
						}
					}
					// Cancel check, made only while no input is waiting. lastReqDat starts as
					// zeros, so until a request with a nonzero second byte has been sent, this
					// returns null the first time the stream is empty.
					if(lastReqDat[1] == 0) {
						Log.i(TAG, "recvCmdData cannel");
						recvdat = null;
						break;
					}
					continue;
				}
				System.out.println(" begin.read " + rOffset + "," + (rBuff.length-rOffset));
				// Reads into the remaining space of the 1024-byte buffer.
				int size = iss.read(rBuff, rOffset, rBuff.length - rOffset);
				System.out.println("" + size + ", " + rOffset + "," + (rBuff.length-rOffset));
				// End of stream (-1) or a zero-length read ends the receive with null and no
				// checksum check.
				if(size <= 0) {
					return null;
				}
				// The lead byte is searched for only in the first chunk; if 0xC2 is absent there,
				// headpos stays 0.
				if(rOffset == 0) {
					for(int i = 0; i < size; i++) {
						int dat = rBuff[i]&0xff;
						if(dat == 0xc2) {
							headpos = i;
							break;
						}
					}
				}
				BytesImpl.DebugHex("", rBuff, rOffset, size);
				rOffset += size;
				BytesImpl.DebugHex("", rBuff, 0, rOffset);
				// At least 8 bytes from the lead byte are needed before the two length bytes can
				// be read.
				if(rOffset - headpos >= 8) {
					// Big-endian length at lead+6 and lead+7, counting the payload plus the
					// checksum; accepted values are 1 to 1024.
					int rlen = ((rBuff[headpos+6]&0xff)<<8) + (rBuff[headpos+7]&0xff);
					if((rlen > 1024) || (rlen <= 0)) {
						Log.i(TAG, "recvCmdData length err."+rlen);
						return null;
					}
					// The frame is complete when exactly lead+8+rlen bytes are buffered. For
					// example, headpos 0 and rlen 4 need 12 bytes: 3 payload bytes at offsets 8 to
					// 10 and the checksum at 11. Any extra bytes make the frame invalid.
					if(rlen + headpos + 8 == rOffset) {
						Log.i(TAG, "recvCmdData ok");
						//接收数据完整
						recvdat = new byte[rlen - 1];
						System.arraycopy(rBuff, headpos + 8, recvdat, 0, recvdat.length);
						BytesImpl.DebugHex(" recvdat ", recvdat, 0, recvdat.length);
						break;
					} else if(rOffset > rlen + headpos + 8) {
						Log.i(TAG, "recvCmdData data err.");
						return null;
					}
					// Keeps reading until the frame is complete; reaching the end of the if block
					// with fewer than 8 bytes also loops.
					continue;
				}
			}
			//校验
			if(recvdat != null) {
				// The checksum byte directly follows the payload and is checked with the same
				// two's-complement sum that sendCmdData uses.
				int bcc = rBuff[recvdat.length + headpos + 8] & 0xff;
				int sbcc = 0;
				for(int i = 0; i < recvdat.length; i++) {
					sbcc += (recvdat[i] & 0xff)&0xff;
				}
				sbcc = (~sbcc) + 1;
				sbcc = sbcc & 0xff;
				Log.i(TAG, "recvCmdData bcc:" + sbcc + "," + bcc);
				if(bcc != sbcc) {
					recvdat = null;
					Log.i(TAG, "recvCmdData bcc err.");
				}
			}
		} catch(Exception E) {
			// Any exception, including an index error from a malformed frame, makes the result
			// null.
			E.printStackTrace();
			Log.i(TAG, "recvCmdData Exception");
			recvdat = null;
		}
		return recvdat;
	}

	/**
	 * 等待并判别交互命令的响应
	 * @param cmd
	 * @param param
	 * @return
	 */
	private boolean recvCmdAckData(int cmd, int param) {
		// An acknowledgement is exactly 3 bytes: the echoed command, the echoed parameter and a
		// status byte.
		byte []recvdat = recvCmdData(DEFAULT_ACK_TIMEOUT);
		if((recvdat == null) || (recvdat.length != 3)) {
			Errlog("cmd ack err!");
			return false;
		}
		if(((recvdat[0]&0xff) != cmd) || ((recvdat[1]&0xff) != param)) {
			Errlog("cmd ack head err!");
			return false;
		}
		// Only the length and the two echoed bytes decide the result; a status other than 0xFA
		// just stores an error message.
		if ((recvdat[2]&0xff) != OP_RET_ACK) {
			Errlog("cmd ack retcode err!");
		}
		return true;
	}

	/**
	 * IC卡上电
	 * @param timeout 超时时间
	 * @return 0:成功 -1:设备未就绪 -2:发送失败 -3:接收失败
	 */
	public int ICPownOn(int timeout) {
		// Returns 0 on success, -1 with no link, -2 if the send fails and -3 if no valid reply
		// arrives.
		if(this.oss == null) {
			return -1;
		}
		// Payload is {4, 1, 0, timeout}; byte 2 stays zero.
		byte []ddata = new byte[4];
		ddata[0] = 4;
		ddata[1] = 1;
		ddata[3] = (byte)(timeout & 0xff);
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			return -2;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout + DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			return -3;
		}
		return 0;
	}


	@Override
	public String getVersionString() {
		return VersionStr;
	}
	
	@Override
	public String getTermIdString() {
		return TermIdStr;
	}
	@Override
	public String getCardNoString() {
		return CardNoStr;
	}
	@Override
	public byte[] getEncTrkDat() {
		return EncTrkDats;
	}
	@Override
	public byte[] getEncPinDat() {
		return PinEncDats;
	}
	@Override
	public String getPinString() {
		return PinStr;
	}
	@Override
	public String getTrk2String() {
		return Trk2Str;
	}
	@Override
	public String getTrk3String() {
		return Trk3Str;
	}

	@Override
	public int GetICMagMode() {
		return ICMagMode;
	}

	@Override
	public int getKeyVal() {
		// One-shot read: a second call without a new MShowCtrl returns -1.
		int ret = KeyVal;
		KeyVal = -1;
		return ret;
	}

	@Override
	public boolean GetVersion() {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x02) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		// After the status come three strings, each with a length byte in front. The +1 in the
		// first two range checks makes sure the next length byte exists, and the third string may
		// be empty. For example, 02 01 00 02 'A' 'B' 01 'C' 00 gives "ABC".
		int posx = 3;
		if(!inRange(rdata, posx, 1)) {
			Errlog("cmd data err!");
			return false;
		}
		byte tmplen = rdata[posx++];
		// The length is a signed byte, so values 0x80 and above read as negative and fail the <= 0
		// test; the allowed range is 1 to 127.
		if((tmplen <= 0) || (tmplen > 0x80) || !inRange(rdata, posx, tmplen + 1)) {
			Errlog("cmd data err!");
			return false;
		}

		String s1 = Byte2String(rdata, posx, tmplen);
		posx += tmplen;

		tmplen = rdata[posx++];
		if((tmplen <= 0) || (tmplen > 0x80) || !inRange(rdata, posx, tmplen + 1)) {
			Errlog("cmd data err!");
			return false;
		}

		String s2 = Byte2String(rdata, posx, tmplen);
		posx += tmplen;

		tmplen = rdata[posx++];
		if((tmplen < 0) || !inRange(rdata, posx, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}

		String s3 = Byte2String(rdata, posx, tmplen);
		// The three parts are joined with no separator.
		VersionStr = s1 + "" + s2 + "" + s3;
		return true;
	}

	@Override
	public boolean GetTermId() {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x02) || (rdata[1] != 0x02)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		// Terminal id of 1 to 63 bytes, shown as uppercase hex, so {0x12, 0xAB} becomes "12AB".
		byte tmplen = rdata[3];
		if((tmplen <= 0) || (tmplen >= 0x40) || !inRange(rdata, 4, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}

		TermIdStr = Byte2HexString(rdata, 4, tmplen);
		return true;
	}

	@Override
	public boolean isLinked() {
		// Reports only whether the output stream is set; it does not contact the device.
		return (oss!= null)?true:false;
	}

	@Override
	public boolean InputMag(int keymode, int timeout) {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x03, 1)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x03) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		// Card number of 1 to 31 bytes, decoded as text.
		int tmplen = rdata[3];
		if((tmplen <= 0) || (tmplen >= 0x20) || !inRange(rdata, 4, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}

		CardNoStr = Byte2String(rdata, 4, tmplen);
		return true;
	}

	@Override
	public boolean InputMagCtrl(int keytype, int keymode, int timeout) {
		// Cleared before any check, so every failure leaves it null instead of holding an older
		// block.
		EncTrkDats = null;
		
		if((keytype != 0x02) && (keytype != 0x03)) {
			Errlog("");
			return false;
		}
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x03, keytype)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x03) || ((rdata[1]&0xff) != keytype)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		
		int pos = 3;
		// With type 0x03 the reply gives the two track lengths in digits, followed by packed
		// digits, two per byte.
		if(0x03 == keytype) {
			Trk2Str = "";
			Trk3Str = "";
			if(!inRange(rdata, pos, 2)) {
				Errlog("cmd data err!");
				return false;
			}
			int trk2 = rdata[pos++]&0xff;
			int trk3 = rdata[pos++]&0xff;
			// Both packed tracks must fit, with odd digit counts rounded up to a whole byte.
			if(!inRange(rdata, pos, (trk2+1)/2 + (trk3+1)/2)) {
				Errlog("cmd data err!");
				return false;
			}
			
			if(trk2 > 0) {
				String s = "";
				// An odd count leaves an unused last nibble. For example, trk2 = 37 reads 19
				// bytes, which is 38 hex characters, and substring keeps the first 37.
				if((trk2%2) != 0) {
					s = Byte2HexString(rdata, pos, (trk2+1)/2);
					pos += (trk2+1)/2;
				} else {
					s = Byte2HexString(rdata, pos, (trk2)/2);
					pos += trk2 / 2;
				}
				Trk2Str = s.substring(0, trk2);
			}
			if(trk3 > 0) {
				String s = "";
				// pos is not moved past track 3 because nothing is read after it.
				if((trk3%2) != 0) {
					s = Byte2HexString(rdata, pos, (trk3+1)/2);
				} else {
					s = Byte2HexString(rdata, pos, (trk3)/2);
				}
				Trk3Str = s.substring(0, trk3);
			}
			return true;
		}

		//判断数据长度
		if(!inRange(rdata, pos, 1)) {
			Errlog("cmd data err!");
			return false;
		}
		// Encrypted-block path (type 0x02). The signed length byte limits the block to 1 to 127
		// bytes.
		int tmplen = rdata[pos++];
		if((tmplen <= 0) || (tmplen >= 0x100) || !inRange(rdata, pos, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}
		EncTrkDats = new byte[tmplen];
		System.arraycopy(rdata, pos, EncTrkDats, 0, EncTrkDats.length);

		return true;
	}

	public boolean InputMagCannel() {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte[] ddata = new byte[2];
		// Payload {3, 0}. The zero sub-command keeps lastReqDat unchanged, and only the presence
		// of a valid reply frame is checked.
		ddata[0] = 3;
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		return true;
	}
	
	@Override
	public boolean InputPasswd(int mode, int keymode, int slen, int timeout) {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x05, 1)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x05) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		//判断数据长度
		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		// The entered PIN may be 0 to slen bytes; zero bytes gives an empty PinStr and still
		// counts as success.
		int tmplen = rdata[3];
		if((tmplen < 0) || (tmplen > slen) || !inRange(rdata, 4, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}
		if(tmplen == 0) {
			PinStr = "";
			return true;
		}
		PinStr = Byte2String(rdata, 4, tmplen);

		return true;
	}

	@Override
	public boolean InputPayPasswd(int mode, int entype, int pinpadfmt, String pan, String pwd, int timeout) {
		PinEncDats = null;
		
		// The 21-byte payload is cmd 5, sub 2, mode, entype, pinpadfmt, 8 PAN bytes and 8 password
		// bytes.
		byte[] pinpad = new byte[21];
		byte[] pandat = new byte[8];
		// Uses the 12 digits just before the last digit of the PAN. For "1234567890123456",
		// substring(3,15) = "456789012345" becomes 45 67 89 01 23 45, padded in front to 00 00 45
		// 67 89 01 23 45. A null PAN, or one of 13 characters or fewer, leaves 8 zero bytes.
		if((pan != null) && (pan.length() > 13)) {
			//获取PAN
			String tmpPan = pan.substring(pan.length()-13, pan.length()-1);
			byte[] bpan = toBcdBytes(tmpPan);
			pandat = fillbytes(bpan, (byte)0, 8, true);
		}
		if(pandat == null) {
			Errlog("");
			return false;
		}
		//密码
		byte[] pwdpad = new byte[8];
		// A password with an odd digit count gets a leading '0', is packed two digits per byte and
		// padded in front with zeros to 8 bytes, and then byte 0 is set to 1. For example,
		// "123456" gives 01 00 00 00 00 12 34 56. Characters that are not hex make
		// Integer.parseInt throw out of this method.
		if((pwd != null) && (pwd.length() > 0)) {
			if(pwd.indexOf(".") >= 0) {
				Errlog("");
				return false;
			}
			byte[] pwdbcd = null;
			if((pwd.length()%2) != 0) {
				pwdbcd = toBcdBytes("0"+pwd);
			} else {
				pwdbcd = toBcdBytes(pwd);
			}
			if(pwdbcd == null) {
				Errlog("");
				return false;
			}
			pwdpad = fillbytes(pwdbcd, (byte)0, 8, true);
			pwdpad[0] = (byte)1;
		}
		int pos = 0;
		pinpad[pos++] = 5;
		pinpad[pos++] = 2;
		pinpad[pos++] = (byte)(mode & 0xff);
		pinpad[pos++] = (byte)(entype & 0xff);
		pinpad[pos++] = (byte)(pinpadfmt & 0xff);
		
		// pos is not moved after the password block because it ends the 21-byte payload exactly.
		System.arraycopy(pandat, 0, pinpad, pos, pandat.length);
		pos += pandat.length;
		
		System.arraycopy(pwdpad, 0, pinpad, pos, pwdpad.length);
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(pinpad, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x05, 2)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x05) || (rdata[1] != 0x02)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		//判断数据长度
		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		int tmplen = rdata[3];
		// Encrypted PIN block of 0 to 64 bytes; zero bytes leaves PinEncDats null and still
		// returns true.
		if((tmplen < 0) || (tmplen > 0x40) || !inRange(rdata, 4, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}
		if(tmplen == 0) {
			PinEncDats = null;
			return true;
		}
		PinEncDats = new byte[tmplen];
		System.arraycopy(rdata, 4, PinEncDats, 0, PinEncDats.length);

		return true;
	}

	@Override
	public boolean MShowInit() {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_DELAY_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x22) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	/**
	 * 显示对应的字符串
	 * @param string:要显示的字符串
	 * @param timeout:超时时间
	 * @return:	TRUE:显示成功
	 FALSE:显示失败
	 */
	@Override
	public boolean MShow(String string, int timeout) {
		
		byte[] pinpad = null;
		try {
			pinpad = string.getBytes("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Errlog("");
			return false;
		}
		// Payload is 0x22, 0x02, one text length byte and the encoded text; text longer than 255
		// bytes has only the low 8 bits of its length sent.
		byte[] showdata = new byte[pinpad.length + 3];
		int pos = 0;
		showdata[pos++] = 0x22;
		showdata[pos++] = 0x02;
		showdata[pos++] = (byte)(pinpad.length & 0xff);
		System.arraycopy(pinpad, 0, showdata, pos, pinpad.length);
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}		
		//发送数据
		if(!sendCmdData(showdata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x22, 2)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x22) || (rdata[1] != 0x02)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	@Override
	public boolean MShowCtrl(String string, int timeout) {
		// Reset first, so any failure leaves "no key" (-1) for getKeyVal.
		KeyVal = -1;
		byte[] pinpad = null;
		try {
			pinpad = string.getBytes("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Errlog("");
			return false;
		}
		byte[] showdata = new byte[pinpad.length + 3];
		int pos = 0;
		showdata[pos++] = 0x22;
		showdata[pos++] = 0x03;
		showdata[pos++] = (byte)(pinpad.length & 0xff);
		System.arraycopy(pinpad, 0, showdata, pos, pinpad.length);
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}		
		//发送数据
		if(!sendCmdData(showdata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x22, 3)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x22) || (rdata[1] != 0x03)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		// The key code is taken as a signed byte, so codes 0x80 and above become negative.
		KeyVal = (int)rdata[3];
		return true;
	}
	
	/**
	 * 分三行更新显示内容
	 * @para[in]:	string1:要显示的第一行,可为空
	 string2:要显示的第二行,可为空
	 string3:要显示的第三行,可为空
	 * @return:		TRUE:显示成功,
	 FALSE:显示失败
	 */
	@Override
	public boolean MShowUpdate(String string1, String string2, String string3) {
		byte[] show1 = null;
		byte[] show2 = null;
		byte[] show3 = null;
		try {
			if((string1 != null) && (string1.length() > 0)) {
				show1 = string1.getBytes("");
			}
			if((string2 != null) && (string2.length() > 0)) {
				show2 = string2.getBytes("");
			}
			if((string3 != null) && (string3.length() > 0)) {
				show3 = string3.getBytes("");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Errlog("");
			return false;
		}
		// 6 = 3 header bytes plus one length byte for each of the three lines; a null or empty
		// line adds nothing and sends a 0 length.
		int tmpsize = 6;
		if(show1 != null) {
			tmpsize += show1.length;
		}
		if(show2 != null) {
			tmpsize += show2.length;
		}
		if(show3 != null) {
			tmpsize += show3.length;
		}
		// The limit of 258 keeps the byte count after the header (tmpsize - 3) at 255 or less, so
		// it fits the single length byte written below.
		if(tmpsize > 0x100 + 2) {
			Errlog("显示信息过长:"+(tmpsize-3));
			return false;
		}
		byte[] showdata = new byte[tmpsize];
		int pos = 0;
		showdata[pos++] = 0x22;
		showdata[pos++] = 0x04;
		// For lines "AB", null and "XYZ" the payload is 22 04 08 02 'A' 'B' 00 03 'X' 'Y' 'Z',
		// where 08 is the count of bytes after the header.
		showdata[pos++] = (byte)(showdata.length - 3);
		if(show1 != null) {
			showdata[pos++] = (byte)(show1.length & 0xff);
			System.arraycopy(show1, 0, showdata, pos, show1.length);
			pos += show1.length;
		} else {
			showdata[pos++] = 0x00;
		}
		if(show2 != null) {
			showdata[pos++] = (byte)(show2.length & 0xff);
			System.arraycopy(show2, 0, showdata, pos, show2.length);
			pos += show2.length;
		} else {
			showdata[pos++] = 0x00;
		}
		if(show3 != null) {
			showdata[pos++] = (byte)(show3.length & 0xff);
			System.arraycopy(show3, 0, showdata, pos, show3.length);
			pos += show3.length;
		} else {
			showdata[pos++] = 0x00;
		}

		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}		
		//发送数据
		if(!sendCmdData(showdata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x22) || (rdata[1] != 0x04)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	@Override
	public boolean WorkKeyUpdate(int keytype, int keyid, byte[] key, byte[] checkVal) {
		// Key must be 8 or 16 bytes and the check value 4 bytes.
		if((key == null) || ((key.length != 8) && (key.length != 16))) {
			Errlog("key length err");
			return false;
		}
		if((checkVal == null) || (checkVal.length != 4)) {
			Errlog("key length err");
			return false;
		}
		//生成数据
		byte []ddata = new byte[6+key.length+checkVal.length];
		int pos = 0;
		ddata[pos++] = 0x39;
		ddata[pos++] = 0x01;
		ddata[pos++] = (byte)(ddata.length - 3);
		ddata[pos++] = (byte)(keytype & 0xff);
		ddata[pos++] = (byte)(keyid & 0xff);
		ddata[pos++] = (byte)(key.length & 0xff);
		System.arraycopy(key, 0, ddata, pos, key.length);
		pos += key.length;
		System.arraycopy(checkVal, 0, ddata, pos, checkVal.length);
		pos += checkVal.length;
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x39) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	@Override
	public boolean MKeyUpdate(int keyid, byte[] key, byte[] checkVal) {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		if((key == null) || ((key.length != 8) && (key.length != 16))) {
			Errlog("key length err");
			return false;
		}
		if((checkVal == null) || (checkVal.length != 4)) {
			Errlog("checkval length err");
			return false;
		}

		//生成数据
		byte []ddata = new byte[5+key.length+checkVal.length];
		int pos = 0;
		ddata[pos++] = 0x00;
		ddata[pos++] = 0x01;
		ddata[pos++] = (byte)(ddata.length - 3);
		ddata[pos++] = (byte)(keyid & 0xff);
		ddata[pos++] = (byte)(key.length & 0xff);
		System.arraycopy(key, 0, ddata, pos, key.length);
		pos += key.length;
		System.arraycopy(checkVal, 0, ddata, pos, checkVal.length);
		pos += checkVal.length;
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x00) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	@Override
	public boolean WriteTermId(String termid) {
		//termid必须>=8, <=16,否则不允许设置
		if((termid == null) || (termid.length() < 8) || (termid.length() > 16)) {
			Errlog("");
			return false;
		}
		byte[] bbcd = null;
		if((termid.length()%2) != 0) {
			bbcd = toBcdBytes(termid+"");
		} else {
			bbcd = toBcdBytes(termid);
		}
		if(bbcd == null) {
			Errlog("");
			return false;
		}
		// Padded at the end with 0xFF to a multiple of 8 bytes. "12345678" becomes 12 34 56 78 FF
		// FF FF FF, and a 16-digit id already fills 8 bytes and stays unchanged.
		bbcd = fillbytes(bbcd, (byte)0xff, 8, false);

		//生成数据
		byte []ddata = new byte[3+bbcd.length];
		int pos = 0;
		ddata[pos++] = 0x00;
		ddata[pos++] = 0x02;
		ddata[pos++] = (byte)(bbcd.length & 0xff);
		System.arraycopy(bbcd, 0, ddata, pos, bbcd.length);
		pos += bbcd.length;
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x00) || (rdata[1] != 0x02)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	@Override
	public boolean InputWTermId(int timeout) {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[2];
		int pos = 0;
		// Payload {0x00, 0x03} is stored in lastReqDat, so CannelOp can cancel this id entry on
		// the terminal.
		ddata[pos++] = 0x00;
		ddata[pos++] = 0x03;
		
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x00, 3)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}

		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x00) || (rdata[1] != 0x03)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		return true;
	}

	@Override
	public boolean Des(int keyid, int opType, byte[] sdat, byte[] rdat) {
		//生成数据
		byte []ddata = new byte[4+sdat.length];
		int pos = 0;
		// Only opType 1 or 2 is accepted.
		if((opType == 1) || (opType == 2)) {

		} else {
			Errlog("");
			return false;
		}
		// Layout is 0x40, opType, keyid, the data length (low 8 bits) and the data.
		ddata[pos++] = 0x40;
		ddata[pos++] = (byte)(opType & 0xff);
		ddata[pos++] = (byte)(keyid & 0xff);
		ddata[pos++] = (byte)(sdat.length & 0xff);
		System.arraycopy(sdat, 0, ddata, pos, sdat.length);
		pos += sdat.length;
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x40) || ((rdata[1]&0xff) != opType)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(sdat.length < 3) {
			Errlog("cmd data rlen err![" + sdat.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		// The result is 1 to 127 bytes (signed length byte). It must fit in both the reply and the
		// caller's rdat, and it is copied to the start of rdat.
		int tmplen = (int)(rdata[3]);
		if((tmplen <= 0) || (tmplen > 0x100) || !inRange(rdata, 4, tmplen) || !inRange(rdat, 0, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}
		System.arraycopy(rdata, 4, rdat, 0, tmplen);
		
		return true;
	}

	@Override
	public boolean MAC(int keyid, int type, byte[] sdat, byte[] mac8) {
		//生成数据
		byte []ddata = new byte[4+sdat.length];
		int pos = 0;
		// Only types 1 to 4 are accepted, and the layout matches Des but with command 0x0D.
		if((type == 1) || (type == 2) || (type == 3) || (type == 4)) {

		} else {
			Errlog("");
			return false;
		}
		ddata[pos++] = 0x0D;
		ddata[pos++] = (byte)(type & 0xff);
		ddata[pos++] = (byte)(keyid & 0xff);
		ddata[pos++] = (byte)(sdat.length & 0xff);
		System.arraycopy(sdat, 0, ddata, pos, sdat.length);
		pos += sdat.length;
		
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x0D) || ((rdata[1]&0xff) != type)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(sdat.length < 3) {
			Errlog("cmd data rlen err![" + sdat.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}

		if(rdata.length < 4) {
			Errlog("cmd data err!");
			return false;
		}
		int tmplen = (int)(rdata[3]);
		// The MAC must be exactly 8 bytes and is written to mac8 starting at index 0.
		if((tmplen != 8) || !inRange(rdata, 4, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}
		System.arraycopy(rdata, 4, mac8, 0, tmplen);

		return true;
	}

	@Override
	public boolean CannelOp() {
		if(oss == null) {
			return false;
		}
		
		// The cancel frame repeats the last command byte with a zero sub-command, so sendCmdData
		// does not record it in lastReqDat.
		byte []cdata = new byte[2];
		cdata[0] = lastReqDat[0];
		cdata[1] = 0;
		
		if(!sendCmdData(cdata, DEFAULT_TERM_TIMEOUT)) {
			return false;
		}
		// Clearing the stored sub-command makes a recvCmdData that is waiting on an idle stream
		// give up with null at its next poll. No reply is read here.
		lastReqDat[1] = 0;
		return true;
	}

	@Override
	public boolean CloseSpp() {
		// The socket is closed only if UnLinkPay succeeds, and UnLinkPay itself already calls
		// stopPayService on success, so this second call finds the fields null.
		if(!UnLinkPay()) {
			return false;
		}
		stopPayService();
		return true;
	}

	@Override
	public boolean LinkPay(String mac, int timeout, int mode) {
		byte[] buffer = null;
		try {
			buffer = mac.getBytes("");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Errlog("");
			return false;
		}
		
		//生成数据
		byte []ddata = new byte[4+buffer.length];
		int pos = 0;
		ddata[pos++] = 0x01;
		ddata[pos++] = 0x01;
		ddata[pos++] = (byte)(mode & 0xff);
		ddata[pos++] = (byte)(buffer.length & 0xff);
		System.arraycopy(buffer, 0, ddata, pos, buffer.length);
		pos += buffer.length;

		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//等待指令ack返回
		if(mode == 1) {
			if(!recvCmdAckData(0x01, 1)) {
				return false;
			}
		}
		//解析返回数据
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("send cmd data err!");
			return false;
		}
		//判断响应类型
		if((rdata[0] != 0x01) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		
		return true;
	}

	@Override
	public boolean UnLinkPay() {
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[0];
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		// With no reply the link is closed anyway and the call returns false.
		if(rdata == null) {
			stopPayService();
			return false;
		}
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}

		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x01) || (rdata[1] != 0x02)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0xFA成功
		int dat = rdata[2]&0xff;
		// Success here is the 0xFA status, not 0x00. A wrong head or status leaves the link open.
		if(dat != 0xFA) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		stopPayService();
		return true;
	}
	
	private byte[] hex2byte(byte[] b) {
        // Turns pairs of ASCII hex digits into bytes, so "1A2b" becomes 0x1A 0x2B. An odd count
        // throws IllegalArgumentException, and a character that is not hex makes Integer.parseInt
        // throw.
        if ((b.length % 2) != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }
	
	private String Byte2String(byte[]src, int pos, int size) {
		String dst = "";
		// Copies the slice before decoding, so an out-of-range pos or size throws from arraycopy.
		byte[] tmp = new byte[size];
		System.arraycopy(src, pos, tmp, 0, tmp.length);
		try {
			dst = new String(tmp, "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			dst = "";
		}
		return dst;
	}
	
	private boolean inRange(byte[] src, int pos, int size) {
		// True when [pos, pos+size) lies inside src. It compares size with length - pos, so large
		// values cannot overflow. For a length of 10, pos 8 passes with size 2 and fails with size
		// 3.
		return (src != null) && (pos >= 0) && (size >= 0)
				&& (pos <= src.length) && (size <= src.length - pos);
	}

	private String Byte2HexString(byte[]src, int pos, int size) {
		StringBuffer sb = new StringBuffer();
		for (int i = pos; i < pos + size; i++) {
			// Each byte becomes two hex digits, with a '0' added in front of single digits, and
			// the result is upper-cased.
			String str = Integer.toHexString(src[i] & 0xFF);
			if (str.length() == 1) {
				sb.append("0");
			}
			sb.append(str);
		}
		return sb.toString().toUpperCase();
	}
	
		
 	private byte[] toBcdBytes(String value) {
 		byte []bcdd = null;
 		try {
			// Each character is treated as one hex digit, so "0123" becomes 0x01 0x23. An encoding
			// error returns null, and an odd length throws from hex2byte.
			bcdd = hex2byte(value.getBytes(""));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
 		return bcdd;
 	}

 	private byte[] fillbytes(byte[] src, byte c, int mode, boolean pre) {
 		byte[] dst = null;
 		// Pads to the next multiple of mode using byte c, in front when pre is true and at the end
 		// otherwise. For example, 6 bytes with mode 8 gets 2 pad bytes. With mode 1 the remainder
 		// is always 0, but one pad byte is still added, and an already aligned array is returned
 		// as a fresh copy.
 		int size = src.length % mode;
 		if((size != 0) || (mode == 1)){
 			size = mode-size;
 			byte[]f = new byte[size];
 			dst = new byte[f.length + src.length];
 			for(int i = 0; i < size; i++) {
 				f[i] = c;
 			}
 			if(pre) {
 				System.arraycopy(f, 0, dst, 0, f.length);
 				System.arraycopy(src, 0, dst, f.length, src.length);
 			} else {
 				System.arraycopy(src, 0, dst, 0, src.length);
 				System.arraycopy(f, 0, dst, src.length, f.length);
 			}
 		} else {
 			dst = new byte[src.length];
 			System.arraycopy(src, 0, dst, 0, src.length);
 		}
 		return dst;
 	}

	@Override
	public int ConectSpp(String mac) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		
		if (mBluetoothAdapter == null) {

			// Return codes: -4 no adapter, 1 pairing started, -1 pairing not started, -2 pairing
			// threw, -3 connect failed, 0 connected.
			return -4;
		}
		UUID protocol = UUID.fromString("");
		
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
		// An unbonded device is unpaired and paired again without connecting, so the caller must
		// call again once the bond exists to open the link.
		if(device.getBondState() != BluetoothDevice.BOND_BONDED) {
			try {
				this.removeBond(device.getClass(), device);
				boolean bresult = createBond(device.getClass(), device);
				if(bresult) {
					return 1;
				} else {
					return -1;//待配对
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;//配对异常
			}
		} else if(device.getBondState() == BluetoothDevice.BOND_BONDED) {
			try {
				// connect() blocks until the RFCOMM link is up or fails. On failure the bond is
				// removed, so the next call starts pairing again.
				BluetoothSocket btSocket = device.createRfcommSocketToServiceRecord(protocol);
				btSocket.connect();
				this.startPayService(btSocket);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					this.removeBond(device.getClass(), device);
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				return -3;//连接异常
			}
		} else {
			return -9;//设备状态无效
		}
		return 0;
	}
	
	private boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
		// Calls BluetoothDevice.createBond through reflection; lookup or invocation errors
		// propagate to ConectSpp, which maps them to -2.
		Method createBondMethod = btClass.getMethod("createBond");
		return (Boolean)createBondMethod.invoke(btDevice);
	}
	
	private boolean removeBond(Class btClass, BluetoothDevice btDevice) throws Exception {
		// Calls BluetoothDevice.removeBond the same way; its Boolean result is ignored by both
		// callers.
		Method removeBondMethod = btClass.getMethod("removeBond");
		return (Boolean)removeBondMethod.invoke(btDevice);
	}

	@Override
	public boolean PBOCBegin(int timeout, String termdate, int termtime, int type) {
		// Always returns false without contacting the terminal.
		return false;
	}

	@Override
	public boolean InputMagOrIC(int keymode, int type, int timeout) {
		EncTrkDats = null;
		
		if((type != 0x02) && (type != 0x03)) {
			Errlog("");
			return false;
		}
		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//生成数据
		byte []ddata = new byte[] {};
		//发送数据
		if(!sendCmdData(ddata, timeout)) {
			Errlog("send cmd data err!");
			return false;
		}
		//接收确认标志
		if(!recvCmdAckData(0x24, 0x02)) {
			return false;
		}
		//接收数据
		byte []rdata = recvCmdData(timeout+DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("recv cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x24) || ((rdata[1]&0xff) != 0x02)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		if(rdata.length < 5) {
			Errlog("cmd data err!");
			return false;
		}
		// The IC/magnetic mode byte is at index 4 and index 3 is skipped, so the track data starts
		// at 5 instead of 3 as in InputMagCtrl.
		ICMagMode = rdata[4];
		
		int pos = 5;
		if(0x03 == type) {
			Trk2Str = "";
			Trk3Str = "";
			if(!inRange(rdata, pos, 2)) {
				Errlog("cmd data err!");
				return false;
			}
			int trk2 = rdata[pos++]&0xff;
			int trk3 = rdata[pos++]&0xff;
			if(!inRange(rdata, pos, (trk2+1)/2 + (trk3+1)/2)) {
				Errlog("cmd data err!");
				return false;
			}
			
			if(trk2 > 0) {
				String s = "";
				if((trk2%2) != 0) {
					s = Byte2HexString(rdata, pos, (trk2+1)/2);
					pos += (trk2+1)/2;
				} else {
					s = Byte2HexString(rdata, pos, (trk2)/2);
					pos += trk2 / 2;
				}
				Trk2Str = s.substring(0, trk2);
			}
			if(trk3 > 0) {
				String s = "";
				if((trk3%2) != 0) {
					s = Byte2HexString(rdata, pos, (trk3+1)/2);
				} else {
					s = Byte2HexString(rdata, pos, (trk3)/2);
				}
				// Same packed-digit decoding as InputMagCtrl: odd digit counts drop the last
				// nibble through substring.
				Trk3Str = s.substring(0, trk3);
			}
			return true;
		}

		//判断数据长度
		if(!inRange(rdata, pos, 1)) {
			Errlog("cmd data err!");
			return false;
		}
		int tmplen = rdata[pos++];
		if((tmplen <= 0) || (tmplen >= 0x100) || !inRange(rdata, pos, tmplen)) {
			Errlog("cmd data err!");
			return false;
		}
		EncTrkDats = new byte[tmplen];
		System.arraycopy(rdata, pos, EncTrkDats, 0, EncTrkDats.length);

		return true;
	}

	@Override
	public boolean PBOCProcess(byte[] indat) {
		// Always returns false without contacting the terminal.
		return false;
	}

	@Override
	public boolean PBOCGetTags(byte[] outdat) {
		return false;
	}

	@Override
	public boolean PBOCDownloadPar(int type, byte[] indat) {
		
		// blen counts the type byte, the two data-length bytes and the data. A 10-byte indat gives
		// blen 13 (00 0D) and a 17-byte payload: 24 01 00 0D, type, 00 0A and the data.
		int blen = indat.length + 1 + 2;
		byte []ddata = new byte[7+indat.length];
		int pos = 0;
		ddata[pos++] = 0x24;
		ddata[pos++] = 0x01;
		ddata[pos++] = (byte)((blen&0xff00)>>8);
		ddata[pos++] = (byte)((blen&0xff));
		
		ddata[pos++] = (byte)(type);
		ddata[pos++] = (byte)((indat.length&0xff00)>>8);
		ddata[pos++] = (byte)((indat.length&0xff));
		
		System.arraycopy(indat, 0, ddata, pos, indat.length);
		pos += indat.length;

		//判断设备是否就绪
		if(this.oss == null) {
			Errlog("device not ready!");
			return false;
		}
		//发送数据
		if(!sendCmdData(ddata, DEFAULT_TERM_TIMEOUT)) {
			Errlog("send cmd data err!");
			return false;
		}
		
		//接收数据
		byte []rdata = recvCmdData(DEFAULT_HOST_TIMEOUT);
		if(rdata == null) {
			Errlog("send cmd data err!");
			return false;
		}
		//解析返回数据
		//判断响应类型
		if((rdata[0] != 0x24) || (rdata[1] != 0x01)) {
			Errlog("cmd head err!");
			return false;
		}
		//判断数据长度
		if(rdata.length < 3) {
			Errlog("cmd data rlen err![" + rdata.length + "]");
			return false;
		}
		//返回码 0x00成功
		int dat = rdata[2]&0xff;
		if(dat != 0x00) {
			Errlog("cmd retcode err![" + dat + "]");
			return false;
		}
		
		return true;
	}

}
