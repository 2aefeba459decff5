// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.M1CardAuthModel: an M1 card block key.
package com.landicorp.mpos.reader.model;

public class M1CardAuthModel {
    private byte block;
    private byte[] key;

    public byte getBlock() {
        return block;
    }

    public void setBlock(byte block) {
        this.block = block;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

}
