/*
 * Builds and parses serial frames, each made of STX, a one-letter type, a 16-bit frame number, a
 * 16-bit data length, the data, an XOR check byte (LRC) and an ETX or ETB end byte; it also
 * converts bytes to and from 11-bit start/data/parity/stop groups for bit-level links. All state
 * is static and shared by every caller: init sets the chunk size, the send and receive frame
 * counters, the protocol version and the preamble, and the packing and unpacking methods read and
 * move those values. On the sending side, packFrames turns a FrameMessage into one frame (protocol
 * 0) or a chain of ETB frames closed by an ETX frame (protocol 1), and packBluetoothFrame builds
 * one unsplit frame. On the receiving side, unpackFrame checks a byte list holding one frame,
 * updates the counters and, in protocol 1, queues ETB frames until an ETX frame lets it join their
 * data. readBluetoothBytes and readFrame read and parse one frame directly from an InputStream.
 */
package com.landicorp.liu.comm.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.TimeoutException;

/**
 * Every field is static, so all callers share one pair of frame counters, one pending-frame queue,
 * one preamble list and one first-data flag.
 */
public class FrameUtil {
    public static final String TAG = "FRAMEUTIL";
    public static final int SUCCESS = 0;

    /**
     * Counts the bytes that surround the data: STX, type, two frame-number bytes, two length
     * bytes, LRC and ETX. A frame with n data bytes is therefore n + 8 bytes long, and the
     * unpackers require the list size minus 8 to equal the declared length.
     */
    public static final short HEADER_LENGTH = 8;

    //Frame resolve error
    public static final int ERR_STX = -1;
    /**
     * Codes -1 to -5 name the field where parsing stopped (STX, length, type, LRC, ETX).
     * unpackFrame returns them directly, and readFrame stores them in the FrameException it
     * throws.
     */
    public static final int ERR_LENGTH = -2;
    public static final int ERR_TYPE = -3;
    public static final int ERR_LRC = -4;
    public static final int ERR_ETX = -5;

    /**
     * unpackFrame returns this instead of the usual error for most faults in a frame of type 'M',
     * so such a frame can be dropped quietly. bitsToBytes returns the same value under the name
     * ERR_IGNORED_MESSAGE.
     */
    public static final int ERR_IGNORED = -11;
    public static final int ERR_FRAME_NUMBER = -12;    //Frame number not match
    public static final int ERR_PROTOCOL = -13; //Unknown protocol version
    public static final int ERR_STATE = -14;

    //ETB frame accepted, more frames follow
    public static final int RESULT_MORE_FRAMES = 1;

    /**
     * STX opens every frame. ETX closes a whole message, and in protocol 1 it also marks the frame
     * whose LRC covers all chunks of the message.
     */
    private static final byte STX_CODE = 0x02;
    private static final byte ETX_CODE = 0x03;
    private static final byte ETB_CODE = 0x17;  //more than one frame is sent
    /**
     * Largest number of data bytes packFrames puts in one protocol-1 frame. Set by init or
     * setMaxDataSize.
     */
    private static int maxDataSize = 0;

    /**
     * Kept in 0..65535 by the mask in setSendFrameNumber. packFrames and packBluetoothFrame
     * advance it by 8 per message, and unpackFrame moves it when an expected 'A' or any 'P' frame
     * arrives.
     */
    private static int sendFrameNumber = 0;

    /**
     * Number the next protocol-1 'D' frame must carry; unpackFrame sets it to the accepted frame's
     * number plus 1.
     */
    private static int recvFrameNumber = 0;

    // 0: old protocol, 1: new protocol
    private static byte protocolVersion = 0;

    /**
     * The same list object is passed to every frame packFrames builds; init clears it and refills
     * it, so it stays empty until init has run.
     */
    private static final List<Byte> preamble;   // ten 0x05 bytes, filled by init
    /**
     * Protocol-1 ETB frames that unpackFrame accepted wait here until an ETX frame arrives, which
     * joins their data and clears the queue. packFrames in protocol 0 also clears it when it packs
     * anything other than ACK or NAK.
     */
    private static Queue<Frame> pendingFrames = new LinkedList<Frame>();

    /**
     * While true, unpackFrame accepts a 'D' frame whatever its number and takes the receive
     * counter from that frame; it becomes false once such a frame passes its LRC check.
     */
    private static boolean firstDataPending = true;

    static {
        // The list starts empty; init adds the ten bytes.
        preamble = new ArrayList<Byte>();
    }

    /**
     * Sets all counters and sizes first, then rebuilds the preamble. The short counters pass
     * through the 16-bit masks in their setters, so a short of -1 becomes 65535.
     */
    public static void init(int mDataSize, short sendFrameNumber, short recvFrameNumber, byte protocol) {
        FrameUtil.setMaxDataSize(mDataSize);
        FrameUtil.setSendFrameNumber(sendFrameNumber);
        FrameUtil.setRecvFrameNumber(recvFrameNumber);
        FrameUtil.setProtocolVersion(protocol);

        // Clearing first means repeated init calls still leave exactly ten bytes rather than
        // appending ten more each time.
        preamble.clear();
        for (int i = 0; i < 10; ++i) {
            preamble.add((byte) 0x05);
        }
    }

    public static void setProtocolVersion(byte version) {
        protocolVersion = version;
    }

    public static byte getProtocolVersion() {
        return protocolVersion;
    }

    public static void setMaxDataSize(int mDataSize) {
        maxDataSize = mDataSize;
    }

    public static int getMaxDataSize() {
        return maxDataSize;
    }

    public static int getSendFrameNumber() {
        return sendFrameNumber;
    }

    public static void setSendFrameNumber(short sFrameNumber) {
        // The mask maps a negative short to its unsigned value: for example (short) -8 is stored
        // as 65528. The getter therefore always returns 0..65535.
        sendFrameNumber = sFrameNumber & 0XFFFF;
    }

    public static int getRecvFrameNumber() {
        return recvFrameNumber;
    }

    /**
     * Private, so the receive counter is only changed by init and by unpackFrame after a frame
     * passes its checks.
     */
    private static void setRecvFrameNumber(short rFrameNumber) {
        recvFrameNumber = rFrameNumber & 0XFFFF;
    }

    private static int firstFrameNumber = 0;

    /**
     * After this call, unpackFrame accepts the next 'D' frame whatever its number and restarts the
     * receive counter from that number plus 1.
     */
    public static void resetFirstData() {
        firstDataPending = true;
        firstFrameNumber = 0;
    }

    public static boolean isFirstDataPending() {
        return firstDataPending;
    }

