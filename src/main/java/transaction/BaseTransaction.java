/*
 * Runs one management exchange over a TransportChannel. A set* method first picks the request and
 * expected response MTI and fills the batch field (sent as field 60) and the optional field 62.
 * downloadParams then packs a ResponseTable request, exchanges it, unpacks the reply and checks
 * its MTI, terminal and merchant fields. Results land in public string fields such as batchNo,
 * responseCode and field62Data, while the returned int only reports transport and matching errors.
 * Without a prior set* call the defaults are MTI 0800/0810 with an empty batch field.
 */
package transaction;

import android.util.Log;

import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import com.pos.core.HexUtil;

import transport.ChannelException;
import transport.TransportChannel;

import response.ResponseTable;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class BaseTransaction {

    private String requestMti = "0800";
    private String responseMti = "0810";
    public String terminalId = "";

    public String merchantId = "";

    public String batchField = "";
    public String field62 = "";
    public String batchNo = "";
    public String localTime = "";
    public String localDate = "";
    public String acquirerCode = "";
    public String retrievalRef = "";
    public String responseCode = "";
    public String responseText = "";
    public String field62Data = "";

    private TransportChannel channel = null;

    public BaseTransaction(TransportChannel channel) {
        this.channel = channel;
    }

    // Encodes a number below 100 as two ASCII digits in hex form, e.g. 7 -> "3037"
    private String encodeDigits(int number) {
        String digits = "";
        if (number < 10) {
            digits = "0" + number;
        } else {
            digits = "" + number;
        }
        return "3" + digits.substring(0, 1) + "3" + digits.substring(1, 2);
    }

    public void setBatchAdvice(final String batchNo, final int itemCount) {
        requestMti = "0820";
        responseMti = "0830";
        // batchField is "00", the batch number and a three-character code; downloadParams reads
        // the reply's batch number from characters 2 to 7 of field 60, which lines up when batchNo
        // is six characters long.
        batchField = "00" + batchNo + "382";
        String countStr = encodeDigits(itemCount);
        // For itemCount 5, field62 becomes "313035".
        field62 = "31" + countStr;
    }

    public void setSummaryAdvice(final String batchNo, final int itemCount) {
        requestMti = "0820";
        responseMti = "0830";
        batchField = "00" + batchNo + "372";
        String countStr = encodeDigits(itemCount);
        field62 = "31" + countStr;
    }

    public void setSignIn(final String batchNo, final String signInField62, boolean needUpdateKey) {
        requestMti = "0800";
        responseMti = "0810";
        // A null or empty value leaves field62 as it was, including any value set by an earlier
        // call on this object.
        if (signInField62 != null && signInField62.length() > 0) {
            field62 = signInField62;
        }
        if (needUpdateKey == true) {
            batchField = "00" + batchNo + "381";
        } else {
            batchField = "00" + batchNo + "380";
        }
    }

    public void setSignInWithAid(final String batchNo, final String signInField62, boolean needUpdateKey) {
        requestMti = "0800";
        responseMti = "0810";
        if (signInField62 != null && signInField62.length() > 0) {
            try {
                // Only the TLVs tagged 9F06 and 9F22 are kept and re-encoded, in that order; if
                // either tag is absent, get returns null and the NullPointerException is not
                // caught here.
                Hashtable<String, BERTLV> rsaResponse = TlvUtils.parseTLV(HexUtil.gbkHexToBytes(signInField62));
                String Response[] = {HexUtil.bytesToHex(
                        rsaResponse.get("9F06").toBERTLVByteArray()), HexUtil.bytesToHex(
                        rsaResponse.get("9F22").toBERTLVByteArray())};
                field62 = Response[0] + Response[1];
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (needUpdateKey == true) {
            batchField = "00" + batchNo + "371";
        } else {
            batchField = "00" + batchNo + "370";
        }
    }

    public int downloadParams(final String operatorId, final int operator) {
        // This local shadows the responseCode field: it stays 0 whenever a reply passes the MTI,
        // terminal and merchant checks, even if field 39 reports a decline.
        int responseCode = 0;
        ResponseTable request = new ResponseTable();
        ResponseTable response = new ResponseTable();
        try {
            channel.open(operatorId, operator);
            request.clear();
            request.setMti(requestMti);
            request.setField(41, terminalId);

            request.setField(42, merchantId);
            request.setField(60, batchField);

            if (field62 != null && field62.length() > 0) {
                request.setFieldBytes(62, HexUtil.gbkHexToBytes(field62));
            }

            byte[] requestBytes = request.pack();
            Log.v("ParamDL", "Request:" + HexUtil.bytesToHex(requestBytes));
            byte[] responseBytes = channel.exchange(operatorId, operator, requestBytes);
            if (responseBytes != null) {
                Log.v("ParamDL", "Response:" + HexUtil.bytesToHex(responseBytes));
            }
            response.unpack(responseBytes);

            // Early returns still pass through finally, so the channel is closed on every path.
            if (!response.getMti().equals(responseMti)) {
                responseCode = -2;
                return responseCode;
            }

            if (!response.getField(41).equals(terminalId)) {
                responseCode = -4;

                return responseCode;
            }
            if (!response.getField(42).equals(merchantId)) {
                responseCode = -5;
                return responseCode;
            }

            // Throws if field 60 is missing or shorter than eight characters; like a missing field
            // 41 or 42 above, that ends in the generic catch as -1.
            batchNo = response.getField(60).substring(2, 8);
            System.out.println("tBatchNo:" + batchNo);
            this.responseCode = response.getField(39);
            // Field 62 is kept raw only for code "00"; otherwise the text comes from field 56, or
            // from getResponseMessage when the reply lacks it.
            if (this.responseCode.equals("00")) {
                field62Data = response.getRawField(62);
            } else {
                responseText = response.getField(56);
                if (responseText == null) {
                    responseText = ResponseTable.getResponseMessage(this.responseCode);
                }
            }

            localTime = response.getField(12);
            localDate = response.getField(13);
            acquirerCode = response.getField(32);
            retrievalRef = response.getField(37);
        } catch (ChannelException ex) {
            // Both catches give -1, so callers cannot tell channel failures from parsing errors.
            responseCode = -1;
        } catch (Exception e) {

            responseCode = -1;
            e.printStackTrace();
        } finally {
            channel.close();
        }
        return responseCode;
    }
}
