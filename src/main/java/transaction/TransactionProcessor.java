/*
 * Builds ISO 8583 style requests for a card terminal, has the card reader compute a MAC over each
 * one, sends them over a transport channel and checks the replies. A start method clears the
 * shared request table, sets MTI 0200 and picks a builder from processingCode and the reversal
 * flag. The builder packs the message and asks the reader for a MAC, with this object as the
 * listener. When that MAC arrives, a new thread writes it into the packed message, sends the
 * message, asks the reader for a MAC over the reply and passes both to the matching verify method.
 * Each verify method copies reply fields into public fields and reports an int status through the
 * TransactionCallback. Reader and parse errors go to the TradeStatusListener instead.
 */
package transaction;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;

import com.pos.core.AmountFormatter;
import com.pos.core.ByteCursor;
import com.pos.core.HexUtil;

import event.TradeStatusListener;
import event.TransactionCallback;

import channel.ChannelException;
import channel.TransportChannel;

import response.PanPacker;
import response.ResponseException;
import response.ResponseTable;

import java.io.UnsupportedEncodingException;

/**
 * Receives the reader's MAC for the outgoing request only; reply MACs go to anonymous listeners
 * created in dispatchMacRequest. Inputs and results are public mutable fields: the caller fills
 * them before starting and reads them inside the callbacks.
 */
public class TransactionProcessor implements BasicReaderListeners.CalcMacListener {
    /**
     * Sends the packed request and returns the reply. Each start method releases it in its finally
     * block.
     */
    public TransportChannel transport = null;
    /**
     * Taken from LandiMPOS.getInstance in the context constructors, and used for both the request
     * MAC and the reply MAC.
     */
    private LandiMPOS mposReader = null;
    /**
     * Set only by startWithHandler. If the reader fails on a reversal reply's MAC, it is sent
     * empty message 1.
     */
    private Handler handler = null;

    //交易相关信息
    public String traceNo = "";
    public String pan = "";
    public String cardSeqNo = "";
    /**
     * Selects the flow in both start methods and in dispatchMacRequest. The values 310000, 190000,
     * 000000 and 200000 are handled; any other value builds and sends nothing. The default 190000
     * takes the balance path.
     */
    public String processingCode = "190000";
    public String extraField1 = "";
    public String extraField2 = "";
    public String track2Data = "";
    public String track3Data = "";
    /**
     * Packed with pan by PanPacker.packPan into field 52, but only when pinBlock is null and this
     * text is not empty.
     */
    public String pinText = "";
    /**
     * When non-null it is sent as field 52 in place of a block packed from pinText. In the balance
     * and transfer builders it also adds field 26, and, under their conditions, field 53.
     */
    public byte[] pinBlock = null;
    public String terminalId = "";
    public String merchantId = "";
    /**
     * Hex text turned into bytes by HexUtil.gbkHexToBytes for field 55. When it is non-empty, the
     * transfer, consume and void builders switch the field 22 prefix from 02 to 05.
     */
    public String icData = "";
    /**
     * Sent as field 60 by every builder.
     */
    public String batchData = "";
    public String panExtended = "";
    public String additionalData = "";
    /**
     * Used only by the void builder, which sets field 61 even when this is empty.
     */
    public String field61Data = "";
    public String amount = "";
    /**
     * Used by the consume and void builders, which send it as field 62 only when it is longer than
     * one character.
     */
    public String field62Data = "";
    public String transDate = "";
    public String transTime = "";
    public String acquirerId = ""; //金融机构标识
    public String retrievalRef = ""; //检索参考

    //交易相关返回信息
    public String responseCode = "";
    /**
     * Set by the verify methods from field 56 or the code table, and by parseBalance with the
     * balance text.
     */
    public String message = "";
    public String cardTypeCode = "T01";
    /**
     * Raw field 54 from a successful balance or transfer reply, and the input of parseBalance.
     */
    public byte[] balanceData = null;
    public byte[] responseIcData = null;
    public String settlementDate = ""; //清算日期
    public String responseExtra = ""; //附加响应数据
    /**
     * Fixed at construction. With processing code 000000 or 200000 it selects the 0400 builders
     * and their verify methods.
     */
    private boolean reversal = false; //是否是冲正
    public String responsePan = "";
    public String authCode = "";
    public String expiryDate = "";
    /**
     * Stays "0.00" until parseBalance formats a value from field 54.
     */
    public String balance = "0.00";

    /**
     * The amount argument of a start method is stored here and passed unchanged to transport.send;
     * it does not change the amount field.
     */
    private String inputData = null;
    private int inputFlags = -1;

    /**
     * The last packed request. dispatchMacRequest overwrites its last 8 bytes with the MAC before
     * sending it.
     */
    private byte[] packedMessage = null;
    private TradeStatusListener listener = null;
    private TransactionCallback callback = null;
    /**
     * Only checked for null, in buildReversalRequest.
     */
    public TransactionMarker secureChannel;
    /**
     * Static, so it is shared by every instance. When non-null it replaces track2Data as field 35
     * in the transfer and consume builders. Both start methods reset it to null in finally, so it
     * applies to one start call only.
     */
    public static byte[] track2Override = null;
    public static byte[] track3Override = null;
    private final String logTag = "TransFinance";

    /**
     * Reused for every request. The start methods clear it before building, so fields from an
     * earlier request are not sent again.
     */
    private ResponseTable requestPacket = new ResponseTable();
    /**
     * Reused by the verify methods; each one unpacks the reply into it.
     */
    private ResponseTable responsePacket = new ResponseTable();


