/*
 * Builds ISO 8583 financial requests for a card terminal, gets a MAC for each request from the
 * card reader, sends it over a Transceiver, and checks the reply. The request types are refund,
 * pre-authorisation completion, consume, void, and the reversals of consume and void. The work
 * runs as a chain of callbacks. First, send or sendDirect picks a builder by processingCode and
 * isReversal. The builder packs the request and asks the reader for a MAC, and onCalcMacSucc then
 * hands off to dispatchMacResult on a new thread, which writes the MAC into the request, transmits
 * it, and asks for a second MAC over the reply. The matching handle method then verifies that
 * reply, copies its fields into the public fields, and reports through the PacketCallback method
 * used for that request type.
 */
package finance;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evvorio.takepaysdk.BTPayService;
import com.evvorio.takepaysdk.IBTPayService;
import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.pos.utils.ByteBufferUtil;
import com.pos.utils.DesCipher;
import com.pos.utils.HexUtils;
import com.pos.utils.PosStringUtils;

import app.transport.ConnectException2;
import app.transport.Transceiver;
import callback.PacketCallback;
import callback.TransactionCallback;
import iso8583.Iso8583Packet;
import iso8583.IsoException;
import iso8583.KeyManager;

import java.io.UnsupportedEncodingException;

/**
 * Implements the reader's MAC listener so that every builder can pass this object as the listener
 * for the request MAC. Replies use their own anonymous listeners instead.
 */
public class TransFinance2 implements BasicReaderListeners.CalcMacListener
{
    private final String TAG = "TransFinance";
    private Handler handler = null;
    private String deviceAddress = null ;
    private int slotIndex = -1;
    /**
     * Holds the last packed request. Builders pack it with a zeroed field 64, and
     * dispatchMacResult overwrites its last 8 bytes with the MAC before it is sent.
     */
    private byte[] packedMessage = null;

    private TransactionCallback errorListener = null;
    private PacketCallback resultListener = null;
    private LandiMPOS mposReader = null;
    /**
     * Reused for every request. send and sendDirect reset it and set message id 0200 before any
     * builder runs, and the reversal builders then change the id to 0400.
     */
    private Iso8583Packet requestPacker = new Iso8583Packet();
    /**
     * Reused for every reply. Each handle method unpacks into it and then reads fields from it, so
     * a new reply replaces the fields of the previous one.
     */
    private Iso8583Packet responseUnpacker = new Iso8583Packet();
    /**
     * Static, so it is shared by every instance. The consume and refund builders put these bytes
     * in fields 35 and 36 when they are set, in place of the track strings, and both are cleared
     * to null at the end of send and sendDirect.
     */
    public static byte[] track2Bytes;
    public static byte[] track3Bytes;
    public String stan = "";               // F11
    public String pan = "";                // F2
    public String cardSeqNo = "";          // F23
    /**
     * Together with isReversal, this code decides which builder and handler run. The default
     * "190000" takes the pre-authorisation completion path.
     */
    public String processingCode = "190000";
    public String cardNo = "";
    public String field7 = "";
    public String track2 = "";             // F35
    public String track3 = "";             // F36
    public String pin = "";
    public byte[] pinBlockBytes = null;
    public String terminalId = "";         // F41
    public String merchantId = "";         // F42
    public String icData = "";             // F55
    public String batchInfo = "";          // F60
    public String panExtension = "";       // F34
    public String additionalData = "";     // F48
    public String field61 = "";            // F61
    public String amount = "";             // F4
    public String field62 ="";             // F62
    public String localDate = "";
    public String localTime = "";
    public String acquirerId = "";
    public String retrievalRef = "";
    public String responseCode = "";
    public String resultMessage = "";     //输出消息或错误消息
    public String transTypeCode = "T01";
    public byte[] balanceInfo = null;
    public byte[] icResponse = null;
    public String settleDate = "";
    public String responseInfo = "";
    /**
     * Only affects the routing of codes "000000" and "200000", where true picks the reversal
     * builder and handler.
     */
    private boolean isReversal=false; //是否为冲正
    public String responsePan = ""; //响应报文中的F2
    public String authCode ="";         //授权码F38
    public String expiryDate="";     //卡有效期F14
    /**
     * The transport used for transceive, which sends a request and returns the reply. It is also
     * disconnected in the finally blocks of send and sendDirect.
     */
    public Transceiver macProvider=null;
	/**
	 * The shown code only tests this for null, in buildReversalRequest, where it decides how track
	 * data is put into fields 35 and 36.
	 */
	public BinaryCodec binaryCodec;
	public String balance="0.00";

    /**
     * Leaves the reader, the transport and both listeners null. The sending and callback paths use
     * all four of them.
     */
    public TransFinance2()
    {
        super();
        isReversal = false;
    }
    // 构造初始化对象参数
    // 传入参数 ctx-----------------------MPOS运行的上下文
    //         provider-----------------ISO8583通讯实例
    //         errorListener------------由TransFinance过程内部调用的处理错误原因的句柄
    //         resultListener-----------由TransFinance过程完成后所调用的过程体
    public TransFinance2(Context ctx, Transceiver provider,TransactionCallback errorListener,PacketCallback resultListener)
    {
        macProvider=provider;
        // The reader instance is looked up from the context. isReversal is false here, so codes
        // "000000" and "200000" take their normal paths rather than the reversal paths.
        mposReader = LandiMPOS.getInstance(ctx);
        isReversal = false;
        this.errorListener = errorListener;
        this.resultListener = resultListener;
    }
    /**
     * Same as the four-argument constructor, except that the caller decides whether codes "000000"
     * and "200000" are sent as reversals.
     */
    public TransFinance2(Context ctx, Transceiver provider,TransactionCallback errorListener,PacketCallback resultListener,boolean isReversal)
    {
        mposReader = LandiMPOS.getInstance(ctx);
        macProvider=provider;
        this.isReversal = isReversal;
        this.errorListener = errorListener;
        this.resultListener = resultListener;
    }

    // 错误处理过程
    @Override
    public void onError(final int errCode, final String msg) {
        // Called when a MAC request made with this object as the listener fails. The reader's code
        // and message are forwarded unchanged to the error listener.
        errorListener.onCode(errCode, msg);
    }