    /**
     * Returns the frames to send, in order. It returns null when protocol 0 gets data with a
     * command type, when protocol 1 gets an unknown type, or when the protocol version is neither
     * 0 nor 1.
     */
    public static List<Frame> packFrames(FrameMessage message) {
        List<Frame> list = new ArrayList<>();

        // Protocol 0 always produces exactly one frame with a fixed frame number; the shared
        // counters are not used or changed here.
        if (FrameUtil.getProtocolVersion() == 0) {
            LogUtil.d("FrameUtil", "old protocol");

            short dataLength = 0;

            byte commFrameType = message.getType();
            // 'D' and 'P' may carry data. 'S', 'C', 'A' and 'N' must come with null data, or no
            // frame is built.
            if (commFrameType == 'D' /* 0x44 */) {  //int 68
                if (message.getData() != null) {
                    // The cast keeps the low 16 bits of the size, which is what the two length
                    // bytes of the frame can carry.
                    dataLength = (short) (message.getData().size());
                }
                LogUtil.d(TAG, "PackFrame Data Lenght=" + dataLength);
            } else if (commFrameType == 'S' /* 0x53 */) {   //int 83
                LogUtil.d(TAG, "PackFrame ShutDown");
                if (message.getData() != null) {
                    LogUtil.e(TAG, "Data and type not match");
                    return null;
                }
            } else if (commFrameType == 'C' /* 0x43 */) {   //int 67
                LogUtil.d(TAG, "PackFrame Cancel");
                if (message.getData() != null) {
                    LogUtil.e(TAG, "Data and type not match");
                    return null;
                }
            } else if (commFrameType == 'A' ||
                    commFrameType == 'N' /* 0x4E */) {  //int 78
                LogUtil.d(TAG, "PackFrame Command");
                if (message.getData() != null) {
                    LogUtil.e(TAG, "Data and type not match");
                    return null;
                }
            } else if (commFrameType == 'P' /* 0x50 */) {
                if (message.getData() != null) {
                    dataLength = (short) (message.getData().size());
                }
                LogUtil.d(TAG, "PackFrame Paramater Length=" + dataLength);
            }

            //ACK and NAK keep the pending frame queue
            if (commFrameType != 'A' &&
                    commFrameType != 'N' /* 0x4E */) {  //int 78
                // Packing a new outgoing message of any other type discards ETB frames that
                // unpackFrame has queued but not yet joined.
                LogUtil.e("LRC", "Clear Frame Queue");
                pendingFrames.clear();
            }


            Frame commFrame = new Frame();
            {
                commFrame.setSTX(STX_CODE);
                commFrame.setFrameType(commFrameType);
                // Protocol 0 uses this fixed number instead of the send counter.
                commFrame.setFrameNumber(0x5A5A);
                commFrame.setDataLength(dataLength);

                // The LRC is the XOR of every byte between STX and LRC: type, both frame-number
                // bytes, both length bytes and all data bytes. STX and ETX are left out.
                byte byteLRC = (byte) 0;

                byteLRC ^= commFrameType;

                // Both bytes of 0x5A5A are equal, so these two XORs cancel. For example, type 'D'
                // (0x44) with data {0x01} gives 0x44 ^ 0x00 ^ 0x01 (length) ^ 0x01 (data) = 0x44.
                byteLRC ^= 0x5A;
                byteLRC ^= 0x5A;

                byteLRC ^= (byte) ((dataLength >> 8) & 0xFF);
                byteLRC ^= (byte) (dataLength & 0xFF);

                commFrame.setData(message.getData());

                if (message.getData() != null) {
                    for (int i = 0; i < message.getData().size(); i++)
                        byteLRC ^= message.getData().get(i);
                }

                commFrame.setLRC(byteLRC);
                commFrame.setETX(ETX_CODE);
            }
            // The frame gets the shared list filled by init, so frames packed before init carry an
            // empty preamble.
            commFrame.setPreamble(preamble);
            list.add(commFrame);
        } else if(getProtocolVersion() == 1){
            LogUtil.d("FrameUtil", "new protocol");

            byte commFrameType = message.getType();
            // Each message first advances the send counter by 8 and uses the result as its first
            // frame number. For example, a counter of 16 gives frames 24, 25, and so on. The short
            // cast and the setter's mask wrap the counter, so 65530 becomes 2.
            short firstFrameNum = (short) (FrameUtil.getSendFrameNumber() + 8);
            FrameUtil.setSendFrameNumber(firstFrameNum);
            LogUtil.e("LRC", "firstFrameNum = " + firstFrameNum);
            Frame commFrame = null;
            short dataLength = 0;
            if (commFrameType == 'D') {  //int 68
                if (message.getData() != null) {
                    dataLength = (short) (message.getData().size());
                }
                LogUtil.d(TAG, "PackFrame DATA Length=" + dataLength);
            } else if (commFrameType == 'S') {   //int 83
                LogUtil.d("LRC", "++ sendFrameNum(S) = " + FrameUtil.getSendFrameNumber());
                LogUtil.d(TAG, "PackFrame ShutDown");
            } else if (commFrameType == 'C') {   //int 67
                LogUtil.d("LRC", "++ sendFrameNum(C) = " + FrameUtil.getSendFrameNumber());
                LogUtil.d(TAG, "PackFrame Cancel");
            } else if (commFrameType == 'A' || commFrameType == 'N' /* 0x4E */) {  //int 78
                LogUtil.e("LRC", "=============ACK/NAK=============");
                // ACK and NAK frames take the receive counter as their number, so they carry the
                // number of the next expected 'D' frame rather than the advanced send counter.
                firstFrameNum = (short) FrameUtil.getRecvFrameNumber();
                LogUtil.d(TAG, "PackFrame Command");
            } else if (commFrameType == 'P' /* 0x50 */) {
                if (message.getData() != null) {
                    dataLength = (short) (message.getData().size());
                }
                LogUtil.d(TAG, "PackFrame Paramater Lenght=" + dataLength);
            } else {
                return null;
            }

            //分包打包规则
            LogUtil.d(TAG, "before pack data remainderLen:" + dataLength);
            // The do-while always yields at least one frame. For example, with maxDataSize 100,
            // 250 bytes give chunks of 100, 100 and 50 in frames n, n+1 and n+2, while exactly 200
            // bytes give two frames.
            int remainderLen = dataLength;
            int offset = 0;
            int packIndex = firstFrameNum;
            List<Byte> subList;
            do {
                if (remainderLen > 0) {
                    if ((remainderLen - FrameUtil.getMaxDataSize()) >= 0) {
                        // List.subList returns views of the message's list, so each frame's data
                        // shares storage with message.getData().
                        subList = message.getData().subList(offset, offset + FrameUtil.getMaxDataSize());
                        offset += subList.size();
                        remainderLen -= subList.size();
                    } else {
                        subList = message.getData().subList(offset, offset + remainderLen);
                        offset += subList.size();
                        remainderLen -= subList.size();
                    }
                } else {
                    // Without data the single frame has null data and length 0.
                    subList = null;
                }
                LogUtil.d(TAG, "remainder data length:" + remainderLen);
                {
                    commFrame = new Frame();
                    {
                        commFrame.setSTX((byte) 0x02);
                        commFrame.setFrameType(commFrameType);
                        commFrame.setFrameNumber(packIndex);
                        packIndex++;
                        if (subList != null)
                            commFrame.setDataLength((short) subList.size());
                        else
                            commFrame.setDataLength((short) 0);
                        commFrame.setData(subList);
                        // Every frame is first marked ETB; after the loop, only the last one is
                        // changed to ETX.
                        commFrame.setETX((byte) 0x17);
                    }
                    commFrame.setPreamble(preamble);

                    LogUtil.d("LRC", "======SUB LRC=====");
                    // This per-frame LRC covers the type, this frame's own number, the chunk
                    // length and the chunk bytes; it is the value unpackFrame checks on ETB
                    // frames.
                    byte byteLRC = (byte) 0;
                    byteLRC ^= commFrame.getFrameType();   // frame type //
                    LogUtil.d("LRC", "LRC ^ Type:" + commFrameType + " LRC =" + byteLRC);
                    byteLRC ^= (byte) ((commFrame.getFrameNumber() >> 8) & 0xFF);
                    LogUtil.d("LRC", "LRC ^ Num:" + (byte) ((commFrame.getFrameNumber() >> 8) & 0xFF) + " LRC =" + byteLRC);
                    byteLRC ^= (byte) (commFrame.getFrameNumber() & 0xFF);
                    LogUtil.d("LRC", "LRC ^ Num:" + (byte) (commFrame.getFrameNumber() & 0xFF) + " LRC =" + byteLRC);
                    byteLRC ^= (byte) ((commFrame.getDataLength() >> 8) & 0xFF);
                    LogUtil.d("LRC", "LRC ^ Type:" + (byte) ((commFrame.getDataLength() >> 8) & 0xFF) + " LRC =" + byteLRC);
                    byteLRC ^= (byte) (commFrame.getDataLength() & 0xFF);
                    LogUtil.d("LRC", "LRC ^ Type:" + (byte) (commFrame.getDataLength() & 0xFF) + " LRC =" + byteLRC);
                    if (commFrame.getData() != null) {
                        LogUtil.d(TAG, "commFrame:byteSize = [" + commFrame.getData().size() + "]");
                        for (int i = 0; i < commFrame.getData().size(); i++) {
                            byteLRC ^= commFrame.getData().get(i);
                        }
                    }
                    LogUtil.d("LRC", "LRC = " + byteLRC);
                    commFrame.setLRC(byteLRC);
                    LogUtil.e(TAG, "send framNumber:" + FrameUtil.getSendFrameNumber() +
                            " except receive framNumber:" + (byte) (FrameUtil.getSendFrameNumber() + 1));
                    list.add(commFrame);
                }
            } while (remainderLen > 0);
            // A message that fits in one frame gets ETX on that single frame.
            list.get(list.size() - 1).setETX((byte) 0x03);

            LogUtil.d("LRC", "======LRC=====");
            // The last frame's LRC is replaced by one over the whole message: type, first frame
            // number, total length and every data byte. unpackFrame's ETX branch rebuilds the same
            // value from the queued frames. For a one-frame message the result equals the
            // per-frame LRC, because the first number and the total length are that frame's own.
            byte byteLRC = (byte) 0;
            byteLRC ^= commFrameType;   // frame type //
            LogUtil.d("LRC", "LRC ^ " + commFrameType + " LRC =" + byteLRC);
            byte lrcFrame = (byte) ((firstFrameNum >> 8) & 0xFF);
            byteLRC ^= lrcFrame;
            LogUtil.d("LRC", "LRC ^ framNumber:" + lrcFrame + " LRC =" + byteLRC);
            lrcFrame = (byte) (firstFrameNum & 0xFF);
            byteLRC ^= lrcFrame;
            LogUtil.d("LRC", "LRC ^ framNumber:" + lrcFrame + " LRC =" + byteLRC);
            lrcFrame = (byte) ((dataLength >> 8) & 0xFF);
            byteLRC ^= lrcFrame;
            LogUtil.d("LRC", "LRC ^ len:" + lrcFrame + " LRC =" + byteLRC);
            lrcFrame = (byte) (dataLength & 0xFF);
            byteLRC ^= lrcFrame;
            LogUtil.d("LRC", "LRC ^len:" + lrcFrame + " LRC =" + byteLRC);
            // dataLength is 0 when there is no data, so this loop never touches a null list.
            for (int i = 0; i < dataLength; i++) {
                byteLRC ^= message.getData().get(i);
            }
            LogUtil.d("LRC", "LRC = " + byteLRC);
            list.get(list.size() - 1).setLRC(byteLRC);
            return list;
        }else{
            return null;
        }
        return list;
    }