    /**
     * Leaves transport, reader, listener and callback null.
     */
    public TransactionProcessor(){
        reversal = false;
    }

    /**
     * Reversal stays false, so codes 000000 and 200000 run the consume and void paths.
     */
    public TransactionProcessor(Context ctx, TransportChannel chan, TradeStatusListener l, TransactionCallback cb) {
        this.transport = chan;
        this.mposReader = LandiMPOS.getInstance(ctx);
        this.reversal = false;
        this.listener = l;
        this.callback = cb;
    }

    public TransactionProcessor(Context ctx, TransportChannel chan, TradeStatusListener l, TransactionCallback cb, boolean reversal) {
        this.mposReader = LandiMPOS.getInstance(ctx);
        this.transport = chan;
        this.reversal = reversal;
        this.listener = l;
        this.callback = cb;
    }

    //1.生成报文
    //2.计算MAC
    //3.发送后台
    //4.检查回复报文
    //  4.1 校验MAC
    //  4.2 校验报文是否合法


    /*---------------- 查余额功能相关方法 ----------------*/
    //构造查余额请求报文
    private void buildAuthRequest() throws UnsupportedEncodingException, ChannelException, ResponseException {
        // Builds the balance-inquiry request on top of the MTI 0200 that the start method set.
        // Field 2 is set even when pan is empty, and field 34 always carries panExtended.
        requestPacket.setField(2, pan);
        requestPacket.setField(3, processingCode);
        requestPacket.setField(11, traceNo);

        // Field 22 ends in 2 when there is no PIN of either form and in 1 otherwise, giving 022 or
        // 021.
        if (pinBlock == null && pinText.length() == 0) {
            requestPacket.setField(22, "022");
        } else {
            requestPacket.setField(22, "021");
        }

        requestPacket.setField(25, "00");
        // Field 26 depends only on pinBlock; a PIN given as pinText does not add it.
        if (pinBlock != null) {
            requestPacket.setField(26, "06");
        }

        requestPacket.setField(34, panExtended);
        if (track2Data.length() > 0) {
            requestPacket.setField(35, track2Data);
        }
        if (track3Data.length() > 0) {
            requestPacket.setField(36, track3Data);
        }

        // A ready pinBlock is used before pinText. With neither, field 52 is left out.
        if (pinBlock != null) {
            requestPacket.setField(52, pinBlock);
        } else if (pinText.length() > 0) {
            byte[] pinblk = PanPacker.packPan(pinText, pan);
            requestPacket.setField(52, pinblk);
        }

        requestPacket.setField(41, terminalId);
        requestPacket.setField(42, merchantId);
        if (additionalData.length() > 0) {
            requestPacket.setField(48, additionalData);
        }
        // Every builder sends the fixed value 156 as field 49.
        requestPacket.setField(49, "156");

        if (pinBlock != null) {
            requestPacket.setField(53, "1000000000000000");
        }

        requestPacket.setField(60, batchData);
        // Field 64 gets an 8-character placeholder. After the reader returns the MAC,
        // dispatchMacRequest writes 8 MAC bytes over the last 8 bytes of the packed message.
        requestPacket.setField(64, "00000000");

        packedMessage = requestPacket.pack();

        // The MAC input skips the first 11 bytes and the last 8. For a 100-byte message that is 81
        // bytes, offsets 11 to 91. A message shorter than 19 bytes gives a negative array size,
        // which the start method's general catch handles.
        byte[] macdata = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, macdata, 0, macdata.length);
        // Passing this makes onCalcMacSucc below continue the flow once the reader returns the
        // MAC.
        mposReader.calculateMac(macdata, this);
    }

    /**
     * Parses a balance reply whose MAC macMatches has already checked. A response code other than
     * "00" reports 1 and leaves only responseCode set; a passing reply reports 0. The header is
     * checked in the order MTI, trace, terminal, merchant, and the first mismatch reports -2 to -5.
     */
    private void handleAuthResponse(byte[] response) throws UnsupportedEncodingException, ResponseException {
        // Unpacks into the shared responsePacket. macMatches has already unpacked the same bytes
        // into its own table.
        responsePacket.unpack(response);
        responseCode = responsePacket.getField(39);
        // The response code is checked before the header, so a declined reply reports 1 even if
        // its MTI or trace number differ.
        if (!responseCode.equals("00")) {
            callback.onAuthResult(1, this);
            return;
        }
        if (!responsePacket.getMti().equals("0210")) {
            callback.onAuthResult(-2, this);
            return;
        } else if (!responsePacket.getField(11).equals(traceNo)) {
            callback.onAuthResult(-3, this);
            return;
        } else if (!responsePacket.getField(41).equals(terminalId)) {
            callback.onAuthResult(-4, this);
            return;
        } else if (!responsePacket.getField(42).equals(merchantId)) {
            callback.onAuthResult(-5, this);
            return;
        } else {
            // Callers read these fields and the message set by parseBalance.
            transDate = responsePacket.getField(13);
            transTime = responsePacket.getField(12);
            acquirerId = responsePacket.getField(32);
            retrievalRef = responsePacket.getField(37);
            balanceData = responsePacket.getFieldBytes(54);
            ByteCursor.printWithLabel("Field54", balanceData);

            //解析余额域返回数据
            parseBalance();
            // parseBalance catches encoding errors itself, so 0 is reported even if balance and
            // message were not updated.
            callback.onAuthResult(0, this);
        }
    }

    /*----------------转账功能相关方法---------------------*/
