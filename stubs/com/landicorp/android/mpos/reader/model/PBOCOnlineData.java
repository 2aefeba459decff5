// Stand-in for the Landi mPOS SDK class com.landicorp.android.mpos.reader.model.PBOCOnlineData: the issuer reply (response code, field-55 data).
package com.landicorp.android.mpos.reader.model;

public class PBOCOnlineData {
    private byte[] authRespCode;
    private byte[] onlineData;

    public byte[] getAuthRespCode() {
        return authRespCode;
    }

    public void setAuthRespCode(byte[] authRespCode) {
        this.authRespCode = authRespCode;
    }

    public byte[] getOnlineData() {
        return onlineData;
    }

    public void setOnlineData(byte[] onlineData) {
        this.onlineData = onlineData;
    }

}
