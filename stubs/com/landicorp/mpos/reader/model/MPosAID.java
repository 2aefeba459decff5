// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosAID: one IC application (AID parameters) to add.
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.util.ArrayList;
import java.util.List;

public class MPosAID implements MPosPackTLVInterface {
    private byte[] index;
    private byte[] aid;

    public byte[] getIndex() {
        return index;
    }

    public void setIndex(byte[] index) {
        this.index = index;
    }

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    /** Goes to the reader as its TLV elements (the index stays on the terminal). */
    @Override
    public List<BERTLV> toTLVs() {
        return new ArrayList<BERTLV>(TlvUtils.parseTLV(aid).values());
    }
}
