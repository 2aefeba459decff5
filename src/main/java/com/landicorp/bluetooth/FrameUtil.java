/*
 * Builds and parses frames of the form STX, type byte, 16-bit frame number, 16-bit data length,
 * data, XOR LRC and an ETX or ETB end byte, and converts bytes to and from 11-bit serial
 * characters. All state is static and shared by every caller: the protocol version, the chunk
 * size, the send and receive frame numbers, a queue of received ETB frames and a first-frame flag.
 * init must run before packing or unpacking. packFrames and packBluetoothFrame turn a CommandFrame
 * into DataFrames and advance the send number. unpackFrame checks a received byte list, joins ETB
 * chains and moves both counters, while readRawBytes and readFrame pull one frame from a stream.
 */
package com.landicorp.bluetooth;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

public class FrameUtil {
	public final static String LOG_TAG = "FRAMEUTIL";

	/**
	 * ETX ends a whole message; ETB ends a frame whose message continues in later frames (protocol
	 * version 1 only).
	 */
	private static final byte ETX_VALUE = 0x03;
	private static final byte ETB_VALUE = 0x17;
	/**
	 * Fixed bytes around the data: STX, type, two number bytes, two length bytes, LRC and end
	 * byte. A frame's list size minus 8 must equal its length field, and the send frame number
	 * advances by this same step of 8.
	 */
	public static final short HEADER_LENGTH = 8;
	/**
	 * Negative values are errors and non-negative values are results; unpackFrame returns these
	 * codes.
	 */
	public static final int ERR_STX = -1;
	public static final int ERR_LENGTH = -2;
	public static final int ERR_TYPE = -3;
	public static final int ERR_LRC = -4;
	public static final int ERR_ETX = -5;
	public static final int ERR_IGNORED = -11;
	public static final int ERR_FRAME_NUMBER = -12;
	public static final int ERR_PROTOCOL = -13;
	public static final int ERR_UNUSED_14 = -14;
	public static final int RESULT_OK = 0;
	public static final int RESULT_DONE = 1;
	public static final int RESULT_RETRY = 11;
	public static final int RESULT_UNUSED_12 = 12;

	/**
	 * Codes from the bit decoders bitsToBytes and bitStringToBytes.
	 */
	public static final int ERR_BIT_LENGTH = -6;
	public static final int ERR_BIT_CHAR = -7;
	public static final int ERR_BIT_START = -8;
	public static final int ERR_BIT_PARITY = -9;
	public static final int ERR_BIT_STOP = -10;
	public static final int ERR_IGNORED_ALT = -11;

	/**
	 * packFrames cuts data into chunks of this many bytes under version 1, so it must be above
	 * zero before non-empty data is packed.
	 */
	private static int maxDataLength = 0;

	/**
	 * Held in 0..65535 by the 0xffff mask in its setter.
	 */
	private static int sendFrameNumber = 0;

	/**
	 * Only unpackFrame changes this after init, on an accepted DATA frame.
	 */
	private static int recvFrameNumber = 0;

	/**
	 * 0 selects the single-frame format and 1 selects the numbered, chunked format. Any other
	 * value makes packFrames return null and unpackFrame return ERR_PROTOCOL.
	 */
	private static byte protocolVersion;

	/**
	 * Rebuilt by init as ten bytes of 0x05. The same list instance is attached as trailer data to
	 * every frame packFrames builds.
	 */
	private static final List<Byte> padding = new ArrayList<Byte>();

	/**
	 * Holds accepted ETB frames until the ETX frame that completes them arrives. A correct ETX, an
	 * ETX delivered despite its frame number, or a version-0 pack of any type other than A or N
	 * empties it.
	 */
	private static Queue<DataFrame> frameQueue = new LinkedList<DataFrame>();

	/**
	 * While true, unpackFrame accepts any DATA frame number. The first accepted DATA frame clears
	 * it, and reset sets it again.
	 */
	private static boolean firstFrame = true;
	private static int firstFrameNumber = 0;

	/**
	 * Byte fields in wire order, walked one byte at a time by readFrame.
	 */
	private enum ParseState {
		STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO, FRAMELENGTH_HI, FRAMELENGTH_LO, FRAMEDATA, FRAMELRC, FRAMEETX
	}

	/**
	 * Clears padding before refilling it, so repeated calls keep it at ten bytes. Values given as
	 * short are masked to 0..65535.
	 */
	public static void init(int maxDataLength, short sendFrameNumber, short recvFrameNumber, byte protocolVersion) {
		setMaxDataLength(maxDataLength);
		setSendFrameNumber(sendFrameNumber);
		setRecvFrameNumber(recvFrameNumber);
		setProtocolVersion(protocolVersion);
		padding.clear();
		for(int i=0;i<10;i++){
			padding.add((byte) 0x05);
		}
	}

	public static void setProtocolVersion(byte version) {
		protocolVersion = version;
	}

	public static byte getProtocolVersion() {
		return protocolVersion;
	}

	public static void setMaxDataLength(int value) {
		maxDataLength = value;
	}

	public static int getMaxDataLength() {
		return maxDataLength;
	}

	public static int getSendFrameNumber() {
		return sendFrameNumber;
	}

	public static void setSendFrameNumber(short value) {
		// Masks the signed short to its unsigned value, e.g. (short) 0xFFF8 (-8) is stored as
		// 65528.
		FrameUtil.sendFrameNumber = (0xffff & value);
	}

	public static int getRecvFrameNumber() {
		return recvFrameNumber;
	}

	/**
	 * The value is masked the same way as the send number.
	 */
	private static void setRecvFrameNumber(short value) {
		FrameUtil.recvFrameNumber = (0xffff & value);
	}

	/**
	 * Clears only the first-frame state. Frame numbers and the ETB queue are left as they are.
	 */
	public static void reset() {
		firstFrame = true;
		firstFrameNumber = 0;
	}

	public static boolean isFirstFrame() {
		return firstFrame;
	}