    /**
     * Takes a list holding exactly one frame from STX to ETX and fills message. It returns
     * SUCCESS, RESULT_MORE_FRAMES for an accepted protocol-1 ETB frame, 11 for a repeated frame,
     * or a negative error code; ERR_PROTOCOL is returned for an unknown protocol version.
     */
    public static int unpackFrame(List<Byte> list, FrameMessage message) {
        if(getProtocolVersion() == 0){
            int i = 0;

            int sizeListReceive = list.size();
            // At least STX and type are needed before the type can be checked.
            if (sizeListReceive < 2) {
                return ERR_LENGTH;
            }

            byte byteListReceive = 0;

            byteListReceive = list.get(i++).byteValue();
            if (STX_CODE != byteListReceive)
                return ERR_STX;

            // frame type
            byteListReceive = list.get(i++).byteValue();
            // Only these seven types are accepted. For 'M', most later faults return ERR_IGNORED
            // instead of an error.
            if (('A' != byteListReceive) && ('D' != byteListReceive) && ('P' != byteListReceive) &&
                    ('C' != byteListReceive) && ('S' != byteListReceive) &&
                    ('M' != byteListReceive) && ('N' != byteListReceive)) {
                return ERR_TYPE;
            }

            byte byteCalculatedLRC = 0;
            // The LRC starts with the type; STX is not part of it.
            byteCalculatedLRC ^= byteListReceive;

            // The full eight-byte header is needed before the number and length fields can be
            // read; a short 'M' frame is ignored rather than rejected.
            if (sizeListReceive < HEADER_LENGTH) {
                if (byteListReceive == 'M') {
                    return ERR_IGNORED;
                }
                return ERR_LENGTH;
            }

            // In protocol 0 the two frame-number bytes only enter the LRC; their value is never
            // compared.
            byteCalculatedLRC ^= list.get(i++).byteValue();
            byteCalculatedLRC ^= list.get(i++).byteValue();
            byte byteLenHi = list.get(i++).byteValue();
            byteCalculatedLRC ^= byteLenHi;
            byte byteLenLo = list.get(i++).byteValue();
            byteCalculatedLRC ^= byteLenLo;
            // The high byte is shifted into place and the low byte is masked so its sign does not
            // spread into the high bits. For example, 0x01 and 0xF4 give 500.
            short shortLen = (short) (((short) (byteLenHi << 8)) | (0xFF & byteLenLo));
            LogUtil.d(TAG, "length" + shortLen);

            // command frames carry no data
            if (('A' == byteListReceive) || ('C' == byteListReceive) || ('S' == byteListReceive) || ('N' == byteListReceive)) {
                if (shortLen != 0) {
                    if (byteListReceive == 'M') {
                        LogUtil.e(TAG, "type is MESSAGE,ignore the error");
                        return ERR_IGNORED;
                    }
                    return ERR_LENGTH;
                }
            } else {
                // Data-bearing types must have a list that is exactly the declared length plus 8
                // bytes long. This keeps the data, LRC and ETX reads below inside the list: for
                // example, a 10-byte list needs a declared length of 2.
                if (shortLen != sizeListReceive - HEADER_LENGTH) {
                    if (byteListReceive == 'M') {
                        LogUtil.e(TAG, "type is MESSAGE,ignore the error");
                        return ERR_IGNORED;
                    } else {
                        LogUtil.d(TAG, "PACKLIST SIZE=" + sizeListReceive + "Length=" + shortLen);
                        return ERR_LENGTH;
                    }
                }
            }

            List<Byte> listFrame = new ArrayList<Byte>();

            for (int j = 0; j < shortLen; j++) {
                byte byteData = list.get((i + j)).byteValue();
                byteCalculatedLRC ^= byteData;
                listFrame.add(list.get(i + j));
            }
            i += (int) shortLen;
            // The LRC sits at index 6 + length, directly after the data, with ETX after it.
            byte byteLRC = list.get(i++).byteValue();
            if (byteLRC != byteCalculatedLRC) {
                if (byteListReceive == 'M') {
                    LogUtil.e(TAG, "type is MESSAGE,ignore the error");
                    return ERR_IGNORED;
                }
                return ERR_LRC;
            }

            // A frame is accepted only after both LRC and ETX have passed.
            byte byteETX = list.get(i++).byteValue();
            if (ETX_CODE != byteETX) {
                if (byteListReceive == 'M') {
                    LogUtil.e(TAG, "type is MESSAGE,ignore the error");
                    return ERR_IGNORED;
                }
                return ERR_ETX;
            }

            // 'D', 'P' and 'M' hand their data to the caller; the command types 'C', 'S', 'A' and
            // 'N' deliver null data.
            if (byteListReceive == 'D') {
                LogUtil.d(TAG, "Receive Data");
                message.setType(byteListReceive);
                message.setData(listFrame);
            } else if (byteListReceive == 'C') {
                LogUtil.d(TAG, "Receive Cancel");
                message.setType(byteListReceive);
                message.setData(null);
            } else if (byteListReceive == 'S') {
                LogUtil.d(TAG, "Receive ShutDown");
                message.setType(byteListReceive);
                message.setData(null);
            } else if (byteListReceive == 'A' || byteListReceive == 'N' /* 0x4E */) {
                LogUtil.d(TAG, "Receive Command or NAK");
                message.setType(byteListReceive);
                message.setData(null);
            } else if (byteListReceive == 'P') {
                LogUtil.d(TAG, "Receive Paramater");
                message.setType(byteListReceive);
                message.setData(listFrame);
            } else if (byteListReceive == 'M') {
                LogUtil.d(TAG, "Receive Message");
                message.setType(byteListReceive);
                message.setData(listFrame);
            } else {
                message.setType(byteListReceive);
                message.setData(listFrame);
            }

            return SUCCESS;
        } else if(getProtocolVersion() == 1){
            // Holds the parsed fields so they can be queued in pendingFrames and used in the LRC
            // computations below.
            Frame frame = new Frame();
            {
                int i = 0;

                //数据校验
                int sizeListReceive = list.size();
                if (sizeListReceive < 2) {
                    LogUtil.e("WAV2CMD", "Unpack FRAME_LENGTH_ERROR");
                    return ERR_LENGTH;
                }

                byte byteListReceive = 0;

                byteListReceive = list.get(i++).byteValue();
                if (STX_CODE != byteListReceive) {
                    LogUtil.e("WAV2CMD", "Unpack FRAME_STX_ERROR");
                    return ERR_STX;
                }
                frame.setSTX((byte) 0x02);

                byteListReceive = list.get(i++).byteValue();
                if (('A' != byteListReceive) && ('D' != byteListReceive) && ('P' != byteListReceive) &&
                        ('C' != byteListReceive) && ('S' != byteListReceive) &&
                        ('M' != byteListReceive) && ('N' != byteListReceive)) {
                    LogUtil.e("WAV2CMD", "Unpack FRAME_TYPE_ERROR");
                    return ERR_TYPE;
                }
                frame.setFrameType(byteListReceive);

                byte byteCalculatedLRC = 0;

                // Same length rules as protocol 0: the full header must be present before the
                // number and length are read.
                if (sizeListReceive < HEADER_LENGTH) {
                    if (byteListReceive == 'M') {
                        LogUtil.e("WAV2CMD", "Unpack FRAME_IGNORE_ERROR");
                        return ERR_IGNORED;
                    }
                    LogUtil.e("WAV2CMD", "Unpack FRAME_TYPE_ERROR [2]");
                    return ERR_LENGTH;
                }

                // current frame number
                int intFrameNumberHi = (int) ((list.get(i++).byteValue() << 8) & 0XFF00);
                // Builds the frame number as an unsigned 16-bit value; for example, bytes 0xFF and
                // 0xFE give 65534.
                int intFrameNumberLow = intFrameNumberHi | (list.get(i++).byteValue() & 0XFF);
                int intCurrentFrameNumber = intFrameNumberLow;
                LogUtil.e(TAG, "current FrameNumber:" + intFrameNumberLow + " expect FrameNumber:" + getRecvFrameNumber());
                boolean isFrameNumExpected = false;
                // bit 1: update the send frame number, bit 2: update the receive frame number
                int updateFlag = 0;
                // Set when the number shows the frame was already handled. In that case the checks
                // below return 11 once the LRC has passed.
                boolean isFrameNumRetransmit = false;
                // The new counter values are only computed here; they are written after the LRC
                // check passes, so a damaged frame never moves a counter.
                short updateRecvFrameDirect = 0;
                short updateSendFrameDirect = 0;

                // An ACK is expected to carry the send counter plus 1, and the send counter then
                // takes that number. The difference is cast to short so it wraps at 16 bits: a
                // counter of 65535 and an ACK numbered 0 differ by (short) -65535 = 1. An ACK
                // equal to the counter is a repeat.
                if ('A' == byteListReceive) {
                    if ((short) (intCurrentFrameNumber - getSendFrameNumber()) == 1) {
                        isFrameNumExpected = true;
                        updateFlag = 1;
                        updateSendFrameDirect = (short) intCurrentFrameNumber;
                    } else if ((short) (getSendFrameNumber() - intCurrentFrameNumber) == 0) {
                        isFrameNumRetransmit = true;
                        LogUtil.e(TAG, "接收重发应答帧..." + "接收到的 frame = "
                                + intCurrentFrameNumber + " 保存的sendframe = " + getSendFrameNumber());
                    } else {
                        LogUtil.e(TAG, "接收错误应答帧..." + "接收到的 frame = "
                                + intCurrentFrameNumber + " 保存的sendframe = " + getSendFrameNumber());
                    }
                } else if ('D' == byteListReceive) {
                    // The first 'D' frame is accepted whatever its number. After that, a frame
                    // must equal the receive counter; one that is one lower is a repeat. For
                    // example, with a counter of 30, frame 30 is accepted and the counter moves to
                    // 31, and a second frame 30 is then treated as a repeat.
                    boolean isFirstData = isFirstDataPending();
                    if (isFirstData) {
                        isFrameNumExpected = true;
                        updateFlag = 2;
                        updateRecvFrameDirect = (short) (intCurrentFrameNumber + 1);
                    } else if (((short) (intCurrentFrameNumber - getRecvFrameNumber())) == 0) {
                        isFrameNumExpected = true;
                        updateFlag = 2;
                        updateRecvFrameDirect = (short) (intCurrentFrameNumber + 1);
                    } else if ((short) (getRecvFrameNumber() - intCurrentFrameNumber) == 1) {
                        isFrameNumRetransmit = true;
                        LogUtil.e(TAG, "接收DATA重发帧..." + "接收到的 frame = "
                                + intCurrentFrameNumber + " 保存的recvframe = " + getRecvFrameNumber());
                    } else {
                        LogUtil.e(TAG, "接收DATA帧错误..." + "接收到的 frame = "
                                + intCurrentFrameNumber + " 保存的recvframe = " + getRecvFrameNumber());
                    }
                } else if ('P' == byteListReceive) {
                    // A 'P' frame is accepted without a number check and moves the send counter up
                    // by one.
                    isFrameNumExpected = true;
                    updateFlag = 1;
                    updateSendFrameDirect = (short) (getSendFrameNumber() + 1);
                } else {
                    // 'C', 'S', 'N' and 'M' frames are accepted without a number check and leave
                    // both counters unchanged.
                    isFrameNumExpected = true;
                    LogUtil.e(TAG, "接收其他类型不判断..." + "接收frame = "
                            + intCurrentFrameNumber + " 保存recvframe = " + getRecvFrameNumber() +
                            " 保存sendframe = " + getSendFrameNumber());
                }
                frame.setFrameNumber(intCurrentFrameNumber);

                short shortLen = 0;

                // The length is read the same way as in protocol 0, with the low byte masked.
                shortLen = (short) (list.get(i).byteValue() << 8);
                shortLen |= (list.get(i + 1).byteValue()) & 0XFF;
                i += 2;
                LogUtil.d(TAG, "length" + shortLen);

                // command frames carry no data
                if (('A' == byteListReceive) || ('C' == byteListReceive) || ('S' == byteListReceive) || ('N' == byteListReceive)) {
                    if (shortLen != 0) {
                        if (byteListReceive == 'M') {
                            return ERR_IGNORED;
                        }
                        return ERR_LENGTH;
                    }
                } else {
                    // As in protocol 0, this exact size check keeps every later index inside the
                    // list.
                    if (shortLen != (sizeListReceive - HEADER_LENGTH)) {
                        LogUtil.d(TAG, "PACKLIST SIZE=" + sizeListReceive + "Length=" + shortLen);
                        if (byteListReceive == 'M') {
                            return ERR_IGNORED;
                        }
                        return ERR_LENGTH;
                    }
                }
                frame.setDataLength(shortLen);

                List<Byte> listFrame = new ArrayList<Byte>();
                for (int j = 0; j < shortLen; j++) {
                    listFrame.add(list.get((i + j)));
                }
                frame.setData(listFrame);
                i += (int) shortLen;

                // The LRC is stored for now; which value it must match depends on whether the
                // frame ends with ETB or ETX.
                byte LRC = list.get(i++).byteValue();
                frame.setLRC(LRC);

                byte ETXCode = list.get(i++).byteValue();
                // Protocol 1 accepts both end codes: ETB means more frames follow, and ETX closes
                // the message.
                if (ETB_CODE != ETXCode && ETX_CODE != ETXCode) {
                    if (byteListReceive == 'M') {
                        return ERR_IGNORED;
                    }
                    return ERR_ETX;
                }
                frame.setETX(ETXCode);
                LogUtil.d("LRC", "^^^^^^^recv data^^^^^^");
                // An ETB frame carries an LRC over its own fields only, so it can be checked on
                // its own before it is queued.
                if (ETB_CODE == ETXCode) {
                    LogUtil.d(TAG, "Recv Frame ETB");
                    List<Byte> byteList = frame.getData();
                    byteCalculatedLRC = 0;
                    //all type use lrc compare
                    byteCalculatedLRC ^= frame.getFrameType();
                    byteCalculatedLRC ^= (byte) ((frame.getFrameNumber() >> 8) & 0XFF);
                    byteCalculatedLRC ^= (byte) (frame.getFrameNumber() & 0XFF);
                    byteCalculatedLRC ^= (byte) ((frame.getDataLength() >> 8) & 0XFF);
                    byteCalculatedLRC ^= (byte) (frame.getDataLength() & 0XFF);
                    for (int j = 0; j < byteList.size(); j++) {
                        byteCalculatedLRC ^= byteList.get(j);
                    }
                    if (byteCalculatedLRC != frame.getLRC()) {
                        LogUtil.e("LRC", "ETB LRC WRONG " + frame.getFrameType() + " LRC=" + byteCalculatedLRC + ":" + frame.getLRC());
                        return ERR_LRC;
                    } else {
                        LogUtil.d("LRC", "ETB LRC OK" + frame.getFrameType() + " LRC=" + byteCalculatedLRC);
                    }
                    // Tells the caller that more frames of this message are still to come.
                    message.setLastFrame(false);
                    // An accepted chunk is queued and also handed to the caller. Counters are
                    // written only now, after the LRC has passed, and a first 'D' frame ends the
                    // first-data state.
                    if (isFrameNumExpected) {
                        LogUtil.e("LRC", "ETB Add queue");
                        pendingFrames.offer(frame);
                        message.setType(frame.getFrameType());
                        message.setData(frame.getData());
                        message.setFrameNumber(frame.getFrameNumber());
                        LogUtil.e(TAG, "ETB 正确");
                        if ((updateFlag & 1) == 1) {
                            setSendFrameNumber(updateSendFrameDirect);
                            LogUtil.e(TAG, "发送帧号更新 = " + getSendFrameNumber());
                        }
                        if ((updateFlag & 2) == 2) {
                            setRecvFrameNumber(updateRecvFrameDirect);
                            LogUtil.e(TAG, "接收帧号更新 = " + getRecvFrameNumber());
                        }

                        if ('D' == byteListReceive && firstDataPending) {
                            firstDataPending = false;
                            firstFrameNumber = (short) intCurrentFrameNumber;
                            LogUtil.e(TAG, "重置首帧  = " + firstFrameNumber);
                        }
                        return RESULT_MORE_FRAMES;
                    } else {
                        // A repeated ETB frame has passed its LRC check but is not queued, and no
                        // counter moves.
                        if (isFrameNumRetransmit) {
                            // frame was retransmitted
                            return 11;
                        }
                        LogUtil.e(TAG, "FrameNumber is Wrong");
                    }

                    // The frame had an unexpected number that was not a repeat; nothing is queued
                    // and no state changes.
                    return ERR_FRAME_NUMBER;
                } else if (ETX_CODE == ETXCode) {
                    LogUtil.d(TAG, "Recv Frame ETX");
                    message.setLastFrame(true);
                    if (isFrameNumExpected) {
                        List<Byte> allByteList = new ArrayList<Byte>();
                        LogUtil.e("LRC", "ETB num = " + pendingFrames.size());
                        boolean isClacLrc = true;
                        byteCalculatedLRC = (byte) 0;
                        // Queued frames with data of a different type are skipped. The type and
                        // number of the first frame that is not skipped start the LRC, matching
                        // packFrames, which puts the first frame number in the final LRC.
                        for (Frame frameTmp : pendingFrames) {
                            if (frameTmp.getData() != null) {
                                if (frameTmp.getFrameType() != frame.getFrameType()) {
                                    LogUtil.e("LRC", "发现不同TYPE ： " + frame.getFrameType() + " frameType = " + frameTmp.getFrameType());
                                    continue;
                                }
                                allByteList.addAll(frameTmp.getData());
                            }
                            if (isClacLrc) {
                                byteCalculatedLRC ^= frameTmp.getFrameType();
                                byteCalculatedLRC ^= (byte) ((frameTmp.getFrameNumber() >> 8) & 0XFF);
                                byteCalculatedLRC ^= (byte) (frameTmp.getFrameNumber() & 0XFF);
                                isClacLrc = false;
                            }
                        }
                        if (frame.getData() != null) {
                            allByteList.addAll(frame.getData());
                        }
                        // With an empty queue, this frame's own type and number start the LRC, so
                        // a one-frame message is checked exactly as it was packed.
                        if (isClacLrc) {
                            byteCalculatedLRC ^= frame.getFrameType();
                            byteCalculatedLRC ^= (byte) ((frame.getFrameNumber() >> 8) & 0XFF);
                            byteCalculatedLRC ^= (byte) (frame.getFrameNumber() & 0XFF);
                        }
                        // The joined length goes into the LRC. For example, frames 24 (ETB, 100
                        // bytes) and 25 (ETX, 50 bytes) of type 'D' give 'D' ^ 0x00 ^ 24 ^ 0x00 ^
                        // 150 followed by all 150 data bytes.
                        byteCalculatedLRC ^= (byte) ((allByteList.size() >> 8) & 0XFF);
                        byteCalculatedLRC ^= (byte) (allByteList.size() & 0XFF);
                        LogUtil.e(TAG, "All Frame Size" + allByteList.size());
                        for (int j = 0; j < allByteList.size(); j++) {
                            byteCalculatedLRC ^= allByteList.get(j);
                        }
                        LogUtil.d(TAG, "clacLRC:" + byteCalculatedLRC + " compareLRC:" + LRC);

                        // On a match the queue is cleared and the caller receives the joined data
                        // of every chunk in arrival order.
                        if (byteCalculatedLRC == LRC) {
                            LogUtil.e("LRC", "Clear Frame Queue");
                            LogUtil.e(TAG, "ETX 正确");
                            pendingFrames.clear();
                            message.setType(frame.getFrameType());
                            message.setData(allByteList);

                            if ((updateFlag & 1) == 1) {
                                setSendFrameNumber(updateSendFrameDirect);
                                LogUtil.e(TAG, "发送帧号更新 = " + getSendFrameNumber());
                            }
                            if ((updateFlag & 2) == 2) {
                                setRecvFrameNumber(updateRecvFrameDirect);
                                LogUtil.e(TAG, "接收帧号更新 = " + getRecvFrameNumber());
                            }

                            if ('D' == byteListReceive && firstDataPending) {
                                firstDataPending = false;
                                firstFrameNumber = (short) intCurrentFrameNumber;
                                LogUtil.e(TAG, "重置首帧  = " + firstFrameNumber);
                            }
                            LogUtil.d("LRC", "ETX LRC OK " + frame.getFrameType() + " LRC = " + byteCalculatedLRC);
                        } else {
                            LogUtil.e("LRC", "ETX LRC WRONG " + frame.getFrameType());
                            if (byteListReceive == 'M') {
                                return ERR_IGNORED;
                            }
                            return ERR_LRC;
                        }
                    } else {
                        // With an unexpected number, the ETX frame is checked against its own LRC
                        // only. On a match it is delivered as a single-frame message, returning 11
                        // for a repeat and SUCCESS otherwise, and the queue is cleared in both
                        // cases.
                        LogUtil.e(TAG, "FrameNumber is Wrong");
                        // Although kept as an int, every operand is a sign-extended byte, so the
                        // upper 24 bits always equal bit 7 of the result. The comparison with the
                        // byte LRC therefore behaves as a byte comparison.
                        int clacLRC = 0;
                        clacLRC ^= frame.getFrameType();
                        clacLRC ^= (byte) ((frame.getFrameNumber() >> 8) & 0XFF);
                        clacLRC ^= (byte) (frame.getFrameNumber() & 0XFF);
                        clacLRC ^= (byte) ((frame.getDataLength() >> 8) & 0XFF);
                        clacLRC ^= (byte) (frame.getDataLength() & 0XFF);
                        if (frame.getData() != null) {
                            for (int j = 0; j < frame.getData().size(); j++) {
                                clacLRC ^= frame.getData().get(j);
                            }
                        }
                        // The queue is cleared only when this frame's own LRC matches; otherwise
                        // the queued chunks are kept.
                        if (clacLRC == LRC) {
                            int result;
                            if (isFrameNumRetransmit) {
                                // frame was retransmitted
                                result = 11;
                            } else {
                                LogUtil.e(TAG, "ETX 帧号错误，仍然SUCCESS");
                                if ((updateFlag & 1) == 1) {
                                    setSendFrameNumber(updateSendFrameDirect);
                                    LogUtil.e(TAG, "发送帧号更新 = " + getSendFrameNumber());
                                }
                                if ((updateFlag & 2) == 2) {
                                    setRecvFrameNumber(updateRecvFrameDirect);
                                    LogUtil.e(TAG, "接收帧号更新 = " + getRecvFrameNumber());
                                }
                                if ('D' == byteListReceive && firstDataPending) {
                                    firstDataPending = false;
                                    firstFrameNumber = (short) intCurrentFrameNumber;
                                    LogUtil.e(TAG, "重置首帧  = " + firstFrameNumber);
                                }
                                result = SUCCESS;
                            }
                            LogUtil.d("LRC", " - ETX LRC OK " + frame.getFrameType() + " LRC = " + clacLRC);
                            LogUtil.e("LRC", "Clear Frame Queue");
                            pendingFrames.clear();
                            message.setType(frame.getFrameType());
                            message.setData(frame.getData());
                            message.setFrameNumber(frame.getFrameNumber());
                            return result;
                        } else {
                            LogUtil.e("LRC", " - ETX LRC FAIL " + frame.getFrameType());
                            if (byteListReceive == 'M') {
                                return ERR_IGNORED;
                            }
                            return ERR_LRC;
                        }
                    }
                    // Reached only after a joined message has passed its LRC check.
                    return SUCCESS;
                }
            }
        }else{
            return ERR_PROTOCOL;
        }
        return ERR_PROTOCOL;
    }

