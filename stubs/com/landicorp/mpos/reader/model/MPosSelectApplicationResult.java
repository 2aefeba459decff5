// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosSelectApplicationResult: the application selection of an EMV start.
package com.landicorp.mpos.reader.model;

public class MPosSelectApplicationResult {
    public enum SelectApplication {SELECT_COMPLETE, SELECT_MANUAL, IC_CARD_FALLBACK}

    private SelectApplication result;
    private java.util.List<MPosCandidateAID> aids;

    public SelectApplication getResult() {
        return result;
    }

    public void setResult(SelectApplication result) {
        this.result = result;
    }

    public java.util.List<MPosCandidateAID> getAids() {
        return aids;
    }

    public void setAids(java.util.List<MPosCandidateAID> aids) {
        this.aids = aids;
    }

}