	/**
	 * Returns null for a mismatched or unknown type or an unknown version. Version 0 gives one
	 * frame. Version 1 gives one or more frames: every frame but the last ends in ETB, and the
	 * last ends in ETX.
	 */
	public static List<DataFrame> packFrames(CommandFrame commFrame) {
		List<DataFrame> frameList = new ArrayList<DataFrame>();

		// A version-0 frame carries no sequence: its number field is the constant 0x5A5A and its
		// data length goes in the checksum field. S, C, A and N must carry null data; any other
		// type is packed, with length 0 if unrecognized.
		if (FrameUtil.getProtocolVersion() == 0) {

			BluetoothLogger.warn("FrameUtil", "old protocol");

			short frameLen = 0;
			byte frameType = commFrame.getCommand();
			if (frameType == 0x44) { // D
				if (commFrame.getData() != null) {
					frameLen = (short) commFrame.getData().size();
				}
				BluetoothLogger.debug(LOG_TAG, "PackFrame Data Lenght=" + frameLen);
			} else if (frameType == 0x53) { // S
				BluetoothLogger.debug(LOG_TAG, "PackFrame ShutDown");
				if (commFrame.getData() == null) {
					frameLen = 0;
				} else {
					BluetoothLogger.error(LOG_TAG, "Data and type not match");
					return null;
				}
			} else if (frameType == 0x43) { // C
				BluetoothLogger.debug(LOG_TAG, "PackFrame Cancel");
				if (commFrame.getData() == null) {
					frameLen = 0;
				} else {
					BluetoothLogger.error(LOG_TAG, "Data and type not match");
					return null;
				}
			} else if ((frameType == 0x41) || (frameType == 0x4e)) { // A, N
				BluetoothLogger.debug(LOG_TAG, "PackFrame Command");
				if (commFrame.getData() == null) {
					frameLen = 0;
				} else {
					BluetoothLogger.error(LOG_TAG, "Data and type not match");
					return null;
				}
			} else if (frameType == 0x50) { // P
				if (commFrame.getData() != null) {
					frameLen = (short) commFrame.getData().size();
				}
				BluetoothLogger.debug(LOG_TAG, "PackFrame Paramater Length=" + frameLen);
			}

			// 不是命令包时清空帧队列
			if ((frameType != 0x41) && (frameType != 0x4e)) {
				BluetoothLogger.error("LRC", "Clear Frame Queue");
				frameQueue.clear();
			}

			DataFrame commFrame1 = new DataFrame();
			commFrame1.setStartByte(STX_VALUE);
			commFrame1.setCommand(frameType);
			commFrame1.setLength(0x5A5A);
			commFrame1.setChecksum(frameLen);
			// The LRC is the XOR of the type, both number bytes (the two 0x5A bytes cancel each
			// other), both length bytes and every data byte; STX and ETX are left out. E.g. type
			// 0x44 with data 01 02 gives 0x44^0x02^0x01^0x02 = 0x45.
			byte lrc = 0;
			lrc ^= frameType;
			lrc ^= 0x5A;
			lrc ^= 0x5A;
			lrc ^= (frameLen >> 8) & 0xFF;
			lrc ^= frameLen & 0xFF;

			commFrame1.setHeaderData(commFrame.getData());

			if (commFrame.getData() != null) {
				for (int i = 0; i < commFrame.getData().size(); i++) {
					lrc ^= commFrame.getData().get(i);
				}
			}
			commFrame1.setSeparator(lrc);
			commFrame1.setEndByte(ETX_VALUE);
			commFrame1.setTrailerData(padding);

			frameList.add(commFrame1);

			return frameList;
		} else if (FrameUtil.getProtocolVersion() == 1) {
			
			BluetoothLogger.warn("FrameUtil", "new protocol");

			short frameLen = 0;
			byte lrc = 0;
			byte frameType = commFrame.getCommand();
			// The send number advances by 8 before packing, for every type. The short cast wraps
			// it, e.g. 65528 + 8 becomes 0.
			short frameNumber = (short) (FrameUtil.getSendFrameNumber() + HEADER_LENGTH);
			FrameUtil.setSendFrameNumber(frameNumber);
			BluetoothLogger.error("LRC", "firstFrameNum = " + frameNumber);

			if (frameType == 0x44) { // D
				if (commFrame.getData() != null) {
					frameLen = (short) commFrame.getData().size();
				}
				BluetoothLogger.debug(LOG_TAG, "PackFrame DATA Length=" + frameLen);
			} else if (frameType == 0x53) { // S
				BluetoothLogger.info("LRC", "++ sendFrameNum(S) = "
						+ FrameUtil.getSendFrameNumber());
				BluetoothLogger.debug(LOG_TAG, "PackFrame ShutDown");
			} else if (frameType == 0x43) { // C
				BluetoothLogger.info("LRC", "++ sendFrameNum(C) = "
						+ FrameUtil.getSendFrameNumber());

				BluetoothLogger.debug(LOG_TAG, "PackFrame Cancel");
			} else if ((frameType == 0x41) || (frameType == 0x4e)) { // A, N
				BluetoothLogger.error("LRC", "=============ACK/NAK=============");
				// 应答帧使用接收帧号
				frameNumber = (short) FrameUtil.getRecvFrameNumber();
				BluetoothLogger.debug(LOG_TAG, "PackFrame Command");
			} else if (frameType == 0x50) { // P
				if (commFrame.getData() != null) {
					frameLen = (short) commFrame.getData().size();
				}
				BluetoothLogger.debug(LOG_TAG, "PackFrame Paramater Lenght=" + frameLen);
			} else {
				return null;
			}

			BluetoothLogger.debug(LOG_TAG, "before pack data remainderLen:" + frameLen);

			// The do-while yields at least one frame even with no data. Frames get consecutive
			// numbers from frameNumber, e.g. 300 bytes with a maximum of 128 give chunks of 128,
			// 128 and 44 numbered n, n+1 and n+2.
			int remainderLen = frameLen;
			int currentFrameNumber = frameNumber;
			int dataOffset = 0; // 数据起始偏移
			do {
				// 数据域段
				List<Byte> dataList = null;
				if (remainderLen > 0) {
					int dataLen = 0;
					// A full chunk is taken while at least maxDataLength bytes remain; otherwise
					// the rest is taken.
					if (remainderLen - FrameUtil.getMaxDataLength() >= 0) {
						// subList returns a view of the caller's list, so the frames share its
						// storage.
						dataList = commFrame.getData().subList(dataOffset,
								FrameUtil.getMaxDataLength() + dataOffset);
						dataLen = dataList.size();
					} else {
						dataList = commFrame.getData().subList(dataOffset,
								dataOffset + remainderLen);
						dataLen = dataList.size();
					}
					dataOffset = dataOffset + dataLen;
					remainderLen = remainderLen - dataList.size();
				}
				
				BluetoothLogger.debug(LOG_TAG, "remainder data length:" + remainderLen);

				DataFrame commFrame1 = new DataFrame();
				commFrame1.setStartByte(STX_VALUE);
				commFrame1.setCommand(frameType);
				commFrame1.setLength(currentFrameNumber++);
				if (dataList != null) {
					commFrame1.setChecksum((short) dataList.size());
				} else {
					commFrame1.setChecksum((short) 0);
				}

				commFrame1.setHeaderData(dataList);

				commFrame1.setEndByte(ETB_VALUE);
				commFrame1.setTrailerData(padding);

				BluetoothLogger.debug("LRC", "======SUB LRC=====");
				// This is the per-frame LRC: XOR of type, this frame's number bytes, its chunk
				// length bytes and its chunk bytes.
				lrc = 0;
				lrc ^= frameType;
				BluetoothLogger.debug("LRC", "LRC ^ Type:" + frameType + " LRC =" + lrc);
				lrc ^= (commFrame1.getLength() >> 8) & 0xFF;
				BluetoothLogger.debug("LRC", "LRC ^ Num:" + (byte) ((commFrame1.getLength() >> 8) & 0xFF) + " LRC =" + lrc);
				lrc ^= commFrame1.getLength() & 0xFF;
				BluetoothLogger.debug("LRC", "LRC ^ Num:" + (byte) (commFrame1.getLength() & 0xFF) + " LRC =" + lrc);
				lrc ^= (commFrame1.getChecksum() >> 8) & 0xFF;
				BluetoothLogger.debug("LRC", "LRC ^ Type:" + (byte) ((commFrame1.getChecksum() >> 8) & 0xFF) + " LRC =" + lrc);
				lrc ^= commFrame1.getChecksum() & 0xFF;
				BluetoothLogger.debug("LRC", "LRC ^ Type:" + (byte) (commFrame1.getChecksum() & 0xFF) + " LRC =" + lrc);

				if (commFrame1.getHeaderData() != null) {
					BluetoothLogger.warn(LOG_TAG, "commFrame:byteSize = ["
							+ commFrame1.getHeaderData().size() + "]");
					for (int i = 0; i < commFrame1.getHeaderData().size(); i++) {
						lrc ^= commFrame1.getHeaderData().get(i);
					}
				}
				BluetoothLogger.debug("LRC", "LRC = " + lrc);
				commFrame1.setSeparator(lrc);

				BluetoothLogger.error(LOG_TAG, "send framNumber:" + FrameUtil.getSendFrameNumber()
						+ " except receive framNumber:" + (byte) (FrameUtil.getSendFrameNumber() + 1));

				frameList.add(commFrame1);
			} while (remainderLen > 0);
			// 最后一帧的ETB变成ETX
			frameList.get(frameList.size() - 1).setEndByte(ETX_VALUE);
			// 最后的帧同步号 + 数据域的LRC
			BluetoothLogger.debug("LRC", "======LRC=====");
			lrc = 0;
			lrc ^= frameType;
			BluetoothLogger.debug("LRC", "LRC ^ " + frameType + " LRC =" + lrc);
			lrc ^= (frameNumber >> 8) & 0xFF;
			BluetoothLogger.debug("LRC", "LRC ^ framNumber:" + (byte) ((frameNumber >> 8) & 0xFF) + " LRC =" + lrc);
			lrc ^= frameNumber & 0xFF;
			BluetoothLogger.debug("LRC", "LRC ^ framNumber:" + (byte) (frameNumber & 0xFF) + " LRC =" + lrc);
			lrc ^= (frameLen >> 8) & 0xFF;
			BluetoothLogger.debug("LRC", "LRC ^ len:" + (byte) ((frameLen >> 8) & 0xFF) + " LRC =" + lrc);
			lrc ^= frameLen & 0xFF;
			BluetoothLogger.debug("LRC", "LRC ^len:" + (byte) (frameLen & 0xFF) + " LRC =" + lrc);
			// When frameLen is positive, getData is non-null, because frameLen came from its size.
			for (int i = 0; i < frameLen; i++) {
				lrc ^= commFrame.getData().get(i);
			}
			BluetoothLogger.debug("LRC", "LRC = " + lrc);
			frameList.get(frameList.size() - 1).setSeparator(lrc);
			return frameList;
		} else {
			return null;
		}
	}

