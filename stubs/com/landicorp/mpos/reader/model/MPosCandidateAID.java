// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosCandidateAID: one application offered for selection.
package com.landicorp.mpos.reader.model;

public class MPosCandidateAID {
    private byte[] aid;
    private String label;

    public byte[] getAid() {
        return aid;
    }

    public void setAid(byte[] aid) {
        this.aid = aid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
