// Stand-in for the Landi mPOS SDK class com.landicorp.android.mpos.reader.model.OnlineDataProcessResult: the card's answer to the issuer reply.
package com.landicorp.android.mpos.reader.model;

public class OnlineDataProcessResult {
    public enum OnlineDataProcessOption {APPROVE, DENIAL, IC_TRADE_FAILED}

    private OnlineDataProcessOption onlineDataProcessOption;
    private byte[] ICCardData;

    public OnlineDataProcessOption getOnlineDataProcessOption() {
        return onlineDataProcessOption;
    }

    public void setOnlineDataProcessOption(OnlineDataProcessOption onlineDataProcessOption) {
        this.onlineDataProcessOption = onlineDataProcessOption;
    }

    public byte[] getICCardData() {
        return ICCardData;
    }

    public void setICCardData(byte[] ICCardData) {
        this.ICCardData = ICCardData;
    }

}