	private static final byte STX_VALUE = 0x02;

	/**
	 * Treats packList as one whole frame starting at STX. On success it fills commFrame; in every
	 * case it returns one of the codes above. For type M (0x4d), most failures report ERR_IGNORED
	 * instead of an error.
	 */
	public static int unpackFrame(List<Byte> packList, CommandFrame commFrame) {
		if (FrameUtil.getProtocolVersion() == 0) {
			// Version 0 does not check frame numbers; bytes 2 and 3 only enter the LRC.
			if (packList.size() < 2) {

				return ERR_LENGTH;
			}
			if (0x02 != packList.get(0)) { // STX

				return ERR_STX;
			}
			byte type = packList.get(1); // Command/Data/Param/ShutDown/Cancel
			if ((0x41 != type) && (0x44 != type) && (0x50 != type) && (0x43 != type) && (0x53 != type)
					&& (0x4d != type) && (0x4e != type)) {

				return ERR_TYPE;
			}
			byte lrc = 0;
			lrc ^= type;

			// Eight bytes is the smallest frame, one with no data.
			if (packList.size() < 8) { // 到checksum
				if (type == 0x4d) {

					return ERR_IGNORED;
				}

				return ERR_LENGTH;
			}
			lrc ^= packList.get(2);
			byte adjust = packList.get(2);
			lrc ^= packList.get(3);
			adjust = packList.get(3);
			lrc ^= packList.get(4); // Frame Length(High)
			// Builds the length as a signed short, e.g. 0x00 0x05 gives 5.
			short len = (short) (packList.get(4) << 8);
			lrc ^= packList.get(5); // Frame Length(Low)
			len |= (packList.get(5) & 0xFF);
			BluetoothLogger.debug(LOG_TAG, "length" + len);
			// A, C, S and N must carry no data. Every other type must have a length field equal to
			// list size minus 8.
			if ((0x41 == type) || (0x43 == type) || (0x53 == type) || (0x4e == type)) { // ACK,Cancel，ShutDown

				if (len != 0) {
					if (type == 0x4d) {
						BluetoothLogger.error(LOG_TAG, "type is MESSAGE,ignore the error");
						return ERR_IGNORED;
					}

					return ERR_LENGTH;
				}
			} else if (len != (packList.size() - HEADER_LENGTH)) {
				if (type == 0x4d) {
					BluetoothLogger.error(LOG_TAG, "type is MESSAGE,ignore the error");
					return ERR_IGNORED;
				}
				BluetoothLogger.debug(LOG_TAG, "PACKLIST SIZE=" + packList.size() + "Length=" + len);

				return ERR_LENGTH;
			}

			int index = 6;
			ArrayList<Byte> data = new ArrayList<Byte>();
			// For length len, data sits at indexes 6..len+5, the LRC at 6+len and the end byte at
			// 7+len. E.g. len 2 in a 10-byte list puts data at 6 and 7, the LRC at 8 and ETX at 9.
			while (index < (len + 6)) {
				lrc ^= packList.get(index);
				data.add(packList.get(index));
				index++;
			}
			if (lrc != packList.get(index)) {
				if (type == 0x4d) {
					BluetoothLogger.error(LOG_TAG, "type is MESSAGE,ignore the error");
					return ERR_IGNORED;
				}

				return ERR_LRC;
			}
			index++;
			if (ETX_VALUE != packList.get(index)) {
				if (type == 0x4d) {
					BluetoothLogger.error(LOG_TAG, "type is MESSAGE,ignore the error");
					return ERR_IGNORED;
				}

				return ERR_ETX;
			}

			// D, P and M hand the copied data to the caller; A, C, S and N set it to null.
			if (type == 0x44) {
				BluetoothLogger.debug(LOG_TAG, "Receive Data");
				commFrame.setCommand(type);
				commFrame.setData(data);
			} else if (type == 0x43) {
				BluetoothLogger.debug(LOG_TAG, "Receive Cancel");
				commFrame.setCommand(type);
				commFrame.setData(null);
			} else if (type == 0x53) {
				BluetoothLogger.debug(LOG_TAG, "Receive ShutDown");
				commFrame.setCommand(type);
				commFrame.setData(null);
			} else if ((type==0x41) || (type==0x4e)) {
				BluetoothLogger.debug(LOG_TAG, "Receive Command or NAK");
				commFrame.setCommand(type);
				commFrame.setData(null);
			} else if (type == 0x50) {
				BluetoothLogger.debug(LOG_TAG, "Receive Paramater");
				commFrame.setCommand(type);
				commFrame.setData(data);
			} else if (type == 0x4d) {
				BluetoothLogger.debug(LOG_TAG, "Receive Message");
				commFrame.setCommand(type);
				commFrame.setData(data);
			} else {
				commFrame.setCommand(type);
				commFrame.setData(data);
			}

			return RESULT_OK;
		} else if (FrameUtil.getProtocolVersion() == 1) {
			// Collects the received fields in a DataFrame, so that ETB frames can be queued and
			// joined later.
			DataFrame commFrame1 = new DataFrame();
			if (packList.size() < 2) {
				BluetoothLogger.error("WAV2CMD", "Unpack FRAME_LENGTH_ERROR");

				return ERR_LENGTH;
			}
			if (0x02 != packList.get(0)) { // STX
				BluetoothLogger.error("WAV2CMD", "Unpack FRAME_STX_ERROR");

				return ERR_STX;
			} else {
				commFrame1.setStartByte(STX_VALUE);
			}
			byte type = packList.get(1); // Command/Data/Param/ShutDown/Cancel
			if ((0x41 != type) && (0x44 != type) && (0x50 != type) && (0x43 != type) && (0x53 != type)
					&& (0x4d != type) && (0x4e != type)) {
				BluetoothLogger.error("WAV2CMD", "Unpack FRAME_TYPE_ERROR");

				return ERR_TYPE;
			} else {
				commFrame1.setCommand(type);
			}
			// ACCEPTED means the number fits the expected sequence. UPDATE_FLAGS bit 0x01 moves
			// the send number and bit 0x02 moves the receive number. DATA_DROP marks a repeat of a
			// frame already seen, which yields RESULT_RETRY rather than an error.
			int frameNum;
			short frameNum_prev = 0;
			short frameNum_next = 0;

			// 帧号是否可接受
			boolean ACCEPTED = false;
			// 0x01: 更新发送帧号, 0x02: 更新接收帧号
			int UPDATE_FLAGS = 0;
			// 重发帧
			boolean DATA_DROP = false;

			if (packList.size() < 8) { // 到checksum
				if (type == 0x4d) {
					BluetoothLogger.error("WAV2CMD", "Unpack FRAME_IGNORE_ERROR");

					return ERR_IGNORED;
				}
				BluetoothLogger.error("WAV2CMD", "Unpack FRAME_TYPE_ERROR [2]");

				return ERR_LENGTH;
			}
			// Reads the two number bytes as an unsigned value from 0 to 65535.
			frameNum = packList.get(2) << 8 & 0xFF00 | packList.get(3) & 0xFF; // Frame Number
			BluetoothLogger.error("FRAMEUTIL", "current FrameNumber:" + frameNum + " expect FrameNumber:"
					+ FrameUtil.getRecvFrameNumber());
			// An ACK is right when it is one above the send number in 16-bit arithmetic, e.g. send
			// 65535 and ACK 0 gives (short)(0-65535) = 1. An ACK equal to the send number is a
			// repeat.
			if ((0x41 == type)) { // ACK
				if ((short) (frameNum - FrameUtil.getSendFrameNumber()) == 1) {		// ACK正确
					frameNum_prev =  (short) frameNum;
					ACCEPTED = true;
					UPDATE_FLAGS = 0x01;
					DATA_DROP = false;
				}
				else if((short) (FrameUtil.getSendFrameNumber() - frameNum) == 0)	// 应答重发
				{
					BluetoothLogger.error(LOG_TAG, "接收重发应答\ufffd?.." + "接收到的 frame = " + frameNum + " 保存的sendframe = " + FrameUtil.getSendFrameNumber());
					ACCEPTED = false;
					UPDATE_FLAGS = 0;
					DATA_DROP = true;
				}
				else 																// 应答错误
				{
					BluetoothLogger.error(LOG_TAG, "接收错误应答\ufffd?.." + "接收到的 frame = " + frameNum + " 保存的sendframe = " + FrameUtil.getSendFrameNumber());
					ACCEPTED = false;
					UPDATE_FLAGS = 0;
					DATA_DROP = false;
				}
			} else if (0x44 == type) { // DATA
				// A DATA frame is right when the first-frame flag is set or it equals the receive
				// number; the next expected number is one higher. A number one below is a resend,
				// e.g. receive number 20 and frame 19.
				if(FrameUtil.isFirstFrame() || ((short) (frameNum - FrameUtil.getRecvFrameNumber())) == 0){	// DATA帧正确
					frameNum_next = (short) (frameNum + 1);
					ACCEPTED = true;
					UPDATE_FLAGS = 0x02;
					DATA_DROP = false;
				}
				else if((short) (FrameUtil.getRecvFrameNumber() - frameNum) == 1)		// DATA重发
				{
					BluetoothLogger.error(LOG_TAG, "接收DATA重发\ufffd?.." + "接收到的 frame = " + frameNum + " 保存的recvframe = " + FrameUtil.getRecvFrameNumber());
					ACCEPTED = false;
					UPDATE_FLAGS = 0;
					DATA_DROP = true;
				}
				else		// DATA帧错误
				{
					BluetoothLogger.error(LOG_TAG, "接收DATA帧错\ufffd?.." + "接收到的 frame = " + frameNum + " 保存的recvframe = " + FrameUtil.getRecvFrameNumber());
					ACCEPTED = false;
					UPDATE_FLAGS = 0;
					DATA_DROP = false;
				}
			} else if ((0x50 == type)) { // PARAM
				// A PARAM frame is always accepted and sets the send number to one above its
				// current value, whatever number it carries.
				frameNum_prev = (short) (FrameUtil.getSendFrameNumber() + 1);
				ACCEPTED = true;
				UPDATE_FLAGS = 0x01;
				DATA_DROP = false;
			} else {
				BluetoothLogger.error(LOG_TAG, "接收其他类型不判\ufffd?.." + "接收frame = " + frameNum + " 保存recvframe = " + FrameUtil.getRecvFrameNumber() + " 保存sendframe = " + FrameUtil.getSendFrameNumber());
				ACCEPTED = true;
				UPDATE_FLAGS = 0;
				DATA_DROP = false;
			}

			commFrame1.setLength(frameNum);

			short len = (short) (packList.get(4) << 8);
			len |= (packList.get(5) & 0xFF);
			BluetoothLogger.debug(LOG_TAG, "length" + len);

			// Uses the same length rules as version 0.
			if ((0x41 == type) || (0x43 == type) || (0x53 == type) || (0x4e == type)) { // ACK,Cancel，ShutDown

				if (len != 0) {
					if (type == 0x4d) {

						return ERR_IGNORED;
					}

					return ERR_LENGTH;
				}
			} else if (len != (packList.size() - HEADER_LENGTH)) {
				BluetoothLogger.debug(LOG_TAG, "PACKLIST SIZE=" + packList.size() + "Length=" + len);
				if (type == 0x4d) {

					return ERR_IGNORED;
				}

				return ERR_LENGTH;
			}

			commFrame1.setChecksum(len);

			int index = 6;
			ArrayList<Byte> data = new ArrayList<Byte>();
			// Only copies here; the LRC check depends on whether the end byte is ETB or ETX.
			while (index < (len + 6)) {
				data.add(packList.get(index));
				index++;
			}
			commFrame1.setHeaderData(data);

			byte checksum = packList.get(index);
			commFrame1.setSeparator(checksum);
			index++;
			//结束帧要不就是ETB，要不就是ETX
			if (ETB_VALUE != packList.get(index) && ETX_VALUE != packList.get(index)) {
				if (type == 0x4d) {
					return ERR_IGNORED;
				}
				return ERR_ETX;
			} else {
				commFrame1.setEndByte(packList.get(index));
			}
			
			BluetoothLogger.debug("LRC", "^^^^^^^recv data^^^^^^");
			// An ETB frame is checked alone against the per-frame LRC the sender writes.
			if (ETB_VALUE == packList.get(index)) {// ETB
				BluetoothLogger.debug(LOG_TAG, "Recv Frame ETB");
				List<Byte> tmpFrameList = commFrame1.getHeaderData();
				byte lrcTmp = 0;
				lrcTmp ^= commFrame1.getCommand();
				lrcTmp ^= (commFrame1.getLength() >> 8) & 0xFF;
				lrcTmp ^= commFrame1.getLength() & 0xFF;
				lrcTmp ^= (commFrame1.getChecksum() >> 8) & 0xFF;
				lrcTmp ^= commFrame1.getChecksum() & 0xFF;
				for (int i = 0; i < tmpFrameList.size(); i++) {
					lrcTmp ^= tmpFrameList.get(i).byteValue();
				}

				if (lrcTmp != commFrame1.getSeparator()) {
					BluetoothLogger.error("LRC", "ETB LRC WRONG " + (int) commFrame1.getCommand() + " LRC=" + lrcTmp + ":"
							+ commFrame1.getSeparator());

					return ERR_LRC;
				}
				BluetoothLogger.debug("LRC", "ETB LRC OK" + (int) commFrame1.getCommand() + " LRC=" + lrcTmp);

				// Acknowledged is false for an ETB frame and true for an ETX frame, whether or not
				// the number is accepted.
				commFrame.setAcknowledged(false);
				
				// An accepted ETB frame is queued and also handed to the caller with its number as
				// sequence. RESULT_DONE tells the caller that more frames follow.
				if(ACCEPTED){
					BluetoothLogger.error("LRC", "ETB Add queue");
					frameQueue.offer(commFrame1);
					commFrame.setCommand(commFrame1.getCommand());
					commFrame.setData(commFrame1.getHeaderData());
					commFrame.setSequence(commFrame1.getLength());
					BluetoothLogger.error(LOG_TAG, "ETB 正确");
					if((UPDATE_FLAGS & 0x01) == 0x01)				// ACK正确, FrameNumber增长
					{
						setSendFrameNumber(frameNum_prev);		// 发送帧号更新
						BluetoothLogger.error(LOG_TAG, "发\ufffd?帧号更新 = " + getSendFrameNumber());
					}
					if((UPDATE_FLAGS & 0x02) == 0x02)
					{
						setRecvFrameNumber(frameNum_next);		// 接收帧号更新
						BluetoothLogger.error(LOG_TAG, "接收帧号更新 = " + getRecvFrameNumber());
					}
					// The first accepted DATA frame ends first-frame mode, so later DATA numbers
					// must match the receive number.
					if (((short) (commFrame1.getCommand()) == 0x44) && FrameUtil.isFirstFrame() == true)
					{
						FrameUtil.firstFrame = false;
						firstFrameNumber = (short) frameNum;
						BluetoothLogger.error(LOG_TAG, "重置首帧  = " + firstFrameNumber);

					}
					return RESULT_DONE;
				}
				else{
					if(DATA_DROP)
					{
						return RESULT_RETRY;
					}
					else{
						BluetoothLogger.error(LOG_TAG, "FrameNumber is Wrong");
						return ERR_FRAME_NUMBER;
					}
				}
				
			} else {// ETX
				BluetoothLogger.debug(LOG_TAG, "Recv Frame ETX");

				commFrame.setAcknowledged(true);
				
				// Joins the data of queued frames of this type with this frame's data and
				// recomputes the whole-message LRC as the sender builds it. The type and number
				// come from the first queued frame not skipped, or from this frame when none was
				// used. E.g. ETB frames 16 and 17 of 128 bytes, then ETX 18 of 44 bytes, give an
				// LRC over the type, 16, 300 and all 300 bytes.
				if(ACCEPTED)
				{
					List<Byte> byteFrameList = new ArrayList<Byte>();
					BluetoothLogger.error("LRC", "ETB num = " + frameQueue.size());

					byte lrc = 0;
					// This local flag shadows the static firstFrame; it only tracks whether a
					// header was XORed in yet.
					boolean firstFrame = true;
					for (DataFrame commFrame2 : frameQueue) {

						List<Byte> tmpFrameList = commFrame2.getHeaderData();
						if (tmpFrameList != null) {
							if(commFrame2.getCommand() != commFrame1.getCommand()){
								BluetoothLogger.error("LRC", "发现不同TYPE \ufffd?" + (int)commFrame1.getCommand() + " frameType = " + (int)commFrame2.getCommand());
								continue;
							}
							byteFrameList.addAll(tmpFrameList);
						}

						// 计算所有的LRC, 帧类型和帧号取第一帧
						if (firstFrame) {
							lrc ^= commFrame2.getCommand();
							lrc ^= (commFrame2.getLength() >> 8) & 0xFF;
							lrc ^= commFrame2.getLength() & 0xFF;
							firstFrame = false;
						}
					}
					if (commFrame1.getHeaderData() != null) {
						byteFrameList.addAll(commFrame1.getHeaderData());

					}

					if (firstFrame) {
						lrc ^= commFrame1.getCommand();
						lrc ^= (commFrame1.getLength() >> 8) & 0xFF;
						lrc ^= commFrame1.getLength() & 0xFF;
					}

					// 数据块长度域LRC
					lrc ^= (byteFrameList.size() >> 8) & 0xFF;
					lrc ^= byteFrameList.size() & 0xFF;
					
					BluetoothLogger.error(LOG_TAG, "All Frame Size" + byteFrameList.size());
					for (int i = 0; i < byteFrameList.size(); i++) {
						lrc ^= byteFrameList.get(i).byteValue();
					}
					// 计算所有的LRC结束
					
					BluetoothLogger.debug(LOG_TAG, "clacLRC:" + lrc + " compareLRC:" + (int) checksum );

					// Only a correct LRC empties the queue and moves the counters; on a mismatch
					// the queue is kept.
					if (lrc == checksum) {
						BluetoothLogger.error("LRC", "Clear Frame Queue");
						BluetoothLogger.error(LOG_TAG, "ETX 正确");
						frameQueue.clear();

						commFrame.setCommand(commFrame1.getCommand());
						commFrame.setData(byteFrameList);
						if((UPDATE_FLAGS & 0x01) == 0x01)				// ACK正确, FrameNumber增长
						{
							setSendFrameNumber(frameNum_prev);		// 发送帧号更新
							BluetoothLogger.error(LOG_TAG, "发\ufffd?帧号更新 = " + getSendFrameNumber());
						}
						if((UPDATE_FLAGS & 0x02) == 0x02)
						{
							setRecvFrameNumber(frameNum_next);		// 接收帧号更新
							BluetoothLogger.error(LOG_TAG, "接收帧号更新 = " + getRecvFrameNumber());
						}
						
						if (((short) (commFrame1.getCommand()) == 0x44) && FrameUtil.isFirstFrame() == true)
						{
							FrameUtil.firstFrame = false;
							firstFrameNumber = (short) frameNum;
							BluetoothLogger.error(LOG_TAG, "重置首帧  = " + firstFrameNumber);
						}
						
						BluetoothLogger.debug("LRC", "ETX LRC OK " + (int) commFrame1.getCommand() + " LRC = " + lrc);
						return RESULT_OK;
					} else {
						BluetoothLogger.error("LRC", "ETX LRC WRONG " + (int) commFrame1.getCommand());
						if (type == 0x4d) {

							return ERR_IGNORED;
						}

						return ERR_LRC;
					}
				}
				else{
					BluetoothLogger.error(LOG_TAG, "FrameNumber is Wrong");
					// ETX计算LRC
					byte lrc = 0;
					lrc ^= commFrame1.getCommand();
					lrc ^= (commFrame1.getLength() >> 8) & 0xFF;
					lrc ^= commFrame1.getLength() & 0xFF;
					lrc ^= (commFrame1.getChecksum() >> 8) & 0xFF;
					lrc ^= commFrame1.getChecksum() & 0xFF;
					if (commFrame1.getHeaderData() != null) {
						for (int i = 0; i < commFrame1.getHeaderData().size(); i++) {
							lrc ^= commFrame1.getHeaderData().get(i);
						}
					}

					if (lrc == checksum) {
						int result;
						if (DATA_DROP) {
							result = RESULT_RETRY;
						} else {
							BluetoothLogger.error(LOG_TAG, "ETX 帧号错误，仍然SUCCESS");
							if((UPDATE_FLAGS & 0x01) == 0x01)
							{
								setSendFrameNumber(frameNum_prev);		// 发送帧号更新
								BluetoothLogger.error(LOG_TAG, "发\ufffd?帧号更新 = " + getSendFrameNumber());
							}
							if((UPDATE_FLAGS & 0x02) == 0x02)
							{
								setRecvFrameNumber(frameNum_next);		// 接收帧号更新
								BluetoothLogger.error(LOG_TAG, "接收帧号更新 = " + getRecvFrameNumber());
							}
							if (((short) (commFrame1.getCommand()) == 0x44) && FrameUtil.isFirstFrame() == true)
							{
								FrameUtil.firstFrame = false;
								firstFrameNumber = (short) frameNum;
								BluetoothLogger.error(LOG_TAG, "重置首帧  = " + firstFrameNumber);
							}
							result = RESULT_OK;
						}
						BluetoothLogger.debug("LRC", " - ETX LRC OK " + (int) commFrame1.getCommand() + " LRC = "
								+ lrc);
						BluetoothLogger.error("LRC", "Clear Frame Queue");
						frameQueue.clear();

						commFrame.setCommand(commFrame1.getCommand());
						commFrame.setData(commFrame1.getHeaderData());
						commFrame.setSequence(commFrame1.getLength());

						return result;
					} else {
						BluetoothLogger.error("LRC", " - ETX LRC FAIL " + (int) commFrame1.getCommand());
						if (type == 0x4d) {

							return ERR_IGNORED;
						}

						return ERR_LRC;
					}
				}
			}
		} else {
			return ERR_PROTOCOL;
		}

	}

