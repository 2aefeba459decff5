// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosEMVContinueTradeResult: what the card decided after processing.
package com.landicorp.mpos.reader.model;

public class MPosEMVContinueTradeResult {
    public enum EMVContinueTradeOption {APPROVE, DENIAL, IC_FALL_BACK, ONLINE_REQUEST}

    private EMVContinueTradeOption option;
    private byte[] dol;

    public EMVContinueTradeOption getOption() {
        return option;
    }

    public void setOption(EMVContinueTradeOption option) {
        this.option = option;
    }

    public byte[] getDol() {
        return dol;
    }

    public void setDol(byte[] dol) {
        this.dol = dol;
    }

}
