// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosInputPinDataIn: a PIN entry command (key, timeout, amount, card number).
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPosInputPinDataIn implements MPosPackTLVInterface {
    private byte keyIndex;
    private byte mode;
    private byte timeout;
    private byte[] amount;
    private String cardNo;

    public byte getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(byte keyIndex) {
        this.keyIndex = keyIndex;
    }

    public byte getMode() {
        return mode;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public byte getTimeout() {
        return timeout;
    }

    public void setTimeout(byte timeout) {
        this.timeout = timeout;
    }

    public byte[] getAmount() {
        return amount;
    }

    public void setAmount(byte[] amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public List<BERTLV> toTLVs() throws Exception {
        List<BERTLV> list = new ArrayList<BERTLV>();
        list.add(new BERTLV("DF08", new byte[]{keyIndex, mode, timeout}));
        if (amount != null) list.add(new BERTLV("9F02", amount));
        if (cardNo != null) list.add(new BERTLV("5A", cardNo.getBytes("US-ASCII")));
        return list;
    }

}