	/**
	 * Packs one ETX frame numbered with the current send number and with no trailer, then advances
	 * that number by 8. An unknown type returns null without moving the counter.
	 */
	public static DataFrame packBluetoothFrame(CommandFrame commFrame) {
		DataFrame commFrame1 = null;
		short frameLen = 0;

		byte frameType = commFrame.getCommand();
		BluetoothLogger.debug("FRAMEUTIL", "PackBluetoothFrame--commFrameType=" + frameType);

		if (frameType == 0x44) { // D
			if (commFrame.getData() != null) {
				frameLen = (short) commFrame.getData().size();
			}
			BluetoothLogger.debug(LOG_TAG, "PackFrame DATA Length=" + frameLen);
		} else if (frameType == 0x53) { // S
			BluetoothLogger.debug(LOG_TAG, "PackFrame ShutDown");

		} else if (frameType == 0x43) { // C
			BluetoothLogger.debug(LOG_TAG, "PackFrame Cancel");

		}  else if (frameType == 0x41) { // A
			BluetoothLogger.debug(LOG_TAG, "PackFrame Command");

		} else if (frameType == 0x4e) { // N
			BluetoothLogger.debug(LOG_TAG, "PackFrame NAK");
		} else if (frameType == 0x50) { // P
			if (commFrame.getData() != null) {
				frameLen = (short) commFrame.getData().size();
			}
			BluetoothLogger.debug(LOG_TAG, "PackFrame Paramater Lenght=" + frameLen);
		} else {
			return null;
		}
		// XOR of type, both send-number bytes, both length bytes and the data bytes, the same as a
		// single version-1 frame.
		byte lrctmp = 0;
		lrctmp ^= frameType;

		lrctmp ^= (FrameUtil.getSendFrameNumber() >> 8) & 0xFF;
		lrctmp ^= FrameUtil.getSendFrameNumber() & 0xFF;

		lrctmp ^= (frameLen >> 8) & 0xFF;
		lrctmp ^= frameLen & 0xFF;

		for (int i = 0; i < frameLen; i++) {
			lrctmp ^= commFrame.getData().get(i);
		}

		commFrame1 = new DataFrame();
		commFrame1.setStartByte(STX_VALUE);
		commFrame1.setCommand(frameType);
		commFrame1.setLength(FrameUtil.getSendFrameNumber());
		if (commFrame.getData() != null) {
			commFrame1.setChecksum((short) commFrame.getData().size());
		} else {
			commFrame1.setChecksum((short) 0);
		}
		commFrame1.setHeaderData(commFrame.getData());
		commFrame1.setSeparator(lrctmp);
		commFrame1.setEndByte(ETX_VALUE);
		commFrame1.setTrailerData(null);

		// 帧号同步
		short sendFrameNumber_this = (short) getSendFrameNumber();
		BluetoothLogger.debug(LOG_TAG, "sendFrameNumber_this=" + (0xffff & sendFrameNumber_this));
		// The short sum wraps past 65535, e.g. 65528 + 8 gives 0.
		short sendFrameNumber_next = (short) (sendFrameNumber_this + HEADER_LENGTH);
		BluetoothLogger.debug(LOG_TAG, "sendFrameNumber_next=" + (0xffff & sendFrameNumber_next));
		if (sendFrameNumber_next == 0) {
			FrameUtil.setSendFrameNumber((short) 0);
		} else {
			FrameUtil.setSendFrameNumber(sendFrameNumber_next);
		}
		return commFrame1;
	}

