// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPocCalculateMacDataIn: the data a MAC is computed over, and the MAC key to use.
package com.landicorp.mpos.reader.model;

import com.landicorp.mpos.reader.MPosPackTLVInterface;
import com.landicorp.mpos.util.BERTLV;

import java.util.ArrayList;
import java.util.List;

public class MPocCalculateMacDataIn implements MPosPackTLVInterface {
    private byte macKeyIndex;
    private byte[] macDataIn;
    private byte manufacturerCode;

    public byte getMacKeyIndex() {
        return macKeyIndex;
    }

    public void setMacKeyIndex(byte macKeyIndex) {
        this.macKeyIndex = macKeyIndex;
    }

    public byte[] getMacDataIn() {
        return macDataIn;
    }

    public void setMacDataIn(byte[] macDataIn) {
        this.macDataIn = macDataIn;
    }

    public byte getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(byte manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    @Override
    public List<BERTLV> toTLVs() {
        List<BERTLV> list = new ArrayList<BERTLV>();
        list.add(new BERTLV("DF05", new byte[]{macKeyIndex}));
        list.add(new BERTLV("DF06", macDataIn));
        list.add(new BERTLV("DF07", new byte[]{manufacturerCode}));
        return list;
    }

}
