// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter: one CA public key to add.
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;
import com.landicorp.mpos.util.TlvUtils;

import java.util.ArrayList;
import java.util.List;

public class MPosAddPublicKeyParameter implements MPosPackTLVInterface {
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

    /** Goes to the reader as its TLV elements (the index stays on the terminal). */
    @Override
    public List<BERTLV> toTLVs() {
        return new ArrayList<BERTLV>(TlvUtils.parseTLV(publicKey).values());
    }
}