	// 获取数据帧
	public static int readRawBytes(InputStream input, byte[] data, int length, int timeout) {
		long now = System.currentTimeMillis();
		byte[] data_head = new byte[length];

		BluetoothLogger.info(LOG_TAG, "bluetoothReadMsg read...");

		int sum = 0;
		int r = 0;
		boolean firstHalfFlag = false;
		// 帧头读取时已带有部分数据
		boolean partialFlag = false;

		try {
			while (System.currentTimeMillis() - now < timeout && sum < length) {
				int available = input.available();
				if (available != 0) {
					if (!firstHalfFlag) {
						int n = input.read(data_head, r, 6 - r);
						if (n > 0) {
							r += n;
						}
						if (r < 6) {
							BluetoothLogger.info(LOG_TAG, "head length is less than 6");
							System.arraycopy(data_head, 0, data, 0, r);
							continue;
						}
						short frameLength;
						frameLength = (short) (data_head[4] << 8);
						frameLength |= (data_head[5] & 0xFF);
						BluetoothLogger.info(LOG_TAG, "framHeadBuf--recv len=" + r + ",frameLength=" + frameLength);
						// Rejects negative lengths, e.g. a high byte of 0x80, and frames larger
						// than data.
						if (frameLength < 0 || frameLength + 8 > data.length) {
							BluetoothLogger.info(LOG_TAG, "frame length out of range:" + frameLength);
							return 0;
						}
						// 复制帧头字节
						System.arraycopy(data_head, 0, data, 0, 6);
						// 重新设置帧长度
						length = frameLength + 8 - r;
						// length now counts the frame bytes not yet read (data, LRC and end
						// byte), e.g. 6 for a length field of 4 after a 6-byte first read.
						if (r > 6) {
							// 读取到的数据长度不小于帧长度+8则认为本帧已读完
							if (r >= frameLength + 8) {
								BluetoothLogger.info(LOG_TAG, "all frame in one read");
								System.arraycopy(data_head, 0, data, 0, frameLength + 8);
								return r;
							}
							BluetoothLogger.info(LOG_TAG, "the readed data len less than frameLength+8,continue read...");
							System.arraycopy(data_head, 0, data, 0, r);
							partialFlag = true;
						}
					}
				} else {
					Thread.sleep(10);
				}

				// After the header is complete, the flag stops it from being read again, and
				// available() is polled again for the body.
				if (!firstHalfFlag && available != 0) {
					available = input.available();
					firstHalfFlag = true;
				}
				if (available != 0) {
					// The body is placed after the 6 header bytes plus the body bytes already
					// read.
					int offset = partialFlag ? sum + r : sum + 6;
					// Bounded both by what the frame still needs and by the space left in data.
					int room = Math.min(length - sum, data.length - offset);
					if (room <= 0) {
						break;
					}
					byte[] subData;
					// Requests no more bytes than available() reported.
					if (available >= 0 && available <= room) {
						subData = new byte[available];
					} else {
						subData = new byte[room];
					}
					int len = input.read(subData);
					BluetoothLogger.info(LOG_TAG, "input.read() success,len=" + len);
					if (len > 0) {
						System.arraycopy(subData, 0, data, offset, len);
						sum += len;
					}
				} else {
					Thread.sleep(10);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (sum == 0 && r == 0) {
				sum = -1;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
		BluetoothLogger.info(LOG_TAG, "receive length:" + sum + r);
		return sum + r;
	}

	// 对数据包进行剥包
	public static CommandFrame readFrame(InputStream input, long timeout) throws BluetoothException, TimeoutException,
			IOException {
		ArrayList<Byte> pointerPack = new ArrayList<Byte>();
		ParseState state = ParseState.STX;
		DataFrame commFrame = new DataFrame();
		short frameNum = 0;
		short headerLen = 0;
		byte lrc = 0;
		long now = System.currentTimeMillis();

		while (System.currentTimeMillis() - now <= timeout) {
			// The buffer is sized for the largest 16-bit length plus the 8 fixed bytes.
			byte[] data = new byte[65535 + 8];
			int r = readRawBytes(input, data, data.length, (int) timeout);
			if (r < 0) {
				throw new IOException("Read frame failed");
			}
			BluetoothLogger.debug(LOG_TAG, "receive data");
			for (int i = 0; r > 0;) {
				switch (state) {
				case STX:
					BluetoothLogger.debug(LOG_TAG, "STX");
					if (data[i] != 0x02) {
						BluetoothException ex = new BluetoothException("STX is wrong!");
						ex.setErrorType(ERR_STX);
						throw ex;
					}
					commFrame.setStartByte(data[i]);
					state = ParseState.FRAMETYPE;
					break;
				case FRAMETYPE:
					BluetoothLogger.debug(LOG_TAG, "FRAMETYPE");
					if (data[i] == 0x50 /* P */|| data[i] == 0x53 /* S */|| data[i] == 0x41 /* A */|| data[i] == 0x4e /* N */|| data[i] == 0x4d /* M */|| data[i] == 0x44 /* D */|| data[i] == 0x43 /* C */) {
						BluetoothLogger.debug(LOG_TAG, "FRAMETYPE=" + data[i]);
					} else {
						BluetoothException ex = new BluetoothException("FrameType is wrong!");
						ex.setErrorType(ERR_TYPE);
						throw ex;
					}
					lrc ^= data[i];
					commFrame.setCommand(data[i]);
					state = ParseState.FRAMENUMBER_HI;
					break;
				case FRAMENUMBER_HI:
					BluetoothLogger.debug(LOG_TAG, "FRAMENUMBER_HI");
					lrc ^= data[i];
					frameNum = (short) (data[i] << 8);
					state = ParseState.FRAMENUMBER_LO;
					break;
				case FRAMENUMBER_LO:
					BluetoothLogger.debug(LOG_TAG, "FRAMENUMBER_LO");
					frameNum |= (data[i] & 0xFF);
					BluetoothLogger.debug(LOG_TAG, "RcvFrameNumber=" + frameNum);
					lrc ^= data[i];
					commFrame.setLength(frameNum & 0xFFFF);
					state = ParseState.FRAMELENGTH_HI;
					break;
				case FRAMELENGTH_HI:
					BluetoothLogger.debug(LOG_TAG, "FRAMELENGTH_HI");
					lrc ^= data[i];
					headerLen = (short) (data[i] << 8);
					state = ParseState.FRAMELENGTH_LO;
					break;
				case FRAMELENGTH_LO:
					BluetoothLogger.debug(LOG_TAG, "FRAMELENGTH_LO");
					headerLen |= (data[i] & 0xFF);
					// Lengths are limited to 0..2048 here, tighter than the 16-bit field allows.
					if (headerLen < 0 || headerLen > 2048) {
						BluetoothException ex = new BluetoothException("FrameLength is wrong!");
						ex.setErrorType(ERR_LENGTH);
						throw ex;
					}
					BluetoothLogger.debug(LOG_TAG, "frameLength=" + headerLen);
					lrc ^= data[i];
					commFrame.setChecksum(headerLen);
					state = ParseState.FRAMEDATA;
					break;
				case FRAMEDATA:

					// 只接收当前包剩余长度的数据,多余数据丢弃，表示丢包错误
					if (pointerPack.size() < headerLen) {
						lrc ^= data[i];
						pointerPack.add(data[i]);
					}

					if (pointerPack.size() == headerLen) {
						BluetoothLogger.debug(LOG_TAG, "FRAMEDATA");
						commFrame.setHeaderData(pointerPack);
						state = ParseState.FRAMELRC;
					}

					break;
				case FRAMELRC:
					BluetoothLogger.debug(LOG_TAG, "FRAMELRC");
					// The expected LRC is the XOR of the type, number, length and data bytes.
					byte fecthLRC = data[i];
					BluetoothLogger.error(LOG_TAG, "offset:" + i);
					if (lrc != fecthLRC)
					{
						BluetoothException ex = new BluetoothException("FrameLRC is wrong! calcLRC:" + lrc
								+ " compareLRC:" + fecthLRC);
						ex.setErrorType(ERR_LRC);
						throw ex;
					}
					commFrame.setSeparator(fecthLRC);
					state = ParseState.FRAMEETX;
					break;
				case FRAMEETX:
					BluetoothLogger.debug(LOG_TAG, "FRAMEETX");
					if (0x03 == data[i]) {
						commFrame.setEndByte(data[i]);
						// The frame number becomes the sequence of the returned CommandFrame.
						CommandFrame cf = new CommandFrame(commFrame.getCommand(), commFrame.getHeaderData());
						cf.setSequence(commFrame.getLength());
						return cf;
					} else {
						BluetoothException ex = new BluetoothException("ETX is wrong!");
						ex.setErrorType(ERR_ETX);
						throw ex;
					}

				default:
					break;
				}
				// 无数据时当前字节即为LRC，不前移
				if (state != ParseState.FRAMELRC || headerLen != 0) {
					r--;
					i++;
				}

			}
		}
		BluetoothLogger.debug(LOG_TAG, "Timeout");
		throw new TimeoutException("Unpack frame timeout");
	}

	/**
	 * Encodes each byte as 11 bits starting at bit 11*i: a start 0, eight data bits with the
	 * lowest first, a parity bit and a stop 1. The parity bit is set when the data has an odd
	 * count of ones. E.g. 0x03 gives 0 11000000 0 1.
	 */
	public static BitSet toBitSet(List<Byte> byteArray) {
		BitSet bitSet = new BitSet();

		Byte oneByte = new Byte((byte) 0x00);
		int bitPos = 0;
		for (int i = 0; i < byteArray.size(); ++i) {
			oneByte = byteArray.get(i);

			// start bit
			bitSet.set(bitPos, false); // start bit LOW
			int k = 0;
			for (int j = 0; j < 8; ++j) {
				++bitPos;

				if ((oneByte & (0x1 << j)) != 0) { // bit of data HIGH
					bitSet.set(bitPos, true);
					++k;
				} else { // bit of data LOW
					bitSet.set(bitPos, false);
				}
			}

			// parity bit
			++bitPos;
			if (k % 2 == 0) { // parity LOW
				bitSet.set(bitPos, false);
			} else { // parity HIGH
				bitSet.set(bitPos, true);
			}

			// stop bit
			++bitPos; // stop bit HIGH
			bitSet.set(bitPos, true);
			++bitPos;
		}

		return bitSet;
	}

	/**
	 * Decodes 0/1 ints in 11-bit characters from the start of data, ignoring trailing bits, e.g.
	 * len 25 gives two characters. Fewer than 11 bits return ERR_BIT_LENGTH. It stops at the first
	 * bad start, parity or stop bit, keeping bytes already added. An error within the first five
	 * characters (count below 50) returns ERR_IGNORED_ALT instead.
	 */
	public static int bitsToBytes(int[] data, int len, List<Byte> byteArray) {
		int retCode = 0;
		int count = 0;
		int parity = 0;
		int[] tempArray = new int[11];
		int rem = len % 11;
		int remLen = len;

		if (rem != 0)
			remLen = len - rem;

		if (remLen == 0 || remLen % 11 != 0)
			return ERR_BIT_LENGTH;

		while (count < remLen) {
			System.arraycopy(data, count, tempArray, 0, 11);
			byte value = 0;
			parity = 0;
			for (int i = 0; i < tempArray.length; ++i) {
				int bitLocation = i;
				if (0 == bitLocation) { // start bit LOW
					if (tempArray[i] != 0) {
						retCode = ERR_BIT_START;
						break;
					}
				} else if (9 == bitLocation) { // parity bit
					int parityBit = parity % 2;
					if (parityBit != tempArray[i]) {
						retCode = ERR_BIT_PARITY;
						break;
					}
				} else if (10 == bitLocation) { // stop bit HIGH
					if (tempArray[i] != 1) {
						retCode = ERR_BIT_STOP;
						break;
					}
				} else { // data bit
					// Only the value 1 counts as a high data bit; any other value reads as low.
					if (tempArray[i] == 1) { // bit of data HIGH
						++parity;
						value |= (1 << (bitLocation - 1));
					}
				}

			} // end for

			if (retCode != 0) // error exists
				break;

			byteArray.add(value); // save one char
			count = count + 11; // next char

		}// end while

		if (retCode != 0) {
			BluetoothLogger.error(LOG_TAG, "BIT2FRAME FAILED:" + retCode + " " + count);

		}

		if (retCode != 0) {
			// count advances in steps of 11, so this covers characters at offsets 0, 11, 22, 33
			// and 44.
			if (count < 50) { // droped bit#
				return ERR_IGNORED_ALT;
			}
		}

		return retCode;
	}

	/**
	 * Applies the same 11-bit decoding to a string of '0' and '1'. Any other character returns
	 * ERR_BIT_CHAR before decoding starts. A framing error returns at once, leaving bytes from
	 * earlier characters in byteArray. Returns 0 on success.
	 */
	public static int bitStringToBytes(String bitString, List<Byte> byteArray) {
		BitSet bitSet = new BitSet();

		if (bitString.length() % 11 != 0) {
			int remBit = bitString.length() % 11;
			bitString = bitString.substring(0, bitString.length() - remBit);
		}

		if (bitString.length() % 11 != 0 || 0 == bitString.length()) {
			return ERR_BIT_LENGTH;
		}

		for (int i = 0; i < bitString.length(); ++i) {
			if (bitString.charAt(i) == '1') {
				bitSet.set(i, true);
			} else if (bitString.charAt(i) == '0') {
				bitSet.set(i, false);
			} else {
				return ERR_BIT_CHAR;
			}
		}
		BitSet tempBitSet = null;
		int count = 0;
		int parity = 0;

		while (count < bitString.length()) {

			// get(from, to) returns a new BitSet indexed from 0, so bit i here is bit count+i of
			// the string.
			tempBitSet = bitSet.get(count, count + 11);
			byte value = 0;
			parity = 0;
			for (int i = 0; i < 11; ++i) {

				int bitLocation = i;
				if (0 == bitLocation) { // start bit LOW
					if (tempBitSet.get(i) == true) {
						return ERR_BIT_START;
					}
				} else if (9 == bitLocation) { // parity bit
					int parityBit = parity % 2;
					if (parityBit != (tempBitSet.get(i) ? 1 : 0)) {

						return ERR_BIT_PARITY;
					}
				} else if (10 == bitLocation) { // stop bit HIGH
					if (tempBitSet.get(i) == false) {

						return ERR_BIT_STOP;
					}
				} else { // data bit
					if (tempBitSet.get(i) == true) { // bit of data HIGH
						++parity;
						value |= (1 << (bitLocation - 1));
					}
				}

			} // end for
			byteArray.add(value); // save one char
			tempBitSet.clear();

			count = count + 11;

		}// end while

		return 0;
	}
}
