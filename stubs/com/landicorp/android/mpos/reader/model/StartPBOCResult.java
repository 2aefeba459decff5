// Stand-in for the Landi mPOS SDK class com.landicorp.android.mpos.reader.model.StartPBOCResult: the outcome of a PBOC start (PIN block, field-55 data).
package com.landicorp.android.mpos.reader.model;

public class StartPBOCResult {
    public enum StartPBOCResultOption {APPROVE, DENIAL, IC_FALL_BACK, ONLINE_REQUEST}

    private StartPBOCResultOption option;
    private byte[] pwdData;
    private byte[] ICCardData;

    public StartPBOCResultOption getOption() {
        return option;
    }

    public void setOption(StartPBOCResultOption option) {
        this.option = option;
    }

    public byte[] getPwdData() {
        return pwdData;
    }

    public void setPwdData(byte[] pwdData) {
        this.pwdData = pwdData;
    }

    public byte[] getICCardData() {
        return ICCardData;
    }

    public void setICCardData(byte[] ICCardData) {
        this.ICCardData = ICCardData;
    }

}
