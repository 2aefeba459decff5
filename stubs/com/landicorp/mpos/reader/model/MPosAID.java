// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosAID: one IC application (AID parameters) to add.
package com.landicorp.mpos.reader.model;

public class MPosAID {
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

}
