// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosDeleteAIDParameter: an AID to delete.
package com.landicorp.mpos.reader.model;

public class MPosDeleteAIDParameter {
    private byte[] aid;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

}
