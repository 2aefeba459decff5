// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter: one CA public key to add.
package com.landicorp.mpos.reader.model;

public class MPosAddPublicKeyParameter {
    private byte[] index;
    private byte[] publicKey;

    public byte[] getIndex() {
        return index;
    }

    public void setIndex(byte[] index) {
        this.index = index;
    }

    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

}