    /**
     * Builds one frame with no splitting, no preamble and ETX as its end code, numbered with the
     * current send counter; the counter moves up by 8 afterwards. An unknown type returns null
     * before any state changes.
     */
    public static Frame packBluetoothFrame(FrameMessage message) {

        byte commFrameType = message.getType();
        LogUtil.d(TAG, "PackBluetoothFrame--commFrameType=" + (int)commFrameType);

        short dataLength = 0;

        if (commFrameType == 'D' /* 0x44 */) {
            if (message.getData() != null) {
                dataLength = (short) (message.getData().size());
            }
            LogUtil.d(TAG, "PackFrame DATA Length=" + dataLength);
        } else if (commFrameType == 'S' /* 0x53 */) {
            LogUtil.d(TAG, "PackFrame ShutDown");
        } else if (commFrameType == 'C' /* 0x43 */) {
            LogUtil.d(TAG, "PackFrame Cancel");
        } else if (commFrameType == 'A' ) {
            LogUtil.d(TAG, "PackFrame Command");
        } else if (commFrameType == 'N') {
            LogUtil.d(TAG, "PackFrame NAK");
        } else if (commFrameType == 'P' /* 0x50 */) {
            if (message.getData() != null) {
                dataLength = (short) (message.getData().size());
            }
            LogUtil.d(TAG, "PackFrame Paramater Lenght=" + dataLength);
        } else {
            return null;
        }

        // Same LRC layout as a protocol-1 frame: type, frame number, length and data, with STX and
        // ETX left out.
        byte byteLRC = (byte) 0;
        byteLRC ^= commFrameType;   // frame type //
        byteLRC ^= (byte) ((FrameUtil.getSendFrameNumber() >> 8) & 0xFF);
        byteLRC ^= (byte) (FrameUtil.getSendFrameNumber() & 0xFF);
        byteLRC ^= (byte) ((dataLength >> 8) & 0xFF);
        byteLRC ^= (byte) (dataLength & 0xFF);
        for (int i = 0; i < dataLength; i++) {
            byteLRC ^= message.getData().get(i);
        }

        Frame commFrame = new Frame();
        {
            commFrame.setSTX(STX_CODE);
            commFrame.setFrameType(commFrameType);
            commFrame.setFrameNumber(FrameUtil.getSendFrameNumber());
            if (message.getData() != null)
                commFrame.setDataLength((short) (message.getData().size()));
            else
                commFrame.setDataLength((short) 0);
            commFrame.setData(message.getData());
            commFrame.setLRC(byteLRC);
            commFrame.setETX(ETX_CODE);
        }
        commFrame.setPreamble(null);
        // The frame keeps the number it was built with, and the next call gets that number plus 8,
        // wrapped at 16 bits. For example, 65528 is -8 as a short, so the next number is 0.
        short sendThis = (short) FrameUtil.getSendFrameNumber();
        LogUtil.d(TAG, "sendFrameNumber_this=" + (sendThis & 0xffff));
        short sendNext = (short) (sendThis + 8);
        LogUtil.d(TAG, "sendFrameNumber_next=" + (sendNext & 0xffff));
        if (sendNext == 0) {
            setSendFrameNumber((short) 0);
        }else{
            setSendFrameNumber(sendNext);
        }

        return commFrame;
    }

