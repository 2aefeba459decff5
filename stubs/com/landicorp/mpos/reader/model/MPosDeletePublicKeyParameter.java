// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosDeletePublicKeyParameter: a CA public key to delete.
package com.landicorp.mpos.reader.model;

public class MPosDeletePublicKeyParameter {
    private byte[] rid;
    private byte index;

    public byte[] getRid() {
        return rid;
    }

    public void setRid(byte[] rid) {
        this.rid = rid;
    }

    public byte getIndex() {
        return index;
    }

    public void setIndex(byte index) {
        this.index = index;
    }

}
