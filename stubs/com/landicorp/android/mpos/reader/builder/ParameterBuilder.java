// Stand-in for the Landi mPOS SDK's parameter builder (com.landicorp.android.mpos.reader.builder.ParameterBuilder).
package com.landicorp.android.mpos.reader.builder;

import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosInputPinDataIn;

public class ParameterBuilder {

    public static MPosInputPinDataIn buildInputPinDataIn(byte keyIndex, byte mode, byte timeout, byte[] amount,
                                                         String cardNo) {
        MPosInputPinDataIn in = new MPosInputPinDataIn();
        in.setKeyIndex(keyIndex);
        in.setMode(mode);
        in.setTimeout(timeout);
        in.setAmount(amount);
        in.setCardNo(cardNo);
        return in;
    }

    public static MPosAID buildAid(byte[] index, byte[] aid) {
        MPosAID a = new MPosAID();
        a.setIndex(index);
        a.setAid(aid);
        return a;
    }

    public static MPosAddPublicKeyParameter buildPublicKeyParameter(byte[] index, byte[] publicKey) {
        MPosAddPublicKeyParameter p = new MPosAddPublicKeyParameter();
        p.setIndex(index);
        p.setPublicKey(publicKey);
        return p;
    }
}