    /**
     * Reads one frame into abyte and returns the byte count. It returns 0 when the six-byte head
     * does not arrive in time or declares a length that does not fit, and -1 when an IOException
     * occurs before anything is read. On timeout it returns whatever has arrived.
     */
    public static int readBluetoothBytes(InputStream input, byte[] abyte, int MLen , int timeOut){

        // timeOut is in milliseconds and is measured from this call, covering both the head read
        // and the body read.
        long startReadTime = System.currentTimeMillis();
        int recvLen = 0;

        int len;
        // Holds the six-byte head; its size is MLen as passed in, so the caller must pass at least
        // 6 for a head to be read.
        byte[] buffer = new byte[MLen];


        LogUtil.d(TAG, "bluetoothReadMsg read...");

        // Counts the head bytes, which are added to recvLen at the end so the result covers head
        // and body together.
        int buffHeadLen = 0;

        // set once the frame head has been read
        boolean isHeadRead = false;
        // set when the head read already holds part of the frame data
        boolean isVar = false;
        while (true) {
            try {

                // Checked on every pass; the loop polls available() and sleeps 10 ms when nothing
                // is waiting.
                if ((System.currentTimeMillis() - startReadTime) >= timeOut) {
                    break;
                }

                // After the head has been read, MLen no longer holds the caller's value but the
                // body still to be read.
                if (recvLen >= MLen) { // received all data, break.
                    break;
                }

                // The stream is polled with available() rather than a blocking read, so the
                // timeout check above keeps running.
                len = input.available();
                if (len != 0) {
                    if (!isHeadRead) {
                        // The head read takes exactly STX, type, number and length (six bytes),
                        // over several reads if needed, so the declared length can be taken from
                        // bytes 4 and 5 and no byte of a later frame is consumed.
                        int headWant = Math.min(6, buffer.length);
                        int headLen = input.read(buffer, 0, headWant);
                        // Keeps reading until six bytes are in, time runs out, or the stream ends;
                        // if the first read returned -1, headLen stays negative and the head check
                        // below fails.
                        while (headLen >= 0 && headLen < headWant
                                && (System.currentTimeMillis() - startReadTime) < timeOut) {
                            if (input.available() == 0) {
                                Thread.sleep(10);
                                continue;
                            }
                            int headRead = input.read(buffer, headLen, headWant - headLen);
                            if (headRead < 0) {
                                break;
                            }
                            headLen += headRead;
                        }
                        buffHeadLen = headLen;
                        if (buffHeadLen < 6) {
                            LogUtil.d(TAG, "head length is less than 6");
                            return 0;
                        }

                        // The declared data length is in bytes 4 and 5. The short cast turns
                        // values of 0x8000 and above negative, so the next check rejects them. For
                        // example, 0x00 and 0x0A give 10.
                        int frameLength = (short) (buffer[4] << 8) | (buffer[5] & 0xFF);
                        LogUtil.d(TAG, "framHeadBuf--recv len=" + buffHeadLen + ",frameLength=" + frameLength);
                        // The whole frame, length plus 8, must fit in abyte. readFrame passes a
                        // 65543-byte buffer, so every length from 0 to 32767 fits there.
                        if (frameLength < 0 || frameLength + HEADER_LENGTH > abyte.length) {
                            LogUtil.d(TAG, "frame length does not fit the receive buffer");
                            return 0;
                        }

                        // The head always fills the first six bytes of abyte; the body is copied
                        // in after it.
                        System.arraycopy(buffer, 0, abyte, 0, 6);
                        MLen = frameLength + 2;

                        if (buffHeadLen >= HEADER_LENGTH) {
                            frameLength += HEADER_LENGTH;
                            if (buffHeadLen >= frameLength) {

                                // receive data frame success in one time of reading.
                                LogUtil.d(TAG, "all frame in one read");
                                System.arraycopy(buffer, 0, abyte, 0, frameLength);
                                return buffHeadLen;
                            }

                            // only receive some of data frame. read data continually.

                            LogUtil.d(TAG, "the readed data len less than frameLength+8,continue read...");
                            System.arraycopy(buffer, 0, abyte, 0, buffHeadLen);
                            isVar = true;
                        }
                    }
                } else {
                    Thread.sleep(10);
                }

                // The head is taken only once. available() is read again here so the same pass can
                // start reading body bytes.
                if (!isHeadRead && len != 0) {
                    len = input.available();
                    isHeadRead = true;
                }
                if (len != 0) {
                    // Body bytes go straight after the head. recvLen counts body bytes only, so it
                    // is also the offset within the body.
                    int destOffset = recvLen + (isVar ? buffHeadLen : 6);
                    // Stops when abyte has no space left, so the copy below cannot overrun it.
                    int room = abyte.length - destOffset;
                    if (room <= 0) {
                        break;
                    }
                    // Never asks for more than the body still missing, so bytes of a following
                    // frame stay in the stream. For example, with MLen 7, recvLen 3 and 10 bytes
                    // available, it reads at most 4.
                    int readSize = (len >= 0 && (recvLen + len) <= MLen) ? len
                            : (MLen - recvLen);
                    byte[] readBuffer = new byte[Math.min(readSize, room)];

                    // read may return fewer bytes than requested; recvLen grows only by the count
                    // actually read.
                    int readLen = input.read(readBuffer);
                    LogUtil.d(TAG, "input.read() success,len=" + readLen);
                    if (readLen != 0) {
                        if (isVar)
                            System.arraycopy(readBuffer, 0, abyte, recvLen + buffHeadLen, readLen);
                        else
                            System.arraycopy(readBuffer, 0, abyte, recvLen + 6, readLen);
                        recvLen += readLen;
                    }
                } else {
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                // -1 is returned only when neither head nor body bytes had arrived; otherwise the
                // bytes read so far are returned.
                e.printStackTrace();
                if(recvLen == 0 && buffHeadLen == 0)
                    recvLen = -1;
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag so the caller can still see that the thread was
                // interrupted.
                Thread.currentThread().interrupt();
                break;
            }
        }

        LogUtil.d(TAG, "receive length:" + recvLen + buffHeadLen);
        // For example, a frame with 5 data bytes gives 6 head bytes plus 7 body bytes (data, LRC,
        // ETX), so 13 is returned.
        recvLen += buffHeadLen;

        return recvLen;

    }



    /**
     * Reads and checks one frame from the stream and returns its type, data and frame number. A
     * bad field throws FrameException with the matching ERR_ code, a failed read throws
     * IOException, and running out of time throws TimeoutException.
     */
    public static FrameMessage readFrame(InputStream input, long timeOut) throws FrameException, TimeoutException, IOException {

        List<Byte> byteList = new ArrayList<Byte>();
        FrameParseState frameParseState = FrameParseState.STX;
        Frame commFrame = new Frame();

        //数据校验用
        byte LRC = 0;

        // The outer time limit runs from here, but each readBluetoothBytes call below also has its
        // own full timeOut.
        long startReadTime = System.currentTimeMillis();

        byte buffer[];
        int recvLen;
        int offset;
        byte readByte;
        short shortLen = 0;
        short shortFrameNumber=0;

        // The parse state, the LRC and the collected data persist across reads, so a frame that
        // arrives over several reads is parsed as one.
        while(System.currentTimeMillis()-startReadTime<=timeOut) {
            buffer = new byte[65543];
            // Each read gets a fresh buffer, so bytes from an earlier read are never parsed a
            // second time.
            recvLen = readBluetoothBytes(input, buffer, buffer.length, (int) timeOut);
            // A return of -1 means the stream failed before any byte arrived. A return of 0 parses
            // nothing and the loop reads again.
            if (recvLen < 0) {
                throw new IOException("Read frame failed");
            }
            LogUtil.d(TAG, "receive data");

            offset = 0;
            // Bytes are handled one at a time; each switch branch reads readByte and sets the
            // state for the next byte.
            while (recvLen > 0) {

                readByte = buffer[offset];
                switch (frameParseState) {
                    case STX:
                        LogUtil.d(TAG, "STX");
                        // There is no search for a later STX: any other first byte ends the read
                        // with an exception.
                        if (STX_CODE != readByte){
                            FrameException frameException = new FrameException("STX is wrong!");
                            frameException.setErrorCode(ERR_STX);
                            throw frameException;
                        }
                        commFrame.setSTX(readByte);
                        frameParseState = FrameParseState.FRAMETYPE;
                        break;
                    case FRAMETYPE:
                        LogUtil.d(TAG, "FRAMETYPE");
                        if (('P' == readByte) || ('S' == readByte) || ('A' == readByte) ||
                                ('N' == readByte) || ('M' == readByte) || ('D' == readByte) ||
                                ('C' == readByte)) {
                            LogUtil.d(TAG, "FRAMETYPE="+readByte);
                            // As in unpackFrame, the LRC starts with the type and does not include
                            // STX.
                            LRC ^= readByte;
                            commFrame.setFrameType(readByte);
                            frameParseState = FrameParseState.FRAMENUMBER_HI;
                        } else {
                            FrameException fe = new FrameException("FrameType is wrong!");
                            fe.setErrorCode(ERR_TYPE);
                            throw fe;
                        }

                        break;
                    case FRAMENUMBER_HI:
                        LogUtil.d(TAG, "FRAMENUMBER_HI");
                        LRC ^= readByte;
                        // Shifting the sign-extended byte fills the high half; the low byte is
                        // ORed in masked in the next state.
                        shortFrameNumber = (short) (readByte << 8);
                        frameParseState = FrameParseState.FRAMENUMBER_LO;
                        break;
                    case FRAMENUMBER_LO:
                        LogUtil.d(TAG, "FRAMENUMBER_LO");
                        // setFrameNumber receives the number masked to 0..65535.
                        shortFrameNumber = (short) ((readByte & 0xFF) | shortFrameNumber);
                        LogUtil.d(TAG, "RcvFrameNumber=" + shortFrameNumber);
                        LRC ^= readByte;
                        commFrame.setFrameNumber(shortFrameNumber & 0xFFFF);
                        frameParseState = FrameParseState.FRAMELENGTH_HI;
                        break;
                    case FRAMELENGTH_HI:
                        LogUtil.d(TAG, "FRAMELENGTH_HI");
                        LRC ^= readByte;
                        shortLen = (short) (readByte << 8);
                        frameParseState = FrameParseState.FRAMELENGTH_LO;
                        break;
                    case FRAMELENGTH_LO:
                        LogUtil.d(TAG, "FRAMELENGTH_LO");
                        shortLen = (short) ((readByte & 0xFF) | shortLen);
                        // Lengths above 2048 are rejected, and so is any length with the high bit
                        // set, because the short cast makes it negative.
                        if (shortLen < 0 || shortLen > 2048) { // 异常终止
                            FrameException fe = new FrameException("FrameLength is wrong!");
                            fe.setErrorCode(ERR_LENGTH);
                            throw fe;
                        }
                        LogUtil.d(TAG, "frameLength="+shortLen);
                        LRC ^= readByte;
                        commFrame.setDataLength(shortLen);
                        frameParseState = FrameParseState.FRAMEDATA;
                        break;
                    case FRAMEDATA:
                        // Data bytes are added until the declared length is reached, and then the
                        // state moves to LRC.
                        if (byteList.size() < shortLen) {
                            LRC ^= readByte;
                            byteList.add(readByte);
                        }
                        // With a zero length, the byte seen here is already the LRC: nothing is
                        // added, the state becomes FRAMELRC, and the check after the switch keeps
                        // the offset on this byte so it is read again as the LRC.
                        if (byteList.size() == shortLen) {
                            LogUtil.d(TAG, "FRAMEDATA");
                            commFrame.setData(byteList);
                            frameParseState = FrameParseState.FRAMELRC;
                        }
                        break;
                    case FRAMELRC:
                        LogUtil.d(TAG, "FRAMELRC");
                        byte compareLRC = readByte;
                        LogUtil.e(TAG, "offset:"+offset);
                        // The compared value is the XOR of type, number, length and data built up
                        // in the states above.
                        if ((LRC != compareLRC)) { // 异常终止
                            FrameException fe = new FrameException("FrameLRC is wrong!"+" calcLRC:"+LRC+" compareLRC:"+compareLRC);
                            fe.setErrorCode(ERR_LRC);
                            throw fe;
                        }
                        commFrame.setLRC(readByte);
                        frameParseState = FrameParseState.FRAMEETX;
                        break;
                    case FRAMEETX:
                        LogUtil.d(TAG, "FRAMEETX");
                            if (ETX_CODE != readByte) { // 异常终止
                                FrameException fe = new FrameException("ETX is wrong!");
                                fe.setErrorCode(ERR_ETX);
                                throw fe;
                            }
                            commFrame.setETX(readByte);
                            // The method returns as soon as ETX is read, so any bytes after it in
                            // this buffer are not kept.
                            FrameMessage message = new FrameMessage(commFrame.getFrameType(), commFrame.getData());
                            message.setFrameNumber(commFrame.getFrameNumber());
                            return message;
                    default:
                        break;
                }
                // a frame without data has no data byte: the current byte is its LRC
                if(frameParseState == FrameParseState.FRAMELRC && shortLen==0){
                    continue;
                }
                // Moves on to the next byte, except in the zero-length case handled just above.
                recvLen -= 1;
                offset += 1;
            }
        }
        LogUtil.d(TAG, "Timeout");
        // Reached only when the outer time limit runs out before an ETX byte.
        throw new TimeoutException("Unpack frame timeout");
    }

    /**
     * The states follow the order of the fields on the wire, from STX to ETX.
     */
    private enum FrameParseState {

        STX, FRAMETYPE, FRAMENUMBER_HI, FRAMENUMBER_LO,
        FRAMELENGTH_HI, FRAMELENGTH_LO,
        FRAMEDATA, FRAMELRC, FRAMEETX
    }

    // message return codes for bit format
    public static final int ERR_BIT_LENGTH = -6;
    /**
     * These codes come from the bit decoders and name the check that failed: character, start bit,
     * parity bit or stop bit.
     */
    public static final int ERR_BIT_CHAR = -7;
    public static final int ERR_BIT_START = -8;
    public static final int ERR_BIT_PARITY = -9;
    public static final int ERR_BIT_STOP = -10;
    public static  final int ERR_IGNORED_MESSAGE = ERR_IGNORED;

    /**
     * One group holds 1 start bit, 8 data bits, 1 parity bit and 1 stop bit.
     */
    public static final int BITS_PER_FRAME = 11;

    public static final int MAX_RETRIES = 12;

    /**
     * Encodes each byte as 11 bits: start 0, the data bits least significant first, an even-parity
     * bit, then stop 1. For example, 0x03 becomes 0, 1 1 0 0 0 0 0 0, 0, 1. Because the last bit
     * written is the set stop bit, length() of the result is exactly 11 times the byte count, and
     * 0 for an empty list.
     */
    public static BitSet bytesToBits(List<Byte> list){
        BitSet bs = new BitSet();
        Byte b = (byte) 0;
        int i;
        int k = 0;
        for (i=0; i<list.size(); ++i) {
            // calculate framming bits
            b = list.get(i);
            // A BitSet bit is false unless set, so this call mainly moves k past the start bit.
            bs.set(k++, false); // start bit

            int parity = 0;
            for (int byteBit = 0; byteBit < 8; ++byteBit) {
                if ((b & (1<<byteBit)) == 0) {
                    bs.set(k++, false);
                } else {
                    bs.set(k++, true);
                    ++parity;
                }
            }

            // The parity bit makes the total number of ones in data plus parity even.
            if ((parity % 2) == 0)
                bs.set(k++, false);	// Even Parity
            else
                bs.set(k++, true);
            // The stop bit is always 1.
            bs.set(k++, true);	// stop bit
        }
        return bs;
    }

    /**
     * Decodes len values from input, each 0 or 1, as groups of 11 bits into output. It returns
     * SUCCESS, the code of the first bad group, or ERR_IGNORED_MESSAGE when that bad group is
     * among the first five.
     */
    public static int bitsToBytes(int[] input, int len, List<Byte> output) {
        int startIndex = 0;
        int errorCode = 0;
        int parity = 0;
        byte frameByte = (byte) 0;

        int nofUsableBits = 0;
        int leftMargin = 0;

        int[] frame = new int[BITS_PER_FRAME]; // array of frame bits

        // A trailing partial group is dropped. For example, len 25 leaves 22 usable bits, which
        // decode to two bytes.
        leftMargin = len % BITS_PER_FRAME;
        nofUsableBits = len - leftMargin; // only whole frames please

        // After the margin is removed, the remainder check always passes, so this only rejects
        // input of fewer than 11 bits.
        if (nofUsableBits <= 0 || nofUsableBits % BITS_PER_FRAME != 0) {
            return ERR_BIT_LENGTH;
        }

        // process frames from unpacked block
        while (startIndex < nofUsableBits) {
            // Copies one group so its bit positions can be read from 0 to 10.
            System.arraycopy(input, startIndex, frame, 0, BITS_PER_FRAME);

            // process one frame
            frameByte = 0;
            errorCode = 0;
            parity = 0;
            int frameIndex = 0;
            for (frameIndex = 0; frameIndex < frame.length; ++frameIndex) {
                // Position 0 is the start bit, positions 1 to 8 are data bits 0 to 7, position 9
                // is parity and position 10 is the stop bit.
                if (frameIndex == 0
                        && frame[frameIndex] != 0) {

                    errorCode = ERR_BIT_START;
                    break;

                } else if (frameIndex == (BITS_PER_FRAME - 2)) {
                    // parity bit: even parity over the eight data bits
                    int parityBit = parity % 2;
                    // The parity bit must equal the count of ones among the data bits modulo 2.
                    if ((parityBit == 0 && frame[frameIndex] != 0)
                            || (parityBit == 1 && frame[frameIndex] != 1)) {

                        errorCode = ERR_BIT_PARITY;
                        break;

                    }

                } else if (frameIndex == (BITS_PER_FRAME - 1)
                        && frame[frameIndex] != 1) {

                    errorCode = ERR_BIT_STOP;
                    break;

                } else if (frame[frameIndex] == 1) {
                    ++parity;
                    // The compound assignment narrows the result back to a byte, so data bit 7
                    // (position 8) becomes the sign bit.
                    frameByte |= 1 << (frameIndex - 1);
                }
            }

            // Decoding stops at the first bad group; bytes decoded before it stay in output.
            if (errorCode != 0) {
                break;
            }

            // Each good group adds one byte to output.
            output.add((byte) frameByte);
            startIndex += BITS_PER_FRAME;
        }

        if (errorCode != SUCCESS) {
            LogUtil.e(TAG, "BIT2FRAME FAILED:" + errorCode + " " + startIndex);

        }

        // startIndex is a multiple of 11, so a value below 50 means the failing group was one of
        // the first five (offsets 0, 11, 22, 33, 44).
        if ((errorCode != SUCCESS && startIndex < 50)) {
            //IGNORE THE ERROR IF THE START INDEX IS SMALL.
            return ERR_IGNORED_MESSAGE;
        }

        return errorCode;
    }


    /**
     * Decodes a string of '0' and '1' characters with the same 11-bit layout as bitsToBytes.
     * Unlike bitsToBytes, it returns the first error found without an ignore rule, and it rejects
     * any other character with ERR_BIT_CHAR.
     */
    public static int bitStringToBytes(String bitstring,List<Byte> ret) {

        BitSet bitSet = new BitSet();

        // As in bitsToBytes, a trailing partial group is cut off before decoding.
        int leftMargin = bitstring.length() % BITS_PER_FRAME; //last could be frame containing random garbage
        if (leftMargin != 0) {
            bitstring = bitstring.substring(0, bitstring.length() - leftMargin); // only whole frames please
        }

        // After trimming, only strings shorter than 11 characters reach this error.
        if (bitstring.length() == 0 || bitstring.length() % BITS_PER_FRAME != 0) {
            return ERR_BIT_LENGTH;
        }

        // The whole string is checked before any byte is decoded, so ERR_BIT_CHAR leaves ret
        // untouched.
        for (int i=0;i<bitstring.length();i++){
            if(bitstring.charAt(i)=='1'){
                bitSet.set(i,true);
            }
            else if(bitstring.charAt(i)=='0'){
                bitSet.set(i,false);
            }
            else{
                return ERR_BIT_CHAR;
            }
        }

        {
            int startIndex = 0;
            byte ch = 0;
            BitSet charset;
            int parity = 0;
            while (startIndex < bitstring.length()){
                ch = 0;
                parity = 0;
                // BitSet.get(from, to) returns a new set indexed from 0, so positions 0 to 10 map
                // exactly as in bitsToBytes.
                charset = bitSet.get(startIndex, startIndex+BITS_PER_FRAME);
                for(int i=0;i<BITS_PER_FRAME;i++){
                    // A set start bit ends decoding at once; bytes from earlier groups stay in
                    // ret.
                    if(i==0 && charset.get(i)){
                        return ERR_BIT_START;
                    }
                    else if(i == BITS_PER_FRAME-2){
                        // parity bit: even parity over the eight data bits
                        int parityBit = parity % 2;
                        // Same even-parity rule as bitsToBytes: the parity bit must equal the
                        // count of data ones modulo 2.
                        if ((parityBit == 0 && charset.get(i)) || (parityBit == 1 && !charset.get(i))) {
                            return ERR_BIT_PARITY;
                        }
                    }
                    else if(i == BITS_PER_FRAME -1 && !charset.get(i)){
                        return ERR_BIT_STOP;
                    }
                    else{
                        if(charset.get(i)){
                            ++parity;
                            ch |= 1 << (i - 1);
                        }
                    }
                }
                // One byte per 11-character group; for example, a 22-character string adds two
                // bytes.
                ret.add(ch);
                startIndex+=BITS_PER_FRAME;
                charset.clear();
            }
        }

        // Reached only when every group has passed its start, parity and stop checks.
        return SUCCESS;
    }

}