    // 处理算MAC结束
    // 传入参数  macData--------算得的MAC
    @Override
    public void onCalcMacSucc(final byte[] macData) {
        // Called back by the reader with the request MAC. dispatchMacResult does a blocking
        // transceive and then another MAC request, so it runs on its own thread rather than on the
        // thread that delivered this callback.
        Thread calcMacThread = new Thread() {
            @Override
            public void run() {
                dispatchMacResult(macData);
            }
        };
        calcMacThread.start();
    }

    // 按交易处理码组包并发送交易
    public void send(String address,int index,Handler handler)
    {
        // Kept only for the consume-reversal path, which sends empty message 1 to this handler
        // when the reply MAC cannot be calculated. sendDirect does not set it.
        this.handler=handler;
		this.deviceAddress=address;
        this.slotIndex=index;
        try
        {
			// Clears the fields of any earlier request, so that fields a builder does not set are
			// not carried over from the last transaction.
			requestPacker.reset();
            requestPacker.setMessageId("0200");
            // The order of these checks matters: "000000" with isReversal must be tested before
            // plain "000000". A code matching none of the branches packs nothing and requests no
            // MAC.
            if(processingCode.equals("310000"))
            {
                //退货
                this.buildRefundRequest();
            }
            else if(processingCode.equals("190000"))
            {
                //预授权完成
                this.buildPayRequest();
            }else if(processingCode.equals("000000")&&this.isReversal)
            {
                //消费冲正
                this.buildReversalRequest();
            }
            else if(processingCode.equals("000000"))
            {
                //消费--分步执行
                this.buildConsumeRequest();
            }
            else if(processingCode.equals("200000")&&!this.isReversal)
            {
                //消费撤销
                this.buildVoidRequest();
            }
            else if(processingCode.equals("200000")&&this.isReversal)
            {
            	 //消费撤销冲正
            	this.buildVoidReversalRequest();
            }
        }
        catch(ConnectException2 connectException)
        {
            // A connection failure is reported only for code "000000". Error code 4 becomes result
            // -4 and any other code becomes -9, both sent through sendPacket. For other codes the
            // exception is dropped without any callback.
            if(this.processingCode.equals("000000")) { // 第一次通讯交易
            	if(connectException.errorCode!=4)
            		resultListener.sendPacket(-9,this);
            	else
            		resultListener.sendPacket(-4,this);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();//其他错误
            // For code "000000", any other exception during packing or the MAC request is reported
            // as -3 through sendPacket. For other codes it is only printed.
            if (this.processingCode.equals("000000")) // 消费请求
            	resultListener.sendPacket(-3,this);
        }
        finally {
            // Runs right after the builder has issued its MAC request, before the reader's
            // callback has arrived. The shared static track byte arrays are cleared here for every
            // request.
            macProvider.disconnect();
            track2Bytes = null;
            track3Bytes = null;
        }
    }

    /**
     * Works exactly like send, with the same routing and error reporting, but without a Handler.
     * This means a MAC failure on a consume reversal posts no message.
     */
    public void sendDirect(String address,int index)
    {
        this.deviceAddress=address;
        this.slotIndex=index;
        try
        {
            requestPacker.reset();
            requestPacker.setMessageId("0200");
            if(processingCode.equals("310000"))
            {
                //退货
                this.buildRefundRequest();
            }
            else if(processingCode.equals("190000"))
            {
                //预授权完成
                this.buildPayRequest();
            }else if(processingCode.equals("000000")&&this.isReversal)
            {
                //消费冲正
                this.buildReversalRequest();
            }
            else if(processingCode.equals("000000"))
            {
                //消费--分步执行
                this.buildConsumeRequest();
            }
            else if(processingCode.equals("200000")&&!this.isReversal)
            {
                //消费撤销
                this.buildVoidRequest();
            }
            else if(processingCode.equals("200000")&&this.isReversal)
            {
                //消费撤销冲正
                this.buildVoidReversalRequest();
            }
        }
        catch(ConnectException2 connectException)
        {
            if(this.processingCode.equals("000000")) { // 第一次通讯交易
                if(connectException.errorCode!=4)
                    resultListener.sendPacket(-9,this);
                else
                    resultListener.sendPacket(-4,this);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();//其他错误
            if (this.processingCode.equals("000000")) // 消费请求
                resultListener.sendPacket(-3,this);
        }
        finally {
            macProvider.disconnect();
            track2Bytes = null;
            track3Bytes = null;
        }
    }

    /**
     * Pre-authorisation completion request. It carries no amount field (field 4), and its MAC
     * result comes back through this object's onCalcMacSucc.
     */
    private void buildPayRequest() throws UnsupportedEncodingException, ConnectException2, IsoException {
        // 打包预授权完成数据报文
        requestPacker.setField(2, pan);
        requestPacker.setField(3, processingCode);
        requestPacker.setField(11, stan);
        // Field 22 is "022" only when there is neither a PIN block nor a clear PIN; otherwise it
        // is "021".
        if(pinBlockBytes==null&&pin.length()==0)
            requestPacker.setField(22, "022");
        else
            requestPacker.setField(22, "021");
        requestPacker.setField(25, "00");
        // Fields 26 and 53 are added only when a ready PIN block exists. A PIN encrypted here from
        // the clear pin gets field 52 but neither of these two fields.
        if(pinBlockBytes!=null)
            requestPacker.setField(26, "06");
        requestPacker.setField(34, panExtension);
        if(track2.length()>0)
            requestPacker.setField(35, track2);
        if(track3.length()>0)
            requestPacker.setField(36, track3);
        // A ready PIN block takes priority over the clear pin. If neither is present, field 52 is
        // left out.
        if(pinBlockBytes != null)
            requestPacker.setFieldBytes(52, pinBlockBytes);
        else if(pin.length() > 0){
            byte[] epin1 = KeyManager.encryptPinBlock(pin, pan);
            requestPacker.setFieldBytes(52, epin1);
        }
        requestPacker.setField(41, terminalId);
        requestPacker.setField(42, merchantId);
        if(additionalData.length()>0)
            requestPacker.setField(48, additionalData);
        requestPacker.setField(49, "156");
        if(pinBlockBytes!=null)
            requestPacker.setField(53, "1000000000000000");
        requestPacker.setField(60, batchInfo); //批目录
        requestPacker.setField(64, "00000000");
        // 算发送的MAC
        packedMessage = requestPacker.pack();
        // The MAC covers the packed bytes after skipping the first 11 and the last 8, which are
        // field 64. For example, a 120-byte message gives 101 bytes taken from offset 11 up to
        // offset 112.
        byte[] dataForMac = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, dataForMac, 0, dataForMac.length);
        mposReader.calculateMac(dataForMac, this);
    }

    /**
     * Consume request. packConsumeFields sets every field, and the MAC input is cut from the
     * packed bytes the same way as in the other builders.
     */
    private void buildConsumeRequest() throws UnsupportedEncodingException, ConnectException2, IsoException {
        // 打包消费数据报文
        packedMessage = packConsumeFields(requestPacker);
        // 算发送的MAC
        byte[] dataForMac = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, dataForMac, 0, dataForMac.length);
        mposReader.calculateMac(dataForMac, this);
    }

