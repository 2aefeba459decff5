// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.UserData: the terminal data kept in the reader (batch, trace, merchant and terminal numbers).
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;
import java.nio.charset.StandardCharsets;

public class UserData implements MPosPackTLVInterface {
    public String batchNo;
    public String traceNo;
    public String merchantNo;
    public String terminalNo;
    private byte[] taximeterData;
    private String merchantName;

    public byte[] getTaximeterData() {
        return taximeterData;
    }

    public void setTaximeterData(byte[] taximeterData) {
        this.taximeterData = taximeterData;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    /** The tags the reader keeps them under (read back by BasicReader's getUserData reply). */
    @Override
    public List<BERTLV> toTLVs() {
        List<BERTLV> list = new ArrayList<BERTLV>();
        if (batchNo != null) list.add(new BERTLV("FF2D", batchNo.getBytes(StandardCharsets.US_ASCII)));
        if (traceNo != null) list.add(new BERTLV("FF02", traceNo.getBytes(StandardCharsets.US_ASCII)));
        if (merchantName != null) list.add(new BERTLV("FF52", merchantName.getBytes(StandardCharsets.US_ASCII)));
        if (merchantNo != null) list.add(new BERTLV("FF51", merchantNo.getBytes(StandardCharsets.US_ASCII)));
        if (terminalNo != null) list.add(new BERTLV("FF53", terminalNo.getBytes(StandardCharsets.US_ASCII)));
        if (taximeterData != null) list.add(new BERTLV("DF01", taximeterData));
        return list;
    }

}