//构造转账请求报文
    private void buildTransferRequest() throws UnsupportedEncodingException, ChannelException, ResponseException {
        // Transfer request. Unlike the balance builder, it sends field 2 only when pan is
        // non-empty.
        if(pan!=null && pan.length()>0)        requestPacket.setField(2, pan);
        requestPacket.setField(3, processingCode);
        requestPacket.setField(11, traceNo);

        // With non-empty icData and a pinBlock, field 22 becomes 051; with no icData and no PIN of
        // either form it becomes 022.
        String field22 = "02";
        if (icData!=null && icData.length() > 0) {
            field22 = "05";
        }

        if(pinBlock==null && pinText.length()==0) {
            requestPacket.setField(22, field22 + "2");
        } else {
            requestPacket.setField(22, field22 + "1");
        }

        if (cardSeqNo!=null && cardSeqNo.length() > 0) {
            // Left-pads to four digits: "1" takes "000" and becomes "0001", "12" takes "00" and
            // becomes "0012", and four or more characters are kept as they are.
            if (cardSeqNo.length() < 4) {
                // The padded value is written back to cardSeqNo, so it stays on the object after
                // this call.
                cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
            }
            requestPacket.setField(23, cardSeqNo);
        }

        requestPacket.setField(25, "00");

        if (pinBlock != null) {
            requestPacket.setField(26, "06");
        }

        // The static track2Override wins over track2Data, but only when track2Data itself is
        // non-empty.
        if (track2Data.length() > 0) {
            if(track2Override == null){
                requestPacket.setField(35, track2Data);
            } else {
                requestPacket.setField(35, track2Override);
            }
        }

        // Same rule for track 3: the override is used only when track3Data is present.
        if (track3Data!=null && track3Data.length() > 0) {
            if(track3Override != null){
                requestPacket.setField(36, track3Override);
            } else {
                requestPacket.setField(36, track3Data );
            }
        }

        if (pinBlock != null) {
            requestPacket.setField(52, pinBlock);
        } else if (pinText.length() > 0) {
            byte[] pinblk = PanPacker.packPan(pinText, pan);
            requestPacket.setField(52, pinblk);
        }
        requestPacket.setField(41, terminalId);
        requestPacket.setField(42, merchantId);
        // Field 46 is the literal T01, not the value of cardTypeCode.
        requestPacket.setField(46, "T01");
        requestPacket.setField(49, "156");
        if (icData!=null && icData.length() > 0) {
            requestPacket.setField(55, HexUtil.gbkHexToBytes(icData));
        }

        // This tests icData for null only. Unlike the non-empty tests above, an empty icData here
        // counts as present and suppresses field 53.
        if (pinBlock != null && icData == null) {
            requestPacket.setField(53, "1000000000000000");
        }

        requestPacket.setField(60, batchData);
        requestPacket.setField(64, "00000000");

        //数据打包
        packedMessage = requestPacket.pack();

        //计算MAC
        byte[] macdata = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, macdata, 0, macdata.length);
        mposReader.calculateMac(macdata, this);
    }

    /**
     * Checks the reply of the 310000 branch. The MAC is compared first, then the response code,
     * then the header. A code other than "00" sets message from field 56, or from the code table
     * when field 56 is absent, and reports 1; a passing reply reports 0.
     */
    private void verifyAuthResponse(byte[] response, byte[] macData) throws UnsupportedEncodingException, ResponseException {
        responsePacket.unpack(response);

        //比较MAC
        String macInResponse = responsePacket.getFieldText(64);
        String hexMac = ByteCursor.toHexString(macData, 0, macData.length);
        // The reader's MAC is turned into hex text, and that text must be a prefix of field 64's
        // text. A missing field 64 also fails the check.
        if (macInResponse == null || !macInResponse.startsWith(hexMac)) {
            System.out.println("MAC错");
            callback.onAuthVerifyResult(-1, this);
            return;
        }

        responseCode = responsePacket.getField(39);
        if (!responseCode.equals("00")) {
            message = responsePacket.getField(56);
            if (message == null) {
                // Unlike the consume path, this fallback message is only the table text, without
                // the code in front.
                message = ResponseTable.getResponseMessage(responseCode);
            }
            callback.onAuthVerifyResult(1, this);
            return;
        }

        if (!responsePacket.getMti().equals("0210")) {
            callback.onAuthVerifyResult(-2, this);
            return;
        } else if (!responsePacket.getField(11).equals(traceNo)) {
            callback.onAuthVerifyResult(-3, this);
            return;
        } else if (!responsePacket.getField(41).equals(terminalId)) {
            callback.onAuthVerifyResult(-4, this);
            return;
        } else if (!responsePacket.getField(42).equals(merchantId)) {
            callback.onAuthVerifyResult(-5, this);
            return;
        } else {

            transDate = responsePacket.getField(13);
            transTime = responsePacket.getField(12);
            acquirerId = responsePacket.getField(32);
            retrievalRef = responsePacket.getField(37);
            // The transfer branch also reads field 54 and runs parseBalance, so on success message
            // ends up as the balance text.
            balanceData = responsePacket.getFieldBytes(54);
            ByteCursor.printWithLabel("Field54", balanceData);

            //解析余额域返回数据
            parseBalance();
            callback.onAuthVerifyResult(0, this);
        }
    }

    /*----------------转账功能相关方法结束---------------------*/


    private void buildMacRequest() throws UnsupportedEncodingException, ChannelException, ResponseException {
        // Consume request. Every field comes from packRequest on the shared table, and the MAC
        // slice is taken the same way as in the other builders.
        packedMessage = packRequest(requestPacket);

        byte[] macdata = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, macdata, 0, macdata.length);
        mposReader.calculateMac(macdata, this);
    }

    //验证消费返回报文
    private void verifyConsumeResponse(byte[] response, byte[] macData) throws UnsupportedEncodingException, ResponseException {
        // Consume reply check through onConsumeResult: -1 for a MAC mismatch, -2 for any header
        // mismatch, and 0 both for a declined code and for a matched reply.
        responsePacket.unpack(response);

        //比较MAC
        String macInResponse = responsePacket.getFieldText(64);
        String hexMac = ByteCursor.toHexString(macData, 0, macData.length);
        if (macInResponse == null || !macInResponse.startsWith(hexMac)) {
            System.out.println("MAC错");
            callback.onConsumeResult(-1, this);
            return;
        }
        responseCode = responsePacket.getField(39);
        if (!responseCode.equals("00")) {
            message = responsePacket.getField(56);
            if (message == null) {
                // With field 56 absent, message is the code, two spaces and the table text. The 0
                // reported next is the same value a success reports, so responseCode is what tells
                // them apart.
                message = responseCode + "  " + ResponseTable.getResponseMessage(responseCode);
            }
            callback.onConsumeResult(0, this);
            return;
        }

        // Set before the header checks, so a -2 report still carries this success text.
        message = "交易成功";
        if (!responsePacket.getMti().equals("0210")) {
            callback.onConsumeResult(-2, this);
            return;
        } else if (!responsePacket.getField(11).equals(traceNo)) {
            callback.onConsumeResult(-2, this);
            return;
        } else if (!responsePacket.getField(41).equals(terminalId)) {
            callback.onConsumeResult(-2, this);
            return;
        } else if (!responsePacket.getField(42).equals(merchantId)) {
            callback.onConsumeResult(-2, this);
            return;
        } else {
            // On success only, this stores the reply's field 55 bytes, the PAN echo, settlement
            // date and field 44.
            responseIcData = responsePacket.getFieldBytes(55);
            responsePan = responsePacket.getField(2);
            settlementDate = responsePacket.getField(15);
            transTime = responsePacket.getField(12);
            transDate = responsePacket.getField(13);
            acquirerId = responsePacket.getField(32);
            retrievalRef = responsePacket.getField(37);
            responseExtra = responsePacket.getField(44);
            callback.onConsumeResult(0, this);
        }

    }

    //构造消费请求报文
    private byte[] packRequest(ResponseTable packet) throws UnsupportedEncodingException {
        // Fills the given table for a consume request and returns the packed bytes. It does not
        // touch packedMessage; buildMacRequest stores the result.
        packet.setField(2, pan);
        packet.setField(3, processingCode);
        packet.setField(4, amount);
        packet.setField(11, traceNo);

        String field22 = "02";
        if (icData!=null && icData.length() > 0) {
            field22 = "05";
        }

        // True only when pinBlock's hex text is sixteen F characters. Such a block is treated like
        // having no PIN: field 22 ends in 2 and fields 26 and 52 are left out.
        boolean isCompsuite =  HexUtil.bytesToHex(pinBlock).equals("FFFFFFFFFFFFFFFF");

        if(isCompsuite) {
            packet.setField(22, field22 + "2");
        } else {
            packet.setField(22, field22 + "1");
        }

        if (cardSeqNo!=null && cardSeqNo.length() > 0) {
            if (cardSeqNo.length() < 4) {
                cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
            }
            packet.setField(23, cardSeqNo);
        }

        packet.setField(25, "00");


        // Only values of two or more characters are sent, so a single character is skipped.
        if(field62Data.length() > 1) {
            packet.setField(62, HexUtil.gbkHexToBytes(field62Data));
        }

        if(!isCompsuite) {
            packet.setField(26, "06");
        }

        if (track2Data.length() > 0) {
            if(track2Override == null){
                packet.setField(35, track2Data);
            } else {
                packet.setField(35, track2Override);
            }
        }

        if (track3Data != null && track3Data.length() > 0) {
            if(track3Override != null){
                packet.setField(36,track3Override);
            } else {
                packet.setField(36,track3Data);
            }
        }

        // When isCompsuite is false, pinBlock is sent as it is, otherwise pinText is packed with
        // pan. With neither, field 52 is left out.
        if(!isCompsuite) {
            if (pinBlock != null) {
                packet.setField(52, pinBlock);
            } else if (pinText.length() > 0) {
                packet.setField(52, PanPacker.packPan(pinText, pan));
            }
        }
        packet.setField(41, terminalId);
        packet.setField(42, merchantId);
        packet.setField(46, "T01");
        // Consume requests send the fixed value 1 as field 48, while the balance request sends
        // additionalData there.
        packet.setField(48, "1");
        packet.setField(49, "156");
        if (icData != null && icData.length() > 0) {
            packet.setField(55, HexUtil.gbkHexToBytes(icData));
        }
        packet.setField(60, batchData);
        packet.setField(64, "00000000");

        //数据打包
        return packet.pack();
    }

    /*----------------消费冲正功能相关方法---------------------*/
    private void buildReversalRequest()
            throws UnsupportedEncodingException, ChannelException, ResponseException {

        // Replaces the MTI 0200 set by the start method with 0400. Field 22 is fixed at 021 and
        // field 26 at 06, whatever PIN data exists.
        requestPacket.setMti("0400");
        requestPacket.setField(2, pan);
        requestPacket.setField(3, processingCode);
        requestPacket.setField(4, amount);
        requestPacket.setField(11, traceNo);
        requestPacket.setField(22, "021"); //field22  pos entry mode 系统输入方式
        requestPacket.setField(25, "00"); //field25 pos condition code 系统输入条件

        requestPacket.setField(26, "06");

        // Track 2 is sent only when secureChannel is set, as the raw bytes of the string; without
        // it, field 35 is left out.
        if (track2Data.length() > 0 && secureChannel != null) {
            requestPacket.setField(35, track2Data.getBytes());
        }

        // Track 3 is sent whenever it is present: as bytes when secureChannel is set, and as a
        // string otherwise.
        if (track3Data.length() > 0) {
            if(secureChannel != null){
                requestPacket.setField(36, track3Data.getBytes());
            } else {
                requestPacket.setField(36, track3Data);
            }
        }

        requestPacket.setField(39, responseCode);
        requestPacket.setField(41, terminalId);
        requestPacket.setField(42, merchantId);
        requestPacket.setField(46, "T01");
        requestPacket.setField(49, "156");//currency_code 交易货币代码
        requestPacket.setField(60, batchData);
        requestPacket.setField(64, "00000000");

        packedMessage = requestPacket.pack();

        byte[] macdata = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, macdata, 0, macdata.length);
        mposReader.calculateMac(macdata, this);
    }

    /*----------------冲正功能相关方法结束---------------------*/

    private void verifyReversalResponse(byte[] response, byte[] macData)
            throws UnsupportedEncodingException, ResponseException {
        // MAC mismatch reports -1 and sets message. Codes "T5" and "12" report -3. Any other
        // non-"00" code reports 0, and the caller reads responseCode.
        responsePacket.unpack(response);

        //比较MAC
        String macInResponse = responsePacket.getFieldText(64);
        String hexMac = ByteCursor.toHexString(macData, 0, macData.length);
        if (macInResponse == null || !macInResponse.startsWith(hexMac)) {
            Log.v(logTag, "MAC错");
            message = "MAC错";
            callback.onReversalResult(-1,this);
            return;
        }
        responseCode = responsePacket.getField(39);
        if (responseCode.equals("00")) {
            // Header checks run only for code 00, and the reply must carry MTI 0410. Each mismatch
            // sets its own English message but reports the same -2.
            if (!responsePacket.getMti().equals("0410")) {
                Log.v(logTag, "MSGID错");
                message = "MSGID IS ERROR";
                callback.onReversalResult(-2,this);
                return;
            } else if (!responsePacket.getField(11).equals(traceNo)) {
                Log.v(logTag, "TRACENO错");
                message = "TRACENO IS ERROR";
                callback.onReversalResult(-2,this);
                return;
            } else if (!responsePacket.getField(41).equals(terminalId)) {
                Log.v(logTag, "TERMID错");
                message = "TERMID IS ERROR";
                callback.onReversalResult(-2,this);
                return;
            } else if (!responsePacket.getField(42).equals(merchantId)) {
                Log.v(logTag, "MERCHID错");
                message = "MERCHID IS ERROR";
                callback.onReversalResult(-2,this);
                return;
            } else {
                // On success, the reversal path also stores the authorization code from field 38
                // and field 14 in expiryDate.
                responseIcData = responsePacket.getFieldBytes(55);
                settlementDate = responsePacket.getField(15);
                transTime = responsePacket.getField(12);
                transDate = responsePacket.getField(13);
                acquirerId = responsePacket.getField(32);
                retrievalRef = responsePacket.getField(37);
                responseExtra = responsePacket.getField(44);
                authCode = responsePacket.getField(38);
                expiryDate = responsePacket.getField(14);
                callback.onReversalResult(0,this);
            }
        } else if(responseCode.equals("T5") || responseCode.equals("12")) {
            callback.onReversalResult(-3, this);
        } else {
            callback.onReversalResult(0, this);
        }
    }

    /*----------------消费撤销功能相关方法---------------------*/
    private void buildVoidRequest() throws UnsupportedEncodingException, ChannelException, ResponseException {
        // Void request. Field 61 is always set, even when empty, and the tracks are sent without
        // the static overrides.
        if(pan!=null && pan.length()>0)        requestPacket.setField(2, pan);
        requestPacket.setField(3, processingCode);
        requestPacket.setField(4, amount);
        requestPacket.setField(11, traceNo);
        // Same rule as in packRequest: a block of sixteen F characters gives field 22 ending in 2
        // and leaves out fields 26 and 52.
        boolean isCompsuite = HexUtil.bytesToHex(pinBlock).equals("FFFFFFFFFFFFFFFF");

        requestPacket.setField(61, field61Data);

        if(field62Data.length() > 1) {
            requestPacket.setField(62, HexUtil.gbkHexToBytes(field62Data));
        }

        String field22 = "02";
        if (icData!=null && icData.length() > 0) {
            field22 = "05";
        }

        if(isCompsuite) {
            requestPacket.setField(22, field22 + "2");
        } else {
            requestPacket.setField(22, field22 + "1");
        }


        if (cardSeqNo!=null && cardSeqNo.length() > 0) {
            if (cardSeqNo.length() < 4) {
                cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
            }
            requestPacket.setField(23, cardSeqNo);
        }

        requestPacket.setField(25, "00");

        if(!isCompsuite) {
            requestPacket.setField(26, "06");
        }

        if (track2Data != null && track2Data.length() > 0) {
            requestPacket.setField(35, track2Data);
        }

        if (track3Data!=null && track3Data.length() > 0) {
            requestPacket.setField(36, track3Data);
        }

        if(!isCompsuite) {
            if (pinBlock != null) {
                requestPacket.setField(52, pinBlock);
            } else if (pinText.length() > 0) {
                byte[] pinblk = PanPacker.packPan(pinText, pan);
                requestPacket.setField(52, pinblk);
            }
        }
        requestPacket.setField(41, terminalId);
        requestPacket.setField(42, merchantId);
        requestPacket.setField(46, "T01");
        requestPacket.setField(49, "156");

        if (icData!=null && icData.length() > 0) {
            requestPacket.setField(55, HexUtil.gbkHexToBytes(icData));
        }

        requestPacket.setField(60, batchData);
        requestPacket.setField(64, "00000000");

        //数据打包
        packedMessage = requestPacket.pack();

        //计算MAC
        byte[] macdata = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, macdata, 0, macdata.length);
        mposReader.calculateMac(macdata, this);
    }

    /**
     * Void reply check through onConsumeVoidResult: -1 for a MAC mismatch, -2 for any header
     * mismatch with MTI 0210 expected, 0 for success, and 1 for a declined code, with message
     * taken from field 56 or the code table.
     */
    private void verifyConsumeVoidResponse(byte[] response, byte[] macData)
            throws UnsupportedEncodingException, ResponseException {

        responsePacket.unpack(response);

        //比较MAC
        String macInResponse = responsePacket.getFieldText(64);
        String hexMac = ByteCursor.toHexString(macData, 0, macData.length);
        if (macInResponse == null || !macInResponse.startsWith(hexMac)) {
            System.out.println("MAC错");
            callback.onConsumeVoidResult(-1, this);
            return;
        }
        responseCode = responsePacket.getField(39);
        if (responseCode.equals("00")) {
            if (!responsePacket.getMti().equals("0210")) {
                callback.onConsumeVoidResult(-2, this);
                return;
            } else if (!responsePacket.getField(11).equals(traceNo)) {
                callback.onConsumeVoidResult(-2, this);
                return;
            } else if (!responsePacket.getField(41).equals(terminalId)) {
                callback.onConsumeVoidResult(-2, this);
                return;
            } else if (!responsePacket.getField(42).equals(merchantId)) {
                callback.onConsumeVoidResult(-2, this);
                return;
            } else {
                responsePan = responsePacket.getField(2);
                settlementDate = responsePacket.getField(15);
                transTime = responsePacket.getField(12);
                transDate = responsePacket.getField(13);
                acquirerId = responsePacket.getField(32);
                retrievalRef = responsePacket.getField(37);
                responseExtra = responsePacket.getField(44);
                callback.onConsumeVoidResult(0, this);
            }
        } else {
            message = responsePacket.getField(56);
            if (message == null) {
                message = ResponseTable.getResponseMessage(responseCode);
            }
            callback.onConsumeVoidResult(1, this);
        }
    }

    /*----------------消费撤销功能相关方法结束---------------------*/

    public void startWithHandler(String amount, int flags, Handler handler) {
        // Makes the same builder choice as startTransaction but also stores the handler used by
        // the reversal path.
        this.handler = handler;
        this.inputData = amount;
        this.inputFlags = flags;

        try {
            // Clearing first keeps fields from a previous request out of this one.
            requestPacket.clear();
            // The reversal builders replace this MTI with 0400.
            requestPacket.setMti("0200");

            //当前操作是否是转账
            if (processingCode.equals("310000")) {  //转账
                buildTransferRequest();
            } else
            //当前操作是否是查余额
            if (processingCode.equals("190000")) { //查余额
                buildAuthRequest();
            } else
            //当前操作是否是冲正消费
            if (processingCode.equals("000000") && reversal) {  //冲正消费
                // The reversal test must come before the plain 000000 test; otherwise that test
                // would also catch reversals and build a consume request.
                buildReversalRequest();
            } else
            //当前操作是否是消费
            if (processingCode.equals("000000")) { // 消费
                buildMacRequest();
            } else
            //当前操作是否是消费撤销
            if (processingCode.equals("200000") && !reversal) { // 消费撤销
                buildVoidRequest();
            } else
            //当前操作是否是冲正消费撤销
            if (processingCode.equals("200000") && reversal) { //消费撤销冲正
                buildVoidReversalRequest();
            }
        } catch (ChannelException e) {
            // Only the consume code gets a failure callback: a ChannelException with errorCode 4
            // reports -4 and any other reports -9. Other processing codes fail without a callback.
            if (processingCode.equals("000000")) //消费
            {
                if (e.errorCode != 4)
                    callback.onConsumeResult(-9, this);
                else
                    callback.onConsumeResult(-4, this);
            }
        } catch (Exception e) {
            // Any other exception, such as a packing error or a too-short message, reports -3 for
            // consume only.
            e.printStackTrace();
            if (processingCode.equals("000000")){ //消费
                callback.onConsumeResult(-3, this);
            }
        } finally {
            // Runs when the builder returns from asking for the MAC. It does not wait for the send
            // started by onCalcMacSucc on its own thread. Resetting the static overrides here
            // limits them to this start call.
            transport.release();
            track2Override = null;
            track3Override = null;
        }

    }

    /**
     * Same flow as startWithHandler, but the handler field keeps whatever value it already had.
     */
    public void startTransaction(String amount, int flags) {
        this.inputData = amount;
        this.inputFlags = flags;

        try {
            requestPacket.clear();

            requestPacket.setMti("0200");

            if (processingCode.equals("310000")) {//转账
                buildTransferRequest();
            } else if (processingCode.equals("190000")) { //查余额
                buildAuthRequest();
            } else if (processingCode.equals("000000") && reversal) { //冲正消费
                buildReversalRequest();
            } else if (processingCode.equals("000000")) { // 消费
                buildMacRequest();
            }else if (processingCode.equals("200000") && !reversal) { // 消费撤销
                buildVoidRequest();
            }else if (processingCode.equals("200000") && reversal) { // 消费撤销冲正
                buildVoidReversalRequest();
            }

        } catch (ChannelException e) {
            if (processingCode.equals("000000")) {
                if (e.errorCode != 4)
                    callback.onConsumeResult(-9, this);
                else
                    callback.onConsumeResult(-4, this);
            }
		} catch (Exception e) {
            e.printStackTrace();
            if (processingCode.equals("000000"))
                callback.onConsumeResult(-3, this);
        } finally {
            transport.release();
            track2Override = null;
            track3Override = null;
        }

    }

    /*----------------消费撤销冲正功能相关方法---------------------*/
    private void buildVoidReversalRequest()
            throws UnsupportedEncodingException, ChannelException, ResponseException {

        // Like buildReversalRequest, but both tracks are sent as strings whenever present, with no
        // secureChannel test.
        requestPacket.setMti("0400");
        requestPacket.setField(2, pan);
        requestPacket.setField(3, processingCode);
        requestPacket.setField(4, amount);
        requestPacket.setField(11, traceNo);
        requestPacket.setField(22, "021"); //field22  pos entry mode 系统输入方式
        requestPacket.setField(25, "00"); //field25 pos condition code 系统输入条件

        requestPacket.setField(26, "06");

        if (track2Data.length() > 0) {
            requestPacket.setField(35, track2Data);
        }

        if (track3Data.length() > 0) {
            requestPacket.setField(36, track3Data);
        }

        requestPacket.setField(39, responseCode);
        requestPacket.setField(41, terminalId);
        requestPacket.setField(42, merchantId);
        requestPacket.setField(46, "T01");
        requestPacket.setField(49, "156");//currency_code 交易货币代码
        requestPacket.setField(60, batchData);
        requestPacket.setField(64, "00000000");

        packedMessage = requestPacket.pack();

        byte[] macdata = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, macdata, 0, macdata.length);
        mposReader.calculateMac(macdata, this);
    }

    /**
     * A MAC mismatch reports -1 and a header mismatch -2 through onVoidReversalResult. A non-"00"
     * code and a fully matching reply report 0, and the caller reads responseCode.
     */
    private void verifyVoidReversalResponse(byte[] response, byte[] macData)
            throws UnsupportedEncodingException, ResponseException {
        responsePacket.unpack(response);

        //比较MAC
        String macInResponse = responsePacket.getFieldText(64);
        String hexMac = ByteCursor.toHexString(macData, 0, macData.length);
        if (macInResponse == null || !macInResponse.startsWith(hexMac)) {
            Log.v(logTag, "MAC错");
            callback.onVoidReversalResult(-1, this);
            return;
        }
        responseCode = responsePacket.getField(39);
        // Header checks run only for code 00; a declined code skips them.
        if (responseCode.equals("00")) {
            if (!responsePacket.getMti().equals("0410")) {
                Log.v(logTag, "MSGID错");
                callback.onVoidReversalResult(-2, this);
                return;
            } else if (!responsePacket.getField(11).equals(traceNo)) {
                Log.v(logTag, "TRACENO错");
                callback.onVoidReversalResult(-2, this);
                return;
            } else if (!responsePacket.getField(41).equals(terminalId)) {
                Log.v(logTag, "TERMID错");
                callback.onVoidReversalResult(-2, this);
                return;
            } else if (!responsePacket.getField(42).equals(merchantId)) {
                Log.v(logTag, "MERCHID错");
                callback.onVoidReversalResult(-2, this);
                return;
            } else {
                settlementDate = responsePacket.getField(15);
                transTime = responsePacket.getField(12);
                transDate = responsePacket.getField(13);
                acquirerId = responsePacket.getField(32);
                retrievalRef = responsePacket.getField(37);
                responseExtra = responsePacket.getField(44);
                authCode = responsePacket.getField(38);
                expiryDate = responsePacket.getField(14);
            }
        }
        // Both a declined code and a matched reply reach this call, because the success branch
        // does not return.
        callback.onVoidReversalResult(0, this);
    }
    /*----------------消费撤销冲正功能相关方法结束---------------------*/

    private boolean macMatches(byte[] response, byte[] macData) throws UnsupportedEncodingException, ResponseException {
        // Unpacks into a fresh table so the shared responsePacket is not touched. The check passes
        // when field 64's text starts with the hex of the computed MAC.
        ResponseTable table = new ResponseTable();
        table.unpack(response);
        String macInResponse = table.getFieldText(64);
        String hexMac = ByteCursor.toHexString(macData, 0, macData.length);
        return macInResponse != null && macInResponse.startsWith(hexMac);
    }

    /**
     * Three reads of lengths 3, 1 and 3 are discarded, and the fourth, of length 13, is formatted
     * as the amount. Encoding errors are printed and leave balance and message as they were.
     */
    private void parseBalance() {
        ByteCursor cursor = new ByteCursor(balanceData);
        try {
            cursor.readGbkString(3);
            cursor.readGbkString(1);
            cursor.readGbkString(3);
            balance = AmountFormatter.formatAmount(cursor.readGbkString(13));

            message = "余额:" + balance + " 元";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 填入MAC后发送报文，并校验返回报文
    private void dispatchMacRequest(final byte[] data) {
        // Each branch follows one pattern: copy the first 8 MAC bytes over the last 8 bytes of
        // packedMessage, send it with the stored input, slice the reply the same way as the
        // request, then ask the reader for the reply MAC. The branches are tested in the same
        // order as in the start methods, so each reply reaches the verify method that matches its
        // builder.
        try {
            //判断当前操作是否是转账
            if (processingCode.equals("310000")) {
                // Only the first 8 bytes of the reader's MAC are used, so data must hold at least
                // 8 bytes.
                System.arraycopy(data, 0, packedMessage, packedMessage.length - 8, 8);
                // A reply shorter than 19 bytes fails when the slice array is created below, and
                // the outer catch reports it.
                final byte[] reply = transport.send(inputData, inputFlags, packedMessage);
                byte[] macdata = new byte[reply.length - 11 - 8];
                System.arraycopy(reply, 11, macdata, 0, macdata.length);

                // The reply is final so that this anonymous listener can pass it to the verify
                // method.
                mposReader.calculateMac(macdata, new BasicReaderListeners.CalcMacListener() {
                    @Override
                    public void onError(int result, String message) {
                        listener.onError(result, message);
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        try {
                            verifyAuthResponse(reply, mac);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        } catch (ResponseException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        }
                    }
                });
                //判断当前操作是否是查余额
            } else if (processingCode.equals("190000")) { // 查余额
                System.arraycopy(data, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] reply = transport.send(inputData, inputFlags, packedMessage);
                byte[] macdata = new byte[reply.length - 11 - 8];
                System.arraycopy(reply, 11, macdata, 0, macdata.length);

                mposReader.calculateMac(macdata, new BasicReaderListeners.CalcMacListener() {
                    @Override
                    public void onError(int result, String message) {
                        listener.onError(result, message);
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        try {
                            // The balance path checks the MAC here and then parses the reply; the
                            // other paths check the MAC inside their verify method.
                            if (!macMatches(reply, mac)) {
                                System.out.println("MAC错");
                                // TransactionProcessor.this is needed because plain this here
                                // refers to the anonymous listener.
                                callback.onAuthResult(-1, TransactionProcessor.this);
                                return;
                            }
                            handleAuthResponse(reply);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        } catch (ResponseException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        }
                    }
                });
                //判断当前操作是否是冲正消费
            } else if (processingCode.equals("000000") && reversal) { // 冲正

                System.arraycopy(data, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] reply = transport.send(inputData, inputFlags, packedMessage);
                byte[] macdata = new byte[reply.length - 11 - 8];
                System.arraycopy(reply, 11, macdata, 0, macdata.length);

                mposReader.calculateMac(macdata, new BasicReaderListeners.CalcMacListener() {
                    @Override
                    public void onError(int result, String message) {
                        // Replaces the reader's message with a fixed reversal-failure text, and
                        // signals the handler when startWithHandler set one.
                        listener.onError(result, "冲正失败");
                        if (handler != null) handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        try {
                            verifyReversalResponse(reply, mac);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        }
                    }
                });
                //判断当前操作是否是消费
            } else if (processingCode.equals("000000")) {
                System.arraycopy(data, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] reply = transport.send(inputData, inputFlags, packedMessage);
                byte[] macdata = new byte[reply.length - 11 - 8];
                System.arraycopy(reply, 11, macdata, 0, macdata.length);
                mposReader.calculateMac(macdata, new BasicReaderListeners.CalcMacListener() {
                    @Override
                    public void onError(int result, String message) {
                        listener.onError(result, "消费失败");
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        try {
                            verifyConsumeResponse(reply, mac);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // Parse errors on a consume reply go to onConsumeResult with -3, not
                            // to the listener.
                            callback.onConsumeResult(-3, TransactionProcessor.this);
                        } catch (ResponseException e) {
                            e.printStackTrace();
                            callback.onConsumeResult(-3, TransactionProcessor.this);
                        }
                    }
                });
                //判断当前操作是否是消费撤销
            } else if (processingCode.equals("200000") && !reversal) { // 消费撤销
                System.arraycopy(data, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] reply = transport.send(inputData, inputFlags, packedMessage);
                byte[] macdata = new byte[reply.length - 11 - 8];
                System.arraycopy(reply, 11, macdata, 0, macdata.length);

                mposReader.calculateMac(macdata, new BasicReaderListeners.CalcMacListener() {
                    @Override
                    public void onError(int result, String message) {
                        listener.onError(result, "消费撤消失败");
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        try {
                            verifyConsumeVoidResponse(reply, mac);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        } catch (ResponseException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        }
                    }
                });
                //判断当前操作是否是消费撤销冲正
            } else if (processingCode.equals("200000") && reversal) { //消费撤销冲正
                System.arraycopy(data, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] reply = transport.send(inputData, inputFlags, packedMessage);
                byte[] macdata = new byte[reply.length - 11 - 8];
                System.arraycopy(reply, 11, macdata, 0, macdata.length);

                mposReader.calculateMac(macdata, new BasicReaderListeners.CalcMacListener() {
                    @Override
                    public void onError(int result, String message) {
                        listener.onError(result, "消费撤消冲正失败");
                    }

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        try {
                            verifyVoidReversalResponse(reply, mac);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        } catch (ResponseException e) {
                            e.printStackTrace();
                            listener.onError(1, e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failed send or slice in any branch reaches the listener with code 1 and the
            // exception's message.
            e.printStackTrace();
            listener.onError(1, e.getMessage());
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // Reader errors on the request MAC go straight to the listener, and no TransactionCallback
        // method is called.
        listener.onError(errorCode, errorMsg);
    }

    @Override
    public void onCalcMacSucc(final byte[] data) {
        // Each request MAC starts a new thread, so the send and the reply MAC request run off the
        // thread that delivered the MAC.
        new Thread(){
            @Override
            public void run() {
                dispatchMacRequest(data);
            }

        }.start();

    }
}