    /**
     * Handles the consume reply together with the MAC the reader calculated over it. Results go to
     * sendPacket: -1 for a MAC mismatch, -2 for any mismatched header or id field, and 0 for both
     * approval and decline.
     */
    private void handleConsumeResponse(byte[] response, byte[] mac) throws UnsupportedEncodingException, IsoException {
        responseUnpacker.unpack(response);
        // MAC校验
        String rspMac = responseUnpacker.getFieldHexString(64);
        String calcMac = ByteBufferUtil.Byte2HexString(mac, 0, mac.length);
        // If the reply has no field 64, it is rejected only when field 39 is "00", so a declined
        // reply without a MAC is still processed. If field 64 is present, its hex must begin with
        // the hex of the MAC calculated here.
        if(rspMac==null ? "00".equals(responseUnpacker.getFieldString(39)) : !rspMac.startsWith(calcMac)) {
            System.out.println("MAC错");
            resultListener.sendPacket(-1,TransFinance2.this);
            return;
        }
        responseCode = responseUnpacker.getFieldString(39);
        // Only "00" counts as approval. The message id must be 0210, and fields 11, 41 and 42 must
        // match the stan, terminal id and merchant id that were sent.
        if (responseCode.equals("00"))
        {
            resultMessage = "交易成功";
            // 进行应答码检验
            if(!responseUnpacker.getMessageId().equals("0210")){
                resultListener.sendPacket(-2,this);
                return;
            }
            if(!responseUnpacker.getFieldString(11).equals(stan)){
                resultListener.sendPacket(-2,this);
                return;
            }
            if(!responseUnpacker.getFieldString(41).equals(terminalId)){
                resultListener.sendPacket(-2,this);
                return;
            }
            if(!responseUnpacker.getFieldString(42).equals(merchantId)){
                resultListener.sendPacket(-2,this);
                return;
            }
            // These reply fields are copied into the public fields only on approval, before
            // callback 0. After a decline they keep their earlier values.
            icResponse = responseUnpacker.getFieldBytes(55);
            responsePan = responseUnpacker.getFieldString(2);
            settleDate = responseUnpacker.getFieldString(15);
            localTime = responseUnpacker.getFieldString(12);
            localDate = responseUnpacker.getFieldString(13);
            acquirerId = responseUnpacker.getFieldString(32);
            retrievalRef = responseUnpacker.getFieldString(37);
            responseInfo = responseUnpacker.getFieldString(44);
            resultListener.sendPacket(0,TransFinance2.this);
        }
        else
        {
            resultMessage = responseUnpacker.getFieldString(56);
            // If the reply has no field 56, the message becomes the response code, two spaces, and
            // its description. Because a decline also reports 0, callers must look at responseCode
            // to tell it from an approval.
            if(resultMessage==null) resultMessage = responseCode+"  "+Iso8583Packet.describeResponseCode(responseCode);
            resultListener.sendPacket(0,this); //填充错误原因描述到结果中，返回错误结果
        }
    }

    /**
     * Sets every consume field on the given packer and returns the packed bytes, with field 64 as
     * eight zero characters. The card sequence number is padded in the cardSeqNo field itself, so
     * the padded value stays for later requests.
     */
    private byte[] packConsumeFields(Iso8583Packet packer) throws UnsupportedEncodingException {
        packer.setField(2, pan);   //PAN 字段2
        packer.setField(3, processingCode); //字段3
        packer.setField(4, amount); //交易金额--字段4
        packer.setField(11, stan); //流水号
        // "05" is used when IC data is present, otherwise "02". Field 22 is this value plus "2"
        // when there is no PIN or "1" when there is, so an IC card with a PIN gives "051".
        String serviceType = "02";
        if(icData!=null&&icData.length()>0)
            serviceType = "05";
        //设置服务点输入方式码
        boolean isNoPassword = HexUtils.toHex(pinBlockBytes).equals("FFFFFFFFFFFFFFFF");
        if(isNoPassword)
            packer.setField(22, serviceType+"2");  //没有pin,直接启用没有密码的定义
        else
            packer.setField(22, serviceType+"1");
        // 设置交易卡序列号
        if(cardSeqNo!=null&&cardSeqNo.length()>0) {
            // Pads to four digits by taking as many zeros as are missing from "000". For example,
            // "1" takes substring(0,3) and becomes "0001", and "12" becomes "0012". Values of four
            // characters or more are left unchanged.
            if (cardSeqNo.length() < 4) cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
            packer.setField(23, cardSeqNo);
        }

        packer.setField(25, "00");
        // 域62添加
        if(field62.length()>1)
        {
            // Field 62 is sent only when the hex string is longer than one character, and it is
            // decoded from hex into bytes.
            packer.setFieldBytes(62, HexUtils.hexStringToBytes(field62));
        }
        // 填充服务点PIN捕获码
        if(!isNoPassword)
        {
            packer.setField(26, "06");
        }

        //设置磁道
        if(track2.length()>0){
            // Track 2 uses the shared raw bytes when they are set and otherwise the track2 string.
            // Track 3 makes the same choice, written the other way round.
            if(track2Bytes==null)
                packer.setField(35, track2);
            else
                packer.setFieldBytes(35, track2Bytes);
        }
        if(track3!= null && track3.length()>0){
            if(track3Bytes!=null)
                packer.setFieldBytes(36, track3Bytes);
            else
                packer.setField(36, track3);
        }

        // 有密码时填充PIN
        if(!isNoPassword)
        {
            // Only reached when the PIN block is not all F. If pinBlockBytes is null, the clear
            // pin is encrypted with the PAN, and if the pin is also empty, field 52 is omitted.
            if(pinBlockBytes != null)
                packer.setFieldBytes(52, pinBlockBytes);
            else if(pin.length() > 0){
                byte[] epin1 = null;
                epin1 = KeyManager.encryptPinBlock(pin, pan);
                packer.setFieldBytes(52, epin1);
            }
        }
        packer.setField(41, terminalId);   //终端ID --字段41

        packer.setField(42, merchantId);  //商户ID --字段42
        // Fields 46 and 48 are fixed here at "T01" and "1"; the transTypeCode and additionalData
        // fields are not read.
        packer.setField(46, "T01");  // 字段46
        packer.setField(48, "1");
        packer.setField(49, "156"); // 货币代码字段49
        // 设置IC卡数据
        if( icData != null && icData .length() > 0)
            packer.setFieldBytes(55, HexUtils.hexStringToBytes(icData));
        packer.setField(60, batchInfo);  //批目录
        // Eight zero characters reserve the space for the MAC. dispatchMacResult later copies the
        // real MAC over the last 8 packed bytes.
        packer.setField(64, "00000000");  //填0,算出來後才填賦值
        return packer.pack();
    }

