// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.LoadKeyParameter: a work key to load (cipher under the master key) and where it goes.
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class LoadKeyParameter implements MPosPackTLVInterface {
    private Byte masterKeyIndex;
    private byte keyID;
    private byte[] key;

    public Byte getMasterKeyIndex() {
        return masterKeyIndex;
    }

    public void setMasterKeyIndex(Byte masterKeyIndex) {
        this.masterKeyIndex = masterKeyIndex;
    }

    public byte getKeyID() {
        return keyID;
    }

    public void setKeyID(byte keyID) {
        this.keyID = keyID;
    }

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    @Override
    public List<BERTLV> toTLVs() {
        List<BERTLV> list = new ArrayList<BERTLV>();
        list.add(new BERTLV("DF02", new byte[]{masterKeyIndex == null ? 0 : masterKeyIndex}));
        list.add(new BERTLV("DF03", new byte[]{keyID}));
        list.add(new BERTLV("DF04", key));
        return list;
    }

}
