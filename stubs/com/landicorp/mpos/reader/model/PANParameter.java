// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.PANParameter: how the card number is read.
package com.landicorp.mpos.reader.model;

public class PANParameter {
    private byte manufacturerCode;
    private byte forceSwipe;
    private byte dataKeyIndex;

    public byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public byte getForceSwipe() {
        return forceSwipe;
    }

    public void setForceSwipe(byte forceSwipe) {
        this.forceSwipe = forceSwipe;
    }

    public byte getDataKeyIndex() {
        return dataKeyIndex;
    }

    public void setDataKeyIndex(byte dataKeyIndex) {
        this.dataKeyIndex = dataKeyIndex;
    }

}