    // 处理算MAC结束
    // 传入参数  macData--------算得的MAC
    private void dispatchMacResult(final byte[] macData)
    {
        // Uses the same routing as send. For each request type it puts the 8-byte MAC over the end
        // of packedMessage, sends the request, cuts the reply the same way as the request
        // (skipping the first 11 bytes and the last 8), and asks the reader for that MAC with a
        // listener that calls the matching handle method.
        try
        {
            if(processingCode.equals("310000"))
            {
                //退货
                System.arraycopy(macData, 0, packedMessage, packedMessage.length - 8, 8);
                // The MAC must be copied in before this call, because transceive sends
                // packedMessage exactly as it stands. The call blocks until a reply arrives or an
                // exception is thrown.
                final byte[] response=macProvider.transceive(deviceAddress,slotIndex,packedMessage);
                // The reply needs at least 19 bytes. A shorter reply makes a negative array size,
                // which the outer catch reports as error code 1.
                byte[] dataForMac2 = new byte[response.length - 11 - 8];
                System.arraycopy(response, 11, dataForMac2, 0, dataForMac2.length);
                // The reply is handled only after this second MAC arrives, so each handle method
                // receives both the raw reply and the MAC calculated locally.
                mposReader.calculateMac(dataForMac2, new BasicReaderListeners.CalcMacListener(){
                    @Override
                    public void onError(final int errCode, final String msg) {
                        errorListener.onCode(errCode,msg);
                    }
                    @Override
                    public void onCalcMacSucc(byte[] macData) {
                        try {
                            handleResponseWithMac(response,macData);
                        } catch (UnsupportedEncodingException
                                | IsoException ex) {
                            ex.printStackTrace();
                            // Unpacking or encoding failures inside a handler reach the error
                            // listener as code 1 with the exception message. No result callback is
                            // sent in that case.
                            errorListener.onCode(1, ex.getMessage());
                        }
                    }
                });
            }
            else if(processingCode.equals("190000"))
            {
                //预授权完成
                System.arraycopy(macData, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] response=macProvider.transceive(deviceAddress,slotIndex,packedMessage);
                byte[] dataForMac2 = new byte[response.length - 11 - 8];
                System.arraycopy(response, 11, dataForMac2, 0, dataForMac2.length);
                mposReader.calculateMac(dataForMac2, new BasicReaderListeners.CalcMacListener() {

                    @Override
                    public void onError(final int errCode, final String msg) {
                        errorListener.onCode(errCode,msg);
                    }

                    @Override
                    public void onCalcMacSucc(byte[] macData) {
                        try {
                            handlePayResponse(response, macData);
                        } catch (UnsupportedEncodingException
                                | IsoException ex) {
                            ex.printStackTrace();
                            errorListener.onCode(1, ex.getMessage());
                        }
                    }
                });


            }else if(processingCode.equals("000000")&&this.isReversal)
            {
                //消费冲正
                System.arraycopy(macData, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] response=macProvider.transceive(deviceAddress,slotIndex,packedMessage);
                byte[] dataForMac2 = new byte[response.length - 11 - 8];
                System.arraycopy(response, 11, dataForMac2, 0, dataForMac2.length);
                mposReader.calculateMac(dataForMac2, new BasicReaderListeners.CalcMacListener() {

                    @Override
                    public void onError(final int errCode, final String msg) {
                        errorListener.onCode(errCode,"冲正失败");
                        // On the consume-reversal path only, a MAC failure is reported with a
                        // fixed reversal-failure message and also posts empty message 1 to the
                        // Handler from send, if one was given.
                        if (handler != null)
                            handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onCalcMacSucc(byte[] macData) {
                        try {
                            // This handler catches every exception, unlike the other paths, which
                            // catch only encoding and ISO errors.
                            handleReversalAck(response, macData);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            errorListener.onCode(1, ex.getMessage());
                        }
                    }
                });
            }
            else if(processingCode.equals("000000"))
            {
                //消费--分步执行
                System.arraycopy(macData, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] response=macProvider.transceive(deviceAddress,slotIndex,packedMessage);
                byte[] dataForMac2 = new byte[response.length - 11 - 8];
                System.arraycopy(response, 11, dataForMac2, 0, dataForMac2.length);
                mposReader.calculateMac(dataForMac2, new BasicReaderListeners.CalcMacListener() {

					@Override
                    public void onError(final int errCode, final String msg) {
                        errorListener.onCode(errCode, "消费失败");
                    }

                    @Override
                    public void onCalcMacSucc(byte[] macData) {
                        try {
                            handleConsumeResponse(response, macData);
                        } catch (UnsupportedEncodingException
                                | IsoException ex) {
                            ex.printStackTrace();
                            errorListener.onCode(1, ex.getMessage());
                        }
                    }
                });
            }
            else if(processingCode.equals("200000")&&!this.isReversal)
            {
                //消费撤销
                System.arraycopy(macData, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] response=macProvider.transceive(deviceAddress,slotIndex,packedMessage);
                byte[] dataForMac2 = new byte[response.length - 11 - 8];
                System.arraycopy(response, 11, dataForMac2, 0, dataForMac2.length);
                mposReader.calculateMac(dataForMac2, new BasicReaderListeners.CalcMacListener() {

                    @Override
                    public void onError(final int errCode, final String msg) {
                        errorListener.onCode(errCode, "消费撤销失败");
                    }

                    @Override
                    public void onCalcMacSucc(byte[] macData) {
                        try {
                            handleVoidResponse(response,macData);
                        } catch (UnsupportedEncodingException
                                | IsoException ex) {
                            ex.printStackTrace();
                            errorListener.onCode(1, ex.getMessage());
                        }
                    }
                });
            }
            else if(processingCode.equals("200000")&&this.isReversal)
            {
                //消费撤销冲正
                System.arraycopy(macData, 0, packedMessage, packedMessage.length - 8, 8);
                final byte[] response=macProvider.transceive(deviceAddress,slotIndex,packedMessage);
                byte[] dataForMac2 = new byte[response.length - 11 - 8];
                System.arraycopy(response, 11, dataForMac2, 0, dataForMac2.length);
                mposReader.calculateMac(dataForMac2, new BasicReaderListeners.CalcMacListener() {

                    @Override
                    public void onError(final int errCode, final String msg) {
                        errorListener.onCode(errCode, "消费撤销冲正失败");
                    }

                    @Override
                    public void onCalcMacSucc(byte[] macData) {
                        try {
                            handleVoidReversalResponse(response,macData);
                        } catch (UnsupportedEncodingException
                                | IsoException ex) {
                            ex.printStackTrace();
                            errorListener.onCode(1, ex.getMessage());
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            // Catches failures of the transceive, the slicing or the second MAC request on any
            // path, and reports them as error code 1.
            ex.printStackTrace();
            errorListener.onCode(1,ex.getMessage());
        }
    }

    /**
     * Handles the pre-authorisation completion reply and reports through onPayResult. Unlike the
     * consume handler, each check has its own code: -1 for the MAC, -2 for the message id, -3 for
     * the stan, -4 for the terminal id and -5 for the merchant id.
     */
    private void handlePayResponse(byte[] response, byte[] mac) throws UnsupportedEncodingException, IsoException {
        responseUnpacker.unpack(response);
        // MAC校验
        String rspMac = responseUnpacker.getFieldHexString(64);
        String calcMac = ByteBufferUtil.Byte2HexString(mac, 0, mac.length);
        if(rspMac==null ? "00".equals(responseUnpacker.getFieldString(39)) : !rspMac.startsWith(calcMac)) {
            resultListener.onPayResult(-1, this);
            return;
        }
        responseCode = responseUnpacker.getFieldString(39);
        if (responseCode.equals("00"))
        {
            // 进行应答码检验
            if(!responseUnpacker.getMessageId().equals("0210")){
                resultListener.onPayResult(-2, this);
                return;
            }
            if(!responseUnpacker.getFieldString(11).equals(stan)){
                resultListener.onPayResult(-3, this);
                return;
            }
            if(!responseUnpacker.getFieldString(41).equals(terminalId)){
                resultListener.onPayResult(-4, this);
                return;
            }
            if(!responseUnpacker.getFieldString(42).equals(merchantId)){
                resultListener.onPayResult(-5, this);
                return;
            }
            // On approval, the date, time, acquirer id, reference and field 54 are copied.
            // parseBalance then fills balance and resultMessage before callback 0.
            localDate = responseUnpacker.getFieldString(13);
            localTime = responseUnpacker.getFieldString(12);
            acquirerId = responseUnpacker.getFieldString(32);
            retrievalRef = responseUnpacker.getFieldString(37);
            balanceInfo = responseUnpacker.getFieldBytes(54);
            ByteBufferUtil.DebugHex("Field54", balanceInfo);
            parseBalance();
            resultListener.onPayResult(0, this);
        }
        else
        {
            resultMessage = responseUnpacker.getFieldString(56);
            // A decline reports 1, and its message comes from field 56 or else from the
            // description of the code alone, without the code in front.
            if(resultMessage==null) resultMessage = Iso8583Packet.describeResponseCode(responseCode);
            resultListener.onPayResult(1, this);
        }
    }

    /**
     * Calculates a MAC over the given bytes, which the code uses as data despite the parameter
     * name. The bytes are filled out to 8-byte blocks, the blocks are XORed together, and the
     * 8-byte result is written out as 16 hex characters. The first 8 characters are encrypted by
     * the pay service, the result is XORed with the second 8 and encrypted again, and the first 8
     * hex characters of the final result are returned.
     */
    public byte[] ecbMac(byte[] key)
    {
        DesCipher dec = new DesCipher();
        byte[]    initMac = new byte[8];
        byte[]    encryptBlock = new byte[8];
        byte[]    block = new byte[8];
        byte[]    xorBlock = new byte[8];

        // The XOR starts from an all-zero block, so with a single block the result is that block
        // unchanged.
        DesCipher.zero(initMac, (byte)0);
        byte[] filledValue = DesCipher.fillbase(key, (byte) 0, 8, false);
        ByteBufferUtil.DebugHex("初始值", initMac);
        ByteBufferUtil.DebugHex("getDataECBMac fillbase", filledValue);
        //按8字节分段，每段顺序异或
        for(int k=0; k < filledValue.length; k += 8)
        {
            // Each pass takes 8 bytes at offset k. This requires the filled length to be a
            // multiple of 8, which fillbase is called with 8 to provide.
            System.arraycopy(filledValue, k, block, 0, 8);
            xorBlock = DesCipher.xor( initMac, block, 8);
            System.arraycopy(xorBlock, 0, initMac, 0, 8);
        }
        ByteBufferUtil.DebugHex("Xor结果", initMac);
        byte[] Hex = new byte[16];
        // Writes each of the 8 bytes as two characters, giving 16. For example, a first byte of
        // 0x3A becomes the characters '3' and 'A' at positions 0 and 1.
        ByteBufferUtil.BcdToAscii(Hex, 0, initMac, 0, initMac.length * 2, 0);
        ByteBufferUtil.DebugHex("Xor结果Hex", Hex);
        System.arraycopy(Hex, 0, encryptBlock, 0, 8);
        //使用BTPayService.MAC方法进行加密运算
        //先加密前8字节，再与后8字节异或后加密
        IBTPayService payService = BTPayService.getPayService();
        // The error state of the shared service is cleared first, and the two MAC calls then write
        // their output into initMac.
        payService.setLastError(0);
        payService.MAC(0, 4, encryptBlock, initMac);
        ByteBufferUtil.DebugHex("加密结果", initMac);

        // The second half of the hex text is XORed with the first encrypted result, so both halves
        // affect the final value.
        System.arraycopy(Hex, 8, encryptBlock, 0, 8);
        xorBlock = DesCipher.xor( initMac, encryptBlock, 8);
        ByteBufferUtil.DebugHex("加密后Xor结果", xorBlock);
        payService.MAC(0, 4, xorBlock, initMac);
        ByteBufferUtil.BcdToAscii(Hex, 0, initMac, 0, initMac.length * 2, 0);
        ByteBufferUtil.DebugHex("加密后Xor结果Hex", Hex);
        // Only the first 8 characters of the 16-character hex result are returned, so the MAC is 8
        // ASCII bytes.
        System.arraycopy(Hex, 0, xorBlock, 0, 8);
        ByteBufferUtil.DebugHex("MAC结果", xorBlock);
        return xorBlock;
    }

    /**
     * Refund request. The PAN is included only when it is non-empty, and the MAC result comes back
     * through this object's onCalcMacSucc.
     */
    private void buildRefundRequest() throws UnsupportedEncodingException, ConnectException2, IsoException {
        // 打包退货数据报文
        if(pan!=null&&pan.length()>0)
            requestPacker.setField(2, pan);   //PAN 字段2
        requestPacker.setField(3, processingCode);
        requestPacker.setField(11, stan);
        //设置服务点输入方式码
        String serviceType = "02";
        if(icData!=null&&icData.length()>0)
            serviceType = "05";
        // Here "no PIN" means no PIN block and an empty clear pin, unlike the consume builder,
        // which checks for an all-F block. Field 26 depends only on the PIN block being present.
        if(pinBlockBytes==null&&pin.length()==0) {  //没有PIN,直接启用没有密码的定义
            requestPacker.setField(22, serviceType+"2");
        }
        else
            requestPacker.setField(22, serviceType+"1");
        // 设置交易卡序列号
        if(cardSeqNo!=null&&cardSeqNo.length()>0) {
            if (cardSeqNo.length() < 4) cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
            requestPacker.setField(23, cardSeqNo);
        }
        requestPacker.setField(25, "00");
        // 填充服务点PIN捕获码
        if(pinBlockBytes!=null)
            requestPacker.setField(26, "06");

        //设置磁道输入
        if(track2.length()>0){
            if(track2Bytes==null)
                requestPacker.setField(35, track2);
            else
                requestPacker.setFieldBytes(35, track2Bytes);
        }
        if(track3!= null && track3.length()>0){
            if(track3Bytes!=null)
                requestPacker.setFieldBytes(36, track3Bytes);
            else
                requestPacker.setField(36, track3);
        }

        // 填充PIN
        if(pinBlockBytes != null)
            requestPacker.setFieldBytes(52, pinBlockBytes);
        else if(pin.length() > 0){
            byte[] epin1 = null;
            epin1 = KeyManager.encryptPinBlock(pin, pan);
            requestPacker.setFieldBytes(52, epin1);
        }
        requestPacker.setField(41, terminalId);
        requestPacker.setField(42, merchantId);
        requestPacker.setField(46, "T01");
        requestPacker.setField(49, "156");
        if(icData!=null&&icData.length()>0) requestPacker.setFieldBytes(55, HexUtils.hexStringToBytes(icData));

       // Field 53 is added only when a PIN block exists and icData is null. An empty icData string
       // does not count as null.
       if(pinBlockBytes!=null&&icData==null)
        requestPacker.setField(53, "1000000000000000");
        requestPacker.setField(60, batchInfo); //批目录
        requestPacker.setField(64, "00000000");
        // 算发送的MAC
        packedMessage = requestPacker.pack();
        byte[] dataForMac = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, dataForMac, 0, dataForMac.length);
        mposReader.calculateMac(dataForMac, this);
    }
    /**
     * Handles the refund reply and reports through onComplete, with the same codes and the same
     * balance parsing as handlePayResponse.
     */
    private void handleResponseWithMac(byte[] response, byte[] mac)
            throws UnsupportedEncodingException, IsoException {
        responseUnpacker.unpack(response);
        // MAC校验
        String rspMac = responseUnpacker.getFieldHexString(64);
        String calcMac = ByteBufferUtil.Byte2HexString(mac, 0, mac.length);
        if(rspMac==null ? "00".equals(responseUnpacker.getFieldString(39)) : !rspMac.startsWith(calcMac)) {
            System.out.println("MAC错");
            resultListener.onComplete(-1, TransFinance2.this);
            return;
        }
        responseCode = responseUnpacker.getFieldString(39);
        if (responseCode.equals("00"))
        {
            // 进行应答码检验
            if(!responseUnpacker.getMessageId().equals("0210")){
                resultListener.onComplete(-2, this);
                return;
            }
            if(!responseUnpacker.getFieldString(11).equals(stan)){
                resultListener.onComplete(-3, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(41).equals(terminalId)){
                resultListener.onComplete(-4, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(42).equals(merchantId)){
                resultListener.onComplete(-5, TransFinance2.this);
                return;
            }
            localDate = responseUnpacker.getFieldString(13);
            localTime = responseUnpacker.getFieldString(12);
            acquirerId = responseUnpacker.getFieldString(32);
            retrievalRef = responseUnpacker.getFieldString(37);
            balanceInfo = responseUnpacker.getFieldBytes(54);
            ByteBufferUtil.DebugHex("Field54", balanceInfo);
            parseBalance();
            resultListener.onComplete(0, TransFinance2.this);
        }
        else
        {
            resultMessage = responseUnpacker.getFieldString(56);
            if(resultMessage==null) resultMessage = Iso8583Packet.describeResponseCode(responseCode);
            resultListener.onComplete(1, TransFinance2.this);
        }
    }


    /**
     * Handles the consume-reversal reply and reports through onNak. Every failed check also sets
     * resultMessage, and a successful check copies reply fields 12 to 15, 32, 37, 38, 44 and 55.
     */
    private void handleReversalAck(byte[] response, byte[] mac)
            throws UnsupportedEncodingException, IsoException {

        responseUnpacker.unpack(response);
        // MAC校验
        String rspMac = responseUnpacker.getFieldHexString(64);
        String calcMac = ByteBufferUtil.Byte2HexString(mac, 0, mac.length);
        if(rspMac==null ? "00".equals(responseUnpacker.getFieldString(39)) : !rspMac.startsWith(calcMac)) {
            Log.v(TAG, "MAC错");
            resultMessage = "MAC错";
            resultListener.onNak(-1, TransFinance2.this);
            return;
        }
        responseCode = responseUnpacker.getFieldString(39);
        if (responseCode.equals("00"))
        {
            // 进行应答码检验
            if(!responseUnpacker.getMessageId().equals("0410")){
                // A reversal reply must carry message id 0410 instead of 0210. All four header and
                // id mismatches are reported with the same code, -2.
                Log.v(TAG, "MSGID错");
                resultMessage = "MSGID IS ERROR";
                resultListener.onNak(-2, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(11).equals(stan)){
                Log.v(TAG, "TRACENO错");
                resultMessage = "TRACENO IS ERROR";
                resultListener.onNak(-2, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(41).equals(terminalId)){
                Log.v(TAG, "TERMID错");
                resultMessage = "TERMID IS ERROR";
                resultListener.onNak(-2, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(42).equals(merchantId)){
                Log.v(TAG, "MERCHID错");
                resultMessage = "MERCHID IS ERROR";
                resultListener.onNak(-2, TransFinance2.this);
                return;
            }
            icResponse = responseUnpacker.getFieldBytes(55);
            settleDate = responseUnpacker.getFieldString(15); 	//清算日期
            localTime = responseUnpacker.getFieldString(12);
            localDate = responseUnpacker.getFieldString(13);
            acquirerId = responseUnpacker.getFieldString(32);
            retrievalRef = responseUnpacker.getFieldString(37);
            responseInfo = responseUnpacker.getFieldString(44);      //应答数据
            authCode    = responseUnpacker.getFieldString(38);
            expiryDate = responseUnpacker.getFieldString(14);    //卡有效期
            resultListener.onNak(0,TransFinance2.this);
        }
        else
        {
            // A decline with code "T5" or "12" reports -3, and any other decline reports 0, the
            // same code as an approval. No decline message is set here.
            if (responseCode.equals("T5")||responseCode.equals("12"))
                resultListener.onNak(-3,TransFinance2.this);
            else
                resultListener.onNak(0,TransFinance2.this);
            return;
        }
    }

    // 消费撤销组包过程
    private void buildVoidRequest() throws UnsupportedEncodingException, ConnectException2, IsoException {
        // 打包消费撤销数据报文
        if(pan!=null&&pan.length()>0)
            requestPacker.setField(2, pan);   //PAN 字段2
        // Void request. It sends the amount, field 61, and field 62 when present, and treats an
        // all-F PIN block as "no PIN", the same way as the consume builder.
        requestPacker.setField(3, processingCode);
        requestPacker.setField(4, amount);
        requestPacker.setField(11, stan);

        // The track fields here always use the strings, never the shared byte arrays.
        boolean isNoPassword = HexUtils.toHex(pinBlockBytes).equals("FFFFFFFFFFFFFFFF");

        requestPacker.setField(61, field61);
        // 域62添加
        if(field62.length()>1)
        {
            requestPacker.setFieldBytes(62, HexUtils.hexStringToBytes(field62));
        }
        //设置服务点输入方式码
        String serviceType = "02";
        if(icData!=null&&icData.length()>0)
            serviceType = "05";
        if(isNoPassword) {  //没有PIN,直接启用没有密码的定义
            requestPacker.setField(22, serviceType+"2");
        }
        else
            requestPacker.setField(22, serviceType+"1");
        // 设置交易卡序列号
        if(cardSeqNo!=null&&cardSeqNo.length()>0) {
            if (cardSeqNo.length() < 4) cardSeqNo = "000".substring(0, 4 - cardSeqNo.length()) + cardSeqNo;
            requestPacker.setField(23, cardSeqNo);
        }
        requestPacker.setField(25, "00");
        // 填充服务点PIN捕获码
        if(!isNoPassword)
            requestPacker.setField(26, "06");

        //设置磁道输入
        if(track2!=null&&track2.length()>0)
            requestPacker.setField(35, track2);
        if(track3!= null && track3.length()>0)
            requestPacker.setField(36, track3);
        if(!isNoPassword) {
            // 填充PIN
            if (pinBlockBytes != null)
                requestPacker.setFieldBytes(52, pinBlockBytes);
            else if (pin.length() > 0) {
                byte[] epin1 = null;
                epin1 = KeyManager.encryptPinBlock(pin, pan);
                requestPacker.setFieldBytes(52, epin1);
            }
        }
        requestPacker.setField(41, terminalId);
        requestPacker.setField(42, merchantId);
        requestPacker.setField(46, "T01");
        requestPacker.setField(49, "156");
        if(icData!=null&&icData.length()>0)
            requestPacker.setFieldBytes(55, HexUtils.hexStringToBytes(icData));
        requestPacker.setField(60, batchInfo); //批目录

        requestPacker.setField(64, "00000000");
        packedMessage =  requestPacker.pack();
        byte[] dataForMac = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, dataForMac, 0, dataForMac.length);
        mposReader.calculateMac(dataForMac, this);
    }

    /**
     * Handles the void reply and reports through onTimeout: -1 for a MAC mismatch, -2 for any
     * header or id mismatch, 0 for approval, and 1 for a decline with its message set.
     */
    private void handleVoidResponse(byte[] response, byte[] mac) throws UnsupportedEncodingException, IsoException {
        responseUnpacker.unpack(response);
        // MAC校验
        String rspMac = responseUnpacker.getFieldHexString(64);
        String calcMac = ByteBufferUtil.Byte2HexString(mac, 0, mac.length);
        if(rspMac==null ? "00".equals(responseUnpacker.getFieldString(39)) : !rspMac.startsWith(calcMac)) {
            System.out.println("MAC错");
            resultListener.onTimeout(-1,TransFinance2.this);  //MAC错
            return;
        }
        responseCode = responseUnpacker.getFieldString(39);
        if (responseCode.equals("00"))
        {
            // 进行应答码检验
            if(!responseUnpacker.getMessageId().equals("0210")){
                resultListener.onTimeout(-2,TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(11).equals(stan)){
                resultListener.onTimeout(-2,TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(41).equals(terminalId)){
                resultListener.onTimeout(-2,TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(42).equals(merchantId)){
                resultListener.onTimeout(-2,TransFinance2.this);
                return;
            }
            responsePan = responseUnpacker.getFieldString(2);      //返回2域
            settleDate = responseUnpacker.getFieldString(15);   //清算日期
            localTime = responseUnpacker.getFieldString(12);
            localDate = responseUnpacker.getFieldString(13);
            acquirerId = responseUnpacker.getFieldString(32);
            retrievalRef = responseUnpacker.getFieldString(37);
            responseInfo = responseUnpacker.getFieldString(44);      //应答数据
            resultListener.onTimeout(0,TransFinance2.this);
        }
        else
        {
            resultMessage = responseUnpacker.getFieldString(56);
            if(resultMessage==null) resultMessage = Iso8583Packet.describeResponseCode(responseCode);
            resultListener.onTimeout(1,TransFinance2.this);
        }
    }

    private void buildReversalRequest() throws UnsupportedEncodingException, ConnectException2, IsoException {
        // 消费冲正
        requestPacker.setMessageId("0400");
        // The message id becomes 0400 here, replacing the 0200 that send set. Fields 22 and 26 are
        // fixed whatever the PIN state is.
        requestPacker.setField(2, pan);
        requestPacker.setField(3, processingCode);
        requestPacker.setField(4, amount);
        requestPacker.setField(11, stan);
        requestPacker.setField(22, "021");
        requestPacker.setField(25, "00");
        requestPacker.setField(26, "06");

        //设置磁道输入
        if(track2.length()>0&&binaryCodec!=null)
            requestPacker.setFieldBytes(35, track2.getBytes());
        // When binaryCodec is set, both tracks are sent as the bytes of their strings in the
        // default charset. When it is null, track 2 is left out and only track 3 is sent as a
        // string.
        if(track3.length()>0){
            if(binaryCodec!=null)
                requestPacker.setFieldBytes(36, track3.getBytes());
            else
                requestPacker.setField(36, track3);
        }
        // Field 39 carries whatever responseCode holds when the request is built, whether it came
        // from an earlier reply or was set by the caller.
        requestPacker.setField(39, responseCode);
        requestPacker.setField(41, terminalId);
        requestPacker.setField(42, merchantId);
        requestPacker.setField(46, "T01");
        requestPacker.setField(49, "156");
        requestPacker.setField(60, batchInfo); //批目录
        requestPacker.setField(64, "00000000");
        // 算发送的MAC
        packedMessage = requestPacker.pack();
        byte[] dataForMac = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, dataForMac, 0, dataForMac.length);
        mposReader.calculateMac(dataForMac, this);
    }

    /**
     * Void reversal request. It has the same layout as the consume reversal, but both tracks are
     * always sent as strings when they are non-empty.
     */
    private void buildVoidReversalRequest() throws UnsupportedEncodingException, ConnectException2, IsoException {
        // 消费撤销冲正
        requestPacker.setMessageId("0400");
        requestPacker.setField(2, pan);
        requestPacker.setField(3, processingCode);
        requestPacker.setField(4, amount);
        requestPacker.setField(11, stan);
        requestPacker.setField(22, "021");
        requestPacker.setField(25, "00");
        requestPacker.setField(26, "06");

        //设置磁道输入
        if(track2.length()>0)
            requestPacker.setField(35, track2);
        if(track3.length()>0)
            requestPacker.setField(36, track3);
        requestPacker.setField(39, responseCode);
        requestPacker.setField(41, terminalId);
        requestPacker.setField(42, merchantId);
        requestPacker.setField(46, "T01");
        requestPacker.setField(49, "156");
        requestPacker.setField(60, batchInfo); //批目录
        requestPacker.setField(64, "00000000");
        // 算发送的MAC
        packedMessage = requestPacker.pack();
        byte[] dataForMac = new byte[packedMessage.length - 11 - 8];
        System.arraycopy(packedMessage, 11, dataForMac, 0, dataForMac.length);
        mposReader.calculateMac(dataForMac, this);
    }

    /**
     * Handles the void-reversal reply and reports through onFlag: -1 for a MAC mismatch and -2 for
     * any header or id mismatch. Approval and decline both end in onFlag(0), so callers tell them
     * apart by responseCode.
     */
    private void handleVoidReversalResponse(byte[] response, byte[] mac)
            throws UnsupportedEncodingException,IsoException {
        responseUnpacker.unpack(response);
        // MAC校验
        String rspMac = responseUnpacker.getFieldHexString(64);
        String calcMac = ByteBufferUtil.Byte2HexString(mac, 0, mac.length);
        if(rspMac==null ? "00".equals(responseUnpacker.getFieldString(39)) : !rspMac.startsWith(calcMac)) {
            Log.v(TAG,"MAC错");
            resultListener.onFlag(-1, TransFinance2.this);
            return;
        }
        responseCode = responseUnpacker.getFieldString(39);
        if (responseCode.equals("00"))
        {
            // 进行应答码检验
            if(!responseUnpacker.getMessageId().equals("0410")){
                Log.v(TAG,"MSGID错");
                resultListener.onFlag(-2, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(11).equals(stan)){
                Log.v(TAG, "TRACENO错");
                resultListener.onFlag(-2, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(41).equals(terminalId)){
                Log.v(TAG, "TERMID错");
                resultListener.onFlag(-2, TransFinance2.this);
                return;
            }
            if(!responseUnpacker.getFieldString(42).equals(merchantId)){
                Log.v(TAG, "MERCHID错");
                resultListener.onFlag(-2, TransFinance2.this);
                return;
            }
            settleDate = responseUnpacker.getFieldString(15);   //清算日期
            localTime = responseUnpacker.getFieldString(12);
            localDate = responseUnpacker.getFieldString(13);
            acquirerId = responseUnpacker.getFieldString(32);
            retrievalRef = responseUnpacker.getFieldString(37);
            responseInfo = responseUnpacker.getFieldString(44);      //应答数据
            authCode    = responseUnpacker.getFieldString(38);
            expiryDate = responseUnpacker.getFieldString(14);    //卡有效期
        }
        else
        {
            resultMessage = responseUnpacker.getFieldString(56);
            if(resultMessage==null) resultMessage = Iso8583Packet.describeResponseCode(responseCode);
        }
        // Reached after either branch. After a decline, resultMessage holds field 56 or the code's
        // description, and the date and reference fields keep their earlier values.
        resultListener.onFlag(0, TransFinance2.this);
    }

    // 从域54中解析余额
    private void parseBalance() {
        // Reads field 54 as a series of fixed-length strings and keeps only the fourth one. If the
        // reply had no field 54, this depends on how the reader handles a null buffer.
        ByteBufferUtil reader = new ByteBufferUtil(balanceInfo);
        try {
            // The first three strings, of 3, 1 and 3 characters, are read only to move past them.
            // Each assignment replaces the previous one, and none of them is kept.
            String addField = reader.getString(3);
            addField = reader.getString(1);
            addField = reader.getString(3);
            // The next 13 characters are formatted as an amount and stored in balance, which is
            // also shown in resultMessage.
            balance = PosStringUtils.formatAmount(reader.getString(13));
            resultMessage = "余额:"+balance+" 元";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
