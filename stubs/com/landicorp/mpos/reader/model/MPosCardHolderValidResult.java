// Stand-in for the Landi mPOS SDK class com.landicorp.mpos.reader.model.MPosCardHolderValidResult: how the cardholder was verified, handed to the card.
package com.landicorp.mpos.reader.model;

public class MPosCardHolderValidResult {
    private CardHolderValidationStep step;
    private MPosEMVProcessResult.CardHolderAuthentication way;

    public CardHolderValidationStep getStep() {
        return step;
    }

    public void setStep(CardHolderValidationStep step) {
        this.step = step;
    }

    public MPosEMVProcessResult.CardHolderAuthentication getWay() {
        return way;
    }

    public void setWay(MPosEMVProcessResult.CardHolderAuthentication way) {
        this.way = way;
    }

}
